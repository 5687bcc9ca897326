/*
 * Server-side bean for an appointment book mini app that shows a TreeGrid Gantt view over a window
 * of windowSize days starting at baseDate. The client calls create_ui first: it fixes the window,
 * loads appointments through a ModelLoader into apptBook, and returns the ui.json layout with
 * placeholders replaced and the Gantt bounds set. get_root_data then streams the loaded
 * appointments for the same window straight to the response. goto_date and goto_date_offset only
 * store gotoDate and ask the client to reload, so the move takes effect on the next create_ui.
 * Context menu items come from getApptActions, which subclasses fill.
 */
package com.ibm.tivoli.maximo.miniapps.apptbook;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.appt.model.ApptActionInfo;
import com.ibm.tivoli.maximo.appt.model.ApptBook;
import com.ibm.tivoli.maximo.appt.model.ApptStatusModel;
import com.ibm.tivoli.maximo.appt.model.ModelLoader;
import com.ibm.tivoli.maximo.miniapps.control.CssFilterable;
import com.ibm.tivoli.maximo.miniapps.control.HasOptions;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEvent;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEventParam;
import com.ibm.tivoli.maximo.miniapps.scheduler.TMenu;
import com.ibm.tivoli.maximo.miniapps.scheduler.TMenuItem;
import com.ibm.tivoli.maximo.miniapps.scheduler.util.ColorFunctionResolver;
import com.ibm.tivoli.maximo.miniapps.treegrid.JSONVisitor;
import com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.TGGsonStreamWriter;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.skd.SchedulerLicenses;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.PerfTimer;
import com.ibm.tivoli.maximo.util.FunctionMapResolver;
import com.ibm.tivoli.maximo.util.TextReplacement;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import psdi.app.common.DateUtility;
import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

