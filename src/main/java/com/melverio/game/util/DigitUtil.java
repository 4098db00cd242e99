package com.melverio.game.util;

public class DigitUtil {

	/**
	 * Writes the decimal digits of a value (0 or more) into out so that they end at the last
	 * slot, and returns the index of the first digit. 0 gives one digit.
	 */
	public static int intToDigits(int value, int[] out) {
		return intToDigits(value, out, out.length);
	}

	/**
	 * The same, with the digits ending at slot maxchars-1. Digits that do not fit are dropped
	 * from the front.
	 */
	public static int intToDigits(int value, int[] out, int maxchars) {
		int i = maxchars;
		do {
			out[--i] = value % 10;
			value /= 10;
		} while (value > 0 && i > 0);
		return i;
	}
}
