package mod.adm.rules;

import com.tektools.kernel.Module;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Reads rule sets, rules, criteria and consequences from tekcfg options, and writes them back as
 * tekcfg entry strings.
 */
public class RuleSetReader 
{
	private static Logger m_Logger = Logger.getLogger(RuleSetReader.class.getName());
	
    public RuleSetReader()
    {}
    
    
	/**
	 * loadRuleSets
	 * 
	 * Retrieves all rule sets, rules, criterion, conditions, consequences and parameters for each
	 * according to the module's config file (tekcfg). Creates a List containing
	 * instantited RuleSets.
	 * 
	 * @return List - List of fully populated RuleSets
	 */
	public static List loadRuleSets()
	{
		
		String szRuleSets[] = null; // array of rulesets from tekcfg
		String szRules[]    = null; // array of rules from tekcfg
		String szTemp       = null;
		
		List lstRetVal      = new ArrayList();
		boolean bRuleSetHasConseqs = false;
		boolean bScheduled = false;
		
		
		// get array of rulesets from tekcfg
		m_Logger.info("Loading rulesets...");
		
		szRuleSets =  Module.getMultiOption("module." + Module.getType() + ".ruleset");
		if (szRuleSets == null) {
			m_Logger.info("No rulesets defined.");
			// Returns null rather than an empty list when no rule sets are configured. If every
			// configured set has no rules, the result is an empty list instead.
			return null;
		}
		
		for (int i = 0; i < szRuleSets.length; i++)
		{
			RuleSet ruleset = new RuleSet();
			m_Logger.info("---------------------------");
			m_Logger.info("    \t\tRuleSet    \t\t  ");
			m_Logger.info("---------------------------");
			
			// get name of ruleset from tekcfg
			szTemp = Module.getOption("ruleset." + szRuleSets[i] + "." + "name");
			ruleset.setName(szTemp);
			m_Logger.info("      Name: " + szTemp);
			
			// set ident
			m_Logger.info("      Ident: " + szRuleSets[i]);
			ruleset.setIdent(szRuleSets[i]);
			
			// set ruleset ID
			szTemp = Module.getOption("ruleset." + szRuleSets[i] + "." + "rulesetId");
			if (szTemp == null)
				szTemp = "0";
			// A non-numeric rulesetId throws NumberFormatException, which is not caught here, so
			// loading stops for every rule set. An absent key becomes 0.
			ruleset.setRulesetId(Integer.parseInt(szTemp));	
			m_Logger.info("      RuleSet ID: " + szTemp);
			
			
			// get active status from tekcfg
			szTemp = Module.getOption("ruleset." + szRuleSets[i] + "." + "active");
			
			if (szTemp == null)
				szTemp = "0";
				
			// Only the exact string "1" activates the rule set. Any other value, including "true"
			// or " 1", leaves it inactive.
			if (szTemp.equals("1"))
			{ 
				ruleset.setActive(true);
				m_Logger.info("      Active: true");
			}
			else
			{
				m_Logger.info("      Active: false");
				ruleset.setActive(false);
			}
			
			// get deviceIdent
			szTemp = Module.getOption("ruleset." + szRuleSets[i] + "." + "deviceIdent");
			if (szTemp != null)
				ruleset.setDeviceIdent(szTemp);
			
			// get device type
			szTemp = Module.getOption("ruleset." + szRuleSets[i] + "." + "deviceType");
			if (szTemp != null)
				ruleset.setDeviceType(szTemp);
			
			// get start date
			szTemp = Module.getOption("ruleset." + szRuleSets[i] + "." + "startdate");
			if (szTemp != null)
			{	
				// A non-numeric date throws an uncaught NumberFormatException and ends the whole
				// load. An absent date is stored as null, and the log then shows "null".
				long l = Long.parseLong(szTemp);
				ruleset.setStartDate(new Long(l));
			}
			else
				ruleset.setStartDate(null);
			m_Logger.info("      StartDate: " + szTemp);	
			
			// get end date
			szTemp = Module.getOption("ruleset." + szRuleSets[i] + "." + "enddate");
			if (szTemp != null)
			{	
				long l = Long.parseLong(szTemp);
				ruleset.setEndDate(new Long(l));
			}
			else
				ruleset.setEndDate(null);
			m_Logger.info("      EndDate: " + szTemp);	
			
			// get default status from tekcfg
			szTemp = Module.getOption("ruleset." + szRuleSets[i] + "." + "default");
			if (szTemp == null)
				szTemp = "0";

			if (szTemp.equals("1"))
			{ 
				ruleset.setDefault(true);
				m_Logger.info("      Default : true");
			}
			else
			{
				m_Logger.info("      Default : false");
				ruleset.setDefault(false);
			}
			// check to see if this is a scheduled ruleset by checking for recurrence
			szTemp = Module.getOption("ruleset." + szRuleSets[i] + "." + "recurrence");
			
			if (szTemp != null)
			{
				// bScheduled is never reset, but setScheduled is only reached when a recurrence
				// exists, so it always passes true.
				bScheduled = true;
				ruleset.setRecurrence(szTemp);
				m_Logger.info("      Recurrence: "+  szTemp);	
				ruleset.setScheduled(bScheduled);
			}
			
			szTemp = Module.getOption("ruleset." + szRuleSets[i] + "." + "operator");
			if (szTemp != null)
			{
				ruleset.setOperator(szTemp);
				m_Logger.info("      Operator: " + szTemp);
			}
			
						
			// get array of rules from tekcfg
			szRules = Module.getMultiOption("ruleset." + szRuleSets[i] + "." + "rule");
			// A rule set with no rules is logged and left out of the returned list, so callers
			// never see it.
			if (szRules == null)
			{
				m_Logger.warn("      No rules found for Ruleset --> " + szRuleSets[i]);
				continue;
			}
			else
			{
				// Reset for every rule set because the flag is declared outside the loop; without
				// it, one rule set's consequences would make later ones executable.
				bRuleSetHasConseqs = false;
				for (int j = 0; j < szRules.length; j++)
				{
					try
					{
						m_Logger.info("      Loading rule --> " + szRules[j]);
						Rule r = CreateRule(szRules[j], ruleset.getDeviceIdent(),ruleset.getDeviceType());
						// A null rule, for example from a null identifier, is logged and not
						// added, and it cannot make the set executable.
						if (r != null)
						{
							// if there is at least  1 rule that has a consequence (a defined action)
							// set this bool to true, the rule set can then be marked as runnable
							if ((bRuleSetHasConseqs == false) && (r.retrieveConsequences() != null) && (r.retrieveConsequences().size() > 0))
								bRuleSetHasConseqs = true;
							
							ruleset.setRule(szRules[j], r);
						}
						else	
							m_Logger.error("      Unable to add rule --> " + szRules[j]);
					}
					catch (InvalidRuleException iRe) {
						m_Logger.error("      ERROR: Invalid Rule --> " +iRe.getMessage());
					}
				} // for (rules)
				
				// if there is at least 1 rule that has a consequence defined
				// mark the rule set as executable. That is, if it doesn't have
				// any consequences, the rule set is flagged as being non-runnable.
				if (bRuleSetHasConseqs)
				{
					// The flag is only ever set to true here, so a set with no consequences keeps
					// whatever default RuleSet has.
					ruleset.setExecutable(true);
				}
				
				lstRetVal.add(ruleset);
			}
			
		} // for (rulesets)
		
		
		return lstRetVal;
	}
	
	
	/**
	 * CreateRule
	 * 
	 * Constructs and initializes a rule object from tekcfg
	 * @param szRuleIdent - Identifier of the rule as defined in tekcfg
	 * @param deviceIdent - device identifier for the rule
	 * @param deviceType - device type for the rule
	 * @return Rule object, or null if the rule identifier is null
	 */
	public static Rule CreateRule(String szRuleIdent, String deviceIdent, String deviceType) throws InvalidRuleException
	{
		String szConds[]     = null;
		String szConseqs[]   = null;
		String szType = "default";
		String szTemp        = null;
		Rule rRetVal         = null;
		
		boolean bConsequence = false;

		// look up the plugin type
		szType = Module.getOption("rule." + szRuleIdent + "." + "type");
		if (szType == null)
			szType = "default";
				
		// create a rule...
		rRetVal = RuleRegistry.CreateRule(szType);

		
		if(deviceIdent != null)
			rRetVal.setDeviceIdent(deviceIdent);
		
		if(deviceType != null)
			rRetVal.setDeviceType(deviceType);
		
		// The type lookup and the device fields are applied before this check, so the registry is
		// still called when the identifier is null.
		if (szRuleIdent == null)
		{
			m_Logger.warn("      \t Rule Identifier is null!");
			return null;
		}
		
		// set ident
		rRetVal.setIdent(szRuleIdent);
		
		// get name of rule from tekcfg
		szTemp = Module.getOption("rule." + szRuleIdent + "." + "name");
		// A rule without a name gets "na", unlike a rule set, whose name may stay null.
		if (szTemp == null)
			szTemp = "na";
		rRetVal.setName(szTemp);
		m_Logger.info("      \t Name: " + szTemp);
		
		// get identifier from ruleset from tekcfg
		szTemp = Module.getOption("rule." + szRuleIdent + "." + "ruleId");
		// A missing ruleId becomes 0. A non-numeric one throws NumberFormatException, which
		// propagates out of loadRuleSets.
		if (szTemp == null)
			szTemp = "0";
		m_Logger.info("      \t RuleID: " + szTemp);
		rRetVal.setRuleId(Integer.parseInt(szTemp));
		
		// get active status from tekcfg
		szTemp = Module.getOption("rule." + szRuleIdent + "." + "active");
		
		if (szTemp == null)
			szTemp = "0";
			
		if (szTemp.equals("1"))
		{ 
			rRetVal.setActive(true);
			m_Logger.info("      \t Active: true");
		}
		else
		{
			m_Logger.info("      \t Active: false");
			rRetVal.setActive(false);
		}
		
		// get operator if defined
		szTemp = Module.getOption("rule." + szRuleIdent + "." + "operator");
		if (szTemp != null)
		{
			rRetVal.setOperator(szTemp);
			m_Logger.info("      Operator: " + szTemp);
		}
		
		// set report as true or false
		szTemp = Module.getOption("rule." + szRuleIdent + "." + "report");
		if (szTemp == null)
			szTemp = "0";
		
		// Report is false only for the exact value "0" or a missing key. Any other text, such as
		// "false", turns it on, which is the opposite of how "active" is read.
		if (szTemp.equals("0"))
		{
			rRetVal.setReport(false);
			m_Logger.info("      \t Report: false");
		}
		else
		{
			m_Logger.info("      \t Report: true");
			rRetVal.setReport(true);
		}
		
		// get array of criterion from tekcfg
		szConds = Module.getMultiOption("rule." + szRuleIdent + "." + "criterion");
		if (szConds != null)
		{
				for (int i = 0; i < szConds.length; i++)
				{
					try
					{
						m_Logger.info("      \t Loading Criterion --> " + szConds[i]);
						Criterion c = CreateCriterion(szConds[i], rRetVal);
						rRetVal.addCriterion(c);
					}
					catch (InvalidCriterionException ice) {
						m_Logger.error("      \t ERROR: Invalid Criterion " + szConds[i] + " specified for rule " + rRetVal.getName(), ice);
					}
				}
		}
		else
		{
			m_Logger.info("      \t No Criteria specified for Rule: " + szRuleIdent);		
		}
		
		// get array of consequences from tekcfg
		szConseqs = Module.getMultiOption("rule." + szRuleIdent + "." + "consequence");
		if  (szConseqs != null)
		{
				for (int j = 0; j < szConseqs.length; j++)
				{
					try
					{
						m_Logger.info("      \t Loading Consequence --> " + szConseqs[j]);
						Consequence c = CreateConsequence(szConseqs[j], rRetVal);
						// Set only after the consequence was built without throwing, so a rule
						// whose consequences are all invalid gets no action flag.
						bConsequence = true;
						rRetVal.addConsequence(c);
					}
					catch (InvalidConsequenceException ice) {
						m_Logger.error("      \t ERROR: Invalid Consequence " + szConseqs[j] + " specified for rule " + rRetVal.getName(), ice);
					}
				}
		}
		else 
		{
			m_Logger.info("      \t No Consequence specified for Rule: " + szRuleIdent);		
		}
		
		//get the action flag only if your rule has a consequence
		if (bConsequence) { 
				rRetVal.addActionFlag();
		}
		
		return rRetVal;
	}
	
