/*
 * Checks which values RuleSetReader takes from tekcfg-style entries and which defaults it fills in
 * for rule sets, rules, criteria, conditions and consequences. TestKernel writes the entries into
 * a temporary home and returns the sets in the order of the module entries. The first test covers
 * a fully described set, a sparse one and an empty one, and the second covers the report flag.
 */
package mod.adm.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rule sets, rules, criteria and consequences as RuleSetReader reads them from tekcfg.
 */
public class RuleSetReaderTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private List<?> load(String... entries) throws Exception
	{
		// Each test gets a fresh temporary folder, so sets from one test never reach another.
		return TestKernel.readRuleSets(m_Folder.getRoot(), entries);
	}

	@Test
	public void readsRuleSetsAsTekcfgDefinesThem() throws Exception
	{
		List<?> sets = load(
				"module.mod.adm.rules.Rules.ruleset full",
				"module.mod.adm.rules.Rules.ruleset plain",
				"module.mod.adm.rules.Rules.ruleset empty",
				"ruleset.full.name Full set",
				"ruleset.full.rulesetId 12",
				"ruleset.full.active 1",
				"ruleset.full.default 1",
				"ruleset.full.deviceIdent dev1",
				"ruleset.full.deviceType linux",
				"ruleset.full.startdate 1000",
				"ruleset.full.enddate 2000",
				"ruleset.full.recurrence 0 0 * * * ?",
				"ruleset.full.operator any",
				"ruleset.full.rule r1",
				"rule.r1.name Rule one",
				"rule.r1.ruleId 3",
				"rule.r1.active 1",
				"rule.r1.report 1",
				"rule.r1.operator any",
				"rule.r1.criterion cr1",
				"rule.r1.consequence cq1",
				"criterion.cr1.operator any",
				"criterion.cr1.condition c1",
				"condition.c1.module mod.sys.fa.FileAnalysis",
				"consequence.cq1.action execute",
				"consequence.cq1.command true",
				"ruleset.plain.active true",
				"ruleset.plain.rule r2",
				"rule.r2.active yes",
				"rule.r2.report false",
				"ruleset.empty.active 1");
		// a set without rules is left out
		assertEquals(2, sets.size());

		RuleSet full = (RuleSet) sets.get(0);
		assertEquals("Full set", full.getName());
		assertEquals(12, full.getRulesetId());
		// With active and default set to "1", a recurrence and start and end dates, the set
		// reports itself active, default, executable and scheduled.
		assertTrue(full.isActive() && full.isDefault() && full.isExecutable() && full.isScheduled());
		assertEquals("0 0 * * * ?", full.getRecurrence());
		assertEquals(Long.valueOf(1000), full.getStartDate());
		assertEquals(Long.valueOf(2000), full.getEndDate());
		assertEquals("any", full.getOperator());
		mod.adm.rules.Rule r1 = full.getRule("r1");
		assertEquals("Rule one", r1.getName());
		assertEquals(3, r1.getRuleId());
		assertTrue(r1.isActive() && r1.isReport());
		assertEquals("any", r1.getOperator());
		// The rule takes deviceIdent and deviceType from its set.
		assertEquals("dev1", r1.getDeviceIdent());
		assertEquals("linux", r1.getDeviceType());
		Criterion cr1 = (Criterion) r1.retrieveCriteria().get(0);
		assertEquals("any", cr1.retrieveOperator());
		Condition c1 = (Condition) cr1.retrieveConditions().get(0);
		assertEquals("mod.sys.fa.FileAnalysis", c1.getValue("module"));
		// The condition takes the set's deviceIdent as well.
		assertEquals("dev1", c1.getValue("deviceIdent"));
		// a rule with a consequence flags its conditions as action conditions
		assertEquals("1", c1.getValue("action"));
		assertEquals(1, r1.retrieveConsequences().size());

		// only "1" is active, only "0" or nothing turns the report off
		RuleSet plain = (RuleSet) sets.get(1);
		// "true" is not read as active, and with no dates or recurrence the set is neither
		// executable nor scheduled.
		assertFalse(plain.isActive() || plain.isDefault() || plain.isExecutable() || plain.isScheduled());
		assertNull(plain.getStartDate());
		mod.adm.rules.Rule r2 = plain.getRule("r2");
		assertFalse(r2.isActive());
		assertTrue(r2.isReport());
		// A rule with no name or deviceIdent entry gets "na" and "ttnull".
		assertEquals("na", r2.getName());
		assertEquals("ttnull", r2.getDeviceIdent());
		// No criterion entry for r2 leaves the rule with an empty criteria list.
		assertTrue(r2.retrieveCriteria().isEmpty());
	}

	@Test
	public void reportIsOffForZeroOrNothing() throws Exception
	{
		List<?> sets = load(
				"module.mod.adm.rules.Rules.ruleset rs",
				"ruleset.rs.rule zero",
				"ruleset.rs.rule none",
				"rule.zero.report 0");
		RuleSet rs = (RuleSet) sets.get(0);
		assertFalse(rs.getRule("zero").isReport());
		// The rule "none" has no entries at all, yet it is still read, with its report flag off.
		assertFalse(rs.getRule("none").isReport());
	}
}
