/*
 * Builds and sends an SNMP trap when a rule's threshold condition is reported. start reads the
 * "state" entry from the evaluation results. "off" selects a four-binding stop trap, and any other
 * value, including a missing one, selects a thirteen-binding data trap. Both senders take fields
 * from the EvaluationResult values of the results map or from the data point stored under
 * "datapoint", put "NA" in place of most missing values, and pass parallel OID, type and value
 * arrays to the module's TrapProvider. The provider's int result becomes the ActionResult return
 * code.
 */
package mod.adm.rules.action.snmp;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.agent.policy.Query;
import com.tektools.datamodel.DataModel;
import com.tektools.kernel.Module;
import com.tektools.kernel.trap.TrapProvider;

import data.adm.rules.ActionResult;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import mod.adm.rules.action.ActionImpl;

import org.apache.log4j.Logger;

public class ThresholdTrapAction extends ActionImpl {
	static final long serialVersionUID = 5382183983653698626L;
	

	/**
	 * Specific trap number sent together with the enterprise OID below when the data trap is sent.
	 */
	public static final int 	RULE_THRDATA_TRAPNUMBER = 2;
	public static final String 	RULE_THRDATA_ENTERPRISE = "1.3.6.1.4.1.10089.1000";


	/**
	 * Variable-binding OIDs for the data trap; the device ident, rule id and rule name OIDs are
	 * the same strings as their stop-trap counterparts.
	 */
	public static final String 	RULE_THRDATA_DEVICEIDENT = "1.3.6.1.4.1.10089.1000.510";
	public static final String 	RULE_THRDATA_RULEID = "1.3.6.1.4.1.10089.1000.501";
	public static final String 	RULE_THRDATA_CONDITION = "1.3.6.1.4.1.10089.1000.503";
	public static final String 	RULE_THRDATA_STATUS = "1.3.6.1.4.1.10089.1000.504";
	public static final String 	RULE_THRDATA_FIELD = "1.3.6.1.4.1.10089.1000.505";
	public static final String 	RULE_THRDATA_CURVALUE = "1.3.6.1.4.1.10089.1000.506";
	public static final String 	RULE_THRDATA_STARTTIME = "1.3.6.1.4.1.10089.1000.507";
	public static final String 	RULE_THRDATA_DURATION = "1.3.6.1.4.1.10089.1000.508";
	

	public static final String RULE_THRDATA_KEY = "1.3.6.1.4.1.10089.1000.511";
	public static final String RULE_THRDATA_SOURCE = "1.3.6.1.4.1.10089.1000.512";
	
	public static final String RULE_THRDATA_RULENAME = "1.3.6.1.4.1.10089.1000.513";
	public static final String RULE_THRDATA_DEVICEDETAILS = "1.3.6.1.4.1.10089.1000.518";
	public static final String RULE_THRDATA_ADDITIONALINFO = "1.3.6.1.4.1.10089.1000.519";
	
	/**
	 * The stop trap uses the same enterprise OID as the data trap but a different specific trap
	 * number.
	 */
	public static final int 	RULE_THRSTOP_TRAPNUMBER = 3;
	public static final String 	RULE_THRSTOP_ENTERPRISE = "1.3.6.1.4.1.10089.1000";
	
	public static final String 	RULE_THRSTOP_DEVICEIDENT = "1.3.6.1.4.1.10089.1000.510";
	public static final String 	RULE_THRSTOP_RULEID = "1.3.6.1.4.1.10089.1000.501";
	public static final String RULE_THRSTOP_STOPTIME = "1.3.6.1.4.1.10089.1000.509";
	public static final String RULE_THRSTOP_RULENAME = "1.3.6.1.4.1.10089.1000.513";
	
	private static final String ACTION_TYPE = "threshtrap";
	
	private static final String ACTION_NAME = "Threshold Condition Notification";
	
	private static Logger m_Logger = Logger.getLogger( ThresholdTrapAction.class.getName( ) );
	
	/**
	 * Constructor
	 * @param qDef
	 */
	public ThresholdTrapAction( Query qDef ) {
	}
	
