/*
 * Sends real-time performance statistics as one trap with six string varbinds, plus a separate
 * error or warning trap for each metric whose status reaches that level. Each start call first
 * resets per-call fields. It then reads CPU, memory, network, disk, storage and uptime entries
 * from the results map. It sends any confidence interval traps, then the main trap, whose send
 * status becomes the return code. The instance keeps the previous status string between calls, so
 * the status change flag reflects changes between successive calls on the same instance.
 */
package mod.adm.rules.action.rtstats;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.agent.policy.Query;
import com.tektools.kernel.Module;
import com.tektools.kernel.trap.TrapProvider;
import com.tektools.utils.os.OSUtils;

import data.adm.rules.ActionResult;

import java.util.Map;

import mod.adm.rules.action.ActionImpl;

import org.apache.log4j.Logger;

/**
 *
 * An action that can send a real-time trap
 *
 */
public class RTTrapAction extends ActionImpl {
    static final long serialVersionUID = -3768466411873079327L;

    /**
     * Varbind OIDs of the real-time trap are this enterprise OID plus a numeric suffix. start
     * fills its slots in this order: version, status, change flag, time, remote SQL (.60), file
     * system (.55).
     */
    public static final String REAL_TIME_TRAP_ENTERPRISE =
            "1.3.6.1.4.1.10089.10090";
    public static final String REAL_TIME_TRAP_VERSION =
            REAL_TIME_TRAP_ENTERPRISE + ".51";
    public static final String REAL_TIME_TRAP_STATUS_CODE =
            REAL_TIME_TRAP_ENTERPRISE + ".52";
    public static final String REAL_TIME_TRAP_STATUS_CHANGE_FLAG =
            REAL_TIME_TRAP_ENTERPRISE + ".53";
    public static final String REAL_TIME_TRAP_TIME =
            REAL_TIME_TRAP_ENTERPRISE + ".54";
    public static final String REAL_TIME_TRAP_FILE_SYS_DATA =
            REAL_TIME_TRAP_ENTERPRISE + ".55";
    public static final String REAL_TIME_TRAP_REM_SQL_DATA = 
            REAL_TIME_TRAP_ENTERPRISE + ".60";
    /**
     * Used as the specific trap type of every real-time trap.
     */
    public static final int REAL_TIME_TRAP_NUMBER = 10090;

    private static final String TT_INSTRUMENT_OID =
            "1.3.6.1.4.1.10089.5";
    /**
     * Specific trap types for confidence interval traps: the error number when bError is true, the
     * warning number otherwise.
     */
    public static final int TT_CONF_INTERVAL_ERROR_TRAP_NUM = 16;
    public static final int TT_CONF_INTERVAL_WARNING_TRAP_NUM = 17;
    /**
     * Varbind OIDs of a confidence interval trap, carrying the OS name, the metric label and the
     * metric value, in that order.
     */
    public static final String TT_OS_STRING_OID = TT_INSTRUMENT_OID + ".58";
    public static final String TT_PERF_CATEGORY_OID = TT_INSTRUMENT_OID + ".59";
    public static final String TT_PERF_CATEGORY_UTIL_OID =
            TT_INSTRUMENT_OID + ".60";

    private static final String ACTION_TYPE = "tekrttrap";
    private static final String ACTION_NAME = "Real Time Trap";
    
