package mod.adm.rules.action.snmp;

import com.tektools.agent.policy.Query;

import mod.adm.rules.action.Action;
import mod.adm.rules.action.ActionFactory;

/**
 * Factory used to create alert action instances with the correct definitions.
 * 
 */
public class AlertActionFactory implements ActionFactory {
  /**
   * Creates a new alert action with the properties specified in the query
   * object.
   * 
   * @param qDef
   *          the definition of the alert action
   * 
   * @return the newly created <code>Action</code>
   */
  public Action createAction(Query qDef) {
    // Returns a new alert action each call; the definition is passed on but the constructor does
    // not use it.
    return new AlertAction(qDef);
  }
}
