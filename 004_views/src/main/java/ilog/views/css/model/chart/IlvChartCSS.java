/*
 * Chart-specific rule model that holds the default chart stylesheet, normalises the rule set, and
 * keeps the chart's "decorations" and "interactors" declarations in step with the chart. trimRules
 * merges rules that share a selector, adds any missing default rules, and rewrites a textual
 * interactors value into a function call that references generated Subobject rules. The shared
 * CSS_CONVERTER writer serialises decoration and interactor objects into those Subobject rules;
 * the static block configures which constructor parameters and properties it writes. A property
 * listener on the chart regenerates the declarations when the chart's decorations or interactors
 * change. validateRules, setChart and the constructor refresh the strategy's chart-rule cache
 * before resetRulesCaches resolves the function parameters into decoration and interactor rule
 * lists, which buildTree then groups under a fake node.
 */
package ilog.views.css.model.chart;

import ilog.views.chart.IlvAffineAxisTransformer;
import ilog.views.chart.IlvCategoryStepsDefinition;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvLocalZoomAxisTransformer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.beans.editor.IlvChartInteractorEditor;
import ilog.views.chart.graphic.IlvDataIndicator;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;
import ilog.views.chart.graphic.IlvDefaultDataRenderingHint;
import ilog.views.chart.graphic.IlvImageDecoration;
import ilog.views.chart.styling.function.IlvChartDecorationFunction;
import ilog.views.chart.styling.function.IlvChartInteractorFunction;
import ilog.views.css.model.IlvNode;
import ilog.views.css.model.IlvRule;
import ilog.views.css.model.IlvRuleImpl;
import ilog.views.css.model.IlvRuleModelImpl;
import ilog.views.css.model.IlvRuleUtils;
import ilog.views.css.model.internal.IlvCSSWriter;
import ilog.views.css.model.internal.IlvCSSWriter.IlvCSSCustomizerDeclarations;
import ilog.views.util.IlvColorUtil;
import ilog.views.util.css.IlvCSSDOMImplementation;
import ilog.views.util.css.IlvCSSEngine;
import ilog.views.util.css.parser.Declaration;
import ilog.views.util.cssbeans.IlvCSSBeans;
import ilog.views.util.styling.IlvCSSDeclaration;
import ilog.views.util.styling.IlvCSSFunction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

/**
 * This class loads and generates the CSS specific to the IlvChart management.
 */
public class IlvChartCSS extends IlvRuleModelImpl {

    /**
     * Constant repesenting the CSS decoration function.
     */
    public static final IlvCSSFunction DECORATION_FUNCTION = 
        new IlvChartDecorationFunction(); 
    /**
     * Constant repesenting the CSS interactor function.
     */
    public static final IlvCSSFunction INTERACTOR_FUNCTION = 
        new IlvChartInteractorFunction();


    /**
     * Metadata name containing the corresponding rule name.
     */
    private static final String RULE_NAME_PROPERTY = "_rule_name";
    // Rule name constants
    private static final String CHART_GENERAL_RULE_NAME = "Chart General Properties";
    private static final String DECORATIONS_RULE_NAME = "Decorations";
    private static final String RENDERERS_RULE_NAME = "Renderers";
    private static final String SCALES_RULE_NAME = "Scales";
    private static final String GRIDS_RULE_NAME = "Grids";
    private static final String X_GRID_RULE_NAME = "X Grid";
    private static final String Y_GRID_RULE_NAME = "Y Grid";
    private static final String X_SCALE_RULE_NAME = "X Scale";
    private static final String Y_SCALE_RULE_NAME = "Y Scale";
    private static final String LEGEND_RULE_NAME = "Legend";
    private static final String CHART_AREA_RULE_NAME = "Chart Area";

    //Chart default series colors
    private static final String FIRST_DEFAULT_COLOR = "#6394ef";
    private static final String SECOND_DEFAULT_COLOR = "#ce6394";
    private static final String THIRD_DEFAULT_COLOR = "limegreen";
    private static final String FOURTH_DEFAULT_COLOR = "wheat";
    /** An array containing the default series colors. */
    public static final Color[] CHART_DEFAULT_COLORS;
    static {
        // The array is built from the same four strings that DEFAULT_CHART_RULE_CSS writes into
        // its defaultColors declaration, in the same order, so both describe one palette.
        CHART_DEFAULT_COLORS = new Color[] { 
                IlvColorUtil.toColor(FIRST_DEFAULT_COLOR),
                IlvColorUtil.toColor(SECOND_DEFAULT_COLOR),
                IlvColorUtil.toColor(THIRD_DEFAULT_COLOR),
                IlvColorUtil.toColor(FOURTH_DEFAULT_COLOR)};
    }

