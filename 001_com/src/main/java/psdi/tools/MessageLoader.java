package psdi.tools;

import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads a message file (.msg): each "message" element (attributes msggroup, msgkey, msgid,
 * displaymethod; text the message) replaces the MAXMESSAGES row of its group and key, or is added.
 */
public class MessageLoader
{
    public static void writeMessages(Connection con, InputStream in, PrintStream out) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        NodeList messages = dbf.newDocumentBuilder().parse(in).getElementsByTagName("message");
        for (int i = 0; i < messages.getLength(); i++)
        {
            Element m = (Element) messages.item(i);
            String group = m.getAttribute("msggroup");
            String key = m.getAttribute("msgkey");
            PreparedStatement ps = con.prepareStatement(
                "update maxmessages set value = ?, msgid = ?, displaymethod = ? where msggroup = ? and msgkey = ?");
            int count;
            try
            {
                ps.setString(1, m.getTextContent().trim());
                ps.setString(2, m.getAttribute("msgid"));
                ps.setString(3, m.getAttribute("displaymethod"));
                ps.setString(4, group);
                ps.setString(5, key);
                count = ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
            if (count == 0)
            {
                ps = con.prepareStatement("insert into maxmessages (msggroup, msgkey, value, msgid, displaymethod, maxmessagesid)"
                    + " values (?, ?, ?, ?, ?, ?)");
                try
                {
                    ps.setString(1, group);
                    ps.setString(2, key);
                    ps.setString(3, m.getTextContent().trim());
                    ps.setString(4, m.getAttribute("msgid"));
                    ps.setString(5, m.getAttribute("displaymethod"));
                    ps.setLong(6, MaxSequence.generateKey(con, "MAXMESSAGES", "MAXMESSAGESID"));
                    ps.executeUpdate();
                }
                finally
                {
                    ps.close();
                }
            }
            if (out != null)
                out.println("Message loaded: " + group + "#" + key);
        }
    }
}
