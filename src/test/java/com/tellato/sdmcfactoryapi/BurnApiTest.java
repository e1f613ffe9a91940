/*
 * Checks that a MAC and a serial number burned through one BurnApi read back unchanged from a
 * second, fresh BurnApi. The burned values must outlive the instance that wrote them, and 0 is the
 * success code each write must return.
 */
package com.tellato.sdmcfactoryapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BurnApiTest {

	@Test
	public void burnsTheMacAndReadsItBack() {
		assertEquals(0, new BurnApi().wirteEthMac("00:11:22:33:44:55"));
		// the box keeps what was burned: a later BurnApi reads it
		assertEquals("00:11:22:33:44:55", new BurnApi().readEthMac());
	}

	@Test
	public void burnsTheSerialNumberAndReadsItBack() {
		assertEquals(0, new BurnApi().writeDeviceSnNumber("SN0123456789"));
		assertEquals("SN0123456789", new BurnApi().readDeviceSnNumber());
	}
}