    //Rules of the default CSS
    private static final String DEFAULT_CHART_RULE_CSS = 
        "chart { " +
        RULE_NAME_PROPERTY + 
        ":'"+ CHART_GENERAL_RULE_NAME +  "'; " +
        "legendVisible: true; "+
        "antiAliasing: true; "+
        "defaultColors:\""+FIRST_DEFAULT_COLOR+","+
                           SECOND_DEFAULT_COLOR+","+
                           THIRD_DEFAULT_COLOR+","+
                           FOURTH_DEFAULT_COLOR+"\"; "+
        "background: #EBEBEB; opaque: true; font : \"Dialog,plain,10\"; "+
        "border:@#emptyBorder;"+
        "} " +
        "Subobject#emptyBorder {class: \"javax.swing.border.EmptyBorder(borderInsets)\"; "+ 
        "borderInsets : 4,4,4,4; }"; 
    private static final String RENDERER_RULE_CSS = 
        "chartRenderer { " +
        RULE_NAME_PROPERTY + 
        ":'"+ RENDERERS_RULE_NAME +  "'; " +
        "autoTransparency: true; }"; 
    private static final String SCALE_RULE_CSS = 
        "chartScale { " +
        RULE_NAME_PROPERTY + 
        ":'"+ SCALES_RULE_NAME +  "';}"; 
    private static final String GRID_RULE_CSS = 
        "chartGrid {" +
        RULE_NAME_PROPERTY + 
        ":'"+ GRIDS_RULE_NAME +  "';}"; 
    private static final String CHART_3D_RULE_CSS = 
        "chart3DView {} "; 
    /**
     * The axisIndex -1 selector carries the X Grid rule name and 0 carries the Y Grid rule name;
     * the scale rules below follow the same pairing.
     */
    private static final String X_GRID_RULE_CSS = 
        "chartGrid[axisIndex=\'-1\'] {" +
        RULE_NAME_PROPERTY + 
        ":'"+ X_GRID_RULE_NAME +  "';}"; 
    private static final String Y_GRID_RULE_CSS = 
        "chartGrid[axisIndex=\'0\'] {" +
        RULE_NAME_PROPERTY + 
        ":'"+ Y_GRID_RULE_NAME +  "';}"; 
    private static final String X_SCALE_RULE_CSS = 
        "chartScale[axisIndex=\'-1\'] {"+
        RULE_NAME_PROPERTY + 
        ":'"+ X_SCALE_RULE_NAME +  "';}"; 
    private static final String Y_SCALE_RULE_CSS = 
        "chartScale[axisIndex=\'0\'] {"+
        RULE_NAME_PROPERTY + 
        ":'"+ Y_SCALE_RULE_NAME +  "';}"; 
    private static final String SCALE_AXIS_RULE_CSS = 
        "chartScale axis {}"; 
    private static final String X_SCALE_AXIS_RULE_CSS = 
        "chartScale[axisIndex=\'-1\'] axis {}"; 
    private static final String Y_SCALE_AXIS_RULE_CSS = 
        "chartScale[axisIndex=\'0\'] axis {}"; 
    private static final String LEGEND_RULE_CSS = 
        "chartLegend {"+ RULE_NAME_PROPERTY + 
        ":'"+ LEGEND_RULE_NAME +  "';}"; 
    private static final String CHART_AREA_RULE_CSS = 
        "chartArea {"+ RULE_NAME_PROPERTY + 
        ":'"+ CHART_AREA_RULE_NAME +  "';}"; 



    //Series and point rules of the default CSS
    private static final String SERIES_RULE_CSS = 
        "series {markerSize: 5; }";
    private static final String POINT_RULE_CSS = 
        "point {}";

    /**
     * Default Chart CSS stylesheet.
     */
    public static final String DEFAULT_CSS =  RENDERER_RULE_CSS
        + DEFAULT_CHART_RULE_CSS
        + SCALE_RULE_CSS
        + GRID_RULE_CSS
        + CHART_3D_RULE_CSS
        + X_GRID_RULE_CSS
        + Y_GRID_RULE_CSS
        + X_SCALE_RULE_CSS
        + Y_SCALE_RULE_CSS
        + SCALE_AXIS_RULE_CSS
        + X_SCALE_AXIS_RULE_CSS
        + Y_SCALE_AXIS_RULE_CSS
        + LEGEND_RULE_CSS
        + CHART_AREA_RULE_CSS
        + SERIES_RULE_CSS
        + POINT_RULE_CSS;
                    
    /**
     * Shared with the superclass through the constructor; it supplies the chart, the cached chart
     * rule, the decoration and interactor rule caches and the CSS beans whose engine this model
     * listens to.
     */
    private IlvChartCSSStrategy strategy;
        

