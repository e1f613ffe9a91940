/*
 * Checks that SystemInfoApi reports the product, manufacturer and incremental version set through
 * Robolectric's ShadowBuild, which SystemInformation returns as PID, VID and software version.
 */
package com.tellato.sdmcfactoryapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoApiTest {

	@Test
	public void readsTheBoxIdentity() {
		ShadowBuild.setProduct("p230");
		ShadowBuild.setManufacturer("tellato");
		ShadowBuild.setVersionIncremental("V1.0.27");

		SystemInfoApi info = new SystemInfoApi();
		assertEquals("p230", info.getSystemPID());
		assertEquals("tellato", info.getSystemVID());
		assertEquals("V1.0.27", info.getSoftWareVersion());
	}
}
