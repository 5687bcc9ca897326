package com.ibm.tivoli.maximo.dbmanage.statement;

import java.util.ArrayList;
import java.util.List;

/**
 * The names, in order, and the classes of the values an AttributeStorage holds; names without a
 * class are held as String.
 */
public class AttributeStorageDefinition
{
    private final List<String> names = new ArrayList<String>();
    private final List<AttributeClass> classes = new ArrayList<AttributeClass>();

    public AttributeStorageDefinition(String[] names)
    {
        this(names, null);
    }

    /**
     * Names beyond the end of classes, or all names when classes is null, are held as String.
     */
    public AttributeStorageDefinition(String[] names, AttributeClass[] classes)
    {
        for (int i = 0; i < names.length; i++)
            addDefinition(names[i], classes == null || i >= classes.length ? AttributeClass.String : classes[i]);
    }

    /** A new definition: the names and classes of def with one more name after them. */
    public static AttributeStorageDefinition expand(AttributeStorageDefinition def, String name, AttributeClass c)
    {
        // Builds a new definition, so def itself is not changed.
        AttributeStorageDefinition ret = new AttributeStorageDefinition(new String[0]);
        for (int i = 0; i < def.size(); i++)
            ret.addDefinition(def.getName(i), def.getAttributeClass(i));
        ret.addDefinition(name, c);
        return ret;
    }

    public void addDefinition(String name, AttributeClass attributeClass)
    {
        // Stored lower-cased. Duplicate names are kept, and indexOf finds the first of them.
        names.add(name.toLowerCase());
        classes.add(attributeClass);
    }

    public int size()
    {
        return names.size();
    }

    public String getName(int i)
    {
        return names.get(i);
    }

    public AttributeClass getAttributeClass(int i)
    {
        return classes.get(i);
    }

    public int indexOf(String name)
    {
        // Returns -1 when the name is absent; the match ignores case.
        return names.indexOf(name.toLowerCase());
    }

    /** The names joined by commas, for a select list. */
    public String getSelectColumns()
    {
        // Names a and b give "a, b", and an empty definition gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (String n : names)
        {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(n);
        }
        return sb.toString();
    }
}
