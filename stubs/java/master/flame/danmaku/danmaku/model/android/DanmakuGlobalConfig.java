// A plain stand-in for the DanmakuFlameMaster danmaku renderer, which no registry serves.
package master.flame.danmaku.danmaku.model.android;

/**
 * Display settings shared by every danmaku view. Views read them on each frame, so a change
 * shows at once.
 */
public class DanmakuGlobalConfig {

	public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

	private volatile float transparency = 1.0f;

	private volatile float scaleTextSize = 1.0f;

	private volatile float scrollSpeedFactor = 1.0f;

	/** Opacity of the text, 0 (invisible) to 1 (opaque). */
	public void setDanmakuTransparency(float transparency) {
		this.transparency = transparency;
	}

	/** Factor on each item's textSize. */
	public void setScaleTextSize(float scale) {
		this.scaleTextSize = scale;
	}

	/** Factor on the time an item takes to cross the view: above 1 is slower. */
	public void setScrollSpeedFactor(float factor) {
		this.scrollSpeedFactor = factor;
	}

	public float getTransparency() {
		return transparency;
	}

	public float getScaleTextSize() {
		return scaleTextSize;
	}

	public float getScrollSpeedFactor() {
		return scrollSpeedFactor;
	}
}
