/*
 * Database access for directory rule results. Insert and update calls are delegated to a DAO
 * implementation. The existence checks build SELECT statements themselves, run them on a
 * DataManager connection that is released in finally, and return true when at least one row
 * matches. SQLExceptions from the checks propagate to the caller.
 */
package data.adm.rules.directory;

import com.tektools.agent.shared.da.DirectoryRulesDetailDAO;
import com.tektools.agent.shared.da.DirectoryRulesDetailDaoImpl;
import com.tektools.constants.fa.FaConstants;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

/*
 * Handles insert and update operations of Rules data into DB.
 * 
 */
public class DirectoryRulesDatabaseHandler implements FaConstants {

	/**
	 * Overwritten by every getInstance call.
	 */
	private static DirectoryRulesDatabaseHandler m_DirectoryRulesDataInsertor;
	private static Logger m_Logger = Logger.getLogger(DirectoryRulesDatabaseHandler.class.getName());
	private DirectoryRulesDetailDAO m_DirectoryRulesDetailDAO = new DirectoryRulesDetailDaoImpl ();
	
	private DirectoryRulesDatabaseHandler() {
	}

	public static DirectoryRulesDatabaseHandler getInstance() {
		// Each call builds a new handler and therefore a new DAO.
		m_DirectoryRulesDataInsertor = new DirectoryRulesDatabaseHandler();
		
		return m_DirectoryRulesDataInsertor;
	}
	
	
	
	
	public void insertRulesDirectoryData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException
	{
	    m_DirectoryRulesDetailDAO.insertRulesDirectoryData(insertFields);
	}
	
	public void insertRulesDirectoryActionData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException
	{
	    // Routes to the DAO's historical insert, the same target as
	    // insertRulesDirectoryActionDataHistorical.
	    m_DirectoryRulesDetailDAO.insertRulesDirectoryActionDataHistorical (insertFields);
	}
	
	public void insertRulesStatsData(Map insertFields)throws SQLException, IllegalAccessException, NoSuchFieldException
	{
	    m_DirectoryRulesDetailDAO.insertRulesStatsData(insertFields);
	}
	
	public boolean doesRuleExist(int ruleId) throws SQLException {
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sqlString = new StringBuffer();
		boolean found = false;
		try {
			con = dataMgr.getConnection();
			sqlString.append("select ruleId from directory_rules where ruleId="+ruleId);
			m_Logger.debug("About to execute query " + sqlString.toString());
			ResultSet rs = con.executeQuery(sqlString.toString());
			if (rs.next()) {
				found = true;
			}
		} finally {
			dataMgr.releaseConnection(con);
		}
		return found;
	}
	
	
	public boolean haveActionInformation(String directoryIdent, int deviceId)throws SQLException 
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sqlString = new StringBuffer();
		boolean found = false;
		
