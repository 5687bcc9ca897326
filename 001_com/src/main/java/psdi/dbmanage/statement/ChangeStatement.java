package psdi.dbmanage.statement;

import org.jdom.Element;

/**
 * A statement of a database change script, named by its element: validate checks its values,
 * run makes its change on the script's connection.
 */
public abstract class ChangeStatement extends StatementElement
{
    public ChangeStatement(String nodeName, Script script, Element fromElement)
    {
        super(nodeName, script, fromElement);
    }

    /**
     * By default any values are accepted. Subclasses throw here to reject bad input before run.
     */
    public void validate() throws Exception
    {
    }

    public abstract void run() throws Exception;

    public String toString()
    {
        // Subclasses override this to add the object or view name.
        return getElement().getName();
    }
}
