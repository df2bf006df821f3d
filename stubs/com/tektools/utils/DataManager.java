/*
 * Stand-in for the agent server's database manager: JDBC on the URL of the system property
 * db.url, by default an in-memory H2 database made from schema.sql.
 */
package com.tektools.utils;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DataManager
{
	private static final String DEFAULT_URL =
			"jdbc:h2:mem:rules;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
	private static final DataManager s_Instance = new DataManager();

	public static DataManager getInstance()
	{
		return s_Instance;
	}

	public DataConnection getConnection() throws SQLException
	{
		return new DataConnection(DriverManager.getConnection(System.getProperty("db.url", DEFAULT_URL)));
	}

	public void releaseConnection(DataConnection con)
	{
		if (con != null)
			con.close();
	}

	/**
	 * Doubles single quotes, for a value placed inside a quoted SQL literal.
	 */
	public String normalizeSQLString(String value)
	{
		return (value == null) ? null : value.replace("'", "''");
	}

	public int executeUpdate(String sql, Object[] params) throws SQLException
	{
		DataConnection con = getConnection();
		try
		{
			return con.executeUpdate(sql, params);
		}
		finally
		{
			releaseConnection(con);
		}
	}

	/**
	 * Inserts one row: the map's keys are the columns, its values the parameters.
	 */
	public int insert(String table, Map fields) throws SQLException
	{
		List<String> columns = new ArrayList<String>(fields.keySet());
		String[] marks = new String[columns.size()];
		Arrays.fill(marks, "?");
		return executeUpdate("INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
				+ String.join(", ", marks) + ")", values(fields, columns, new Object[0]));
	}

	/**
	 * Sets the map's columns on the rows matching the condition, whose parameters follow.
	 */
	public int update(String table, Map fields, String condition, Object[] conditionParams) throws SQLException
	{
		List<String> columns = new ArrayList<String>(fields.keySet());
		return executeUpdate("UPDATE " + table + " SET " + String.join(" = ?, ", columns) + " = ? WHERE "
				+ condition, values(fields, columns, conditionParams));
	}

	private static Object[] values(Map fields, List<String> columns, Object[] more)
	{
		List<Object> values = new ArrayList<Object>();
		for (String column : columns)
			values.add(fields.get(column));
		values.addAll(Arrays.asList(more));
		return values.toArray();
	}
}
