package com.sina.aiditu.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensionPixelUtil {

	/**
	 * @param unit a TypedValue.COMPLEX_UNIT_* constant
	 * @return value in unit, in pixels of this screen
	 */
	public static float getDimensionPixelSize(int unit, float value, Context context) {
		return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
	}
}
