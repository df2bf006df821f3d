/*
 * Stand-in for the agent kernel's data persistor: one object in a file, in java.beans XML form.
 */
package com.tektools.kernel.persist.data;

import com.tektools.kernel.persist.PersistorEOFException;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;

public class DataPersistor
{
	private static final Logger m_Logger = Logger.getLogger(DataPersistor.class.getName());

	private final File m_File;
	private final ClassLoader m_ClassLoader;

	public DataPersistor(File file, ClassLoader classLoader)
	{
		m_File = file;
		m_ClassLoader = classLoader;
	}

	/**
	 * Replaces the file's content with the object, written aside first so that no reader sees
	 * half of it.
	 */
	public void write(Object obj)
	{
		m_File.getParentFile().mkdirs();
		File written = new File(m_File.getPath() + ".tmp");
		try
		{
			try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(written))))
			{
				encoder.setExceptionListener(e -> m_Logger.error("Unable to persist " + m_File, e));
				encoder.writeObject(obj);
			}
			Files.move(written.toPath(), m_File.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public Object read() throws PersistorEOFException
	{
		try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(m_File)), null,
				null, m_ClassLoader))
		{
			return decoder.readObject();
		}
		catch (IOException | ArrayIndexOutOfBoundsException e)
		{
			throw new PersistorEOFException("Nothing persisted in " + m_File);
		}
	}

	/**
	 * The file's length, 0 when it is absent.
	 */
	public long getSize()
	{
		return m_File.length();
	}

	public void close()
	{
	}
}
