/*
 * Checks that FuncNodeApi takes the Wi-Fi state and both antenna RSSI values from the last line of
 * the trx_info_debug node in a NodeFolder.
 */
package com.tellato.sdmcfactoryapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuncNodeApiTest {

	private static final String NODE = "/proc/net/rtl88x2bs/wlan0/trx_info_debug";

	@Rule
	public NodeFolder nodes = new NodeFolder();

	@Test
	public void readsBothAntennasFromTheLastLine() throws Exception {
		// There are two RSSI lines here, and only the last one, with -36 and -41, counts.
		nodes.write(NODE, "wifi_spec=1\nRSSI_A: -50(dBm), RSSI_B: -52(dBm)\n"
				+ "RSSI_A: -36(dBm), RSSI_B: -41(dBm)\n");

		FuncNodeApi wifi = new FuncNodeApi();
		assertTrue(wifi.isWifiConnect());
		assertEquals("-36", wifi.getRSSIAValue());
		assertEquals("-41", wifi.getRSSIBValue());

		nodes.write(NODE, "RSSI_A: -30(dBm), RSSI_B: -33(dBm)\n");
		wifi = new FuncNodeApi();
		assertEquals("-30", wifi.getRSSIAValue());
		assertEquals("-33", wifi.getRSSIBValue());
	}

	@Test
	public void aLastLineWithoutRssiIsNotConnected() throws Exception {
		// An RSSI line followed by a line without RSSI counts as not connected, and both values
		// are then null.
		nodes.write(NODE, "RSSI_A: -36(dBm), RSSI_B: -41(dBm)\nlinked=0\n");

		FuncNodeApi wifi = new FuncNodeApi();
		assertFalse(wifi.isWifiConnect());
		assertNull(wifi.getRSSIAValue());
		assertNull(wifi.getRSSIBValue());
	}

	@Test
	public void noNodeOrAnEmptyNodeIsNotConnected() throws Exception {
		// A missing node, read as null, and an empty node must both give false without throwing.
		assertFalse(new FuncNodeApi().isWifiConnect());
		nodes.write(NODE, "");
		assertFalse(new FuncNodeApi().isWifiConnect());
	}
}
