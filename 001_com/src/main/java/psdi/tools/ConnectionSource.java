package psdi.tools;

import java.sql.Connection;

/**
 * Hands out a connection to the database being updated; RunScripts takes a new one when a script
 * closed the one it was running on.
 */
public interface ConnectionSource
{
    /**
     * Must hand out an open connection even after an earlier one was closed.
     */
    Connection getConnection() throws Exception;
}
