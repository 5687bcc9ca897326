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
}
