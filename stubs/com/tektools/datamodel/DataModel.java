/*
 * Stand-in for the maker's collected data point; other modules' data points extend it with their
 * own getters.
 */
package com.tektools.datamodel;

import java.io.Serializable;

public class DataModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String key = null;
	private String keyDisplayName = null;

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getKeyDisplayName()
	{
		return keyDisplayName;
	}

	public void setKeyDisplayName(String keyDisplayName)
	{
		this.keyDisplayName = keyDisplayName;
	}
}
