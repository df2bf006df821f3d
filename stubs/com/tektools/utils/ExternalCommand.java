/*
 * Stand-in for the maker's external command runner: runs a process and waits for it; each line it
 * prints goes to parseStdin.
 */
package com.tektools.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExternalCommand
{
	private static final Logger m_Logger = Logger.getLogger(ExternalCommand.class.getName());

	public String m_Output = "";

	private final String m_Command;
	private final String[] m_Params;
	private final String[] m_Environment;
	private boolean m_ReadStderr = false;
	private boolean m_CloseStdoutImmediately = false;
	private volatile Process m_Process = null;
	private int m_ReturnCode = -1;
	private long m_ExecutionTime = 0;

	public ExternalCommand(String command, String[] params)
	{
		this(command, params, null);
	}

	/**
	 * @param environment "NAME=value" entries: the whole environment of the command
	 */
	public ExternalCommand(String command, String[] params, String[] environment)
	{
		m_Command = command;
		m_Params = (params == null) ? new String[0] : params;
		m_Environment = environment;
	}

	public void setReadStderr(boolean readStderr)
	{
		m_ReadStderr = readStderr;
	}

	public void setCloseStdoutImmediately(boolean closeStdoutImmediately)
	{
		m_CloseStdoutImmediately = closeStdoutImmediately;
	}

	/**
	 * Runs the command and waits for it. A command name without a separator that names a file in
	 * the working directory runs that file.
	 */
	public void startExec()
	{
		List<String> command = new ArrayList<String>();
		File local = new File(m_Command);
		command.add((m_Command.indexOf(File.separatorChar) < 0 && local.isFile()) ? local.getAbsolutePath() : m_Command);
		command.addAll(Arrays.asList(m_Params));
		ProcessBuilder builder = new ProcessBuilder(command);
		if (m_Environment != null)
		{
			Map<String, String> environment = builder.environment();
			environment.clear();
			for (String entry : m_Environment)
			{
				int equals = entry.indexOf('=');
				environment.put(entry.substring(0, equals), entry.substring(equals + 1));
			}
		}
		if (m_CloseStdoutImmediately)
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		if (!m_ReadStderr)
			builder.redirectError(ProcessBuilder.Redirect.DISCARD);
		else if (!m_CloseStdoutImmediately)
			builder.redirectErrorStream(true);
		long start = System.currentTimeMillis();
		try
		{
			m_Process = builder.start();
			m_Process.getOutputStream().close();
			if (!m_CloseStdoutImmediately)
				readLines(m_Process.getInputStream());
			else if (m_ReadStderr)
				readLines(m_Process.getErrorStream());
			m_ReturnCode = m_Process.waitFor();
		}
		catch (IOException e)
		{
			m_Logger.error("Unable to run " + getCommandToExecute(), e);
			m_ReturnCode = -1;
		}
		catch (InterruptedException e)
		{
			m_Process.destroy();
			Thread.currentThread().interrupt();
		}
		m_ExecutionTime = System.currentTimeMillis() - start;
	}

	private void readLines(InputStream stream) throws IOException
	{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream)))
		{
			String line;
			while ((line = reader.readLine()) != null)
				parseStdin(line);
		}
	}

	/**
	 * Appends the line to m_Output.
	 */
	public void parseStdin(String line)
	{
		m_Output += line + "\n";
	}

	public void stopExec()
	{
		Process process = m_Process;
		if (process != null)
			process.destroy();
	}

	public int getReturnCode()
	{
		return m_ReturnCode;
	}

	public long getExecutionTimeInMs()
	{
		return m_ExecutionTime;
	}

	public String getCommandToExecute()
	{
		StringBuilder line = new StringBuilder(m_Command);
		for (String param : m_Params)
			line.append(' ').append(param);
		return line.toString();
	}
}
