/*
 * Validates phone numbers and email addresses with regular expressions.
 */
package com.synozo.salewinner.utils;

import java.util.regex.Pattern;

public final class RegexUtil {

	private RegexUtil() {
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isCellPhone(String phone) {
		return isMatch(phone, "^1\\d{10}$");
	}

	public static boolean isEmail(String email) {
		// Word characters, dots, plus or hyphen before @, then a domain with at least one dot.
		return isMatch(email, "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isMatch(String input, String regex) {
		// Pattern.matches must cover the whole input; null never matches.
		return input != null && Pattern.matches(regex, input);
	}
}
