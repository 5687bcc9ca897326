/*
 * Loads a message file from a stream into MAXMESSAGES. The stream is copied to a temporary file
 * for MaxMessageReader, which is deleted on every path. Each message read is first written as an
 * update keyed by group and key, and inserted with a new id only when no row matched. An error
 * recorded by the reader is thrown only after the loop.
 */
package psdi.tools;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;

import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;

import psdi.dbmanage.MaxMessageReader;

/**
 * Loads a message file (.msg, read by MaxMessageReader): each message replaces the MAXMESSAGES
 * row of its group and key, or is added.
 */
public class MessageLoader
{
    /**
     * This order fixes both the SET clause and the parameter indexes in write; the insert's eleven
     * placeholders count on two key columns, these eight, then the id.
     */
    private static final String[] COLUMNS = { "value", "msgid", "displaymethod", "options", "explanation",
        "adminresponse", "operatorresponse", "systemaction" };

    public static void writeMessages(Connection con, InputStream in, PrintStream out) throws Exception
    {
        File f = File.createTempFile("messages", ".msg");
        try
        {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            MaxMessageReader reader = new MaxMessageReader(f);
            AttributeStorage m;
            while ((m = (AttributeStorage) reader.next()) != null)
                write(con, m, out);
            // Messages read before the error have already been written by the time it is thrown.
            if (reader.hasError())
                throw reader.getError();
        }
        finally
        {
            f.delete();
        }
    }

    private static void write(Connection con, AttributeStorage m, PrintStream out) throws Exception
    {
        StringBuilder set = new StringBuilder();
        for (String c : COLUMNS)
            set.append(set.length() > 0 ? ", " : "").append(c).append(" = ?");
        PreparedStatement ps = con.prepareStatement("update maxmessages set " + set + " where msggroup = ? and msgkey = ?");
        int count;
        try
        {
            int i = 1;
            for (String c : COLUMNS)
                ps.setObject(i++, m.getValue(c));
            ps.setString(i++, m.getString("msggroup"));
            ps.setString(i, m.getString("msgkey"));
            count = ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
        // A zero update count means no row had this group and key, so the message is inserted
        // instead.
        if (count == 0)
        {
            ps = con.prepareStatement("insert into maxmessages (msggroup, msgkey, " + String.join(", ", COLUMNS)
                + ", maxmessagesid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            try
            {
                int i = 1;
                ps.setString(i++, m.getString("msggroup"));
                ps.setString(i++, m.getString("msgkey"));
                for (String c : COLUMNS)
                    ps.setObject(i++, m.getValue(c));
                // Takes the reserved next value from MAXSEQUENCE, or one more than the column's
                // maximum when it has no sequence row.
                ps.setLong(i, MaxSequence.generateKey(con, "MAXMESSAGES", "MAXMESSAGESID"));
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        // A null stream loads without reporting.
        if (out != null)
            out.println("Message loaded: " + m.getString("msggroup") + "#" + m.getString("msgkey"));
    }
}
