package psdi.dbmanage;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Collects the log lines of a script run ("script.run" and "sql") in memory until it is closed; toString gives them.
 */
public class MemoryStream extends ByteArrayOutputStream
{
    private final WriterAppender appender;

    public MemoryStream()
    {
        WriterAppender a = new WriterAppender(new PatternLayout("%m%n"), new OutputStreamWriter(this));
        a.setImmediateFlush(true);
        Logger.getLogger("script.run").addAppender(a);
        Logger.getLogger("sql").addAppender(a);
        appender = a;
    }

    /** Takes the stream off both loggers; the lines collected so far stay. */
    @Override
    public void close()
    {
        Logger.getLogger("script.run").removeAppender(appender);
        Logger.getLogger("sql").removeAppender(appender);
    }
}
