/*
 * Supplies a new DefaultRule to code that creates rules through RuleFactory.
 */
package mod.adm.rules.def;

import mod.adm.rules.Rule;
import mod.adm.rules.RuleFactory;

public class DefaultRuleFactory implements RuleFactory {
	@Override
	public Rule createRule() {
		// Each call builds a separate rule, so rules never share state here.
		return new DefaultRule();
	}
}
