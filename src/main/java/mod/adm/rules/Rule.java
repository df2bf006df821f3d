package mod.adm.rules;

import com.tektools.agent.policy.EvaluationResult;

import data.adm.rules.ActionResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Into this class there are gathered the elements needed to make a rule 
 * work: its criteria, its consequences and the evaluation and action
 * results.
 */
public abstract class Rule implements Serializable
{
	protected String name = null;
	protected String ident = null;
	protected int ruleId = 0;
	protected boolean active = false;
	protected boolean inProgress = false;
	protected boolean report = true;
	/**
	 * Keyed by condition ident; clearOutResults walks this map.
	 */
	protected Map evalResult = new HashMap();
	/**
	 * Only "any" changes how RuleSet treats this rule's result.
	 */
	protected String operator="all";
	protected Map actionResult = new HashMap();
	/**
	 * Both device fields default to the literal "ttnull" rather than null.
	 */
	protected String deviceIdent = "ttnull";
	protected String deviceType = "ttnull";
	
	/*
	 * The Criterion objects of this rule.
	 */
	protected List m_lstCriteria = new ArrayList();
	/*
	 * The Consequence objects of this rule.
	 */
	protected List m_lstConsequence = new ArrayList();
	/**
	 * Runs the rule.
	 */
	public abstract boolean run();
	/**
	 * Takes the Criterion that will be validated later.
	 * @param criterion Criterion object
	 * @return true if success
	 */
	public boolean addCriterion(Criterion criterion)
	{
		// A null criterion is rejected with false. Duplicates are accepted.
		boolean bRetVal = true;
		if ( null != criterion )
			m_lstCriteria.add(criterion);
		else
			bRetVal = false;
		return bRetVal;
	}
	/**
	 * Takes the Consequence that has to be executed.
	 * @param consequence Consequence object
	 * @return true if success
	 */
	public boolean addConsequence(Consequence consequence)
	{
		boolean bRetVal = true;
		if ( null != consequence )
			m_lstConsequence.add(consequence);
		else
			bRetVal = false;
		return bRetVal;
	}
   /**
    * @return Returns the evalResult map.
    */
   public Map getEvalResult()
   {
      return evalResult;
   }
   /**
    * @param evalResult The evalResult to set.
    */
   public void setEvalResult(Map evalResult)
   {
      // Replaces the map reference; clearOutResults later acts on whatever map is set here.
      this.evalResult = evalResult;
   }
   
   /**
    * @return Returns the evalResult relative to the key parameter map .
    */
   public EvaluationResult getEvalResult(String ident)
   {
      // Null when no result is stored under ident.
      return (EvaluationResult)evalResult.get(ident);
   }
   /**
    * @param result The evalResult to set with a specific key.
    */
   public void setEvalResult(String key, EvaluationResult result)
   {
      this.evalResult.put(key, result);
   }
   /**
    * @return Returns the active.
    */
   public boolean isActive()
   {
      return active;
   }
   /**
    * @param active The active to set.
    */
   public void setActive(boolean active)
   {
      this.active = active;
   }
   /**
    * @return Returns the ident.
    */
   public String getIdent()
   {
      return ident;
   }
   /**
    * @param ident The ident to set.
    */
   public void setIdent(String ident)
   {
      this.ident = ident;
   }
   /**
    * @return Returns the inProgress.
    */
   public synchronized boolean isInProgress()
   {
      return inProgress;
   }
   /**
    * @param inProgress The inProgress to set.
    */
   public synchronized void setInProgress(boolean inProgress)
   {
      this.inProgress = inProgress;
   }
   /**
    * @return Returns the name.
    */
   public String getName()
   {
      return name;
   }
   /**
    * @param name The name to set.
    */
   public void setName(String name)
   {
      this.name = name;
   }
   /**
    * @return Returns the operator.
    */
   public String getOperator()
   {
      return operator;
   }
   /**
    * @param operator The operator to set.
    */
   public void setOperator(String operator)
   {
      this.operator = operator;
   }
   /**
    * @return Returns the report.
    */
   public boolean isReport()
   {
      return report;
   }
   /**
    * @param report The report to set.
    */
   public void setReport(boolean report)
   {	 
      this.report = report;
   }
   /**
    * @return Returns the actionResult.
    */
   public Map getActionResult()
   {
      return actionResult;
   }
   /**
    * @param actionResult The actionResult to set.
    */
   public void setActionResult(Map actionResult)
   {
      this.actionResult = actionResult;
   }
   /**
    * @return Returns the actionResult.
    */
   public ActionResult getActionResult(String key)
   {
      return (ActionResult)actionResult.get(key);
   }
   /**
    * @param value The actionResult to set a single object that is returned by a specific key.
    */
   public void setActionResult(String key, ActionResult value)
   {
      this.actionResult.put(key, value);
   }
   /**
    * @return the whole list of criteria
    */
	public List retrieveCriteria()
	{
		// Returns the live list, so changes affect this rule.
		return m_lstCriteria;
	}
	/**
	 * Retrieves the list of consequences related to the rules
	 * @return the whole list of consequences
	 */
	public List retrieveConsequences()
	{
		return m_lstConsequence;
	}
	/**
	 * Adds an action flag to every criterion of the rule
	 *
	 */
	public void addActionFlag()
	{
		// The list is protected and may be replaced by a subclass, so null is tolerated.
		if ( null != m_lstCriteria )
		{
			for(int i=0;i<m_lstCriteria.size();i++)
			{
				Criterion c = (Criterion)m_lstCriteria.get(i);
				c.addActionFlag();
			}
		}
	}
	/**
	 * Removes the evaluation results of this rule from the RuleEvalStore,
	 * where they are still the stored ones.
	 *
	 */
	protected void clearOutResults()
	{
		// RuleEvalStore removes an entry only when it is the same instance. A result stored after
		// this rule read its copy therefore survives. Because put() stores a clone, only objects
		// obtained from get() can match.
		Set entries = evalResult.entrySet();
		Iterator it = entries.iterator();
		while(it.hasNext()){
         	Map.Entry entry = (Map.Entry)it.next();
         	String szCondition = (String)entry.getKey();
         	EvaluationResult eResult = (EvaluationResult)entry.getValue();
         	RuleEvalStore.getRuleEvalStore().remove(szCondition, eResult);
        }
        
	}
	
    public String getDeviceIdent() {
        return deviceIdent;
    }
    
    public void setDeviceIdent(String deviceIdent)
    {
        this.deviceIdent = deviceIdent;
    }

    /**
     * Final, unlike the deviceIdent accessors, so subclasses cannot override it.
     */
    public final String getDeviceType()
    {
        return deviceType;
    }

    public final void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }
    
    /**
     * RuleSet.stop() forwards here for its current rule.
     */
    public abstract void stop();
    /**
     * @return Returns the ruleId.
     */
    public int getRuleId()
    {
      return ruleId;
    }
   /**
    * @param ruleId The ruleId to set.
    */
    public void setRuleId(int ruleId)
    {
      this.ruleId = ruleId;
    } 
    
}
