/*
 * Sends an asset-change trap with nine string bindings describing one rule firing: the device and
 * source idents, the rule id and name, the changed field, its old and new values, a formatted time
 * and the data point's key. start calls sendAssetDataTrap, which reads each value from the
 * evaluation results through the lookup helpers and puts "NA" in place of most missing values. It
 * then passes parallel OID, type and value arrays to the module's trap provider. The provider's
 * status becomes the action's return code, and the start and end times are both set to the same
 * instant.
 */
package mod.adm.rules.action.snmp;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.agent.policy.Query;
import com.tektools.datamodel.DataModel;
import com.tektools.kernel.Module;
import com.tektools.kernel.trap.TrapProvider;
import com.tektools.utils.TimeConversions;

import data.adm.rules.ActionResult;

import java.util.Iterator;
import java.util.Map;

import mod.adm.rules.action.ActionImpl;

import org.apache.log4j.Logger;

public class AssetTrapAction extends ActionImpl {
  private static final long serialVersionUID = 7911894917094997979L;
  public static final int RULE_ASSDATA_TRAPNUMBER = 4;
  public static final String RULE_ASSDATA_ENTERPRISE = "1.3.6.1.4.1.10089.1000";
  public static final String RULE_ASSDATA_DEVICEIDENT = RULE_ASSDATA_ENTERPRISE + ".510";
  public static final String RULE_ASSDATA_RULEID = RULE_ASSDATA_ENTERPRISE + ".501";

  public static final String RULE_ASSDATA_ASSETFILED = RULE_ASSDATA_ENTERPRISE + ".514";
  public static final String RULE_ASSDATA_OLDVALUE = RULE_ASSDATA_ENTERPRISE + ".515";
  public static final String RULE_ASSDATA_NEWVALUE = RULE_ASSDATA_ENTERPRISE + ".516";
  public static final String RULE_ASSDATA_TIME = RULE_ASSDATA_ENTERPRISE + ".517";
  public static final String RULE_ASSDATA_KEY = RULE_ASSDATA_ENTERPRISE + ".511";
  public static final String RULE_ASSDATA_SOURCE = RULE_ASSDATA_ENTERPRISE + ".512";
  public static final String RULE_ASSDATA_RULENAME = RULE_ASSDATA_ENTERPRISE + ".513";
  private static final String ACTION_TYPE = "assettrap";
  private static final String ACTION_NAME = "Asset Condition Notification";

  private static Logger m_Logger = Logger.getLogger(AssetTrapAction.class.getName());

  /**
   * Creates a new asset trap action.
   * 
   */
  public AssetTrapAction(Query qDef) {
  }

  public String getIdent() {
    return ACTION_TYPE;
  }

  public String getName() {
    return ACTION_NAME;
  }

  public ActionResult start(Map results, boolean isReport) {
    m_Logger.info("Sending a Asset Trap...");
    ActionResult actionResult = new ActionResult();
    String szData = getStatus(results);
    int retStatus = sendAssetDataTrap(results, szData);
    // A status of 0 from sendAssetDataTrap becomes return code 1; any other value, including -1
    // after an exception, becomes 0.
    if (retStatus == 0) {
      m_Logger.info("AssetTrapAction Successfully sent the rule alert trap");
      actionResult.setReturncode(new Long(1));
    }
    else {
      m_Logger.info("AssetTrapAction Successfully sent the asset condition trap");
      actionResult.setReturncode(new Long(0));

    }
    // Start and end share one timestamp taken after the send, so the recorded duration is zero.
    Long currTime = new Long(System.currentTimeMillis());
    actionResult.setStarttime(currTime);
    actionResult.setEndtime(currTime);
    return actionResult;
  }

  public void stop() {
  }

