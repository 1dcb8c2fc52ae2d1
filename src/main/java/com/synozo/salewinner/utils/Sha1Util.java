/*
 * Hashes text with SHA-1 into hex digests.
 */
package com.synozo.salewinner.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1Util {

	private Sha1Util() {
	}

	/** The SHA-1 digest of the UTF-8 text, as lower-case hex. */
	public static String SHA1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as ff and
				// each byte always gives two digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
