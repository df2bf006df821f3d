package mod.adm.rules;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.agent.shared.fa.FileLocation;
import com.tektools.kernel.Module;
import com.tektools.kernel.config.Configuration;
import com.tektools.kernel.load.LoadRecord;
import com.tektools.utils.ExternalCommand;

import data.adm.rules.file.FileActionResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import mod.adm.rules.action.ActionRegistry;
import mod.adm.rules.action.directory.DirectoryActionFactory;
import mod.adm.rules.action.file.FileAction;
import mod.adm.rules.action.file.FileActionFactory;
import mod.adm.rules.action.remote.RemoteActionFactory;
import mod.adm.rules.action.report.AssetReportActionFactory;
import mod.adm.rules.action.rtstats.RTTrapActionFactory;
import mod.adm.rules.action.run.RunActionFactory;
import mod.adm.rules.action.snmp.AlertActionFactory;
import mod.adm.rules.action.snmp.AssetTrapActionFactory;
import mod.adm.rules.action.snmp.BackupTrapActionFactory;
import mod.adm.rules.action.snmp.ThresholdTrapActionFactory;
import mod.adm.rules.def.DefaultRuleFactory;

import org.apache.log4j.Logger;

public class Rules extends Module
{	
	private Logger				m_Logger = 
		Logger.getLogger(Rules.class.getName());
	private List		m_lstRuleSet = null;
	private RulesScheduler 	m_Scheduler = new RulesScheduler();
	private RulesPublisher 	m_Publisher = null;
	
	public Rules()
	{
		// Create the default publishing frequency to 60s
		m_Publisher = new RulesPublisher( 60000L );
		
		// register rule eval store's scheduler
		RuleEvalStore.getRuleEvalStore().registerScheduler( m_Scheduler );
		
		// Create and initalize the rule types
		initializeRuleRegistry();
		initializeActionRegistry();
	}
	
	public void start()
	{	
		m_Logger.info("Starting the rules module");
		
		//read the rules from the configuration file and
		//create an array of the rule objects
		m_Logger.info("Loading the rulesets");
		m_lstRuleSet = RuleSetReader.loadRuleSets();
		
		// Tell the MCStore that the rules have been loaded
		MCStore.getInstance().setLoaded( true );
	
		// Start the publisher
		m_Logger.info("Dispatching rules to modules");
		m_Publisher.start();
		
		//schedule the rules
		m_Logger.info("Scheduling rules");
		m_Scheduler.ScheduleRules(m_lstRuleSet);

		//start scheduler
		m_Logger.info("Starting the RulesScheduler");
		m_Scheduler.Start();
	}
	
	private void initializeRuleRegistry()
	{
		// Add the Default Rule Factory
		RuleRegistry.getInstance().registerFactory( 
				new DefaultRuleFactory( ),
				"default"
			);
	}
	
	private void initializeActionRegistry()
	{
		ActionRegistry.getInstance().registerFactory(
				new RTTrapActionFactory( ),
				"tekrttrap"
			);
		//add File rule action factory
		ActionRegistry.getInstance().registerFactory(
				new FileActionFactory( ),
				"ilm"
			);
		//add Asset Report factory
		ActionRegistry.getInstance().registerFactory(
				new AssetReportActionFactory( ),
				"assetReport"
			);
		//add Run Action Factory
		ActionRegistry.getInstance().registerFactory(
				new RunActionFactory ( ),
				"execute"
			);
		//add email or snmp Alert factory
		ActionRegistry.getInstance().registerFactory(
				new AlertActionFactory( ),
				"alert"
			);
		//snmp threshold trap factory
		ActionRegistry.getInstance().registerFactory(
				new ThresholdTrapActionFactory( ),
				"threshtrap"
			);
		//remote or local test action factory
		ActionRegistry.getInstance().registerFactory(
				new RemoteActionFactory( ),
				"test"
			);
		//add directory Action
		ActionRegistry.getInstance().registerFactory(
				new DirectoryActionFactory( ),
				"directory"
			);
		//snmp backup trap
		ActionRegistry.getInstance().registerFactory(
				new BackupTrapActionFactory( ),
				"backuptrap"
			);
		//snmp asset trap
		ActionRegistry.getInstance().registerFactory(
				new AssetTrapActionFactory( ),
				"assettrap"
			);
	}
	
