/*
 * Stand-in for the maker's data access of the directory rules tables: each insert writes the map
 * as one row, each update sets the map's columns on the matching rows.
 */
package com.tektools.agent.shared.da;

import com.tektools.agent.shared.fa.FileRulesDetailDaoImpl;
import com.tektools.utils.DataManager;

import java.sql.SQLException;
import java.util.Map;

public class DirectoryRulesDetailDaoImpl implements DirectoryRulesDetailDAO
{
	public void insertRulesDirectoryData(Map insertFields) throws SQLException
	{
		DataManager.getInstance().insert("directory_rules", insertFields);
	}

	public void insertRulesStatsData(Map insertFields) throws SQLException
	{
		DataManager.getInstance().insert("directory_rules_stats", insertFields);
	}

	public void insertRulesDirectoryActionDataCurrent(Map insertFields) throws SQLException
	{
		DataManager.getInstance().insert("ent_rules_directory_current", insertFields);
	}

	public void insertRulesDirectoryActionDataHistorical(Map insertFields) throws SQLException
	{
		DataManager.getInstance().insert("ent_rules_directory_history", insertFields);
	}

	public void updateDirectoryActionInfoCurrent(Map insertFields, String directoryIdent, int deviceId, int ruleId,
			long time, String actionType) throws SQLException
	{
		FileRulesDetailDaoImpl.updateActionRows("ent_rules_directory_current", "dirNameIdentity", insertFields,
				directoryIdent, deviceId, ruleId, time, actionType);
	}

	public void updateDirectoryActionInfoHistorical(Map insertFields, String directoryIdent, int deviceId, int ruleId,
			long time, String actionType) throws SQLException
	{
		FileRulesDetailDaoImpl.updateActionRows("ent_rules_directory_history", "dirNameIdentity", insertFields,
				directoryIdent, deviceId, ruleId, time, actionType);
	}
}
