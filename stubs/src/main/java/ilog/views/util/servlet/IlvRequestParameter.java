// Stand-in for the views servlet utilities: a declared request parameter (required or not, with an allowed-value rule).
package ilog.views.util.servlet;

public class IlvRequestParameter {
    /** How a value is checked against the declared value. */
    public enum Comparator { EQUALS, LIST, CONTAINS, NOT_CONTAINS }

    private final String name;
    private final boolean required;
    private final String value;
    private final boolean caseSensitive;
    private final Comparator comparator;

    public IlvRequestParameter(String name, boolean required) {
        this(name, required, null, true, null);
    }

    public IlvRequestParameter(String name, boolean required, String value, boolean caseSensitive, Comparator comparator) {
        this.name = name;
        this.required = required;
        this.value = value;
        this.caseSensitive = caseSensitive;
        this.comparator = comparator;
    }

    public String getName() { return name; }

    public boolean isRequired() { return required; }

    /** True when the given value passes the rule; LIST takes the declared value as ';'-separated choices. */
    public boolean accepts(String candidate) {
        if (comparator == null || value == null || candidate == null) {
            return true;
        }
        String c = caseSensitive ? candidate : candidate.toLowerCase();
        String v = caseSensitive ? value : value.toLowerCase();
        switch (comparator) {
        case EQUALS:
            return c.equals(v);
        case LIST:
            for (String choice : v.split(";")) {
                if (c.equals(choice)) {
                    return true;
                }
            }
            return false;
        case CONTAINS:
            return c.contains(v);
        default:
            return !c.contains(v);
        }
    }
}
