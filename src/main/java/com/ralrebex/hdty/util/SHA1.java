/*
 * Hashes the UTF-8 bytes with SHA-1 and spells each of the 20 bytes as two hex digits, 40
 * characters in all.
 */
package com.ralrebex.hdty.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-1 digest of a text, as a lower-case hex string. */
public class SHA1 {
	public String mydigest(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
