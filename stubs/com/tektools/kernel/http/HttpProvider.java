/*
 * Stand-in for the agent kernel's HTTP provider: only the folder that uploaded files land in.
 */
package com.tektools.kernel.http;

import java.io.File;

public class HttpProvider
{
	private final File m_UploadDirectory;

	public HttpProvider(File uploadDirectory)
	{
		m_UploadDirectory = uploadDirectory;
	}

	public File getUploadDirectory()
	{
		m_UploadDirectory.mkdirs();
		return m_UploadDirectory;
	}
}
