/*
 * Stores the outcome of one file rule action run: FileDetail entries are collected through the
 * setters and adders, and insertToDB then writes them. insertToDB first writes a summary row, then
 * uses fillMap to build a column map for each detail. For each detail it asks
 * FileRulesDatabaseHandler whether a matching row exists, once for the current table and once for
 * the historical table, and updates or inserts accordingly. Detail rows are keyed on file ident,
 * device id, rule id, a time value and the action type. A DataManager connection is taken before
 * the detail loop and released in finally.
 */
package data.adm.rules.file;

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

public class FileActionResult extends ActionResult{

    static final long serialVersionUID = 2228887296515380131L;

    private static Logger m_Logger = Logger.getLogger(FileActionResult.class.getName());

    /**
     * Keeps FileDetail entries in insertion order and can hold nulls, because addFileDetail and
     * the indexed setter accept null; insertToDB skips null entries.
     */
    private List fileDetails = new ArrayList();

    /**
     * Set once per result object, and getInstance builds a new handler on each call.
     */
    private FileRulesDatabaseHandler dbHandler = FileRulesDatabaseHandler.getInstance();

    /**
     * Returns a constant name that does not depend on the stored details.
     */
    public String getArchiveName(){
        return "FAReport";
    }

    /**
     * Writes one summary row to sys_rules_action, then upserts each non-null detail into the
     * current table and then into the historical table. The first exception ends the loop, so
     * details already written stay, the rest are not written and false is returned.
     */
    public boolean insertToDB(Collectible collectible) {

        m_Logger.info("Inserting the file action results into DB");
        HashMap fieldsMap = new HashMap();
        StringBuffer sBuffer = new StringBuffer();
        int nRuleId = 0;
        nRuleId = getRuleId();
        // The same rule id keys the summary row and every detail row written below.
        fieldsMap.put("ruleId",new Integer(nRuleId));
        fieldsMap.put("deviceId",new Integer(collectible.getDeviceId()));
        fieldsMap.put("name", getName());
        fieldsMap.put("startTime",  getStarttime());
        fieldsMap.put("duration",  getDuration());
        fieldsMap.put("result",  getReturncode());
        // The summary row is written through the inherited updateDbInsert before the try block, so
        // a failing detail write does not skip it.
        updateDbInsert("sys_rules_action",fieldsMap);
        int nSize = fileDetails.size();
        DataManager dm = DataManager.getInstance();
        DataConnection con = null;
        // Set fresh in each iteration to the device id that keys the current detail.
        int deviceId = -1;
        try
        {
            con = dm.getConnection();

            for(int i = 0; i < nSize; i++){

                FileDetail fDetail = (FileDetail)fileDetails.get(i);
                if(fDetail != null){
                    sBuffer.setLength(0);
                    // Example: a remote_share detail whose IP resolves to device 42 is stored
                    // under 42, and an unresolved one under -1. A local detail of a collectible
                    // with id 7 is stored under 7.
                    if("remote_share".equals(fDetail.getFsType())){
                        String ipAddress = fDetail.getIpAddress();
                        Device remoteDevice = null;

                        // resolve the device that hosts the remote share
                        remoteDevice = FADatabaseUtils.getDeviceForRemoteIP(ipAddress, fDetail.getRemoteShareDeviceId());
                        if(remoteDevice != null)
                            deviceId = remoteDevice.getDeviceId();
                        else
                            deviceId = -1;
                    }else{
                        deviceId = collectible.getDeviceId();
                    }
                    fieldsMap.clear();
                    fillMap(fieldsMap, fDetail, deviceId, nRuleId);
                    // A null start time becomes 0 in the existence checks, while fillMap still
                    // puts the null itself into actionStartTime and time.
                    long lTime = 0;
                    if(fDetail.getActionStartTime() != null)
                        lTime = fDetail.getActionStartTime().longValue();
                    // Current table: update the row matching ident, device, rule, time and action
                    // if one exists, otherwise insert a new row.
                    if(dbHandler.haveActionInformationCurrent(fDetail.getIdent(), deviceId, nRuleId, lTime, fDetail.getAction())){
                        dbHandler.updateFileActionInfoCurrent(fieldsMap, fDetail.getIdent(), deviceId, nRuleId, lTime, fDetail.getAction());
                    }else{
                        dbHandler.insertRulesFileActionDataCurrent(fieldsMap);
                    }
                    // The historical write reuses the same map, minus showCheckBox.
                    fieldsMap.remove("showCheckBox");
                    if(dbHandler.haveActionInformationHistorical(fDetail.getIdent(), deviceId, nRuleId, lTime, fDetail.getAction())){
                        dbHandler.updateFileActionInfoHistorical(fieldsMap, fDetail.getIdent(), deviceId, nRuleId, lTime, fDetail.getAction());
                    }else{
                        dbHandler.insertRulesFileActionDataHistorical(fieldsMap);
                    }
                }
            }
        }
        catch(SQLException sqle)
        {
            // The caller receives false; details already written stay.
            m_Logger.error("Unable to execute " + sBuffer.toString(), sqle);
            return false;
        } catch (IllegalAccessException iAe) {
            m_Logger.error("Unable to execute " + sBuffer.toString(), iAe);
            return false;
        } catch (NoSuchFieldException nfE) {
            m_Logger.error("Unable to execute " + sBuffer.toString(), nfE);
            return false;
        }
        finally
        {

            // Runs whether the loop completes, returns false or throws, so the connection taken
            // before the loop is given back each time.
            dm.releaseConnection(con);
        }
        return true;
    }

