/*
 * Checked exception raised when a ModelItem subclass has no usable CREATOR field; the message
 * names the class and the original failure is kept as the cause.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.exceptions;

import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;

public class NoCreatorFieldException
        extends Exception
{
    public NoCreatorFieldException(Class<? extends ModelItem> clazz, Throwable cause)
    {
        super("Class '" + clazz.getName() + "' does not contain ModelItem.Creator field named CREATOR", cause);
    }
}
