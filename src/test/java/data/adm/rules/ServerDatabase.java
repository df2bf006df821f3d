package data.adm.rules;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Test helper: the server's database that DataManager opens (H2 made from schema.sql), emptied
 * before each test and read back as text.
 */
public class ServerDatabase
{
	private static final String[] TABLES = { "sys_rules", "sys_rules_action", "devices", "device_to_hostidentity",
			"device_to_agent_types", "agent_types", "vmware_asset_vm", "ent_asset_changes", "ent_rules_files",
			"ent_rules_fileActions", "ent_rules_directory_current", "ent_rules_directory_history", "file_rules",
			"directory_rules", "file_rules_stats", "directory_rules_stats" };

	public static void clear() throws SQLException
	{
		for (String table : TABLES)
			update("DELETE FROM " + table);
	}

	public static void update(String sql, Object... params) throws SQLException
	{
		DataManager.getInstance().executeUpdate(sql, params);
	}

	/**
	 * The rows of the query, one a line, their columns joined by '|'.
	 */
	public static String rows(String sql) throws SQLException
	{
		DataConnection con = DataManager.getInstance().getConnection();
		try
		{
			ResultSet rs = con.executeQuery(sql);
			StringBuilder text = new StringBuilder();
			while (rs.next())
			{
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					text.append(i > 1 ? "|" : (text.length() > 0 ? "\n" : "")).append(rs.getString(i));
			}
			return text.toString();
		}
		finally
		{
			DataManager.getInstance().releaseConnection(con);
		}
	}
}
