/*
 * Stand-in for the agent kernel's load record of one module. Each load puts the module's own
 * classes in a new class loader, child-first for all but com.tektools.* and the libraries, so the
 * module's singletons start afresh, as a module reload does.
 */
package com.tektools.kernel.load;

import com.tektools.kernel.Module;
import com.tektools.kernel.config.Configuration;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class LoadRecord
{
	private static final Logger m_Logger = Logger.getLogger(LoadRecord.class.getName());

	private final LoadProvider m_Provider;
	private final String m_Type;
	private ClassLoader m_ClassLoader = null;
	private Module m_Module = null;

	LoadRecord(LoadProvider provider, String type)
	{
		m_Provider = provider;
		m_Type = type;
	}

	public String getType()
	{
		return m_Type;
	}

	public File getPath()
	{
		return m_Provider.getCore().getModulePath(m_Type);
	}

	public ClassLoader getClassLoader()
	{
		return m_ClassLoader;
	}

	public Configuration getConfiguration()
	{
		return m_Provider.getCore().getConfiguration();
	}

	/**
	 * Installs the configuration and writes it back to the kernel's tekcfg.
	 */
	public void setConfiguration(Configuration configuration)
	{
		m_Provider.getCore().setConfiguration(configuration);
	}

	/**
	 * Reloads the module: a new instance in a new class loader, started. The caller has stopped
	 * the old one.
	 */
	public void reset()
	{
		try
		{
			load();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("Unable to reload " + m_Type, e);
		}
	}

	synchronized void load() throws ReflectiveOperationException
	{
		ClassLoader parent = LoadRecord.class.getClassLoader();
		String resource = m_Type.replace('.', '/') + ".class";
		URL url = parent.getResource(resource);
		if (url == null)
			throw new ClassNotFoundException(m_Type);
		String location = url.toString();
		try
		{
			m_ClassLoader = new ModuleClassLoader(
					new URL(location.substring(0, location.length() - resource.length())), parent);
		}
		catch (MalformedURLException e)
		{
			throw new ClassNotFoundException(m_Type, e);
		}
		m_Logger.info("Loading module " + m_Type);
		Class<?> moduleClass = m_ClassLoader.loadClass(m_Type);
		m_Module = call(() -> (Module) moduleClass.getConstructor().newInstance());
		call(() -> { m_Module.start(); return null; });
	}

	synchronized void unload()
	{
		m_Logger.info("Stopping module " + m_Type);
		try
		{
			call(() -> { m_Module.stop(); return null; });
		}
		catch (ReflectiveOperationException e)
		{
			m_Logger.error("Unable to stop " + m_Type, e);
		}
	}

	/**
	 * Calls the module's public method of this name that takes as many arguments.
	 */
	public Object invoke(String name, Object[] args) throws Exception
	{
		Module module = m_Module;
		for (Method method : module.getClass().getMethods())
		{
			if (method.getName().equals(name) && method.getParameterCount() == args.length)
			{
				try
				{
					return call(() -> method.invoke(module, args));
				}
				catch (InvocationTargetException e)
				{
					throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
				}
			}
		}
		throw new NoSuchMethodException(m_Type + "." + name);
	}

	/**
	 * Runs the call with the module's class loader as the thread's context class loader.
	 */
	private <T> T call(Callable<T> callable) throws ReflectiveOperationException
	{
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(m_ClassLoader);
		try
		{
			return callable.call();
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new InvocationTargetException(e);
		}
		finally
		{
			thread.setContextClassLoader(previous);
		}
	}

	private static class ModuleClassLoader extends URLClassLoader
	{
		ModuleClassLoader(URL root, ClassLoader parent)
		{
			super(new URL[] { root }, parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
		{
			synchronized (getClassLoadingLock(name))
			{
				Class<?> loaded = findLoadedClass(name);
				if (loaded == null && !name.startsWith("com.tektools.") && !name.startsWith("java."))
				{
					try
					{
						loaded = findClass(name);
					}
					catch (ClassNotFoundException e)
					{
						// not one of the module's own classes: a library's
					}
				}
				if (loaded == null)
					return super.loadClass(name, resolve);
				if (resolve)
					resolveClass(loaded);
				return loaded;
			}
		}
	}
}