	@Override
	public String getIdent() {
		return ACTION_TYPE;
	}

	@Override
	public String getName() {
		return ACTION_NAME;
	}

	/**
	 * Chooses a trap from the "state" result and maps the sender's status to a return code: a
	 * status of 0 gives return code 1, and any other status gives 0. For example, a caught
	 * exception gives -1 and so return code 0.
	 */
	@Override
	public ActionResult start(Map results, boolean isReport) {
		m_Logger.info( "Sending a Threshold Trap...");
		ActionResult actionResult = new ActionResult();
		int retStatus = 0;
		
		String szData = getStatus( results);
		// Only the exact lowercase "off" selects the stop trap; a null state falls through to the
		// data trap, which reports it as "NA".
		if( "off".equals(szData)) {
		retStatus = sendThresholdStopTrap(results, szData);
		} else {
			retStatus = sendThresholdDataTrap( results, szData);
		}
		
		if(retStatus == 0 ) {
			m_Logger.info( "AlertAction Successfully sent the rule alert trap" );
			actionResult.setReturncode( new Long( 1L ) );
		} else {
			m_Logger.info( "ThresholdTrapAction Successfully sent the threshold condition trap" );
			actionResult.setReturncode( new Long( 0L ) );
		}
		

		// Start and end are set to one timestamp taken after the send, so the recorded span is
		// zero.
		Long currTime = new Long( System.currentTimeMillis( ) );
		
		
		actionResult.setStarttime( currTime );
		actionResult.setEndtime( currTime );
			
		return actionResult;
	}
	
	@Override
	public void stop() {
		
	}
	
	/**
	 * Fills three parallel arrays of thirteen entries, where index i in each array describes one
	 * variable binding, so an OID, its type byte and its value must share an index. Any exception,
	 * including one from the provider, is logged and turned into -1; otherwise the provider's
	 * result is returned.
	 */
	private int sendThresholdDataTrap( Map results, String status ) {
		m_Logger.info("Entering sendthresholdDataTrap()............");
		TrapProvider trapSender = Module.getTrapProvider( );
		String enterpriseOID = RULE_THRDATA_ENTERPRISE;
		int specificTrapType = RULE_THRDATA_TRAPNUMBER;
		String[] varBindOIDArray = new String[13];
		byte[] varBindTypeArray = new byte[13];
		String[] varBindStrValArray = new String[13];
		
		int retStatus = 0;
		String szData = null;
		
		try {
		
			szData= getDeviceIdent();
			// The string "ttnull" is handled the same as a missing device ident.
			if( szData == null ||  "ttnull".equals(szData)){
				szData = "NA";
			}
			varBindOIDArray[0] = RULE_THRDATA_DEVICEIDENT;
			varBindTypeArray[0] = 4;
			varBindStrValArray[0] = szData;

			varBindOIDArray[1] = RULE_THRDATA_RULEID;
			varBindTypeArray[1] = 4;
			varBindStrValArray[1] = Integer.toString( getRuleId() );

			varBindOIDArray[2] = RULE_THRDATA_RULENAME;
			varBindTypeArray[2] = 4;
			varBindStrValArray[2] = getRuleName();

			szData = getConditionString(results);
			if(szData==null) szData = "NA";
			varBindOIDArray[3] = RULE_THRDATA_CONDITION;
			varBindTypeArray[3] = 4;
			varBindStrValArray[3] = szData;

			szData= status;
			if(szData==null) szData = "NA";
			varBindOIDArray[4] = RULE_THRDATA_STATUS;
			varBindTypeArray[4] = 4;
			varBindStrValArray[4] = szData;

			szData = getField(results);
			if(szData==null) szData = "NA";
			varBindOIDArray[5] = RULE_THRDATA_FIELD;
			varBindTypeArray[5] = 4;
			varBindStrValArray[5] = szData; 

			szData= getValue(results);
			if(szData==null) szData = "NA";
			varBindOIDArray[6] = RULE_THRDATA_CURVALUE;
			varBindTypeArray[6] = 4;
			varBindStrValArray[6] = szData;
	
			szData= getStartTime(results);		
			if(szData==null) szData = "NA";	
			varBindOIDArray[7] = RULE_THRDATA_STARTTIME;
			varBindTypeArray[7] = 4;
			varBindStrValArray[7] = szData;
	
			szData= getDuration(results);		
			if(szData==null) szData = "NA";	
			varBindOIDArray[8] = RULE_THRDATA_DURATION;
			varBindTypeArray[8] = 4;
			varBindStrValArray[8] = szData;

			szData = getKeyValue(results);
			if(szData==null) szData = "NA";
			varBindOIDArray[9] = RULE_THRDATA_KEY;
			varBindTypeArray[9] = 4;
			varBindStrValArray[9] =  szData; 

			szData = getSourceValue(results);
			if(szData==null) szData = "NA";
			varBindOIDArray[10] = RULE_THRDATA_SOURCE;
			varBindTypeArray[10] = 4;
			varBindStrValArray[10] =  szData; 
			

			// No null check is needed here because getDeviceDetails and getDataModelProperty
			// always return a non-null string.
			szData = getDeviceDetails(results);
			varBindOIDArray[11] = RULE_THRDATA_DEVICEDETAILS;
			varBindTypeArray[11] = 4;
			varBindStrValArray[11] = szData; 
			
			// The additional info is read from the data point by reflection, so it is "NA" when
			// there is no data point or it has no such getter.
			szData = getDataModelProperty(results,"getAdditionalInfo");
			varBindOIDArray[12] = RULE_THRDATA_ADDITIONALINFO;
			varBindTypeArray[12] = 4;
			varBindStrValArray[12] = szData; 
	
			m_Logger.info("ThresholdTrapAction Sending threshold trap for the key:"+szData);
			retStatus = trapSender.sendTrap( enterpriseOID, specificTrapType,
								varBindOIDArray, varBindTypeArray, varBindStrValArray );
		} catch(Exception e ) {
		    m_Logger.error( "Error while sending threshold trap! Details ->", e );
		    retStatus = -1;
		}
	return retStatus;			
	}

