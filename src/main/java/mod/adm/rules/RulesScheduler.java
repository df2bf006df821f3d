package mod.adm.rules;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

public class RulesScheduler 
{
	private SchedulerFactory m_SchedulerFactory = null;  //Scheduler factory
	private Scheduler 		 m_Scheduler = null; //Scheduler to be used
	private Logger           m_Logger = null;
	private Vector			 m_lstJobInfo = null;
	
	/*
	 *  For un scheduled rules
	 */
	private List 			m_UnscheduledRules = new ArrayList();
	// a list of rule executors for a subcondition
	private HashMap         m_mapConToRuleExes = new HashMap();

	
	public RulesScheduler( )
	{
		try
		{
			//set the thread count for the scheduler
			Properties props = new Properties();
			props.setProperty("org.quartz.threadPool.class","org.quartz.simpl.SimpleThreadPool");
			props.setProperty("org.quartz.threadPool.threadCount", "3");
			
			m_Logger = Logger.getLogger( RulesScheduler.class.getName() );
			m_SchedulerFactory = new StdSchedulerFactory( props );			
			m_Scheduler = m_SchedulerFactory.getScheduler();
			
			//list to store the job and the group information
			m_lstJobInfo = new Vector();
		}
		catch (SchedulerException sE)
		{
			m_Logger.debug("ERROR: Unable to create Scheduler!");
			m_Logger.debug(sE.getMessage());
		}
	}
	
	//Main logic - schedules recurring rulesets with quartz and
	//sets up the non-recurring ones for execution on condition changes
	public boolean ScheduleRules(List rSets)
	{
		RuleSet 		ruleset = null;
		
		if(rSets == null)
		{
			return false;
		}
		
		// Go through each ruleset and check for the recurrence
		for( int i = 0; i < rSets.size(); i++)
		{
			ruleset = (RuleSet)rSets.get( i );
			if( ruleset != null )
			{
				if(!ruleset.isActive())
				{
					m_Logger.info("Ruleset " + ruleset.getName() 
							+ " is not active. Not scheduling rule");
					continue;
				}
				if(!ruleset.isExecutable())
				{
					m_Logger.info("Ruleset " + ruleset.getName() 
							+ " does not have any Actions. Not scheduling rule");
					continue;
				}

				// Check if we have a recurring rule or not
				if( !ruleset.isScheduled() )
				{			
					m_Logger.info("Ruleset " + ruleset.getName() 
							+ " not a recurring rule.");
					// Setup unscheduled rule execution
					setupUnscheduledRuleset( ruleset );
				}
				else
				{
					m_Logger.info("Ruleset " + ruleset.getName() 
							+" is a recurring rule.");
					// Schedule the rule using quartz
					setupScheduledRuleset( ruleset );
				}
			}
		}
		return true;
	}
	
	/*
	 *  Start the scheduler. This brings it into an executing mode
	 */
	public void Start()
	{
		try
		{
			UnscheduledRuleExecutor executor = null;
			
			// Start the execution of all of the un scheduled rules
			m_Logger.info("\t\t Starting execution of non-recurring rulesets");
			for( int i=0; i<m_UnscheduledRules.size(); i++ )
			{
				executor = (UnscheduledRuleExecutor)m_UnscheduledRules.get( i );
				executor.start();
			}
			
			// Start execution the recurring rulesets
			m_Logger.info("\t\tStarting execution of recurring rulesets...");
			m_Scheduler.start();
		}
		catch(SchedulerException se)
		{
			m_Logger.error("ERROR: Unable to start the scheduler!");
			m_Logger.error(se.getMessage());
		}
	}
	
	/*
	 *  Stop the scheduler and all running rulesets
	 */
	public void Stop()
	{
		try
		{
			UnscheduledRuleExecutor executor = null;

			// Shutdown execution of all of the un scheduled rules
			m_Logger.info("Shutting down non-recurring rulesets");
			for( int i=0; i<m_UnscheduledRules.size(); i++ )
			{
				executor = (UnscheduledRuleExecutor)m_UnscheduledRules.get( i );
				executor.halt();
			}			
			
			// Stop execution the recurring rulesets
            m_Logger.info( "Shutting down recurring rulesets." );
            m_Scheduler.shutdown();
            for( int i=0; i<m_lstJobInfo.size(); i++ )
            {
            	JobInfo j = (JobInfo)m_lstJobInfo.get(i);
            	if(j!=null)
            	{
            		m_Logger.debug("Interrupting job - " + j.getJobName());
            		m_Scheduler.interrupt(j.getJobName(), j.getGroupName());
            	}
            }
            m_Scheduler = null;
		}
		catch(SchedulerException se)
		{
			m_Logger.error("ERROR: Unable to shutdown the scheduler!");
			m_Logger.error(se.getMessage());
		}		
	}
	
