/*
 * Groups rules in a map keyed per rule and runs them in turn, with schedule and device attributes
 * carried through plain accessors. run records each rule in currentRule before running it, so stop
 * reaches the rule being executed or, after run ends, the last one run. The operator decides
 * whether every rule runs or the first success ends the pass.
 */
package mod.adm.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
*  This class gathers a set of rules and runs them.
*/
public class RuleSet {
	/**
	 * Maps each rule key to its Rule; as a HashMap it gives run and getRules no fixed order.
	 */
	private Map rule = new HashMap();
	private String name = null;
	private String ident = null;
	private int rulesetId = 0;
	private String deviceIdent = null;
	private String deviceType = null;
	private Long startDate = null;
	private Long endDate = null;
	private String recurrence = null;
	private boolean active = false;
	private boolean inProgress = false;
	private boolean bDefault = true;
	private boolean executable = false;
	private boolean scheduled = false;
	/**
	 * Only the exact string "any" stops run early; any other value, including the default "all",
	 * runs every rule.
	 */
	private String operator="all";
	/**
	 * Null until the first run, and left pointing at the last rule run after run returns.
	 */
	private Rule currentRule = null;
	private List lstTekcfgSettings = null;
	private Logger m_Logger = Logger.getLogger(RuleSet.class.getName());
    /**
     * 
     * @return the number of rules in the ruleset
     */
	public synchronized long size(){ return rule.size(); }
	/**
	 * Executes the ruleset by iterating and executing every rule found in the ruleset's 
	 * repertoire of rules. When the operator is "any" and one of the rules has been
	 * executed with success, no further rules are run.
	 */
	public void run() {
		boolean bRunRule = false;
		Set entries = rule.entrySet();
		Iterator it = entries.iterator();
		m_Logger.info("Starting RuleSet --> "+name);
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			currentRule = (Rule) entry.getValue();
			// Null values in the map are skipped.
			if (null != currentRule ){
				m_Logger.info("\t\tRunning rule " + currentRule.getName() );
				bRunRule = currentRule.run();
				// With "any", rule 1 returning false and rule 2 returning true stops the pass
				// before rule 3; with "all" the results are ignored.
				if (operator.equals("any") && bRunRule){
					m_Logger.info("Rule "+currentRule.getName()+" was executed. Not running any more rules");
					break;
				}
			}
		}
	}
	/**
	 * Returns a new list, so callers can change it without touching the map, but the Rule objects
	 * themselves are shared.
	 */
	public List getRules(){
		List lstRetVal = new ArrayList();
		lstRetVal.addAll(rule.values());
		return lstRetVal;
	}
	/**
	 * Stops the execution of the current rule, if there is one.
	 */
	public void stop() { if(null != currentRule) currentRule.stop(); }
	/**************************************************************************
	 *                          Simple getters and setters
	 **************************************************************************/
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }
	public Long getEndDate() { return endDate; }
	public void setEndDate(Long endDate) { this.endDate = endDate; }
	public String getIdent() { return ident; }
	public void setIdent(String ident) { this.ident = ident; }
	public boolean isInProgress() { return inProgress; }
	public void setInProgress(boolean inProgress){this.inProgress = inProgress;}
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getOperator() { return operator; }
	public void setOperator(String operator) {this.operator = operator; }
	public String getRecurrence() {return recurrence; }
	public void setRecurrence(String recurrence) {this.recurrence = recurrence; }
	/**
	 * Returns the live map; setRule(Map) replaces it outright, and later run calls use the
	 * replacement.
	 */
	public Map getRule() { return rule; }
	public void setRule(Map rule) { this.rule = rule; }
	/**
	 * Null when the key is absent or mapped to null.
	 */
	public Rule getRule(String key) {
		Object obj = rule.get(key);
		if (obj != null) 
			return(Rule)obj;
		return null;
	}
	public void setRule(String key, Rule r) { rule.put(key, r); }
	public Long getStartDate() { return startDate; }
	public void setStartDate(Long startDate) { this.startDate = startDate; }
	public boolean isDefault() { return bDefault; }
	public void setDefault(boolean bDefault) { this.bDefault = bDefault; }
	public List retriveTekCfgSettings(){ return lstTekcfgSettings; }
	public boolean isExecutable() { return executable; }
	public void setExecutable(boolean addToSchedule) 
	{ executable = addToSchedule; }
    public String getDeviceIdent() { return deviceIdent; }
    public void setDeviceIdent(String deviceIdent)
    { this.deviceIdent = deviceIdent; }
    public final String getDeviceType() { return deviceType; }
    public final void setDeviceType(String deviceType) 
    { this.deviceType = deviceType; }
    public boolean isScheduled() { return scheduled; }
    public void setScheduled(boolean scheduled) { this.scheduled = scheduled; }
    public int getRulesetId(){ return rulesetId; }
    public void setRulesetId(int rulesetId){ this.rulesetId = rulesetId; }
}
