package psdi.tools;

import java.io.File;

/**
 * Files of the database tools.
 */
public class ScriptFileUtility
{
    /** The log file of the name in the folder, the folder made when missing. */
    public static File openLogFile(String dir, String fileName)
    {
        File d = new File(dir);
        // A failed mkdirs is not reported. The File is returned anyway, and the file itself is not
        // created here.
        if (!d.isDirectory())
            d.mkdirs();
        return new File(d, fileName);
    }
}
