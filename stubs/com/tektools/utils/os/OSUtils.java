/*
 * Stand-in for the maker's operating system helpers.
 */
package com.tektools.utils.os;

import java.io.File;
import java.util.Locale;

public class OSUtils
{
	public static String getOSName()
	{
		return System.getProperty("os.name");
	}

	public static boolean isOSUnix()
	{
		return File.separatorChar == '/';
	}

	/**
	 * "sun" is SunOS or Solaris, "win" Windows, "hpux" HP-UX; any other type is matched against
	 * the OS name.
	 */
	public static boolean isOSType(String type)
	{
		String name = getOSName().toLowerCase(Locale.ROOT);
		switch (type)
		{
			case "sun":
				return name.contains("sunos") || name.contains("solaris");
			case "win":
				return name.startsWith("windows");
			case "hpux":
				return name.contains("hp-ux");
			default:
				return name.contains(type.toLowerCase(Locale.ROOT));
		}
	}
}
