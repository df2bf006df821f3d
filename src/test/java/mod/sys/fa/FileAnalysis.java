/*
 * Test module standing in for the file analysis module: keeps each list of conditions that the
 * rules module publishes to it.
 */
package mod.sys.fa;

import com.tektools.kernel.Module;

import java.util.Vector;

public class FileAnalysis extends Module
{
	private final Vector<Object> m_Received = new Vector<Object>();

	public void start()
	{
	}

	public void stop()
	{
	}

	public void REMOTE_setConditions(Vector conditions)
	{
		m_Received.add(conditions);
	}

	public Vector<Object> REMOTE_getReceived()
	{
		return m_Received;
	}
}
