/*
 * Carries an insight's fixed description and a mutable map of its factors, which callers fill
 * after construction through addInsightFactor.
 */
package psdi.app.insight;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An insight: a formula over factors of an object, with optional lower and upper thresholds,
 * and its factors by name.
 */
public class InsightInfo
{
    private final String name;
    private final String description;
    private final String objectName;
    private final String formula;
    /**
     * Boxed so that a missing threshold can be null.
     */
    private final Double lowerThreshold;
    private final Double upperThreshold;
    /**
     * A LinkedHashMap keeps factors in the order they were added; adding the same name again
     * replaces the factor but keeps its first position.
     */
    private final Map<String, InsightFactorInfo> factors = new LinkedHashMap<String, InsightFactorInfo>();

    public InsightInfo(String name, String description, String objectName, String formula, Double lowerThreshold, Double upperThreshold)
    {
        this.name = name;
        this.description = description;
        this.objectName = objectName;
        this.formula = formula;
        this.lowerThreshold = lowerThreshold;
        this.upperThreshold = upperThreshold;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getObjectName()
    {
        return objectName;
    }

    public String getFormula()
    {
        return formula;
    }

    public Double getLowerThreshold()
    {
        return lowerThreshold;
    }

    public Double getUpperThreshold()
    {
        return upperThreshold;
    }

    /**
     * The key is the given name and is not checked against factor.getFactorName(); a null factor
     * is stored as given.
     */
    public void addInsightFactor(String factorName, InsightFactorInfo factor)
    {
        factors.put(factorName, factor);
    }

    /**
     * Returns the live map, not a copy, so any change the caller makes alters this insight.
     */
    public Map<String, InsightFactorInfo> getAllInsightFactors()
    {
        return factors;
    }
}