	/**
	 * CreateCriterion
	 * 
	 * Constructs and initializes a criterion object from tekcfg
	 * @param szCondIdent - Identifier of the criterion as defined in tekcfg
	 * @return Criterion object (non-null)
	 */
	public static Criterion CreateCriterion(String szCondIdent, Rule ParentRule) throws InvalidCriterionException
	{
		//construct just needs the ident an it will go get everything
		//else from the config file
		return new Criterion(szCondIdent, ParentRule);
	}
	
	
	/**
	 * CreateConsequence
	 * 
	 * Constructs and initializes a Consequence object from tekcfg
	 * @param szConsIdent - Identifier of the consequence as defined in tekcfg
	 * @return Consequence object (non-null)
	 */
	public static Consequence CreateConsequence(String szConsIdent, Rule ParentRule) throws InvalidConsequenceException
	{
		//construct just needs the ident an it will go get everything
		//else from the config file
		return new Consequence(szConsIdent, ParentRule);
	}
	
	
	/**
	 * getTekcfgRuleSet
	 * 
	 * Converts rule set object, it's rules/criterions/consequences into
	 * string representations in a format that can be stored in tekcfg
	 *
	 * @param ruleset - RuleSet to be converted into config stringlist
	 * @return List of Strings representing RuleSet (includes rules, 
	 *         criterion, conditions, consequences and parameters
	 */

