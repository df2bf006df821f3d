/*
 * Collects rule conditions per module, works out after loading which modules need them, and
 * delivers them. Conditions arrive through add. setLoaded then compares them with the snapshot
 * read from the "rules" persistor at construction and fills the pending list, and getRulesFor
 * waits until that has happened. A pending module is served either by publish, which calls its
 * setConditions, or by its own getRulesFor call. Each delivery is written back as the snapshot for
 * the next start.
 */
package mod.adm.rules;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.PersistorEOFException;
import com.tektools.kernel.persist.data.DataPersistor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MCStore 
{
	/**
	 * Snapshot read at construction; it is null when nothing was stored, which makes every
	 * registered module pending.
	 */
	private static HashMap mapPrevConditions		= null;
	private HashMap mapModConditions			= null;
	/**
	 * Built by obtainChangedRules; without a snapshot it is the same map object as
	 * mapModConditions.
	 */
	private HashMap mapPublishConditions		= null;
	private HashMap mapPersistConditions		= null;
	/**
	 * Modules still awaiting their conditions; a name leaves only through a successful publish or
	 * a getRulesFor call.
	 */
	private List	lstInitPush					= null;
	private static MCStore m_Ref				= null;
	private Logger  m_Logger					= null;
	private boolean m_Loaded                    = false;
	
	static { m_Ref = new MCStore(); }
	
	private MCStore() 
	{ 
		mapModConditions 		= new HashMap();
		mapPrevConditions   	= null;
		mapPublishConditions	= new HashMap();
		mapPersistConditions	= new HashMap();
		m_Logger                = Logger.getLogger(MCStore.class.getName());
		// Needs m_Logger to be set already; it fills only mapPrevConditions.
		loadOldConditions();
		lstInitPush				= new ArrayList();
	}
	
	public static MCStore getInstance() { return m_Ref; }

	public Object clone() throws CloneNotSupportedException 
	{
		throw new CloneNotSupportedException();
	}
	
	/**
	 * Appends to the module's Vector, creating it on first use; null arguments are ignored and
	 * duplicate conditions are kept.
	 */
	public synchronized void add(String modulename, Condition condition)
	{
		if ((null != modulename) && (null != condition))
		{
			if (mapModConditions.containsKey(modulename))
			{
				Vector v = (Vector)mapModConditions.get(modulename);
				v.add(condition);
				mapModConditions.put(modulename,v);
			}
			else
			{
				Vector v = new Vector();
				v.add(condition);
				mapModConditions.put(modulename,v);
			}
			/*
			 * Conditions for FileAnalysis are also added to Mail.
			 */
			if (modulename.equals("mod.sys.fa.FileAnalysis"))
				add("mod.sys.app.mail.Mail", condition);
		}
	}

	/**
	 * Each pending module gets a one-element parameter Vector holding its conditions. A module
	 * whose call throws is logged and stays pending: with A and B pending and only B failing, A is
	 * removed and persisted while B waits for the next publish. Returns false only when nothing is
	 * pending or the outer block fails, and otherwise returns true even if every call failed.
	 */
	public synchronized boolean publish()	
	{							
		Vector vParams		= null;
		boolean bPersist	= false;
		List	removeList	= new ArrayList();
			
		try
		{
			if(lstInitPush.isEmpty())
			{
				m_Logger.debug("No new rules to publish");
				return false;
			}
			Iterator it = lstInitPush.iterator();
			while(it.hasNext())
			{
				vParams = new Vector();
				String szModule	= (String)it.next();
				Vector SubConditions = (Vector) mapPublishConditions.get(szModule);
				vParams.add(SubConditions);
				m_Logger.debug("Publishing rules to module - " + szModule);
				/*
				 * pls note that the setConditions method name is hardcoded here.
				 */
				String szMethod = szModule + ".setConditions";
				try
				{
					Module.execute(szMethod, vParams);
					removeList.add(szModule);
					m_Logger.debug("Successfully published rules to " + szModule);
					/*
					 * Save this conditions in persistence for computation
					 */
					m_Logger.debug("Saving the old rules for comparison");
					mapPersistConditions.put(szModule,SubConditions);
					bPersist = true;
				}
				catch (Exception e)
				{
					m_Logger.error("Unable to publish rules to " + szModule + ". Module may be OFFLINE");
				}
			}		
		}
		catch (Exception e)
		{
			m_Logger.error("Unable to publish condition!",e);
			return false;
		}
		// Names are removed after the loop so the iterator over lstInitPush stays valid.
		lstInitPush.removeAll(removeList);
		if (bPersist)
			persistModuleCondition();
		return true;
	}
	
	/**
	 * Waits on this monitor until setLoaded(true) has run, and an interrupt is logged before the
	 * wait resumes. Returns the stored Vector itself, or an empty one when the module has none or
	 * an error occurs.
	 */
	public synchronized Vector getRulesFor(String szModule)
	{
		m_Logger.debug("Getting rules for module " + szModule);
		Vector vRet = new Vector();
		try
		{
			while (!m_Loaded)
			{
				try
				{
					this.wait();
				}
				catch (InterruptedException ie)
				{
					m_Logger.error("Interrupted while getting rules for " + szModule,ie);
				}
			}
			Vector SubConditions = (Vector) mapPublishConditions.get(szModule);
			if (null == SubConditions)
			{
				m_Logger.error("No Rules found for module " + szModule);
				return vRet;
			}
			/*
			 * Save this conditions in persistence for computation
			 */
			if(lstInitPush.contains(szModule))
			{
				// A pulled module counts as delivered, so publish will not push to it.
				lstInitPush.remove(szModule);
				mapPersistConditions.put(szModule,SubConditions);
				persistModuleCondition();
			}
			return SubConditions;
		}
		catch (Exception e)
		{
			m_Logger.debug("Unable to publish condition!");
			m_Logger.debug(e.getMessage());
			return vRet;
		}
	}

	public synchronized boolean IsEmpty()
	{
		return lstInitPush.isEmpty();
	}
	
	/**
	 * Writes the whole delivered map to the persistor that loadOldConditions reads, making it the
	 * baseline for the next start.
	 */
	private void persistModuleCondition()
	{
		DataPersistor dp = Module.getPersistorProvider().getDataPersistor("rules");
		dp.write(mapPersistConditions);
		dp.close();
	}
	
	/**
	 * The pending list is computed before the flag is raised and waiters are woken, so a woken
	 * getRulesFor sees the final publish map.
	 */
	public synchronized void setLoaded(boolean bFlag)
	{
		m_Logger.debug("Loaded all rules");
		m_Logger.debug("Looking for changed rules...");
		obtainChangedRules();
		m_Loaded = bFlag;
		this.notifyAll();
	}
	
	public synchronized boolean getLoaded()
	{
		return m_Loaded;
	}
	/**
	 * Reads only when the persistor reports a size above zero; an EOF error is logged and leaves
	 * mapPrevConditions null.
	 */
	private void loadOldConditions()
	{
		try
		{
			if(m_Logger.isDebugEnabled())
				m_Logger.debug("Loading old conditions..");
			DataPersistor dp = Module.getPersistorProvider().getDataPersistor("rules");
			if(null != dp)
			{
				try
				{
					long l = dp.getSize();
					if (l > 0)
						mapPrevConditions = (HashMap)dp.read();
				}
				finally
				{
					dp.close();
				}
			}
		}
		catch(PersistorEOFException re){
			m_Logger.error("EOF exception" + re.getMessage());
		}
	}
	
	/**
	 * Modules in the snapshot are diffed against this run's conditions, and registered modules
	 * missing from it are added as pending without their isNew flags being set.
	 */
	private void obtainChangedRules()
	{
		if (null == mapPrevConditions)
		{
			mapPublishConditions = mapModConditions;
			lstInitPush.addAll(mapPublishConditions.keySet());
			return;
		}
		if (mapPrevConditions.isEmpty())
		{
			mapPublishConditions = mapModConditions;
			lstInitPush.addAll(mapPublishConditions.keySet());
		}
		else
		{
			Set set = mapPrevConditions.entrySet();
			Iterator it=set.iterator();
			while(it.hasNext())
			{
				Map.Entry entry = (Map.Entry)it.next();
	            String module = (String)entry.getKey();
	            Vector vPrevConditions = (Vector)entry.getValue();
	            // A module that had persisted rules but registered none this run gets an empty
	            // Vector, so calculateDifference marks it pending and it learns its rules are gone.
	            Vector vNewConditions = (Vector)mapModConditions.get(module);
	            if (null == vNewConditions)
	            	vNewConditions = new Vector();
	            calculateDifference(module,vPrevConditions,vNewConditions);
	        }
			/*
			 * 	check for module list which may be total new
			 *  in comparison to old module list
			 */
			set = mapModConditions.entrySet();
			it = set.iterator();
			while(it.hasNext())
			{
				Map.Entry entry = (Map.Entry)it.next();
	            String module = (String)entry.getKey();
	            Vector vNewConditions = (Vector)mapModConditions.get(module);
	            if(false == mapPrevConditions.containsKey(module))
	            {
	            	mapPublishConditions.put(module,vNewConditions);
	            	lstInitPush.add(module);
	            }
			}
		}
	}
	
	/**
	 * Each new condition gets setIsNew(true) when the previous list does not contain it by equals,
	 * and false otherwise. The module becomes pending if any condition is new or the old list is
	 * longer: old [A, B, C] and new [A, B] flags nothing new, yet 3 > 2 marks it.
	 */
	private void calculateDifference(String module,Vector prevList,Vector newList)
	{
		// Addition
		Vector vRetVal = new Vector();
		boolean bChanged = false;
		// A null previous list gives the module an empty Vector without marking it pending.
		if ((null != prevList) && (null != newList))
		{
			for(int i=0;i<newList.size();i++)
			{
				Condition c = (Condition)newList.get(i);
				if(false == prevList.contains(c))
				{
					//get new rule
					c.setIsNew(true);
					bChanged = true;
				}
				else
				{
					c.setIsNew(false);
				}
				vRetVal.add(c);
			}
			//take care of old rule removed
			if (prevList.size() > newList.size())
			{
				if(m_Logger.isDebugEnabled())
					m_Logger.debug("An old rule is now missing");
				bChanged = true;
			}
		}
		if (bChanged)
			lstInitPush.add(module);
		// Stored even when unchanged, so getRulesFor can still return the module's conditions.
		mapPublishConditions.put(module,vRetVal);
	}
}
