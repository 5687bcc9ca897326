/*
 * Reads an XML screen update file. Each element child of the root is rewritten as text by
 * getFormattedElement, placed after an XML declaration, and stored as the presentation of the
 * application named by its id attribute. When no MAXPRESENTATION row was updated, a new row is
 * inserted with a sequence key. All work runs on the caller's connection; nothing here commits or
 * rolls back.
 */
package psdi.webclient.upgrade;

import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import psdi.tools.MaxSequence;

/**
 * Applies a screen update file (.mxs): each application element under its root replaces the
 * stored presentation of that application (MAXPRESENTATION.APP = the element's id), or is added
 * when the application has none.
 */
public class MXApplyTransactions extends MXUpgradeUtility
{
    public static void applyScreenUpdates(Connection con, InputStream in, PrintStream out) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // With external entities off, the parser does not pull in outside content that the update
        // file refers to.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = dbf.newDocumentBuilder().parse(in);
        NodeList apps = doc.getDocumentElement().getChildNodes();
        MXApplyTransactions apply = new MXApplyTransactions();
        for (int i = 0; i < apps.getLength(); i++)
        {
            Node n = apps.item(i);
            // Whitespace text and comments between the application elements are skipped.
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element app = (Element) n;
            // A missing id gives "" from getAttribute; the name is upper-cased, so "wotrack"
            // matches app WOTRACK.
            String appName = app.getAttribute("id").toUpperCase();
            StringBuffer sb = new StringBuffer();
            apply.getFormattedElement(sb, 0, app);
            String presentation = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sb;
            PreparedStatement ps = con.prepareStatement("update maxpresentation set presentation = ? where app = ?");
            int count;
            try
            {
                ps.setString(1, presentation);
                ps.setString(2, appName);
                count = ps.executeUpdate();
            }
            finally
            {
                // Closing in finally releases the statement even when executeUpdate throws.
                ps.close();
            }
            // Zero rows updated means the application has no stored presentation yet. The insert
            // draws a new MAXPRESENTATIONID from MaxSequence on the same connection.
            if (count == 0)
            {
                ps = con.prepareStatement("insert into maxpresentation (app, presentation, maxpresentationid) values (?, ?, ?)");
                try
                {
                    ps.setString(1, appName);
                    ps.setString(2, presentation);
                    ps.setLong(3, MaxSequence.generateKey(con, "MAXPRESENTATION", "MAXPRESENTATIONID"));
                    ps.executeUpdate();
                }
                finally
                {
                    ps.close();
                }
            }
            if (out != null)
                out.println("Screen update applied: " + appName);
        }
    }
}
