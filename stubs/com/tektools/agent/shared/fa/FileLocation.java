/*
 * Stand-in for the maker's file location bean: where a file lies (a local file system, a local
 * share or a remote share), as the file analysis module writes it.
 */
package com.tektools.agent.shared.fa;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class FileLocation implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final List<String> TYPES = Arrays.asList("local_fs", "local_share", "remote_share");

	private String ident = null;
	private String ipaddress = null;
	private String type = null;
	private String shareName = null;
	private String path = null;
	private Integer remoteShareDeviceId = Integer.valueOf(-1);
	private Long actionStartTime = null;
	private Long access = null;
	private Long modified = null;
	private Long created = null;

	/**
	 * Fills the location from "ident?ipaddress?type?shareName?remoteShareDeviceId?actionStartTime?path",
	 * "na" leaving a field unset. False unless the text has these seven fields and a known type.
	 */
	public boolean initialize(String text, boolean isDestination)
	{
		String[] fields = (text == null) ? new String[0] : text.split("\\?", 7);
		if (fields.length != 7 || !TYPES.contains(fields[2]))
			return false;
		ident = value(fields[0]);
		ipaddress = value(fields[1]);
		type = fields[2];
		shareName = value(fields[3]);
		remoteShareDeviceId = (value(fields[4]) == null) ? Integer.valueOf(-1) : Integer.valueOf(fields[4]);
		actionStartTime = (value(fields[5]) == null) ? null : Long.valueOf(fields[5]);
		path = value(fields[6]);
		return true;
	}

	private static String value(String field)
	{
		return "na".equals(field) ? null : field;
	}

	/**
	 * The path for local types, <ip>:<share>/<path> for a remote share.
	 */
	public String retrieveName()
	{
		if ("remote_share".equals(type))
			return ipaddress + ":" + shareName + "/" + path;
		return path;
	}

	public String getIdent()
	{
		return ident;
	}

	public void setIdent(String ident)
	{
		this.ident = ident;
	}

	public String getIpaddress()
	{
		return ipaddress;
	}

	public void setIpaddress(String ipaddress)
	{
		this.ipaddress = ipaddress;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getShareName()
	{
		return shareName;
	}

	public void setShareName(String shareName)
	{
		this.shareName = shareName;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public Integer getRemoteShareDeviceId()
	{
		return remoteShareDeviceId;
	}

	public void setRemoteShareDeviceId(Integer remoteShareDeviceId)
	{
		this.remoteShareDeviceId = remoteShareDeviceId;
	}

	public Long getActionStartTime()
	{
		return actionStartTime;
	}

	public void setActionStartTime(Long actionStartTime)
	{
		this.actionStartTime = actionStartTime;
	}

	public Long getAccess()
	{
		return access;
	}

	public void setAccess(Long access)
	{
		this.access = access;
	}

	public Long getModified()
	{
		return modified;
	}

	public void setModified(Long modified)
	{
		this.modified = modified;
	}

	public Long getCreated()
	{
		return created;
	}

	public void setCreated(Long created)
	{
		this.created = created;
	}
}
