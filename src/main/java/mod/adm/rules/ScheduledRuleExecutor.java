/*
 * A Quartz job that runs one ruleset: execute takes the logger and the RuleSet from the job data
 * map that RulesScheduler fills, then runs it, and interrupt stops that same ruleset.
 */
package mod.adm.rules;

import org.apache.log4j.Logger;
import org.quartz.InterruptableJob;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ScheduledRuleExecutor implements InterruptableJob
{
	RuleSet m_RuleSet = null;
	Logger  m_Logger  = null;
	
	public void execute( JobExecutionContext context )
                         throws JobExecutionException
	{
		String szRuleName = null;
		JobDetail  mDetail = null;
		
		mDetail = context.getJobDetail();
		//execute the rule
		szRuleName = mDetail.getName();
		m_Logger = (Logger)mDetail.getJobDataMap().get("logger");
		if( m_Logger != null )
		{
			m_Logger.info("\n");
			m_Logger.info("Executing rule -->" + szRuleName);
		}
		m_RuleSet = (RuleSet)mDetail.getJobDataMap().get("ruleset");
		// A missing ruleset logs an error, if a logger is present, and returns without throwing,
		// so Quartz sees a normal finish.
		if(m_RuleSet == null)
		{
			if( m_Logger != null )
			{
				m_Logger.error("ERROR: Unable to execute rule. Null Value!");	
			}
			return;
		}
		
		//Run the rule
		m_RuleSet.run();
	}
	
	/*
	 * Interrupts the running ruleset
	 */
	public void interrupt()
	{
		// Until execute has stored a ruleset, interrupt does nothing.
		if( m_RuleSet == null )
			return;
		if( m_Logger != null )
			m_Logger.info("Interrupting rule -- " + m_RuleSet.getName());
		m_RuleSet.stop();
	}
}
