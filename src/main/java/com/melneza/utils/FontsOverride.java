/*
 * Replaces platform typefaces for the whole process by writing, through reflection, into static
 * members of Typeface. If a reflection lookup or access fails, the stack trace is printed and that
 * member keeps its system font.
 */
package com.melneza.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * 用assets中的字体替换系统默认字体
 */
public class FontsOverride {

	/**
	 * 把Typeface的静态字段（如"DEFAULT"、"SERIF"）换成asset字体
	 */
	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
		// The font is loaded before the try block, so a missing asset throws from createFromAsset
		// rather than being caught below.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		try {
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			field.set(null, typeface);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			// 平台不允许改写final字段时保持系统字体
			e.printStackTrace();
		}
	}

	/**
	 * 把Typeface.defaultFromStyle使用的各样式默认字体换成asset字体
	 */
	public static void setDefault(Context context, String fontAssetName) {
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		try {
			Field field = Typeface.class.getDeclaredField("sDefaults");
			field.setAccessible(true);
			Typeface[] defaults = (Typeface[]) field.get(null);
			// The array is indexed by style constant, so each slot gets the asset font derived in
			// that style.
			for (int style = 0; style < defaults.length; style++) {
				defaults[style] = Typeface.create(typeface, style);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
