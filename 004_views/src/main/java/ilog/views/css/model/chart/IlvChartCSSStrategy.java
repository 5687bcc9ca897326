/*
 * Links a CSS rule model to one chart. It decides which rules are shown, finds the chart objects a
 * rule matches, builds beans from rules, and finds the rules that match a given bean. Decoration
 * and interactor rules are kept by position: rule i belongs to the chart's i-th decoration or
 * interactor, so callers must supply them in the chart's own order. The chart rule is cached by
 * updateChartRuleCache and read by the decoration checks in isVisible. Series and point rules are
 * matched by walking renderers and data sets, while other rules are matched against a CSS tree
 * built from the chart's styling support.
 */
package ilog.views.css.model.chart;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataPoints;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetPoint;
import ilog.views.chart.renderer.IlvSingleChartRenderer;
import ilog.views.chart.styling.IlvChartCSSModel;
import ilog.views.chart.styling.IlvDataPointStyle;
import ilog.views.chart.styling.IlvDataSetStyle;
import ilog.views.chart.styling.IlvStylingSupport;
import ilog.views.css.model.IlvRule;
import ilog.views.css.model.IlvRuleImpl;
import ilog.views.css.model.IlvRuleModel;
import ilog.views.css.model.IlvRuleModelStrategy;
import ilog.views.css.model.IlvRuleUtils;
import ilog.views.css.model.IlvSelector;
import ilog.views.css.model.chart.bean.IlvDataSetStyleFactory;
import ilog.views.css.selector.chart.IlvChartSelectorContext;
import ilog.views.util.collections.internal.IlvIntToObjectMap;
import ilog.views.util.css.model.IlvCSSNode;
import ilog.views.util.css.model.IlvDefaultCSSModel;
import ilog.views.util.css.parser.Rule;
import ilog.views.util.cssbeans.IlvCSSBeans;
import ilog.views.util.styling.IlvCSSDeclaration;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.TreePath;

/**
 * This strategy interprets a chart rule model for a chart and its beans.
 * <p>A chart rule model contains a rule for the chart
 * bean (with selector "chart").
 */
public class IlvChartCSSStrategy implements IlvRuleModelStrategy {

    /**
     * Shared empty result returned by getMatchingObjects when the rule is null or disabled.
     */
    static final Object[] EMPTY_OBJECTS = new Object[0];
    static final IlvRule[] EMPTY_RULES = new IlvRule[0];
    private IlvChart chart;
    /**
     * Cached rule whose selector string equals "chart"; stays null until updateChartRuleCache
     * finds one, and is null again after a scan that finds none.
     */
    private IlvRule chartRule;
    /**
     * Index i of this list holds the rule for the decoration at index i of chart.getDecorations().
     * Null means no rules have been set.
     */
    private List<IlvRule> decorationRules;
    /**
     * Index i holds the rule for the interactor at index i of chart.getInteractors(); null means
     * no rules have been set.
     */
    private List<IlvRule> interactorRules;
    /**
     * Only the "CSSBeans" property is ever fired, from setChart.
     */
    private PropertyChangeSupport propertyChangeSupport =
        new PropertyChangeSupport(this);

    /**
     * Constructor.
     * @param chart The chart being styled.
     */
    public IlvChartCSSStrategy(IlvChart chart) {
        this.chart = chart;
    }

    // Changes the chart and notifies listeners if the CSS beans changed
    void setChart(IlvChart chart) {
        // The styling support is read before and after the chart is replaced, and the two are
        // compared by identity, so an event fires only when a different support object results.
        // Passing null yields a null new value, because getCSSBeans returns null without a chart.
        if (chart != this.chart) {
            IlvCSSBeans cssBeans = getCSSBeans();
            this.chart = chart;
            IlvCSSBeans cssBeans2 = getCSSBeans();
            if (cssBeans2 != cssBeans) {
                propertyChangeSupport.firePropertyChange("CSSBeans",
                                                         cssBeans,
                                                         cssBeans2);
            }
        }
    }

    /**
     * Returns the chart to which this strategy corresponds.
     */
    public IlvChart getChart() {
        return chart;
    }

    /**
     * Returns the rule in the model associated with the chart bean.
     * Returns <code>null</code> if the rule has not been found yet.
     */
    public IlvRule getChartRule() {
        return chartRule;
    }