		try {
			con = dataMgr.getConnection();
		    // Matches on directory ident and device only, across all rules and times.
		    sqlString.append("select dirNameIdentity from ent_rules_directory_history"+ " where dirNameIdentity = \'" + 
		    		dataMgr.normalizeSQLString(directoryIdent) + "\'"+ " AND " + "DeviceId" + " = " + deviceId);
			
			m_Logger.info("About to execute query " + sqlString.toString());
			ResultSet rs = con.executeQuery(sqlString.toString());
			if (rs.next()) 
			{
				found = true;
			}
		} finally {
			dataMgr.releaseConnection(con);
		}
		return found;
		
	}
	public boolean haveActionInformationCurrent(String directoryIdent, int deviceId, int ruleId, long time, String actionType)
	throws SQLException 
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sqlString = new StringBuffer();
		boolean found = false;
		
		try {
			con = dataMgr.getConnection();
			// Action types starting with "manual" are matched on actionStartTime; all others,
			// including null, are matched on the Time column.
			if(actionType != null && actionType.startsWith("manual"))
			{
				//Checking start time instead of time.
				sqlString.append("select dirNameIdentity from ent_rules_directory_current"+ " where dirNameIdentity = \'" + 
						dataMgr.normalizeSQLString(directoryIdent) + "\'"+ " AND " + 
						"DeviceId" + " = " + deviceId + " AND " +
						"RuleId" + " = " + ruleId + " AND "  +
						"actionStartTime" + " = " + time);
			}
			else
			{
				sqlString.append("select dirNameIdentity from ent_rules_directory_current"+ " where dirNameIdentity = \'" + 
					dataMgr.normalizeSQLString(directoryIdent) + "\'"+ " AND " + 
					"DeviceId" + " = " + deviceId + " AND " +
					"RuleId" + " = " + ruleId + " AND "  +
					"Time" + " = " + time);
			}
			m_Logger.info("About to execute query " + sqlString.toString());
			ResultSet rs = con.executeQuery(sqlString.toString());
			if (rs.next()) 
			{
				found = true;
			}
		} finally {
			dataMgr.releaseConnection(con);
		}
		return found;
		
	}
	
	public boolean haveActionInformationHistorical(String fileIdent, int deviceId, int ruleId, long time,String actionType)
	throws SQLException 
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sqlString = new StringBuffer();
		boolean found = false;
		
		try {
			con = dataMgr.getConnection();
			// In both branches the historical check compares actionStartTime.
			if(actionType != null && actionType.startsWith("manual"))
			{
				//Checking start time instead of time.
				sqlString.append("select dirNameIdentity from ent_rules_directory_history"+ " where dirNameIdentity = \'" + 
							dataMgr.normalizeSQLString(fileIdent) + "\'"+ " AND " + 
							"DeviceId" + " = " + deviceId + " AND " +
							"RuleId" + " = " + ruleId + " AND "   + "actionStartTime" + " = " + time);
			}
			else
			{
				sqlString.append("select dirNameIdentity from ent_rules_directory_history"+ " where dirNameIdentity = \'" + 
						dataMgr.normalizeSQLString(fileIdent) + "\'"+ " AND " + 
						"DeviceId" + " = " + deviceId + " AND " +
						"RuleId" + " = " + ruleId + " AND "  +
						"actionStartTime" + " = " + time);
			}
			m_Logger.info("Time Inside DB Handler (Received) : " + time);
			m_Logger.info("About to execute query " + sqlString.toString());
			ResultSet rs = con.executeQuery(sqlString.toString());
			if (rs.next()) 
			{
				found = true;
			}
		} finally {
			dataMgr.releaseConnection(con);
		}
		return found;
		
	}
	
	public void insertRulesDirectoryActionDataCurrent(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException
	{
	    m_DirectoryRulesDetailDAO.insertRulesDirectoryActionDataCurrent (insertFields);
	}
	
	public void insertRulesDirectoryActionDataHistorical(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException
	{
	    m_DirectoryRulesDetailDAO.insertRulesDirectoryActionDataHistorical (insertFields);
	}
	
	public void updateDirectoryActionInfoCurrent(Map insertFields, String fileIdent, int deviceId, int ruleId, long time,String actionType)
				throws SQLException, IllegalAccessException, NoSuchFieldException
	{
	    m_DirectoryRulesDetailDAO.updateDirectoryActionInfoCurrent (insertFields,fileIdent, deviceId,ruleId,time,actionType);
	}
	
	public void updateDirectoryActionInfoHistorical(Map insertFields, String fileIdent, int deviceId, int ruleId, long time ,String actionType)
				throws SQLException, IllegalAccessException, NoSuchFieldException
	{
	    // The caller's actionType is not forwarded; the DAO receives the literal "ttnull" instead.
	    m_DirectoryRulesDetailDAO.updateDirectoryActionInfoHistorical (insertFields,fileIdent, deviceId,ruleId,time,"ttnull");
	}
	
}
