/*
 * Stand-in for the maker's licence server: it always refuses.
 */
package com.tektools.utils.license;

public class LicenseUtils
{
	private static final LicenseUtils s_Instance = new LicenseUtils();

	public static LicenseUtils getInstance()
	{
		return s_Instance;
	}

	public boolean isServerLicensed()
	{
		return false;
	}
}
