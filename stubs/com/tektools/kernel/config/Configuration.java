/*
 * Stand-in for the agent kernel's configuration (tekcfg): one entry a line, "name value" or a bare
 * "name"; repeated names are multi-valued; '#' starts a comment line.
 */
package com.tektools.kernel.config;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Configuration
{
	private final Map<String, List<String>> m_Entries = new LinkedHashMap<String, List<String>>();

	public Configuration()
	{
	}

	public Configuration(File file) throws IOException
	{
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
		{
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			int space = line.indexOf(' ');
			if (space < 0)
				values(line);
			else
				addOption(line.substring(0, space), line.substring(space + 1).trim());
		}
	}

	public void write(File file) throws IOException
	{
		try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8))
		{
			for (Map.Entry<String, List<String>> entry : m_Entries.entrySet())
			{
				if (entry.getValue().isEmpty())
					out.println(entry.getKey());
				for (String value : entry.getValue())
					out.println(entry.getKey() + " " + value);
			}
		}
	}

	public synchronized String getOption(String name)
	{
		List<String> list = m_Entries.get(name);
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	/**
	 * All values of name; without any, the full names of its direct children, each once, in file
	 * order; null when there are neither.
	 */
	public synchronized String[] getMultiOption(String name)
	{
		List<String> list = m_Entries.get(name);
		if (list == null || list.isEmpty())
		{
			list = new ArrayList<String>();
			String prefix = name + ".";
			for (String key : m_Entries.keySet())
				if (key.startsWith(prefix) && key.indexOf('.', prefix.length()) < 0)
					list.add(key);
		}
		return list.isEmpty() ? null : list.toArray(new String[list.size()]);
	}

	public synchronized void addOption(String name, String value)
	{
		values(name).add(value);
	}

	public synchronized void setOption(String name, String value)
	{
		values(name).clear();
		values(name).add(value);
	}

	public synchronized void removeOption(String name)
	{
		m_Entries.remove(name);
	}

	private List<String> values(String name)
	{
		return m_Entries.computeIfAbsent(name, key -> new ArrayList<String>());
	}
}
