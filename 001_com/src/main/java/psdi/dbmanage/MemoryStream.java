package psdi.dbmanage;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Collects the log lines of a script run ("script.run" and "sql") in memory; toString gives them.
 */
public class MemoryStream extends ByteArrayOutputStream
{
    public MemoryStream()
    {
        // The appender writes into this stream itself, and "%m%n" keeps only the message and a
        // line end.
        WriterAppender a = new WriterAppender(new PatternLayout("%m%n"), new OutputStreamWriter(this));
        // Each line reaches the buffer at once, so toString sees it without a flush.
        a.setImmediateFlush(true);
        // Each instance adds its own appender to both named loggers.
        Logger.getLogger("script.run").addAppender(a);
        Logger.getLogger("sql").addAppender(a);
    }
}
