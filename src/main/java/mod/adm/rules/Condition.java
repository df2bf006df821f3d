/*
 * Loads a rule condition's parameters from module options and reports whether its latest
 * evaluation result is new and true. The constructor fills the parameter map from the options
 * listed under "condition." plus the ident, then adds the parent rule's device ident and device
 * type. When the parent rule is active, it also registers the condition in MCStore under its
 * "module" parameter. evaluate reads the condition's EvaluationResult from RuleEvalStore, passes
 * it to the parent rule, and compares its timestamp with the one remembered from the previous
 * call. Criterion combines these results across its conditions.
 */
package mod.adm.rules;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.agent.policy.Query;
import com.tektools.kernel.Module;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class Condition extends Query implements Serializable
{
	private HashMap parameters = null;
	/**
	 * Timestamp of the last result seen. It starts at -1, so the first result always counts as
	 * new, even one without a timestamp, which is read as 0.
	 */
	private long m_lTimeStamp = -1;
	private EvaluationResult m_EvalRetData = null;
	private static Logger m_Logger = Logger.getLogger(Condition.class.getName());
	private String m_szIdent = null;
	private Rule m_ParentRule = null;
	private boolean m_isNew = true;
	/**
	 * Cleared only by an "analyze" option equal to "false"; evaluate then returns 1 without
	 * reading any result.
	 */
	private boolean m_bAnalyze = true;

	private static final long serialVersionUID = 7070334821981132939L;
  
	 public Condition()
    {
        super();
        parameters=null;
    }
  
	 public Map getParams()
    {
        // Returns a shallow copy, so adding or removing keys doesn't touch the condition's own
        // map, unlike getParameters.
        if (parameters != null)
            return (Map) parameters.clone();
        else
            return null;
    }
	
	
  
    public Condition(String szIdent, Rule parentRule)
    {
    	
    		m_ParentRule = parentRule;
    	
        m_Logger.info("                     \t Loading condition --->"+szIdent);
        // With a null ident, parameters stays null and nothing is registered.
        if(szIdent == null)
            return;
        
     
        parameters = new HashMap();
        // The map must exist before loadCondition fills it. The keys put after the load override
        // any loaded option with the same name.
        loadCondition(szIdent);
        m_szIdent = szIdent;        
        String szModule = (String)parameters.get("module");
        parameters.put("ident", szIdent);
        parameters.put("deviceIdent",parentRule.getDeviceIdent());
        parameters.put("deviceType", parentRule.getDeviceType());
        // Registration needs both an active parent rule and a "module" option.
        if (m_ParentRule.isActive() && szModule != null)
        	    MCStore.getInstance().add(szModule, this);
        
    }
    
    public void setValue(String name, String value)
    {
        parameters.put(name, value);
    }
    
    @Override
    public String getValue(String szParam)
    {
        Object o = parameters.get(szParam);
        try
        {
            if (o == null)
                return null;
            // A non-String value is logged and reported as null rather than thrown.
            return (String) o;
        }
        catch (ClassCastException cE)
        {
            m_Logger.error("Condition: Class Cast Error", cE);
            return null;
        }
    }
    
    public String getIdent()
    {
        return m_szIdent;
    }
    
    public int evaluate()
    {
        long lTimeStamp = -1;
        Object objVal = null;
        boolean bRetVal = false;
        /*	Return values:
       	0: Condition is false
       	1: Condition is true
       	-1: Condition returns true, but has already been seen
      */
        
        try
        {
            
            m_Logger.debug("Evaluating Condition --> " + m_szIdent);
            if (!needToAnalyze())
            {
                m_Logger.debug("Condition analyze set to false, so returning a true value");
                return 1;				// true
            }
            
            // When the store holds no result for this ident, the condition counts as false.
            objVal = RuleEvalStore.getRuleEvalStore().get(m_szIdent);
            
            if (objVal == null)
                return 0;
						
            
            m_EvalRetData = (EvaluationResult) objVal;
            
            m_Logger.info( "Result for Condition : " + m_szIdent + " = " + m_EvalRetData.toString());
            m_ParentRule.setEvalResult(m_szIdent, m_EvalRetData);
            
            Long lVal = (Long) m_EvalRetData.get("timestamp");
            if (lVal != null)
                lTimeStamp = lVal.longValue();
            else
                lTimeStamp = 0;
            
            m_Logger.debug("\tThe timestamp for this eval result = " + Long.toString(lTimeStamp));
            
            Boolean bVal = (Boolean)  m_EvalRetData.get("retvalue");
            
            bRetVal = (bVal == null)?false:bVal.booleanValue();
            
            // Example: with m_lTimeStamp at -1, a true result stamped 100 returns 1 and stores
            // 100. The next call seeing the same stamp returns -1, and a later true result stamped
            // 200 returns 1 again. A false result updates the stored stamp the same way and
            // returns 0 in both cases.
            if (lTimeStamp != m_lTimeStamp)
            {
                m_lTimeStamp = lTimeStamp;
                
                if (bRetVal == true)
                {
                    m_Logger.debug("\tReturn Value = TRUE");
                    return 1;
                }
                else
                {
                    m_Logger.debug("\tReturn Value = FALSE");
                    return 0;
                }
            }
            else // This eval result has already been seen/processed
            {
                if (bRetVal == true)
                {
                    m_Logger.debug("\tReturn Value = SEENIT");
                    return -1;
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a stored object that isn't an EvaluationResult or a timestamp
            // that isn't a Long, is logged and yields 0.
            m_Logger.error("Condition Unexpected error in evaluate", e);
        }
        
        m_Logger.debug("\tReturn Value = FALSE");
        return 0;
    }
    
    public boolean getIsNew()
    {
        return m_isNew;
    }
    
    public void setIsNew(boolean bVal)
    {
        m_isNew = bVal;
    }
    
    public HashMap getParameters()
    {
        return parameters;
    }
    
    public void setParameters(HashMap parameters)
    {
        this.parameters = parameters;
    }
  
    private boolean needToAnalyze()
    {
        
        return m_bAnalyze;
    }
    
    private void loadCondition(String szIdent)
    {
       
        if (szIdent == null)
            return;
        
        String[] szParams = Module.getMultiOption("condition." + szIdent);
        
        if (szParams == null)
            return;
        
        String szParam = null;
        String szValue = null;
        String szName = null;
        
        for (int i = 0; i < szParams.length; i++)
        {
            szParam = szParams[i];
            if (szParam != null)
            {
                szValue = Module.getOption(szParam);
                // Keeps the text after the last dot as the parameter name, e.g.
                // "condition.c1.module" gives "module". A key without a dot is used whole.
                szName = szParam.substring(szParam.lastIndexOf('.') + 1, szParam.length());
                m_Logger.info("      \t\t\t " + szName + " = " + szValue);
                parameters.put(szName, szValue);
                
                // Only the exact lower-case value "false" turns analysis off.
                if (szName.equals("analyze") && szValue.equals("false"))
                {
                    
                    m_Logger.info("Setting analyze = false");
                    m_bAnalyze = false;
                    
                }
            }
        }
        
        
    }
}
