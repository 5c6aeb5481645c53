// A plain stand-in for the DanmakuFlameMaster danmaku renderer, which no registry serves.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;

/**
 * Source of a view's first items, and of the displayer and timer the view uses.
 */
public abstract class BaseDanmakuParser {

	private AndroidDisplayer displayer;

	private DanmakuTimer timer;

	private IDanmakus danmakus;

	public BaseDanmakuParser setDisplayer(AndroidDisplayer displayer) {
		this.displayer = displayer;
		return this;
	}

	public BaseDanmakuParser setTimer(DanmakuTimer timer) {
		this.timer = timer;
		return this;
	}

	public AndroidDisplayer getDisplayer() {
		return displayer;
	}

	public DanmakuTimer getTimer() {
		return timer;
	}

	/** The parsed items; parse() runs on the first call only. */
	public IDanmakus getDanmakus() {
		if (danmakus == null) {
			danmakus = parse();
		}
		return danmakus;
	}

	protected abstract IDanmakus parse();
}
