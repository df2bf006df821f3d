package mod.adm.rules.action;

import com.tektools.agent.policy.Query;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Registry of all the ActionFactory implementations that can be
 * used by the Admission control management
 *
 * Each ActionFactory is responsible for creating Action implementations
 * for the action ident it is registered under
 *
 */
public final class ActionRegistry
{
  /**
   * The singleton is built eagerly in the static initializer, so getInstance() needs no lazy
   * check.
   */
  private final static ActionRegistry m_Ref;

  private static final Logger m_Logger = Logger.getLogger( ActionRegistry.class.getName() );

  private static Map m_FactoryMap = null;

  static
  {
    m_Ref = new ActionRegistry();
  }

  private ActionRegistry()
  {
    // The factory map is static but is created here. The static CreateAction relies on the static
    // initializer having already run this constructor.
    m_FactoryMap = new HashMap();
  }

  public static synchronized ActionRegistry getInstance()
  {
    return m_Ref;
  }

  public Object clone()
      throws CloneNotSupportedException
  {
    throw new CloneNotSupportedException();
  }

  /**
   * Create an action using the factory registered for the query's
   * "action" value
   * @param qDef Query
   * @return Action
   */
  public static Action CreateAction( Query qDef )
  {
    if( qDef == null )
    {
      throw new IllegalArgumentException( "Cannot create Action for null handler" );
    }

    // A query with no "action" value, or one naming an ident with no registered factory, gives
    // null rather than an exception.
    String szIdent = qDef.getValue( "action" );
    if( szIdent == null )
    {
      return null;
    }

    if( m_FactoryMap.containsKey( szIdent ) )
    {
      return ( ( ActionFactory )m_FactoryMap.get( szIdent ) ).createAction( qDef );
    }

    return null;
  }

  /**
   * <p>This method is used to populate the list of factories </p>
   *
   * @param aFactory ActionFactory
   * @param ident String
   * @return ActionFactory previously registered for the ident, if any
   */
  public ActionFactory registerFactory( ActionFactory aFactory, String ident )
  {
    ActionFactory retVal = null;

    if( ident == null )
    {
      m_Logger.error( "Cannot find a factory for null ident!" );
      return null;
    }

    // Registering an ident again replaces the earlier factory, and the replaced factory is
    // returned.
    retVal = ( ActionFactory )m_FactoryMap.put( ident, aFactory );

    return retVal;
  }
}
