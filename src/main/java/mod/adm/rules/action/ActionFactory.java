package mod.adm.rules.action;

import com.tektools.agent.policy.Query;

/**
 * <p> Used to create an action </p>
 */
public interface ActionFactory
{
  /**
   * <p>Create an action. The parameter of the query would contain
   * information on how the action is to be constructed</p>
   *
   * @param qDef Query
   * @return Action
   */
  public Action createAction( Query qDef );
}
