package mod.adm.rules.action.snmp;

import com.tektools.agent.policy.Query;

import mod.adm.rules.action.Action;
import mod.adm.rules.action.ActionFactory;

public class AssetTrapActionFactory implements ActionFactory {
  /**
   * Creates a new Asset Trap with the properties specified in the query object.
   * 
   * @param qDef
   *          the definition of the Asset Trap
   * 
   * @return the newly created <code>Action</code>
   */
  public Action createAction(Query qDef) {
    // Returns a new asset trap action each call; the constructor ignores the definition.
    return new AssetTrapAction(qDef);
  }
}
