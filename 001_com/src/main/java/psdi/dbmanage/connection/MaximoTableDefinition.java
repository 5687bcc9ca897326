/*
 * Holds the definition of a table to create as plain mutable state. The name is fixed at
 * construction, the column list is filled by callers, and table space, index space and the
 * temporary flag can be set. On a new instance the storage type is SYSTEM, and the unique
 * attribute name and trigger name root read as null.
 */
package psdi.dbmanage.connection;

import java.util.ArrayList;
import java.util.List;

import psdi.dbmanage.statement.AttributeInformation;

/** A table to create: its name, columns (attribute definitions), table space and whether it is a temporary table. */
public class MaximoTableDefinition
{
    private final String name;
    /**
     * The list object is never replaced, so columns added through getAttributes stay part of this
     * definition.
     */
    private final List<AttributeInformation> attributes = new ArrayList<AttributeInformation>();
    private String tableSpace;
    private boolean temporary;

    public MaximoTableDefinition(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<AttributeInformation> getAttributes()
    {
        return attributes;
    }

    public String getTableSpace()
    {
        return tableSpace;
    }

    public void setTableSpace(String tableSpace)
    {
        this.tableSpace = tableSpace;
    }

    public boolean isTemporary()
    {
        return temporary;
    }

    public void setTemporary(boolean temporary)
    {
        this.temporary = temporary;
    }

    private com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType storageType = com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType.SYSTEM;
    private String uniqueAttributeName;
    private String indexSpace;
    private String triggerNameRoot;

    public com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType getStorageType()
    {
        return storageType;
    }

    public String getUniqueAttributeName()
    {
        return uniqueAttributeName;
    }

    public String getIndexSpace()
    {
        return indexSpace;
    }

    public void setIndexSpace(String indexSpace)
    {
        this.indexSpace = indexSpace;
    }

    public String getTriggerNameRoot()
    {
        return triggerNameRoot;
    }
}
