/*
 * Stand-in for the agent server's archive processor base: the server writes an archived bean to
 * the database only when its module's processor says it is licensed.
 */
package com.tektools.datamodel.utils;

import com.tektools.utils.Collectible;

public abstract class DataModelArchiveProcessor
{
	public abstract boolean isLicensed(Collectible collectible, Object key);
}
