/*
 * Checked exception for a consequence that can't be built; its message names the argument's class,
 * or "null".
 */
package mod.adm.rules;

public class InvalidConsequenceException extends Exception
{    
	static final long serialVersionUID = -8125385368360650672L;

		public InvalidConsequenceException (Object o)
    {
        super("Invalid Consequence - " + (o == null ? "null" : o.getClass().getName()));
    }    
}
