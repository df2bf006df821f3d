/*
 * Extends the rule action result with a list of per-directory action details. insertToDB first
 * writes one summary row to sys_rules_action through updateDbInsert. Then, for each non-null
 * detail, it builds a column map with fillMap and updates or inserts a row in the current table,
 * then in the historical table; existence checks on the database handler pick update or insert
 * each time. The single fieldsMap instance is reused for the summary row and for every detail. An
 * SQL or reflection failure ends the loop and returns false.
 */
package data.adm.rules.directory;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.adm.rules.ActionResult;
import data.adm.rules.file.utils.Device;
import data.adm.rules.file.utils.db.FADatabaseUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DirectoryActionResult extends ActionResult
{
    static final long serialVersionUID = -1576952574969418180L;
    
    private static Logger m_Logger = Logger.getLogger( DirectoryActionResult.class.getName() );
    /**
     * Holds DirectoryDetail objects; the add methods accept nulls, which insertToDB skips.
     */
    private List  DirectoryDetails = new ArrayList();
    private DirectoryRulesDatabaseHandler dbHandler = DirectoryRulesDatabaseHandler.getInstance();
    
    /**
     * Shared map that is refilled for each row; keys are column names.
     */
    HashMap fieldsMap = new HashMap();
    
    
    public String getArchiveName()
    {
    	return "DAReport";
    }
    
    
    public boolean insertToDB(Collectible collectible)
    {
        StringBuffer sBuffer = new StringBuffer();
        int nRuleId = 0;
        nRuleId= this.getRuleId();
        
    	// The summary row always takes the collectible's device id, even when details point at
    	// remote devices.
    	fieldsMap.put("ruleId",   new Integer(nRuleId));
        fieldsMap.put("deviceId", new Integer(collectible.getDeviceId()));
        fieldsMap.put("name", getName());
        fieldsMap.put("startTime", getStarttime());
        fieldsMap.put("duration", getDuration());
        fieldsMap.put("result", getReturncode());
    	
        updateDbInsert("sys_rules_action",fieldsMap);
        
        int nSize =  DirectoryDetails.size();
        
        DataManager dm = DataManager.getInstance();
        DataConnection con = null;
        // Set to -1 when a remote share's IP resolves to no device.
        int deviceId = -1;
        
        	try 
        	{
           		con = dm.getConnection();
   			for (int i=0;i<nSize;i++)
           	{
           		DirectoryDetail dirDetail = (DirectoryDetail)DirectoryDetails.get(i);
   	            if(dirDetail != null)
           		{
   	            	sBuffer.setLength(0);
   	            	
       	    		// Only "remote_share" details are attributed to the device found by their IP;
       	    		// every other type uses the collectible's device.
       	    		if("remote_share".equals(dirDetail.getFsType()))
           			{
       	    			String ipAddress = dirDetail.getIpAddress();           			
           				Device remoteDevice = FADatabaseUtils.getDeviceForRemoteIP(ipAddress,null);           				
           				if(remoteDevice != null)
           					deviceId = remoteDevice.getDeviceId();
           				else
           					deviceId = -1;
           			}
           			else
           				deviceId = collectible.getDeviceId();
   	            	
   	            	fieldsMap.clear();
   	            	fillMap(fieldsMap,  dirDetail, deviceId, nRuleId);
           			
           			
           			// A detail without a start time is matched on 0.
           			long lTime = 0;
           			
           			if(dirDetail.getActionStartTime() != null)
           				lTime=dirDetail.getActionStartTime();
           			
           			//---------------- Insert or update in enterprise table current -----------------//
           			if(dbHandler.haveActionInformationCurrent(dirDetail.getIdent(), deviceId, nRuleId, lTime, dirDetail.getAction()))
           			{
           				dbHandler.updateDirectoryActionInfoCurrent(fieldsMap, dirDetail.getIdent(),  deviceId, nRuleId, lTime, dirDetail.getAction());
           			}
           			else
           			{
           				dbHandler.insertRulesDirectoryActionDataCurrent(fieldsMap);
           			}
           			
           			// ----------- showCheckBox is not written to the historical table ----- //
           			fieldsMap.remove("showCheckBox");
           			
           			//---------------- Insert or update in enterprise table history -----------------//
           			if(dbHandler.haveActionInformationHistorical(dirDetail.getIdent(), deviceId, nRuleId, lTime, dirDetail.getAction()))
           			{
           				// On this update path the map carries no time entry, while a newly
           				// inserted historical row gets one.
           				fieldsMap.remove("time");
           				dbHandler.updateDirectoryActionInfoHistorical(fieldsMap, dirDetail.getIdent(),  deviceId, nRuleId, lTime, dirDetail.getAction());
           			}
           			else
           			{
           				dbHandler.insertRulesDirectoryActionDataHistorical(fieldsMap);
           			}
           			
	               		
           		}
           	}
   	        } catch (SQLException sqle) {
   	            // Details written before the failure stay in the database; the rest are skipped.
   	            m_Logger.error("Unable to execute " + sBuffer.toString(), sqle);
   	    		return false;
   	        } catch (IllegalAccessException iAe) {
   	            m_Logger.error("Unable to execute " + sBuffer.toString(), iAe);
   	    		return false;
   	        } catch (NoSuchFieldException nfE) {
   	            m_Logger.error("Unable to execute " + sBuffer.toString(), nfE);
   	    		return false;
   	        } finally {
   	           dm.releaseConnection(con);
   	        }
       
        
        
        return true;
    }
    
    /**
     * Clears the map and fills it with one detail's columns. Destination and error go through
     * normalizeSQLString, an end time of null becomes "0", and showCheckBox becomes "1" or "0".
     * These keys are spelled DeviceId and RuleId, unlike the summary row's deviceId and ruleId.
     */
    private void fillMap(Map fieldsMap, DirectoryDetail dirDetail, int deviceId, int ruleId)
    {
    	String szValue = new String();
    	fieldsMap.clear();
		
		szValue = DataManager.getInstance().normalizeSQLString(dirDetail.getDestination());                 
		fieldsMap.put("actionDestPath", szValue);
		
		szValue = DataManager.getInstance().normalizeSQLString(dirDetail.getError());         
		fieldsMap.put("actionError", szValue);
		
		if(dirDetail.getResult() != null)
			szValue = dirDetail.getResult().toString();
		else
			szValue = "0";	
		fieldsMap.put("actionResult", szValue);
		fieldsMap.put("actionStartTime", dirDetail.getActionStartTime());
		
		fieldsMap.put("time", dirDetail.getActionStartTime()); //applied for current time to be time of action performed
		
		if(dirDetail.getActionEndTime() == null)
			szValue = "0";
		else
			szValue = dirDetail.getActionEndTime().toString();
			
		fieldsMap.put("actionEndTime", szValue);
		fieldsMap.put("actionType", dirDetail.getAction());
		fieldsMap.put("dirNameIdentity", dirDetail.getIdent());
		fieldsMap.put("DeviceId", new Integer(deviceId));
		
		fieldsMap.put("RuleId", new Integer(ruleId));
		
		if(dirDetail.isShowCheckBox())
			szValue = "1";
		else
			szValue = "0";
		
    	fieldsMap.put("showCheckBox", szValue);
    }
    
    public DirectoryDetail[] getDirectoryDetails()
    {
        // Returns a new array; changing it does not change the list.
        return (DirectoryDetail [])(DirectoryDetail[])DirectoryDetails.toArray(new DirectoryDetail[DirectoryDetails.size()]);
    }
    
    
    public void setDirectoryDetails (DirectoryDetail[] lstDirectoryDetails)
    {
        // A null array leaves the list unchanged; otherwise the list's contents are replaced.
        if (lstDirectoryDetails != null)
        {
            DirectoryDetails.clear();
            
            for (int i = 0; i < lstDirectoryDetails.length; i++)
                DirectoryDetails.add(lstDirectoryDetails[i]);
        }
    }
    
    public DirectoryDetail getDirectoryDetails(int index)
    {
        // An index out of range gives null instead of throwing.
        if (index >= 0 && index < DirectoryDetails.size())
            return (DirectoryDetail)DirectoryDetails.get(index);
        else
            return null;
    }
    
    
    public void setDirectoryDetails (int index,  DirectoryDetail dirDetail)
    {
        // An index out of range is ignored, so this never grows the list.
        if ( index >= 0 && index < DirectoryDetails.size())
        {
            DirectoryDetails.remove(index);
            DirectoryDetails.add(index, dirDetail);
        }
    }
    
    
    public void addDirectoryDetail (DirectoryDetail dirDetail)
    {
        DirectoryDetails.add(dirDetail);
    }
    
    public void addDirectoryDetails(List lstdirDetails)
    
    {
        // A null list is ignored.
        if( lstdirDetails != null )
            DirectoryDetails.addAll(lstdirDetails);
    }
}