	/**
	 * Notification Method. Called from a ConditionEvaluator Thread
	 * 
	 *  @param condition String the condition on which the result is
	 *  evaluated 
	 */
	public void notifyEvalResult(String condition)
	{
		UnscheduledRuleExecutor executor = null;
		
		m_Logger.info("RulesScheduler Received notification on " + condition);
		if( !m_mapConToRuleExes.containsKey( condition ) )
			return;
		
		List lstExecutors = (List)m_mapConToRuleExes.get( condition );
		if( lstExecutors != null )
		{
			int nSize = lstExecutors.size();
			for( int i=0; i<nSize; i++ )
			{
				executor = (UnscheduledRuleExecutor)lstExecutors.get( i );
				executor.setExecute();
			}
		}
	}
	
	//Set up the rule to be run as necessary
	private boolean setupScheduledRuleset(RuleSet ruleset)
	{
		JobDetail 		jobDetail = null;
		CronTrigger 	trigger = null;
		
		try
		{
			//set up the job detail
			jobDetail = new JobDetail(ruleset.getIdent(),"TTRULES",ScheduledRuleExecutor.class);
			jobDetail.getJobDataMap().put("logger", m_Logger);
			jobDetail.getJobDataMap().put("ruleset", ruleset);
			//set up the trigger
			trigger = createTriggerForRuleSet(ruleset);
			if(trigger != null)
			{
				m_Scheduler.scheduleJob(jobDetail, trigger);
				JobInfo jInfo = new JobInfo(jobDetail.getName(), jobDetail.getGroup());
				m_lstJobInfo.add(jInfo);
			}
			else
			{
				m_Logger.error("ERROR: Unable to create a trigger for " + ruleset.getName());
			}
			return true;
		}
		catch(SchedulerException se)
		{
			m_Logger.error("ERROR: Error occurred while scheduling job!");
			m_Logger.error(se.getMessage());
			return false;
		}
	}
	
	/**
	 * Setup a ruleset for un scheduled execution
	 * 
	 * @param ruleset
	 */
	private boolean setupUnscheduledRuleset( RuleSet ruleset )
	{
		String  cString       = null;
		List    lstRuleExe    = null;
		
		UnscheduledRuleExecutor ruleExecutor = 
			new UnscheduledRuleExecutor( ruleset );
		// Store the ruleset
		m_UnscheduledRules.add( ruleExecutor );
		
		// Register this rule executor with all conditions in the ruleset
		List conditions = ruleExecutor.getConditionIdents();
		// Do this loop for each condition in this ruleset
		if( conditions != null )
		{
			int nSize = conditions.size();
			
			for( int i=0; i<nSize; i++ )
			{
				cString = (String)conditions.get( i );
				
				// get the rule executor list for this condition. 
				if( !m_mapConToRuleExes.containsKey( cString ) )
				{
					lstRuleExe = new ArrayList();
					lstRuleExe.add( ruleExecutor );
					m_mapConToRuleExes.put( cString, lstRuleExe );
				}
				else
				{
					lstRuleExe = (List)m_mapConToRuleExes.get( cString );
					lstRuleExe.add( ruleExecutor );
					m_mapConToRuleExes.put( cString, lstRuleExe );
				}
			}
		}
		return true;
	}
	
	//this method obtains all the information from the recurrence string and sets up
	//the Crontrigger
	private CronTrigger createTriggerForRuleSet(RuleSet ruleset)
	{
		Date startDate = null;
		Date endDate   = null;
		CronTrigger trigRetVal = null;
		String szRecurrence = "0 0/1 * * * ?"; //default to run at every minute
		try
		{
			if(ruleset == null)
			{
				return null;
			}
			
			if( m_Logger.isDebugEnabled() )
			{
				m_Logger.debug("Creating trigger for ruleset - " + ruleset.getIdent());
			}

			//get teh start date
			Long lStartDate = ruleset.getStartDate();
			startDate = (lStartDate == null) ? Calendar.getInstance().getTime() : 
				new Date(lStartDate.longValue());
			
			//get the end date
			Long lEndDate = ruleset.getEndDate();
			endDate = (lEndDate == null) ? null : new Date(lEndDate.longValue()); 
			
			//get the recurrence
			if(ruleset.getRecurrence() != null)
			{
				szRecurrence = ruleset.getRecurrence();
			}
			
			//Create the trigger
			trigRetVal = new CronTrigger(ruleset.getIdent(), 
										"TTSCHEDULE",
										ruleset.getIdent(),
										"TTRULES",
										startDate,
										endDate,
										szRecurrence);
			
			//define misfire instruction
			trigRetVal.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
			
		}
		catch(ParseException pE)
		{
			m_Logger.error("ERROR: Unable to create trigger for ruleset " + ruleset.getName());
			m_Logger.error(pE.getMessage());
			trigRetVal = null;
		}
		
		return trigRetVal;
	}
	
	public class JobInfo
	{
		private String m_szJobName   = null;
		private String m_szGroupName = null;
	
		JobInfo(String jobName, String gName)
		{
			m_szJobName   = jobName;
			m_szGroupName = gName;
		}

		public String getJobName()
		{
			return m_szJobName;
		}

		public String getGroupName()
		{
			return m_szGroupName;
		}
	}
}
