/*
 * Runs the rules of two rule sets against boolean evaluation results put into the shared
 * RuleEvalStore and checks when they fire. Before each test, TestKernel builds the sets from
 * tekcfg-style entries in a temporary home. Rule "both" needs criterion ca (every condition true)
 * and cb ("any", one newly true condition). Rule "either" needs one of its criteria. A fired
 * reporting rule leaves an ActionResult that TestKernel.archived reads back from the home.
 */
package mod.adm.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tektools.agent.policy.EvaluationResult;

import data.adm.rules.ActionResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Criteria and rules over the evaluation results in the store: "all" and "any", results seen
 * before, false results, and the stamped, archived action results.
 */
public class RuleEvaluationTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private File m_Home;
	private RuleSet m_All;
	private RuleSet m_Any;

	@Before
	public void readRuleSets() throws Exception
	{
		m_Home = m_Folder.getRoot();
		// The last entry defines a rule that belongs to no set. The serialisation test builds that
		// rule by name through RuleSetReader.CreateRule.
		List<?> sets = TestKernel.readRuleSets(m_Home,
				"module.mod.adm.rules.Rules.ruleset all",
				"module.mod.adm.rules.Rules.ruleset any",
				"ruleset.all.active 1",
				"ruleset.all.deviceIdent dev1",
				"ruleset.all.rule both",
				"rule.both.name Both",
				"rule.both.ruleId 5",
				"rule.both.active 1",
				"rule.both.report 1",
				"rule.both.criterion ca",
				"rule.both.criterion cb",
				"rule.both.consequence echo",
				"criterion.ca.condition a1",
				"criterion.ca.condition a2",
				"criterion.cb.operator any",
				"criterion.cb.condition b1",
				"criterion.cb.condition b2",
				"consequence.echo.action execute",
				"consequence.echo.command echo",
				"consequence.echo.params ran",
				"ruleset.any.active 1",
				"ruleset.any.rule either",
				"rule.either.active 1",
				"rule.either.operator any",
				"rule.either.criterion cx",
				"rule.either.criterion cy",
				"rule.either.consequence echo",
				"criterion.cx.condition x1",
				"criterion.cy.condition y1",
				"rule.plain.criterion cx");
		// The sets come back in the order of the module entries: "all" first, then "any".
		m_All = (RuleSet) sets.get(0);
		m_Any = (RuleSet) sets.get(1);
	}

	@Test
	public void allNeedsEveryCriterionAndRunsOncePerResults() throws Exception
	{
		// The name is written in full because org.junit.Rule is also imported.
		mod.adm.rules.Rule both = m_All.getRule("both");
		put("a1", true);
		put("b1", false);
		assertFalse("a2 and b2 are missing", both.run());
		put("a2", false);
		put("b2", true);
		// b2 is now true, but ca still fails on the false a2.
		assertFalse("a2 is false", both.run());
		// a1, seen before, still counts for "all" with the new a2; "any" needs a new true result
		put("a2", true);
		assertFalse("b2 was seen", both.run());
		put("b2", true);
		// Only a b2 result put after the last run counts as new for cb.
		assertTrue(both.run());
		// No result is newer than the last run, so the rule does not fire twice.
		assertFalse("the same results again", both.run());

		// The fields are checked against the definition. The device comes from the set's
		// deviceIdent, and "ran" is the echo command's parameter appearing in the return string.
		List<Object> archived = TestKernel.archived(m_Home, "policyReport", 1);
		assertEquals(1, archived.size());
		ActionResult result = (ActionResult) archived.get(0);
		assertEquals(5, result.getRuleId());
		assertEquals("Both", result.getName());
		assertEquals("dev1", result.getDeviceIdent());
		assertEquals(Long.valueOf(0), result.getReturncode());
		assertTrue(result.getReturnString(), result.getReturnString().contains("ran"));
	}

	@Test
	public void anyRunsOnOneTrueCriterionWithoutReport() throws Exception
	{
		mod.adm.rules.Rule either = m_Any.getRule("either");
		put("x1", false);
		assertFalse(either.run());
		put("y1", true);
		assertTrue(either.run());
		// rule.either.report is never set, so running the set leaves no archived result.
		m_Any.run();
		// the report is off: nothing archived
		assertTrue(TestKernel.archived(m_Home, "policyReport", 0).isEmpty());
	}

	@Test
	public void aRuleReadBackFromItsSerializedFormRuns() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			// a rule without consequences: their action queries are not serializable
			out.writeObject(RuleSetReader.CreateRule("plain", null, null));
		}
		mod.adm.rules.Rule plain = (mod.adm.rules.Rule) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		put("x1", true);
		assertTrue(plain.run());
	}

	/**
	 * The timeout makes the test fail instead of hang if isNewDataAvailable does not return.
	 */
	@Test(timeout = 5000)
	public void aStoredResultSignalsNewData() throws Exception
	{
		put("x1", true);
		assertTrue(RuleEvalStore.getRuleEvalStore().isNewDataAvailable());
	}

	/**
	 * Stores a result, a millisecond after the last: the store stamps results by the millisecond.
	 */
	private static void put(String condition, boolean value) throws InterruptedException
	{
		Thread.sleep(2);
		EvaluationResult result = new EvaluationResult();
		// The "retvalue" entry carries the boolean that the criteria read, so a false value makes
		// a condition fail.
		result.put("retvalue", Boolean.valueOf(value));
		RuleEvalStore.getRuleEvalStore().put(condition, result);
	}
}