  private int sendAssetDataTrap(Map results, String status) {
    m_Logger.info("Entering sendassetDataTrap()............");
    TrapProvider trapSender = Module.getTrapProvider();

    String enterpriseOID = RULE_ASSDATA_ENTERPRISE;
    int specificTrapType = RULE_ASSDATA_TRAPNUMBER;

    // Index i of the three arrays describes one binding; all nine slots are filled before sendTrap
    // is called, in the same order as the OID constants.
    String[] varBindOIDArray = new String[9];
    byte[] varBindTypeArray = new byte[9];
    String[] varBindStrValArray = new String[9];
    int retStatus = 0;
    String szData = null;

    try {
      // Device Ident
      szData = getDeviceIdent();
      // A missing ident and the literal "ttnull" are both sent as "NA".
      if (szData == null) {
        szData = "NA";
      }
      else if (szData.equals("ttnull")) {
        szData = "NA";
      }

      varBindOIDArray[0] = RULE_ASSDATA_DEVICEIDENT;
      varBindTypeArray[0] = 4;
      varBindStrValArray[0] = szData;

      // Rule ID
      varBindOIDArray[1] = RULE_ASSDATA_RULEID;
      varBindTypeArray[1] = 4;
      varBindStrValArray[1] = Integer.toString(getRuleId());

      // Now extract Data
      // Data -- Asset field
      szData = getAssetField(results);
      if (szData == null) {
        szData = "NA";
      }

      varBindOIDArray[2] = RULE_ASSDATA_ASSETFILED;
      varBindTypeArray[2] = 4;
      varBindStrValArray[2] = szData;

      // Data -- Old Value
      szData = getOldValue(results);
      if (szData == null) {
        szData = "NA";
      }
      varBindOIDArray[3] = RULE_ASSDATA_OLDVALUE;
      varBindTypeArray[3] = 4;
      varBindStrValArray[3] = szData;

      // Data -- New Value
      szData = getNewValue(results);
      if (szData == null) {
        szData = "NA";
      }
      varBindOIDArray[4] = RULE_ASSDATA_NEWVALUE;
      varBindTypeArray[4] = 4;
      varBindStrValArray[4] = szData;

      // Data -- TIME
      try {
        // getTime may return null or non-numeric text, in which case Long.parseLong throws
        // NumberFormatException and the binding becomes "NA". A value such as "1000" is parsed as
        // a long and formatted with the given day, date and time pattern.
        szData = TimeConversions.formatDate(Long.parseLong(getTime(results)), "EEE MM/dd/yyyy HH:mm:ss");
      }
      catch (NumberFormatException ne) {
        szData = null;
      }
      if (szData == null) {
        szData = "NA";
      }
      varBindOIDArray[5] = RULE_ASSDATA_TIME;
      varBindTypeArray[5] = 4;
      varBindStrValArray[5] = szData;

      // Data -- Key
      szData = getKeyValue(results);
      // getKeyValue returns an empty string rather than null when there is no data point, so in
      // that case the key binding is sent empty instead of "NA".
      if (szData == null) {
        szData = "NA";
      }

      varBindOIDArray[6] = RULE_ASSDATA_KEY;
      varBindTypeArray[6] = 4;
      varBindStrValArray[6] = szData;

      // Data -- Source
      szData = getSourceValue(results);
      if (szData == null) {
        szData = "NA";
      }

      varBindOIDArray[7] = RULE_ASSDATA_SOURCE;
      varBindTypeArray[7] = 4;
      varBindStrValArray[7] = szData;

      // Data -- rule name
      varBindOIDArray[8] = RULE_ASSDATA_RULENAME;
      varBindTypeArray[8] = 4;
      // The rule name is sent exactly as returned, with no "NA" substitution.
      varBindStrValArray[8] = getRuleName();

      m_Logger.info("AssetTrapAction Sending asset trap for the key:" + szData);
      retStatus = trapSender.sendTrap(enterpriseOID, specificTrapType, varBindOIDArray, varBindTypeArray,
          varBindStrValArray);

    }
    catch (Exception e) {
      m_Logger.error("Error while sending asset trap! Details ->", e);
      // Any failure while building or sending yields -1, so start records return code 0.
      retStatus = -1;
    }
    return retStatus;
  }

  private String getStatus(Map results) {
    return getValueFromResult(results, "state");
  }

  private String getAssetField(Map results) {
    return getValueFromResult(results, "changed");
  }

  private String getOldValue(Map results) {
    return getValueFromResult(results, "old");
  }

  private String getNewValue(Map results) {
    return getValueFromResult(results, "new");
  }

  private String getTime(Map results) {
    return getValueFromResult(results, "time");
  }

  private String getKeyValue(Map results) {
    // The data point is taken from the first non-null evaluation result only. A value that is not
    // a DataModel throws ClassCastException, which sendAssetDataTrap catches.
    DataModel dataModel = (DataModel) getObjFromResult(results, "datapoint");
    if (dataModel != null) {
      // The display name is preferred; the raw key is used only when the display name is null.
      if (dataModel.getKeyDisplayName() != null) {
        m_Logger.debug("dataModel.getKeyDisplayName() -->" + dataModel.getKeyDisplayName());
        return dataModel.getKeyDisplayName();
      }
      else {
        m_Logger.debug("dataModel.getKey() -->" + dataModel.getKey());
        return dataModel.getKey();
      }
    }
    return "";
  }

  private String getSourceValue(Map results) {
    return getValueFromResult(results, "deviceIdent");
  }

  /**
   * Scans every evaluation result and returns the string form of the first non-null value stored
   * under param, so the winner depends on the map's iteration order. Returns null when no result
   * holds the value or the map is null.
   */
  private String getValueFromResult(Map results, String param) {
    if (results != null) {
      Iterator it = results.values().iterator();
      while (it.hasNext()) {
        EvaluationResult eResult = (EvaluationResult) it.next();
        if (eResult != null) {
          Object o = eResult.get(param);
          if (o != null) {
            return o.toString();
          }
        }
      }
    }
    return null;
  }

  /**
   * Unlike getValueFromResult, this stops at the first non-null evaluation result and returns its
   * value even if that value is null, without checking later results.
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
