// A plain stand-in for the DanmakuFlameMaster danmaku renderer, which no registry serves.
package master.flame.danmaku.danmaku.model;

/**
 * One danmaku item: a line of text that scrolls across the view from right to left.
 */
public class BaseDanmaku {

	/** The only type this stand-in draws: scrolling from right to left. */
	public static final int TYPE_SCROLL_RL = 1;

	/** Play position, in ms, at which the item enters at the right edge. */
	public long time;

	public String text;

	public int textColor;

	public int textShadowColor;

	/** In pixels, before DanmakuGlobalConfig's text scale. */
	public float textSize;

	/** Space in pixels above and below the text inside its line. */
	public int padding;

	/** Above 0, the item is shown even when every line is taken. */
	public int priority;

	/** Line the view put the item on; -1 until it is first drawn. */
	public int line = -1;

	private final int type;

	public BaseDanmaku(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
