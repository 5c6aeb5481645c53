package com.mellario.barrage.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Display units that convert to pixels with the screen's display metrics.
 */
public enum DensityUnits {
	dip(TypedValue.COMPLEX_UNIT_DIP), sp(TypedValue.COMPLEX_UNIT_SP);

	private final int unit;

	DensityUnits(int unit) {
		this.unit = unit;
	}

	/**
	 * Rounds to the nearest pixel.
	 */
	public int toPx(float value) {
		return Math.round(TypedValue.applyDimension(unit, value,
				Resources.getSystem().getDisplayMetrics()));
	}
}
