// A plain stand-in for the DanmakuFlameMaster danmaku renderer, which no registry serves.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Measures and draws danmaku text on a canvas, with the text scale and transparency of
 * DanmakuGlobalConfig.DEFAULT.
 */
public class AndroidDisplayer {

	/** When true, text is drawn with a shadow in the item's textShadowColor. */
	public static boolean CONFIG_HAS_SHADOW = false;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private void applyTextSize(BaseDanmaku danmaku) {
		paint.setTextSize(danmaku.textSize * DanmakuGlobalConfig.DEFAULT.getScaleTextSize());
	}

	public float measureWidth(BaseDanmaku danmaku) {
		applyTextSize(danmaku);
		return danmaku.text == null ? 0 : paint.measureText(danmaku.text);
	}

	/** Height of the item's line: the scaled text size plus padding above and below. */
	public float measureLineHeight(BaseDanmaku danmaku) {
		return danmaku.textSize * DanmakuGlobalConfig.DEFAULT.getScaleTextSize() + 2 * danmaku.padding;
	}

	/** Draws the text with its line's top at top and its left edge at left. */
	public void draw(Canvas canvas, BaseDanmaku danmaku, float left, float top) {
		if (danmaku.text == null) {
			return;
		}
		applyTextSize(danmaku);
		paint.setColor(danmaku.textColor);
		paint.setAlpha((int) (Color.alpha(danmaku.textColor) * DanmakuGlobalConfig.DEFAULT.getTransparency()));
		if (CONFIG_HAS_SHADOW) {
			paint.setShadowLayer(3.0f, 0, 0, danmaku.textShadowColor);
		} else {
			paint.clearShadowLayer();
		}
		canvas.drawText(danmaku.text, left, top + danmaku.padding - paint.ascent(), paint);
	}
}
