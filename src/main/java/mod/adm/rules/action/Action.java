package mod.adm.rules.action;

import data.adm.rules.ActionResult;

import java.util.Map;

/**
 * Action
 * This interface describes how we execute an action
 *
 */
public interface Action
{
  /**
   * Identifier of this action
   * @return String
   */
  public String getIdent();

  /**
   * Human readable name of this action
   * @return String
   */
  public String getName();

  /**
   * Start the action
   * @param map Map
   * @param isReport boolean
   * @return ActionResult
   */
  public ActionResult start(Map map, boolean isReport);

  /**
   * Stop the action - if possible
   */
  public void stop();

  /**
   * These hold the context of the rule that owns this action. AsyncActionImpl copies the rule id
   * into every ActionResult it returns.
   */
  public void setRuleId( int ruleId );
  public int  getRuleId();

  public void setDeviceIdent( String deviceIdent );
  public String getDeviceIdent();
  
  /**
   * Sets the name of the rule that this action is defined in
   * @param ruleName String
   */
  public void setRuleName( String ruleName );
  public String getRuleName();
}
