/*
 * Fires the execute, assetReport and test actions through a kernel whose home holds an uploaded
 * shell script with CRLF line endings. Three rules are set up: script runs greet.sh with params
 * world, assets collects changes from the conditions added and deleted as well as its own, and
 * remote runs the test action. Each test fires conditions with TestKernel.fire and reads the
 * policyReport or AssetChangeReport bean the module archives.
 */
package mod.adm.rules.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.kernel.Core;

import data.adm.rules.ActionResult;
import data.adm.rules.report.AssetChangeDetail;
import data.adm.rules.report.AssetChangeResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mod.adm.rules.TestKernel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The execute, assetReport and test actions, each run by a rule that true evaluation results fire
 * through the kernel.
 */
public class RuleActionsTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private File m_Home;
	private Core m_Core;

	@Before
	public void startKernel() throws Exception
	{
		m_Home = m_Folder.getRoot();
		File uploads = new File(m_Home, "uploads");
		uploads.mkdirs();
		// Written with CRLF endings; the execute test expects the file rewritten with LF endings,
		// run through sh, and its exit status 3.
		Files.write(new File(uploads, "greet.sh").toPath(), "echo hello $1\r\nexit 3\r\n".getBytes());
		// Two extra conditions on the assets criterion, so true results for added, deleted and
		// assets all feed rule 2.
		List<String> tekcfg = new ArrayList<String>(List.of(
				"kernel.module mod.adm.rules.Rules",
				"criterion.assets.condition added",
				"criterion.assets.condition deleted"));
		tekcfg.addAll(TestKernel.rule("script", 1, "action execute", "command greet.sh", "params world"));
		tekcfg.addAll(TestKernel.rule("assets", 2, "action assetReport"));
		tekcfg.addAll(TestKernel.rule("remote", 3, "action test"));
		m_Core = TestKernel.start(m_Home, tekcfg.toArray(new String[0]));
	}

	@After
	public void stopKernel()
	{
		m_Core.getLoadProvider().unloadAll();
	}

	@Test
	public void executeRunsAnUploadedScriptThroughSh() throws Exception
	{
		// The actionString entry becomes the report's device ident.
		TestKernel.fire("script", "actionString", "host7");
		ActionResult result = (ActionResult) TestKernel.archived(m_Home, "policyReport", 1).get(0);
		// The return string begins with a literal backslash and n before the echo output "hello
		// world".
		assertEquals("\\nhello world", result.getReturnString());
		// The script's exit 3 is the return code, and the recorded command starts with "sh ".
		assertEquals(Long.valueOf(3), result.getReturncode());
		assertEquals("host7", result.getDeviceIdent());
		assertTrue(((String) result.getData("command")).startsWith("sh "));
		// The script on disk has lost its carriage returns.
		assertEquals("echo hello $1\nexit 3\n", new String(Files.readAllBytes(new File(m_Home, "uploads/greet.sh").toPath())));
	}

	@Test
	public void assetReportHasOneDetailPerResult() throws Exception
	{
		// Three changes for the one rule: an addition, a deletion and a value change whose data
		// point key names what changed.
		TestKernel.fire("added", "type", "chgadd", "new", "disk2", "datamodel", "storage", "deviceIdent", "host1");
		TestKernel.fire("deleted", "type", "chgdelete", "old", "nic1");
		TestDataPoint memory = new TestDataPoint();
		memory.setKey("memory");
		TestKernel.fire("assets", "type", "chgvalue", "old", "4", "new", "8", "datapoint", memory);
		// One AssetChangeReport holding a detail for each fired result.
		AssetChangeResult result = (AssetChangeResult) TestKernel.archived(m_Home, "AssetChangeReport", 1).get(0);
		List<String> details = new ArrayList<String>();
		for (AssetChangeDetail detail : result.getFileDetails())
			details.add(detail.getChanged() + ": " + detail.getBefore() + " -> " + detail.getAfter());
		// Sorted so the check does not depend on the order of the details.
		details.sort(null);
		// Addition and deletion get fixed labels with null on the absent side; the value change is
		// labelled with the data point key.
		assertEquals("[Asset Deletion detected: nic1 -> null, New Asset Detected: null -> disk2, memory: 4 -> 8]",
				details.toString());
		assertEquals(2, result.getRuleId());
	}

	@Test
	public void testActionCallsMiscUtilsStartAction() throws Exception
	{
		// Without the MiscUtils module loaded, the test action reports -1.
		TestKernel.fire("remote");
		ActionResult offline = (ActionResult) TestKernel.archived(m_Home, "policyReport", 1).get(0);
		assertEquals(Long.valueOf(-1), offline.getReturncode());

		// Once MiscUtils is loaded the action reports -2, and getReceived shows what it was
		// handed: a map from the rule name remote to the evaluation result, then FALSE.
		m_Core.getLoadProvider().load("mod.adm.mu.MiscUtils");
		TestKernel.fire("remote", "size", "12");
		ActionResult dispatched = (ActionResult) TestKernel.archived(m_Home, "policyReport", 2).get(1);
		assertEquals(Long.valueOf(-2), dispatched.getReturncode());
		Vector<?> received = (Vector<?>) TestKernel.call("mod.adm.mu.MiscUtils.getReceived");
		assertEquals("12", ((EvaluationResult) ((Map<?, ?>) received.get(0)).get("remote")).get("size"));
		assertEquals(Boolean.FALSE, received.get(1));
	}
}
