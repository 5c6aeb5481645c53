// A plain stand-in for the DanmakuFlameMaster danmaku renderer, which no registry serves.
package master.flame.danmaku.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

/**
 * The play clock of a danmaku view. It reports preparation to the Callback on its looper, and
 * the play position on each frame the view draws.
 */
public class DrawHandler extends Handler {

	public interface Callback {
		void prepared();

		void updateTimer(DanmakuTimer timer);
	}

	private static final int PREPARED = 1;

	private DanmakuTimer timer = new DanmakuTimer();

	private Callback callback;

	private boolean running;

	/** Uptime and play position when the clock last started or was moved. */
	private long startUptime;

	private long startMillisecond;

	public DrawHandler(Looper looper) {
		super(looper);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Uses this timer from now on; the play position continues from its value. */
	public synchronized void setTimer(DanmakuTimer timer) {
		this.timer = timer;
		startUptime = SystemClock.uptimeMillis();
		startMillisecond = timer.currMillisecond;
	}

	/** Calls Callback.prepared() on this handler's looper. */
	public void prepare() {
		sendEmptyMessage(PREPARED);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == PREPARED && callback != null) {
			callback.prepared();
		}
	}

	public synchronized void start() {
		if (!running) {
			running = true;
			startUptime = SystemClock.uptimeMillis();
			startMillisecond = timer.currMillisecond;
		}
	}

	public synchronized void pause() {
		if (running) {
			timer.currMillisecond = getCurrentTime();
			running = false;
		}
	}

	public synchronized void seekTo(long millisecond) {
		timer.currMillisecond = millisecond;
		startUptime = SystemClock.uptimeMillis();
		startMillisecond = millisecond;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	/** Play position in ms: it advances with uptime while running. */
	public synchronized long getCurrentTime() {
		if (running) {
			return startMillisecond + (SystemClock.uptimeMillis() - startUptime);
		}
		return timer.currMillisecond;
	}

	/** Brings the timer to the play position for a new frame and reports it. */
	public void updateTimer() {
		DanmakuTimer current;
		synchronized (this) {
			timer.currMillisecond = getCurrentTime();
			current = timer;
		}
		if (callback != null) {
			callback.updateTimer(current);
		}
	}

	/** Stops the clock and drops a pending prepared() call. */
	public synchronized void quit() {
		pause();
		removeCallbacksAndMessages(null);
	}
}
