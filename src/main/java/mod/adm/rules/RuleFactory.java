/*
 * Creates a Rule; RuleRegistry maps a type string to one.
 */
package mod.adm.rules;

public interface RuleFactory 
{	
	Rule createRule();
}