     /**
     * Optimizes the rule model. Merges rules with the same selector, adds the
     * missing default rules and converts the interactors declaration into
     * sharp rules.
     */
     public IlvRule[] trimRules(boolean modelWasModified)  {
         
        //only apply this function if we have a CSS engine
         IlvCSSEngine engine = getCSSEngine();
         // Without an engine there is no DOM implementation to create default rules, so callers
         // get null instead of an array.
         if (engine == null)
             return null;
       
         //we fix the model that can be modified externally
        TreeMap idToRuleMap = new TreeMap();
     
        IlvRule[] allRules = getAllRules(true);
        
        //First, merge rules with the same ID
        for (int i = 0 ; i < allRules.length ; i++){
            // The selector string is the merge key; because the map is a TreeMap, the returned
            // rules come out sorted by this string rather than in model order.
            String ruleID = allRules[i].getSelectorsString(); // get rule Id
            IlvRule storedRule = (IlvRule) idToRuleMap.get(ruleID);
            // The first rule seen for a selector is kept; declarations and metadata of each later
            // duplicate are copied onto it, and the duplicate itself never reaches the result.
            if (storedRule != null){
                //merge the rule with the same ID into one...
                IlvCSSDeclaration[] rDecls = allRules[i].getCSSDeclarations();
                for (int j = 0; j< rDecls.length ; j++)
                    //add each declaration in the model rules
                    storedRule.setDeclaration(rDecls[j]);
                rDecls = allRules[i].getMetadata();
                for (int j = 0; j< rDecls.length ; j++)
                    //add each declaration in the model rules
                    storedRule.setMetaDeclaration(rDecls[j].getProperty(), rDecls[j].getValue());

            }else{
                //we store the rule in the map
                idToRuleMap.put(ruleID, allRules[i]);
            }
        }
        
        //Second, verify if every rule model has the basic default the rules
        //as defined
        boolean modelHasBeenUpdated = modelWasModified
             | addDefaultRules(idToRuleMap, engine.getDOMImplementation()); 

        //Add interactors rules
        modelHasBeenUpdated |= addInteractorRules(idToRuleMap);
        
        // The interactor conversion can add Subobject rules to the map, so the array is sized only
        // after all additions.
        Set entrySet = idToRuleMap.entrySet();
        IlvRule[] rules = new IlvRule[entrySet.size()];
        int count = 0;
        Iterator iter = entrySet.iterator();
        while (iter.hasNext()) {
            rules[count++] = (IlvRule)((Map.Entry)iter.next()).getValue();
        }
        
        // Merging duplicates alone does not set this flag; the model is replaced only when the
        // caller says it changed, a default rule was added, or interactors were converted.
        if (modelHasBeenUpdated){
            this.setRules(rules);
        }
        
        return rules;
         
     }
     
     /**
      * The non-short-circuit | makes every addRuleIfAbsent call run, so all missing defaults are
      * added in one pass; the result is true if at least one was added.
      */
     private static boolean addDefaultRules(Map idToRuleMap, IlvCSSDOMImplementation domImpl){
         return addRuleIfAbsent(idToRuleMap, domImpl, "chart", CHART_GENERAL_RULE_NAME)
             | addRuleIfAbsent(idToRuleMap, domImpl, "chartArea", CHART_AREA_RULE_NAME)
             | addRuleIfAbsent(idToRuleMap, domImpl, "chartLegend", LEGEND_RULE_NAME)
             | addRuleIfAbsent(idToRuleMap, domImpl, "chartScale", SCALES_RULE_NAME)
             | addRuleIfAbsent(idToRuleMap, domImpl, "chartScale[axisIndex=\"-1\"]", X_SCALE_RULE_NAME)
             | addRuleIfAbsent(idToRuleMap, domImpl, "chartScale[axisIndex=\"0\"]", Y_SCALE_RULE_NAME)
             | addRuleIfAbsent(idToRuleMap, domImpl, "chartGrid", GRIDS_RULE_NAME)
             | addRuleIfAbsent(idToRuleMap, domImpl, "chartGrid[axisIndex=\"-1\"]", X_GRID_RULE_NAME)
             | addRuleIfAbsent(idToRuleMap, domImpl, "chartGrid[axisIndex=\"0\"]", Y_GRID_RULE_NAME)
             | addRuleIfAbsent(idToRuleMap, domImpl, "chartRenderer", RENDERERS_RULE_NAME)
             | addRuleIfAbsent(idToRuleMap, domImpl, "chart3DView", null);
     }     
     
     /**
      * The key must match getSelectorsString for the lookup to find existing rules; a missing one
      * is created and named through the _rule_name metadata, except chart3DView, which is passed a
      * null name and gets none.
      */
     private static boolean addRuleIfAbsent(Map idToRuleMap,
                          IlvCSSDOMImplementation domImpl, String id, String ruleName){
         IlvRule r = (IlvRule) idToRuleMap.get(id);
         if (r == null){
             r = IlvRuleUtils.createRule(domImpl, id);
             idToRuleMap.put(id, r);
             if(ruleName != null)
                 r.setMetaDeclaration(RULE_NAME_PROPERTY , ruleName);
             return true; 
         } else 
             return false;
     }
     
