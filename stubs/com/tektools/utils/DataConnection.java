/*
 * Stand-in for the agent server's database connection. Query results are detached from the
 * connection, so they stay readable after it is released.
 */
package com.tektools.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.log4j.Logger;

public class DataConnection
{
	private static final Logger m_Logger = Logger.getLogger(DataConnection.class.getName());

	private final Connection m_Connection;

	DataConnection(Connection connection)
	{
		m_Connection = connection;
	}

	public ResultSet executeQuery(String sql) throws SQLException
	{
		return executeQuery(sql, new Object[0]);
	}

	ResultSet executeQuery(String sql, Object[] params) throws SQLException
	{
		try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery())
		{
			CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
			rows.populate(rs);
			return rows;
		}
	}

	int executeUpdate(String sql, Object[] params) throws SQLException
	{
		try (PreparedStatement statement = prepare(sql, params))
		{
			return statement.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, Object[] params) throws SQLException
	{
		PreparedStatement statement = m_Connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			statement.setObject(i + 1, params[i]);
		return statement;
	}

	void close()
	{
		try
		{
			m_Connection.close();
		}
		catch (SQLException e)
		{
			m_Logger.error("Unable to close the connection", e);
		}
	}
}
