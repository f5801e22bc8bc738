/*
 * Hex MD5 digest. Each byte is masked to 0..255 and printed with two digits, so 0x0a gives "0a"
 * and the result is always 32 characters.
 */
package com.fennovel.contacts;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** Lowercase hex MD5 of the data. */
	public static String getMD5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MessageDigest is required to support MD5, so this only wraps the checked exception.
			throw new IllegalStateException(e);
		}
	}
}
