package com.melneza.utils;

public class ScrollUtils {

	/**
	 * 把value限制在[minValue, maxValue]之内
	 */
	public static float getFloat(float value, float minValue, float maxValue) {
		return Math.min(maxValue, Math.max(minValue, value));
	}
}
