package mod.adm.rules.action.run;

import com.tektools.agent.policy.Query;

import mod.adm.rules.action.Action;
import mod.adm.rules.action.ActionFactory;

/**
 * Factory used to create <code>RunAction</code> instances with the correct
 * definitions.
 * 
 */
public class RunActionFactory implements ActionFactory {
  /**
   * Creates a new <code>RunAction</code> instance from the rule definition
   * provided.
   * 
   * @param qDef
   *          the definition of the action as specified in the rule definition
   * 
   * @return the newly created <code>Action</code>
   */
  public Action createAction(Query qDef) {
    // Each call builds a new action, and the command path is resolved at that moment, not when the
    // action starts.
    return new RunAction(qDef);
  }
}
