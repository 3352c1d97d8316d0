/*
 * Formats a date with the pattern of the given DateStyle, building a new formatter on every call.
 */
package com.jy.wuliu.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String DateToString(Date date, DateStyle dateStyle) {
		return new SimpleDateFormat(dateStyle.getValue(), Locale.CHINA).format(date);
	}
}