	public synchronized Boolean REMOTE_setPolicy(Vector policy)
	{
		m_Logger.info("\n");
		m_Logger.info("===================================================");
		m_Logger.info("Received a new policy. Refreshing the policy engine");
		
        String param = null;
        String value = null;

		LoadRecord ttlr = Module.getLoader().getLoadRecord(Module.getType());

		//removing the old ruleset info and add default ruleset options
		Configuration ttcfg = ttlr.getConfiguration();
		List lstDefault = new ArrayList();
		if(m_lstRuleSet != null)
		{
			int iSize = m_lstRuleSet.size();
			for(int i = 0; i < iSize; i++)
			{
				RuleSet ruleset = (RuleSet)m_lstRuleSet.get(i);
				if(!ruleset.isDefault())
				{
					m_Logger.info("Removing old ruleset - " + ruleset.getIdent());
					List lstRuleSet = RuleSetReader.getTekcfgRuleSet(ruleset);
					if(lstRuleSet != null)
					{
						Collections.sort(lstRuleSet, Collections.reverseOrder());
						for(int j = 0; j < lstRuleSet.size(); j++)
						{
							String option = (String)lstRuleSet.get(j);
							long lPos = option.indexOf(" ");
							String remOption = null;
							if(lPos > 0)
							{
								remOption = option.substring(0, option.indexOf(" "));
							}
							else
							{
								remOption = option;
							}
							m_Logger.info("\t Removing value " + remOption);
							ttcfg.removeOption(remOption);
						}
					}
				}
				else /*create the ruleset option to be added back again into tekcfg*/
				{
					lstDefault.add(ruleset.getIdent());
					String remOption = "module." + Module.getType() + "." + "ruleset";
					ttcfg.removeOption(remOption);
				}
			}
		}

		List sortedPolicy = (List)policy.clone();
		Collections.sort(sortedPolicy);

		//updating the policy changed in the events.
		//The policy changed in the events should override the items to the policy table of tekcfg. 
		try
		{
			for(int i = 0; i < sortedPolicy.size(); i++)
			{
				String option = (String)sortedPolicy.get(i);
				if( option != null )
		        {
		            param = null;
		            value = null;
	
		            int index1 = option.indexOf(' ');
		            if( ( index1 > 0 ) && ( index1 < option.length() ) )
		            {
		                param = option.substring(0, index1);
		                value = option.substring(index1 + 1, option.length());
		            }
					if(param != null)
					{
						m_Logger.info("Setting " + param + " = " + value);
						/*need to add back in case of rule. Because setOption allows only one value. 
						But if the values for the rule string are updated in events they need to override rather then addition */
						if (param.startsWith("module.mod.adm.rules.Rules.ruleset"))
						{
							ttcfg.addOption(param, value);
						}
						else
						{
							ttcfg.setOption(param, value);
						}
					}
		        }
			}
		}
		catch(Exception e)
		{
			m_Logger.error( "SetPolicy Error", e );
		}

		// adding ruleset option back into the tekcfg
		for(int i = 0; i < lstDefault.size(); i++)
		{
			String ruleSetId = (String)lstDefault.get(i);
			ttcfg.addOption( "module." + Module.getType() + "." + "ruleset", ruleSetId);
		}
		
		//stop the scheduler, publisher
		m_Logger.info("Stopping the scheduler module.");
		m_Scheduler.Stop();
		m_Logger.info("Stopping the publisher");
		m_Publisher.halt();
		
		//restarting rule engine module
		m_Logger.info("Applying new policy");
		ttlr.setConfiguration(ttcfg);

        m_Logger.info("Reloading module \n");
		ttlr.reset();
		return new Boolean(true);		
	}
	
	public Boolean REMOTE_putevalresult(String SubCondition, EvaluationResult evalResult)
	{
		if(SubCondition != null && evalResult != null)
		{
			m_Logger.debug("Evaluation result for " + SubCondition + " = " + evalResult.toString());
			RuleEvalStore.getRuleEvalStore().put(SubCondition, evalResult);
			return new Boolean(true);
		}
		return new Boolean(false);
	}

	public void stop()
	{
		//stop scheduler and publisher
		m_Logger.info("Stopping the rules module.");
		m_Scheduler.Stop();
		m_Logger.info("Stopping the publisher");
		m_Publisher.halt();
	}
	
