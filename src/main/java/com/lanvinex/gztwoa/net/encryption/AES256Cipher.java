/*
 * Decrypts Base64 text into a UTF-8 string using AES in CBC mode with PKCS5 padding; the class has
 * no encrypt method.
 */
package com.lanvinex.gztwoa.net.encryption;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding，密钥为key的UTF-8字节（32个字符即AES-256），IV为16个0字节，密文为标准Base64。
 */
public class AES256Cipher {
	private static final byte[] IV = new byte[16];

	public static String AES_Decode(String data, String key) throws InvalidKeyException,
		UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
		InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key's byte length picks the AES variant: 32 bytes gives AES-256, 16 gives AES-128,
		// and other lengths make init throw InvalidKeyException. A 32-character key is 32 bytes
		// only if it is ASCII, as MD5 hex output is.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV));
		// A wrong key or corrupt data usually shows up as BadPaddingException from doFinal.
		// Decoded data whose length is not a multiple of 16 gives IllegalBlockSizeException.
		byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}
}
