package mod.adm.rules;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Executes an unscheduled rule set on an internal thread.
 * The rule set is run each time setExecute() is called, until the
 * executor is halted.
 */
public class UnscheduledRuleExecutor implements Runnable
{
  private Logger m_Logger = Logger.getLogger( UnscheduledRuleExecutor.class.getName() );

  private boolean      m_Halt;
  private Thread       m_InternalThread;
  private RuleSet      m_RuleSet = null;

  private List         m_ConditionIdents; // List<String>

  private boolean      m_Execute;

  public UnscheduledRuleExecutor( RuleSet ruleSet )
  {
    m_ConditionIdents = new ArrayList();
    m_Execute         = false;
    m_Halt            = false;
    m_RuleSet = ruleSet;
    extractAndSaveConditions( ruleSet );
  }

  /**
   * <p>Execute the thread </p>
   */
  public void run()
  {
    // The wait comes before the halt check, so each pass blocks until setExecute() or an
    // interrupt. halt() interrupts that wait, which makes isTimeToExecute() return false and ends
    // the loop.
    while( isTimeToExecute() && !m_Halt )
    {
      m_RuleSet.run();
    }
  }

  /**
   * Signals the thread to run the rule set once. Calls made before the
   * thread picks up the signal collapse into a single execution.
   */
  public synchronized void setExecute()
  {
    m_Execute = true;
    // Signal change
    notify();
  }

  /**
   * Blocks until a signal is pending, then consumes it. Any number of setExecute() calls made
   * while the signal is pending give one true. The method returns false only when the wait is
   * interrupted.
   */
  private synchronized boolean isTimeToExecute()
  {
    try
    {
      // This loops rather than waiting once, so a wakeup with no pending signal goes back to
      // waiting.
      while( !m_Execute )
      {
        wait();
      }
      // Reset m_Execute to false, or else we will keep executing forever.
      m_Execute = false;
      return true;
    }
    catch( InterruptedException ie )
    {
      // Thread has been halted via halt()
      m_Logger.error( "Interrupted execption", ie );
    }
    return false;
  }

  /**
   * <p>Start the execution of this thread</p>
   */
  public void start()
  {
    m_Logger.info( "\t Starting execution of unscheduled ruleset " + m_RuleSet.getName() );
    m_InternalThread = new Thread( this, "Unscheduled Rule Executor" );
    m_InternalThread.start();
  }

  /**
   * Signal this thread to halt
   */
  public void halt()
  {
    m_Halt = true;
    // halt() needs start() to have run first, since m_InternalThread is only set there.
    m_InternalThread.interrupt();
  }

  /**
   * Get the idents of the conditions associated with this ruleset
   * @return List
   */
  public List getConditionIdents()
  {
    return m_ConditionIdents;
  }

  /*
   * Extract all the conditions
   */
  private void extractAndSaveConditions( RuleSet rSet )
  {
    // Collects every condition ident across all rules and criteria, in rule order, and keeps
    // duplicates. A null rule set, rule list, criteria list or condition list adds nothing.
    if (rSet == null)
    {
      return;
    }
    
    List rules = rSet.getRules();
    if (rules == null)
    {
      return;
    }
    int nRules = rules.size();
    for( int i = 0; i < nRules; i++ )
    {
      Rule r = ( Rule )rules.get( i );
      List lstCriteria = r.retrieveCriteria();
      if( lstCriteria != null )
      {
        int nCrit = lstCriteria.size();
        for( int j = 0; j < nCrit; j++ )
        {
          Criterion c = ( Criterion )lstCriteria.get( j );
          List lstConds = c.retrieveConditions();
          if( lstConds != null )
          {
            int nConds = lstConds.size();
            for( int k = 0; k < nConds; k++ )
            {
              Condition condition = ( Condition )lstConds.get( k );
              m_ConditionIdents.add( condition.getIdent() );
            }
          }
        }
      }
    }
  }
}
