/*
 * Stand-in for the agent kernel's core: the kernel home (<home>/tekcfg, one folder per module,
 * <home>/uploads) and the providers the modules reach through it.
 */
package com.tektools.kernel;

import com.tektools.kernel.config.Configuration;
import com.tektools.kernel.http.HttpProvider;
import com.tektools.kernel.load.LoadProvider;
import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.kernel.trap.TrapProvider;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class Core
{
	private static Core s_Current = null;

	private final File m_Home;
	private Configuration m_Configuration;
	private final LoadProvider m_LoadProvider;
	private final PersistorProvider m_PersistorProvider;
	private final HttpProvider m_HttpProvider;
	private final TrapProvider m_TrapProvider;

	/**
	 * Reads <home>/tekcfg and becomes the core that Module's static calls answer from.
	 */
	public Core(File home) throws IOException
	{
		m_Home = home.getAbsoluteFile();
		m_Configuration = new Configuration(new File(m_Home, "tekcfg"));
		m_LoadProvider = new LoadProvider(this);
		m_PersistorProvider = new PersistorProvider(this);
		m_HttpProvider = new HttpProvider(new File(m_Home, "uploads"));
		m_TrapProvider = new TrapProvider(this);
		s_Current = this;
	}

	static Core current()
	{
		return s_Current;
	}

	public Configuration getConfiguration()
	{
		return m_Configuration;
	}

	/**
	 * Installs the configuration and writes it back to <home>/tekcfg.
	 */
	public void setConfiguration(Configuration configuration)
	{
		m_Configuration = configuration;
		try
		{
			configuration.write(new File(m_Home, "tekcfg"));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The type of the first module that tekcfg names; Module's static calls answer for it.
	 */
	public String getFirstModuleType()
	{
		return m_Configuration.getOption("kernel.module");
	}

	/**
	 * <home>/<type>/, created when missing.
	 */
	public File getModulePath(String type)
	{
		File path = new File(m_Home, type);
		path.mkdirs();
		return path;
	}

	public LoadProvider getLoadProvider()
	{
		return m_LoadProvider;
	}

	public PersistorProvider getPersistorProvider()
	{
		return m_PersistorProvider;
	}

	public HttpProvider getHttpProvider()
	{
		return m_HttpProvider;
	}

	public TrapProvider getTrapProvider()
	{
		return m_TrapProvider;
	}
}
