package psdi.dbmanage;

import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This object threads a SELECT statement against a database so that it doesn't block The actual processing of the
 * results.
 */
public final class SelectThread implements Runnable
{
    private AttributeStorageDefinition asd;

    private String query;

    private Connection dc;

    private ObjectBlockingQueue<AttributeStorage> messages;

    private Exception error;

    private boolean ready;

    /**
     * Make a new select thread to execute a select statement
     * 
     * @param dc
     * @param query
     * @param retStoreDef
     *        the definition of what each row looks like when it comes back.
     */
    public SelectThread(Connection dc, String query, AttributeStorageDefinition retStoreDef)
    {
        this.query = query;
        this.asd = retStoreDef;
        this.dc = dc;
        this.messages = new ObjectBlockingQueue<AttributeStorage>();
        this.error = null;
        this.ready = false;
        // All fields are assigned before the thread starts, so run sees them already set.
        new Thread(this).start();
    }

    @Override
    public void run()
    {
        Statement stmt = null;
        try
        {
            stmt = dc.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            // Set once the query has run, so hasError and getError wait on the queue until then.
            ready = true;
            while (rs.next())
            {
                AttributeStorage as = new AttributeStorage(asd);
                as.loadFromResultSet(rs);
                messages.put(as);
            }
        }
        catch (Exception e)
        {
            // The error is only stored, never thrown. Callers must ask hasError or getError.
            this.error = e;
        }
        finally
        {
            // Closed in finally, after the last row or on an error, so a consumer waiting for more
            // rows is released.
            messages.close();
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    this.error = e;
                }
            }
        }
    }

    public AttributeStorage next()
    {
        return messages.get();
    }

    public boolean hasError()
    {
        waitForReady();
        return error != null;
    }

    public Exception getError()
    {
        waitForReady();
        return error;
    }

    private void waitForReady()
    {
        try
        {
            if (!ready)
                messages.waitForNotEmpty();
        }
        catch (Exception e)
        {
            this.error = e;
        }
    }
}
