/*
 * Wraps a JDOM element of a change script and gives typed access to its attributes, children and
 * text, plus the script's run context. Child wrappers share the parent's script, so getConnection
 * and getScriptRun reach the same ScriptRun from any depth, and both return null when there is no
 * script or no run. A wrapper holds only the element and the script, so several wrappers of one
 * element see each other's changes.
 */
package psdi.dbmanage.statement;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import psdi.dbmanage.ScriptRun;
import psdi.dbmanage.connection.DatabaseConnection;

/**
 * An element of a database change script: its attributes are its values (read as text, numbers or
 * booleans), its child elements its parts, and its text its content.
 */
public class StatementElement
{
    protected Script script;
    private final Element element;

    public StatementElement(String nodeName, Script script, Element fromElement)
    {
        this.script = script;
        // A null element yields a fresh detached element named nodeName, which lets Script build
        // scripts in memory.
        this.element = fromElement != null ? fromElement : new Element(nodeName);
    }

    public Element getElement()
    {
        return element;
    }

    public Script getScript()
    {
        return script;
    }

    public String getString(String name)
    {
        return element.getAttributeValue(name);
    }

    /**
     * isSet is true for any present attribute, while isNull also treats blank text as absent: for
     * value="  " both isSet and isNull are true.
     */
    public boolean isSet(String name)
    {
        return element.getAttributeValue(name) != null;
    }

    public boolean isNull(String name)
    {
        String v = element.getAttributeValue(name);
        return v == null || v.trim().length() == 0;
    }

    public Boolean getBooleanObject(String name)
    {
        String v = element.getAttributeValue(name);
        if (v == null)
            return null;
        v = v.trim();
        // Only true, 1 and y (case ignored for the words) read as true; any other text, such as
        // yes, reads as false.
        return Boolean.valueOf(v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("y"));
    }

    public boolean getBoolean(String name)
    {
        Boolean b = getBooleanObject(name);
        return b != null && b.booleanValue();
    }

    public int getInt(String name)
    {
        // Throws on a missing attribute or non-numeric text, so callers check isNull first.
        return Integer.parseInt(element.getAttributeValue(name).trim());
    }

    public void set(String name, Object value)
    {
        // Setting null removes the attribute, so isSet is false afterwards.
        if (value == null)
            element.removeAttribute(name);
        else
            element.setAttribute(name, value.toString());
    }

    public String getText()
    {
        return element.getText();
    }

    public void setText(String text)
    {
        element.setText(text);
    }

    /** The first child element of the name, made when there is none. */
    public StatementElement getChild(String name)
    {
        // Unlike getContent and hasChild, this adds an empty child when none exists, so merely
        // calling it changes the document.
        Element c = element.getChild(name);
        if (c == null)
        {
            c = new Element(name);
            element.addContent(c);
        }
        return new StatementElement(name, script, c);
    }

    public StatementElement addChild(String name)
    {
        Element c = new Element(name);
        element.addContent(c);
        return new StatementElement(name, script, c);
    }

    /**
     * Makes fresh wrappers on each call; they write through to the same underlying elements.
     */
    public List<StatementElement> getChildren(String name)
    {
        List<StatementElement> list = new ArrayList<StatementElement>();
        for (Object o : element.getChildren(name))
            list.add(new StatementElement(name, script, (Element) o));
        return list;
    }

    public ScriptRun getScriptRun()
    {
        return script == null ? null : script.getScriptRun();
    }

    public DatabaseConnection getConnection()
    {
        ScriptRun run = getScriptRun();
        return run == null ? null : run.getConnection();
    }

    public boolean isDevelopmentMode()
    {
        ScriptRun run = getScriptRun();
        return run != null && run.isDevelopmentMode();
    }

    public void doSql(String sql) throws Exception
    {
        getConnection().doSql(sql);
    }

    public boolean hasChild(String name)
    {
        return element.getChild(name) != null;
    }

    /** The text of the first child element of the name (null when there is none). */
    public String getContent(String name)
    {
        Element c = element.getChild(name);
        return c == null ? null : c.getText();
    }
}