    private static Logger m_Logger = Logger.getLogger(RTTrapAction.class.getName());
    /**
     * Per-call status text and Float reading for each metric, set by setDefaultValues and then
     * overwritten by extractData. m_StrgStatus and m_UpStatus are never reset, so they keep the
     * last received values when their entries are missing, and stay null until first received.
     */
    private String m_StatusString = null;
    private String m_CpuStatus = null;
    private Float m_CpuData = null;
    private String m_DiskStatus = null;
    private Float m_DiskData = null;
    private String m_MemStatus = null;
    private Float m_MemData = null;
    private String m_NetStatus = null;
    private Float m_NetData = null;
    private String m_StrgStatus = null;
    private String m_FreeMB = null;
    private String m_TotMB = null;
    private String m_FSString = null;
    private String m_UpStatus = null;
    /**
     * Cleared at each start and set only from the cierrnotify and ciwarnotify Booleans; a missing
     * Boolean leaves the flag false.
     */
    private boolean m_bCPUErrNotify = false;
    private boolean m_bCPUWarNotify = false;
    private boolean m_bDiskErrNotify = false;
    private boolean m_bDiskWarNotify = false;
    private boolean m_bMemErrNotify = false;
    private boolean m_bMemWarNotify = false;
    private boolean m_bNetErrNotify = false;
    private boolean m_bNetWarNotify = false;
    /**
     * Previous call's status string, and the flag sent in the next trap: "1" only when the status
     * string differs from the previous call's, otherwise "0".
     */
    private String m_OldStatus = null;
    private String m_StatusChange = "0";
    /**
     * Read again on every start by setDefaultValues.
     */
    private String m_OSName = OSUtils.getOSName();
    /**
     * Transient, so it is left out of the serialized form; the provider comes from
     * Module.getTrapProvider() at construction.
     */
    private transient TrapProvider m_TrapSender =
            Module.getTrapProvider();

    /**
     * The query is not used; all input comes from the results map passed to start.
     */
    public RTTrapAction(Query qdef)
    {
    }

    public String getIdent() {
        return ACTION_TYPE;
    }

    public void stop() {
    }

    public String getName() {
        return ACTION_NAME;
    }

    public int getReturnCode() {
        return 0;
    }

    public long getExecTime() {
        return 0;
    }

