/*
 * Links file-rule result writers to the database. Insert and update calls go straight to a
 * FileRulesDetailDAO, while existence checks are built here as SQL text and run on a DataManager
 * connection. The existence checks let callers choose between update and insert for the current
 * table (ent_rules_files) and the historical table (ent_rules_fileActions). Each check takes its
 * own connection and returns it in a finally block, so no connection is held between calls. String
 * values pass through escapeSql before they are joined into queries, and numeric values are
 * appended directly.
 */
package data.adm.rules.file;

import com.tektools.agent.shared.fa.FileRulesDetailDAO;
import com.tektools.agent.shared.fa.FileRulesDetailDaoImpl;
import com.tektools.constants.fa.FaConstants;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

public class FileRulesDatabaseHandler implements FaConstants {

    /**
     * Overwritten on every getInstance call; only that method reads it.
     */
    private static FileRulesDatabaseHandler m_FileRulesDataInsertor;
    private static Logger m_Logger = Logger.getLogger(FileRulesDatabaseHandler.class.getName());
    /**
     * Each handler gets its own DAO instance, and every insert and update goes through it.
     */
    private FileRulesDetailDAO m_FileRulesDetailDAO = new FileRulesDetailDaoImpl();

    private FileRulesDatabaseHandler()
	{
	}

	public static FileRulesDatabaseHandler getInstance()
	{
		// Builds a new handler on every call instead of reusing the stored one, so separate
		// handlers share only the static logger.
		m_FileRulesDataInsertor = new FileRulesDatabaseHandler();
		return m_FileRulesDataInsertor;
	}


    public void insertRulesFileData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException {

        m_FileRulesDetailDAO.insertRulesFileData(insertFields);
     }

    /**
     * Goes to the DAO's historical insert, the same target as insertRulesFileActionDataHistorical.
     */
    public void insertRulesFileActionData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException {

        m_FileRulesDetailDAO.insertRulesFileActionDataHistorical(insertFields);
     }

    public void insertRulesStatsData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException {

        m_FileRulesDetailDAO.insertRulesStatsData(insertFields);
     }

    // doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        if (value == null)
            return null;
        // Example: it's becomes it''s, which the database reads back as it's. A null value stays
        // null and is appended to the query as the text null.
        return value.replace("'", "''");
    }

    /**
     * Returns true when file_rules has at least one row for the rule id; only the first row is
     * checked.
     */
    public boolean doesRuleExist(int ruleId) throws SQLException{

        DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sqlString = new StringBuffer();
		boolean found = false;
		try
		{
			con = dataMgr.getConnection();
            sqlString.append("select ruleId from " + "file_rules" + " where ruleId"+"="+ruleId);
			m_Logger.debug("About to execute query " + sqlString.toString());
			ResultSet rs = con.executeQuery(sqlString.toString());
			if(rs.next())
			{
                found = true;
            }
        } finally {
		    dataMgr.releaseConnection(con);
		}
		return found;

	}

    /**
     * Checks ent_rules_fileActions for any row with this ident and device, whatever its rule or
     * time.
     */
    public boolean haveActionInformation(String fileIdent, int deviceId) throws SQLException {

       	DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sqlString = new StringBuffer();
		boolean found = false;
		try
		{
			con = dataMgr.getConnection();
            sqlString.append("select " + "fileIdent" + " from " + "ent_rules_fileActions" + " where " +
                    "fileIdent" + " = '" +
                    escapeSql(fileIdent) + "'" + " AND " +
                    "DeviceId" + " = " +
                    deviceId);
			m_Logger.debug("About to execute query " + sqlString.toString());
			ResultSet rs = con.executeQuery(sqlString.toString());
			if(rs.next())
			{
                found = true;
            }
        } finally {
		    dataMgr.releaseConnection(con);
		}
		return found;

    }


    /**
     * Looks up ent_rules_files on ident, device and rule, plus one time column chosen by the
     * action type. Example: a manual_copy action with time 1000 matches on actionStartTime = 1000,
     * while any other action, or a null one, matches on time = 1000. Callers must therefore pass
     * the same value that was stored in that column. Only the presence of a row matters; its
     * content is not read.
     */
    public boolean haveActionInformationCurrent(String fileIdent, int deviceId, int ruleId, long time, String actionType) throws SQLException {

       	DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sqlString = new StringBuffer();
		boolean found = false;
		try
		{
			con = dataMgr.getConnection();
            // manual actions are matched on their start time
            if(actionType != null && actionType.startsWith("manual"))
                sqlString.append("select " + "FileIdent" + " from " + "ent_rules_files" + " where " +
                    "FileIdent" + " = '" +
                    escapeSql(fileIdent) + "'" + " AND " +
                    "DeviceId" + " = " + deviceId +
                    " AND " +
                    "ruleId" + " = " + ruleId +
                    " AND " +
                    "actionStartTime" + " = " + time);
            else
                sqlString.append("select " + "FileIdent" + " from " + "ent_rules_files" + " where " +
                    "FileIdent" + " = '" +
                    escapeSql(fileIdent) + "'" + " AND " +
                    "DeviceId" + " = " + deviceId +
                    " AND " +
                    "ruleId" + " = " + ruleId +
                    " AND " +
                    "time" + " = " + time);
			m_Logger.debug("About to execute query " + sqlString.toString());
			ResultSet rs = con.executeQuery(sqlString.toString());
			if(rs.next())
			{
                found = true;
            }
        } finally {
		    dataMgr.releaseConnection(con);
		}
		return found;

    }

    /**
     * The same check as haveActionInformationCurrent, but against ent_rules_fileActions.
     * Non-manual actions compare the Time column and manual ones compare actionStartTime.
     */
    public boolean haveActionInformationHistorical(String fileIdent, int deviceId, int ruleId, long time, String actionType) throws SQLException {

       	DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sqlString = new StringBuffer();
		boolean found = false;
		try
		{
			con = dataMgr.getConnection();
            // manual actions are matched on their start time
            if(actionType != null && actionType.startsWith("manual"))
                sqlString.append("select " + "fileIdent" + " from " + "ent_rules_fileActions" + " where " +
                    "fileIdent" + " = '" +
                    escapeSql(fileIdent) + "'" + " AND " +
                    "DeviceId" + " = " + deviceId +
                    " AND " +
                    "RuleId" + " = " + ruleId +
                    " AND " +
                    "actionStartTime" + " = " + time);
            else
                sqlString.append("select " + "fileIdent" + " from " + "ent_rules_fileActions" + " where " +
                    "fileIdent" + " = '" +
                    escapeSql(fileIdent) + "'" + " AND " +
                    "DeviceId" + " = " + deviceId +
                    " AND " +
                    "RuleId" + " = " + ruleId +
                    " AND " +
                    "Time" + " = " + time);
			m_Logger.debug("About to execute query " + sqlString.toString());
			ResultSet rs = con.executeQuery(sqlString.toString());
			if(rs.next())
			{
                found = true;
            }
        } finally {
		    dataMgr.releaseConnection(con);
		}
		return found;

    }

    public void insertRulesFileActionDataCurrent(Map insertFields) throws SQLException, IllegalAccessException,
    NoSuchFieldException {
        m_FileRulesDetailDAO.insertRulesFileActionDataCurrent(insertFields);
    }


    public void insertRulesFileActionDataHistorical(Map insertFields) throws SQLException, IllegalAccessException,
    NoSuchFieldException {
        m_FileRulesDetailDAO.insertRulesFileActionDataHistorical(insertFields);
    }

    /**
     * Passes the match keys through to the DAO, which builds the update itself.
     */
    public void updateFileActionInfoCurrent(Map insertFields, String fileIdent,
            int deviceId, int ruleId, long time, String actionType) throws SQLException, IllegalAccessException, NoSuchFieldException {

        m_FileRulesDetailDAO.updateFileActionInfoCurrent(insertFields, fileIdent, deviceId, ruleId, time, actionType);

    }

    /**
     * Works like the current-table update, except that the DAO call receives the key fields
     * without the action type.
     */
    public void updateFileActionInfoHistorical(Map insertFields, String fileIdent,
            int deviceId, int ruleId, long time, String actionType) throws SQLException, IllegalAccessException, NoSuchFieldException {

        m_FileRulesDetailDAO.updateFileActionInfoHistorical(insertFields, fileIdent, deviceId, ruleId, time);

    }

}
