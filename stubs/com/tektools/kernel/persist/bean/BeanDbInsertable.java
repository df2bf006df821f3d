/*
 * Stand-in for the agent kernel's archived bean: persist() puts the bean in the agent's archive as
 * one file; on the server insertToDB writes it to the database.
 */
package com.tektools.kernel.persist.bean;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public abstract class BeanDbInsertable implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final Logger m_Logger = Logger.getLogger(BeanDbInsertable.class.getName());
	private static final AtomicLong s_Count = new AtomicLong();

	public abstract String getArchiveName();

	public abstract boolean insertToDB(Collectible collectible);

	/**
	 * Stores the bean as one file under <module path>/archive/<archive name>/.
	 */
	public void persist()
	{
		File folder = new File(Module.getPath(), "archive" + File.separator + getArchiveName());
		String name = String.format("%d-%06d.xml", System.currentTimeMillis(), s_Count.incrementAndGet());
		new DataPersistor(new File(folder, name), null).write(this);
	}

	protected void updateDb(String sql)
	{
		try
		{
			DataManager.getInstance().executeUpdate(sql, new Object[0]);
		}
		catch (SQLException e)
		{
			m_Logger.error("Unable to execute " + sql, e);
		}
	}

	/**
	 * Inserts one row: the map's keys are the columns, its values the parameters.
	 */
	protected void updateDbInsert(String table, Map fields)
	{
		try
		{
			DataManager.getInstance().insert(table, fields);
		}
		catch (SQLException e)
		{
			m_Logger.error("Unable to insert into " + table, e);
		}
	}
}
