/*
 * Groups the conditions listed for one criterion in module options and folds their evaluate
 * results into one value. The constructor reads the "operator" option, defaulting to "all", and
 * loads each listed condition, skipping any whose construction throws. evaluate counts the seen
 * and the newly true conditions and applies the operator. addActionFlag marks every loaded
 * condition with action=1.
 */
package mod.adm.rules;

import com.tektools.kernel.Module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Criterion implements Serializable
{      		
  
	static final long serialVersionUID = -8282671625696370064L;
	
	private String ident = "na";	
	
    private static Logger m_Logger = Logger.getLogger(Criterion.class.getName());
    
	private List m_lstConds = null;
    
	private Rule m_ParentRule = null;
		
    /**
     * Only "any" and "all" are recognised. Any other value makes evaluate return 0 unless every
     * condition reports already-seen.
     */
    private String m_Operator = "all";
    
       
    public Criterion(String szCondIdent, Rule parentRule) throws InvalidCriterionException
    {
        m_lstConds = new ArrayList();
        m_ParentRule=parentRule;
        // A null ident or a null parent rule both end in the exception; the list is created before
        // that check.
        if( szCondIdent == null )
        		throw new InvalidCriterionException("Unable to create criterion!");
            
        if ( parentRule != null )        
        {
            String szTemp=null;
            setIdent(szCondIdent);
        		szTemp = Module.getOption("criterion." + getIdent() + "." + "operator");
        		if( szTemp != null )
        			m_Operator = szTemp ;
        			       
        		loadCriterion();
    		}
        else
        {
        	 	throw new InvalidCriterionException("Unable to create criterion!");
        }
    }
    
    public String getIdent()
    {
        return ident;
    }
    
    private void setIdent(String ident)
    {
        this.ident = ident;
    }
    
    public int evaluate()
    {
	/* Return values:
       	0:	Criterion returns false
       	1:	Criterion returns true
       	-1:	Returns true, but has already been seen
      */	
    		
    	  int nSeenIt = 0;
        int nSuccess = 0;
    		int nVal = 0;
    		
        // An empty list counts as true, including one where every condition failed to load.
        if (m_lstConds.isEmpty())
        {	
        		// if there are no conditions associated to criterion
        		// then return true
            return 1;
        }
        
       	if( m_Logger.isDebugEnabled() )
    		m_Logger.debug("\t\tEvaluating Criterion -- > ");
       	
        for (int i = 0; i < m_lstConds.size(); i++)
        {
            Condition s= (Condition) m_lstConds.get(i);
            if( s == null )
            {
                m_Logger.debug("Null Condition");
                continue;
            }
            // Results other than -1 and 1 add to neither count.
            nVal = s.evaluate();
            
           	if( nVal == -1)
           		nSeenIt++;
           		
           	else
           		if( nVal == 1 )
           			nSuccess += nVal;
        }
       
        // Example with three conditions: -1,-1,-1 returns -1; 1,-1,1 returns 1 under either
        // operator; -1,-1,0 returns 0 under "all" and also under "any", because seen results don't
        // count as successes.
        if( nSeenIt == m_lstConds.size() )
        {	
        		m_Logger.debug("Criterion reporting seenit");
        		return -1;	//true, already seen
        }
        
        if( m_Operator.equals("any") )
        {
        		if( nSuccess > 0)
          	{
        			m_Logger.debug("Atleast one condition returned true");
        			return 1;						
        		}
       	}
        else 
        		if( m_Operator.equals("all") )
        			if( nSuccess + nSeenIt == m_lstConds.size() )
        			{
        			m_Logger.debug("All conditions returned true");
        			return 1;						
        			}
         
       	return 0;
        
    }
    
    public Rule getRule( )
    {
    		return m_ParentRule;
    }
    
    
    public List retrieveConditions( )
    {
    		return m_lstConds;
    }
    
    public String retrieveOperator( )
    {
    		return m_Operator;
    }
    
    public void addActionFlag()
    {
        Condition c = null;
        
        if (m_lstConds != null)
        {
            for (int i = 0; i < m_lstConds.size(); i++)
            {
                c = (Condition) m_lstConds.get(i);
                // Writes into each condition's own parameter map, so the flag is visible through
                // that condition's getValue and getParams.
                c.setValue("action", "1");
            }
        }
    }
    
    private void loadCriterion()
    {
				Condition condition = null;
		    
		    String[] szSConds = Module.getMultiOption("criterion." + getIdent() + "." + "condition");
		    if (szSConds != null)
		    {
		    		for(int i = 0; i < szSConds.length; i++)
		    		{
		    			try
		    			{
		    				// A condition that fails to build is logged and left out, so the list
		    				// can be shorter than the configured count.
		    				condition = new Condition(szSConds[i], m_ParentRule);
		    				m_lstConds.add(condition);
		    			}
		    			catch (Exception e)
		            {
		            		m_Logger.error("Criterion Error: Unable to load Condition --> " + szSConds[i] + ". Details ", e);
		            }
		    		}
		    }
    }

}
