/*
 * Sends one alert trap per rule firing, carrying three string bindings: the device ident, the rule
 * id and a display string taken from the evaluation results. start gathers these values and passes
 * three parallel arrays to the module's trap provider. It then turns the provider's status into
 * the action's return code. stop has no work to undo and is empty.
 */
package mod.adm.rules.action.snmp;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.agent.policy.Query;
import com.tektools.kernel.Module;
import com.tektools.kernel.trap.TrapProvider;

import data.adm.rules.ActionResult;

import java.util.Iterator;
import java.util.Map;

import mod.adm.rules.action.ActionImpl;

import org.apache.log4j.Logger;

/**
 * An action that sends an alert trap with information about the evaluated rule
 * 
 */
public class AlertAction extends ActionImpl {
  static final long serialVersionUID = -9139637695811518699L;
  public static final String RULE_ALERT_ENTERPRISE = "1.3.6.1.4.1.10089.1000";
  public static final int RULE_ALERT_TRAPNUMBER = 1;
  public static final String RULE_ALERT_DEVICEIDENT = "1.3.6.1.4.1.10089.1000.1000.10";
  public static final String RULE_ALERT_RULEID = "1.3.6.1.4.1.10089.1000.1000.1";
  public static final String RULE_ALERT_RULEDATA = "1.3.6.1.4.1.10089.1000.1000.2";

  private static final String ACTION_TYPE = "alert";
  private static final String ACTION_NAME = "Alert Notification";

  private static Logger m_Logger = Logger.getLogger(AlertAction.class.getName());

  public String getIdent() {
    return ACTION_TYPE;
  }

  /**
   * The definition is not read, so every alert uses the same enterprise OID and trap number.
   */
  public AlertAction(Query qdef) {
  }

  /**
   * Sends a rule NOTIFICATION trap with information about the evaluated rule.
   * 
   * @param results
   *          input in the form of results from evaluation of a rule and gathered
   *          by the Rule action
   * 
   * @return the results of executing the action including the data gathered
   */
  public ActionResult start(Map results, boolean isReport) {
    m_Logger.info("Sending an Alert...");
    ActionResult actionResult = new ActionResult();
    TrapProvider trapSender = Module.getTrapProvider();

    String enterpriseOID = RULE_ALERT_ENTERPRISE;
    int specificTrapType = RULE_ALERT_TRAPNUMBER;

    // The three arrays are parallel: index i of each holds the OID, type code and value of one
    // binding, so their lengths and order must stay in step.
    String[] varBindOIDArray = new String[3];
    byte[] varBindTypeArray = new byte[3];
    String[] varBindStrValArray = new String[3];
    int retStatus = 0;

    try {
      // Device Ident
      varBindOIDArray[0] = RULE_ALERT_DEVICEIDENT;
      varBindTypeArray[0] = 4;
      varBindStrValArray[0] = getDeviceIdent();

      // Rule ID
      varBindOIDArray[1] = RULE_ALERT_RULEID;
      varBindTypeArray[1] = 4;
      varBindStrValArray[1] = Integer.toString(getRuleId());

      // Data
      String szData = extractData(results);
      varBindOIDArray[2] = RULE_ALERT_RULEDATA;
      varBindTypeArray[2] = 4;
      varBindStrValArray[2] = szData;

      m_Logger.info("AlertAction Sending rule alert trap");
      retStatus = trapSender.sendTrap(enterpriseOID, specificTrapType, varBindOIDArray, varBindTypeArray, varBindStrValArray);
      // A provider status of 0 is recorded as return code 1, and any other status as 0. If
      // building or sending throws, the exception is logged and the result is returned with no
      // return code set.
      if (retStatus == 0) {
        m_Logger.info("AlertAction Successfully sent the rule alert trap");
        actionResult.setReturncode(new Long(1));
      }
      else {
        m_Logger.info("AlertAction Successfully sent the rule alert trap");
        actionResult.setReturncode(new Long(0));
      }
    }
    catch (Exception e) {
      m_Logger.error("Error while sending registration trap! Details ->", e);
    }
    return actionResult;
  }

  public void stop() {
  }

  public String getName() {
    return ACTION_NAME;
  }

  /**
   * Returns the display string of the last non-null evaluation result the iterator reaches,
   * because each one overwrites the previous value. The "Evaluation Results: " prefix is returned
   * only when the map is null, is empty or holds only null values. For example, if the iterator
   * meets r1 and then r2, the trap data is r2's display string.
   */
  private String extractData(Map results) {
    String szRetVal = "Evaluation Results: ";

    if (results != null) {
      Iterator it = results.values().iterator();

      while (it.hasNext()) {
        EvaluationResult eResult = (EvaluationResult) it.next();

        if (eResult != null) {
          szRetVal = eResult.getDisplayString();
        }
      }
    }
    return szRetVal;
  }
}