    /**
     * setDefaultValues must run before extractData, so metrics missing from this call fall back to
     * NA and 0.0 instead of the previous call's values. Any exception inside the try skips the
     * remaining steps and is logged at info level. The result is then returned without a return
     * code. isReport is not used.
     */
    public ActionResult start(Map results, boolean isReport) {
        ActionResult aResult = new ActionResult();

        String enterpriseOID = RTTrapAction.REAL_TIME_TRAP_ENTERPRISE;
        int specificTrapType = RTTrapAction.REAL_TIME_TRAP_NUMBER;
        // Parallel arrays with one slot per varbind of the main trap: index i holds the OID, type
        // and value of the same varbind.
        String[] varBindOIDArray = new String[6];
        byte[] varBindTypeArray = new byte[6];
        String[] varBindStrValArray = new String[6];
        String szTemp = null;

        m_Logger.debug("Attempting to send out a Real Time trap");

        setDefaultValues();

        extractData(results);

        try {
            // version (type 4 = octet string)
            varBindOIDArray[0] = REAL_TIME_TRAP_VERSION;
            varBindTypeArray[0] = 4;
            varBindStrValArray[0] = "2.0";

            if (m_Logger.isDebugEnabled()) {
                m_Logger.debug("Version =  2.0");
            }

            // status string
            szTemp = m_StatusString;
            varBindOIDArray[1] = REAL_TIME_TRAP_STATUS_CODE;
            varBindTypeArray[1] = 4;
            varBindStrValArray[1] = szTemp;
            if (m_Logger.isDebugEnabled()) {
                m_Logger.debug("Status String = " + szTemp);
            }

            // status change flag (1 = status changed , 0 = no change)
            szTemp = m_StatusChange;
            varBindOIDArray[2] = REAL_TIME_TRAP_STATUS_CHANGE_FLAG;
            varBindTypeArray[2] = 4;
            varBindStrValArray[2] = szTemp;
            if (m_Logger.isDebugEnabled()) {
                m_Logger.debug("Status Change flag = " + szTemp);
            }

            // time (current time in milliseconds)
            szTemp = "" + System.currentTimeMillis();
            varBindOIDArray[3] = REAL_TIME_TRAP_TIME;
            varBindTypeArray[3] = 4;
            varBindStrValArray[3] = szTemp;
            if (m_Logger.isDebugEnabled()) {
                m_Logger.debug("Time = " + szTemp);
            }

            // remote SQL
            szTemp = getRemSQLString();
            varBindOIDArray[4] = REAL_TIME_TRAP_REM_SQL_DATA;
            varBindTypeArray[4] = 4;
            varBindStrValArray[4] = szTemp;
            if (m_Logger.isDebugEnabled()) {
                m_Logger.debug("RemSQL = " + szTemp);
            }

            // uptime and top filesystem data
            szTemp = m_FSString + "," + m_UpStatus;
            varBindOIDArray[5] = REAL_TIME_TRAP_FILE_SYS_DATA;
            varBindTypeArray[5] = 4;
            varBindStrValArray[5] = szTemp;
            if (m_Logger.isDebugEnabled()) {
                m_Logger.debug("Top filesystem = " + szTemp);
            }

            // send out confidence interval traps if we have errors
            if (m_bDiskErrNotify && m_DiskStatus.startsWith("2")) {
                sendConfidenceIntervalTrap(m_DiskStatus, "diskKB/s",
                        m_DiskData.toString(), true);
                m_Logger.debug("Sending CI Error trap for diskKB/s -->" +
                        m_DiskData);
            }

            if (m_bDiskWarNotify && m_DiskStatus.startsWith("1")) {
                sendConfidenceIntervalTrap(m_DiskStatus, "diskKB/s",
                        m_DiskData.toString(), false);
                m_Logger.debug("Sending CI Warning trap for diskKB/s -->" +
                        m_DiskData);
            }

            if (m_bMemErrNotify && m_MemStatus.startsWith("2")) {
                sendConfidenceIntervalTrap(m_MemStatus, "availKB",
                        m_MemData.toString(), true);
                m_Logger.debug("Sending CI Error trap for availKB -->" +
                        m_MemData);
            }

            if (m_bMemWarNotify && m_MemStatus.startsWith("1")) {
                sendConfidenceIntervalTrap(m_MemStatus, "availKB",
                        m_MemData.toString(), false);
                m_Logger.debug("Sending CI Warning trap for availKB -->" +
                        m_MemData);
            }

            m_Logger.debug("m_bCPUErrNotify:" + m_bCPUErrNotify +
                            ":m_bCPUWarNotify:" + m_bCPUWarNotify +
                            ":m_CpuStatus:" + m_CpuStatus);
            if (m_bCPUErrNotify && m_CpuStatus.startsWith("2")) {
                sendConfidenceIntervalTrap(m_CpuStatus, "cpuBusy%",
                        m_CpuData.toString(), true);
                m_Logger.debug("Sending CI Error trap for cpuBusy -->" +
                        m_CpuData);
            }

            if (m_bCPUWarNotify && m_CpuStatus.startsWith("1")) {
                sendConfidenceIntervalTrap(m_CpuStatus, "cpuBusy%",
                        m_CpuData.toString(), false);
                m_Logger.debug("Sending CI Warning trap for cpuBusy% -->" +
                        m_CpuData);
            }

            if (m_bNetErrNotify && m_NetStatus.startsWith("2")) {
                sendConfidenceIntervalTrap(m_NetStatus, "packets/s",
                        m_NetData.toString(), true);
                m_Logger.debug("Sending CI Error trap for packets/s -->" +
                        m_NetData);
            }

            if (m_bNetWarNotify && m_NetStatus.startsWith("1")) {
                sendConfidenceIntervalTrap(m_NetStatus, "packets/s",
                        m_NetData.toString(), false);
                m_Logger.debug("Sending CI Warning trap for packets/s -->" +
                        m_NetData);
            }

            m_Logger.debug("Sending Real Time trap");
            // The provider's int status is wrapped as the return code; start does not inspect it
            // further.
            int retStatus = m_TrapSender.sendTrap(enterpriseOID,
                    specificTrapType,
                    varBindOIDArray,
                    varBindTypeArray,
                    varBindStrValArray);

            aResult.setReturncode(new Long(retStatus));

        } catch (Exception e) {
            m_Logger.info("Exception while sending RT Trap -- >" +
                    e.getMessage());
        }
        return aResult;
    }

