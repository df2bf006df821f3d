/*
 * Checks that ActionResult.insertToDB stores one action result as a sys_rules_action row and that
 * the archive processor's licence check refuses. Each test starts from emptied tables, builds the
 * same result through result(), writes it for device 3 and reads the rows back as '|'-joined text.
 * The row takes its name from sys_rules and its device either from the Collectible or from the
 * devices table for "vm##tt##" idents.
 */
package data.adm.rules;

import static data.adm.rules.ServerDatabase.rows;
import static data.adm.rules.ServerDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tektools.utils.Collectible;

import org.junit.Before;
import org.junit.Test;

/**
 * The server writes an archived action result as one sys_rules_action row, once licensed.
 */
public class ActionResultTest
{
	@Before
	public void emptyDatabase() throws Exception
	{
		// Every test shares the one database that DataManager opens, so rows left by an earlier
		// test would show up in this test's rows() text.
		ServerDatabase.clear();
	}

	private static ActionResult result(int ruleId, String deviceIdent)
	{
		ActionResult result = new ActionResult();
		result.setRuleId(ruleId);
		result.setStarttime(1000L);
		result.setEndtime(1750L);
		result.setReturncode(0L);
		result.setData("command", "echo it's");
		// The return string holds a backslash followed by n, and the stored text has a real line
		// break there.
		result.setReturnString("\\nrule fired");
		result.setDeviceIdent(deviceIdent);
		return result;
	}

	@Test
	public void insertToDBWritesOneRowNamedFromSysRules() throws Exception
	{
		update("INSERT INTO sys_rules VALUES (7, 'Disk rule')");
		assertTrue(result(7, null).insertToDB(new Collectible(3, "linux")));
		// The columns hold the rule id, device 3 from the Collectible, the name from sys_rules,
		// the start time, 750 (1750 - 1000), the return code, and the data followed by the output.
		// The apostrophe in "it's" comes back intact.
		assertEquals("7|3|Disk rule|1000|750|0|command = echo it's\n\nOutPut: = \nrule fired",
				rows("SELECT * FROM sys_rules_action"));
	}

	@Test
	public void unknownRuleWritesNoRow() throws Exception
	{
		// Rule 8 has no sys_rules row, so nothing is written, and insertToDB still returns true.
		assertTrue(result(8, null).insertToDB(new Collectible(3, "linux")));
		assertEquals("", rows("SELECT * FROM sys_rules_action"));
	}

	@Test
	public void vmDeviceIdentTakesTheVmDeviceOfThatAddress() throws Exception
	{
		update("INSERT INTO sys_rules VALUES (7, 'Disk rule')");
		update("INSERT INTO devices (DeviceId, DeviceIPAddress, HostOS, Retire) VALUES (4, '10.0.0.5', 'Linux', 0),"
				+ " (5, '10.0.0.5', 'VMware VM', 1), (6, '10.0.0.5', 'VMware VM', 0)");
		result(7, "vm##tt##10.0.0.5").insertToDB(new Collectible(3, "linux"));
		result(7, "vm##tt##10.0.0.9").insertToDB(new Collectible(3, "linux"));
		result(7, "12").insertToDB(new Collectible(3, "linux"));
		assertEquals("6\n-1\n3", rows("SELECT deviceId FROM sys_rules_action"));
	}

	@Test
	public void archiveProcessorAnswersTheLicenceWhichRefuses()
	{
		assertFalse(new RulesArchiveProcessor().isLicensed(new Collectible(3, "linux"), null));
	}
}
