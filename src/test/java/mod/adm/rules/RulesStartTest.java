package mod.adm.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.kernel.Core;
import com.tektools.kernel.Kernel;
import com.tektools.kernel.Module;

import data.adm.rules.ActionResult;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The kernel starts the module from tekcfg, and an evaluation result makes the rule run its
 * command.
 */
public class RulesStartTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	@Test
	public void kernelStartRunsTheRuleOfAnEvaluationResult() throws Exception
	{
		File home = m_Folder.getRoot();
		Files.write(new File(home, "tekcfg").toPath(), Arrays.asList(
				"kernel.module mod.adm.rules.Rules",
				"module.mod.adm.rules.Rules.ruleset rs1",
				"ruleset.rs1.active 1",
				"ruleset.rs1.rule r1",
				"rule.r1.ruleId 7",
				"rule.r1.active 1",
				"rule.r1.report 1",
				"rule.r1.criterion cr1",
				"rule.r1.consequence cq1",
				"criterion.cr1.condition c1",
				"condition.c1.module mod.sys.fa.FileAnalysis",
				"consequence.cq1.action execute",
				"consequence.cq1.command echo",
				"consequence.cq1.params rule fired"));
		Core core = Kernel.start(home);
		try
		{
			EvaluationResult result = new EvaluationResult();
			result.put("retvalue", Boolean.TRUE);
			assertEquals(Boolean.TRUE, Module.execute("mod.adm.rules.Rules.putevalresult",
					new Vector<Object>(Arrays.asList("c1", result))));

			File archive = new File(home, "mod.adm.rules.Rules/archive/policyReport");
			File[] files = null;
			for (int i = 0; i < 100 && (files == null || files.length == 0); i++)
			{
				Thread.sleep(100);
				files = archive.listFiles((folder, name) -> name.endsWith(".xml"));
			}
			assertTrue("no ActionResult archived", files != null && files.length == 1);
			ActionResult archived;
			try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(files[0])))
			{
				archived = (ActionResult) decoder.readObject();
			}
			assertTrue(archived.getReturnString(), archived.getReturnString().contains("rule fired"));
			assertEquals(Long.valueOf(0), archived.getReturncode());
			assertEquals(7, archived.getRuleId());
		}
		finally
		{
			core.getLoadProvider().unloadAll();
		}
	}
}
