/*
 * Checks that DirectoryActionResult.insertToDB writes a summary row to sys_rules_action and one
 * row per directory to ent_rules_directory_current and ent_rules_directory_history. A directory
 * that is already there is updated, not added again. It also checks how
 * DirectoryRulesDatabaseHandler matches existing rows and stores rule, stats and action fields.
 * Each test empties the tables first and reads them back through ServerDatabase.rows.
 */
package data.adm.rules.directory;

import static data.adm.rules.ServerDatabase.rows;
import static data.adm.rules.ServerDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tektools.utils.Collectible;

import data.adm.rules.ServerDatabase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The server writes a directory action result: its summary row, then each directory's row in the
 * current and the history table, inserted or, when there, updated.
 */
public class DirectoryActionResultTest
{
	/**
	 * The current and history tables are compared on the same columns. The current table also gets
	 * showCheckBox appended.
	 */
	private static final String COLUMNS = "SELECT dirNameIdentity, DeviceId, RuleId, actionType, actionStartTime, time,"
			+ " actionEndTime, actionResult, actionDestPath";

	@Before
	public void emptyDatabase() throws Exception
	{
		ServerDatabase.clear();
	}

	private static DirectoryDetail detail(String ident, String fsType, String ipAddress, int result)
	{
		DirectoryDetail detail = new DirectoryDetail();
		detail.setIdent(ident);
		detail.setFsType(fsType);
		detail.setIpAddress(ipAddress);
		detail.setAction("compressMoveLocal");
		detail.setActionStartTime(100L);
		// The end time depends on the result (200 for 0, 201 for 1), so a later write with another
		// result shows up as a changed end time.
		detail.setActionEndTime(200L + result);
		detail.setResult(result);
		detail.setDestination("/repo/logs.zip");
		detail.setShowCheckBox(true);
		return detail;
	}

	private static DirectoryActionResult result(DirectoryDetail... details)
	{
		DirectoryActionResult result = new DirectoryActionResult();
		result.setRuleId(7);
		result.setName("Directory rule");
		result.setStarttime(1000L);
		result.setEndtime(1750L);
		result.setReturncode(0L);
		result.setDirectoryDetails(details);
		return result;
	}

	@Test
	public void insertToDBWritesTheSummaryAndEachDirectoryInBothTables() throws Exception
	{
		update("INSERT INTO devices (DeviceId, DeviceIPAddress, HostOS, Retire) VALUES (9, '10.0.0.7', 'VFiler', 0)");
		assertTrue(result(detail("/data/logs", "local_fs", null, 0), detail("vol/logs", "remote_share", "10.0.0.7", 0),
				detail("vol/old", "remote_share", "10.0.0.8", 0)).insertToDB(new Collectible(3, "linux")));

		// The duration is 750 (1750 - 1000). The last column is null because no data was set on
		// this result.
		assertEquals("7|3|Directory rule|1000|750|0|null", rows("SELECT * FROM sys_rules_action"));
		// The time column repeats actionStartTime (100), and showCheckBox true is stored as 1.
		assertEquals("/data/logs|3|7|compressMoveLocal|100|100|200|0|/repo/logs.zip|1\n"
				+ "vol/logs|9|7|compressMoveLocal|100|100|200|0|/repo/logs.zip|1\n"
				+ "vol/old|-1|7|compressMoveLocal|100|100|200|0|/repo/logs.zip|1",
				rows(COLUMNS + ", showCheckBox FROM ent_rules_directory_current"));
		assertEquals("/data/logs|3|7|compressMoveLocal|100|100|200|0|/repo/logs.zip\n"
				+ "vol/logs|9|7|compressMoveLocal|100|100|200|0|/repo/logs.zip\n"
				+ "vol/old|-1|7|compressMoveLocal|100|100|200|0|/repo/logs.zip",
				rows(COLUMNS + " FROM ent_rules_directory_history"));
	}

	@Test
	public void theSameDirectoryAgainUpdatesItsRows() throws Exception
	{
		result(detail("/data/logs", "local_fs", null, 0)).insertToDB(new Collectible(3, "linux"));
		// This is the same ident, device and rule with result 1. Each table keeps one row, now
		// with end time 201 and result 1.
		result(detail("/data/logs", "local_fs", null, 1)).insertToDB(new Collectible(3, "linux"));

		assertEquals("/data/logs|3|7|compressMoveLocal|100|100|201|1|/repo/logs.zip",
				rows(COLUMNS + " FROM ent_rules_directory_current"));
		assertEquals("/data/logs|3|7|compressMoveLocal|100|100|201|1|/repo/logs.zip",
				rows(COLUMNS + " FROM ent_rules_directory_history"));
	}

	@Test
	public void currentRowsOfManualActionsAndAllHistoryRowsAreMatchedOnTheStartTime() throws Exception
	{
		// actionStartTime (9) and time (5) differ, so each lookup shows which of the two columns
		// it compares.
		update("INSERT INTO ent_rules_directory_current (dirNameIdentity, DeviceId, RuleId, actionStartTime, time)"
				+ " VALUES ('d', 3, 7, 9, 5)");
		update("INSERT INTO ent_rules_directory_history (dirNameIdentity, DeviceId, RuleId, actionStartTime, time)"
				+ " VALUES ('d', 3, 7, 9, 5)");
		DirectoryRulesDatabaseHandler handler = DirectoryRulesDatabaseHandler.getInstance();

		// In the current table, the manual action type is matched on actionStartTime, while
		// compressMoveLocal is matched on time.
		assertTrue(handler.haveActionInformationCurrent("d", 3, 7, 9, "manualCompress"));
		assertFalse(handler.haveActionInformationCurrent("d", 3, 7, 9, "compressMoveLocal"));
		assertTrue(handler.haveActionInformationCurrent("d", 3, 7, 5, "compressMoveLocal"));
		// In the history table even compressMoveLocal is matched on actionStartTime, so 9 matches
		// and 5 does not.
		assertTrue(handler.haveActionInformationHistorical("d", 3, 7, 9, "compressMoveLocal"));
		assertFalse(handler.haveActionInformationHistorical("d", 3, 7, 5, "compressMoveLocal"));
	}

	@Test
	public void handlerWritesAndFindsRulesStatsAndActions() throws Exception
	{
		DirectoryRulesDatabaseHandler handler = DirectoryRulesDatabaseHandler.getInstance();
		// The raw map holds column name to value, and the same map is reused and extended for the
		// stats row.
		Map fields = new HashMap();
		fields.put("ruleId", 7);
		assertFalse(handler.doesRuleExist(7));
		handler.insertRulesDirectoryData(fields);
		assertTrue(handler.doesRuleExist(7));

		fields.put("DeviceId", 3);
		// The stats row holds the rule id and device id, 7 and 3.
		handler.insertRulesStatsData(fields);
		assertEquals("7|3", rows("SELECT * FROM directory_rules_stats"));

		fields.clear();
		// An ident with an apostrophe must be written and then found again.
		fields.put("dirNameIdentity", "it's");
		fields.put("DeviceId", 3);
		assertFalse(handler.haveActionInformation("it's", 3));
		handler.insertRulesDirectoryActionData(fields);
		assertTrue(handler.haveActionInformation("it's", 3));
		// A match needs both the ident and the device, so device 4 finds nothing.
		assertFalse(handler.haveActionInformation("it's", 4));
	}
}
