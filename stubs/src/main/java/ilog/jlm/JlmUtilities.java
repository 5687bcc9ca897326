// Stand-in for the licence manager: it holds no licence, so every check refuses and no evaluation day is left: JlmUtilities.
package ilog.jlm;

public final class JlmUtilities {
    private JlmUtilities() {}
    /** The days left in the evaluation period: none, since the stand-in holds no licence. */
    public static int getEvalDaysLeft() { return 0; }
}
