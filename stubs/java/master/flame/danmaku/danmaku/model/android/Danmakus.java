// A plain stand-in for the DanmakuFlameMaster danmaku renderer, which no registry serves.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

	private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

	@Override
	public void addItem(BaseDanmaku item) {
		items.add(item);
	}

	public void clear() {
		items.clear();
	}

	@Override
	public Iterator<BaseDanmaku> iterator() {
		return items.iterator();
	}
}
