/*
 * Stand-in for the agent server's database helpers.
 */
package com.tektools.utils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DBUtils
{
	private static final Logger m_Logger = Logger.getLogger(DBUtils.class.getName());

	/**
	 * The DeviceId of the non-retired device with this address, -1 if none.
	 */
	public static int getDeviceId(String ipAddress)
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try
		{
			con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery("select DeviceId from devices where DeviceIPAddress = ? and Retire <> 1",
					new Object[] { ipAddress });
			return rs.next() ? rs.getInt(1) : -1;
		}
		catch (SQLException e)
		{
			m_Logger.error("Unable to find the device of " + ipAddress, e);
			return -1;
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
	}
}
