/*
 * Stand-in for the agent kernel's persistence: a file holding a sequence of objects.
 */
package com.tektools.kernel.persist;

public interface Persistor
{
	/**
	 * The next object; throws PersistorEOFException after the last.
	 */
	Object read() throws PersistorEOFException;

	void delete();
}
