/*
 * Stand-in for the agent kernel's trap sender: one SNMPv1 trap through org.snmp4j to
 * kernel.trap.host:kernel.trap.port (localhost:162 by default).
 */
package com.tektools.kernel.trap;

import com.tektools.kernel.Core;

import java.net.InetAddress;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class TrapProvider
{
	private static final Logger m_Logger = Logger.getLogger(TrapProvider.class.getName());
	private static final long START_TIME = System.currentTimeMillis();

	private final Core m_Core;

	public TrapProvider(Core core)
	{
		m_Core = core;
	}

	/**
	 * Sends a generic type 6 trap with one binding per index: type 2 is an Integer32 parsed from
	 * the value, any other an OctetString. Returns 0 when sent, -1 when not.
	 */
	public int sendTrap(String enterpriseOid, int specificType, String[] oids, byte[] types, String[] values)
	{
		String host = m_Core.getConfiguration().getOption("kernel.trap.host");
		String port = m_Core.getConfiguration().getOption("kernel.trap.port");
		try
		{
			PDUv1 pdu = new PDUv1();
			pdu.setType(PDU.V1TRAP);
			pdu.setEnterprise(new OID(enterpriseOid));
			pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
			pdu.setSpecificTrap(specificType);
			pdu.setTimestamp((System.currentTimeMillis() - START_TIME) / 10);
			for (int i = 0; i < oids.length; i++)
			{
				Variable value = (types[i] == 2) ? new Integer32(Integer.parseInt(values[i].trim()))
						: new OctetString(values[i]);
				pdu.add(new VariableBinding(new OID(oids[i]), value));
			}
			CommunityTarget target = new CommunityTarget();
			target.setCommunity(new OctetString("public"));
			target.setVersion(SnmpConstants.version1);
			target.setAddress(new UdpAddress(InetAddress.getByName(host == null ? "localhost" : host),
					port == null ? 162 : Integer.parseInt(port)));
			Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
			try
			{
				snmp.send(pdu, target);
			}
			finally
			{
				snmp.close();
			}
			return 0;
		}
		catch (Exception e)
		{
			m_Logger.error("Unable to send trap " + enterpriseOid + " " + specificType, e);
			return -1;
		}
	}
}
