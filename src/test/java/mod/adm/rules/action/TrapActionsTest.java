/*
 * Sends traps from the rules module to a TrapReceiver on localhost and checks their variable
 * bindings. The tekcfg points kernel.trap.host and kernel.trap.port at the receiver and sets up
 * six rules, one per trap action, with ids 1 to 6. Each test fires a rule, then takes the
 * receiver's traps in turn through next, which asserts enterprise and specific type, and compares
 * the bound values as strings; some tests also read the policyReport the action archives.
 */
package mod.adm.rules.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tektools.kernel.Core;

import data.adm.rules.ActionResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mod.adm.rules.TestKernel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.VariableBinding;

/**
 * The trap actions, each run by a rule that a true evaluation result fires through the kernel;
 * the traps reach a listener on localhost.
 */
public class TrapActionsTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private TrapReceiver m_Receiver;
	private Core m_Core;

	@Before
	public void startKernel() throws Exception
	{
		// The receiver opens first so its port can be written into the tekcfg.
		m_Receiver = new TrapReceiver();
		// ruleset.alert.deviceIdent gives the alert set a device ident, which the alert trap sends
		// as its first value.
		List<String> tekcfg = new ArrayList<String>(List.of(
				"kernel.module mod.adm.rules.Rules",
				"kernel.trap.host 127.0.0.1",
				"kernel.trap.port " + m_Receiver.getPort(),
				"ruleset.alert.deviceIdent dev1"));
		tekcfg.addAll(TestKernel.rule("alert", 1, "action alert"));
		tekcfg.addAll(TestKernel.rule("threshtrap", 2, "action threshtrap"));
		tekcfg.addAll(TestKernel.rule("assettrap", 3, "action assettrap"));
		tekcfg.addAll(TestKernel.rule("backuptrap", 4, "action backuptrap"));
		// Two tekrttrap rules told apart by the part of the name after rtdata_: the cpu rule's
		// traps name cpuBusy%, the uptime rule's carry an uptime value.
		tekcfg.addAll(TestKernel.rule("rtdata_cpu", 5, "action tekrttrap"));
		tekcfg.addAll(TestKernel.rule("rtdata_uptime", 6, "action tekrttrap"));
		m_Core = TestKernel.start(m_Folder.getRoot(), tekcfg.toArray(new String[0]));
	}

	@After
	public void stopKernel() throws Exception
	{
		// lets the last rule run archive its result before the folder goes
		Thread.sleep(300);
		// Modules are unloaded before the receiver closes.
		m_Core.getLoadProvider().unloadAll();
		m_Receiver.close();
	}

	@Test
	public void alertSendsTheDeviceRuleAndResults() throws Exception
	{
		TestKernel.fire("alert", "size", "12");
		// The alert trap sends the device ident, the rule id, then the result's entries as "name =
		// value" pairs.
		PDUv1 trap = next("1.3.6.1.4.1.10089.1000", 1);
		List<String> values = values(trap);
		assertEquals("[dev1, 1]", values.subList(0, 2).toString());
		assertTrue(values.get(2), values.get(2).startsWith("retvalue = true, size = 12, timestamp = "));
		ActionResult result = (ActionResult) TestKernel.archived(m_Folder.getRoot(), "policyReport", 1).get(0);
		// A trap that was sent gives return code 1.
		assertEquals(Long.valueOf(1), result.getReturncode());

		// a trap that cannot be sent
		m_Core.getConfiguration().setOption("kernel.trap.port", "none");
		TestKernel.fire("alert");
		result = (ActionResult) TestKernel.archived(m_Folder.getRoot(), "policyReport", 2).get(1);
		// With a port that is not a number, the return code is 0 instead of 1.
		assertEquals(Long.valueOf(0), result.getReturncode());
	}

	@Test
	public void thresholdTrapSendsTheDataAndOnStateOffTheStop() throws Exception
	{
		// State on: absent fields are NA, the rule name comes from rule(...), the field and value
		// follow, device name and IP are joined by "|", and the additional info comes last.
		TestKernel.fire("threshtrap", "state", "on", "field", "cpu", "datavalue", "95", "datapoint",
				new TestDataPoint("deviceName", "host1", "deviceIP", "10.0.0.1", "additionalInfo", "hot"));
		assertEquals("[NA, 2, threshtrap rule, NA, on, cpu, 95, NA, NA, NA, NA, host1|10.0.0.1, hot]",
				values(next("1.3.6.1.4.1.10089.1000", 2)).toString());
		// State off sends a shorter trap, specific type 3, ending in the stop time.
		TestKernel.fire("threshtrap", "state", "off", "stopTime", "1234");
		assertEquals("[NA, 2, threshtrap rule, 1234]", values(next("1.3.6.1.4.1.10089.1000", 3)).toString());
	}

	@Test
	public void assetTrapSendsTheChangeWithItsTime() throws Exception
	{
		TestKernel.fire("assettrap", "changed", "memory", "old", "4", "new", "8", "time", "86400000",
				"deviceIdent", "host1");
		// The expected time uses SimpleDateFormat in the default time zone, so the check holds in
		// any zone the test runs in.
		String time = new SimpleDateFormat("EEE MM/dd/yyyy HH:mm:ss").format(new Date(86400000L));
		assertEquals("[NA, 3, memory, 4, 8, " + time + ", , host1, assettrap rule]",
				values(next("1.3.6.1.4.1.10089.1000", 4)).toString());
		// Without a time entry, the sixth value is NA.
		TestKernel.fire("assettrap", "changed", "memory");
		assertEquals("NA", values(next("1.3.6.1.4.1.10089.1000", 4)).get(5));
	}

	@Test
	public void backupTrapTakesItsSeverityAndBindingsFromTheDatapoint() throws Exception
	{
		TestKernel.fire("backuptrap", "datapoint", new TestDataPoint("matchingPattern", "ERR*",
				"logFileName", "backup.log", "message", "failed", "date", "2026-12-17", "time", "10:00",
				"serverType", "3", "severity", "5"));
		// The backup trap has its own enterprise and specific type 5; date and time are joined by
		// a space, and the server type is sent as an Integer32.
		PDUv1 trap = next("1.3.6.1.4.1.10089.7", 5);
		assertEquals("[ERR*, backup.log, failed, 2026-12-17 10:00, 3]", values(trap).toString());
		assertEquals("Integer32", trap.get(4).getVariable().getSyntaxString());
		// no datapoint: no trap, and the action says so
		TestKernel.fire("backuptrap");
		// Return code 0 for the fire that had no datapoint and sent no trap.
		ActionResult result = (ActionResult) TestKernel.archived(m_Folder.getRoot(), "policyReport", 2).get(1);
		assertEquals(Long.valueOf(0), result.getReturncode());
	}

	@Test
	public void realTimeTrapFlagsStatusChangesAndSendsConfidenceIntervalTraps() throws Exception
	{
		// An error status with cierrnotify sends a type 16 trap with cidata at index 2, then a
		// type 10090 status trap of six values.
		TestKernel.fire("rtdata_cpu", "cistatus", "2", "cidata", Float.valueOf(90f), "cierrnotify", Boolean.TRUE);
		assertEquals("[90.0]", values(next("1.3.6.1.4.1.10089.5", 16)).subList(2, 3).toString());
		List<String> values = values(next("1.3.6.1.4.1.10089.10090", 10090));
		assertEquals(6, values.size());
		assertEquals("[2.0, 2 NA NA NA null, 0]", values.subList(0, 3).toString());

		// ciwarnotify gives type 17 with the data point name cpuBusy%, and the status trap's third
		// value is 1.
		TestKernel.fire("rtdata_cpu", "cistatus", "1", "cidata", Float.valueOf(70f), "ciwarnotify", Boolean.TRUE);
		assertEquals("[cpuBusy%, 70.0]", values(next("1.3.6.1.4.1.10089.5", 17)).subList(1, 3).toString());
		assertEquals("1", values(next("1.3.6.1.4.1.10089.10090", 10090)).get(2));

		// With no notify flag only the status trap follows, its third value 0.
		TestKernel.fire("rtdata_cpu", "cistatus", "1", "cidata", Float.valueOf(70f));
		assertEquals("0", values(next("1.3.6.1.4.1.10089.10090", 10090)).get(2));

		// an uptime result without its value
		TestKernel.fire("rtdata_uptime");
		// With no uptime value, the sixth value ends in ",-1".
		String uptime = values(next("1.3.6.1.4.1.10089.10090", 10090)).get(5);
		assertTrue(uptime, uptime.endsWith(",-1"));
	}

	/**
	 * The next trap, which has to be of this enterprise and specific type.
	 */
	private PDUv1 next(String enterprise, int specific) throws InterruptedException
	{
		PDUv1 trap = m_Receiver.next();
		// Joining enterprise and specific type lets a failure show both in one message.
		assertEquals(enterprise + " " + specific, trap.getEnterprise() + " " + trap.getSpecificTrap());
		return trap;
	}

	private static List<String> values(PDUv1 trap)
	{
		// Each binding's variable as a string, in binding order.
		List<String> values = new ArrayList<String>();
		for (VariableBinding binding : trap.getVariableBindings())
			values.add(binding.getVariable().toString());
		return values;
	}
}
