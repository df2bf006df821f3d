package mod.adm.rules.def;

import data.adm.rules.ActionResult;

import java.util.Iterator;

import mod.adm.rules.Consequence;
import mod.adm.rules.Criterion;
import mod.adm.rules.Rule;

import org.apache.log4j.Logger;

public class DefaultRule extends Rule {
    /**
     * Static, so the logger is left out of the serialized rule and a deserialized rule still has it.
     */
    private static Logger m_Logger = Logger.getLogger(
            DefaultRule.class.getName());

    // ****************** Static Constants for <strong>Class Level Use Only</strong>
    static final long serialVersionUID = 2251110696118978938L;

    public DefaultRule() {
        super();
    }
    
    
    /**
     * Evaluates the criteria and, if they pass, runs every consequence. Returns true only when the
     * consequences ran without an exception.
     */
    @Override
    public boolean run() {
        int nSeenIt = 0, nCount = 0;
        boolean bRetVal = false, bExecute = false;
        int nResult = 0;
        Criterion c;
        try {
            // ** Check as to if this rule is running. If it is,
            // ** then simply return
            synchronized (this) {
                if (isInProgress()) {
                    m_Logger.info("\t\tPrevious rule execution still running. Skipping...");
                    // Returns without clearing the flag, because the execution already running owns
                    // it.
                    return (bRetVal);
                } // end if (isInProgress())
                setInProgress(true);
            }

            // ** loop through each criterion and evaluate it:
            // ** operator 'any': a result of 1 executes all consequences (actions).
            // ** otherwise: count results of 1 (true) and -1 (already seen).
            Iterator it = m_lstCriteria.iterator();
            while (it.hasNext()) {
                c = (Criterion) it.next();
                // A null entry is skipped but still counts in m_lstCriteria.size(), so it keeps
                // the totals below short of the size.
                if (c == null) {
                    if (m_Logger.isDebugEnabled()) {
                        m_Logger.debug("\tNull Criterion!");
                    } // end if(...isDebugEnabled)
                    continue;
                } // ** end if(c == null)

                // ** Evaluate the criterion and handle the result
                // ** depending on the operator (any/all)
                nResult = c.evaluate();
                m_Logger.debug("Result of evaluation " + Integer.toString(nResult));
                // Any operator other than "any" is counted here as "all".
                if (!(operator.equals("any"))){                    
                    m_Logger.debug("operator = all");
                    if (nResult == -1) { //** SeenIt
                        m_Logger.debug("Updating nSeenIt");
                        nSeenIt++;
                    } else if (nResult == 1) {
                        m_Logger.debug("Updating nCount");
                        nCount++;
                    } // end if(nResult == -1)
                } else {
                    m_Logger.debug("operator = any");
                    if (nResult == 1) {
                        bExecute = true;
                        // The first true result is enough, and the remaining criteria are not
                        // evaluated.
                        break;
                    } // end if (nResult == 1)
                } // end if(operator.equals == all)

            } // end while

            if (operator.equals("all")) {
                // ** if we have seen all notifications before, then
                // ** stop now. It is possible we have not seen any.
                if (nSeenIt > 0) {
                    // Only an all-seen list stops here. For example, of 3 criteria, 2 true and 1
                    // seen still execute below, but 3 seen do not.
                    if (nSeenIt == m_lstCriteria.size()) {
                        m_Logger.info("All criteria seen already");
                        setInProgress(false); 
                        return (bRetVal);
                    } // end if (nSeenIt == m_lstCriteria.size())
                } // end if (nSeenit > 0)
            } // end if(operator.equal(all))

            m_Logger.debug("nSeenIt = " + Integer.toString(nSeenIt));
            m_Logger.debug("nCount = " + Integer.toString(nCount));

            // ** Check to see if we received true or seen-it from all
            // ** conditions, if so send the consequences.
            if (((nCount + nSeenIt) == m_lstCriteria.size())) {
                bExecute = true;
            } else {
                m_Logger.debug(" Did not receive true or seenit from all conditions. Not executing...");
            } // end if(((nCount+nSeenIt)...

            if (bExecute) {
                m_Logger.info("Executing consequence");
                // Rule has been evaluated
                // Invoke the consequence of the rule
                for (int j = 0; j < m_lstConsequence.size(); j++) {
                    Consequence c1 = (Consequence) m_lstConsequence.get(j);
                    ActionResult aR = c1.execute(evalResult);
                    // Each result is stamped with this rule. The return code defaults to 1 and the
                    // device to the rule's own.
                    aR.setRuleId(getRuleId());
                    aR.setName(getName());
                    if (aR.getReturncode() == null) {
                        aR.setReturncode(new Long(1));
                    }
                    if (aR.getDeviceIdent() == null) {
                        aR.setDeviceIdent(getDeviceIdent());
                    }
                    if (isReport()) {
                        aR.persist();
                    }
                }
                bRetVal = true;
                // Results are cleared only after every consequence ran. An exception in one skips
                // the rest and the clear.
                clearOutResults();

            } // ** end if(bExecute)

        } // end try
        catch (Exception e) {
            m_Logger.error("Error while executing rule - " + name, e);
            bRetVal = false;
        } // end catch

        // Reached after normal completion or an exception, so the flag is released on both paths.
        setInProgress(false);
        return (bRetVal);
    }

    /**
     * This method sends a stop to each of the rule's consequences.
     */
    @Override
    public void stop() {
        for (int j = 0; j < m_lstConsequence.size(); j++) {
            Consequence C1 = (Consequence) m_lstConsequence.get(j);
            C1.stopExecution();
        }

    }

	
}