	public static List getTekcfgRuleSet(RuleSet ruleset)
	{
		List lstRetVal = new ArrayList();
		String szEntry = null;
		String szRuleSetId = null;
		String szTemp = null;
		Long lTemp = null;
		List lstRules = null;
		List lstTemp = null;
		Rule r = null;
		
		if (ruleset == null)
			return null;
			
		// get ident of rule set
		szRuleSetId = ruleset.getIdent();
		
		// A rule set with no rules gives an empty list with no module entry, so the set disappears
		// from the written config.
		lstRules = ruleset.getRules();
		if (lstRules == null)
			return lstRetVal;
		
		if (lstRules.size() == 0)
			return lstRetVal;
			
		// output rule set and related objects to string list
		if (ruleset != null)
		{
			szEntry = "ruleset." + szRuleSetId;
			lstRetVal.add(szEntry);
			
			// ruleset active 
			szEntry = constructTekCFGFor("ruleset", szRuleSetId, "active", ruleset.isActive() ? "1":"0");
			lstRetVal.add(szEntry);
			
			// ruleset name (display name)
			szTemp = ruleset.getName();
			if (szTemp != null)
			{
				szEntry = constructTekCFGFor("ruleset", szRuleSetId, "name", ruleset.getName());
				lstRetVal.add(szEntry);
			}
			
			// start date
			lTemp = ruleset.getStartDate();
			if (lTemp != null)
			{
				szEntry = constructTekCFGFor("ruleset", szRuleSetId, "startdate", lTemp.toString());
				lstRetVal.add(szEntry);
			}
			
			// end date
			lTemp = ruleset.getEndDate();
			if (lTemp != null)
			{
				szEntry = constructTekCFGFor("ruleset", szRuleSetId, "enddate", lTemp.toString());
				lstRetVal.add(szEntry);
			}
			
			// recurrance
			szTemp = ruleset.getRecurrence();
			if (szTemp != null)
			{
				szEntry = constructTekCFGFor("ruleset", szRuleSetId, "recurrence", szTemp);
				lstRetVal.add(szEntry);
			}
			
			// ruleset ID, default flag, device and operator
			lstRetVal.add(constructTekCFGFor("ruleset", szRuleSetId, "rulesetId", Integer.toString(ruleset.getRulesetId())));
			lstRetVal.add(constructTekCFGFor("ruleset", szRuleSetId, "default", ruleset.isDefault() ? "1":"0"));
			if (ruleset.getDeviceIdent() != null)
				lstRetVal.add(constructTekCFGFor("ruleset", szRuleSetId, "deviceIdent", ruleset.getDeviceIdent()));
			if (ruleset.getDeviceType() != null)
				lstRetVal.add(constructTekCFGFor("ruleset", szRuleSetId, "deviceType", ruleset.getDeviceType()));
			if (ruleset.getOperator() != null)
				lstRetVal.add(constructTekCFGFor("ruleset", szRuleSetId, "operator", ruleset.getOperator()));
			
			// get rules
			for (int i = 0; i < lstRules.size(); i++)
			{
				r = (Rule) lstRules.get(i);
				if (r != null)
				{
					lstTemp = getTekcfgRule(r);
					if (lstTemp != null)
					{
						// The rule's own entries come before the bridge entry that links the rule
						// to the set. The bridge is written only if conversion returned a list.
						lstRetVal.addAll(lstTemp);
						// now, bridge rule with rule set (add to rule set's rule array)
						szTemp = r.getIdent();
						szEntry = constructTekCFGFor("ruleset", szRuleSetId, "rule", szTemp);
						lstRetVal.add(szEntry);
					}
				}
			} // end for
			
		} // end if(ruleset != null)
		
		
		// add ruleset 'header' to the module entry
		szEntry = constructTekCFGFor("module", Module.getType(), "ruleset", szRuleSetId);
		// The module-level entry that lists this rule set is added last, after all of its
		// children.
		lstRetVal.add(szEntry);
		return lstRetVal;
	}
	
