/*
 * Checked exception for a criterion that can't be built; its message carries the argument's class
 * name.
 */
package mod.adm.rules;

public class InvalidCriterionException extends Exception
{
	
	static final long serialVersionUID = -5029978993825036996L;

	public InvalidCriterionException (Object o)
	{
		super("Invalid Condition - " + o.getClass().getName());
	}
}
