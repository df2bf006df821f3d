package mod.adm.rules;

import static org.junit.Assert.assertEquals;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.kernel.Core;
import com.tektools.kernel.Kernel;
import com.tektools.kernel.Module;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mod.adm.rules.action.ActionRegistry;
import mod.adm.rules.action.run.RunActionFactory;
import mod.adm.rules.def.DefaultRuleFactory;

/**
 * Test helper: a kernel home's tekcfg, the kernel's start on it, remote calls to the loaded
 * modules and the beans that the rules module archived.
 */
public final class TestKernel
{
	private TestKernel()
	{
	}

	public static void write(File home, String... tekcfg) throws IOException
	{
		Files.write(new File(home, "tekcfg").toPath(), Arrays.asList(tekcfg));
	}

	/**
	 * Writes the tekcfg and starts the kernel on the home.
	 */
	public static Core start(File home, String... tekcfg) throws Exception
	{
		write(home, tekcfg);
		return Kernel.start(home);
	}

	/**
	 * The rule sets of a tekcfg with these entries, read by RuleSetReader in the test's own class
	 * loader (the rules module being the kernel's module), with the rule and execute factories
	 * registered as the module registers them.
	 */
	public static List<?> readRuleSets(File home, String... entries) throws Exception
	{
		String[] tekcfg = new String[entries.length + 1];
		tekcfg[0] = "kernel.module mod.adm.rules.Rules";
		System.arraycopy(entries, 0, tekcfg, 1, entries.length);
		write(home, tekcfg);
		new Core(home);
		RuleRegistry.getInstance().registerFactory(new DefaultRuleFactory(), "default");
		ActionRegistry.getInstance().registerFactory(new RunActionFactory(), "execute");
		return RuleSetReader.loadRuleSets();
	}

	/**
	 * The tekcfg entries of an active rule set whose reporting rule (with this id), criterion and
	 * condition share its name, and whose consequence of that name has these "<parameter> <value>"
	 * entries.
	 */
	public static List<String> rule(String name, int ruleId, String... consequence)
	{
		List<String> entries = new ArrayList<String>(Arrays.asList(
				"module.mod.adm.rules.Rules.ruleset " + name,
				"ruleset." + name + ".active 1",
				"ruleset." + name + ".rule " + name,
				"rule." + name + ".name " + name + " rule",
				"rule." + name + ".ruleId " + ruleId,
				"rule." + name + ".active 1",
				"rule." + name + ".report 1",
				"rule." + name + ".criterion " + name,
				"criterion." + name + ".condition " + name,
				"rule." + name + ".consequence " + name));
		for (String parameter : consequence)
			entries.add("consequence." + name + "." + parameter);
		return entries;
	}

	/**
	 * Hands the rules module a true evaluation result for the condition, with these names and
	 * values in pairs.
	 */
	public static void fire(String condition, Object... namesAndValues) throws Exception
	{
		EvaluationResult result = new EvaluationResult();
		result.put("retvalue", Boolean.TRUE);
		for (int i = 0; i < namesAndValues.length; i += 2)
			result.put((String) namesAndValues[i], namesAndValues[i + 1]);
		call("mod.adm.rules.Rules.putevalresult", condition, result);
	}

	/**
	 * The files in the file repository, in path order, each of which has to lie under
	 * <ip>/<source folder>/.
	 */
	public static List<Path> repositoryFiles(File repository, File sourceFolder) throws IOException
	{
		List<Path> files;
		try (Stream<Path> tree = Files.walk(repository.toPath()))
		{
			files = tree.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		for (Path file : files)
		{
			Path relative = repository.toPath().relativize(file);
			assertEquals(Path.of(sourceFolder.getPath().substring(1), file.getFileName().toString()),
					relative.subpath(1, relative.getNameCount()));
		}
		return files;
	}

	/**
	 * Module.execute of "<type>.<name>" with these arguments.
	 */
	public static Object call(String method, Object... args) throws Exception
	{
		return Module.execute(method, new Vector<Object>(Arrays.asList(args)));
	}

	/**
	 * Waits up to ten seconds for count beans in the rules module's archive of this name, and
	 * returns those there, oldest first.
	 */
	public static List<Object> archived(File home, String name, int count) throws Exception
	{
		File folder = new File(home, "mod.adm.rules.Rules/archive/" + name);
		String[] files = new String[0];
		for (int i = 0; i == 0 || (i < 100 && files.length < count); i++)
		{
			if (i > 0)
				Thread.sleep(100);
			if (folder.isDirectory())
				files = folder.list((parent, file) -> file.endsWith(".xml"));
		}
		List<Object> beans = new ArrayList<Object>();
		Arrays.sort(files);
		for (String file : files)
		{
			try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(new File(folder, file))))
			{
				beans.add(decoder.readObject());
			}
		}
		return beans;
	}
}
