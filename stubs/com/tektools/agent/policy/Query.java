/*
 * Stand-in for the maker's policy query: named values. Two queries are equal when their
 * parameters are.
 */
package com.tektools.agent.policy;

import java.util.Map;
import java.util.Objects;

public abstract class Query
{
	public abstract String getValue(String name);

	public abstract Map getParams();

	@Override
	public boolean equals(Object other)
	{
		return (other instanceof Query) && Objects.equals(getParams(), ((Query) other).getParams());
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(getParams());
	}
}
