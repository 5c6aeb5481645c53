package com.mellario.barrage.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.mellario.queue.QueueRegistry;
import com.mellario.queue.QueueWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Usage logs: LogReporter's records go through LogQueue, which uploads each batch of 20 to the
 * collector (the stand-in backend) or, with no network, keeps it in
 * <external storage>/mopoDanmu/log/barragelog.data until it can go.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
	private ShadowConnectivityManager network;
	private NetworkInfo wifi;
	private File kept;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		network = shadowOf(cm);
		wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the name a device reports
		network.setActiveNetworkInfo(null);
		// Robolectric keeps the app's statics from test to test: the queue an earlier test (or this
		// test's application start) left is stopped while offline, so it uploads nothing late.
		stopLogQueue();
		kept = new File(LogReporter.getLogDirPath(), "barragelog.data");
		kept.delete();
	}

	@Test
	public void recordsGoOutInBatchesOfTwentyAndOfflineOnesAreKeptUntilABatchGetsThrough() throws Exception {
		log(19);
		await(() -> QueueRegistry.getQueue("barragelog.data").isEmpty());
		Thread.sleep(300);
		assertFalse(kept.exists()); // no batch yet
		log(1);
		await(() -> count(kept) == 20); // offline, the batch is kept

		network.setActiveNetworkInfo(wifi);
		log(20);
		// The collector took the batch, and the kept records went back to the queue.
		await(() -> !kept.exists());
	}

	@Test
	public void keptRecordsComeBackOnTheNextRun() throws Exception {
		log(30); // offline: a batch of 20 is kept, 10 wait
		await(() -> count(kept) == 20 && QueueRegistry.getQueue("barragelog.data").isEmpty());
		stopLogQueue(); // the app ends: the 10 waiting are kept too
		assertEquals(30, count(kept));
		log(1); // the next run's queue takes all 30 back, and 20 of them make a batch
		await(() -> count(kept) == 20);
	}

	private static void log(int records) {
		for (int i = 0; i < records; i++) {
			LogReporter.logSwitch("test", i, "danmu");
		}
	}

	/**
	 * Stops the queue LogReporter keeps, as the app's end does, so that the next record starts a
	 * new one.
	 */
	private static void stopLogQueue() throws Exception {
		Field queueField = LogReporter.class.getDeclaredField("logQueue");
		queueField.setAccessible(true);
		LogQueue queue = (LogQueue) queueField.get(null);
		if (queue != null) {
			Field executorField = QueueWorker.class.getDeclaredField("executor");
			executorField.setAccessible(true);
			ExecutorService executor = (ExecutorService) executorField.get(queue);
			executor.shutdownNow();
			executor.awaitTermination(10, TimeUnit.SECONDS);
			queueField.set(null, null);
		}
		QueueRegistry.getQueue("barragelog.data").clear();
	}

	/**
	 * The number of records kept in the file.
	 */
	private static int count(File file) {
		int n = 0;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			while (true) {
				in.readObject();
				n++;
			}
		} catch (Exception e) {
			return n;
		}
	}

	private static void await(Callable<Boolean> probe) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!probe.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