public class ApptBookMiniAppBean 
    extends DataBean 
    implements HasOptions, CssFilterable {
  
  /**
   * First day of the displayed window; getStart returns it and getEnd adds windowSize days to it.
   */
  protected Date baseDate;
  /**
   * End of the day the client first reported in createUI; isPast measures against it.
   */
  protected Date today;
  /**
   * Pending target set by the navigation events; createUI moves it into baseDate and clears it.
   */
  protected Date gotoDate;
  
  /**
   * Model loaded by the last createUI and read by getRootData, so get_root_data relies on an
   * earlier create_ui.
   */
  protected ApptBook apptBook = null;
  
  /**
   * Days per window, read from the apptBookMgrWindowSize property in the constructor.
   */
  protected int windowSize = 0;
  
  /**
   * Stays true until the first createUI that finds an application record, which may move baseDate
   * forward to the book's start.
   */
  protected boolean firstLoad = true;
  
  public ApptBookMiniAppBean(){
    // parseInt throws NumberFormatException if the property is missing or not numeric. Both
    // that and RemoteException fall back to 7.
    try {
      windowSize = 
          Integer.parseInt(MXServer.getMXServer().getProperty(APPTBKMGRWINDOWSIZE));
    } catch (RemoteException e) {
      Log.error("Error getting the window size system property, using the default size: 7", e);
      windowSize = 7;
    } catch (NumberFormatException e) {
      Log.error("Error getting the window size system property, using the default size: 7", e);
      windowSize = 7;
    }
  }

  @MXEvent("load_labels")
  public JSONObject loadLocalizedData(){
    return TreeGridUtil.loadTreeGridLocalizedText(clientSession, (MiniAppControl)creator);
  }
  
  /**
   * Answers the current request with HTTP 500 and the given text; a failure to send is only
   * printed.
   */
  protected void error(String string, Exception e) {
    try {
      clientSession.getResponse().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,string);
    } catch (IOException e1) {
      e1.printStackTrace();
    };
  }
  
  /**
   * Returns the field from the application's current record, an empty string when there is no
   * record, and null if reading throws.
   */
  protected String getAppMboString(String field) {
    try {
      MboRemote appmbo = app.getAppBean().getMbo();
      String fieldValue ="";
      if( appmbo != null) {
         fieldValue = appmbo.getString(field);
      }
    return fieldValue;
    }catch (Exception e) {
        e.printStackTrace();
        return null;
      }
       }
  
  /**
   * A date is past only when it falls before today minus one day: with today at the end of day 10,
   * the end of day 9 is not past, but the end of day 8 is.
   */
  private boolean isPast(Date d){
    return d.before(DateUtility.addDays(today, -1));
  }
  
  /**
   * Past targets are replaced by today.
   */
  private void setGotoDate(Date d){
    if (!isPast(d)){
      gotoDate = d;
    }else{
      gotoDate = today;
    }
  }
  
  /**
   * Only fmtDate, in yyyy-MM-dd form, picks the target; date and tzOffset are only logged. The
   * parsed date is moved to end of day, and the reply makes the client reload so the next createUI
   * uses it.
   */
  @MXEvent("goto_date")
  public JSONObject gotoDate(@MXEventParam("date") long date,
                             @MXEventParam("tzOffset") long tzOffset,
                             @MXEventParam("fmtDate") String fmtDate)
                                 throws Exception{
    
    Log.debug("Date: {}, TZ: {}, fmtDate: {}", date, tzOffset, fmtDate);
    
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    
    Date d = DateUtility.getEndOfDayDate(df.parse(fmtDate));
    
    Log.debug("StrDate: {}; Parsed: {}", fmtDate, d);
    
    setGotoDate(d);
    
    return ReplyBuilder.OK_RELOAD_MODEL_INSTANCE_READONLY;
  }
  
  /**
   * Moves by whole windows from baseDate: with windowSize 7, offset -1 targets 7 days earlier and
   * offset 2 targets 14 days later, and setGotoDate then replaces past results with today.
   */
  @MXEvent("goto_date_offset")
  public JSONObject gotoDateOffset(@MXEventParam("dateOffset") int offset) 
      throws Exception{
    Log.debug("Date Offset: {}", offset);
    setGotoDate(DateUtility.getEndOfDayDate(DateUtility.addDays(baseDate, windowSize*offset)));
    return ReplyBuilder.OK_RELOAD_MODEL_INSTANCE_READONLY;
  }
  
  /**
   * Returns null when reading ui.json throws IOException.
   */
  public JSONObject getDefaultUIJson() {
    JSONObject jo = null;
    try {
      jo = JSONObject.parse(loadResource("ui.json"));
    } catch (IOException e) {
      e.printStackTrace();
    }
    return jo;
  }
  
  /**
   * A pending gotoDate wins. Otherwise the first call seeds today and baseDate from the client's
   * startDate, and later calls keep the current baseDate.
   */
  @MXEvent("create_ui")
  public JSONObject createUI(@MXEventParam("startDate") long startDate) throws MXException {
    if (gotoDate!=null){
      baseDate = gotoDate;
      gotoDate = null;
    } else if (baseDate == null) {
      today = DateUtility.getEndOfDayDate(new Date(startDate));
      baseDate = today;
    }

    // Appointments are loaded for the current window before baseDate may be adjusted below.
    ModelLoader loader = getModelLoader();

    apptBook = new ApptBook(loader);
    apptBook.loadAppointments(getStart(), getEnd());
    
    // This local holds the application record and shadows the apptBook field, which is why the
    // model is reached as this.apptBook below.
    MboRemote apptBook = null;
    try {
      apptBook = getApptBook();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    
    // On the first load with a record, the window start moves to the later of baseDate and the
    // book's own start, and appointments are loaded again for the shifted window.
    if (apptBook != null && firstLoad == true){
      baseDate = DateUtility.getMaxDate(baseDate, this.apptBook.getStart());
      this.apptBook.loadAppointments(getStart(), getEnd());
      firstLoad = false;
    }
    
    JSONObject jo = getDefaultUIJson();
    //we need to visit the ui file and substitute current date formated in monthyear property.
    FunctionMapResolver resolver = getResolver();
   
    // Placeholders in each string value of ui.json objects are filled from getResolver, so
    // monthyear becomes the month and year of baseDate.
    final TextReplacement tr = TextReplacement.newMustacheTextReplacement(resolver);
    
    JSONVisitor.Visitor.visit(jo, new JSONVisitor.Visitor(){
      
      // finishObject repeats this pass when the object closes.
      public JSONObject startObject(JSONObject jo) {
        for (Object field:jo.keySet()){
          Object value = jo.get(field);
          if(value instanceof String )
            jo.put(field, tr.doReplacements((String)value));
        }
        return jo;
      }

      public void finishArray(JSONArray a) {}
      public JSONObject finishObject(JSONObject jo) {
        return startObject(jo);
      }
      public JSONArray startArray(JSONArray a){return null;}
    });
    
    TreeGridUtil.addCommonLangCFG(jo, clientSession.getUserInfo());
    
    // The min and max Gantt start are both set to the window start, and both end bounds to the
    // window end, in MM/dd/yyyy form.
    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
    ((JSONObject)(((JSONArray)jo.get("Cols")).get(0))).put("GanttChartMinStart", df.format(getStart()));
    ((JSONObject)(((JSONArray)jo.get("Cols")).get(0))).put("GanttChartMaxStart", df.format(getStart()));
    ((JSONObject)(((JSONArray)jo.get("Cols")).get(0))).put("GanttChartMinEnd", df.format(getEnd()));
    ((JSONObject)(((JSONArray)jo.get("Cols")).get(0))).put("GanttChartMaxEnd", df.format(getEnd()));
    
    buildHeaders(jo);
    
    return jo;
  }
  
  /**
   * Protected so subclasses can set other Gantt headers; the default uses Box runs and one header
   * row of height 32.
   */
  protected void buildHeaders(JSONObject jo){

    ((JSONObject)(((JSONArray)jo.get("Cols")).get(0))).put("GanttRunTypes", "Box");
    ((JSONObject)(((JSONArray)jo.get("Cols")).get(0))).put("GanttHeader1", "d#%d ddd");
    ((JSONObject)(((JSONArray)jo.get("Cols")).get(0))).put("GanttHeaderHeight1", 32);
  }
  
  /**
   * Supplies ui.json placeholders: monthyear is baseDate formatted in the session locale, label
   * and prop go through functions, and code is a fixed string.
   */
  public FunctionMapResolver getResolver() {
    FunctionMapResolver resolver = new FunctionMapResolver();
    Locale loc = clientSession.getLocale();
    SimpleDateFormat df = new SimpleDateFormat("MMM yyyy", loc);
    resolver.put("monthyear", df.format(baseDate));
    resolver.put("code", "GTGDBYVOJAWSQB");
    resolver.addFunction("label", new LabelFunction("apptbook", clientSession.getUserInfo()));
    resolver.addFunction("prop", SystemPropertyFunction.INSTANCE);
    return resolver;
  }
 
  /**
   * Gives the root-data transformation only appt_cell_text, taken from the apptbook message group.
   */
  public FunctionMapResolver getResolverWithCellText() {
    FunctionMapResolver resolver = new FunctionMapResolver();
    resolver.put("appt_cell_text", label("appt_cell_text"));
    return resolver;
  }

  /**
   * Writes the TreeGrid data for the current window directly to the HTTP response and returns
   * null, so the reply body is whatever the transformation wrote. It reads the apptBook loaded by
   * the last createUI.
   */
  @MXEvent("get_root_data")
  public JSONObject getRootData(){
    
    FunctionMapResolver resolver = getResolverWithCellText();
    
    
    try {
      TGGsonStreamWriter writer = TGGsonStreamWriter.create(clientSession.getResponse().getWriter());
      JSONApptBookManagerTransformation transformation = new 
          JSONApptBookManagerTransformation(writer, resolver);
      transformation.transform(apptBook, getStart(), getEnd());
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    return null;
  }
  
  /**
   * End of the day windowSize days after baseDate: with windowSize 7 and baseDate on day 1, the
   * window ends at the end of day 8.
   */
  private Date getEnd(){
    return DateUtility.getEndOfDayDate(DateUtility.addDays(getStart(), windowSize));
  }
  
  private Date getStart(){
    return baseDate;
  }
  
  /**
   * The application's current record, which may be null; it decides which ModelLoader
   * getModelLoader builds.
   */
  public MboRemote getApptBook() throws RemoteException, MXException{
    return app.getAppBean().getMbo();
  }
  
  /**
   * With a record, appointments come from ApptBookModelLoader. Without one, an empty loader is
   * used, so the book loads nothing. Returns null if getting the record throws.
   */
  public ModelLoader getModelLoader(){
    Object o = null;
    try {
      MboRemote apptbook = getApptBook();
      if (apptbook != null){
        o = new ApptBookModelLoader(apptbook);
      } else {
        o = new ModelLoader(){
          @Override
          public void loadAll(ApptStatusModel model, String[] params2)
              throws MXException, RemoteException {}

          @Override
          public Iterator<ApptStatusModel> loadWithin(Date start, Date end)
              throws MXException, RemoteException {
            ArrayList<ApptStatusModel> l = new ArrayList<ApptStatusModel>();
            return l.iterator();
          }
        };
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    } catch (MXException e) {
      e.printStackTrace();
    }
    return (ModelLoader) o;
  }
  
  /**
   * Builds a fresh, unloaded model on each call, separate from the apptBook field.
   */
  public ApptBook getModel(){
   return new ApptBook(getModelLoader());
  }

  /**
   * Resources come from the control that created this bean, so creator must be a MiniAppControl.
   */
  public String loadResource(String path) {
    return ((MiniAppControl)creator).loadMiniAppResource(path);
  }

  /**
   * Strips '..' from the session image URL so it can follow the request context URL.
   */
  public String getBaseImageUrl() {
    return clientSession.getMaximoRequestContextURL() + clientSession.getImageURL().replace("..","");
  }
  @Override
  public String filterCss(String css, MiniAppControl control) {
    FunctionMapResolver resolver = new FunctionMapResolver();
    resolver.put("id", "#" + control.getId());
    resolver.put("images", getBaseImageUrl());
    resolver.addFunction("color", new ColorFunctionResolver());
    
    TextReplacement replacements = TextReplacement.newPrefixDollarTextReplacement(resolver);
    String cssfull = replacements.doReplacements(css);
    
    return cssfull;
  }

  /**
   * Selected ids arrive as one string; splitting on commas with surrounding whitespace turns 'a,
   * b' into two ids.
   */
  @MXEvent(value="async_get_table_context_menu", produces="text/json")
  public TMenu async_get_table_context_menu(WebClientSession sess,
      @MXEventParam("projectid") String projectId,
      @MXEventParam("id") String selectedId,
      @MXEventParam("selection") JSONObject selection,
      @MXEventParam("col") String column,
      @MXEventParam("value") String value ) throws Exception {
    
    Log.debug("getMenu: {}, {}, {}, {}, {}", projectId, selectedId, selection, column, value);
    
    TMenu menu = new TMenu();
   
    // allow sub-classes to override this 
    getContextMenuFor(menu, sess.getUserInfo(), projectId, column, value, selectedId.split("\\s*,\\s*"));
    
    return menu;
  }
 
  /**
   * The client log level follows the most verbose level enabled on the server: 0 for debug, 1 for
   * info, 2 for warn, 3 for error, and 99 when none is on. The weather and authorization texts
   * come from the scheduler message group.
   */
  @Override
  public Map<String, ?> getOptions() {
    Map<String,Object> options = new HashMap<String, Object>();
    options.put("appname", clientSession.getCurrentApp().getId());
    
    if(Log.isDebug()) {
        options.put("loglevel", 0);
    }
    else if(Log.isInfo()) {
        options.put("loglevel", 1);
    }
    else if(Log.isWarn()) {
        options.put("loglevel", 2);
    }
    else if(Log.isError()) {
        options.put("loglevel", 3);
    }
    else {
        options.put("loglevel", 99);
    }
    
    options.put("scheduler_plus_weather_license", SchedulerLicenses.get().isSchedulerPlusWeatherEnabled());
    options.put("unable_to_fetch", label("unable_to_fetch", SCHEDULER_MSG_GROUP));
    options.put("weather_out_of_range", label("weather_out_of_range", SCHEDULER_MSG_GROUP));
    options.put("weather_no_location", label("weather_no_location", SCHEDULER_MSG_GROUP));
    options.put("weather_invalid_locale", label("weather_invalid_locale", SCHEDULER_MSG_GROUP));
    options.put("weather_bad_request", label("weather_bad_request", SCHEDULER_MSG_GROUP));
    options.put("not_authorized", label("not_authorized", SCHEDULER_MSG_GROUP));
    return options;
  }
  
  /**
   * Any failure to read the message yields group#key, such as apptbook#appt_cell_text, so a
   * missing text shows instead of failing.
   */
  public String label(String key, String groupName) {
    try {
      return this.getMXSession().getMessage(groupName, key);
      }
    catch(Throwable t) {
      Log.debug("Missing Message: {}", key);
      return groupName + "#" + key;
      }
    }
  
  public String label(String key) {
      return label(key,APPTBOOK_MSG_GROUP);
      }
  
  public UserInfo getUserInfo() {
    return clientSession.getUserInfo();
    }
  
  
  /**
   * Fills the context menu for the selected appointments with the
   * appointment actions returned by getApptActions, using
   * addActionMenuItems. Sub-classes may override this to build their
   * own menu.
   * 
   * @param menu TMenu
   * @param userInfo UserInfo
   * @param projectId String ID
   * @param propName Property Name
   * @param propValue Property Value
   * @param ids String[] of appointment IDs
   * @return TMenu the menu item 
   * @throws Exception
   */
  protected TMenu getContextMenuFor(TMenu menu, UserInfo userInfo, String projectId, String propName, String propValue, String[] ids) throws Exception {
   
    // The two ticks bracket the action lookup and the menu building.
    PerfTimer timer = PerfTimer.create("ApptBookMiniAppBean.getContextMenuFor(): project: " + projectId + "; col: " + propName);
    timer.tick();
    
    HashMap<String, ApptActionInfo> apptactions = getApptActions();
    
    addActionMenuItems(menu, ids, projectId, propName, propValue, apptactions);
    
    timer.tick();
    return menu;
  }
  
  /**
   * This version returns an empty map, so no items are added unless a subclass supplies actions.
   */
  public HashMap<String, ApptActionInfo> getApptActions() {
    HashMap<String, ApptActionInfo> apptActions = new HashMap<String, ApptActionInfo>();
    return apptActions;
  }
  
  /**
   * Adds one item per non-null action, each carrying the event target, project, selected ids and a
   * bracketed selection string. If any selected id contains 'ID', every action is skipped. Any
   * error is swallowed, leaving the menu as filled so far.
   */
  public void addActionMenuItems(TMenu popupmenu, String[] selectedBuckets, String projectId, String propName, String propValue, HashMap<String, ApptActionInfo> apptactions) throws Exception{

    try {
      if (apptactions.size() == 0) {
        Log.warn("no ACTIONS for Appointment");
        Log.debug("APPTACTIONS: {}", apptactions.values());
      }   
     
      Iterator <ApptActionInfo> actions = apptactions.values().iterator();
      while (actions.hasNext()){
        ApptActionInfo apptactionsValue = actions.next();
        boolean skipMenuItem = false;
        if(apptactionsValue!= null){
         String selection = "[";
         String comma = "";
         // Builds the selection text; ids a and b give [a,b].
         for(int i=0; i<selectedBuckets.length; i++){
          if (selectedBuckets[i].contains("ID")){
           skipMenuItem = true;
          break;
         }
          selection+= comma + selectedBuckets[i];
          comma = ",";
         }
        selection+= "]";
        
        
        if (skipMenuItem == false){
           TMenuItem item = popupmenu.newItem(apptactionsValue.getTitle(), apptactionsValue.getActionName());
           item.Values.put("eventtargetid", creator.getId());
           item.Values.put("projectid", projectId);
           item.Values.put("activityid", selectedBuckets);
           item.Values.put("skdobjectname", apptactionsValue.getObjectName());
           item.Values.put("objectname", apptactionsValue.getObjectName());
           item.Values.put("actionname", apptactionsValue.getActionName());
           item.Values.put("title", apptactionsValue.getDialogName());
           // The count of selected ids, sent as a string.
           item.Values.put("selectedrows", selectedBuckets.length + "");
           item.Values.put("dialogname", apptactionsValue.getDialogName());
           item.Values.put("uniqueid", selectedBuckets);
           item.Values.put("selection", selection);
          
        }
      }
      }
    } catch (Throwable e) {
    }
  }
  
  /**
   * Null when the bean has no application.
   */
  public String getAppName() {
    if (app != null) {
      return app.getApp();
    }
    return null;
  }
  
  /**
   * Message group that label(key) reads from.
   */
  public static final String APPTBOOK_MSG_GROUP = "apptbook";
  /**
   * Message group for the weather and authorization texts in getOptions.
   */
  public static final String SCHEDULER_MSG_GROUP = "scheduler";
  /**
   * System property holding the window size in days.
   */
  public static final String APPTBKMGRWINDOWSIZE = "apptBookMgrWindowSize";

}