     /**
      * Reads the "chart" rule without a null check; trimRules calls addDefaultRules first, which
      * guarantees that rule exists in the map.
      */
     private static boolean addInteractorRules(Map idToRuleMap){
         IlvRule chartRule = (IlvRule)idToRuleMap.get("chart");
         IlvCSSDeclaration interDecl = chartRule.getDeclaration("interactors");
            
         // The function name is matched from offset 2, past a two-character prefix such as the
         // "@|" that updateInteractors writes, so values already in function form are left alone
         // and only plain text values are converted.
         if(interDecl != null && ! interDecl.getValue().startsWith(
                                 INTERACTOR_FUNCTION.getName(), 2)){
             // The property editor parses the textual value into interactor instances that the
             // writer can serialise.
             IlvChartInteractorEditor editor = new IlvChartInteractorEditor();
             editor.setAsText(interDecl.getValue());
             IlvChartInteractor[] i = (IlvChartInteractor[]) editor.getValue();             
             // Each parameter is a Subobject selector made of the interactor's short class name
             // plus its hash code in hex; for example a hash of 0x3f0 gives a selector ending in
             // "3f0".
             String[] params = new String[i.length];
             for (int j = 0; j < params.length; j++) 
                 params[j] = "Subobject#" + IlvChartInteractor.getShortName(i[j].getClass()) 
                             + Integer.toHexString(i[j].hashCode());            
             
             IlvCSSCustomizerDeclarations res = null;
             // CSS_CONVERTER is a static writer shared by every instance, so it is reset before
             // each conversion.
             CSS_CONVERTER.reset();
             try {
                 res = CSS_CONVERTER.convertProperty("interactors", 
                                                     INTERACTOR_FUNCTION, i, params, null, null);
             } catch (Exception e) {
                 // On failure res stays null, the chart rule keeps its textual value and the
                 // method returns false.
                 Logger.getLogger("ilog.views").log(Level.SEVERE, e.getMessage(), e);
             }
             
             if (res != null){
                 Declaration[] decls = res.getDeclarations();
                 // Only the first converted declaration is written back to the chart rule.
                 Declaration decl = (decls != null && decls.length > 0) ? decls[0] : null;
                 if (decl!= null)
                     chartRule.setDeclaration(decl);
                 IlvRule[] rules = res.getAdditionalRules();
                 if (rules != null){
                     //add the additional rules to the map
                     for (int j = 0; j < rules.length; j++) {
                         idToRuleMap.put(rules[j].getSelectorsString(), rules[j]);
                     }
                    // True is returned only when additional rules came back; a declaration
                    // replaced without additional rules reports no update.
                    return true;
                 }
             }
         }
         return false;
     }
     /**
      * Reset the caches associated with this model.
      */
     public void resetRulesCaches(){
         // The chart rule comes from the strategy cache, so updateChartRuleCache must run first,
         // as validateRules and refreshRuleCaches do.
         IlvRule chartRule = strategy.getChartRule();
         if (chartRule != null){
             // Both caches are cleared even when the matching declaration is absent, so entries
             // from an earlier rule set do not survive.
             strategy.clearDecorationRules();
             IlvCSSDeclaration decl = chartRule.getDeclaration("decorations");
             if (decl != null)
                 strategy.setDecorationRules(getFunctionParamRules(DECORATION_FUNCTION, decl)); 
             
             strategy.clearInteractorRules();
             // Interactor rules are resolved only while the chart has interactors; otherwise the
             // interactor cache stays empty.
             if (strategy.getChart().getInteractors().length > 0){
                 decl = chartRule.getDeclaration("interactors");
                 if (decl != null)
                     strategy.setInteractorRules(getFunctionParamRules(INTERACTOR_FUNCTION, decl)); 
             }
         }
     }

     /**
      * Build the list of declaration's metadata.
      * This is used for decoration and interactors.
      * 
      */
     public List<IlvRule> getFunctionParamRules(IlvCSSFunction function,
                                                             IlvCSSDeclaration decl){
         List<IlvRule> res = new ArrayList<IlvRule>();
         if (decl == null)
             return res;
         // A missing '(' yields 0 here, so the first test below always passes and endParams >
         // startParams is what rejects values without a parameter list. Example:
         // "@|decorations(@#a,@#b)" yields the substring "@#a,@#b".
         int startParams = decl.getValue().indexOf('(') + 1;
         int endParams = decl.getValue().lastIndexOf(')');
         
         if ((startParams >= 0) && (endParams >=0 ) && (endParams > startParams)){
             //1. get the ordered list of parameters
             StringTokenizer tokenizer = new StringTokenizer(
                                     decl.getValue().substring(startParams, endParams),
                                     function.getDelimiters());
             // A call with empty parentheses produces no tokens and an empty list.
             if (tokenizer.countTokens() == 0)
                 return res;
             Map<String, Integer> orderedIdList = new HashMap<String, Integer>();//map with the token->pos in param list
             int paramPos = -1;
             while (tokenizer.hasMoreTokens()){
                 String val = tokenizer.nextToken();
                 // Each "@#" token maps its ID to its position, so "@#a,@#b" gives a→0 and b→1; a
                 // repeated ID keeps its last position and its earlier slot stays null.
                 if (val.startsWith("@#")){
                     orderedIdList.put(val.substring(2), new Integer(++paramPos)); 
                 } else 
                     //the value does not contain only references: this is not just powered
                     //by sharp rules. We return an empty list
                     return res;
             }
             
             // Any token that is not an "@#" reference has already returned an empty list, so
             // reaching here means every token was a reference.
             if (paramPos != -1){
                 //2. return the list of rule corresponding to the parameter rules
                 IlvRule[] allRules = getAllRules(true);
                 // The list is pre-filled with nulls so set() can place rules by parameter
                 // position; a parameter with no matching rule stays null.
                 for (int i = 0; i < paramPos+1; i++) {
                     res.add(null);
                 }
                 for (int i = 0, nbFound = 0; i < allRules.length; i++) {
                     // getRuleID comes from the strategy; rules without an ID are skipped.
                     String ruleID = IlvChartCSSStrategy.getRuleID(allRules[i]);
                     if (ruleID != null){
                         Integer idx = orderedIdList.get(ruleID);
                         if (idx != null){
                             res.set(idx.intValue(), allRules[i]);
                             // The loop stops once the number of matches equals the number of
                             // distinct IDs.
                             nbFound ++;
                             //break if we have all our parameters;
                             if (nbFound == orderedIdList.size())
                                 break;
                         }
                     }
                 }
             }
         }
         return res;
     }
     
