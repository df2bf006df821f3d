/*
 * Looks up devices through DataManager connections and turns device rows into Device objects.
 * getAllLicensedNASDevicesList runs up to two queries over the devices table and merges their rows
 * into one list. getAllLicensedNASDevicesMap re-keys that list by IP address. getDeviceForRemoteIP
 * is the only public entry point: it resolves a remote IP first through the VMware VM table, then
 * through device_to_hostidentity, and finally through the IP-keyed map. Each method takes its
 * connection from DataManager and releases it in a finally block, so the nested lookups inside
 * getDeviceForRemoteIP use connections of their own.
 */
package data.adm.rules.file.utils.db;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.adm.rules.file.utils.Device;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FADatabaseUtils
{
	private static Logger m_Logger = Logger.getLogger(FADatabaseUtils.class
			.getName());

	public FADatabaseUtils()
	{
	}

	/*
	 * Gets list of all licensed NAS devices
	 */
	private static List getAllLicensedNASDevicesList() throws SQLException
	{
		// The no-argument form always runs both queries.
		return getAllLicensedNASDevicesList(true);
	}

	/*
	 * Get List of all Licensed NAS Devices
	 */
	private static List getAllLicensedNASDevicesList(boolean includeChildDevices)
			throws SQLException
	{
		// Rows from both queries build up here. A row is added only when the list doesn't already
		// contain an equal Device (by Device.equals), so a device returned by both queries is not
		// added a second time.
		List nasDeviceList = new ArrayList();

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sqlString = new StringBuffer();

		// When this is false, only the agent-type query below runs.
		if (includeChildDevices)
		{
			try
			{
				con = dataMgr.getConnection();

				sqlString
						.append("select a.*  from devices a where (HostOS = 'VFiler' or HostOS = 'EMC Data Mover') and a.Retire <> 1");

				m_Logger.info("About to execute query -> " + sqlString.toString());

				ResultSet rs = con.executeQuery(sqlString.toString());
				while (rs.next())
				{
					int deviceId = rs.getInt("DeviceId");
					String deviceIP = rs.getString("DeviceIPAddress");
					String deviceHostName = rs.getString("DeviceHostName");
					String readCommunityString = rs
							.getString("ReadCommunityString");
					int snmpPort = rs.getInt("SNMPPort");
					int rmAgentPort = rs.getInt("RMAgentport");
					int active = rs.getInt("Active");
					int pollFlag = rs.getInt("PollFlag");
					String hostos = rs.getString("HostOS");
					String parameters = rs.getString("Parameters");
					int retire = rs.getInt("Retire");
					String hostOsName = rs.getString("HostOSName");
					String description = rs.getString("DeviceDescription");
					int parentDeviceId = rs.getInt("parentDeviceId");

					Device device = new Device(deviceId, deviceIP,
							deviceHostName, rmAgentPort, snmpPort,
							readCommunityString, active, pollFlag, hostos,
							parameters, retire, hostOsName, description);

					device.setParentDeviceId(parentDeviceId);
					if (!nasDeviceList.contains(device))
					{
						nasDeviceList.add(device);
					}
				}

				// Empties the shared buffer so the second query starts from empty text rather than
				// being appended after the first.
				sqlString.setLength(0);
			}
			catch (SQLException sqlEx)
			{
				// Callers receive a new SQLException with no message; the query text and the
				// original error appear only in the log.
				m_Logger.error(sqlString.toString(), sqlEx);
				throw new SQLException();
			}
			finally
			{
				// Runs on success and on failure alike. con is reassigned before the second query,
				// so each connection is released once.
				dataMgr.releaseConnection(con);

			}
		}

		try
		{
			con = dataMgr.getConnection();

			// Selects non-retired devices linked to any agent type whose OSCategoryId is 6. A
			// device linked to several such agent types yields several rows, and the contains
			// check decides whether each repeat is added.
			sqlString
					.append("SELECT a.*  ")
					.append(
							"FROM devices a,device_to_agent_types b,agent_types c ")
					.append(
							"WHERE (b.AgentTypeId = c.AgentTypeId AND b.DeviceId = a.DeviceId AND c.OSCategoryId=6) AND a.Retire <> 1");

			m_Logger.info("About to execute query -> " + sqlString.toString());

			ResultSet rs = con.executeQuery(sqlString.toString());

			while (rs.next())
			{
				int deviceId = rs.getInt("DeviceId");
				String deviceIP = rs.getString("DeviceIPAddress");
				String deviceHostName = rs.getString("DeviceHostName");
				String readCommunityString = rs
						.getString("ReadCommunityString");
				int snmpPort = rs.getInt("SNMPPort");
				int rmAgentPort = rs.getInt("RMAgentport");
				int active = rs.getInt("Active");
				int pollFlag = rs.getInt("PollFlag");
				String hostos = rs.getString("HostOS");
				String parameters = rs.getString("Parameters");
				int retire = rs.getInt("Retire");
				String hostOsName = rs.getString("HostOSName");
				String description = rs.getString("DeviceDescription");
				int parentDeviceId = rs.getInt("parentDeviceId");

				Device device = new Device(deviceId, deviceIP, deviceHostName,
						rmAgentPort, snmpPort, readCommunityString, active,
						pollFlag, hostos, parameters, retire, hostOsName,
						description);
				device.setParentDeviceId(parentDeviceId);
				if (!nasDeviceList.contains(device))
				{
					nasDeviceList.add(device);
				}
			}

			sqlString.setLength(0);
		}
		catch (SQLException sqlEx)
		{
			m_Logger.error(sqlString.toString(), sqlEx);
			throw new SQLException();
		}
		finally
		{
			dataMgr.releaseConnection(con);

		}

		return nasDeviceList;
	}

	/*
	 * Gets Map of All Licensed NAS Devices. Map Key = IPAddress of the NAS
	 * Device, Map value = Device Class object containing all Device Details
	 */
	private static Map getAllLicensedNASDevicesMap() throws SQLException
	{
		// Keyed by IP address, so when two devices share an address the later one in the list
		// replaces the earlier. Hashtable accepts no null key or value, so each listed device
		// needs a non-null IP here.
		Map nasDeviceMap = new Hashtable();
		List nasDeviceList = getAllLicensedNASDevicesList();

		if (nasDeviceList != null)
		{
			Iterator iter = nasDeviceList.iterator();
			while (iter.hasNext())
			{
				Device dev = (Device) iter.next();
				nasDeviceMap.put(dev.getDeviceIPAdress(), dev);
			}
		}
		return nasDeviceMap;
	}

	/*
	 * Doubles single quotes so the value can be embedded in a quoted SQL literal
	 */
	private static String escapeSqlLiteral(String value)
	{
		// Example: a'b becomes a''b, which the quoted SQL literal reads back as a'b. A null input
		// comes back null, and string concatenation then puts the text null into the query.
		if (value == null)
		{
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Resolves a remote IP to a Device, or returns null. A non-null remoteShareDeviceId other than
	 * -1 first tries the VMware VM table and returns a Device built from the DeviceId alone.
	 * Otherwise, or if that finds nothing, a device_to_hostidentity row decides. If such a row
	 * exists, only a licensed NAS device with that id is accepted, with no fallback to the IP map.
	 * If none exists, the IP is looked up as a key of the licensed NAS map.
	 */
	public static Device getDeviceForRemoteIP(String remoteIP,
			Integer remoteShareDeviceId) throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		boolean devFound = false;
		Device retDev = null;

		Device tmpDev = null;
		try
		{
			con = dataMgr.getConnection();
			StringBuffer sqlString = new StringBuffer();
			ResultSet rs = null;
			//If VMware VM share get the device of the VM by looking up
			//the VMware_Asset_VM table
			if (remoteShareDeviceId != null && remoteShareDeviceId.intValue() != -1)
			{
				sqlString.setLength(0);
				sqlString
						.append(
								"SELECT d.DeviceId FROM vmware_asset_vm vm inner join devices d on d.DeviceId= vm.DeviceId where d.hostOs='VMware VM' and "+
								"GuestIpAddress = '" + escapeSqlLiteral(remoteIP) + "' and retire=0");
				m_Logger
						.info("FADatabaseUtils: Trying to find device for in VMware_asset table - "
								+ sqlString.toString());
				rs = con.executeQuery(sqlString.toString());
				if (rs.next())
				{
					// This early return still passes through the finally block, so the connection
					// is released.
					return new Device(rs.getInt("DeviceId"));
				}
			}
			sqlString.setLength(0);

			sqlString.append(
					"select DeviceId from device_to_hostidentity where "
							+ "hostidentity = '" + escapeSqlLiteral(remoteIP) + "'");

			m_Logger.info("About to execute query -> " + sqlString.toString());

			rs = con.executeQuery(sqlString.toString());
			if (rs.next())
			{
				// Only the first matching row is used.
				int deviceID = rs.getInt(1);

				List nasDevicesList = getAllLicensedNASDevicesList();
				Iterator iter = nasDevicesList.iterator();

				// Stops at the first device whose id matches, so tmpDev keeps that device.
				while (!devFound && iter.hasNext())
				{
					tmpDev = (Device) iter.next();
					if (tmpDev.getDeviceID() == deviceID)
					{
						devFound = true;
						m_Logger.info("Found deviceID -> " + deviceID
								+ " for remote IP -> " + remoteIP);
					}
				}
			}
			else
			{
				Map nasDeviceMap = getAllLicensedNASDevicesMap();
				if (nasDeviceMap.containsKey(remoteIP))
				{
					devFound = true;
					tmpDev = (Device) nasDeviceMap.get(remoteIP);
				}
			}
		} // end try
		finally
		{
			dataMgr.releaseConnection(con);
		}

		// tmpDev holds the last device iterated even when no id matched, so devFound decides
		// whether it is returned or null.
		if (devFound)
		{
			retDev = tmpDev;
		}

		return retDev;

	}

}
