package psdi.dbmanage;

/**
 * The buttons a message box offers, as the flags summed into MAXMESSAGES.OPTIONS.
 */
public class MessageButtonFlavors
{
    /**
     * Each flag is a distinct power of two, so sums stay apart: OK+CANCEL = 3 and YES+NO = 12.
     */
    public static final int OK = 1;
    public static final int CANCEL = 2;
    public static final int YES = 4;
    public static final int NO = 8;
    public static final int CLOSE = 16;

    /** The flag of a button name (ok, cancel, yes, no, close); 0 for any other text. */
    public static int getOptionValue(String button)
    {
        // Null counts as empty. Case and surrounding spaces are ignored, and unknown text gives 0,
        // which adds no button.
        String b = button == null ? "" : button.trim();
        if (b.equalsIgnoreCase("ok"))
            return OK;
        if (b.equalsIgnoreCase("cancel"))
            return CANCEL;
        if (b.equalsIgnoreCase("yes"))
            return YES;
        if (b.equalsIgnoreCase("no"))
            return NO;
        if (b.equalsIgnoreCase("close"))
            return CLOSE;
        return 0;
    }
}
