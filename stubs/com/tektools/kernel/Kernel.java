/*
 * Stand-in for the agent kernel's start: reads <home>/tekcfg, loads each module that a
 * "kernel.module <class>" entry names, in order, and stops them all at shutdown.
 */
package com.tektools.kernel;

import com.tektools.kernel.load.LoadProvider;

import java.io.File;

import org.apache.log4j.Logger;

public class Kernel
{
	private static final Logger m_Logger = Logger.getLogger(Kernel.class.getName());

	/**
	 * Starts the kernel with the home folder given as the first argument (default: the working
	 * directory); the modules are stopped when the JVM shuts down (Ctrl-C).
	 */
	public static void main(String[] args) throws Exception
	{
		Core core = start(new File(args.length > 0 ? args[0] : "."));
		Runtime.getRuntime().addShutdownHook(new Thread(core.getLoadProvider()::unloadAll, "Kernel shutdown"));
	}

	/**
	 * Creates the core on this home and loads, creates and starts each module that tekcfg names.
	 */
	public static Core start(File home) throws Exception
	{
		Core core = new Core(home);
		m_Logger.info("Kernel home " + home.getAbsolutePath());
		String[] modules = core.getConfiguration().getMultiOption("kernel.module");
		LoadProvider loader = core.getLoadProvider();
		for (int i = 0; modules != null && i < modules.length; i++)
			loader.load(modules[i]);
		return core;
	}
}
