/*
 * Stand-in for the maker's string helpers.
 */
package com.tektools.utils;

import java.io.File;

public class StringUtils
{
	/**
	 * Turns both separators into the platform's and collapses repeated ones (keeping the leading
	 * pair of a Windows UNC path).
	 */
	public static String normalizeFileName(String name)
	{
		if (name == null)
			return null;
		String separator = File.separator;
		String result = name.replace('/', File.separatorChar).replace('\\', File.separatorChar);
		String prefix = ("\\".equals(separator) && result.startsWith("\\\\")) ? separator : "";
		while (result.contains(separator + separator))
			result = result.replace(separator + separator, separator);
		return prefix + result;
	}

	public static String normalizeString(String value)
	{
		return (value == null) ? "" : value;
	}

	public static boolean isInteger(String value)
	{
		try
		{
			Integer.parseInt(value);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
}
