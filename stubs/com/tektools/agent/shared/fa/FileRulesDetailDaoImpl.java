/*
 * Stand-in for the maker's data access of the file rules tables: each insert writes the map as one
 * row, each update sets the map's columns on the matching rows.
 */
package com.tektools.agent.shared.fa;

import com.tektools.utils.DataManager;

import java.sql.SQLException;
import java.util.Map;

public class FileRulesDetailDaoImpl implements FileRulesDetailDAO
{
	public void insertRulesFileData(Map insertFields) throws SQLException
	{
		DataManager.getInstance().insert("file_rules", insertFields);
	}

	public void insertRulesStatsData(Map insertFields) throws SQLException
	{
		DataManager.getInstance().insert("file_rules_stats", insertFields);
	}

	public void insertRulesFileActionDataCurrent(Map insertFields) throws SQLException
	{
		DataManager.getInstance().insert("ent_rules_files", insertFields);
	}

	public void insertRulesFileActionDataHistorical(Map insertFields) throws SQLException
	{
		DataManager.getInstance().insert("ent_rules_fileActions", insertFields);
	}

	public void updateFileActionInfoCurrent(Map insertFields, String fileIdent, int deviceId, int ruleId, long time,
			String actionType) throws SQLException
	{
		updateActionRows("ent_rules_files", "fileIdent", insertFields, fileIdent, deviceId, ruleId, time, actionType);
	}

	public void updateFileActionInfoHistorical(Map insertFields, String fileIdent, int deviceId, int ruleId, long time)
			throws SQLException
	{
		updateActionRows("ent_rules_fileActions", "fileIdent", insertFields, fileIdent, deviceId, ruleId, time, null);
	}

	/**
	 * Sets the map's columns on the rows of this ident, device, rule and time; a manual action's
	 * time is its actionStartTime.
	 */
	public static void updateActionRows(String table, String identColumn, Map fields, String ident, int deviceId,
			int ruleId, long time, String actionType) throws SQLException
	{
		String timeColumn = (actionType != null && actionType.startsWith("manual")) ? "actionStartTime" : "time";
		DataManager.getInstance().update(table, fields,
				identColumn + " = ? AND DeviceId = ? AND RuleId = ? AND " + timeColumn + " = ?",
				new Object[] { ident, deviceId, ruleId, time });
	}
}
