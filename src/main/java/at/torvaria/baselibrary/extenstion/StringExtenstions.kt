/*
 * String checks that must match the whole string, plus a format call that returns null when the
 * format string and arguments do not fit.
 */
package at.torvaria.baselibrary.extenstion

import java.util.IllegalFormatException

fun String.isValidEmail(): Boolean {
	return Regex("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}").matches(this);
}

fun String.isValidTelephonenumber(): Boolean {
	// An optional plus sign followed only by digits, so spaces or hyphens make it fail.
	return Regex("\\+?[0-9]+").matches(this);
}

fun String.isInternationalTelephonenumber(): Boolean {
	// Needs a leading 00 or + followed by 6 to 20 digits, spaces, dots, slashes, hyphens or
	// backslashes, as in "+43 1 234567".
	return Regex("(^0{2}|^\\+)[0-9\\\\\\s.\\/-]{6,20}").matches(this);
}

fun String.formatOrNull(vararg args: Any) : String? {

	return try {
		String.format(this, *args)
	} catch (e: IllegalFormatException) {
		null
	}
}