    /**
     * Restores per-call defaults: status NA, readings 0.0, storage sizes as the text "null" so
     * they print as null in the remote SQL string, all notify flags off, and a top file system
     * list of ten '',null,null groups.
     */
    private void setDefaultValues() {

        // set the status defaults
        m_CpuStatus = "NA";
        m_DiskStatus = "NA";
        m_MemStatus = "NA";
        m_NetStatus = "NA";

        // set the data defaults
        m_CpuData = new Float(0.0f);
        m_DiskData = new Float(0.0f);
        m_MemData = new Float(0.0f);
        m_NetData = new Float(0.0f);

        // set the storage defaults
        m_FreeMB = "null";
        m_TotMB = "null";

        // set the error notification defaults
        m_bCPUErrNotify = false;
        m_bCPUWarNotify = false;
        m_bDiskErrNotify = false;
        m_bDiskWarNotify = false;
        m_bMemErrNotify = false;
        m_bMemWarNotify = false;
        m_bNetErrNotify = false;
        m_bNetWarNotify = false;

        // OS Name
        m_OSName = OSUtils.getOSName();

        // set up real time trap specific items
        m_FSString = "'',null,null,'',null,null,'',null,null,'',null,null," +
                "'',null,null,'',null,null,'',null,null,'',null,null," +
                "'',null,null,'',null,null";

    }

    /**
     * Reads one EvaluationResult per key: rtdata_cpu, rtdata_mem, rtdata_net, rtdata_disk,
     * rtdata_strg, rtdata_uptime. A missing key keeps the defaults. A present entry replaces
     * status and reading even with null, so a result without cidata leaves that reading null. A
     * null map raises NullPointerException on the first get, which start catches.
     */
    private void extractData(Map results) {

        EvaluationResult eResult = null;
        Boolean bTemp = null;

        // get CPU DATA
        eResult = (EvaluationResult)results.get("rtdata_cpu");
        if (eResult != null) {
            m_CpuStatus = (String)eResult.get("cistatus");
            m_CpuData = (Float)eResult.get("cidata");

            bTemp = (Boolean)eResult.get("cierrnotify");
            if (bTemp != null) {
                m_bCPUErrNotify = bTemp.booleanValue();
            }

            bTemp = (Boolean)eResult.get("ciwarnotify");
            if (bTemp != null) {
                m_bCPUWarNotify = bTemp.booleanValue();
            }
        }

        // get memory data
        eResult = (EvaluationResult)results.get("rtdata_mem");
        if (eResult != null) {
            m_MemStatus = (String)eResult.get("cistatus");
            m_MemData = (Float)eResult.get("cidata");

            bTemp = (Boolean)eResult.get("cierrnotify");
            if (bTemp != null) {
                m_bMemErrNotify = bTemp.booleanValue();
            }

            bTemp = (Boolean)eResult.get("ciwarnotify");
            if (bTemp != null) {
                m_bMemWarNotify = bTemp.booleanValue();
            }
        }

        // get net data
        eResult = (EvaluationResult)results.get("rtdata_net");
        if (eResult != null) {
            m_NetStatus = (String)eResult.get("cistatus");
            m_NetData = (Float)eResult.get("cidata");

            bTemp = (Boolean)eResult.get("cierrnotify");
            if (bTemp != null) {
                m_bNetErrNotify = bTemp.booleanValue();
            }

            bTemp = (Boolean)eResult.get("ciwarnotify");
            if (bTemp != null) {
                m_bNetWarNotify = bTemp.booleanValue();
            }
        }

        // get disk data
        eResult = (EvaluationResult)results.get("rtdata_disk");
        if (eResult != null) {
            m_DiskStatus = (String)eResult.get("cistatus");
            m_DiskData = (Float)eResult.get("cidata");

            bTemp = (Boolean)eResult.get("cierrnotify");
            if (bTemp != null) {
                m_bDiskErrNotify = bTemp.booleanValue();
            }

            bTemp = (Boolean)eResult.get("ciwarnotify");
            if (bTemp != null) {
                m_bDiskWarNotify = bTemp.booleanValue();
            }
        }

        // get storage data
        eResult = (EvaluationResult)results.get("rtdata_strg");
        if (eResult != null) {
            m_StrgStatus = (String)eResult.get("status");
            m_FreeMB = (String)eResult.get("freesysmb");
            m_TotMB = (String)eResult.get("totsysmb");
            m_FSString = (String) eResult.get("topfs");
        }

        eResult = (EvaluationResult)results.get("rtdata_uptime");
        if (eResult != null) {
            // Uptime travels as text; Float.parseFloat only validates it and the parsed number is
            // discarded.
            m_UpStatus = (String)eResult.get("uptime_in_ms");
            // validate that the uptime is numeric
            try {
                // Non-numeric or missing uptime text, e.g. "abc", is sent as "-1".
                Float.parseFloat(m_UpStatus);
            } catch (NumberFormatException | NullPointerException ne) {
                m_UpStatus = "-1";
            }
        }

        // build up the status string and determine if it has changed since
        // the last trap
        m_StatusString = m_CpuStatus + " " + m_DiskStatus + " " +
                m_MemStatus + " " + m_NetStatus + " " + m_StrgStatus;
        // Example: the first call stores "2 NA NA NA null" and leaves the flag at its initial "0".
        // A second call with "1 NA NA NA null" sets "1" and stores the new text, and a third
        // identical call sets "0". The storage part reads null until a storage result arrives.
        if (m_OldStatus == null) {
            m_OldStatus = m_StatusString;
        } else if (!m_OldStatus.equals(m_StatusString)) {
            m_StatusChange = "1";
            m_OldStatus = m_StatusString;
        } else {
            m_StatusChange = "0";
        }

    }