	/**
	 * getTekcfgRule
	 * 
	 * Converts rule object, it's criterions/consequences into
	 * string representations in a format that can be stored in tekcfg
	 *
	 * @param r - Rule to be converted into config stringlist
	 * @return List of Strings representing Rule (includes criterion, conditions, consequences and parameters
	 */
	public static List getTekcfgRule(Rule r)
	{
		if (r == null)
			return null;
			
		List lstCriteria = r.retrieveCriteria();
		List lstConseq = r.retrieveConsequences();
		
		List lstRetVal = new ArrayList();
		List lstTemp = null;
		String szTemp = null;
		String szRuleId = null;
		String szEntry = null;
		Criterion c =  null;
		Consequence con = null;
		
		
		if (r != null)
		{
			szRuleId = r.getIdent();
			szEntry = "rule." + szRuleId;
			lstRetVal.add(szEntry);
			
		
			// rule active
			szEntry = constructTekCFGFor("rule", szRuleId, "active", r.isActive() ? "1": "0");
			lstRetVal.add(szEntry);
			
			// rule name (displayed name of object)
			szTemp = r.getName();
			if (szTemp != null)
			{
				szEntry = constructTekCFGFor("rule", szRuleId, "name", szTemp);
				lstRetVal.add(szEntry);
			}
			
			// rule ID, operator and report flag
			lstRetVal.add(constructTekCFGFor("rule", szRuleId, "ruleId", Integer.toString(r.getRuleId())));
			if (r.getOperator() != null)
				lstRetVal.add(constructTekCFGFor("rule", szRuleId, "operator", r.getOperator()));
			lstRetVal.add(constructTekCFGFor("rule", szRuleId, "report", r.isReport() ? "1":"0"));
			
			// Criterion
			if (lstCriteria != null)
			{
				for (int i = 0; i < lstCriteria.size(); i++)
				{
					c = (Criterion) lstCriteria.get(i);
					if (c != null)
					{
						lstTemp = getTekcfgCriterion(c);
						if (lstTemp != null)
						{
							lstRetVal.addAll(lstTemp);
							szTemp = c.getIdent();
							szEntry = constructTekCFGFor("rule", szRuleId, "criterion", szTemp);
							lstRetVal.add(szEntry);
						}
					}
				}
			}
			
			// Consequence
			if (lstConseq != null)
			{
				for (int i = 0; i < lstConseq.size(); i++)
				{
					con = (Consequence) lstConseq.get(i);
					if (con != null)
					{
						lstTemp = getTekCfgConsequence(con);
						if (lstTemp != null)
						{
							lstRetVal.addAll(lstTemp);
							szTemp = con.getIdent();
							szEntry = constructTekCFGFor("rule", szRuleId, "consequence", szTemp);
							lstRetVal.add(szEntry);
						}
					}
				}
			}
			
		} // end if (r != null)
		
		
		return lstRetVal;
	}
	
	
	/**
		* getTekcfgCriterion
		* 
		* Converts Criterion object in to the string representation used in tekcfg
		*
		* @param c - Criterion to be converted
		*
		* @return List of Strings representing Criterion for Tekcfg
		*/
	public static List getTekcfgCriterion(Criterion c)
	{
		if (c == null)
			return null;
			
		List lstConds = c.retrieveConditions();
		List lstRetVal = new ArrayList();
		List lstTemp = null;
		String szTemp = null;
		String szEntry = null;
		Condition con = null;
		String szCriterionId = c.getIdent();
		
		// add Criterion only if it contains anything
		if (lstConds != null)
		{
			// criterion ident
			
			szEntry = "criterion." + szCriterionId;
			lstRetVal.add(szEntry);
			
			// operator
			szTemp = c.retrieveOperator();
			if (szTemp != null)
			{
				szEntry = constructTekCFGFor("criterion", szCriterionId, "operator", szTemp);
				lstRetVal.add(szEntry);
			}
			// get conditions and parameters
			for (int i = 0; i < lstConds.size(); i++)
			{
				con = (Condition) lstConds.get(i);
				if (con != null)
				{
					lstTemp = getTekcfgCondition(con);
					if (lstTemp != null)
					{
						lstRetVal.addAll(lstTemp);
						
						// now, bridge Condition with Criterion (add to criterion's Condition array)
						 szTemp = con.getIdent();
						 szEntry = constructTekCFGFor("criterion", szCriterionId, "condition", szTemp);
						lstRetVal.add(szEntry);
					}
				}
			}
			
			
		} // if Criterion contained anything

		return lstRetVal;
	}
	
