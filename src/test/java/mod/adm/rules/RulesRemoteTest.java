/*
 * Exercises the rules module's remote methods by starting a kernel on a temporary home whose
 * tekcfg declares the module, a file repository and two rule sets, then calling ExecuteCommand,
 * performFileAction, setPolicy and putevalresult through TestKernel.call. Each test gets a fresh
 * home and repository from the TemporaryFolder rule. startKernel has to run before any call, and
 * stopKernel unloads the kernel's modules afterwards. Results are checked through return values,
 * the file system, the rewritten tekcfg and the XML beans that the module archives under its home.
 */
package mod.adm.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.tektools.kernel.Core;

import data.adm.rules.ActionResult;
import data.adm.rules.file.FileActionResult;
import data.adm.rules.file.FileDetail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules module's remote calls, through Module.execute on the started kernel.
 */
public class RulesRemoteTest
{
	/**
	 * Prefix of every remote method name; for example RULES + "setPolicy" gives
	 * "mod.adm.rules.Rules.setPolicy", the "<type>.<name>" form that TestKernel.call expects.
	 */
	private static final String RULES = "mod.adm.rules.Rules.";

	/**
	 * JUnit creates a new root folder before each test and deletes it afterwards, so no home,
	 * repository or archive carries over between tests.
	 */
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private File m_Home;
	private File m_Repository;
	/**
	 * The kernel returned by the start; stopKernel and the reload check reach the loaded modules
	 * through its load provider.
	 */
	private Core m_Core;

	@Before
	public void startKernel() throws Exception
	{
		m_Home = m_Folder.newFolder("home");
		m_Repository = m_Folder.newFolder("repository");
		// Rule set old carries rulesetId 4 and rule r1 on condition c1; kept is also marked
		// default and carries rule r3 on c3; both rules report and run echo. The setPolicy test
		// depends on old's lines being dropped and kept's lines staying.
		m_Core = TestKernel.start(m_Home,
				"kernel.module mod.adm.rules.Rules",
				"module.mod.adm.rules.Rules.fileRepository " + m_Repository,
				"module.mod.adm.rules.Rules.ruleset old",
				"module.mod.adm.rules.Rules.ruleset kept",
				"ruleset.old.active 1",
				"ruleset.old.rulesetId 4",
				"ruleset.old.rule r1",
				"rule.r1.ruleId 1",
				"rule.r1.criterion cr1",
				"criterion.cr1.condition c1",
				"ruleset.kept.active 1",
				"ruleset.kept.default 1",
				"ruleset.kept.rule r3",
				"rule.r3.ruleId 3",
				"rule.r3.criterion cr3",
				"criterion.cr3.condition c3",
				"rule.r1.active 1", "rule.r1.report 1", "rule.r1.consequence cq1",
				"rule.r3.active 1", "rule.r3.report 1", "rule.r3.consequence cq3",
				"consequence.cq1.action execute", "consequence.cq1.command echo",
				"consequence.cq3.action execute", "consequence.cq3.command echo");
	}

	@After
	public void stopKernel()
	{
		// Runs after every test, failed ones included, so modules of one test's kernel are
		// unloaded before the next test starts its own.
		m_Core.getLoadProvider().unloadAll();
	}

	@Test
	public void executeCommandRunsTheCommandWithItsParameters() throws Exception
	{
		File made = new File(m_Folder.getRoot(), "made");
		// ExecuteCommand takes the command and a Vector of its parameters; touch with the path of
		// made has to create that file, which the next assertion checks.
		assertEquals(Boolean.TRUE, TestKernel.call(RULES + "ExecuteCommand", "touch",
				new Vector<Object>(Arrays.asList(made.getPath()))));
		assertTrue(made.exists());
		// With neither command nor parameters the call answers FALSE rather than throwing.
		assertEquals(Boolean.FALSE, TestKernel.call(RULES + "ExecuteCommand", null, null));
	}

