/*
 * Maps type strings to RuleFactory objects and builds rules through them. registerFactory replaces
 * any factory under the same ident and returns the one it replaced. CreateRule is static, throws
 * on a null type and returns null for an unregistered one.
 */
package mod.adm.rules;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public final class RuleRegistry 
{
	private static final RuleRegistry		m_Ref;
	private static final Logger				m_Logger		= Logger.getLogger(RuleRegistry.class.getName());
	private static Map 						m_FactoryMap	= null;
	
	// Created after m_FactoryMap is initialized so the constructor's map is kept
	static { m_Ref = new RuleRegistry(); }
	
	private RuleRegistry() { m_FactoryMap = new HashMap(); }
	public static synchronized RuleRegistry getInstance() { return m_Ref; }
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		throw new CloneNotSupportedException();
	}
	public static Rule CreateRule(String type)
	{
		if(null == type)
			throw new IllegalArgumentException("Cannot create Rule for null handler");
		Rule retVal = null;
		if(m_FactoryMap.containsKey(type))
			retVal = ((RuleFactory)m_FactoryMap.get(type)).createRule();
		return retVal;
	}
	
	public RuleFactory registerFactory(RuleFactory aFactory, String ident)
	{
		RuleFactory retVal = null;
		if(null == ident) 
		{
			m_Logger.error("Cannot find a factory for null ident!");
			return null;
		}
		// Map.put yields the previous factory for this ident, or null if there was none.
		retVal = ((RuleFactory)m_FactoryMap.put(ident, aFactory));
		return retVal;
	}
}