	/*
	 * Remote Method for invoking File Actions. 
	 * Arguments to the method:
	 * 		szType - the type of File Actions
	 * 		fileList - the list of files to operate on
	 * 		szDest - location where the files need to be copied to.
	 * 		fMorefiles - flag indicating if more requests follow
	 */
	public String REMOTE_performFileAction(String szType,
											Vector fileList,
											String szDest,
											int ruleId,
											String actionName,
											int fMorefiles) 
	{
		Vector 	vResults = null;
		String 	szRetVal = null;
		FileActionResult faResult = new FileActionResult();
		long lCurrentTime = System.currentTimeMillis();
		FileAction					fAction		= null;
		FileLocation				destination	= null;
		
		//log the request
		m_Logger.info("\n");
		m_Logger.info("========================================");
		m_Logger.info("Received request for Manual File Actions");
		
		//fail if there is an invalid request.
		if( szType == null )
		{
			szRetVal = "Request Failed. No Action specified";
			m_Logger.error(szRetVal);
			return szRetVal;
		}
		if( fileList == null )
		{
			szRetVal = "Request Failed. File List is null";
			m_Logger.error(szRetVal);
			return szRetVal;
		}
		if( fileList.isEmpty() )
		{
			szRetVal = "Request Failed. File List is empty";
			m_Logger.error(szRetVal);
			return szRetVal;
		}
		
		//log the request
		m_Logger.info("Details of the FileAction: ");
		m_Logger.info("Action Type  = " + szType);
		m_Logger.info("Destination = " + szDest);
		m_Logger.info("Rule Id = " + ruleId );
		m_Logger.info("Rule Name = " + actionName );
				
		// add these details to the result
		faResult.setStarttime( new Long(lCurrentTime) );
		faResult.setRuleId( ruleId );
		faResult.setType( szType );
		faResult.setName( actionName );
		
		try
		{			
			if( szType.equalsIgnoreCase("delete") )
			{
				fAction = new FileAction();
				fAction.setTypeStr( "manual_" + szType );
				// execute delete action
				m_Logger.info("Processing request to delete files");
				vResults = fAction.performDeleteAction( fileList );	
			}
			else if( szType.equalsIgnoreCase( "moveRemote" ) ||
					 szType.equalsIgnoreCase( "moveLocal" ) ||
					 szType.equalsIgnoreCase( "copyRemote" ) ||
					 szType.equalsIgnoreCase( "copyLocal" ) )
			{
				boolean bDoNotDelete = false;
				
				if( szType.equalsIgnoreCase( "copyLocal" ) || szType.equalsIgnoreCase( "copyRemote" ) )
				{
					bDoNotDelete = true;
				}
				
				if( szType.equalsIgnoreCase( "moveLocal" ) ||
					szType.equalsIgnoreCase( "copyLocal" ) )
				{
					// Get the path for the file repository
					String szPath = 
						Module.getOption( "module." + Module.getType() +
								   "." + "fileRepository" ); 
	
					// create the destination string for constructing file Destination
					szDest = "na?na?local_fs?na?na?na?" + szPath;
					// log this
					m_Logger.info("Request to transfer files to local repository : " + szDest);
				}
				
				// Make sure a destination has been provided
				if( szDest == null )
				{
					szRetVal = "Request to transfer files failed!. No destination provided";
					m_Logger.error( szRetVal );
					return szRetVal;
				}
				// Check for the validity of destination.
				// If Invalid, respond back with an error!
				destination = new FileLocation();
				if( false == destination.initialize( szDest, true ) )
				{
					szRetVal = "Request Failed. Invalid destination specified";
					m_Logger.error( szRetVal );
					return szRetVal;
				}
				fAction = new FileAction( destination );
				fAction.setTypeStr( "manual_" + szType );
				m_Logger.info("Processing request to transfer files");
				vResults = fAction.performMoveAction( fileList, destination, bDoNotDelete );				
			}
			if( vResults == null )
			{
				szRetVal = "Request to delete files failed!. Unknown Error!";
				faResult.setReturncode( new Long(0) );
				faResult.setReturnString( szRetVal );
				m_Logger.error( szRetVal );
			}
			else
			{
				//since everything was successful set the returncode and message
				faResult.addFileDetails( vResults );
				faResult.setReturncode( new Long(1) );
				szRetVal = "File Action taken.";
				faResult.setReturnString( szRetVal );
			}
		}
		catch( IOException io )
		{
			szRetVal = "Unable to process File Action request. Details --> " + io.getMessage();
			m_Logger.error(szRetVal, io);
			faResult.setReturncode(new Long(0));
			faResult.setReturnString( szRetVal );
		}
		
		// Persist the summary
		faResult.persist();
		
		// Clean up if there are no more files to come
		if( fMorefiles == 0 && fAction != null )
		{
			fAction.performCleanUp( );
		}
		//return the return message
		return szRetVal;
	}


	
	/**
	 * get rules for Specific modules
	 *
	 * @param szModule module
	 *
	 * @return Vector of rule
	 */
	public Vector REMOTE_getRulesForModule(String szModule)
	{
		Vector vList = MCStore.getInstance().getRulesFor(szModule);
		if( vList != null )
		{
			m_Logger.debug("Publishing rules for " + szModule);
			return (Vector)vList.clone();
		}
		return new Vector();
	}
	
	//Execute the passed command to the rules module 
	public Boolean REMOTE_ExecuteCommand(String szCommand, 
			 							 Vector    paramList )
	{
		String   params[] =  null;
		
		//Log the command to be executed and process it
		m_Logger.info("Received request to execute command " + szCommand);
		m_Logger.info("Processing request...");
		
		if( szCommand == null )
		{
			m_Logger.warn("Null command received in request" );
			//return as no command to be executed has been provided
			return new Boolean(false);
		}
		
		if( paramList == null )
		{
			m_Logger.warn( "No parameters to pass to command" );
		}
		else
		{
			params = new String[paramList.size()];
			for( int i=0; i<paramList.size(); i++ )
			{
				params[i] = (String)paramList.get(i);
			}
		}
		class TekCommand extends ExternalCommand
		{
			 TekCommand(String cmd, String[] cmdParams)
			 {
				 super( cmd, cmdParams );
			 }
		}

		TekCommand cmd = new TekCommand( szCommand, params );
		m_Logger.info( "Executing command.." );
		cmd.startExec();
		return new Boolean(true);
	}
}
