/*
 * Test module standing in for the misc utilities module: keeps what each startAction call hands
 * it.
 */
package mod.adm.mu;

import com.tektools.kernel.Module;

import java.util.Map;
import java.util.Vector;

public class MiscUtils extends Module
{
	private final Vector<Object> m_Received = new Vector<Object>();

	public void start()
	{
	}

	public void stop()
	{
	}

	public void REMOTE_startAction(Map results, Boolean report)
	{
		m_Received.add(results);
		m_Received.add(report);
	}

	public Vector<Object> REMOTE_getReceived()
	{
		return m_Received;
	}
}
