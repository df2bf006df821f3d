/*
 * Runs the file and directory actions end to end. A kernel with the rules module, a test file
 * analysis module and four rules (copy, move and delete with action ilm, compress with action
 * directory) starts on a temporary home. Each test writes files, writes an XML bean listing them
 * into the file analysis module's path as that module would, and fires the matching rule with the
 * bean's name. The outcome is read from the data folder, the repository and the FAReport or
 * DAReport beans the rules module archives.
 */
package mod.adm.rules.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tektools.agent.shared.fa.FileLocation;
import com.tektools.kernel.Core;

import data.adm.rules.directory.DirectoryActionResult;
import data.adm.rules.directory.DirectoryDetail;
import data.adm.rules.file.FileActionResult;
import data.adm.rules.file.FileDetail;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import mod.adm.rules.TestKernel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ilm and directory actions on the files and folders that the file analysis module (a test
 * module here) lists in its bean files, run by rules that true evaluation results fire through the
 * kernel.
 */
public class FileActionsTest
{
	/**
	 * Fixed times written into every FileLocation; the copy test expects the repository copy to
	 * carry the modified and access times.
	 */
	private static final long CREATED = 1500000000000L;
	private static final long MODIFIED = 1600000000000L;
	private static final long ACCESSED = 1700000000000L;

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private File m_Home;
	private File m_Repository;
	private File m_Data;
	private Core m_Core;

	@Before
	public void startKernel() throws Exception
	{
		m_Home = m_Folder.newFolder("home");
		m_Repository = m_Folder.newFolder("repository");
		m_Data = m_Folder.newFolder("data");
		List<String> tekcfg = new ArrayList<String>(List.of(
				"kernel.module mod.adm.rules.Rules",
				"kernel.module mod.sys.fa.FileAnalysis",
				"module.mod.adm.rules.Rules.fileRepository " + m_Repository));
		// Each rule(...) call adds a full active set whose rule, criterion, condition and
		// consequence share the name, so firing "copy" runs rule 1 with action ilm and type
		// copyLocal.
		tekcfg.addAll(TestKernel.rule("copy", 1, "action ilm", "type copyLocal"));
		tekcfg.addAll(TestKernel.rule("move", 2, "action ilm", "type moveLocal"));
		tekcfg.addAll(TestKernel.rule("delete", 3, "action ilm", "type delete"));
		tekcfg.addAll(TestKernel.rule("compress", 4, "action directory", "type compressMoveLocal"));
		m_Core = TestKernel.start(m_Home, tekcfg.toArray(new String[0]));
	}

	@After
	public void stopKernel()
	{
		m_Core.getLoadProvider().unloadAll();
	}