    /**
     * Updates the cache to access the chart rule.
     * This method should be called when the list of modelled styles change.
     */
    public void updateChartRuleCache(IlvRule[] rules) {
        // The cache is cleared first, so an array without a "chart" rule leaves null rather than a
        // stale rule. When several rules match, the first one wins because of the break.
        chartRule = null;
        for (int i = 0; i < rules.length; i++) {
            String id = rules[i].getSelectorString();
            if ("chart".equals(id)) {
                chartRule = rules[i];
                break;
            }
        }
    }

    /**
     * Returns the list of rules corresponding to the decorations of the chart.
     */
    public List<IlvRule> getDecorationRules() {
        // Returns the shared immutable empty list when nothing is set, so callers can iterate
        // without a null check but must not add to the result.
        return decorationRules != null ? decorationRules : Collections.EMPTY_LIST;
    }

    /**
     * Returns <code>true</code> if the rule is a decoration rule.
     */
    public boolean isDecorationRule(IlvRule rule) {
        return decorationRules == null ? false : decorationRules.contains(rule);
    }

    /**
     * Returns the rule associated with a chart decoration.
     */
    public IlvRule getRule(IlvChartDecoration decoration) {
        // Finds the decoration's index in the chart's list by identity and returns the rule at
        // that same index. For example, the third decoration (index 2) yields
        // decorationRules.get(2). A decoration that is not in the chart gives null.
        if (decorationRules == null) return null;
        List decorations = chart.getDecorations();

        for (int i = 0; i < decorations.size(); i++) {
            Object decoration2 = decorations.get(i);
            if (decoration2 == decoration) {
                return decorationRules.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the decoration associated with a rule.
     */
    public IlvChartDecoration getDecoration(IlvRule rule) {
        // Reverse lookup by rule identity. When the rule list is longer than the chart's
        // decoration list, an index past the end gives null instead of an exception.
        if (decorationRules == null) return null;
        for (int i = 0; i < decorationRules.size(); i++) {
            Object rule2 = decorationRules.get(i);
            if (rule2 == rule) {
                List decorations = chart.getDecorations();
                if (i < decorations.size())
                    return (IlvChartDecoration)decorations.get(i);
                return null;
            }
        }
        return null;
    }

    /**
     * Used to clear the decoration rule cache.
     */
    public void clearDecorationRules() {
        // The list is emptied before the field is dropped, and the field holds the very list
        // passed to setDecorationRules, so that caller's list is emptied as well.
        if (decorationRules != null)
            decorationRules.clear();
        decorationRules = null;
    }

    /**
     * Used to set the decoration rules. Each rule must be
     * associated to exactly one decoration.
     */
    public void setDecorationRules(List<IlvRule> rules) {
        // Every entry is checked before the list is stored, so a null entry throws and leaves the
        // previous list in place. A null list is accepted and removes all decoration rules.
        if (rules != null) {
            for (Iterator<IlvRule> iterator = rules.iterator(); iterator.hasNext();) {
                Object rule = iterator.next();
                if (rule == null) {
                    throw new IllegalArgumentException("missing rule for a decoration");
                }
            }
        }
        this.decorationRules = rules;
    }

    /**
     * Used to add a decoration and its rule.
     */
    public void addDecorationRule(IlvRule rule) {
        // Rules are appended, so they must be added in the same order as the chart's decorations
        // for the positional lookups to pair them correctly. The list is created on the first
        // call.
        if (rule == null) {
            throw new IllegalArgumentException("missing rule for a decoration");
        }
        if (decorationRules == null){
            decorationRules = new ArrayList<IlvRule>();
        }
        decorationRules.add(rule);
    }

    /**
     * Returns the rule associated with a chart interactor.
     */
    public IlvRule getRule(IlvChartInteractor interactor) {
        // Same positional pairing as for decorations, but against the array from
        // chart.getInteractors(). An interactor that is not found gives null.
        if (interactorRules == null) return null;
        IlvChartInteractor[] interactors = chart.getInteractors();
        for (int i = 0; i < interactors.length; i++) {
            Object interactor2 = interactors[i];
            if (interactor2 == interactor) {
                return interactorRules.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the interactor associated with a rule.
     */
    public IlvChartInteractor getInteractor(IlvRule rule) {
        // Reverse lookup, comparing rules by identity.
        if (interactorRules == null) return null;
        for (int i = 0; i < interactorRules.size(); i++) {
            Object rule2 = interactorRules.get(i);
            if (rule2 == rule) {
                IlvChartInteractor[] interactors = chart.getInteractors();
                // As in getDecoration, the rule list may be longer than the interactor array, so
                // an index past the end yields null rather than an exception.
                if (i < interactors.length)
                    return interactors[i];
                return null;
            }
        }
        return null;
    }

    /**
     * Used to clear the interactor rule cache.
     */
    public void clearInteractorRules() {
        // As in clearDecorationRules, the list that was handed in is emptied before the field is
        // dropped.
        if (interactorRules != null)
            interactorRules.clear();
        interactorRules = null;
    }

    /**
     * Used to set the interactor rules. Each rule must be
     * associated to exactly one interactor.
     */
    public void setInteractorRules(List<IlvRule> rules) {
        // The list is stored without checking its entries. A null entry therefore makes getRule
        // return null for the interactor at that position.
        this.interactorRules = rules;
    }

    /**
     * Returns the collection of beans that are managed by this rule model.
     */
    public IlvCSSBeans getCSSBeans() {
        // With no chart there is no styling support, which setChart relies on when it reports a
        // change to or from null.
        if (chart == null)
            return null;
        IlvStylingSupport support = IlvStylingSupport.get(chart);
        if (support == null) {
            // Styling support is not registered? Register all styles...
            chart.getStyleSheets();
            support = IlvStylingSupport.get(chart);
        }
        return support;
    }

    /**
     * Registers for changes in the CSS beans computed by this strategy.
     */
    public void addCSSBeansChangeListener(PropertyChangeListener pcl) {
        // This listener receives only the "CSSBeans" events fired by setChart.
        propertyChangeSupport.addPropertyChangeListener("CSSBeans", pcl);
    }

    /**
     * Cancels the previous registration.
     * @see #addCSSBeansChangeListener(PropertyChangeListener)
     */
    public void removeCSSBeansChangeListener(PropertyChangeListener pcl) {
        propertyChangeSupport.removePropertyChangeListener("CSSBeans", pcl);
    }

    /**
     * Returns <code>true</code> if the rule must be visible.
     */
    public boolean isVisible(IlvRule rule) {
        // A typed rule is visible when its type is not "Subobject", not one of the excluded types,
        // and the rule is editable. Any other rule falls through to the decoration test below.
        String type = rule.getType();
        if (type != null
            && !type.equals("Subobject")
            && isTypeNotExcluded(type)
            && this.isEditable(rule)) {
            // Rules without a concrete chart type are configuration rules
            boolean isConcreteType = false;
            // A type absent from IlvChartSelectorContext.TYPES marks the rule as a configuration
            // rule. isVisible therefore changes the rule's state as well as answering the query.
            String[] types = IlvChartSelectorContext.TYPES;
            for (int i = 0; i < types.length; i++) {
                if (type.equals(types[i])) {
                    isConcreteType = true;
                    break;
                }
            }
            if (!isConcreteType) {
                // Consider that this rule is a configuration rule
                rule.setConfigurationRule(true);
            }
            return true;
        }

        // Decorations
        String ruleName = getRuleID(rule);
        if (ruleName != null) {
            if (isDecorationRuleID(ruleName) && isEditable(rule)) {
                // Consider that this rule is a configuration rule
                rule.setConfigurationRule(true);
                return true;
            }
        }

        return false;
    }

    /**
     * These three types are hidden even though they are typed.
     */
    private static boolean isTypeNotExcluded(String type) {
        return !"chart3DView".equals(type)
            && !"chartRenderer".equals(type)
            && !"axis".equals(type);
    }

    private boolean isDecorationRuleID(String ruleID) {
        // Only ids starting with "deco" qualify. This needs updateChartRuleCache to have found the
        // chart rule first. The "decorations" value is searched as plain text, so the id only has
        // to occur somewhere inside it.
        if (ruleID.startsWith("deco")) {
            // Check that the chart rule declares this decoration
            IlvCSSDeclaration decoDecl =
                getChartRule().getDeclaration("decorations");
            return decoDecl != null
                && decoDecl.getValue().indexOf(ruleID) != -1;
        }
        return false;
    }

    public boolean isEditable(IlvRule rule) {
        // The first metadata entry with the "_EDITABLE" property decides. Only the exact value
        // "true" makes the rule editable, so "TRUE" or "yes" make it non-editable. A rule without
        // that entry counts as editable.
        IlvCSSDeclaration[] meta = rule.getMetadata();
        for (int j = 0; j < meta.length; j++) {
            IlvCSSDeclaration dec = meta[j];
            if (dec.getProperty() == "_EDITABLE") {
                return dec.getValue().equals("true");
            }
        }
        // Default behaviour if EDITABLE property not present
        return true;
    }

    /**
     * Always false for this strategy. Configuration status is instead set on the rule itself by
     * isVisible.
     */
    public boolean isConfigurationRule(IlvRule rule) {
        return false;
    }

    /**
     * Returns the objects matched by the rule.
     */
    public Object[] getMatchingObjects(IlvRule rule) {
        if (rule == null) {
            return EMPTY_OBJECTS;
        }
        if (!rule.isEnabled())
            return EMPTY_OBJECTS;

        // Look for decorations, interactors...
        if (getRuleID(rule) != null) {
            IlvChartDecoration decoration = getDecoration(rule);
            if (decoration != null) {
                return new Object[]{decoration};
            }
            IlvChartInteractor interactor = getInteractor(rule);
            if (interactor != null) {
                return new Object[]{interactor};
            }
        }

        String type = rule.getType();
        // Series rules collect data set styles and point rules collect point styles. Both visit
        // every data set of every renderer from getRendererIterator, and data sets that have no
        // style are skipped.
        if ("series".equals(type) || "point".equals(type)) {
            // Collect series with matching rules
            List result = new LinkedList();
            // Determine if we should match series or points
            boolean seriesType = "series".equals(type);
            Iterator rendererIte = chart.getRendererIterator();
            while (rendererIte.hasNext()) {
                IlvChartRenderer renderer = (IlvChartRenderer)rendererIte.next();
                Iterator ite = renderer.getDataSource().getDataSetIterator();
                while (ite.hasNext()) {
                    IlvDataSet dataSet = (IlvDataSet)ite.next();
                    IlvDataSetStyle style = IlvDataSetStyle.get(chart, dataSet);
                    if (style != null) {
                        if (seriesType) {
                            // Check if rule matches data set
                            Object[] matchingRuleBeans =
                                IlvRuleUtils.getMatchingObjects(rule,
                                                               getCSSBeans(),
                                                               style.getCSSModel(),
                                                               dataSet);
                            if (matchingRuleBeans != null &&
                                matchingRuleBeans.length > 0) {
                                // Rule matches -> add style to search result
                                result.add(style);
                            }
                        } else {
                            // Search point matching
                            IlvDataPoints dataPoints = dataSet.getData();
                            if (dataPoints != null) {
                                // The main renderer is fetched once per data set and used only
                                // when a new point style has to be created.
                                IlvChartRenderer mainRenderer =
                                    renderer.getDataSetMainRenderer(dataSet);

                                // A single point object is reused for each row by changing its
                                // index, so the starting index 0 is only a placeholder before the
                                // loop.
                                IlvDataSetPoint dataPoint =
                                    new IlvDataSetPoint(dataSet, 0);
                                int pointCount = dataPoints.size();
                                for (int i = 0; i < pointCount; i++) {
                                    // Position i in the data points is turned into the row index
                                    // in the data set, and that row index keys the point styles.
                                    // For example, if getIndex(0) returned 7, the style for row 7
                                    // would be read or created.
                                    int rowIndex = dataPoints.getIndex(i);
                                    dataPoint.index = rowIndex;
                                    // Check if rule matches data set point
                                    Object[] matchingRuleBeans =
                                        IlvRuleUtils.getMatchingObjects(rule,
                                                                        getCSSBeans(),
                                                                        style.getCSSModel(),
                                                                        dataPoint);
                                    if (matchingRuleBeans != null &&
                                        matchingRuleBeans.length > 0) {
                                        // Rule matches -> add style to search result
                                        IlvDataPointStyle pointStyle =
                                            style.getPointStyle(rowIndex);
                                        // Create point style if not existing
                                        if (pointStyle == null) {
                                            // A new point style is stored in the style's point map
                                            // when that map exists, and it is always put as a data
                                            // set property keyed by the style with the row index.
                                            // A later scan then finds it instead of creating
                                            // another.
                                            pointStyle =
                                                new IlvDataPointStyle(dataSet,
                                                                      mainRenderer);
                                            IlvIntToObjectMap pointStyles =
                                                style.getPointStyles();
                                            if (pointStyles != null)
                                                pointStyles.put(rowIndex, pointStyle);
                                            dataSet.putProperty(pointStyle,
                                                                new Integer(rowIndex), false);
                                        }
                                        result.add(pointStyle);
                                    }
                                }
                                // The data points are released after this data set's scan, and
                                // only when data was obtained.
                                dataPoints.dispose();
                            }
                        }
                    }
                }
            }
            // The LinkedList keeps visiting order: renderer first, then data set, then point.
            return result.toArray(new Object[0]);
        } else {
            // Search in Beans, css model...
            IlvStylingSupport css = IlvStylingSupport.get(chart);
            IlvDefaultCSSModel model = new IlvChartCSSModel(css);

            Object[] result = IlvRuleUtils.getMatchingObjects(rule,
                                                             getCSSBeans(),
                                                             model,
                                                             model.getRoot());
            for (int i = 0; i < result.length; i++) {
                result[i] = ((IlvCSSNode)result[i]).getBean();
            }
            return result;
        }
    }

    /**
     * Returns the <code>id</code> of the rule.
     * Null if undefined.
     */
    public static String getRuleID(IlvRule rule) {
        // Gives the id of the rule's selector, or null when the rule or its selector is null.
        if (rule == null)
            return null;
        IlvSelector selector = rule.getSelector();
        return selector != null ? selector.getID() : null;
    }

    /**
     * Scans getAllRendererIterator and returns the first IlvSingleChartRenderer whose data source
     * contains the data set, or null when none does.
     */
    public static IlvSingleChartRenderer getSingleRenderer(IlvChart chart,
                                                           IlvDataSet dataSet) {
        Iterator allRendererIte = chart.getAllRendererIterator();
        while (allRendererIte.hasNext()) {
            IlvChartRenderer renderer = (IlvChartRenderer)allRendererIte.next();
            if (renderer instanceof IlvSingleChartRenderer &&
                renderer.getDataSource().containsDataSet(dataSet)) {
                return (IlvSingleChartRenderer)renderer;
            }
        }
        return null;
    }

    /**
     * Applies the same test as getSingleRenderer but collects every match. The list is created on
     * the first hit; with no hits the shared immutable empty list is returned, which must not be
     * modified.
     */
    public static List<IlvSingleChartRenderer> getSingleRenderers(IlvChart chart,
                                                                IlvDataSet dataSet) {
        ArrayList<IlvSingleChartRenderer> renderers = null;
        Iterator allRendererIte = chart.getAllRendererIterator();
        while (allRendererIte.hasNext()) {
            IlvChartRenderer renderer = (IlvChartRenderer)allRendererIte.next();
            if (renderer instanceof IlvSingleChartRenderer &&
                renderer.getDataSource().containsDataSet(dataSet)) {
                if (renderers == null)
                    renderers = new ArrayList<IlvSingleChartRenderer>();

                renderers.add((IlvSingleChartRenderer)renderer);
            }
        }
        return renderers == null ? Collections.EMPTY_LIST : renderers;
    }

    /**
     * Creates a bean for the checked rule.
     * Returns <code>null</code> if it cannot create the corresponding bean.
     * @param model The original model.
     */
    public Object makeBeanFromRule(IlvRuleModel model, IlvRule rule) {
        // Disabled rules never produce a bean.
        if (!rule.isEnabled())
            return null;
        String type = rule.getType();
        // Series and point rules get a fresh style with no data set or renderer attached, filled
        // in from the rule's declarations. Other types return the first existing object the rule
        // matches, or null when there is none.
        if ("series".equals(type)) {
            // Empty dataset style
            IlvDataSetStyle beanStyle =
                IlvDataSetStyleFactory.createUniversalDataSetStyleBean(chart,
                                                                       null,
                                                                       null);
            return initBeanFromRule(model, rule, beanStyle);
        } else if ("point".equals(type)) {
            IlvDataPointStyle beanStyle = new IlvDataPointStyle(null, null);
            return initBeanFromRule(model, rule, beanStyle);
        } else {
            Object[] result = getMatchingObjects(rule);
            return result.length > 0 ? result[0] : null;
        }
    }

    /**
     * Applies the rule to the bean, with every rule of the model available, by wrapping this rule
     * alone in a CSS model. Any exception is logged at SEVERE level and the bean passed in is
     * returned.
     */
    public Object initBeanFromRule(IlvRuleModel model,
                                   IlvRule rule,
                                   Object bean) {
        try {
            IlvRuleUtils.SingletonCSSModel cssModel =
                new IlvRuleUtils.SingletonCSSModel(rule);
            return IlvRuleUtils.applyCSS(model.getAllRules(false),
                                         cssModel,
                                         rule, rule, rule.getPseudoClasses(),
                                         bean);
        } catch (Exception e) {
            Logger.getLogger("ilog.views")
                .log(Level.SEVERE, e.getMessage(), e);
        }
        return bean;
    }

    /**
     * Returns the matching rules of the model from the object.
     */
    public IlvRule[] getMatchedRules(IlvRuleModel model, Object bean) {
        IlvRule[] matchedRules;
        // Point-style beans are matched against their data set style's CSS model using the data
        // set as the target. Rules that are not editable are then removed.
        if (bean instanceof IlvDataPointStyle) {
            // A bean that is itself a data set style is used directly. Otherwise the data set
            // style of the point's data set is looked up on the chart.
            IlvDataSetStyle style = bean instanceof IlvDataSetStyle ?
                (IlvDataSetStyle)bean :
                IlvDataSetStyle.get(chart, ((IlvDataPointStyle)bean).getDataSet());

            matchedRules =
                IlvRuleUtils.getMatchedRules(style.getDataSet(),
                                             model,
                                             style.getCSSModel(),
                                             style.getDataSet(),
                                             null);
            // Eliminate rules that are not editable
            List<IlvRule> editableRules =
                new LinkedList<IlvRule>(Arrays.asList(matchedRules));
            Iterator<IlvRule> iterator = editableRules.iterator();
            while (iterator.hasNext()) {
                Object r = iterator.next();
                if (!isEditable((IlvRule)r)) {
                    iterator.remove();
                }
            }
            matchedRules = editableRules.toArray(new IlvRule[0]);
        } else if (bean instanceof IlvChartDecoration) {
            // Decorations and interactors return only their positionally paired rule, or the empty
            // array, and they skip the sorting below.
            IlvRule rule = getRule((IlvChartDecoration)bean);
            return rule != null ? new IlvRule[]{rule} : EMPTY_RULES;
        } else if (bean instanceof IlvChartInteractor) {
            IlvRule rule = getRule((IlvChartInteractor)bean);
            return rule != null ? new IlvRule[]{rule} : EMPTY_RULES;
        } else {
            // Chart bean
            IlvStylingSupport css = IlvStylingSupport.get(chart);
            IlvDefaultCSSModel model2 = new IlvChartCSSModel(css);
            IlvCSSNode node = findModelObject(model2, bean);
            if (node != null) {
                matchedRules =
                    IlvRuleUtils.getMatchedRules(node,
                                                 model,
                                                 model2,
                                                 model2.getRoot(),
                                                 null);
            } else {
                matchedRules = EMPTY_RULES;
            }
        }
        // Sort the matching rules by order of priority
        if (matchedRules != null && matchedRules.length > 1) {
            // The comparator's result is negated, so the rules end up in the reverse of Rule's own
            // order. The casts require every matched rule to be an IlvRuleImpl.
            Arrays.sort(matchedRules, new Comparator<IlvRule>() {
                    public int compare(IlvRule rule1, IlvRule rule2) {
                        return -Rule.getComparator().compare(((IlvRuleImpl)rule1).getRule(),((IlvRuleImpl)rule2).getRule());
                    }
                });
        }
        return matchedRules;
    }

    /**
     * Returns the node at the end of the found path, or null when the object is not in the model.
     */
    public static IlvCSSNode findModelObject(IlvDefaultCSSModel model, Object object) {
        TreePath path = findPathToModelObject(model, object);
        if (path != null) {
            return (IlvCSSNode)path.getLastPathComponent();
        }
        return null;
    }


    /**
     * The search starts at the model root, with a path that holds only the root.
     */
    public static TreePath findPathToModelObject(IlvDefaultCSSModel model,
                                                 Object object) {
        IlvCSSNode root = (IlvCSSNode)model.getRoot();
        return findPathFrom(model,
                            new TreePath(root),
                            root, object);
    }

    private static TreePath findPathFrom(IlvDefaultCSSModel model,
                                         TreePath path,
                                         IlvCSSNode node,
                                         Object object) {
        // Depth-first, pre-order search that compares beans by identity, so the first match in
        // child order wins. A null children array is treated as a leaf, and null is returned when
        // the object is never found.
        if (node.getBean() == object) {
            return path;
        } else {
            Object[] children = model.getChildrenAsArray(node);
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    IlvCSSNode child = (IlvCSSNode)children[i];
                    // Each recursive call receives the path extended by the child, so a returned
                    // path runs from the root down to the matching node.
                    TreePath childPath = findPathFrom(model,
                                        path.pathByAddingChild(child),
                                        child, object);
                    if (childPath != null) {
                        return childPath;
                    }
                }
            }
        }
        return null;
    }
}
