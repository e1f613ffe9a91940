/*
 * Tests WiFiThroughputApi against a local ThroughputTestServer, recording the listener's callbacks
 * in Recorder. runTheTestTime, which FactoryApiExample also uses, lets the transfer thread run in
 * real time. Meanwhile it steps Robolectric's main looper, whose clock moves only when told,
 * through the finish.
 */
package com.tellato.sdmcfactoryapi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import com.tellato.stubs.ThroughputTestServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WiFiThroughputApiTest {

	/**
	 * The test length in ms, and also the divisor in the download check: 1500 ms is the 1.5 there.
	 */
	static final int TEST_TIME = 1500;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit builds a new instance for each test, so each test gets its own server, api and
	 * Recorder, and the server is stopped after the test.
	 */
	private final ThroughputTestServer server;
	private final Recorder recorder = new Recorder();
	private final WiFiThroughputApi api = new WiFiThroughputApi(TEST_TIME);

	public WiFiThroughputApiTest() throws Exception {
		server = new ThroughputTestServer(4 * 1024 * 1024);
		api.setLoadCompleteListener(recorder);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void downloadThroughputIsTheProgressOverTheTestTime() throws Exception {
		api.statDownload(server.url("/download"));
		runTheTestTime();

		assertTrue(recorder.connectStatus);
		assertTrue(recorder.finished);
		assertTrue(recorder.progress > 0);
		// Converts bytes to MiB over 1.5 s, rounded half up to two places: 3,145,728 bytes is 3
		// MiB, which gives 2.00.
		float expected = new BigDecimal(recorder.progress / 1.0f / 1024 / 1024 / 1.5f)
				.setScale(2, RoundingMode.HALF_UP).floatValue();
		// The tolerance is zero, so the api must round exactly this way.
		assertEquals(expected, api.getDownloadThroughput(), 0f);
	}

	@Test
	public void uploadRunsForTheTestTime() throws Exception {
		File file = folder.newFile("upload.bin");
		Files.write(file.toPath(), new byte[256 * 1024]);

		api.statUpLoad(file.getPath(), "file", server.url("/upload"), Map.of("mac", "00:11:22:33:44:55"));
		runTheTestTime();

		assertTrue(recorder.connectStatus);
		assertTrue(recorder.finished);
		assertTrue(api.getUpLoadThroughput() > 0);
	}

	@Test
	public void aDownloadThatTheServerRefusesDoesNotConnect() throws Exception {
		api.statDownload(server.url("/missing"));
		// Waits up to 10 s for the connect callback from the transfer thread, and the status it
		// reports must be false.
		assertTrue(recorder.connected.await(10, TimeUnit.SECONDS));
		assertFalse(recorder.connectStatus);
	}

	@Test
	public void uploadOfAMissingFileStartsNothing() throws Exception {
		api.statUpLoad(new File(folder.getRoot(), "missing.bin").getPath(), "file",
				server.url("/upload"), null);
		// No callback within 500 ms means no transfer was started.
		assertFalse(recorder.connected.await(500, TimeUnit.MILLISECONDS));
	}

	/**
	 * Waits until the transfer thread has scheduled the finish, lets it move data for a while, runs
	 * the main looper through the finish, lets the thread stop, then runs the last progress tick.
	 */
	static void runTheTestTime() throws InterruptedException {
		long finish = SystemClock.uptimeMillis() + TEST_TIME;
		// Polls in real time, at most 1000 times 10 ms, until the main looper holds a task at or
		// past now plus TEST_TIME, which is the scheduled finish.
		for (int i = 0; i < 1000 && shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() < finish; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		// After some real time for data to move, the looper clock advances 50 ms past the finish
		// so the finish runs.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(TEST_TIME + 50));
		Thread.sleep(300);
		// Brings the clock to 2000 ms in all, 450 ms more here, to run the progress tick that
		// follows the stop.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000 - TEST_TIME - 50));
	}

	static class Recorder implements WiFiThroughputApi.LoadCompleteListener {
		final CountDownLatch connected = new CountDownLatch(1);
		/**
		 * Stays null until the first connect callback. Only the first status is kept, but the
		 * latch counts down on every call.
		 */
		volatile Boolean connectStatus;
		boolean finished;
		long progress;

		private void connect(boolean status) {
			if (connectStatus == null) {
				connectStatus = status;
			}
			connected.countDown();
		}

		@Override public void onDownloadConnectStatus(boolean status) { connect(status); }
		@Override public void onUploadConnectStatus(boolean status) { connect(status); }
		@Override public void onDownloadFinish() { finished = true; }
		@Override public void onUploadFinish() { finished = true; }
		/**
		 * Sums the byte counts from the progress callbacks, and the download check compares this
		 * sum with the api's throughput.
		 */
		@Override public void onDownloadProgress(long bytes) { progress += bytes; }
		@Override public void onUploadProgress(long bytes) { progress += bytes; }
	}
}