     /**
      * True for values beginning with "@#", "@+" or "@="; null gives false.
      */
     public static boolean isAtIdUNUSED(String functionParam){
         
         return (functionParam != null)
                    ? (functionParam.startsWith("@#")
                        || functionParam.startsWith("@+")
                        || functionParam.startsWith("@=")) 
                    : false;
     }

     
     /**
      * Strips the two-character prefix, so "@#deco1f" gives "deco1f"; non-matching input gives
      * null.
      */
     public static String getAtIdUNUSED(String functionParam){
         if (isAtIdUNUSED(functionParam))
             return functionParam.substring(2);
         return null;
     }
     
     
     /**
      * Remove unused rules.
      */
     public List<IlvRule> cleanRulesSet(List<IlvRule> model){
         // Maps each selector ID to the first rule carrying it; later rules with the same ID are
         // not indexed.
         Map<String, IlvRule> idToRuleMap = new HashMap<String, IlvRule>();
         // Usage counts are computed once from the list as passed, before any removal.
         IlvRuleModelImpl.SharpRuleUsageMap sharpRuleUsageMap = getSharpRuleUsageMap(model);
         
         for (int i = 0, size = model.size(); i < size; i++) {
             IlvRule iRule = model.get(i);
             if (iRule.getSelector() != null 
                 && iRule.getSelector().getID() != null)
             { 
                 String ruleID = iRule.getSelector().getID();
                 if (idToRuleMap.get(ruleID) == null)
                     idToRuleMap.put(ruleID, iRule);
             }
         }
         // Remove the rules with an ID that is never used, together with
         // the rules they reference.
         Collection<IlvRule> rules = idToRuleMap.values(); 
         for (IlvRule rootRule : rules) {
             // A rule whose ID is referenced nowhere is removed together with the rules it
             // references; the list is modified in place and returned.
             if (sharpRuleUsageMap.getUsageCount(rootRule.getSelector().getID()) == 0){
                 removeUnusedRule(rootRule, model, idToRuleMap);
             }
         }         
         return model;
     }
     
