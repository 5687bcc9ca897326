/*
 * Routes each line by its tag to every stream registered for that tag; a line whose tag has no
 * registered stream is dropped.
 */
package psdi.dbmanage.taglog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Writes lines under tags ("sql", "comment", ...) to the streams registered for each tag.
 */
public class TaggedLogger
{
    private final HashMap<String, List<PrintStream>> streams = new HashMap<String, List<PrintStream>>();

    public void addTaggedStream(String tag, OutputStream stream)
    {
        List<PrintStream> list = streams.get(tag);
        if (list == null)
            streams.put(tag, list = new ArrayList<PrintStream>());
        // A plain OutputStream is wrapped in an autoflushing PrintStream. Adding one stream twice
        // under the same tag prints each line to it twice.
        list.add(stream instanceof PrintStream ? (PrintStream) stream : new PrintStream(stream, true));
    }

    public void println(String tag, String line)
    {
        List<PrintStream> list = streams.get(tag);
        if (list != null)
            for (PrintStream p : list)
                p.println(line);
    }
}
