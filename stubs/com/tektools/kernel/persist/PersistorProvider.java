/*
 * Stand-in for the agent kernel's persistence provider: files in java.beans XML form under a
 * module's folder.
 */
package com.tektools.kernel.persist;

import com.tektools.kernel.Core;
import com.tektools.kernel.load.LoadRecord;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.kernel.persist.xml.XmlPersistor;

import java.io.File;

public class PersistorProvider
{
	private final Core m_Core;

	public PersistorProvider(Core core)
	{
		m_Core = core;
	}

	/**
	 * The file <module path>/<name> of the first module, read with that module's classes.
	 */
	public DataPersistor getDataPersistor(String name)
	{
		String type = m_Core.getFirstModuleType();
		LoadRecord record = m_Core.getLoadProvider().getLoadRecord(type);
		ClassLoader loader = (record != null) ? record.getClassLoader()
				: Thread.currentThread().getContextClassLoader();
		return new DataPersistor(new File(m_Core.getModulePath(type), name), loader);
	}

	/**
	 * The sequence file <that record's module path>/<name>; null when there is no such file.
	 */
	public Persistor getPersistor(LoadRecord record, String name, short mode)
	{
		if (record == null)
			return null;
		File file = new File(record.getPath(), name);
		return file.isFile() ? new XmlPersistor(file) : null;
	}
}
