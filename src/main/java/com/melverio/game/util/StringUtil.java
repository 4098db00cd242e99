package com.melverio.game.util;

public class StringUtil {

	/**
	 * Puts separator between each group of digits counted from the right, e.g.
	 * ("1234567", ',', 3) gives "1,234,567". A leading minus sign stays in front.
	 */
	public static String addSeparator(String digits, char separator, int group) {
		int start = digits.startsWith("-") ? 1 : 0;
		StringBuilder sb = new StringBuilder(digits);
		for (int i = digits.length() - group; i > start; i -= group) {
			sb.insert(i, separator);
		}
		return sb.toString();
	}
}
