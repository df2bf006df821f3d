/*
 * Builds one action of a rule from module options and runs it. The constructor copies every option
 * listed under "consequence." plus the ident into both an ActionQuery and a parameter map. It then
 * asks ActionRegistry to create the Action from that query and hands the action the parent rule's
 * id, device ident and name. execute and stopExecution delegate to that action.
 */
package mod.adm.rules;

import com.tektools.agent.policy.Query;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;

import data.adm.rules.ActionResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import mod.adm.rules.action.Action;
import mod.adm.rules.action.ActionRegistry;

import org.apache.log4j.Logger;

public class Consequence implements Serializable
{
	
	    
    static final long serialVersionUID = -6051275155460482226L;

	 String m_szIdent = "na";
		
	 static Logger m_Logger = Logger.getLogger(Consequence.class.getName());
	
	 Action m_Action = null;
	
	 transient XmlPersistor m_Persistor = null;
	
	 Rule m_ParentRule = null;
	
	 ActionQuery m_Query = null;
	 
	 Map m_Parameters = new HashMap();
    
    public Consequence(String szIdent, Rule ParentRule ) throws InvalidConsequenceException
    {
    	
    		String szTemp = null;
    		m_ParentRule = ParentRule;
    		
    		m_Query = new ActionQuery();
    		// The query carries the ident under "name" before any options load; an option that is
    		// also called "name" replaces it.
    		m_Query.setValue("name", szIdent);
    		
        if( szIdent == null )
        {
    			// A null ident produces the message "Invalid Consequence - null".
    			throw new InvalidConsequenceException( szIdent );
        }
        try
        {
        		
        	    setIdent(szIdent);
        	    // The options must already be in the query when CreateAction reads it.
        	    loadConsequence(szIdent);
        	    // Query used to create the action        	    
        	    m_Action = ActionRegistry.CreateAction(m_Query);
        	    // Pass the ruleId, device ident and rule name of the parent rule to the action
       	    	m_Action.setRuleId(ParentRule.getRuleId());
		    		m_Action.setDeviceIdent(ParentRule.getDeviceIdent());
		    		m_Action.setRuleName(ParentRule.getName());
        	    m_Logger.warn("Consequence.cstr(): m_Action.getDeviceIdent-->"+m_Action.getDeviceIdent()+" rule name is : "+m_Action.getRuleName());
        	    
    		}
    		catch( Exception e )
    		{
    			m_Logger.error("Consequence unexpected error during initialization", e);
    			// szTemp is still null here, so every initialization failure gives the same
    			// "Invalid Consequence - null" message; the cause appears only in the log.
    			throw new InvalidConsequenceException( szTemp ); 
    		}
    }
    
    public Rule getRule( )
	{
		return m_ParentRule;
	}
		
	public void setIdent(String szIdent)
	    {
	        if (szIdent != null)
	        {
	                m_szIdent = szIdent;
	        }
	    }
	
	    public String getIdent()
	    {
	        return m_szIdent;
	    }
   
    public ActionResult execute(Map results)
    {
       return( m_Action.start(results, false ) );
    }
    
	
	public void stopExecution()
	{
		if( m_Action!= null)
			m_Action.stop();
	}
			
	public Map retrieveParameters( )
	{
		// Returns the live map, so changes the caller makes show up in later calls.
		return m_Parameters;
	}
	
	private void loadConsequence(String szIdent)
    {
		
    	
        if (szIdent == null)
            return;
        
           
        String[] szParams = Module.getMultiOption("consequence." + szIdent );
        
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
               
                // Uses the same naming rule as conditions: the text after the last dot, e.g.
                // "consequence.a1.type" gives "type".
                szName = szParam.substring(szParam.lastIndexOf('.') + 1, szParam.length());
                m_Logger.info("      \t\t " + szName + " = " + szValue);
                m_Query.setValue(szName, szValue);
                m_Parameters.put(szName, szValue);
            }
        }
    }
	

	
	
	 /**
	  * A non-static inner class, so each instance belongs to its Consequence. It always reports
	  * itself as new and ignores setIsNew.
	  */
	 class ActionQuery extends Query
	 {
	 		static final long serialVersionUID = -8755828212131985839L;
	
	  	private HashMap m_Params = new HashMap();
	  
	    public boolean getIsNew()
	    {
	        return true;
	    }
	    
	    public void setIsNew(boolean bVal)
	    {
	    		//no-op
	    }
	 
		  public void setValue(String name, String value)
	    {
	        m_Params.put(name, value);
	    }
	    
		  @Override
		  public String getValue(String name)
	    {
	        Object o = m_Params.get(name);
	        
	        try
	        {
	            if (o == null)
	                return null;
	            
	            return (String) o;
	        }
	        
	        catch (ClassCastException cE)
	        {
	            m_Logger.error("Consequence ERROR: ", cE);
	            return null;
	        }
	    }
		  
		  public Map getParams()
		    {
				     // Returns a shallow copy, so callers can't add or remove the query's own
				     // parameters.
				     return (Map) m_Params.clone();
		    }
		  
		 
	 }
	
}
