/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters. The second
 * method is a plain alias of the first.
 */
package com.lanvinex.gztwoa.net.encryption;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要：UTF-8字节的MD5，输出32位小写十六进制。
 * 结果既用作签名和密码，也用作AES256Cipher的密钥（32个字符正好是256位）。
 */
public class Md5Encode {

	public static String generatePassword(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// The mask turns the signed byte into 0 to 255 so %02x prints exactly two digits;
				// e.g. byte -1 becomes 255 and prints "ff", and 10 prints "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// 每个Java平台都必须提供MD5
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 第三方登录密钥使用的摘要，与generatePassword相同。
	 */
	public static String returnEncodeByMde(String str) {
		return generatePassword(str);
	}
}