     private static void removeUnusedRule(IlvRule rootRule, List<IlvRule> model,
                                          Map<String, IlvRule> idToRuleMap)
     {
         // List.remove drops the first element equal to the rule.
         model.remove(rootRule); // remove rule from model.
         IlvCSSDeclaration[] declarations = rootRule.getCSSDeclarations();
         //Every rule referenced in this rule is considered as unused and will be deleted.
         for (int i = 0; i < declarations.length; i++) {
             IlvCSSDeclaration declaration = declarations[i];
             // Only values that are a single whole reference beginning with "@#" are followed;
             // references inside function values such as "@|decorations(@#a)" are not.
             if (declaration.getValue().startsWith("@#")){
                 IlvRule rule = idToRuleMap.get(
                                             declaration.getValue().substring(2));
                 // If the referenced ID has no rule in the map, there is nothing to remove.
                 if (rule != null)
                     removeUnusedRule(rule, model, idToRuleMap);
             }
         }
     }
     

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.css.model.IlvRuleModelImpl#validateRules
     */
    @Override
    protected void validateRules(boolean fromRuleModelListener)
    {
        // The superclass runs first so getAllRules below sees the validated set.
        super.validateRules(fromRuleModelListener);
 
        IlvRule[] trimmedRules = getAllRules(true);
        IlvChart chart = strategy.getChart();

        if (fromRuleModelListener)
        {
            // Turning the flag off stops doStyle from triggering the property listener, which
            // would otherwise rewrite the decorations and interactors declarations while they are
            // being applied; the finally block restores the previous value even if styling throws.
            boolean previousGeneratingCSS = generatingCSSOnPropertyChange;
            generatingCSSOnPropertyChange = false;
            try
            {
                // styleOnValidate is false while updateDecorations or updateInteractors edit the
                // chart rule, so the chart is not restyled from its own change.
                if (styleOnValidate)
                    // Applies the values of the CSS to the chart component.
                    chart.doStyle();

                // The chart-rule cache is refreshed before resetRulesCaches reads it.
                strategy.updateChartRuleCache(trimmedRules);
                resetRulesCaches();
            }
            finally
            {
                generatingCSSOnPropertyChange = previousGeneratingCSS;
            }
        }

        // Layout and repaint run on every validation, whether or not it came from the rule model
        // listener.
        chart.revalidate();
        chart.repaint();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.css.model.IlvRuleModelImpl#buildTree
     */
    @Override
    public void buildTree() {
        super.buildTree();

        // The cache is filled by resetRulesCaches from the decorations function parameters.
        List decorationRules = strategy.getDecorationRules();
        if (decorationRules.size() > 0) {
            // Creates the "Decoration" node if function has some sharp rules
            // parameter.
            IlvNode root = getConfig();
            // The parent is marked fake and named "Decorations"; it only groups the decoration
            // rules in the tree.
            IlvRuleImpl parent = new IlvRuleImpl(
                    getDOMImplementation().createRule());
            parent.setName(DECORATIONS_RULE_NAME);
            parent.setFake(true);
            root.addChild(parent);
            for (int i = 0; i < decorationRules.size(); i++) {
                IlvRule rule = (IlvRule) decorationRules.get(i);
                // Each rule is detached from its current parent before being added, so it is moved
                // under the group rather than listed twice.
                if (rule.getParent() != null) {
                    rule.getParent().removeChild(rule);
                }
                parent.addChild(rule);
            }
        }
    }

    private void refreshRuleCaches() {
        // Reloads the chart rule into the strategy cache, then rebuilds the decoration and
        // interactor caches from it.
        IlvRule[] trimmedRules = getAllRules(false);
        strategy.updateChartRuleCache(trimmedRules);
        resetRulesCaches();
    }


    /**
     * Assign the given chart component to the style model object.
     * 
     * @param chart
     *            The chart to set.
     */
    public void setChart(IlvChart chart) {
        // Listeners on the previous chart and on the engine are removed before the strategy
        // switches to the new chart.
        Component previousChart = strategy.getChart();
        if (previousChart != null) {
            strategy.getCSSBeans().getCSSengine().removeRuleSetListener(this);
            previousChart.removePropertyChangeListener(propertyChangeListener);
        }
        strategy.setChart(chart);
        if (chart != null) {
            // Caches are rebuilt for the new chart before its listeners are attached.
            refreshRuleCaches();
            ((Container) chart).addPropertyChangeListener(propertyChangeListener);
            strategy.getCSSBeans().getCSSengine().addRuleSetListener(this);
        }
        // Listeners are notified even when the chart is set to null.
        rulesChanged(null);
    }

    /**
     * Gets the chart component assigned to this CSS style model.
     */
    public IlvChart getChart() {
        return strategy.getChart();
    }

    /**
     * Chart-specific rule model based on a given chart strategy object.
     * @param strategy
     */
    public IlvChartCSS(IlvChartCSSStrategy strategy) {
        // The same strategy object is passed to the superclass and kept here for the
        // chart-specific calls.
        super(strategy);
        this.strategy = strategy;
        if (this.strategy.getChart() != null) {
            refreshRuleCaches();
            ((Container) this.strategy.getChart()).addPropertyChangeListener(propertyChangeListener);
        }
    }

    /**
     * Defines if the styling rules are updated on any property change in the
     * chart.
     * 
     * @return Whether CSS is generated on property change. By default true.
     */
    public boolean isGeneratingCSSOnPropertyChange() {
        return generatingCSSOnPropertyChange;
    }

    /**
     * Define if the styling rules are updated on any property change in the
     * chart.
     */
    public void setGeneratingCSSOnPropertyChange(boolean updateStyle) {
        this.generatingCSSOnPropertyChange = updateStyle;
    }

    /**
     * Defaults to true; validateRules switches it off only while applying styles and restores it
     * afterwards.
     */
    private boolean generatingCSSOnPropertyChange = true;
    /**
     * Cleared only while updateDecorations or updateInteractors edit the chart rule; see
     * validateRules.
     */
    private boolean styleOnValidate = true;
    
    private void updateDecorations(List<IlvChartDecoration> decorations) {
        // Without a cached chart rule, a change to the chart's decorations leaves the CSS
        // untouched.
        IlvRule chartRule = strategy.getChartRule();
        if (chartRule == null)
            return;
        setAdjusting(true);
        styleOnValidate = false;
        try{
            // The declaration is emptied before the new Subobject rules are added, so old and new
            // references never appear in the value together.
            setDeclarationValueAndUpdateUnusedSharpRules(
                    chartRule, "decorations", "");
            StringBuffer declValue = new StringBuffer();
            if (decorations != null && decorations.size() > 0) {
                // For two decorations with hash codes 0x1f and 0x2a this builds
                // "@|decorations(@#deco1f,@#deco2a)" and adds rules with selectors
                // "Subobject#deco1f" and "Subobject#deco2a"; the id already holds the '#', so
                // appending '@' gives "@#".
                declValue.append('@').append('|').append("decorations").append('(');
                CSS_CONVERTER.reset();
                for (int i = 0; i < decorations.size(); i++) {
                    Object aDecoration = decorations.get(i);
                    String id =  "#deco" + Integer.toHexString(aDecoration.hashCode());
                    addConvertedRule(aDecoration, "Subobject" + id);
                    if (i > 0)
                        declValue.append(',');
                    declValue.append('@').append(id);
                }
                declValue.append(')');
            }
            // A null or empty list leaves the value as "", which removes the decorations.
            setDeclarationValueAndUpdateUnusedSharpRules(chartRule, 
                    "decorations", declValue.toString());
        }finally{
            // The flags are restored in finally so a conversion error does not leave the model
            // adjusting.
            setAdjusting(false);
            styleOnValidate = true;
        }
    }

    private void updateInteractors(IlvChartInteractor[] interactors) {
        IlvRule chartRule = strategy.getChartRule();
        if (chartRule == null)
            return;
        setAdjusting(true);
        styleOnValidate = false;
        try{
            setDeclarationValueAndUpdateUnusedSharpRules(
                    chartRule, "interactors", "");
            StringBuffer declValue = new StringBuffer();
            if (interactors != null && interactors.length > 0) {
                // Same form as decorations: for example one interactor with hash code 0x7b gives
                // "@|interactors(@#inter7b)" plus a "Subobject#inter7b" rule.
                declValue.append('@').append('|').append("interactors").append('(');
                CSS_CONVERTER.reset();
                for (int i = 0; i < interactors.length; i++) {
                    IlvChartInteractor aInteractor = interactors[i];
                    String id = "#inter" + Integer.toHexString(aInteractor.hashCode());
                    addConvertedRule(aInteractor, "Subobject" + id);
                    if (i > 0)
                        declValue.append(',');
                    declValue.append('@').append(id);
                }
                declValue.append(')');
            }
            setDeclarationValueAndUpdateUnusedSharpRules(chartRule,
                    "interactors", declValue.toString());
        }
        finally{
            setAdjusting(false);
            styleOnValidate = true;
        }
    }

    private void addConvertedRule(Object object, String selector){
        setAdjusting(true);
        IlvCSSCustomizerDeclarations decls = null;
        try{
            try {
                // The writer produces the object's declarations for the given selector plus any
                // rules needed for nested values.
                decls = CSS_CONVERTER.convert(selector, object, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The new rule reuses the same selector the writer was given, and each converted
            // declaration is copied by source text and value.
            IlvRule rule = IlvRuleUtils.createRule(
                (IlvCSSDOMImplementation)getDOMImplementation(), selector);
            Declaration[] rDecls = decls.getDeclarations();
            for (int j = 0; j < rDecls.length; j++) {
                //add each declaration in the model rules
                rule.setDeclaration(rDecls[j].getSource(), rDecls[j].getValue());
            }
            addRule(rule);
            // Additional rules describe nested objects referenced from the declarations and are
            // added to the model alongside the main rule.
            IlvRule[] rules = decls.getAdditionalRules();
            for (int j = 0; j < rules.length; j++) {
                addRule(rules[j]);
            }
        }
        finally{
            setAdjusting(false);
        }
    }

    /**
     * Reacts only to the "decorations" and "interactors" properties, and only while
     * generatingCSSOnPropertyChange is true; the new value is cast to the list or array type each
     * update method expects.
     */
    private PropertyChangeListener propertyChangeListener = 
        new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if(generatingCSSOnPropertyChange){
                    if("decorations".equals(evt.getPropertyName()))
                        updateDecorations((List<IlvChartDecoration>) evt.getNewValue());
                    else 
                        if("interactors".equals(evt.getPropertyName()))
                            updateInteractors((IlvChartInteractor[]) evt.getNewValue());
                }
            }
        };

    /**
     * One writer is shared by all instances, which is why every batch conversion starts with
     * reset().
     */
    public static final IlvCSSWriter CSS_CONVERTER =
        new IlvCSSWriter((IlvCSSDOMImplementation)IlvCSSBeans.createDOMImplementation()){
        //Overridden to make the method accessible from this package
        @Override
        protected String getPoundConstruct(Object obj,
                                           String format,
                                           Object entry) {
            return super.getPoundConstruct(obj, format, entry);
        }
    };
 
    static {
  
        // We want to change the behavior of the getPoundConstruct method so that 
        // only the required parameters are used
        IlvCSSWriter.ConstructorDescriptor indicatorDescriptor = 
            new IlvCSSWriter.ConstructorDescriptor(){
                // The constructor parameters depend on the indicator type: 2 and 3 write range, 0
                // and 1 write value, and any other type writes dataWindow; axisIndex and text are
                // always included.
                public String[] getParameters(Object object){
                    IlvDataIndicator indicator = (IlvDataIndicator)object;
                    switch(indicator.getType()){
                    case 2:
                    case 3:
                        return new String[]{"axisIndex", "range", "text"};
                    case 0:
                    case 1:
                        return new String[]{"axisIndex", "value", "text"};
                    default:
                        return new String[]{"axisIndex", "dataWindow", "text"};
                    }
                }
            };
            
        IlvCSSWriter.setConstructorDescriptor(IlvDataIndicator.class, 
                                              indicatorDescriptor);

        IlvCSSWriter.ConstructorDescriptor windowDescriptor = 
            new IlvCSSWriter.ConstructorDescriptor(){
                public String[] getParameters(Object object){
                    // The four window bounds are written as constructor parameters in this order.
                    return new String[]{"XMin", "XMax", "YMin", "YMax"};
                }
            };
            
        IlvCSSWriter.setConstructorDescriptor(IlvDataWindow.class, 
                                              windowDescriptor);

        IlvCSSWriter.ConstructorDescriptor labelDescriptor = 
            new IlvCSSWriter.ConstructorDescriptor(){
                public String[] getParameters(Object object){
                    return new String[]{"labelRenderer"};
                }
            };
            
        IlvCSSWriter.setConstructorDescriptor(IlvDataLabelAnnotation.class, 
                                              labelDescriptor);

        IlvCSSWriter.ConstructorDescriptor imageDescriptor = 
            new IlvCSSWriter.ConstructorDescriptor(){
                public String[] getParameters(Object object){
                    // Image decorations are written with the image URL, mode and anchor as
                    // constructor parameters.
                    return new String[]{"imageURL", "mode", "anchor"};
                }
            };
            
        IlvCSSWriter.setConstructorDescriptor(IlvImageDecoration.class, 
                                              imageDescriptor);

        IlvCSSWriter.ConstructorDescriptor styleDescriptor = 
            new IlvCSSWriter.ConstructorDescriptor(){
                public String[] getParameters(Object object){
                    // Styles are written from stroke, stroke paint and fill paint, in that order.
                    return new String[]{"stroke", "strokePaint", "fillPaint"};
                }
            };
            
        IlvCSSWriter.setConstructorDescriptor(IlvStyle.class, 
                                              styleDescriptor);

        IlvCSSWriter.setConstructorDescriptor(
            IlvCategoryStepsDefinition.class, 
            new IlvCSSWriter.ConstructorDescriptor(){
            public String[] getParameters(Object object){
                return new String[]{"stepBetweenCategory"};
            }
        });
        IlvCSSWriter.setConstructorDescriptor(
            IlvAffineAxisTransformer.class, 
            new IlvCSSWriter.ConstructorDescriptor(){
            public String[] getParameters(Object object){
                // Affine transformers are written from their scaling and constant values.
                return new String[]{"scaling", "constant"};
            }
        });
        IlvCSSWriter.setConstructorDescriptor(
            IlvLocalZoomAxisTransformer.class, 
            new IlvCSSWriter.ConstructorDescriptor(){
            public String[] getParameters(Object object){
                // Local zoom transformers are written from zoom range, zoom factor and the
                // continuous flag.
                return new String[]{"zoomRange", "zoomFactor", "continuous"};
            }
        });

        IlvCSSWriter.setConstructorDescriptor(
            IlvStyle.IntensityChange.class, 
            new IlvCSSWriter.ConstructorDescriptor(){
                public String[] getParameters(Object object){
                    return new String[]{"level"};
                }
        });
        IlvCSSWriter.setConstructorDescriptor(
            IlvDefaultDataRenderingHint.class, 
            new IlvCSSWriter.ConstructorDescriptor(){
                public String[] getParameters(Object object){
                    IlvDefaultDataRenderingHint hint = (IlvDefaultDataRenderingHint) object;
                    // A hint with a non-null style change is written from styleChange; otherwise
                    // it is written from style.
                    if(hint.getStyleChange() != null)
                        return new String[]{"styleChange"};
                    return new String[]{"style"};
                }
        });

        // These IlvChart and JLabel properties are skipped when the writer serialises objects of
        // those classes.
        IlvCSSWriter.setIgnoredProperty(IlvChart.class, "styleSheet");
        IlvCSSWriter.setIgnoredProperty(IlvChart.class, "actionMap");
        IlvCSSWriter.setIgnoredProperty(IlvChart.class, "bounds");
        IlvCSSWriter.setIgnoredProperty(IlvChart.class, "minimumSize");
        IlvCSSWriter.setIgnoredProperty(IlvChart.class, "preferredSize");
        IlvCSSWriter.setIgnoredProperty(IlvChart.class, "size");
        IlvCSSWriter.setIgnoredProperty(IlvChart.class, "layout");
        IlvCSSWriter.setIgnoredProperty(IlvChart.class, "dataSource");
        IlvCSSWriter.setIgnoredProperty(JLabel.class, "actionMap");
        IlvCSSWriter.setIgnoredProperty(JLabel.class, "UI");
    }
}
