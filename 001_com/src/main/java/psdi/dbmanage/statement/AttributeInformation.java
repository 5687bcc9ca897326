package psdi.dbmanage.statement;

import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;

/**
 * The metadata of one attribute (a MAXATTRIBUTE row) as a script statement reads it.
 */
public class AttributeInformation extends AttributeStorage
{
    public AttributeInformation(AttributeStorage as)
    {
        super(as.getDefinition());
        // Copies every value named by the source's definition, and both share the same definition.
        for (int i = 0; i < as.getDefinition().size(); i++)
        {
            String name = as.getDefinition().getName(i);
            setValue(name, as.getValue(name));
        }
    }
}