    /**
     * Builds the list cpu,disk,mem,net,'os',total MB,free MB, with the OS name in single quotes
     * and null fields written as null. After defaults with no results it reads
     * 0.0,0.0,0.0,0.0,'<os>',null,null.
     */
    private String getRemSQLString() {
        StringBuffer sbRet = new StringBuffer();
        sbRet.append(m_CpuData == null ? "null" : m_CpuData.toString());
        sbRet.append(",");
        sbRet.append(m_DiskData == null ? "null" : m_DiskData.toString());
        sbRet.append(",");
        sbRet.append(m_MemData == null ? "null" : m_MemData.toString());
        sbRet.append(",");
        sbRet.append(m_NetData == null ? "null" : m_NetData.toString());
        sbRet.append(",");
        sbRet.append("'" + m_OSName + "'");
        sbRet.append(",");
        sbRet.append(m_TotMB == null ? "null" : m_TotMB);
        sbRet.append(",");
        sbRet.append(m_FreeMB == null ? "null" : m_FreeMB);

        return sbRet.toString();
    }

    /**
     * Sends one trap under the instrument enterprise OID with three string varbinds. Exceptions
     * are logged and swallowed, so a failed send does not stop start from sending the remaining
     * traps and the main trap.
     */
    private void sendConfidenceIntervalTrap(String status,
                                            String param,
                                            String value,
                                            boolean bError) {
        int trapNumber = 0;
        String enterpriseOID = TT_INSTRUMENT_OID;
        String[] varBindOIDArray = new String[3];
        byte[] varBindTypeArray = new byte[3];
        String[] varBindStrValArray = new String[3];

        // set toggle trap depending on bError
        if (bError) {
            trapNumber = RTTrapAction.TT_CONF_INTERVAL_ERROR_TRAP_NUM;
        } else {
            trapNumber = RTTrapAction.TT_CONF_INTERVAL_WARNING_TRAP_NUM;
        }

        try {

            // OSName
            varBindOIDArray[0] = TT_OS_STRING_OID;
            varBindTypeArray[0] = 4;
            varBindStrValArray[0] = m_OSName;
            m_Logger.debug("OSName = " + m_OSName);

            // the type of value we are sending to the trap
            varBindOIDArray[1] = TT_PERF_CATEGORY_OID;
            varBindTypeArray[1] = 4;
            varBindStrValArray[1] = param;
            m_Logger.debug("param = " + param);

            // the value
            varBindOIDArray[2] = TT_PERF_CATEGORY_UTIL_OID;
            varBindTypeArray[2] = 4;
            varBindStrValArray[2] = value;
            m_Logger.debug("value = " + value);

            m_TrapSender.sendTrap(enterpriseOID, trapNumber, varBindOIDArray,
                                  varBindTypeArray, varBindStrValArray);
        } catch (Exception e) {
            m_Logger.error("Unable to send Trap due to Exception", e);
            m_Logger.info("Unable to send Trap due to Exception");
            m_Logger.info("Details: " + e.getMessage());
        }
    }
}
