/*
 * Stand-in for the maker's data access of the directory rules tables.
 */
package com.tektools.agent.shared.da;

import java.sql.SQLException;
import java.util.Map;

public interface DirectoryRulesDetailDAO
{
	void insertRulesDirectoryData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException;

	void insertRulesStatsData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException;

	void insertRulesDirectoryActionDataCurrent(Map insertFields)
			throws SQLException, IllegalAccessException, NoSuchFieldException;

	void insertRulesDirectoryActionDataHistorical(Map insertFields)
			throws SQLException, IllegalAccessException, NoSuchFieldException;

	void updateDirectoryActionInfoCurrent(Map insertFields, String directoryIdent, int deviceId, int ruleId, long time,
			String actionType) throws SQLException, IllegalAccessException, NoSuchFieldException;

	void updateDirectoryActionInfoHistorical(Map insertFields, String directoryIdent, int deviceId, int ruleId,
			long time, String actionType) throws SQLException, IllegalAccessException, NoSuchFieldException;
}
