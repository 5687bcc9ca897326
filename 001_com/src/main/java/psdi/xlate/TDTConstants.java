package psdi.xlate;

import java.io.File;

/**
 * Settings shared by the translation tools.
 */
public class TDTConstants
{
    /** The folder the XLIFF files of a language are imported from: xliff/<lang> under the tools folder (the working directory). */
    public static String getDefaultImportDir(String lang)
    {
        return "." + File.separator + "xliff" + File.separator + lang;
    }

    /**
     * True when version a is later than version b: their numbers (e.g. "V7100-001" -> 7100, 1) are
     * compared in order; a missing b is earlier than any a.
     */
    public static boolean isLater(String a, String b)
    {
        if (a == null)
            return false;
        if (b == null)
            return true;
        String[] x = a.replaceAll("^\\D+", "").split("\\D+");
        String[] y = b.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.min(x.length, y.length); i++)
        {
            long p = x[i].isEmpty() ? 0 : Long.parseLong(x[i]);
            long q = y[i].isEmpty() ? 0 : Long.parseLong(y[i]);
            if (p != q)
                return p > q;
        }
        return x.length > y.length;
    }
}
