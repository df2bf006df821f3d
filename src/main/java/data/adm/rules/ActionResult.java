/*
 * Holds the outcome of one rule action and writes it as a row of sys_rules_action. Callers fill it
 * through the setters: rule id, start and end times, return code, return string, key/value data
 * and, optionally, a device ident. insertToDB then resolves a device id and calls
 * insertBySelectQuery, which builds and runs an INSERT ... SELECT against sys_rules. It finally
 * logs every field through printData. The device id comes either from a devices lookup on the
 * address after a delimiter in the device ident, or from the collectible.
 */
package data.adm.rules;

import com.tektools.kernel.persist.bean.BeanDbInsertable;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;
import com.tektools.utils.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class ActionResult extends BeanDbInsertable
{
	static final long serialVersionUID = -7140881556096284191L;
	
	// save to sys_rules_action
	private int ruleId;
	/**
	 * Boxed so an unset time stays null, in which case getDuration yields 0; a null start time is
	 * concatenated into the insert as the text null.
	 */
	private Long starttime;
	private Long endtime;
	/**
	 * The execution time that is logged and inserted comes from getDuration, not from this field.
	 */
	private Long executiontimeinms;
	private Long returncode;
	private String returnString;
    private String type;
	
    // key/value pairs written into the data column of sys_rules_action
    private Map data = new HashMap();
    private String name;
    
    
    /**
     * When this contains "##tt##", the text after the delimiter is taken as an IP address for a
     * device lookup; when it is null or lacks the delimiter, the collectible's device id is used.
     */
    private String m_deviceIdent = null;
    
    
	private static Logger m_Logger = Logger.getLogger( ActionResult.class.getName() );
	
	public ActionResult()
	{
		super();
	}
	
	public String getArchiveName()
	{
		return "policyReport";	
	}
	
	public boolean insertToDB(Collectible collectible)
	{
		// Stays -1 if the lookup finds no row or throws.
		int deviceId = -1;
        String delimString = "##tt##";
		
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;

        ResultSet rs = null;
        if (m_deviceIdent != null && m_deviceIdent.indexOf(delimString) != -1)
        {
            int index = -1;
            if ( (index = m_deviceIdent.indexOf(delimString)) != -1)
            {
                String selQuery = "";
                try
                {
                    con = dataMgr.getConnection();
                    index += delimString.length();
                    String deviceIpAddress = m_deviceIdent.substring(index, m_deviceIdent.length());
                    // Only devices that are not retired and whose hostOs is 'VMware VM' match; if
                    // several match, the first row returned wins.
                    selQuery = "select deviceId from devices where deviceIpAddress='" + dataMgr.normalizeSQLString(deviceIpAddress) + "' and hostOs = 'VMware VM'" +
                    " and retire <> 1"; 
                    rs = con.executeQuery(selQuery);
                    if (rs != null && rs.next())
                    {
                        deviceId = rs.getInt(1);
                    }
                    
                }
                catch (SQLException sqle)
                {
                    // The failure is only logged, so deviceId stays -1 and the insert below still
                    // runs with it.
                    m_Logger.error("SQLException caught (" + sqle.getMessage() + ") during selectFromDb of sql statement-->" + selQuery);
                }
                finally
                {
                    dataMgr.releaseConnection(con);
                }
            }
            else
            {
                deviceId = Integer.parseInt(m_deviceIdent);
            }
        }
        else
        {
            deviceId = collectible.getDeviceId();
        }
        
		// The insert runs before the logging, and true is returned whatever happened, since
		// insertBySelectQuery reports nothing back.
		insertBySelectQuery(deviceId);
		
		printData(deviceId);
		
		return true;
	}
	
	
	public Map getData()
	{
		return data;
	}
	
	/**
	 * Replaces the whole map, so later setData(key, value) calls write into the caller's map.
	 */
	public void setData(Map data)
	{
		this.data = data;
	}
	
	public void setData(Object key, Object value)
	{
		data.put(key,value);
	}
	
	public Object getData(Object key)
	{
		return data.get(key);
	}
	
	public Long getEndtime()
	{
		return endtime;
	}
	
	public void setEndtime(Long endtime)
	{
		this.endtime = endtime;
	}
	
	public Long getExecutiontimeinms()
	{
		return executiontimeinms;
	}
	
	public void setExecutiontimeinms(Long executiontimeinms)
	{
		this.executiontimeinms = executiontimeinms;
	}
	
	public Long getReturncode()
	{
		return returncode;
	}
	
	public void setReturncode(Long returncode)
	{
		this.returncode = returncode;
	}
	
	public Long getStarttime()
	{
		return starttime;
	}
	
	public void setStarttime(Long starttime)
	{
		this.starttime = starttime;
	}
	
	public int getRuleId()
	{
		return ruleId;
	}
	
	public void setRuleId(int ruleId)
	{
		this.ruleId = ruleId;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	public Long getDuration()
	{
		// Example: a start of 1000 and an end of 1750 give 750; if either is null the result is 0.
		if (starttime != null && endtime != null)
		{
			return new Long(endtime.longValue() - starttime.longValue());
		}
		else
		{
			return new Long(0);
		}
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getReturnString()
	{
		return returnString;
	}
	
	public void setReturnString(String returnString)
	{
		this.returnString = returnString;
	}
	
	/**
	 * Accepts "id-42" as 42 and "17" as 17; null, non-integer text, or "id-" followed by
	 * non-integer text gives -1.
	 */
	public int toInt(String ruleId)
	{
		int nRet = -1;
		if (ruleId != null)
		{
			if (ruleId.startsWith("id-"))
			{
				String sTemp = ruleId.substring(("id-").length(), ruleId.length());
				if (StringUtils.isInteger(sTemp))
					return Integer.parseInt(sTemp);

			}
			else if (StringUtils.isInteger(ruleId))
			{
				return Integer.parseInt(ruleId);
			}
		}
		return nRet;
		
	}
	
	
	public void printData(int deviceID)
	{
		m_Logger.info("deviceID " + deviceID);
		m_Logger.info("ruleId " + ruleId);
		m_Logger.info("starttime " + starttime);
		m_Logger.info("endtime " + endtime);
		m_Logger.info("executiontimeinms " + getDuration());
		m_Logger.info("returncode " + returncode);
		m_Logger.info("returnString " + returnString);
		m_Logger.info("type " + type);
		m_Logger.info("data " + data);
		m_Logger.info("name " + name);
	}
	
	
	public void insertBySelectQuery(int deviceID)
	{
		// Each entry becomes a "key = value" line; the order follows HashMap iteration, so it is
		// not stable between runs.
		String stringData = "";
		String key = null;
		
		// Every key in data must be a String. Any other key type throws ClassCastException here,
		// even though setData(Object, Object) accepts it.
		Iterator l_Iterator = data.keySet().iterator();
		while(l_Iterator.hasNext())
		{
			key =(String)l_Iterator.next();
			stringData = stringData + key + " = " + data.get(key) + "\n";						
		}
		
		// The return string follows the data lines under an "OutPut: = " label.
		stringData = StringUtils.normalizeString(stringData) + "\nOutPut: = "+
		StringUtils.normalizeString(returnString);
		
		// The regex \\n matches a literal backslash followed by n, so escaped newline sequences in
		// the text become real line breaks.
		stringData = stringData.replaceAll("\\\\n","\n");
		
		// Applied to the finished text, which is then placed between single quotes in the
		// statement.
		stringData = DataManager.getInstance().normalizeSQLString(stringData);
		
		String query = null;
		// The rule name is copied from sys_rules, so no row is inserted when that table has no row
		// for ruleId. Values are positional: rule id, device id, name, start time, duration,
		// return code, text.
		query = "INSERT INTO sys_rules_action SELECT " + " " + ruleId + "," +	deviceID + ","
			+ "name," + starttime + "," + getDuration() + "," + returncode + "," +
			"\'" + stringData +  "\' " + "FROM sys_rules WHERE ruleId = " + ruleId; 
		
		m_Logger.info("in ActionResult query " + query);
		// Uses the inherited updateDb from BeanDbInsertable.
		updateDb(query);	
		
	}

    public String getDeviceIdent()
    {
        return m_deviceIdent;
    }
    
    
    public void setDeviceIdent(String ident)
    {
        m_deviceIdent = ident;
    }
    
    
    
    
    /**
     * On SQLException the query is logged and null is returned.
     */
    protected ResultSet selectFromDb(String query)
    {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        ResultSet rs = null;      
        try
        {
            con = dataMgr.getConnection();
            rs = con.executeQuery(query);
            
        }
        catch (SQLException sqle)
        {
            m_Logger.error("DbInsertable SQLException caught (" + sqle.getMessage() + ") during selectFromDb of sql statement-->" + query );
            return rs;
        }
        finally
        {
            dataMgr.releaseConnection(con);
        }

        return rs;
    }

    
	
}
