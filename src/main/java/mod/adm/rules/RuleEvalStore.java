/*
 * Singleton holding the latest evaluation result per identifier, with a flag that tells a waiting
 * thread new data has arrived. put stores a timestamped clone, raises the flag, and notifies both
 * waiting threads and a registered scheduler. isNewDataAvailable blocks on the flag and consumes
 * it.
 */
package mod.adm.rules;

import com.tektools.agent.policy.EvaluationResult;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class RuleEvalStore
{

   private static RuleEvalStore m_Ref = null;
   private boolean m_bNewDataAvail = false;
   private HashMap mapEvals = null;
   private Logger m_Logger = Logger.getLogger(RuleEvalStore.class.getName());
   private RulesScheduler m_Scheduler = null;
   static
   {
      m_Ref = new RuleEvalStore();
   }

   private RuleEvalStore()
   {
      mapEvals = new HashMap();
   }

   public static RuleEvalStore getRuleEvalStore()
   {
      return m_Ref;
   }

   public Object clone() throws CloneNotSupportedException
   {
      throw new CloneNotSupportedException();
   }

   /**
    * Clears the flag on return, so several puts before one call yield a single true; an interrupt
    * returns false.
    */
   public synchronized boolean isNewDataAvailable()
   {
      while(false == m_bNewDataAvail )
      {
         try
         {
            this.wait();
         }
         catch (InterruptedException ie)
         {
            m_Logger.error("Interrupted exception - ", ie);
            return false;
         }
      }
      m_bNewDataAvail = false;
      return true;
   }

   public synchronized void put(String szIdent, EvaluationResult data)
   {
      EvaluationResult d = (EvaluationResult)data.clone();
      m_Logger.info("RuleEvalStore putting eval result for " + szIdent);
      // Milliseconds since the epoch, stored under the "timestamp" key.
      Long lTime = new Long(System.currentTimeMillis());
      d.put("timestamp", lTime);
      mapEvals.put(szIdent, d);
      m_bNewDataAvail = true;
      this.notifyAll();
      if(null != m_Scheduler )
         m_Scheduler.notifyEvalResult(szIdent);
   }

   public synchronized EvaluationResult get(String szSubCondition)
   {
      if(false == mapEvals.containsKey(szSubCondition))
         return null;
      return (EvaluationResult)mapEvals.get(szSubCondition);
   }

   public synchronized void remove(String szSubCondition, EvaluationResult eR)
   {
      EvaluationResult eResult = (EvaluationResult)mapEvals.get(szSubCondition);
      // Reference comparison removes the entry only if the stored object is the very instance
      // passed in, so a result replaced by a later put stays.
      if(eResult == eR)
         mapEvals.remove(szSubCondition);
   }
   
   public void registerScheduler(RulesScheduler rScheduler)
   {
      m_Scheduler = rScheduler;
   }
}
