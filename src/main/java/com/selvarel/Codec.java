package com.selvarel;

import java.security.SecureRandom;

public class Codec {
	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Returns a random string of the given length, made of letters and digits.
	 */
	public static String randomString(int length) {
		StringBuffer out = new StringBuffer(length);
		for (int i = 0; i < length; i++)
			out.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
		return out.toString();
	}
}
