/*
 * Hashes the UTF-8 bytes of a text with SHA-1 and returns 40 uppercase hex digits, two per digest
 * byte.
 */
package com.lorvovo.wm14.Entity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a text as hex digits; the password is sent to the server only in this form.
 */
public class SHA1Generator {

	public String sha1Hash(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest(text.getBytes("UTF-8"))) {
				// %02X pads to two digits and prints a negative byte by its unsigned value, so
				// (byte) -1 becomes FF.
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-1 and UTF-8 must exist on every Java platform, so these branches surface as
			// unchecked errors instead of checked ones.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