	/**
	 * Uses the same parallel-array layout as the data trap, but with four bindings: device ident,
	 * rule id, rule name and stop time. Exceptions become -1 here too.
	 */
	private int sendThresholdStopTrap( Map results, String status ) {
		TrapProvider trapSender = Module.getTrapProvider( );
		String enterpriseOID = RULE_THRSTOP_ENTERPRISE;
		int specificTrapType = RULE_THRSTOP_TRAPNUMBER;
		String[] varBindOIDArray = new String[4];
		byte[] varBindTypeArray = new byte[4];
		String[] varBindStrValArray = new String[4];
		
		int retStatus = 0;
		String szData = null;
		
		try {
				
			szData = getDeviceIdent();
			// "ttnull" is treated like a missing device ident, as in the data trap.
			if( szData == null ||  "ttnull".equals(szData)){
				szData = "NA";
			}
			varBindOIDArray[0] = RULE_THRSTOP_DEVICEIDENT;
			varBindTypeArray[0] = 4;
			varBindStrValArray[0] = szData;

			varBindOIDArray[1] = RULE_THRSTOP_RULEID;
			varBindTypeArray[1] = 4;
			varBindStrValArray[1] = Integer.toString( getRuleId() );

			varBindOIDArray[2] = RULE_THRSTOP_RULENAME;
			varBindTypeArray[2] = 4;
			varBindStrValArray[2] = getRuleName();

			szData= getStopTime(results);	
			if(szData==null) szData = "NA";
			varBindOIDArray[3] = RULE_THRSTOP_STOPTIME;
			varBindTypeArray[3] = 4;
			varBindStrValArray[3] = szData;

			m_Logger.info("ThresholdTrapAction Sending threshold trap");
		retStatus = trapSender.sendTrap( enterpriseOID, specificTrapType,
								varBindOIDArray, varBindTypeArray, varBindStrValArray );
		} catch(Exception e ) {
		    m_Logger.error( "Error while sending threshold trap! Details ->", e );
		    retStatus = -1;
		}
	return retStatus;			
	}	
	/**
	 * Each of these helpers reads one named entry through getValueFromResult, so each may return
	 * null when no result holds that entry.
	 */
	private  String getStatus(Map results)
	{
		return getValueFromResult(results,"state");
	}
	private  String getValue(Map results)
	{
		return getValueFromResult(results,"datavalue");
	}
	private String getDuration(Map results)
	{
		return getValueFromResult(results,"duration");
	}	
	private String getStartTime(Map results)
	{
		return getValueFromResult(results,"startTime");
	}
	private String getStopTime(Map results)
	{
		return getValueFromResult(results,"stopTime");
	}	
	private String getConditionString(Map results)
	{
		return getValueFromResult(results,"conditionString");
	}
	private String getField(Map results)
	{
		return getValueFromResult(results,"field");
	} 
	
