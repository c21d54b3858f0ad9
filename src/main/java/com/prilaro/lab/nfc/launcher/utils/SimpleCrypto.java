/*
 * Wraps AES with one fixed key. encrypt turns text into cipher bytes, and bytesToHex turns those
 * bytes into the lowercase hex text that is sent on. decrypt takes that hex text back to the clear
 * bytes. Both directions go through doFinal with the same transformation and key.
 */
package com.prilaro.lab.nfc.launcher.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short values, such as the device id sent with promo links, with the app's own AES key.
 * encrypt and decrypt return null when the cipher fails.
 */
public class SimpleCrypto {

	private static final byte[] KEY = "nfcl-prilaro-lab".getBytes();
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public byte[] encrypt(String clearText) {
		return doFinal(Cipher.ENCRYPT_MODE, clearText.getBytes());
	}

	public byte[] decrypt(String hexCipherText) {
		// Two hex digits per byte: "0aff" gives {0x0a, (byte) 0xff}, and an odd trailing digit is
		// ignored. A non-hex digit throws NumberFormatException here, outside doFinal's catch.
		byte[] bytes = new byte[hexCipherText.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hexCipherText.substring(2 * i, 2 * i + 2), 16);
		}
		return doFinal(Cipher.DECRYPT_MODE, bytes);
	}

	private byte[] doFinal(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(input);
		} catch (Exception e) {
			return null;
		}
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// & 0xff keeps negative bytes from sign-extending, so (byte) -1 prints as "ff".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