    /**
     * Clears the map, then fills it for one detail under the given device and rule id. Destination
     * and error go through DataManager's SQL normalisation, and a null result or end time becomes
     * the string "0". The start time is stored twice, as actionStartTime and as time, the two
     * columns the existence checks compare against.
     */
    private void fillMap(Map fieldsMap, FileDetail fDetail, int deviceId, int ruleId){
        StringBuffer buffer = new StringBuffer();
        String szValue = null;
        fieldsMap.clear();
        szValue = DataManager.getInstance().normalizeSQLString(fDetail.getDestination());
        fieldsMap.put("actionDestPath",szValue);
        buffer.append(" , ");
        szValue = DataManager.getInstance().normalizeSQLString(fDetail.getError());
        fieldsMap.put("actionError", szValue);
        buffer.append(" , ");
        if(fDetail.getResult() != null)
            szValue = fDetail.getResult().toString();
        else
            szValue = "0";
        fieldsMap.put("actionResult",szValue);
        buffer.append(" , ");
        fieldsMap.put("actionStartTime",  fDetail.getActionStartTime());
        fieldsMap.put("time",  fDetail.getActionStartTime());
        buffer.append(" , ");
        szValue = fDetail.getActionEndTime() == null  ? "0" : fDetail.getActionEndTime().toString();
        fieldsMap.put("actionEndTime",  szValue);
        fieldsMap.put("actionType", fDetail.getAction());
        fieldsMap.put("fileIdent", fDetail.getIdent());
        fieldsMap.put("DeviceId",new Integer(deviceId));
        fieldsMap.put("RuleId",new Integer(ruleId));
        // Booleans are stored as the strings "1" or "0".
        szValue = fDetail.isShowCheckBox() ? "1" : "0";
        fieldsMap.put("showCheckBox", szValue);

    }

    public FileDetail[] getFileDetails() {
        // Returns a new array, so replacing its elements leaves the list unchanged, but the
        // FileDetail objects themselves are shared.
        return (FileDetail[])(FileDetail[])fileDetails.toArray(new FileDetail[fileDetails.size()]);
    }

    public void setFileDetails(FileDetail[] lstFileDetails) {
        // A null array leaves the current details as they are; any other array replaces them
        // entirely, null elements included.
        if(lstFileDetails != null){
            fileDetails.clear();
            for (int i = 0; i < lstFileDetails.length; i++) {
                fileDetails.add(lstFileDetails[i]);
            }

        }

    }

    public FileDetail getFileDetails(int index){

        // An out-of-range index returns null instead of throwing, so a null result means either no
        // such index or a null entry.
        if(index >= 0 && index < fileDetails.size())
            return (FileDetail)fileDetails.get(index);
        else
            return null;
    }

    public void setFileDetails(int index, FileDetail fDetail){
        // Replaces the entry in place and keeps the order. An out-of-range index is ignored, so
        // this method never grows the list.
        if(index >= 0 && index < fileDetails.size()){
            fileDetails.remove(index);
            fileDetails.add(index, fDetail);
        }
    }

  public void addFileDetail(FileDetail fDetail){

        fileDetails.add(fDetail);
    }

    public void addFileDetails(List lstfDetails){
        // Appends all elements in order; a null list is ignored.
        if(lstfDetails != null)
            fileDetails.addAll(lstfDetails);
    }
}
