/*
 * Checks scheduling by starting a kernel with three rule sets: every runs each second until an end
 * date 2.5 seconds away, off has the same schedule but is inactive, and onChange has no
 * recurrence, only a condition. The test waits past the end date, checks that only rule 1
 * reported, waits again to see no new report, then unloads the modules and polls until the
 * module's named threads have ended.
 */
package mod.adm.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tektools.kernel.Core;

import data.adm.rules.ActionResult;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A recurring rule set runs on its cron schedule until its end date; an inactive one never runs;
 * stop() ends the module's threads.
 */
public class RulesScheduleTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	@Test
	public void recurringSetRunsUntilItsEndDateAndStopEndsTheThreads() throws Exception
	{
		File home = m_Folder.getRoot();
		// End date in epoch milliseconds, 2.5 seconds from now, written into the set's enddate
		// entry.
		long end = System.currentTimeMillis() + 2500;
		Core core = TestKernel.start(home,
				"kernel.module mod.adm.rules.Rules",
				"module.mod.adm.rules.Rules.ruleset every",
				"module.mod.adm.rules.Rules.ruleset off",
				"module.mod.adm.rules.Rules.ruleset onChange",
				"ruleset.every.active 1",
				"ruleset.every.recurrence * * * * * ?",
				"ruleset.every.enddate " + end,
				"ruleset.every.rule r1",
				"rule.r1.ruleId 1",
				"ruleset.off.active 0",
				"ruleset.off.recurrence * * * * * ?",
				"ruleset.off.rule r2",
				"rule.r2.ruleId 2",
				"ruleset.onChange.active 1",
				"ruleset.onChange.rule r3",
				"rule.r3.criterion cr3",
				"criterion.cr3.condition c3",
				"rule.r1.active 1", "rule.r1.report 1", "rule.r1.consequence echo",
				"rule.r2.active 1", "rule.r2.report 1", "rule.r2.consequence echo",
				"rule.r3.active 1", "rule.r3.report 1", "rule.r3.consequence echo",
				"consequence.echo.action execute",
				"consequence.echo.command echo");
		try
		{
			// Sleeps until 1.5 seconds past the end date, so several once-a-second runs and the
			// end itself have passed.
			Thread.sleep(end + 1500 - System.currentTimeMillis());
			// A count of 1 only makes archived wait for a first report; it returns every report
			// present.
			List<Object> runs = TestKernel.archived(home, "policyReport", 1);
			assertTrue(runs.size() >= 1);
			for (Object run : runs)
				assertEquals(1, ((ActionResult) run).getRuleId());
			Thread.sleep(1500);
			// A count of 0 reads the archive at once; an unchanged size means no run happened
			// after the end date.
			assertEquals("no run after the end date", runs.size(),
					TestKernel.archived(home, "policyReport", 0).size());
		}
		finally
		{
			// In finally so the modules are unloaded even when an assertion above failed.
			core.getLoadProvider().unloadAll();
		}
		// Polls at most 50 times 100 ms, five seconds in all, for the threads to end.
		for (int i = 0; i < 50 && !moduleThreads().equals("[]"); i++)
			Thread.sleep(100);
		assertEquals("[]", moduleThreads());
		// a job that the scheduler interrupts before it ran
		new ScheduledRuleExecutor().interrupt();
	}

	/**
	 * Names of live threads called "Rules Publisher" or "Unscheduled Rule Executor" or starting
	 * with "QuartzScheduler", as "[a, b]", or "[]" when none is alive.
	 */
	private static String moduleThreads()
	{
		StringBuilder names = new StringBuilder();
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			String name = thread.getName();
			if (thread.isAlive() && (name.equals("Rules Publisher") || name.equals("Unscheduled Rule Executor")
					|| name.startsWith("QuartzScheduler")))
				names.append(names.length() == 0 ? "" : ", ").append(name);
		}
		return "[" + names + "]";
	}
}
