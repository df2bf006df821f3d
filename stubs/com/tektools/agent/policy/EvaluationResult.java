/*
 * Stand-in for the maker's evaluation result: one condition's result as named values
 * ("retvalue" Boolean, "timestamp" Long, "datapoint" DataModel, strings).
 */
package com.tektools.agent.policy;

import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class EvaluationResult extends HashMap<String, Object>
{
	private static final long serialVersionUID = 1L;

	/**
	 * The "timestamp" value, 0 when there is none.
	 */
	public long getTimestamp()
	{
		Object timestamp = get("timestamp");
		return (timestamp instanceof Long) ? ((Long) timestamp).longValue() : 0;
	}

	/**
	 * The values as readable text, "name = value" in name order.
	 */
	public String getDisplayString()
	{
		StringJoiner text = new StringJoiner(", ");
		for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(this).entrySet())
			text.add(entry.getKey() + " = " + entry.getValue());
		return text.toString();
	}
}
