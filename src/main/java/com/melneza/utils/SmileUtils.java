package com.melneza.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class SmileUtils {

	/**
	 * 表情文本转成Spannable。项目中没有表情表，文本原样返回。
	 */
	public static Spannable getSmiledText(Context context, String text) {
		return new SpannableString(text);
	}
}
