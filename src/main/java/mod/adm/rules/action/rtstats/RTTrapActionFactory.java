/*
 * Action factory creating a new RTTrapAction per call; since each instance keeps its previous
 * status, status change tracking is separate for each created action.
 */
package mod.adm.rules.action.rtstats;

import com.tektools.agent.policy.Query;

import mod.adm.rules.action.Action;
import mod.adm.rules.action.ActionFactory;

public class RTTrapActionFactory implements ActionFactory {

    public RTTrapActionFactory() {
        super();
    }

    public Action createAction(Query qDef) {
        return new RTTrapAction(qDef);
    }
}
