/*
 * Stand-in for the agent kernel's module base class. The kernel creates a module, calls start()
 * and stop(), and relays other modules' calls to its REMOTE_<name> methods. The static calls
 * answer for the first module that tekcfg names.
 */
package com.tektools.kernel;

import com.tektools.kernel.load.LoadProvider;
import com.tektools.kernel.load.LoadRecord;
import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.kernel.trap.TrapProvider;

import java.io.File;
import java.util.Vector;

public abstract class Module
{
	public abstract void start();

	public abstract void stop();

	public static String getType()
	{
		return Core.current().getFirstModuleType();
	}

	public static File getPath()
	{
		return Core.current().getModulePath(getType());
	}

	public static String getOption(String name)
	{
		return Core.current().getConfiguration().getOption(name);
	}

	public static String[] getMultiOption(String name)
	{
		return Core.current().getConfiguration().getMultiOption(name);
	}

	public static LoadProvider getLoader()
	{
		return Core.current().getLoadProvider();
	}

	public static PersistorProvider getPersistorProvider()
	{
		return Core.current().getPersistorProvider();
	}

	public static TrapProvider getTrapProvider()
	{
		return Core.current().getTrapProvider();
	}

	/**
	 * Calls REMOTE_<name> of the loaded module of type <type>, for "<type>.<name>", with the
	 * vector's elements as arguments. Throws when no such module or method is loaded.
	 */
	public static Object execute(String method, Vector params) throws Exception
	{
		int dot = method.lastIndexOf('.');
		String type = method.substring(0, dot);
		LoadRecord record = getLoader().getLoadRecord(type);
		if (record == null)
			throw new IllegalStateException("Module " + type + " is not loaded");
		Object[] args = (params == null) ? new Object[0] : params.toArray();
		return record.invoke("REMOTE_" + method.substring(dot + 1), args);
	}
}
