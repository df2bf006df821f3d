/*
 * Listens for SNMP traps on a localhost UDP port that the system picks, and queues each PDU for a
 * test to take in arrival order. The constructor binds and starts listening, getPort gives the
 * port to configure, next waits for a trap, and close stops listening.
 */
package mod.adm.rules.action;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Test helper: an SNMP trap listener on a free localhost port, for kernel.trap.port.
 */
public class TrapReceiver implements AutoCloseable
{
	private final BlockingQueue<PDUv1> m_Traps = new LinkedBlockingQueue<PDUv1>();
	private final DefaultUdpTransportMapping m_Transport;
	private final Snmp m_Snmp;

	public TrapReceiver() throws IOException
	{
		// Port 0 lets the system choose a free port, and getPort reads the bound port back.
		m_Transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		m_Snmp = new Snmp(m_Transport);
		m_Snmp.addCommandResponder(new CommandResponder()
		{
			public <A extends Address> void processPdu(CommandResponderEvent<A> event)
			{
				m_Traps.add((PDUv1) event.getPDU());
			}
		});
		// Listening starts only after the responder is registered, so even the first trap is
		// queued.
		m_Snmp.listen();
	}

	public int getPort()
	{
		return m_Transport.getListenAddress().getPort();
	}

	/**
	 * The next trap received, waiting up to ten seconds; null when none came.
	 */
	public PDUv1 next() throws InterruptedException
	{
		return m_Traps.poll(10, TimeUnit.SECONDS);
	}

	public void close() throws IOException
	{
		m_Snmp.close();
	}
}
