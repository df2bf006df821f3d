package mod.adm.rules.action.snmp;

import com.tektools.agent.policy.Query;

import mod.adm.rules.action.Action;
import mod.adm.rules.action.ActionFactory;

/**
 * <code>BackupTrapActionFactory</code> provides method to create new action
 * instance.
 * 
 */
public class BackupTrapActionFactory implements ActionFactory {
  /**
   * Builds a fresh action per call; the query itself is not used.
   */
  public Action createAction(Query q) {
    return new BackupTrapAction(q);
  }
}
