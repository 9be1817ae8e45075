/*
 * Tells whether text parses as a JSON object or array. Primitives such as 42 or a quoted string
 * parse without error but still return false.
 */
package com.melneza.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class PatternUtil {

	/**
	 * 文本能解析为JSON对象或数组时为true，null和其他文本为false
	 */
	public static boolean isJson(String text) {
		if (text == null)
			return false;
		try {
			JsonElement element = JsonParser.parseString(text);
			return element.isJsonObject() || element.isJsonArray();
		} catch (JsonParseException e) {
			return false;
		}
	}
}