	/**
		* getTekcfgCondition
		* 
		* Converts condition object into its string representation as is
		* used in tekcfg
		*
		* @param c - Condition to be converted
		*
		* @return List of Strings representing Condition
		*/
	public static List getTekcfgCondition(Condition c)
	{
		if (c == null)
			return null;
			
		List lstRetVal = new ArrayList();
		String szEntry = null;
		String szConditionId = c.getIdent();
		Set set = null;
		Map params = c.getParameters();
		Iterator it = null;
		// A condition without parameters returns null, and the caller then omits its bridge entry.
		if (params == null)
			return null;
			
		set = params.entrySet();
		it = set.iterator();
		
		// prefix with condition tag
		szEntry = "condition." + szConditionId;
		lstRetVal.add(szEntry);
			
		// parameters
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			// Keys and values are cast to String, so a non-String parameter throws
			// ClassCastException. Entries come out in the map's iteration order.
			szEntry = constructTekCFGFor("condition", szConditionId, (String) entry.getKey(), (String) entry.getValue());
			lstRetVal.add(szEntry);
		}
		

		return lstRetVal;
	}
	
	
	/**
	* getTekCfgConsequence
	* 
	* Converts consequence object into its string representation as is used
	* in tekcfg
	*
	* @param c - Consequence to be converted
	*
	* @return List of Strings representing Consequence
	*/
	public static List getTekCfgConsequence(Consequence c)
	{
		if (c == null)
			return null;
			
		List lstRetVal = new ArrayList();
		String szEntry = null;
		String szConsequenceId = c.getIdent();
		Set set = null;
		Map params = c.retrieveParameters();
		Iterator it = null;
		// Null parameters return null, so the caller writes no bridge entry for this consequence.
		if (params == null)
			return null;
			
		set = params.entrySet();
		it = set.iterator();
		
		// prefix with consequence tag
		szEntry = "consequence." + szConsequenceId;
		lstRetVal.add(szEntry);
			
		// parameters
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			szEntry = constructTekCFGFor("consequence", szConsequenceId, (String) entry.getKey(), (String) entry.getValue());
			lstRetVal.add(szEntry);
			
		}
		

		return lstRetVal;
	}
	
	
	
	/**
		* constructTekCFGFor
		* 
		* construct the strings necessary to be read by tekcfg
		*
		* @param section - tree (section) where the data should be saved
		* @param sectionIdent - identifier of the object that data belongs to
		* @param name - display name of field
		* @param value - value for this field
		* @return a string representing the node in tekcfg format
		*/
	public static String constructTekCFGFor(String section, String sectionIdent, 
	String name, String value)
	{
		// Builds "<section>.<ident>.<name> <value>". For example, ("ruleset", "rs1", "active",
		// "1") gives "ruleset.rs1.active 1". A null value is concatenated as the text "null".
		return section + "." + sectionIdent + "." + name + " " + value;
	}
	
} //class
