package mod.adm.rules.action.directory;

import com.tektools.agent.policy.Query;

import mod.adm.rules.action.Action;
import mod.adm.rules.action.ActionFactory;

/**
 * Each call builds a new DirectoryAction from the query, and no instance is shared.
 */
public class DirectoryActionFactory
    implements ActionFactory
{
  /**
   * Create an instance of the DirectoryAction class
   * @param qDef Query
   * @return Action
   */
  public Action createAction( Query qDef )
  {
    return new DirectoryAction( qDef );
  }
}
