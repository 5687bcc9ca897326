package psdi.dbmanage.taglog;

import java.io.PrintStream;

/**
 * Points the tags of a script run's logger ("sql", "comment", "error") at one output stream.
 */
public class LoggerSetup
{
    public static void scriptOutput(TaggedLogger logger, PrintStream out)
    {
        // All three tags share one stream, so their lines interleave in the order they are logged.
        logger.addTaggedStream("sql", out);
        logger.addTaggedStream("comment", out);
        logger.addTaggedStream("error", out);
    }
}
