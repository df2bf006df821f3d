/*
 * Publishes the MCStore on its own thread every m_lFrequency milliseconds, until halted or until
 * the store reports empty.
 */
package mod.adm.rules;

import org.apache.log4j.Logger;

public class RulesPublisher implements Runnable
{
	private Logger m_Logger = 
		Logger.getLogger(RulesPublisher.class.getName() );
	private boolean m_Halt = false;
	private Thread m_InternalThread;
	private long m_lFrequency;
	
	public RulesPublisher(long lFrequency)
	{
		m_lFrequency = lFrequency;
	}
	
	/*
	 * The runnable interface implementation
	 * This is for publishing rules to the modules. 
	 */
	public void run()
	{
		try
		{
			// The empty check comes before each publish, so a store that is empty at start ends
			// the thread without publishing once.
			while(false == MCStore.getInstance().IsEmpty() && !m_Halt)
			{
				MCStore.getInstance().publish();
				Thread.sleep( m_lFrequency );
			}
		}
		catch(InterruptedException e)
		{
			m_Logger.info("Exception in publisherRunnable --> " + e.getMessage());
		}
	}
	
	public void start()
	{
		m_InternalThread = new Thread(this, "Rules Publisher");
		m_InternalThread.start();
	}
	
	public void halt()
	{
		m_Halt = true;
		// Interrupting wakes the thread from its sleep, so it stops at once rather than after a
		// full interval.
		m_InternalThread.interrupt();
	}
}