	@Test
	public void performFileActionAnswersBadRequests() throws Exception
	{
		// One real file gives the requests a valid list where they need one; the last assertion
		// shows that no refused request touched it.
		Vector<Object> files = locations(m_Folder.newFile("a.txt"));
		// Each malformed request gets its own message string back instead of an exception: a
		// missing type, a null list and an empty list each have a distinct answer.
		assertEquals("Request Failed. No Action specified", fileAction(null, files, null));
		assertEquals("Request Failed. File List is null", fileAction("delete", null, null));
		assertEquals("Request Failed. File List is empty", fileAction("delete", new Vector<Object>(), null));
		assertEquals("Request to transfer files failed!. No destination provided",
				fileAction("moveRemote", files, null));
		// Neither a plain word nor a three-field location is accepted as a destination, and move
		// and copy refuse both with the same message.
		assertEquals("Request Failed. Invalid destination specified", fileAction("moveRemote", files, "nowhere"));
		assertEquals("Request Failed. Invalid destination specified", fileAction("copyRemote", files, "na?na?nfs"));
		// None of the refused requests moved or deleted the file.
		assertTrue(new File(m_Folder.getRoot(), "a.txt").exists());
	}

	@Test
	public void performFileActionDeletesCopiesAndMovesIntoTheRepository() throws Exception
	{
		// The source folder matters because repositoryFiles checks that every copy lies under
		// <ip>/<this folder's path>/.
		File folder = m_Folder.newFolder("files");
		File a = new File(folder, "a.txt");
		File b = new File(folder, "b.txt");
		Files.write(a.toPath(), "a".getBytes());
		Files.write(b.toPath(), "b".getBytes());

		// the type in any case; a file of a local share lands in its folder too
		assertEquals("File Action taken.", fileAction("copylocal", locations(a), null));
		assertTrue(a.exists());
		// The move uses the local_share type with the path in the seventh field, and afterwards b
		// is gone from its folder.
		assertEquals("File Action taken.", fileAction("moveLocal",
				new Vector<Object>(List.of("na?na?local_share?na?na?na?" + b.getPath())), null));
		assertFalse(b.exists());
		// repositoryFiles lists the repository in sorted path order, so the copy of a.txt comes
		// first and the copy of b.txt, holding "b", second.
		List<Path> copies = TestKernel.repositoryFiles(m_Repository, folder);
		assertEquals(2, copies.size());
		assertEquals("b", new String(Files.readAllBytes(copies.get(1))));

		// missing.txt is never created, so the delete yields one done file and one failed file.
		File missing = new File(folder, "missing.txt");
		assertEquals("File Action taken.", fileAction("delete", locations(a, missing), null));
		assertFalse(a.exists());

		// Waits for three FAReport beans and reads them oldest first: the copy, the move and the
		// delete.
		List<Object> results = TestKernel.archived(m_Home, "FAReport", 3);
		assertEquals(3, results.size());
		FileActionResult deleted = (FileActionResult) results.get(2);
		// fileAction always passes rule id 7 and name "manual", and the report carries both back.
		assertEquals(7, deleted.getRuleId());
		assertEquals("manual", deleted.getName());
		FileDetail[] details = deleted.getFileDetails();
		assertEquals(2, details.length);
		assertEquals(a.getPath(), details[0].getName());
		// The deleted file reports result 2; the missing one reports 3 together with the error
		// text.
		assertEquals(Integer.valueOf(2), details[0].getResult());
		assertEquals(Integer.valueOf(3), details[1].getResult());
		assertEquals("Source File does not exist", details[1].getError());
		// The first report's action joins the name and the type as passed, "manual" + "_" +
		// "copylocal", keeping the type's case.
		assertEquals("manual_copylocal", ((FileActionResult) results.get(0)).getFileDetails()[0].getAction());
	}

