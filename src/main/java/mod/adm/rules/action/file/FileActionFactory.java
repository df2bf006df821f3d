/*
 * Builds a FileAction configured from the given query definition on every call.
 */
package mod.adm.rules.action.file;

import com.tektools.agent.policy.Query;

import mod.adm.rules.action.Action;
import mod.adm.rules.action.ActionFactory;

public class FileActionFactory implements ActionFactory
{
    @Override
    public Action createAction(Query qDef)
    {
        return new FileAction(qDef);
    }
}
