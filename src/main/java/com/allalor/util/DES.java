/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of
 * Constants.salt, and returns Base64 text.
 */
package com.allalor.util;

import android.util.Base64;

import com.allalor.speed.Constants;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密，密钥取应用的salt
 */
public class DES {

	/**
	 * 返回DES加密后的Base64文本（带换行，调用方自行trim）
	 */
	public String encrypt(String str) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec uses the first 8 bytes of the key material and throws if there are fewer;
			// the catch below rethrows that as IllegalStateException.
			cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(
					Constants.salt.getBytes("UTF-8"))));
			byte[] result = cipher.doFinal(str.getBytes("UTF-8"));
			return Base64.encodeToString(result, Base64.DEFAULT);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
