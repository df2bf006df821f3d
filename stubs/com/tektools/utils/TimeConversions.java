/*
 * Stand-in for the maker's time helpers.
 */
package com.tektools.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeConversions
{
	public static String formatDate(long time, String pattern)
	{
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
