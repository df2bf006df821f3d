/*
 * Stand-in for the agent kernel's XML persistor: a file holding a sequence of objects in
 * java.beans XML form, read one at a time.
 */
package com.tektools.kernel.persist.xml;

import com.tektools.kernel.persist.Persistor;
import com.tektools.kernel.persist.PersistorEOFException;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class XmlPersistor implements Persistor
{
	private final File m_File;
	private XMLDecoder m_Decoder = null;

	public XmlPersistor(File file)
	{
		m_File = file;
	}

	public synchronized Object read() throws PersistorEOFException
	{
		try
		{
			if (m_Decoder == null)
				m_Decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(m_File)), null, null,
						Thread.currentThread().getContextClassLoader());
			return m_Decoder.readObject();
		}
		catch (IOException | ArrayIndexOutOfBoundsException e)
		{
			throw new PersistorEOFException("No more objects in " + m_File);
		}
	}

	public synchronized void delete()
	{
		if (m_Decoder != null)
			m_Decoder.close();
		m_File.delete();
	}
}
