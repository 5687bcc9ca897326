package psdi.app.insight;

/**
 * A factor of an insight: an aggregate function over an attribute of the insight's object, with
 * an optional where filter.
 */
public class InsightFactorInfo
{
    private final String factorName;
    private final String insightName;
    private final String aggrFunction;
    private final String aggrAttribute;
    private final String filter;

    /**
     * Every field is set once here and never changed. No argument is checked, so any of them,
     * including filter, may be null.
     */
    public InsightFactorInfo(String factorName, String insightName, String aggrFunction, String aggrAttribute, String filter)
    {
        this.factorName = factorName;
        this.insightName = insightName;
        this.aggrFunction = aggrFunction;
        this.aggrAttribute = aggrAttribute;
        this.filter = filter;
    }

    public String getFactorName()
    {
        return factorName;
    }

    public String getInsightName()
    {
        return insightName;
    }

    public String getAggrFunction()
    {
        return aggrFunction;
    }

    public String getAggrAttribute()
    {
        return aggrAttribute;
    }

    public String getFilter()
    {
        return filter;
    }
}
