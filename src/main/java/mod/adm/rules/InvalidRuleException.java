/*
 * Checked exception whose message is "Invalid Rule - " followed by the argument's class name.
 */
package mod.adm.rules;

public class InvalidRuleException extends Exception
{
	
	
	static final long serialVersionUID = 5249034215202984325L;

	public InvalidRuleException (Object o)
	{
		super("Invalid Rule - " + o.getClass().getName());
	}
}
