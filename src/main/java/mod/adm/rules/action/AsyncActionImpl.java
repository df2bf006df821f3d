/*
 * Runs an action by passing the input map and report flag to a method on mod.adm.mu.MiscUtils via
 * Module.execute; subclasses name the method. The ActionResult keeps the rule id and start time,
 * with return code -2 unless an exception sets -1.
 */
package mod.adm.rules.action;

import com.tektools.kernel.Module;

import data.adm.rules.ActionResult;

import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <p> Execute the action by calling a remote method in mod.adm.mu.MiscUtils</p>
 *
 */
public abstract class AsyncActionImpl
    extends ActionImpl
{
  private static String CN = "AsyncActionImpl";
  private static Logger m_Logger = Logger.getLogger( AsyncActionImpl.class.getName() );

  /**
   * Return just the method name; start() prefixes it, so "x" becomes "mod.adm.mu.MiscUtils.x".
   */
  public abstract String getRemoteMethod();

  /**
   * <p>Execute the remote action</p>
   *
   * @param map Map
   * @param isReport boolean
   * @return ActionResult
   */
  public ActionResult start( Map map, boolean isReport )
  {
    ActionResult retVal = new ActionResult();
    String sRemoteMethod = null;
    try
    {
      retVal.setRuleId( getRuleId() );
      retVal.setStarttime( new Long( System.currentTimeMillis() ) );
      retVal.setReturncode( new Long( -2 ) );

      // Arguments go in this order: the map, then the report flag as a Boolean.
      Vector v = new Vector();
      v.add( map );
      v.add( new Boolean( isReport ) );
      
      sRemoteMethod = "mod.adm.mu.MiscUtils." + getRemoteMethod();
      Module.execute( sRemoteMethod, v );
    }
    catch( Exception e )
    {
      m_Logger.error( CN + " Unknown error when executing remote action", e );
      // The message may be null.
      retVal.setReturnString( e.getMessage() );
      retVal.setReturncode( new Long( -1 ) );
    }

    return retVal;
  }
}
