/*
 * Creates a ThresholdTrapAction for each query definition passed through the ActionFactory
 * interface.
 */
package mod.adm.rules.action.snmp;

import com.tektools.agent.policy.Query;

import mod.adm.rules.action.Action;
import mod.adm.rules.action.ActionFactory;

public class ThresholdTrapActionFactory implements ActionFactory {

	@Override
	public Action createAction(Query qDef) {
		return new ThresholdTrapAction( qDef );
	}

}
