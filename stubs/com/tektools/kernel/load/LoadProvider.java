/*
 * Stand-in for the agent kernel's module loader: keeps the load record of every loaded module.
 */
package com.tektools.kernel.load;

import com.tektools.kernel.Core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadProvider
{
	private final Core m_Core;
	private final Map<String, LoadRecord> m_Records = new LinkedHashMap<String, LoadRecord>();

	public LoadProvider(Core core)
	{
		m_Core = core;
	}

	public Core getCore()
	{
		return m_Core;
	}

	/**
	 * The record of the loaded module of this type, or null.
	 */
	public synchronized LoadRecord getLoadRecord(String type)
	{
		return m_Records.get(type);
	}

	/**
	 * Loads the module of this type in its own class loader, creates it and starts it.
	 */
	public synchronized LoadRecord load(String type) throws ReflectiveOperationException
	{
		LoadRecord record = new LoadRecord(this, type);
		m_Records.put(type, record);
		try
		{
			record.load();
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			m_Records.remove(type);
			throw e;
		}
		return record;
	}

	/**
	 * Stops every loaded module, the last loaded first.
	 */
	public synchronized void unloadAll()
	{
		List<LoadRecord> records = new ArrayList<LoadRecord>(m_Records.values());
		Collections.reverse(records);
		for (LoadRecord record : records)
			record.unload();
		m_Records.clear();
	}
}
