package mod.adm.rules;

import static org.junit.Assert.assertEquals;

import com.tektools.agent.policy.Query;
import com.tektools.kernel.Core;
import com.tektools.kernel.load.LoadProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The publisher hands each module its conditions, keeps offline modules pending, and after a
 * restart pushes only what changed.
 */
public class RulesPublisherTest
{
	private static final String FILE_ANALYSIS = "mod.sys.fa.FileAnalysis";
	private static final String MAIL = "mod.sys.app.mail.Mail";

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	@Test
	public void modulesReceiveTheirConditionsOnceUntilTheyChange() throws Exception
	{
		File home = m_Folder.getRoot();
		// Mail is offline: it stays pending, and only FileAnalysis is remembered as delivered
		assertEquals("[[[c1 *.log]]]", publish(home, "*.log", FILE_ANALYSIS).toString());
		// same rules: only Mail, pending before, receives them
		assertEquals("[[], [[c1 *.log]]]", publish(home, "*.log", FILE_ANALYSIS, MAIL).toString());
		// a changed condition goes to both again
		assertEquals("[[[c1 *.txt]], [[c1 *.txt]]]", publish(home, "*.txt", FILE_ANALYSIS, MAIL).toString());
	}

	@Test
	public void getRulesForModuleAnswersTheModulesConditions() throws Exception
	{
		File home = m_Folder.getRoot();
		Core core = TestKernel.start(home, tekcfg("*.log"));
		try
		{
			assertEquals("[c1 *.log]", conditions(
					TestKernel.call("mod.adm.rules.Rules.getRulesForModule", FILE_ANALYSIS)).toString());
			assertEquals(new Vector<Object>(),
					TestKernel.call("mod.adm.rules.Rules.getRulesForModule", "mod.sys.other.Other"));
		}
		finally
		{
			core.getLoadProvider().unloadAll();
		}
	}

	/**
	 * Starts the kernel with these test modules loaded before the rules module (whose condition
	 * c1 has this pattern) and returns what each module received, once the publisher has run.
	 */
	private List<Object> publish(File home, String pattern, String... modules) throws Exception
	{
		TestKernel.write(home, tekcfg(pattern));
		LoadProvider loader = new Core(home).getLoadProvider();
		try
		{
			for (String module : modules)
				loader.load(module);
			loader.load("mod.adm.rules.Rules");
			// waits for each module's first delivery, then for the publisher, which holds the store
			// while it publishes
			for (String module : modules)
				received(module);
			TestKernel.call("mod.adm.rules.Rules.getRulesForModule", "mod.sys.other.Other");
			List<Object> received = new ArrayList<Object>();
			for (String module : modules)
				received.add(received(module));
			return received;
		}
		finally
		{
			loader.unloadAll();
		}
	}

	private List<Object> received(String module) throws Exception
	{
		List<Object> received = new ArrayList<Object>();
		Vector<?> lists = null;
		for (int i = 0; i < 50 && (lists == null || lists.isEmpty()); i++)
		{
			if (i > 0)
				Thread.sleep(100);
			lists = (Vector<?>) TestKernel.call(module + ".getReceived");
		}
		for (Object list : lists)
			received.add(conditions(list));
		return received;
	}

	/**
	 * Each condition as "<ident> <pattern>".
	 */
	private static List<String> conditions(Object conditions)
	{
		List<String> list = new ArrayList<String>();
		for (Object condition : (Vector<?>) conditions)
			list.add(((Query) condition).getValue("ident") + " " + ((Query) condition).getValue("pattern"));
		return list;
	}

	private static String[] tekcfg(String pattern)
	{
		return new String[] {
				"kernel.module mod.adm.rules.Rules",
				"module.mod.adm.rules.Rules.ruleset rs1",
				"ruleset.rs1.active 1",
				"ruleset.rs1.rule r1",
				"rule.r1.active 1",
				"rule.r1.criterion cr1",
				"rule.r1.consequence cq1",
				"criterion.cr1.condition c1",
				"condition.c1.module " + FILE_ANALYSIS,
				"condition.c1.pattern " + pattern,
				"consequence.cq1.action execute",
				"consequence.cq1.command true" };
	}
}
