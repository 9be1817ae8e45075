// Stand-in for the app's back-end, which cannot be had: the hashing and AES rules it shares with the client.
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The client's md5 and AES rules, with JDK classes only. */
final class Crypto {
	private static final SecureRandom RANDOM = new SecureRandom();

	private Crypto() {
	}

	/** Md5Encode.generatePassword / returnEncodeByMde: 32 lower-case hex of the UTF-8 bytes. */
	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The inverse of AES256Cipher.AES_Decode: AES/CBC/PKCS5Padding, key = UTF-8 bytes, zero IV, Base64. */
	static String aesEncode(String plain, String key) {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(new byte[16]));
			return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String randomHex(int chars) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < chars)
			sb.append(Integer.toHexString(RANDOM.nextInt(16)));
		return sb.toString();
	}

	static String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(RANDOM.nextInt(10));
		return sb.toString();
	}

	static String urlEncode(String v) {
		try {
			return URLEncoder.encode(v, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
