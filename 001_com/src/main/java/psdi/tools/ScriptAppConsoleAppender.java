package psdi.tools;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Writes the messages of the database tools' "scriptapp" logger to the console. A message to the
 * "scriptapp.close" logger ends the tool's console output.
 */
public class ScriptAppConsoleAppender extends AppenderSkeleton
{
    public static final Logger ScriptAppLogger = Logger.getLogger("scriptapp");
    public static final Logger ScriptAppCloseLogger = Logger.getLogger("scriptapp.close");

    private boolean open = true;

    protected void append(LoggingEvent event)
    {
        // Any logger whose name starts with scriptapp qualifies. After close, nothing more is
        // printed.
        if (!open || !event.getLoggerName().startsWith("scriptapp"))
            return;
        // The close message itself is not printed. It ends output for this appender instance only.
        if (event.getLoggerName().equals("scriptapp.close"))
        {
            open = false;
            System.out.flush();
            return;
        }
        System.out.println(event.getRenderedMessage());
        if (event.getThrowableInformation() != null)
            event.getThrowableInformation().getThrowable().printStackTrace(System.out);
    }

    public void close()
    {
        open = false;
    }

    /**
     * Messages are printed as rendered, so no layout is needed.
     */
    public boolean requiresLayout()
    {
        return false;
    }
}
