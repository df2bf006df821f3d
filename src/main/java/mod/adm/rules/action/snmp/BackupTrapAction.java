/*
 * Sends a backup-event trap whose five bindings are read as bean properties of the data point in
 * the evaluation results. start calls sendEventTrap, which looks up the data point, reads each
 * named property and uses the severity property as the specific trap type. It then passes parallel
 * OID, type and value arrays to the module's trap provider. The resulting status becomes the
 * action's return code, and the start and end times are both set to one instant.
 */
package mod.adm.rules.action.snmp;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.agent.policy.Query;
import com.tektools.datamodel.DataModel;
import com.tektools.kernel.Module;
import com.tektools.kernel.trap.TrapProvider;
import com.tektools.utils.BeanUtils;

import data.adm.rules.ActionResult;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import mod.adm.rules.action.ActionImpl;

import org.apache.log4j.Logger;

public class BackupTrapAction extends ActionImpl {
  private static final long serialVersionUID = 7267845943182344070L;
  public static final String BU_SERVER_NAME_OID = "1.3.6.1.4.1.10089.5.71";
  public static final String BU_SERVER_TYPE_OID = "1.3.6.1.4.1.10089.5.72";
  public static final String BU_CLIENT_NAME_OID = "1.3.6.1.4.1.10089.5.73";
  public static final String BU_GROUP_NAME_OID = "1.3.6.1.4.1.10089.5.74";
  public static final String BU_TIME_OID = "1.3.6.1.4.1.10089.5.75";
  public static final String BU_MESSAGE_OID = "1.3.6.1.4.1.10089.5.76";
  public static final String BU_SEARCH_PATTERN_OID = "1.3.6.1.4.1.10089.5.79";
  public static final String BU_LOG_SOURCE_OID = "1.3.6.1.4.1.10089.5.711";
  public static final String TT_BACKUP_TRAPS_ENT_OID = "1.3.6.1.4.1.10089.7";

  private static final String ACTION_TYPE = "backuptrap";
  private static final String ACTION_NAME = "Backup Condition Notification";

  private static Logger m_Logger = Logger.getLogger(BackupTrapAction.class.getName());

  /**
   * The definition is ignored; everything the trap sends comes from the evaluation results.
   */
  public BackupTrapAction(Query qDef) {
  }

  public String getIdent() {
    return ACTION_TYPE;
  }

  public String getName() {
    return ACTION_NAME;
  }

  public ActionResult start(Map results, boolean isReport) {
    m_Logger.info("Sending a Backup Event Trap...");
    ActionResult actionResult = new ActionResult();
    int retStatus = sendEventTrap(results);
    // A status of 0 becomes return code 1; any other status, including -1 from a failed build or
    // send, becomes 0.
    if (retStatus == 0) {
      m_Logger.info("AlertAction Successfully sent the rule alert trap");
      actionResult.setReturncode(new Long(1));
    }
    else {
      m_Logger.info("BackupTrapAction Successfully sent the BackupTrap Event trap");
      actionResult.setReturncode(new Long(0));

    }
    // One timestamp, taken after the send, serves as both start and end time.
    Long currTime = new Long(System.currentTimeMillis());
    actionResult.setStarttime(currTime);
    actionResult.setEndtime(currTime);
    return actionResult;
  }

  public void stop() {
  }

  public int sendEventTrap(Map results) {
    TrapProvider trapSender = Module.getTrapProvider();
    String enterpriseOID = TT_BACKUP_TRAPS_ENT_OID;

    // The three arrays are parallel, one slot per binding: the search pattern, log source,
    // message, time and server type fill slots 0 to 4.
    String[] varBindOIDArray = new String[5];
    byte[] varBindTypeArray = new byte[5];
    String[] varBindStrValArray = new String[5];
    int retStatus = 0;
    int specificTrapType = 0;

    try {

      // Data -- Search Pattern
      varBindOIDArray[0] = BU_SEARCH_PATTERN_OID;
      varBindTypeArray[0] = 4;
      // A missing datapoint or null property makes toString throw; no trap is sent and -1 is
      // returned.
      varBindStrValArray[0] = getPropertyValue(results, "matchingPattern").toString();

      // Data -- Backup Log Source Name
      varBindOIDArray[1] = BU_LOG_SOURCE_OID;
      varBindTypeArray[1] = 4;
      varBindStrValArray[1] = getPropertyValue(results, "logFileName").toString();

      // Data -- Backup Message
      varBindOIDArray[2] = BU_MESSAGE_OID;
      varBindTypeArray[2] = 4;
      varBindStrValArray[2] = getPropertyValue(results, "message").toString();

      // Data -- TIME
      String timeStamp = getPropertyValue(results, "date").toString() + " "
          + getPropertyValue(results, "time").toString();
      // The time binding joins the date and time properties with a single space, so date D and
      // time T are sent as "D T".
      varBindOIDArray[3] = BU_TIME_OID;
      varBindTypeArray[3] = 4;
      varBindStrValArray[3] = timeStamp;

      // Data -- Backup Server Type
      varBindOIDArray[4] = BU_SERVER_TYPE_OID;
      // The server type is the only binding sent with type code 2; the other four use 4.
      varBindTypeArray[4] = 2;
      varBindStrValArray[4] = getPropertyValue(results, "serverType").toString();

      // The severity is sent as the specific trap type
      specificTrapType = Integer.parseInt(getPropertyValue(results, "severity").toString());

      // Each property lookup reads the data point from the results again. Any failure before this
      // call, including a non-numeric severity rejected by Integer.parseInt, skips the send.
      retStatus = trapSender.sendTrap(enterpriseOID, specificTrapType, varBindOIDArray, varBindTypeArray,
          varBindStrValArray);

      m_Logger.info(" Sent Backup Event Trap :- time = " + timeStamp + " matched filter = " + varBindStrValArray[0]
          + " message = " + varBindStrValArray[2]);

    }
    catch (Exception e) {
      m_Logger.error("Error while sending Backup Event trap! Details ->", e);
      // Any exception is logged and mapped to -1, so a partly filled set of bindings is never
      // sent.
      retStatus = -1;
    }
    return retStatus;
  }

  /**
   * The reflection exceptions declared here propagate to sendEventTrap, which treats all of them
   * as a failed send.
   */
  private Object getPropertyValue(Map results, String propertyName) throws ClassNotFoundException,
      IllegalAccessException, InvocationTargetException, NoSuchMethodException {
    DataModel fsEventDO = getDO(results);
    return BeanUtils.getProperty(fsEventDO, propertyName);
  }

  private DataModel getDO(Map results) {
    return (DataModel) getObjFromResult(results, "datapoint");
  }

  /**
   * Returns the value stored under param in the first non-null evaluation result only, even if
   * that value is null; later results are not checked.
   */
  private Object getObjFromResult(Map results, String param) {
    if (results != null) {
      Iterator it = results.values().iterator();
      while (it.hasNext()) {
        EvaluationResult eResult = (EvaluationResult) it.next();
        if (eResult != null) {
          return eResult.get(param);
        }
      }
    }
    return null;
  }
}
