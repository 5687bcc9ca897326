package psdi.dbmanage.statement;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import com.ibm.tivoli.maximo.dbmanage.MXExceptionWithDefault;

import psdi.dbmanage.ScriptFatalError;
import psdi.dbmanage.ScriptRun;
import psdi.util.MXException;

/**
 * A database change script (.dbc): the "script" element, with its description, its checks and
 * its "statements". Each statement element names the statement class that makes its change;
 * run validates and runs them in order, committing after each, and records the last one that
 * succeeded so a failed run can resume after it.
 */
public class Script extends StatementElement
{
    /** Statement element name to the class that runs it (constructor (Script, Element)). */
    private static final HashMap<String, String> STATEMENTS = new HashMap<String, String>();
    /**
     * An element name not listed here, or a class that does not load, fails as UnknownStatement.
     */
    static
    {
        STATEMENTS.put("freeform", "psdi.dbmanage.statement.FreeformStatement");
        STATEMENTS.put("insert", "psdi.dbmanage.statement.InsertSQLStatement");
        STATEMENTS.put("drop_index", "psdi.dbmanage.statement.DropIndexStatement");
        STATEMENTS.put("drop_domain", "psdi.dbmanage.statement.DropDomainStatement");
        STATEMENTS.put("define_view", "psdi.dbmanage.statement.DefineViewStatement");
        STATEMENTS.put("modify_attribute", "psdi.dbmanage.statement.ModifyAttributeStatement");
        STATEMENTS.put("logical_relationship", "psdi.dbmanage.statement.LogicalRelationshipStatement");
    }

    private ScriptRun scriptRun = null;
    private Integer lastGoodStatement = null;
    private Integer lastGoodFfLine = null;

    public Script(Element fromElement)
    {
        super("script", null, fromElement);
        // super cannot be given this, so the script is set here; children made from it reach the
        // run and connection through it.
        this.script = this;
        // A new script gets its description and statements children in that order, so statements
        // can be added at once.
        if (fromElement == null)
        {
            getChild("description");
            getChild("statements");
        }
    }

    public static Script loadScriptFile(File scriptFile) throws MXException
    {
        Document doc;
        try
        {
            SAXBuilder builder = new SAXBuilder();
            // the script files name their DTD (<!DOCTYPE script SYSTEM "script.dtd">), which the folder need not hold: not read
            builder.setEntityResolver((publicId, systemId) -> new org.xml.sax.InputSource(new java.io.StringReader("")));
            doc = builder.build(scriptFile);
        }
        catch (Exception e)
        {
            // Any read or parse failure becomes ScriptFileNotRead with the path and the parser's
            // message.
            throw new MXExceptionWithDefault("scriptrun", "ScriptFileNotRead", "Cannot read script file {0}: {1}",
                new Object[] { scriptFile.getPath(), e.getMessage() });
        }
        Script s = new Script(doc.getRootElement());
        // Only a missing scriptname is taken from the file name; an empty one is kept.
        if (!s.isSet("scriptname"))
            s.set("scriptname", scriptFile.getName());
        return s;
    }

    /** A script of one freeform statement holding the SQL text. */
    public static Script createFromSQLScript(String name, String sqlText)
    {
        Script s = new Script(null);
        if (name != null)
            s.set("scriptname", name);
        StatementElement sql = s.addStatement("freeform").addChild("sql");
        sql.set("target", "all");
        sql.setText(sqlText);
        return s;
    }

    public ScriptRun getScriptRun()
    {
        return scriptRun;
    }

    public void setScriptRun(ScriptRun scriptRun)
    {
        this.scriptRun = scriptRun;
    }

    public Integer getLastGoodStatement()
    {
        return lastGoodStatement;
    }

    public Integer getLastGoodFfLine()
    {
        return lastGoodFfLine;
    }

    public void setLastGoodFfLine(Integer line)
    {
        lastGoodFfLine = line;
    }

    private ChangeStatement makeStatement(Element e) throws Exception
    {
        String className = STATEMENTS.get(e.getName());
        Class<?> c = null;
        try
        {
            if (className != null)
                c = Class.forName(className);
        }
        catch (ClassNotFoundException cnf)
        {
            // A listed class that does not load is reported like an unlisted element.
            c = null;
        }
        if (c == null)
            throw new ScriptFatalError("scriptrun", "UnknownStatement", "Statement {0} is not supported.",
                new Object[] { e.getName() });
        // Every statement class needs a public (Script, Element) constructor; without it
        // NoSuchMethodException is thrown.
        Constructor<?> ctor = c.getConstructor(Script.class, Element.class);
        try
        {
            return (ChangeStatement) ctor.newInstance(this, e);
        }
        catch (InvocationTargetException ite)
        {
            // Rethrows the constructor's own exception rather than the reflection wrapper.
            throw (Exception) ite.getCause();
        }
    }

    /** Adds a statement element of the name at the end of the statements. */
    public ChangeStatement addStatement(String nodeName)
    {
        Element e = new Element(nodeName);
        // The element is added before the statement is made, so it is in the statements even when
        // making fails.
        getChild("statements").getElement().addContent(e);
        try
        {
            return makeStatement(e);
        }
        catch (Exception ex)
        {
            // Unchecked, so callers such as createFromSQLScript need not declare Exception.
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    public List<ChangeStatement> getStatements() throws Exception
    {
        List<ChangeStatement> list = new ArrayList<ChangeStatement>();
        // A script without statements yields an empty list; each call makes new statement objects.
        Element statements = getElement().getChild("statements");
        if (statements != null)
            for (Object o : statements.getChildren())
                list.add(makeStatement((Element) o));
        return list;
    }

    /**
     * Runs the statements after lastGood (all when null); a freeform statement that failed part
     * way resumes after its line lastGoodLine.
     */
    public void run(Integer lastGood, Integer lastGoodLine) throws Exception
    {
        List<ChangeStatement> statements = getStatements();
        // Every statement is validated before the first runs, so a validation error changes
        // nothing.
        for (ChangeStatement s : statements)
            s.validate();
        Logger log = Logger.getLogger("script.run");
        int n = 0;
        // Starts at the resume point, so a failure in the first statement run still reports where
        // to resume.
        lastGoodStatement = lastGood;
        for (ChangeStatement s : statements)
        {
            n++;
            // Statements count from 1: lastGood 3 skips statements 1 to 3 and starts with 4.
            if (lastGood != null && n <= lastGood.intValue())
                continue;
            log.info("Statement " + n + ": " + s);
            // Cleared per statement, so a recorded line always belongs to the statement that is
            // running.
            lastGoodFfLine = null;
            // Only the first statement run resumes part way, and only when it is freeform; later
            // ones run whole.
            if (s instanceof FreeformStatement && lastGood != null && n == lastGood.intValue() + 1)
                ((FreeformStatement) s).run(lastGoodLine);
            else
                s.run();
            // Committed before it is recorded, so a failed commit leaves the previous statement as
            // the last good one.
            getConnection().commit();
            lastGoodStatement = Integer.valueOf(n);
        }
    }

    /** The script as the text of a .dbc file. */
    public String saveToText()
    {
        // A JDOM element has only one parent, so a clone goes into the new Document and the script
        // keeps its own element.
        return new org.jdom.output.XMLOutputter(org.jdom.output.Format.getPrettyFormat()).outputString(new org.jdom.Document((Element) getElement().clone()));
    }
}
