/*
 * Stand-in for the maker's data access of the file rules tables.
 */
package com.tektools.agent.shared.fa;

import java.sql.SQLException;
import java.util.Map;

public interface FileRulesDetailDAO
{
	void insertRulesFileData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException;

	void insertRulesStatsData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException;

	void insertRulesFileActionDataCurrent(Map insertFields)
			throws SQLException, IllegalAccessException, NoSuchFieldException;

	void insertRulesFileActionDataHistorical(Map insertFields)
			throws SQLException, IllegalAccessException, NoSuchFieldException;

	void updateFileActionInfoCurrent(Map insertFields, String fileIdent, int deviceId, int ruleId, long time,
			String actionType) throws SQLException, IllegalAccessException, NoSuchFieldException;

	void updateFileActionInfoHistorical(Map insertFields, String fileIdent, int deviceId, int ruleId, long time)
			throws SQLException, IllegalAccessException, NoSuchFieldException;
}