	@Test
	public void ilmCopiesMovesAndDeletesTheFilesOfTheBeans() throws Exception
	{
		File a = write(m_Data, "a.txt");
		File b = write(m_Data, "b.txt");
		File c = write(m_Data, "c.txt");
		File d = write(m_Data, "d.txt");
		// one after the other: file actions of the same millisecond share their time data file
		TestKernel.fire("copy", "bean", bean("copied", a));
		// Waits for each report before the next fire, so one action has finished before the next
		// starts.
		TestKernel.archived(m_Home, "FAReport", 1);
		// One bean value naming two bean files joined by a comma; the move rule has to handle
		// both.
		TestKernel.fire("move", "bean", bean("moved", b) + "," + bean("more", c));
		TestKernel.archived(m_Home, "FAReport", 2);
		TestKernel.fire("delete", "bean", bean("deleted", d));
		List<Object> results = TestKernel.archived(m_Home, "FAReport", 3);

		assertTrue(a.exists());
		// The copy kept a; the move and the delete removed the other three.
		assertFalse(b.exists() || c.exists() || d.exists());
		// Three copies: a from the copy, b and c from the move, each under <ip>/<data folder>/;
		// sorted by path, a.txt comes first.
		List<Path> copies = TestKernel.repositoryFiles(m_Repository, m_Data);
		assertEquals(3, copies.size());
		BasicFileAttributes times = Files.readAttributes(copies.get(0), BasicFileAttributes.class);
		// The copy's modified and access times come from the bean, not from the file just written
		// on disk.
		assertEquals(FileTime.fromMillis(MODIFIED), times.lastModifiedTime());
		assertEquals(FileTime.fromMillis(ACCESSED), times.lastAccessTime());
		// The bean file is deleted once the action has read it.
		assertFalse("bean files are deleted", new File(m_Home, "mod.sys.fa.FileAnalysis/copied").exists());

		// Detail counts indexed by rule id minus one, so rule 1 lands at index 0 and rule 3 at
		// index 2.
		int[] details = new int[3];
		for (Object result : results)
		{
			FileActionResult fileResult = (FileActionResult) result;
			details[fileResult.getRuleId() - 1] = fileResult.getFileDetails().length;
			for (FileDetail detail : fileResult.getFileDetails())
				assertEquals(Integer.valueOf(2), detail.getResult());
		}
		// One file copied, two moved and one deleted, each detail with result 2.
		assertEquals("[1, 2, 1]", java.util.Arrays.toString(details));
	}

	@Test
	public void directoryZipsEachFolderIntoTheRepository() throws Exception
	{
		// A folder holding one file, to be zipped as a whole.
		File logs = new File(m_Data, "logs");
		logs.mkdirs();
		write(logs, "x.log");
		// the bean's locations end at a null entry
		TestKernel.fire("compress", "bean", bean("folders", logs, null));
		// A directory action archives a DAReport bean rather than an FAReport.
		DirectoryActionResult result = (DirectoryActionResult) TestKernel.archived(m_Home, "DAReport", 1).get(0);

		DirectoryDetail[] details = result.getDirectoryDetails();
		assertEquals(1, details.length);
		assertEquals(Integer.valueOf(2), details[0].getResult());
		assertFalse("the zip is moved", new File(m_Data, "logs.zip").exists());
		// <repository>/<ip>/<parent folder>/<folder>.zip
		File[] ip = m_Repository.listFiles();
		// The zip path nests the data folder's full path under the repository's single ip folder.
		File zip = new File(ip[0], m_Data.getPath() + "/logs.zip");
		assertTrue(zip.getPath(), zip.isFile());
		try (ZipFile entries = new ZipFile(zip))
		{
			// The archive has to contain an entry whose name ends in x.log.
			assertTrue(entries.stream().anyMatch(entry -> entry.getName().endsWith("x.log")));
		}
	}

	/**
	 * Writes the file's own name as its content.
	 */
	private static File write(File folder, String name) throws Exception
	{
		File file = new File(folder, name);
		Files.write(file.toPath(), name.getBytes());
		return file;
	}

	/**
	 * Writes a bean file as the file analysis module does, under its module path, listing these
	 * files, and returns its name.
	 */
	private String bean(String name, File... files) throws Exception
	{
		// The bean file goes into the path the kernel reports for the file analysis module, under
		// the name the caller chose.
		try (XMLEncoder encoder = new XMLEncoder(new FileOutputStream(new File(m_Core.getModulePath("mod.sys.fa.FileAnalysis"), name))))
		{
			for (File file : files)
			{
				// A null file is written as a null bean entry, so the directory test can end its
				// list with one.
				if (file == null)
				{
					encoder.writeObject(null);
					continue;
				}
				FileLocation location = new FileLocation();
				// Every location is local_fs and carries the fixed created, modified and access
				// times.
				location.setType("local_fs");
				location.setPath(file.getPath());
				location.setCreated(CREATED);
				location.setModified(MODIFIED);
				location.setAccess(ACCESSED);
				encoder.writeObject(location);
			}
		}
		return name;
	}
}
