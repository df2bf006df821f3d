package mod.adm.rules.action.report;

import com.tektools.agent.policy.Query;

import mod.adm.rules.action.Action;
import mod.adm.rules.action.ActionFactory;

public class AssetReportActionFactory implements ActionFactory {

    public AssetReportActionFactory() {
        super();
    }

    /**
     * A new AssetReport per call; the query is passed on but not used by it.
     */
    public Action createAction(Query qDef) {
        return new AssetReport(qDef);
    }
}
