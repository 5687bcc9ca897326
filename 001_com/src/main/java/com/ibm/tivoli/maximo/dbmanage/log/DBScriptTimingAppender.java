package com.ibm.tivoli.maximo.dbmanage.log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Times a script run: set up on the "script.run" logger, it prefixes each statement it logs with the
 * seconds since the previous one.
 */
public class DBScriptTimingAppender extends AppenderSkeleton
{
    /**
     * The first interval is measured from the appender's creation.
     */
    private long last = System.currentTimeMillis();

    public static void setup()
    {
        Logger l = Logger.getLogger("script.run");
        // Checking by name stops repeated setup calls from timing each statement twice.
        if (l.getAppender("timing") == null)
        {
            DBScriptTimingAppender a = new DBScriptTimingAppender();
            a.setName("timing");
            l.addAppender(a);
        }
    }

    protected void append(LoggingEvent event)
    {
        long now = System.currentTimeMillis();
        // Written to the scriptapp logger, which is not under script.run, so the output does not
        // come back here. An interval of 1234 ms shows as "(1.234 s)".
        Logger.getLogger("scriptapp").info(String.format("(%.3f s) %s", (now - last) / 1000.0, event.getRenderedMessage()));
        last = now;
    }

    public void close()
    {
    }

    public boolean requiresLayout()
    {
        return false;
    }
}
