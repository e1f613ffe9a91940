/*
 * Checks that LedGPIOApi turns the LED on and then off by writing 1 and then 0 into the sys_led
 * node, which is seeded with 0 first.
 */
package com.tellato.sdmcfactoryapi;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LedGPIOApiTest {

	@Rule
	public NodeFolder nodes = new NodeFolder();

	@Test
	public void turnsTheLedOnThenOff() throws Exception {
		nodes.write("/sys/class/sdmc/sys_led", "0");
		LedGPIOApi led = new LedGPIOApi();
		led.openLight();
		assertEquals("1", nodes.read("/sys/class/sdmc/sys_led"));
		led.offLight();
		assertEquals("0", nodes.read("/sys/class/sdmc/sys_led"));
	}
}
