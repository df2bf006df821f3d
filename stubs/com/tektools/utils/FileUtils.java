/*
 * Stand-in for the maker's file helpers.
 */
package com.tektools.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils
{
	/**
	 * Removes the carriage returns from the file, in place, so a script written on Windows runs on
	 * Unix.
	 */
	public static void stripCRLF(File file) throws IOException
	{
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		Files.write(file.toPath(), text.replace("\r", "").getBytes(StandardCharsets.ISO_8859_1));
	}
}
