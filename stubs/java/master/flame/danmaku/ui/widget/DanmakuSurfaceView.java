// A plain stand-in for the DanmakuFlameMaster danmaku renderer, which no registry serves.
package master.flame.danmaku.ui.widget;

import java.util.BitSet;
import java.util.Iterator;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * A view that keeps the danmaku items added to it and draws each one's text moving across from
 * the right edge to the left, starting at the item's time. Items are put on the first line that
 * no other item is still entering; with every line taken, an item of priority 0 is dropped.
 * Text scale, transparency and scroll speed come from DanmakuGlobalConfig.DEFAULT.
 */
public class DanmakuSurfaceView extends View {

	/** Time in ms an item takes to cross the view at scroll speed factor 1. */
	private static final long BASE_DURATION = 4000;

	private final DrawHandler drawHandler = new DrawHandler(Looper.getMainLooper());

	/** Synchronized on: items are added from any thread and drawn on the UI thread. */
	private final Danmakus danmakus = new Danmakus();

	private AndroidDisplayer displayer = new AndroidDisplayer();

	private boolean shown = true;

	public DanmakuSurfaceView(Context context) {
		super(context);
	}

	public DanmakuSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(DrawHandler.Callback callback) {
		drawHandler.setCallback(callback);
	}

	/**
	 * Takes the parser's items, and its displayer and timer when set; Callback.prepared() follows
	 * on the main looper.
	 */
	public void prepare(BaseDanmakuParser parser) {
		if (parser.getDisplayer() != null) {
			displayer = parser.getDisplayer();
		}
		if (parser.getTimer() != null) {
			drawHandler.setTimer(parser.getTimer());
		}
		synchronized (danmakus) {
			for (BaseDanmaku item : parser.getDanmakus()) {
				danmakus.addItem(item);
			}
		}
		drawHandler.prepare();
	}

	/** There is no frame counter to show: every caller passes false. */
	public void showFPS(boolean show) {
	}

	/** There is no per-item cache: the flag goes to the View's own drawing cache. */
	public void enableDanmakuDrawingCache(boolean enable) {
		setDrawingCacheEnabled(enable);
	}

	/** Starts the play clock, or resumes it after a pause. */
	public void start() {
		drawHandler.start();
		invalidate();
	}

	/** Draws the items again; the clock was not stopped by hide(). */
	public void show() {
		shown = true;
		invalidate();
	}

	/** Stops drawing the items; the clock goes on and items keep moving unseen. */
	public void hide() {
		shown = false;
		invalidate();
	}

	public void hideAndPauseDrawTask() {
		hide();
		drawHandler.pause();
	}

	/** Shows the items and resumes the clock, from position when it is not null. */
	public void showAndResumeDrawTask(Long position) {
		if (position != null) {
			drawHandler.seekTo(position);
		}
		show();
		start();
	}

	/** Stops the clock and drops every item. */
	public void release() {
		drawHandler.quit();
		synchronized (danmakus) {
			danmakus.clear();
		}
		invalidate();
	}

	public long getCurrentTime() {
		return drawHandler.getCurrentTime();
	}

	/** May be called from any thread; the item shows from its time on. */
	public void addDanmaku(BaseDanmaku item) {
		synchronized (danmakus) {
			danmakus.addItem(item);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawHandler.updateTimer();
		long now = getCurrentTime();
		long duration = (long) (BASE_DURATION * DanmakuGlobalConfig.DEFAULT.getScrollSpeedFactor());
		int width = getWidth();
		// Lines that an item is still entering at the right edge.
		BitSet entering = new BitSet();
		synchronized (danmakus) {
			Iterator<BaseDanmaku> it = danmakus.iterator();
			while (it.hasNext()) {
				BaseDanmaku item = it.next();
				long elapsed = now - item.time;
				if (elapsed < 0) {
					continue;
				}
				if (elapsed > duration) {
					it.remove();
					continue;
				}
				float lineHeight = displayer.measureLineHeight(item);
				if (item.line < 0) {
					int lineCount = Math.max(1, (int) (getHeight() / lineHeight));
					int line = entering.nextClearBit(0);
					if (line < lineCount) {
						item.line = line;
					} else if (item.priority > 0) {
						item.line = 0;
					} else {
						it.remove();
						continue;
					}
				}
				float textWidth = displayer.measureWidth(item);
				float left = width - (width + textWidth) * elapsed / duration;
				if (left + textWidth > width) {
					entering.set(item.line);
				}
				if (shown) {
					displayer.draw(canvas, item, left, item.line * lineHeight);
				}
			}
		}
		if (drawHandler.isRunning()) {
			postInvalidateOnAnimation();
		}
	}
}
