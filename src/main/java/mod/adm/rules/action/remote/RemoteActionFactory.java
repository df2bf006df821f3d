/*
 * Action factory that ignores the query and returns a new RemoteAction on every call.
 */
package mod.adm.rules.action.remote;

import com.tektools.agent.policy.Query;

import mod.adm.rules.action.Action;
import mod.adm.rules.action.ActionFactory;

public class RemoteActionFactory implements ActionFactory {

    public RemoteActionFactory() {
        super();
    }

    public Action createAction(Query qDef) {
        return new RemoteAction();
    }
}
