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
        // Leading non-digits go first so the split yields no empty first part: "V7100-001" gives
        // ["7100", "001"]. A version without digits gives [""], read as 0.
        String[] x = a.replaceAll("^\\D+", "").split("\\D+");
        String[] y = b.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.min(x.length, y.length); i++)
        {
            // A part beyond the range of a long throws NumberFormatException.
            long p = x[i].isEmpty() ? 0 : Long.parseLong(x[i]);
            long q = y[i].isEmpty() ? 0 : Long.parseLong(y[i]);
            if (p != q)
                return p > q;
        }
        // With equal leading parts the longer version is later: "7100-001-1" beats "7100-001".
        return x.length > y.length;
    }
    /** The folder of the XLIFF files of a language under the given import folder: <dir>/<lang in lower case>. */
    public static String getImportDir(String dir, String lang)
    {
        return dir + File.separator + lang.toLowerCase();
    }

    /** The folder an export writes to: xliff/export under the tools folder. */
    public static String getDefaultExportDir()
    {
        return "." + File.separator + "xliff" + File.separator + "export";
    }

    /** The folder of the reference files an update compares with: xliff/reference. */
    public static String getDefaultRerenceDir()
    {
        return "." + File.separator + "xliff" + File.separator + "reference";
    }

    /** The folder of the exclude files: xliff/exclude. */
    public static String getDefaultExcludeDir()
    {
        return "." + File.separator + "xliff" + File.separator + "exclude";
    }

    /** The folder of the multi-language files of a language: xliff/<lang>/multilang. */
    public static String getMultiLangDir(String lang)
    {
        return getDefaultImportDir(lang) + File.separator + "multilang";
    }

    /** The folder of the files of a package (PMP) and language: xliff/<lang>/<pmp>; the core product uses xliff/<lang>. */
    public static String getPMPDir(String lang, String pmp)
    {
        // CORE matches in any case; a package folder name is lower case.
        if (pmp == null || pmp.equalsIgnoreCase("CORE"))
            return getDefaultImportDir(lang);
        return getDefaultImportDir(lang) + File.separator + pmp.toLowerCase();
    }
}
