/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding, using the fixed key and IV in the
 * static fields. Each call builds a new Cipher, and failures are logged and reported as null.
 */
package com.solrafen.norranex.utils;

import com.google.common.io.BaseEncoding;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public abstract class Encryptor {

	/**
	 * AES key bytes; 16 bytes select AES-128.
	 */
	public static final byte[] s_key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * CBC initialization vector; 16 bytes, one AES block.
	 */
	public static final byte[] s_iv = {1, -4, 40, 78, -7, -115, 52, 67, -59, -53, 105, -78, 53, 78, -22, 30};

    public static byte[] decrypt(String value) {
        try {
            // Any error, such as invalid Base64 or bad padding after decryption, is caught and
            // logged with the input, and null is returned.
            return getCipher(Cipher.DECRYPT_MODE).doFinal(BaseEncoding.base64().decode(value));
        } catch (Exception ex) {
            Timber.e("decryptToString error." + value);
        }
        return null;
    }

	public static String decryptToString(String value) {
        // The bytes become text in the platform default charset.
        return new String(decrypt(value));
	}

    /**
	 * Derive a cipher given the iv and key and a selected operation mode
	 */
	private static Cipher getCipher(int mode)
			throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException {
		// A fresh Cipher per call, since a Cipher holds state between init and doFinal.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(s_key, "AES"),
                new IvParameterSpec(s_iv));
		return cipher;
	}
}
