/*
 * Holds two unrelated network helpers. One URL-encodes text as UTF-8; the other gunzips a whole
 * byte array into a UTF-8 string.
 */
package com.lanvinex.gztwoa.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

/**
 * 请求签名的URL编码与gzip响应的解压。
 */
public class StringEnCodeUtil {

	/**
	 * URLEncoder does form encoding, so a space becomes '+' and not '%20'; e.g. "a b&c" encodes to
	 * "a+b%26c".
	 */
	public static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8总是受支持的
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 解压gzip数据并按UTF-8转成字符串
	 */
	public static String uncompressToString(byte[] data) throws IOException {
		// Data without a gzip header makes this constructor throw IOException, before the try
		// block is entered.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