	@Test
	public void setPolicyReplacesTheRuleSetsAndReloadsTheModule() throws Exception
	{
		// The module's class loader before the call; a different loader afterwards shows that
		// setPolicy reloaded the module.
		ClassLoader before = m_Core.getLoadProvider().getLoadRecord("mod.adm.rules.Rules").getClassLoader();
		// The new lines define rule set new with rule r2 on condition c2; kept appears nowhere in
		// them and still has to survive.
		assertEquals(Boolean.TRUE, TestKernel.call(RULES + "setPolicy", new Vector<Object>(Arrays.asList(
				"module.mod.adm.rules.Rules.ruleset new",
				"ruleset.new.active 1",
				"ruleset.new.rule r2",
				"rule.r2.ruleId 2",
				"rule.r2.active 1",
				"rule.r2.report 1",
				"rule.r2.criterion cr2",
				"criterion.cr2.condition c2",
				"rule.r2.consequence cq2",
				"consequence.cq2.action execute",
				"consequence.cq2.command echo"))));
		assertNotSame(before, m_Core.getLoadProvider().getLoadRecord("mod.adm.rules.Rules").getClassLoader());

		// The home's tekcfg is rewritten: new and kept's lines are there, and every line of old
		// and of its rule r1 (set name, active, rulesetId, ruleId, criterion, report) is gone.
		List<String> tekcfg = Files.readAllLines(new File(m_Home, "tekcfg").toPath());
		assertTrue(tekcfg.contains("module.mod.adm.rules.Rules.ruleset new"));
		assertTrue(tekcfg.contains("module.mod.adm.rules.Rules.ruleset kept"));
		assertTrue(tekcfg.contains("rule.r3.criterion cr3"));
		assertFalse(tekcfg.contains("module.mod.adm.rules.Rules.ruleset old"));
		assertFalse(tekcfg.contains("ruleset.old.active 1"));
		assertFalse(tekcfg.contains("rule.r1.criterion cr1"));
		assertFalse(tekcfg.contains("ruleset.old.rulesetId 4"));
		assertFalse(tekcfg.contains("rule.r1.ruleId 1"));
		assertFalse(tekcfg.contains("rule.r1.report 1"));

		// Fires all three conditions, c1 included, whose rule should no longer be loaded.
		for (String condition : new String[] { "c1", "c2", "c3" })
		{
			com.tektools.agent.policy.EvaluationResult result = new com.tektools.agent.policy.EvaluationResult();
			result.put("retvalue", Boolean.TRUE);
			TestKernel.call(RULES + "putevalresult", condition, result);
		}
		// Waits for two policy reports, then sleeps so a late third report would have time to
		// appear before the archive is read again.
		TestKernel.archived(m_Home, "policyReport", 2);
		Thread.sleep(500);
		TreeSet<Integer> ruleIds = new TreeSet<Integer>();
		for (Object result : TestKernel.archived(m_Home, "policyReport", 2))
			ruleIds.add(((ActionResult) result).getRuleId());
		// A TreeSet sorts the ids and drops duplicates, so "[2, 3]" means rules 2 and 3 ran and r1
		// did not, whatever order the reports came in.
		assertEquals("[2, 3]", ruleIds.toString());
	}

	private String fileAction(String type, Vector<Object> files, String destination) throws Exception
	{
		// Adds the fixed rule id 7, name "manual" and a trailing 0 to the type, list and
		// destination.
		return (String) TestKernel.call(RULES + "performFileAction", type, files, destination, 7, "manual", 0);
	}

	/**
	 * Each file as the location string "ident?ipaddress?type?shareName?remoteShareDeviceId?actionStartTime?path".
	 */
	private static Vector<Object> locations(File... files)
	{
		// Each path goes into the seventh field with type local_fs and "na" in every other field.
		Vector<Object> locations = new Vector<Object>();
		for (File file : files)
			locations.add("na?na?local_fs?na?na?na?" + file.getPath());
		return locations;
	}
}
