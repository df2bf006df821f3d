/*
 * Stand-in for the agent kernel's persistence: thrown when a persistor holds no further object.
 */
package com.tektools.kernel.persist;

public class PersistorEOFException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PersistorEOFException(String message)
	{
		super(message);
	}
}
