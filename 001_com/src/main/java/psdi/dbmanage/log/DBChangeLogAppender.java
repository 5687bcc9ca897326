package psdi.dbmanage.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Writes every message of a database tool run (statements, comments, errors with their stack
 * traces) to its log file.
 */
public class DBChangeLogAppender extends AppenderSkeleton
{
    private final PrintStream out;

    public DBChangeLogAppender(PrintStream out)
    {
        this.out = out;
    }

    public DBChangeLogAppender(File file) throws FileNotFoundException
    {
        this(new PrintStream(file));
    }

    protected void append(LoggingEvent event)
    {
        // Only the rendered message is written. No layout is applied, which is why requiresLayout
        // returns false.
        out.println(event.getRenderedMessage());
        if (event.getThrowableInformation() != null)
            event.getThrowableInformation().getThrowable().printStackTrace(out);
        // Flushed after every event, so the file holds everything up to the point where a run
        // stops.
        out.flush();
    }

    public void close()
    {
        // This also closes a stream passed in by the caller.
        out.close();
    }

    public boolean requiresLayout()
    {
        return false;
    }
}
