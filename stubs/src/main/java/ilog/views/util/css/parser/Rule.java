// Stand-in for the chart library core: a parsed style rule.
package ilog.views.util.css.parser;

import java.util.Comparator;

public class Rule {
    private static final Comparator<Rule> COMPARATOR = (a, b) -> 0;
    /** The order of rules by specificity (the stand-in keeps rules equal). */
    public static Comparator getComparator() { return COMPARATOR; }
}
