/*
 * Checks that FileActionResult.insertToDB writes a summary row to sys_rules_action and one row per
 * file to ent_rules_files and ent_rules_fileActions. A file that is already there is updated, and
 * a file that cannot be stored ends the write with false. It also checks how
 * FileRulesDatabaseHandler matches existing rows and stores rule, stats and action fields. Each
 * test empties the tables first, builds results through detail() and result(), and compares the
 * rows read back as text.
 */
package data.adm.rules.file;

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
 * The server writes a file action result: its summary row, then each file's row in the current
 * and the historical table, inserted or, when there, updated.
 */
public class FileActionResultTest
{
	/**
	 * Both file tables are compared on these columns. The current table also gets showCheckBox
	 * appended.
	 */
	private static final String COLUMNS = "SELECT fileIdent, DeviceId, RuleId, actionType, actionStartTime, time,"
			+ " actionEndTime, actionResult, actionError, actionDestPath";

	@Before
	public void emptyDatabase() throws Exception
	{
		ServerDatabase.clear();
	}

	private static FileDetail detail(String ident, String fsType, String ipAddress, int result)
	{
		FileDetail detail = new FileDetail();
		detail.setIdent(ident);
		detail.setFsType(fsType);
		detail.setIpAddress(ipAddress);
		detail.setAction("moveLocal");
		detail.setActionStartTime(100L);
		// The end time is 200 plus the result, so a second write with result 1 shows up as end
		// time 201.
		detail.setActionEndTime(200L + result);
		detail.setResult(result);
		detail.setDestination("/repo/a.txt");
		detail.setShowCheckBox(true);
		return detail;
	}

	private static FileActionResult result(FileDetail... details)
	{
		FileActionResult result = new FileActionResult();
		result.setRuleId(7);
		result.setName("File rule");
		result.setStarttime(1000L);
		result.setEndtime(1750L);
		result.setReturncode(0L);
		result.setFileDetails(details);
		return result;
	}

	@Test
	public void insertToDBWritesTheSummaryAndEachFileInBothTables() throws Exception
	{
		update("INSERT INTO devices (DeviceId, DeviceIPAddress, HostOS, Retire) VALUES (9, '10.0.0.7', 'VFiler', 0)");
		assertTrue(result(detail("/data/a.txt", "local_fs", null, 0), detail("vol/b.txt", "remote_share", "10.0.0.7", 0),
				detail("vol/c.txt", "remote_share", "10.0.0.8", 0)).insertToDB(new Collectible(3, "linux")));

		// The duration is 1750 - 1000 = 750. The data column is null because no data was set.
		assertEquals("7|3|File rule|1000|750|0|null", rows("SELECT * FROM sys_rules_action"));
		// actionError stays null, time repeats the start time 100, and showCheckBox true is stored
		// as 1.
		assertEquals("/data/a.txt|3|7|moveLocal|100|100|200|0|null|/repo/a.txt|1\n"
				+ "vol/b.txt|9|7|moveLocal|100|100|200|0|null|/repo/a.txt|1\n"
				+ "vol/c.txt|-1|7|moveLocal|100|100|200|0|null|/repo/a.txt|1",
				rows(COLUMNS + ", showCheckBox FROM ent_rules_files"));
		assertEquals("/data/a.txt|3|7|moveLocal|100|100|200|0|null|/repo/a.txt\n"
				+ "vol/b.txt|9|7|moveLocal|100|100|200|0|null|/repo/a.txt\n"
				+ "vol/c.txt|-1|7|moveLocal|100|100|200|0|null|/repo/a.txt",
				rows(COLUMNS + " FROM ent_rules_fileActions"));
	}

	@Test
	public void aFileThatCannotBeWrittenFailsTheWrite() throws Exception
	{
		// the ident column holds 255 characters
		assertFalse(result(detail("/data/a.txt", "local_fs", null, 0), detail("/" + "x".repeat(300), "local_fs", null, 0),
				detail("/data/c.txt", "local_fs", null, 0)).insertToDB(new Collectible(3, "linux")));
		// The first file is stored and the 300-character ident fails. The third file is never
		// written, so the write stops at the first failing file.
		assertEquals("/data/a.txt", rows("SELECT fileIdent FROM ent_rules_files"));
	}

	@Test
	public void theSameFileAgainUpdatesItsRows() throws Exception
	{
		result(detail("/data/a.txt", "local_fs", null, 0)).insertToDB(new Collectible(3, "linux"));
		// The same file with result 1 leaves one row in each table, now with end time 201 and
		// result 1.
		result(detail("/data/a.txt", "local_fs", null, 1)).insertToDB(new Collectible(3, "linux"));

		assertEquals("/data/a.txt|3|7|moveLocal|100|100|201|1|null|/repo/a.txt",
				rows(COLUMNS + " FROM ent_rules_files"));
		assertEquals("/data/a.txt|3|7|moveLocal|100|100|201|1|null|/repo/a.txt",
				rows(COLUMNS + " FROM ent_rules_fileActions"));
	}

	@Test
	public void manualActionsAreMatchedOnTheirStartTimeOthersOnTheirTime() throws Exception
	{
		// The start time (9) differs from time (5), so each lookup shows which column it matches
		// on.
		update("INSERT INTO ent_rules_files (fileIdent, DeviceId, RuleId, actionStartTime, time) VALUES ('f', 3, 7, 9, 5)");
		update("INSERT INTO ent_rules_fileActions (fileIdent, DeviceId, RuleId, actionStartTime, time) VALUES ('f', 3, 7, 9, 5)");
		FileRulesDatabaseHandler handler = FileRulesDatabaseHandler.getInstance();

		// A manual action is matched on actionStartTime. A plain delete is matched on time, in the
		// current table and also in the historical one.
		assertTrue(handler.haveActionInformationCurrent("f", 3, 7, 9, "manualDelete"));
		assertFalse(handler.haveActionInformationCurrent("f", 3, 7, 9, "delete"));
		assertTrue(handler.haveActionInformationCurrent("f", 3, 7, 5, "delete"));
		assertTrue(handler.haveActionInformationHistorical("f", 3, 7, 9, "manualDelete"));
		// Unlike the directory handler's history lookup, a plain delete in the history table is
		// matched on time, not on the start time.
		assertFalse(handler.haveActionInformationHistorical("f", 3, 7, 9, "delete"));
		assertTrue(handler.haveActionInformationHistorical("f", 3, 7, 5, "delete"));
	}

	@Test
	public void handlerWritesAndFindsRulesStatsAndActions() throws Exception
	{
		FileRulesDatabaseHandler handler = FileRulesDatabaseHandler.getInstance();
		// The raw map holds column name to value. It is reused for the stats row and then cleared
		// for the action row.
		Map fields = new HashMap();
		fields.put("ruleId", 7);
		assertFalse(handler.doesRuleExist(7));
		handler.insertRulesFileData(fields);
		assertTrue(handler.doesRuleExist(7));

		fields.put("DeviceId", 3);
		// The stats row holds the rule id and device id, 7 and 3.
		handler.insertRulesStatsData(fields);
		assertEquals("7|3", rows("SELECT * FROM file_rules_stats"));

		fields.clear();
		// An ident with an apostrophe must round-trip through the insert and the lookup.
		fields.put("fileIdent", "it's");
		fields.put("DeviceId", 3);
		assertFalse(handler.haveActionInformation("it's", 3));
		handler.insertRulesFileActionData(fields);
		assertTrue(handler.haveActionInformation("it's", 3));
		// A match needs both the ident and the device.
		assertFalse(handler.haveActionInformation("it's", 4));
	}
}
