/*
 * Sets up every node, DRM scheme and Build field the box would give. It then calls each API in the
 * order a factory app would and prints the answers. The transfer part reuses
 * WiFiThroughputApiTest's test time, Recorder and looper driving, and a finally block stops the
 * server whatever fails.
 */
package com.tellato.sdmcfactoryapi;

import com.tellato.sdmcfactoryapi.utils.MediaDrmFactory;
import com.tellato.stubs.ShadowMediaDrm;
import com.tellato.stubs.ThroughputTestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/**
 * One short example of the library, no test: it does the box's part with the stand-ins and calls
 * every job once, as a factory app would, printing each answer on a line of its own.
 * Run it with: mvn -q test -Dtest=FactoryApiExample
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryApiExample {

	@Rule
	public NodeFolder nodes = new NodeFolder();

	@Rule
	public TemporaryFolder files = new TemporaryFolder();

	@Test
	public void run() throws Exception {
		// The box's part: its nodes, DRM schemes, identity and the throughput test server.
		nodes.write("/sys/class/sdmc/sys_led", "0");
		// These make isHdcp14 and isAttenionKey print true: 14 comes before the first line break,
		// and the exist node says exist.
		nodes.write("/sys/class/amhdmitx/amhdmitx0/hdcp_lstore", "14\n");
		nodes.write("/sys/class/unifykeys/name", "");
		nodes.write("/sys/class/unifykeys/exist", "exist");
		// The last line holds both RSSI values, so Wi-Fi prints as connected, with A at -36 and B
		// at -41.
		nodes.write("/proc/net/rtl88x2bs/wlan0/trx_info_debug",
				"wifi_spec=1\nRSSI_A: -36(dBm), RSSI_B: -41(dBm)\n");
		ShadowMediaDrm.addScheme(UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"),
				Map.of("securityLevel", "L1", "systemId", "4464"));
		ShadowMediaDrm.addScheme(UUID.fromString("9a04f079-9840-4286-aba7-92e14f5891ad"),
				Map.of("securityLevel", "L3"));
		// SystemInformation answers PID, VID and software version from these Build fields.
		ShadowBuild.setProduct("p230");
		ShadowBuild.setManufacturer("tellato");
		ShadowBuild.setVersionIncremental("V1.0.27");
		ThroughputTestServer server = new ThroughputTestServer(4 * 1024 * 1024);

		BurnApi burn = new BurnApi();
		// The MAC is burned before it is read, both here and for the upload's mac field further
		// down, so both see the same value.
		print("burn MAC", burn.wirteEthMac("00:11:22:33:44:55"));
		print("read MAC", burn.readEthMac());
		print("burn serial number", burn.writeDeviceSnNumber("SN0123456789"));
		print("read serial number", burn.readDeviceSnNumber());

		SystemInfoApi info = new SystemInfoApi();
		print("PID", info.getSystemPID());
		print("VID", info.getSystemVID());
		print("software version", info.getSoftWareVersion());

		LedGPIOApi led = new LedGPIOApi();
		led.openLight();
		// sys_led was seeded with 0, so this prints 1 after openLight and 0 after offLight.
		print("LED on, sys_led", nodes.read("/sys/class/sdmc/sys_led"));
		led.offLight();
		print("LED off, sys_led", nodes.read("/sys/class/sdmc/sys_led"));

		DrmApi drm = new DrmApi();
		print("HDCP 1.4", drm.isHdcp14());
		print("attestation keybox", drm.isAttenionKey());

		FuncNodeApi wifi = new FuncNodeApi();
		print("Wi-Fi connected", wifi.isWifiConnect());
		print("RSSI A", wifi.getRSSIAValue());
		print("RSSI B", wifi.getRSSIBValue());

		// isSupportDRM must come first, since the L1 and system ID answers follow it. With the
		// Widevine scheme above, this prints true, then L1 true and ID 4464.
		print("Widevine supported", drm.isSupportDRM(MediaDrmFactory.DRM_WIDEVINE));
		print("Widevine L1", drm.isWidevineL1());
		print("Widevine system ID", drm.getWidevineSystemId());
		print("PlayReady supported", drm.isSupportDRM(MediaDrmFactory.DRM_PLAYREADY));
		print("PlayReady L1", drm.isPlayReadyL1());
		print("Verimatrix supported", drm.isSupportDRM(MediaDrmFactory.VERIMATRIX_VCAS));

		// The finally block stops the server even when a transfer or a wait throws.
		try {
			WiFiThroughputApi download = new WiFiThroughputApi(WiFiThroughputApiTest.TEST_TIME);
			WiFiThroughputApiTest.Recorder downloaded = new WiFiThroughputApiTest.Recorder();
			download.setLoadCompleteListener(downloaded);
			download.statDownload(server.url("/download"));
			// Each transfer runs for TEST_TIME ms on the transfer thread. This step drives the
			// main looper through the finish so that the listener flags and the throughput are
			// ready to print.
			WiFiThroughputApiTest.runTheTestTime();
			print("download connected", downloaded.connectStatus);
			print("download finished", downloaded.finished);
			// Throughput is the bytes moved, in MiB, over 1.5 s, rounded to two places: 3 MiB
			// prints 2.0.
			print("download throughput (MiB/s)", download.getDownloadThroughput());

			File file = files.newFile("upload.bin");
			Files.write(file.toPath(), new byte[256 * 1024]);
			WiFiThroughputApi upload = new WiFiThroughputApi(WiFiThroughputApiTest.TEST_TIME);
			WiFiThroughputApiTest.Recorder uploaded = new WiFiThroughputApiTest.Recorder();
			upload.setLoadCompleteListener(uploaded);
			upload.statUpLoad(file.getPath(), "file", server.url("/upload"), Map.of("mac", burn.readEthMac()));
			WiFiThroughputApiTest.runTheTestTime();
			print("upload connected", uploaded.connectStatus);
			print("upload finished", uploaded.finished);
			print("upload throughput (MiB/s)", upload.getUpLoadThroughput());
		} finally {
			server.stop();
		}
	}

	private static void print(String what, Object answer) {
		System.out.println(what + ": " + answer);
	}
}