	/**
	 * Prefers the data point's key display name over its raw key, and returns an empty string when
	 * no data point is found.
	 */
	private String getKeyValue(Map results)
	{
		DataModel dataModel = (DataModel)getObjFromResult(results,"datapoint");
		if(dataModel!=null)
		{

			if(dataModel.getKeyDisplayName()!=null)
			{
				return dataModel.getKeyDisplayName();
			}
			return dataModel.getKey();
		}
		return "";
	
	}
	 
	private String getSourceValue(Map results)
	{
		return getValueFromResult(results,"actionString");
	}
	/**
	 * Joins the device name and IP with a bar; each part is "NA" when it is not available, so a
	 * missing data point gives "NA|NA".
	 */
	private String getDeviceDetails(Map results)
	{
		return new StringBuffer(getDataModelProperty(results,"getDeviceName"))
		.append("|")
		.append(getDataModelProperty(results,"getDeviceIP"))
		.toString();
		
	}
	// Invokes the named no-argument getter on the data point via reflection
	private String getDataModelProperty(Map results, String methodName)
	{
		// Returns "NA" when there is no data point, when the getter is missing or throws, or when
		// it returns null; otherwise it returns the toString of the getter's result.
		DataModel dataModel = (DataModel)getObjFromResult(results,"datapoint");
		String value = "NA";
		Method method = null;
		Object result = null;
		
		if(dataModel!=null)
		{
			try
			{
				 // A null parameter-type array asks for a public method that takes no arguments,
				 // and a null argument array invokes it with none.
				 method = dataModel.getClass().getMethod(methodName, null);
				 result = method.invoke(dataModel, null);
				 
				 if(result!=null)
				 {
					 value = result.toString();
					 
				 }
				 m_Logger.debug("method "+methodName+ " = "+value);
			}
			catch (Exception e)
			{
				m_Logger.error("Exception occured executing the method "+methodName,e);
			}
		}
		if(value==null)
		{
			value="NA";
		}
		return value;
	}
	/**
	 * Walks the map's values in the map's iteration order and returns the string form of the first
	 * non-null value for param, skipping null results and results without it. Returns null when
	 * results is null or no result holds param.
	 */
	private String getValueFromResult(Map results,String param)
	{
		if(results!=null)
		{	EvaluationResult eResult=null;
			for(Iterator it = results.values().iterator();it.hasNext(); )
			{
				eResult = (EvaluationResult)it.next();
				if(eResult!=null)
				{
					Object o = eResult.get(param);
					if(o!=null)
					{
						return o.toString();
					}
				}
			}
		}
		
		
		return null;
	}	
	/**
	 * Unlike getValueFromResult, this consults only the first non-null EvaluationResult: its value
	 * for param is returned even when null, and later results are never checked.
	 */
	private Object getObjFromResult(Map results,String param)
	{
		if(results!=null)
		{
			EvaluationResult eResult;
			
			for(Iterator it = results.values().iterator();it.hasNext(); )
			{
				eResult = (EvaluationResult)it.next();
				if(eResult!=null)
				{
					return eResult.get(param);
				}
			}
		}
		
		return null;
		
	}	
}
