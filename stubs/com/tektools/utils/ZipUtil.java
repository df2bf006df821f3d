/*
 * Stand-in for the maker's zip helper.
 */
package com.tektools.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class ZipUtil
{
	private static final Logger m_Logger = Logger.getLogger(ZipUtil.class.getName());

	/**
	 * Zips the directory, its name as the entries' root folder. True when zipped.
	 */
	public static boolean zipDirectory(String directory, String zipFile)
	{
		Path root = new File(directory).toPath();
		if (!Files.isDirectory(root))
			return false;
		Path base = root.toAbsolutePath().getParent();
		try (Stream<Path> walk = Files.walk(root);
				ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile)))
		{
			List<Path> files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
			for (Path file : files)
			{
				zip.putNextEntry(new ZipEntry(base.relativize(file.toAbsolutePath()).toString().replace('\\', '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
			return true;
		}
		catch (IOException e)
		{
			m_Logger.error("Unable to zip " + directory + " into " + zipFile, e);
			return false;
		}
	}
}
