/*
 * Starts a kernel whose tekcfg holds one active rule set with rule id 7, linked through criterion
 * cr1 to condition c1 and a consequence that runs echo with the params "rule fired". It then hands
 * putevalresult first a null and then a true result for c1, and reads the single report that the
 * rule archives.
 */
package mod.adm.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.kernel.Core;

import data.adm.rules.ActionResult;

import java.io.File;
import java.util.List;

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
		Core core = TestKernel.start(home,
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
				"consequence.cq1.params rule fired");
		try
		{
			EvaluationResult result = new EvaluationResult();
			result.put("retvalue", Boolean.TRUE);
			// A null result is refused with FALSE; a result with a true retvalue is accepted with
			// TRUE and fires the rule.
			assertEquals(Boolean.FALSE, TestKernel.call("mod.adm.rules.Rules.putevalresult", "c1", null));
			assertEquals(Boolean.TRUE, TestKernel.call("mod.adm.rules.Rules.putevalresult", "c1", result));
			// Exactly one report, so the refused null did not run the rule.
			List<Object> archive = TestKernel.archived(home, "policyReport", 1);
			assertEquals(1, archive.size());
			ActionResult archived = (ActionResult) archive.get(0);
			// echo's output carries the params, its exit code 0 becomes the return code, and the
			// report keeps rule id 7.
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
