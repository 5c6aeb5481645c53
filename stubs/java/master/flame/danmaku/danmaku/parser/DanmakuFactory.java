// A plain stand-in for the DanmakuFlameMaster danmaku renderer, which no registry serves.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;

public class DanmakuFactory {

	/**
	 * A new item of the given type, or null for a type this stand-in does not draw (only
	 * BaseDanmaku.TYPE_SCROLL_RL). The displayer is not needed: the view measures at draw time.
	 */
	public static BaseDanmaku createDanmaku(int type, AndroidDisplayer displayer) {
		if (type != BaseDanmaku.TYPE_SCROLL_RL) {
			return null;
		}
		return new BaseDanmaku(type);
	}

	public static void fillText(BaseDanmaku danmaku, String text) {
		danmaku.text = text;
	}
}
