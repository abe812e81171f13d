/*
 * Static checks of form input; isNull and the isNot tests return true for null, while the format
 * tests return false for it.
 */
package cn.lordalio.tuangou.util;

import java.util.regex.Pattern;

/**
 * 输入检查.
 */
public class StringTool {
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isMobileNO(String s) {
		// Accepts exactly 11 digits, a 1 followed by 3 to 9, so 13812345678 passes and 12812345678
		// fails.
		return s != null && Pattern.matches("^1[3-9]\\d{9}$", s);
	}

	public static boolean isEmail(String s) {
		return s != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s);
	}

	public static boolean isNotLength6_16(String s) {
		return s == null || s.length() < 6 || s.length() > 16;
	}

	public static boolean isNotSamePassword(String a, String b) {
		return a == null || !a.equals(b);
	}
}
