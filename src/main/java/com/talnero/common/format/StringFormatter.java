/*
 * Wraps case conversion and number, date and printf-style formatting so each result follows
 * Locale.US rules, whatever the device's default locale is.
 */
package com.talnero.common.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringFormatter {

	/**
	 * to lower case
	 */
	public static String toLowerCase(String str) {
		// Fixing Locale.US keeps results stable on devices whose locale changes letters, such as
		// Turkish lowering "I" to a dotless i.
		return str.toLowerCase(Locale.US);
	}

	/**
	 * to upper case
	 */
	public static String toUpperCase(String str) {
		return str.toUpperCase(Locale.US);
	}

	/**
	 * format decimal
	 */
	public static String formatDecimal(String pattern, double number) {
		// US symbols use '.' for decimals and ',' for grouping, so pattern "#,##0.00" on 1234.5
		// gives "1,234.50" on any device.
		DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
		DecimalFormat decimalFormat = new DecimalFormat(pattern, formatSymbols);
		return decimalFormat.format(number);
	}

	/**
	 * format date
	 */
	public static String formatDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * format string
	 */
	public static String format(String format, Object ... args) {
		return String.format(Locale.US, format, args);
	}
	
}
