/*
 * Decides which Gantt activities stay visible, in one of two modes: a regular expression matched
 * against the activity name, or a set of query-by-example expressions keyed by attribute and
 * joined by AND or OR. evaluate first settles structural cases itself (hidden, root, dummy and
 * assignment-like rows, craft or requirement lists) and applies the active mode only after those;
 * assignment-like rows take the verdict of an ancestor. setRegex switches to regex mode, while
 * setQbeFilter switches to QBE mode and loads the config, locale, time zone and formatter that
 * QbeExpression reads when it parses values. setRegex and setQbeFilter notify listeners through
 * fireFilterChanged; the plain setters do not, and refresh or reEvaluate sends that notification.
 */
package com.ibm.tivoli.maximo.skd.applet.filter;

import com.ibm.tivoli.maximo.skd.applet.ResourceFilterHelper;
import com.ibm.tivoli.maximo.skd.applet.util.SKDAppletException;
import com.ibm.tivoli.maximo.skd.applet.util.SKDFormat;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.gantt.IlvActivity;
import ilog.views.util.filter.IlvAbstractFilter;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SKDActivityAttrFilter extends IlvAbstractFilter<IlvActivity>
implements ResourceFilterHelper.ResourceActivityFilter , Cloneable{
  /**
   * Source text of pattern; setRegex may rewrite it before compiling, so it can differ from what
   * the caller passed.
   */
  String regex;
  Pattern pattern;
  String filterattr;
  /**
   * True requires the pattern to occur somewhere in the name (Matcher.find); false requires it to
   * cover the whole name (Matcher.matches). It also picks the pattern used for empty input.
   */
  boolean usefind = true;
  /**
   * Read by getRegexOptions; false compiles the pattern case-insensitively with Unicode case
   * folding.
   */
  boolean casesensitive = false;
  /**
   * Selects the mode in evaluate: true tests pattern, false runs the QBE expressions. setRegex
   * sets it and setQbeFilter clears it.
   */
  boolean filterbyregex = true;

  /**
   * Upper-cased attribute name to expression; null until resetQbe or setQbeFilter creates the map,
   * which setQbe and hasQbe rely on.
   */
  protected Map<String, QbeExpression> expressions;
  /**
   * With the DEFAULT operator on a text attribute, true means a plain comparison instead of the
   * wildcard match, unless ignoreQbeExactMatchSet is set.
   */
  protected boolean useExactMatch = false;
  /**
   * False upper-cases both sides of text comparisons, so "pump" equals "PUMP".
   */
  protected boolean useCaseSensitivity = false;
  protected Locale locale;
  protected TimeZone timezone;

  /**
   * True joins expressions with AND, false with OR; see satisfy.
   */
  private boolean isOperatorAnd = true;

  private IGanttConfigInfo ganttConfigInfo = null;
  	private SKDUtility skdu = null;
  	private SKDFormat skdf = null;
  /**
   * When true, evaluate keeps exactly the activities whose ID is in activitiesNeeded, once the
   * hidden, root and dummy checks have passed.
   */
  boolean filterBasedOnCrafts;
  private boolean showHiddenActivities;

  /**
   * Activities to keep when filtering by crafts or requirements.
   */
  HashSet activitiesNeeded;
  /**
   * When true, ASSIGNMENT rows whose internal status is waitasgn are kept only if their ID is in
   * activitiesNeeded.
   */
  boolean filterReqBasedOnActivities;

  /**
   * Starts in regex mode with an empty pattern, which under find accepts every activity that has a
   * name.
   */
  public SKDActivityAttrFilter()
  {
    this("", "NAME");
  }
  
  /**
   * True makes evaluate ignore the _HIDDEN property.
   */
  public void showHiddenActivities(boolean show) 
  {
	  showHiddenActivities = show; 
  }
  
  private SKDActivityAttrFilter(String regex)
  throws PatternSyntaxException
  {
	usefind = true;
	casesensitive = false;
	filterbyregex = true;
	useExactMatch = false;
	useCaseSensitivity = false;
	isOperatorAnd = true;
	ganttConfigInfo = null;
	skdu = null;
	skdf = null;
	showHiddenActivities = false;

	filterBasedOnCrafts = false;
	activitiesNeeded = null;
	ignoreQbeExactMatchSet = false;

    filterattr = "NAME";
    setRegex(regex);
  }

  /**
   * The flags are set again before setRegex because setRegex reads usefind to choose the pattern
   * for empty input.
   */
  private SKDActivityAttrFilter(String regex, String filterAttr)
  throws PatternSyntaxException
  {
	usefind = true;
	casesensitive = false;
	filterbyregex = true;
	useExactMatch = false;
	useCaseSensitivity = false;
	isOperatorAnd = true;
	ganttConfigInfo = null;
	skdu = null;
	skdf = null;
	showHiddenActivities = false;
	
	filterBasedOnCrafts = false;
	activitiesNeeded = null;
	ignoreQbeExactMatchSet = false;
	filterReqBasedOnActivities = false;

   filterattr = filterAttr;
   setRegex(regex);
  }

  /**
   * With casesensitive false this returns CASE_INSENSITIVE | UNICODE_CASE; otherwise 0.
   */
  int getRegexOptions()
  {
    int Options = 0;
    if (!casesensitive)
      Options |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
    return Options;
  }
  
  /**
   * Always returns to regex mode. Null or empty input becomes "" under find or .* under matches,
   * each accepting any name; input containing an asterisk anywhere is replaced whole by .*, so
   * "pu*p" accepts every named activity. Other text compiles as given, e.g. "pump" finds "Main
   * PUMP".
   */
  public void  setRegex(String regex) throws PatternSyntaxException
  {
    filterbyregex = true;
    if (regex == null || regex.equals(""))
    {
      if (usefind)
        this.regex = "";
      else
        this.regex = ".*";
    } else
    {
      if (regex.indexOf("*") >= 0)
        regex = ".*";

      this.regex = regex;
    }

    // An invalid expression such as "(" throws PatternSyntaxException here, so fireFilterChanged
    // is not reached.
    pattern = Pattern.compile(this.regex, getRegexOptions());
    fireFilterChanged();
  }

  public String getRegex()
  {
    return regex;
  }

  public void filterActivitiesBasedOnCrafts(boolean filterBasedOnCrafts){
      this.filterBasedOnCrafts = filterBasedOnCrafts;
  }

  public void filterReqBasedOnActivities(boolean filterReqBasedOnActivities){
      this.filterReqBasedOnActivities = filterReqBasedOnActivities;
  }
  public void setActivitiesNeeded(HashSet activitiesNeeded){
      this.activitiesNeeded = activitiesNeeded;
  }
  
  /**
   * Only fires a filter change; the plain setters above do not fire one themselves.
   */
  public void refresh(){
      fireFilterChanged();
  }

  /**
   * Checks run in a fixed order and the first that applies decides: hidden, root, missing model,
   * dummy rows, requirement and craft lists, assignment-like rows, then regex or QBE.
   */
  public boolean  evaluate(IlvActivity activity)
  {
	if (!showHiddenActivities)
	{
		 // Every activity is cast to MXActivity to read named properties; only Boolean.TRUE hides,
		 // while null or FALSE falls through.
		 Boolean hidden = (Boolean) ((MXActivity)activity).getProperty("_HIDDEN");
		 if (hidden !=null && hidden.equals(Boolean.TRUE))
			 return false;
	}
    // The row with ID "ROOT", in any case, is kept whatever the mode.
    if (activity.getID().equalsIgnoreCase("ROOT"))
        return true;

    SKDUtility skdu = SKDUtility.getSKDUtility();
    SortGanttModel model =
        skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
    // Without a sort-and-filter model there is no parent lookup for the rules below, so every
    // activity is accepted.
    if (model == null) {
        return true;
    }

    String datagroup = (String)(((MXActivity)activity).getProperty("_DATAGROUPNAME"));
    // A dummy row is kept outright unless its data group is ASSIGNMENT, AMCREWLABOR or AMCREWTOOL;
    // in those groups it shows exactly when its parent does.
    if (((MXActivity)activity).getProperty("_DUMMY") != null &&
        (datagroup == null ||(!datagroup.equalsIgnoreCase("ASSIGNMENT") &&  !datagroup.equalsIgnoreCase("AMCREWLABOR") && !datagroup.equalsIgnoreCase("AMCREWTOOL")))){
     return true;
    }else if (((MXActivity)activity).getProperty("_DUMMY") != null &&
        (datagroup != null && (datagroup.equalsIgnoreCase("ASSIGNMENT") ||  datagroup.equalsIgnoreCase("AMCREWLABOR") || datagroup.equalsIgnoreCase("AMCREWTOOL")))){
        MXActivity parentActivity = (MXActivity)model.getParent(activity);
        return evaluate(parentActivity);
    }

    String refobjectname = (String) (((MXActivity)activity).getProperty("_REFOBJECTNAME"));

    // Only assignments with status waitasgn (any case) are decided here; other assignments go on
    // to the checks below.
    if(filterReqBasedOnActivities && refobjectname.equalsIgnoreCase("ASSIGNMENT")) {
        String status =  (String)(((MXActivity)activity).getProperty("_INTERNALSTATUS"));
        if("waitasgn".equalsIgnoreCase(status)){
         return activitiesNeeded.contains(activity.getID());
        }
    }

    // Craft filtering decides alone by ID membership; activitiesNeeded must be set while this flag
    // is true, as the lookup happens outside any try block.
    if (filterBasedOnCrafts){
      return activitiesNeeded.contains(activity.getID());
    }
    
    // Assignment and crew rows are never matched on their own attributes: unless flagged as
    // deleted, they take the verdict of the activity two levels up in the model.
    if(refobjectname.equalsIgnoreCase("ASSIGNMENT") || refobjectname.equalsIgnoreCase("AMCREWLABOR") || refobjectname.equalsIgnoreCase("AMCREWLABPOS")  || refobjectname.equalsIgnoreCase("AMCREWTOOL") || refobjectname.equalsIgnoreCase("AMCREWTOOLSQ") ) {
        String assignflag = (String) (((MXActivity)activity).getProperty("_ASSIGNMENTFLAG"));
        if (assignflag !=null && (assignflag.equals("_ASSIGNMENTDELETED") || assignflag.equals("_ASSIGNMENTNEWDELETED"))) // If this flag is set, don't show the Activity.
                return false;

        MXActivity dummyActivity = (MXActivity)model.getParent(activity);
        MXActivity parentActivity = (MXActivity)model.getParent(dummyActivity);
        return evaluate(parentActivity);
    }
    else if(filterbyregex)
    {
         // Regex mode tests the display name; a row without a name is dropped.
         String attributeValue = activity.getName();
         if(attributeValue == null)
           return false;
         if (usefind)
           return pattern.matcher(attributeValue).find();
         else
           return pattern.matcher(attributeValue).matches();
    }
    else
    {
      // Any exception from parsing or formatting, such as a number that does not parse, counts as
      // a non-match for this activity.
      boolean satify = true;

      try
      {
        satify= satisfy(activity);
      }
      catch (Exception e)
      {
        satify = false;
      }

      return satify;
    }
  }

  /**
   * Replaces all expressions with those in qbeattrs and switches to QBE mode. The config info,
   * locale, time zone and SKDFormat are reloaded from the applet on each call before any
   * expression is added; null or empty values add nothing.
   */
  public void setQbeFilter(Map<String, String> qbeattrs)
  {
    Iterator<String> i;
    filterbyregex = false;
    resetQbe();
    skdu = SKDUtility.getSKDUtility();
      ganttConfigInfo = skdu.getApplet().getViewer().getAppletModel().getMXGanttModel().getGanttConfigInfo();
      locale = skdu.getApplet().getSKDUserLocaleData().getUserLocale();
      String timezoneid = skdu.getApplet().getSKDUserLocaleData().getUserTimeZoneId();
      // TimeZone.getTimeZone falls back to GMT for an unknown ID; setID then gives that zone the
      // requested ID.
      timezone = TimeZone.getTimeZone(timezoneid);
      timezone.setID(timezoneid);
      skdf = new SKDFormat(skdu.getApplet().getSKDUserLocaleData());
    i = qbeattrs.keySet().iterator();
    while (i.hasNext())
    {
      String skdpropname = i.next();
	  
      String skdpropqbe = qbeattrs.get(skdpropname);

      setQbe(skdpropname , skdpropqbe);
    }

    fireFilterChanged();
    
    // Also reinitializes the sort-and-filter model's cache once the new expressions are in place.
    skdu.getApplet().getSortAndFilterGanttModel().reInitCache();
    
  }

  public void reEvaluate()
  {
    fireFilterChanged();
  }

  public void resetQbe()
  {
    expressions = new HashMap<String, QbeExpression>();
  }

  /**
   * Keys are upper-cased, so "name" and "NAME" replace each other; a null or empty expression
   * removes the entry. Parsing waits until the first satisfy, and no change is fired.
   */
  public void setQbe(String attrName, String expr)
  {
    attrName = attrName.toUpperCase();
    if (expr == null || expr.equals(""))
      expressions.remove(attrName);
    else
      expressions.put(attrName, new QbeExpression(attrName, expr));
  }

  /**
   * Returns the raw expression text as stored, or null when the attribute has none.
   */
  public String getQbe(String attrName)
  {
    attrName = attrName.toUpperCase();
    QbeExpression qe = expressions.get(attrName);
    if (qe == null)
    {
      return null;
    }
    return qe.expression;
  }

  public boolean hasQbe()
  {
    return !expressions.isEmpty() ;
  }

  /**
   * AND returns false at the first failing expression and OR true at the first passing one; with
   * no early exit AND gives true and OR false, which is also the answer for an empty map. Under
   * OR, a failing then a passing expression gives true after two checks. HashMap order decides
   * which expression runs first.
   */
  public boolean satisfy(IlvActivity activity)
  throws SKDAppletException, RemoteException

  {
    Iterator<QbeExpression> i = expressions.values().iterator();
    while (i.hasNext())
    {
      QbeExpression qe = i.next();
      boolean satisfy = qe.satisfy(activity);
      if (isOperatorAnd && !satisfy)
        return false;
      if (!isOperatorAnd && satisfy)
        return true;
    }

    if (isOperatorAnd)
      return true;
    else
      return false;
  }

  public void setQbeExactMatch(boolean state)
  {
    useExactMatch = state;
  }

  public void setQbeCaseSensitive(boolean state)
  {
    useCaseSensitivity = state;
  }

  
  /**
   * One attribute's raw text; operator and operand are filled by parseExpression on the first
   * satisfy and reused afterwards.
   */
  class QbeExpression
  {
    String attribute;
    String expression;
    private Operator operator = null;
    private String operand = null;

    public QbeExpression(String attrName, String expr)
    {
      attribute = attrName;
      expression = expr;
    }

    public boolean satisfy(IlvActivity activity)
    throws SKDAppletException, RemoteException
    {
      if ( operator == null)
        parseExpression();

      // The three built-in attributes are stored under mixed-case property names; all others are
      // looked up upper-cased as stored.
      String propertyname = attribute;
      if (attribute.equals("NAME"))
        propertyname = "name";
      else if (attribute.equals("STARTTIME"))
        propertyname = "startTime";
      else if (attribute.equals("ENDTIME"))
        propertyname = "endTime";
      IMXActivityPropertyInfo actproptinfo = ganttConfigInfo.getActivityPropertyInfo(propertyname); // internal name
      
      // Attributes without property info in the Gantt configuration never match.
      if (actproptinfo == null)
        return false;
	  
      Object proptValue = ((MXActivity)activity).getProperty(propertyname);
	  
      // Internal properties may be absent from the property map; the name and times are then read
      // from the activity itself.
      if (actproptinfo != null && actproptinfo.isInternal() && proptValue == null)
      {
        if (attribute.equals("NAME"))
          proptValue = activity.getName();
        else if (attribute.equals("STARTTIME"))
          proptValue = activity.getStartTime();
        else if (attribute.equals("ENDTIME"))
          proptValue = activity.getEndTime();
      }

      // A missing or empty value fails whatever the operator, not-equals included.
      if (proptValue == null || proptValue.equals(""))
      return false;

      int result = 0;

      boolean singlevalue = true;
      String[] operands = {"","","","","","","","","","","","","","","",""};
      int valuecount = 1;

      // A comma makes the operand a list: each item is trimmed and stripped of a leading EQUALS
      // text, so "A, B" gives slots "A" and "B". Only the text, long and integer branches read the
      // list; other types parse operand whole.
      if (operand != null && operand.indexOf(',') != -1)
          {
            StringTokenizer stk = new StringTokenizer(operand, ",");
            while (stk.hasMoreElements())
            {
              String tempoperand = stk.nextToken();
              operands[valuecount-1] = tempoperand.trim();
              if (operands[valuecount-1].startsWith(Operator.EQUALS.getText()))
                operands[valuecount-1] = operands[valuecount-1].substring(Operator.EQUALS.getText().length()).trim();
              valuecount++;
            }
            singlevalue = false;
          }
      else
      {
        operands[valuecount-1] = operand;
      }

      // A data type code with no case here leaves result at 0 for compareResult.
      switch (actproptinfo.getDataType())
      {
        case 0:
        case 1:
        case 2:
        case 13:
        {
          // Example: operand "pump" against "Main Pump 2" becomes "%PUMP%" and "MAIN PUMP 2" for
          // Matches.doesMatch, which maps to 0 on a match and -1 otherwise. compareTo is taken
          // from the operand's side, so operand "B" against value "A" is positive.
          if (singlevalue)
          {
            Comparable operandValue = operand;
            if (!useCaseSensitivity)
            {
              proptValue = ((String)proptValue).toUpperCase();
              operandValue = ((String)operandValue).toUpperCase();
            }
            if  (operator == Operator.DEFAULT && (!useExactMatch || ignoreQbeExactMatchSet)  )
            {
              // Wrap the operand in % unless the user already supplied a wildcard.
              if(!operandValue.toString().contains("%"))
                operandValue = "%" + operandValue+"%";
              result = Matches.doesMatch((String)operandValue, (String)proptValue) ? 0 : -1;
            }
            else
            {
              result = operandValue.compareTo(proptValue);
            }
            break;
          }
          else
          {
            // Stops at the first list item equal to the value, leaving result 0; otherwise result
            // is that of the last comparison made. List items never get the wildcard treatment.
            int k=0;
            while (true)
            {
              Comparable operandValue = operands[k];
              if (!useCaseSensitivity)
              {
                proptValue = ((String)proptValue).toUpperCase();
                operandValue = ((String)operandValue).toUpperCase();
              }
              result = operandValue.compareTo(proptValue);
              if (result == 0 || k == valuecount -1) break;
                k++;
            }
            return operator.compareResult(result);
          }
        }
        case 3:
        {
          // Both sides are parsed in the user's locale and zone and reduced to the date alone, so
          // different times on one day compare equal.
          Comparable operandValue = SKDFormat.getDateOnly(skdf.stringToDate(operand, locale, timezone));
          Comparable datepropValue = SKDFormat.getDateOnly(skdf.stringToDate((String)proptValue, locale, timezone));
          result = operandValue.compareTo(datepropValue);
          break;
        }
        case 4:
        {
          Comparable operandValue = skdf.stringToDateTime(operand, locale, timezone);
          // Start and end times are compared as held, so only the operand is parsed.
          if (attribute.equals("STARTTIME") || attribute.equals("ENDTIME"))
            {
             Comparable datetimepropValue = (Comparable)proptValue;
             result = operandValue.compareTo(datetimepropValue);
             break;
            }
          Comparable datetimepropValue = skdf.stringToDateTime((String)proptValue, locale, timezone);
          result = operandValue.compareTo(datetimepropValue);
          break;
        }
        case 5:
        {
          Comparable operandValue = skdf.stringToTime(operand, locale, timezone);
          Comparable timepropValue = skdf.stringToTime((String)proptValue, locale, timezone);
          result = operandValue.compareTo(timepropValue);
          break;
        }
        case 6:
        {
          if (singlevalue)
          {
            // Long.valueOf throws on non-numeric text; evaluate turns that into a non-match.
            Comparable operandValue = Long.valueOf(operand);
            Comparable longpropValue = Long.valueOf((String)proptValue);
            result = operandValue.compareTo(longpropValue);
            break;
          }
          else
          {
            int k=0;
            while (true)
            {
            Comparable operandValue = Long.valueOf(operands[k]);
            Comparable longpropValue = Long.valueOf((String)proptValue);
            result = operandValue.compareTo(longpropValue);
            if (result == 0 || k == valuecount -1) break;
                k++;
            }
            return operator.compareResult(result);
          }
        }
        case 7:
        {
          if (singlevalue)
          {
            Comparable operandValue = Integer.valueOf(operand);
            Comparable intpropValue = Integer.valueOf((String)proptValue);
            result = operandValue.compareTo(intpropValue);
            break;
          }
          else
          {
            int k=0;
            while (true)
            {
              Comparable operandValue = Integer.valueOf(operands[k]);
              Comparable intpropValue = Integer.valueOf((String)proptValue);
              result = operandValue.compareTo(intpropValue);
              if (result == 0 || k == valuecount -1) break;
                  k++;
            }
            return operator.compareResult(result);
          }
        }
        case 8:
        {
          // The float branch reads only the whole operand, with no list handling.
          Comparable operandValue = Float.valueOf(operand);
          Comparable floatpropValue = Float.valueOf((String)proptValue);
          result = operandValue.compareTo(floatpropValue);
          break;
        }
        case 9:
        case 11:
        {
          // Both sides go through skdf.stringToDouble with the user's locale before the numeric
          // comparison.
          Double doublepropValue = skdf.stringToDouble((String)proptValue, locale);
          Double operandValue = skdf.stringToDouble(operand, locale);
          result = operandValue.compareTo(doublepropValue);
          break;
        }
        case 10:
        {
          // Durations on both sides are turned into doubles by skdf, then compared numerically.
          Double operandValue = new Double(skdf.durationToDouble(operand, locale));
          Double durationrpropValue = new Double(skdf.durationToDouble((String)proptValue, locale));
          result = operandValue.compareTo(durationrpropValue);
          break;
        }
        case 12:
          {
            // Both sides become "1" or "0" through getBooleanString and are compared as integers.
            String ynValue = getBooleanString(operand, locale);
            Integer operandValue = Integer.valueOf(ynValue);
            String ynpropValue = getBooleanString((String)proptValue, locale);
            result = operandValue.compareTo(Integer.valueOf(ynpropValue));
            break;

          }
        }
        // compareResult turns the sign of operand against value into the verdict for the parsed
        // operator.
        return operator.compareResult(result);
    }
	
	
    
    /**
     * True/yes give "1" and false/no give "0", ignoring case; any other text goes through
     * skdf.convertToStoreYNValue, whose result the caller must be able to parse as an integer.
     */
    private String getBooleanString(String qbeValue, Locale locale) // this value is possibly in display format
        throws SKDAppletException
    {
      if (!(qbeValue.equalsIgnoreCase("true") || qbeValue.equalsIgnoreCase("yes")))
      {
        if (qbeValue.equalsIgnoreCase("false") || qbeValue.equalsIgnoreCase("no"))
          return "0";
        else
        {
          qbeValue = skdf.convertToStoreYNValue(qbeValue, locale);
        }

      }
      else //user input true/yes
        return "1";
      return qbeValue;
    }

    /**
     * The first operator whose text prefixes the trimmed expression wins, so the order matters
     * whenever one operator's text begins another's; with no prefix the whole trimmed text is the
     * operand under DEFAULT.
     */
    private void parseExpression()
    {
      if (parseAs(Operator.EQUALS))
        return;
      if (parseAs(Operator.NOTEQUALS))
        return;
      if (parseAs(Operator.GREATEROREQUALS))
        return;
      if (parseAs(Operator.LESSOREQUALS))
        return;
      if (parseAs(Operator.GREATERTHAN))
        return;
      if (parseAs(Operator.LESSTHAN))
        return;

      operator = Operator.DEFAULT;
      operand = expression.trim();
    }

    /**
     * On a match, records the operator and the trimmed rest as operand; otherwise leaves both
     * unchanged.
     */
    private boolean parseAs(Operator oper)
    {
      String temp = expression.trim();
      if (temp.startsWith(oper.getText()))
      {
        operator = oper;
        operand = temp.substring(oper.getText().length()).trim();
        return true;
      }
      return false;
    }

    

  }

  /**
   * Switches satisfy to OR for all later evaluations; the field starts as true.
   */
  public void setOperatorOr()
  {
    isOperatorAnd = false;
  }

  public boolean isUsingQbeExactMatch()
  {
    return useExactMatch;
  }

  /**
   * Returns [attribute, expression text] rows in HashMap order, e.g. {{"NAME", "pump"}}, or null
   * when there are none.
   */
  public String[][] getQbe()
  {
    if (expressions == null || expressions.isEmpty())
      return null;

    String[][] retArray = new String[expressions.size()][2];

    Iterator<String> i = expressions.keySet().iterator();
    int x=0;
    while (i.hasNext())
    {
      String key =  i.next();
      retArray[x][0] = key;
      retArray[x][1] = getQbe(key);
      x++;
    }

    return retArray;
  }
  boolean ignoreQbeExactMatchSet = false;
  /**
   * True keeps the wildcard match for DEFAULT text expressions even when exact matching is on.
   */
  public void ignoreQbeExactMatchSet(boolean flag)
  {
    ignoreQbeExactMatchSet = flag;
  }

  public boolean isIgnoreQbeExactMatchSet()
  {
    return ignoreQbeExactMatchSet;
  }

  /**
   * setQbeFilter overwrites this with the applet's config on its next call.
   */
  public void setGanttConfigInfo(IGanttConfigInfo ganttConfigInfo)
  {
    this.ganttConfigInfo = ganttConfigInfo;
  }
  /**
   * Object.clone copies fields shallowly; only activitiesNeeded gets a new set, so the expressions
   * map and compiled pattern stay shared, and setQbe on one copy changes the other until resetQbe
   * gives it a fresh map.
   */
  public Object clone()throws CloneNotSupportedException {
       SKDActivityAttrFilter filter = (SKDActivityAttrFilter) super.clone();
        if(filter.activitiesNeeded!=null)
            filter.activitiesNeeded = new HashSet(activitiesNeeded);
       return filter;
   }
  
}
