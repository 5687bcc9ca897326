package psdi.tools;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Orders products so that each comes after the products it depends on. A dependency on a product
 * that is not installed, or a cycle of dependencies, is recorded as an error; such products are
 * put last, in the order given.
 */
public class DependencyCheck
{
    /**
     * Errors build up across calls and are never cleared.
     */
    private final List<String> errors = new ArrayList<String>();

    /**
     * @param ids the product ids
     * @param depends for each id, the comma-separated ids it depends on ("" for none)
     */
    public List<String> computeInstallOrder(List<String> ids, List<String> depends)
    {
        Set<String> ordered = new LinkedHashSet<String>();
        boolean progress = true;
        // Passes repeat until all ids are ordered or a pass adds none. Within a pass, the list
        // order is kept. Example: ids [A,B,C] with depends ["B","","A,X"] give B, then A and C. X
        // is ignored for ordering and reported as not installed.
        while (progress && ordered.size() < ids.size())
        {
            progress = false;
            for (int i = 0; i < ids.size(); i++)
            {
                String id = ids.get(i);
                if (ordered.contains(id))
                    continue;
                boolean ready = true;
                // Dependencies outside ids never block ordering; they are only reported below.
                for (String d : split(depends.get(i)))
                    if (ids.contains(d) && !ordered.contains(d))
                        ready = false;
                if (ready)
                {
                    ordered.add(id);
                    progress = true;
                }
            }
        }
        // ids and depends must be parallel lists of equal length.
        for (int i = 0; i < ids.size(); i++)
        {
            String id = ids.get(i);
            for (String d : split(depends.get(i)))
                if (!ids.contains(d))
                    errors.add("Product " + id + " depends on " + d + ", which is not installed.");
            // Whatever is still unordered could only be waiting on a cycle, and it is appended in
            // list order.
            if (!ordered.contains(id))
            {
                errors.add("Product " + id + " is in a cycle of dependencies.");
                ordered.add(id);
            }
        }
        return new ArrayList<String>(ordered);
    }

    private static List<String> split(String depends)
    {
        List<String> list = new ArrayList<String>();
        if (depends != null)
            for (String d : depends.split(","))
                if (d.trim().length() > 0)
                    list.add(d.trim());
        return list;
    }

    public boolean hasErrors()
    {
        return !errors.isEmpty();
    }

    public void printErrors(PrintStream out)
    {
        for (String e : errors)
            out.println(e);
    }
}
