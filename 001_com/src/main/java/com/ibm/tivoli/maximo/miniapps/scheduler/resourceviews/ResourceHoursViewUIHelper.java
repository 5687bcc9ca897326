/*
 * Builds the layout JSON for a read-only tree grid with a Gantt chart that shows resource hours,
 * and builds the HTML tooltip for one resource row at a chosen date. The getLayoutUI overloads
 * chain from a Future, to a model, to a model plus date range. The last one sets grid options,
 * fixed columns and hidden availability and load columns, then hands off to
 * configureAvailabilities and configureGantt. The hidden column names from availGroupName and
 * loadGroupName must match the names toCSVString builds for the Gantt availability settings.
 * getTooltipForDate finds the resource, gathers shift or bucket data, hours and capacity figures,
 * and fills a template through text resolvers.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.scheduler.AbstractTreeGridMiniAppBean;
import com.ibm.tivoli.maximo.miniapps.scheduler.BaseTreeGridMiniAppBean;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIHelper;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIOptions;
import com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data.AlternateAvailHashMap;
import com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data.ResourceData;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.BucketTextResolver;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.DynamicTooltip;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.GenericTextResolver;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.ResourceTextResolver;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.ShiftTextResolver;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridColumn;
import com.ibm.tivoli.maximo.miniapps.treegrid.UIBuilder;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.IMXResource;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.SKDUIInfo;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.DateRangeWithValue;
import com.ibm.tivoli.maximo.util.Range;
import com.ibm.tivoli.maximo.util.TextReplacement;
import com.ibm.tivoli.maximo.util.buckets.AbstractShiftBucketDataSet;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import psdi.iface.mic.MicUtil;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.session.WebClientSession;

/**
 * This class is responsible for setting up the User Interface for the Resource Hours tab
 *
 * @see {@link AbstractTreeGridMiniAppBean}
 *
 */
public class ResourceHoursViewUIHelper {

    
    /**
     * Column ids used as keys in the grid model; COL_DESCRIPTION is also the tree column and
     * COL_RESOURCE names the row definition.
     */
    public static final String COL_ID = "id";
    public static final String COL_RESOURCE = "CRAFT";
    public static final String COL_DESCRIPTION = "name";
    public static final String COL_LOAD = "load";
    public static final String COL_AVAIL = "avail";
    public static final String COL_COMMON = "common";

    /**
     * Reads the "skd.avail.overlap" property, false when unset. When true, getLayoutUI adds one
     * avail/load column pair per model shift; otherwise it adds a single pair for the "common"
     * group.
     */
    public static boolean useOverlappingAvails() throws MXApplicationException {
        return MicUtil.getBooleanProperty("skd.avail.overlap", false);
    }

    /**
     * Prefixes the group with COL_AVAIL, so "DAY" gives "availDAY"; toCSVString builds the same
     * names, so the two must change together.
     */
    public static String availGroupName(String shift) {
        return COL_AVAIL + shift;
    }
    public static String loadGroupName(String shift) {
        return COL_LOAD + shift;
    }

    /**
     * @param sess - WebClientSession from where the sesion information is taken
     * @param bean - Instance of MiniAppBean
     * @param uiOptions - UIOptions class with Gantt Options
     * @param skdUIInfo - SKDUIInfo class with information about the chart & ui
     * @param modelFuture - Future that will provide the Gantt Model once available
     * @return User Interface to display in the front-end
     * @throws Exception
     */
    public static JSONObject getLayoutUI(WebClientSession sess, BaseTreeGridMiniAppBean bean, UIOptions uiOptions, SKDUIInfo skdUIInfo, Future modelFuture) throws Exception {
        // Blocks until the Future completes. An interrupt or a failed computation propagates
        // through the Exception clause, and the result is cast to IMXGanttModel unchecked.
        return getLayoutUI(sess, bean, uiOptions, skdUIInfo, (IMXGanttModel) modelFuture.get());
    }

    /**
     * @param sess - WebClientSession from where the sesion information is taken
     * @param bean - Instance of MiniAppBean
     * @param uiOptions - UIOptions class with Gantt Options
     * @param skdUIInfo - SKDUIInfo class with information about the chart & ui
     * @param model - The IMXGanttModel to display in the chart
     * @return User Interface to display in the front-end
     * @throws Exception
     */
    public static JSONObject getLayoutUI(WebClientSession sess, BaseTreeGridMiniAppBean bean, UIOptions uiOptions, SKDUIInfo skdUIInfo, IMXGanttModel model) throws Exception {
        // Uses the model's own project start and end as the date range.
        return getLayoutUI(sess, bean, uiOptions, skdUIInfo, model, model.getProjectStartEnd());
    }

    /**
     * @param sess - WebClientSession from where the sesion information is taken
     * @param bean - Instance of MiniAppBean
     * @param uiOptions - UIOptions class with Gantt Options
     * @param skdUIInfo - SKDUIInfo class with information about the chart & ui
     * @param model - The IMXGanttModel to display in the chart
     * @param projectDates - the date range that the Gantt should display
     * @return User Interface to display in the front-end
     * @throws Exception
     */
    public static JSONObject getLayoutUI(WebClientSession sess, AbstractTreeGridMiniAppBean bean, UIOptions uiOptions, SKDUIInfo skdUIInfo, IMXGanttModel model, Range<Date> projectDates) throws Exception {
        // The builder gathers every section of the layout and is itself returned as the JSON
        // result at the end.
        UIBuilder builder = new UIBuilder();

        GanttUtil.addCommonActions(builder, uiOptions);
        GanttUtil.addCommonCFG(sess, builder.Cfg(), uiOptions, bean);
        GanttUtil.addCommonLangCFG(builder, sess.getUserInfo(), skdUIInfo);
        GanttUtil.setCommonPrintExportMenuOptions(builder, sess.getUserInfo());
        GanttUtil.addTreeDef(builder.Def());
        // Turns off auto update, editing, copying and deleting, so the grid is display only.
        builder.Cfg().put("AutoUpdate", 0);
        builder.Cfg().put("CenterMessage", 1);
        builder.Cfg().put("Editing", 0);
        builder.Cfg().put("Copying", 0);
        builder.Cfg().put("Deleting", 0);

        // The tree is drawn in the Description column, as MainCol names it.
        builder.Cfg().put("GroupTree", 1); 
        builder.Cfg().put("MainCol", COL_DESCRIPTION);

        GanttUtil.createAndAddToolbar(builder, uiOptions);
        GanttUtil.setLeftPanelOptions(builder.Panel(), uiOptions);

        // Extra locked columns go in the left section in the order given; a header label is set
        // only when the column has one.
        if (uiOptions.additionalLockedColumns.size() > 0) {
            for (TreeGridColumn c : uiOptions.additionalLockedColumns) {
                JSONObject Col = builder.addLeftCol();
                Col.putAll(c.getColumnModel());
                if (c.getLabel() != null) {
                    builder.Header().put(c.getId(), c.getLabel());
                }
            }
        }

        JSONObject col = null;
        // The ID column exists but is hidden. Description alone gets CanHide 0, so the user can't
        // hide the tree column.
        col = hide(builder.addCol(COL_ID, "ID"));
        col = GanttUtil.ColMoveInSectionOnly(col);
        col = builder.addCol(COL_RESOURCE,"Resources");
        col = GanttUtil.ColMoveInSectionOnly(col);
        col = builder.addCol(COL_DESCRIPTION, "Description");
        col = GanttUtil.ColMoveInSectionOnly(col);
        col.put("CanHide", 0);

        // The same list drives the hidden columns below and the Gantt availability settings, so
        // both stay aligned.
        List<String> groups = useOverlappingAvails() ? model.getShifts() : Arrays.asList(COL_COMMON);
        for (String group : groups) {
            // Each group gets a hidden avail and load column holding the data the Gantt
            // availability reads. They are left out of print and export and can't be toggled by
            // the user.
            col = hide(builder.addCol(availGroupName(group)));
            col = GanttUtil.ColMoveInSectionOnly(col);
            col.put("CanPrint", 0);
            col.put("CanExport", 0);
            col.put("CanHide", 0);

            col = hide(builder.addCol(loadGroupName(group)));
            col = GanttUtil.ColMoveInSectionOnly(col);
            col.put("CanPrint", 0);
            col.put("CanExport", 0);
            col.put("CanHide", 0);
        }

        // Runs after every left and middle column is added, so all of them get auto-expand
        // settings.
        UIHelper.setAutoExpand(builder.Cols(), builder.Header());

        JSONObject Gantt = builder.addGantt();

        
        // Must use the same groups as the column loop, since the availability settings name those
        // columns.
        configureAvailabilities(Gantt, groups);

        Gantt.put("GanttPaging", true); 
        Gantt.put("GanttPagingFixed", 6); 
        Gantt.put("GanttHeaderPaging1", 1); 
        Gantt.put("GanttHeaderPaging2", 1); 
        Gantt.put("GanttHeaderPaging3", 1); 
        Gantt.put("GanttHeaderPaging4", 1); 
        Gantt.put("GanttSizeFit", "0"); 

        // An empty GanttMenu string leaves the chart without its own menu.
        Gantt.put("GanttMenu", ""); 
        // The Gantt section is filled before the right-column auto-expand is set on the next line.
        configureGantt(bean, model, projectDates, Gantt, builder, uiOptions, skdUIInfo);

        UIHelper.setAutoExpand(builder.RightCols(), builder.Header(), "_gresizer");

        // Row definition for resource rows, named after COL_RESOURCE, with a craft icon for the
        // name.
        JSONObject Def = builder.addDef();
        Def.put("Name", COL_RESOURCE);
        Def.put("nameIcon", "miniapps/scheduler/tr_craft.gif");
        Def.put("nameIconWidth", 30);

        // Adds a filter row to the head section; its visibility comes from the UI options.
        JSONObject Filter = new JSONObject();
        builder.Head().add(Filter);
        Filter.put("Kind", "Filter");
        Filter.put("Visible", uiOptions.filterVisible);
        builder.Cfg().put("VisibleLap", 0); 
        builder.Cfg().put("ExpandedLap", 0);
        builder.Cfg().put("ColsLap", 0); 
        builder.Cfg().put("ColsPosLap", 0); 
        builder.Cfg().put("WidthLap", 1); 
        builder.Cfg().put("GanttLap", 1); 
        builder.Cfg().put("AutoSortLap", 1); 
        builder.Cfg().put("GroupLap", 1); 
        builder.Cfg().put("GroupedLap", 1); 
        builder.Cfg().put("HoverLap", 1); 
        builder.Cfg().put("ScrollLeftLap", 1); 
        builder.Cfg().put("SectionWidthLap", 1); 
        builder.Cfg().put("PrintLap", 1); 
        builder.Cfg().put("ResizingMainLap", 1); 
        builder.Cfg().put("ScrollTopLap", 1); 
        builder.Cfg().put("SearchLap", 1); 
        builder.Cfg().put("SearchedLap", 1); 
        builder.Cfg().put("ShowDragLap", 1); 
        builder.Cfg().put("SortLap", 1); 
        builder.Cfg().put("SortIconsLap", 1); 
        builder.Cfg().put("SortedLap", 1); 
        builder.Cfg().put("StyleLap", 1); 
        builder.Cfg().put("CheckIntervalLap", 1); 

        return builder;
    }

    /**
     * Builds a comma separated list of all avail entries followed by all load entries,
     * each made of the prefix and, when useGroup is set, the group name.
     */
    private static String toCSVString(List<String> groups, String availPrefix, String loadPrefix, boolean useGroup) {
        // Avail and load entries are collected apart so all avail entries come before all load
        // entries. Each entry is written with a leading comma that substring(1) drops later.
        StringBuffer avail = new StringBuffer();
        StringBuffer load = new StringBuffer();
        StringBuffer result = new StringBuffer();
        // Null or empty groups leave both buffers empty and the result is "".
        if (groups != null && !groups.isEmpty()) {
            String groupName = "";
            for (String group : groups) {
                // When useGroup is false groupName stays "", so only the prefix repeats, once per
                // group.
                if (useGroup) {
                    groupName = group;
                }
                avail.append(String.format(",%s%s", availPrefix, groupName));
                load.append(String.format(",%s%s", loadPrefix, groupName));
            }
        }
        if (avail.length() > 0) {
            // Example: groups [A, B] with prefixes avail/load and useGroup true gives
            // "availA,availB,loadA,loadB".
            result.append(avail.substring(1)).append(",").append(load.substring(1));
        }
        return result.toString();
    }

    /**
     * Writes three lists that line up by position. For groups [A, B] they are
     * "availA,availB,loadA,loadB", "Yellow,Yellow,Blue,Blue" and "1,1,2,2", so every avail column
     * gets Yellow and 1 and every load column gets Blue and 2.
     */
    private static void configureAvailabilities(JSONObject Gantt, List<String> groups) {
        Gantt.put("GanttAvailability", toCSVString(groups, COL_AVAIL, COL_LOAD, true));

        Gantt.put("GanttAvailabilityJoin", 0); 
        
        Gantt.put("GanttAvailabilityClass", toCSVString(groups, "Yellow", "Blue", false)); 
        Gantt.put("GanttAvailabilityTransparent", 2); 
        Gantt.put("GanttAvailabilityTextRepeat", 5000); 
        Gantt.put("GanttAvailabilityHPos", toCSVString(groups, "1", "2", false)); 
    }

    /**
     * Changes the column object in place and returns the same object, so calls can be chained with
     * builder.addCol.
     */
    public static JSONObject hide(JSONObject col) {
        col.put("Visible", false);
        return col;
    }

    /**
     * Uses the model's own project start and end as the date range.
     */
    public static void configureGantt(BaseTreeGridMiniAppBean bean, IMXGanttModel model, JSONObject Gantt, UIBuilder builder, UIOptions options, ISKDUIInfo uiInfo) throws MXException, IOException {
        configureGantt(bean, model, model.getProjectStartEnd(), Gantt, builder, options, uiInfo);
    }

    /**
     * This will configure the Gantt in the User Interface with all the information such as start date, end date and other elements
     *
     * @param bean
     * @param model
     * @param projectDates
     * @param Gantt
     * @param builder
     * @param options
     * @param uiInfo
     * @throws MXException
     * @throws IOException
     */
    public static void configureGantt(AbstractTreeGridMiniAppBean bean, IMXGanttModel model, Range<Date> projectDates,
            JSONObject Gantt, UIBuilder builder, UIOptions options, ISKDUIInfo uiInfo) throws MXException, IOException {
        // Work period data is built from the model's shifts and the bean's scheduler properties.
        // Then come the common Gantt settings, start and end in the bean's time zone, zoom levels
        // and locale formats.
        GanttUtil.addWorkPeriodInfo(Gantt, model, bean.getSchedulerProperties(), model.getShifts());
        GanttUtil.addCommonGantt(Gantt, options);
        GanttUtil.addCommonGanttStartEnd(Gantt, model, bean.getTimeZone(), true);       
        GanttUtil.addGanttZooms(builder, uiInfo, options, bean, Gantt);
        GanttUtil.updateFormatForLocale(builder.Format(), bean.getUserInfo(), uiInfo);
    }

    /**
     * Returns null when the resource isn't found, when load and availability are both zero or
     * less, when the template can't be loaded, or on an IOException; otherwise the filled tooltip.
     * Other checked exceptions propagate.
     */
    public static DynamicTooltip getTooltipForDate(AbstractTreeGridMiniAppBean bean, IMXGanttModel model, String id, Date d) throws MXException, RemoteException, InterruptedException, ExecutionException {
        
        Log.debug("Fetching Resource Hours ToolTip for Date: {}, for Row: {}", d, id);
        try {
            IMXResource res = null;
            // The resource is looked up by id in a way that depends on the model type. A model of
            // neither type leaves res null, which ends in the not-found log.
            if (model instanceof Schedule) {
                res = ((Schedule)model).getResourceManager().getResourceForId(id);
            }else if (model instanceof MXGanttModel) {               
                res = (IMXResource) GanttUtil.findResourceById(id, ((MXGanttModel)model).getRootResource(), (MXGanttModel)model);
            }

            if (res != null) {
                // Shift data is taken from the resource first. Only when it has none is the
                // project-level shift data for the date used, and it may still be null.
                AbstractTreeGridMiniAppBean.ShiftInfo shiftInfo = bean.getShiftWorkPeriodInfoForDate(res, model, d);
                if (shiftInfo == null) {
                    Log.debug("No Shift Information at the resource level, will check the project level");                
                    shiftInfo = bean.getShiftWorkPeriodInfoForDate(model, d);
                    if (shiftInfo == null) {
                        Log.debug("No Shift Info for Date: {}", d);
                    }
                }

                ResourceData chartData = ResourceHoursViewModelHelper.getResourceChartData(res);

                AbstractTreeGridMiniAppBean.BucketInfo bucketInfo = null;
                // Bucket data is used only when both data sets exist, the availability set is a
                // shift bucket set, and it has an entry for the date's key. Otherwise bucketInfo
                // stays null and the shift resolver is used below.
                if (chartData.availabilityDataSet != null && chartData.loadDataSet != null
                        && AbstractShiftBucketDataSet.class.isInstance(chartData.availabilityDataSet)) {
                    AbstractShiftBucketDataSet bucketDs = (AbstractShiftBucketDataSet) chartData.availabilityDataSet;
                    String key = bucketDs.calculateKey(d);
                    DateRangeWithValue result = bucketDs.get(key);
                    if (result != null) {
                        bucketInfo = new AbstractTreeGridMiniAppBean.BucketInfo();
                        bucketInfo.dateRange = result;
                        bucketInfo.bucketDataSet = bucketDs;
                    }
                }

                double avail = 0.0;
                double load = 0.0;                    
                // The alternate-availability map depends on the project name, the user's
                // connection key and whether the model enables alternate availability; it feeds
                // the availability figure on the next line.
                AlternateAvailHashMap alternateAvailHashMap = ResourceHoursViewModelHelper.getAlternateAvailHashMap(model.getProjectName(), bean.getUserInfo().getConnectionKey(), model.isAlternateAvailEnabled());

                avail = chartData.getAvailableHoursData(model, res, bean.getUserInfo(), d, alternateAvailHashMap);
                load = chartData.getLoadHoursData(model, res, bean.getUserInfo(), d);

                // A row with no load and no availability on this date gets no tooltip.
                if (load > 0.0 || avail > 0.0) {
                    double laborcrew=0;
                    double addcapacity=0;
                    double addcapacityqtt=0;
                    
                    AbstractTreeGridMiniAppBean.ShiftInfo breakInfo = bean.getShiftBreakInfoForDate(res, model, d);
                    IMXActivity modavail = bean.getModAvailForDate (res, model, d );
                    
                    // Additional capacity is worked out first because the capacity quantity
                    // depends on it; the labor crew total depends on availability and shift data.
                    addcapacity = chartData.getAdditionalCapacity(load, avail);
                    laborcrew = chartData.getLaborCrewTotalhours(avail, shiftInfo);
                    addcapacityqtt = chartData.getAdditionalCapacityQuantity(addcapacity, shiftInfo);
                    
                    DynamicTooltip tt = new DynamicTooltip();

                    String template = "load_and_avail_tooltip_template";
                    // Tool items, identified by the _OBJECTNAME property, use their own template;
                    // every other resource uses the load and availability template.
                    String objName = (String)res.getProperty("_OBJECTNAME"); 
                    if ("TOOLITEM".equalsIgnoreCase(objName)) {
                        template = "tool_load_and_avail_tooltip_template";
                    }
                    String tip = bean.loadTooltip(template);                    
                    
                    if (tip == null) {
                        Log.warn("Failed to load tooltip {}", template);
                        return null;
                    }
                    // The anonymous subclass makes the resolver format dates as UTC.
                    GenericTextResolver resv = new GenericTextResolver(model, bean.getUserInfo()) {

                        @Override
                        protected boolean formatDateAsUTC() {
                            return true;
                        }                            
                    };
                    // tool items show plain numbers, everything else is shown as hours:minutes
                    if ("TOOLITEM".equalsIgnoreCase(objName)) {
                        resv.put("load", load);
                        resv.put("avail", avail);
                    } else {
                        resv.put("load", formatHHmm(load));
                        resv.put("avail", formatHHmm(avail));
                    }
                    // The capacity values are set only when additional capacity is positive. The
                    // quantity is rounded to a whole number, so 2.6 shows as "3".
                    if (addcapacity>0) {
                        if ("TOOLITEM".equalsIgnoreCase(objName)) {
                            resv.put("addcapacity",addcapacity);
                        } else {
                            resv.put("addcapacity", formatHHmm(addcapacity));
                        }
                        resv.put("addcapacityqtt", String.format ("%.0f" ,addcapacityqtt));
                    }
                    
                    // Labor crew is shown only when positive, rounded to a whole number like the
                    // quantity.
                    if (laborcrew>0) {
                        resv.put ("laborcrew", String.format ("%.0f", laborcrew));
                    }
                    
                    // Bucket data takes the place of shift, break and modified-availability data
                    // when a bucket was found for the date. Resource data is added in both cases.
                    if (bucketInfo == null) {
                        resv.addResolverData(new ShiftTextResolver(shiftInfo, breakInfo, modavail, model, bean.getUserInfo()));
                    }else {
                        resv.addResolverData(new BucketTextResolver(bucketInfo, model, bean.getUserInfo()));
                    }
                    resv.addResolverData(new ResourceTextResolver(res, model, bean.getUserInfo()));
                    // The template is filled with the values put on the resolver and the data from
                    // the added resolvers.
                    TextReplacement repl = TextReplacement.newPrefixDollarTextReplacement(resv);
                    tt.htmlTip = repl.doReplacements(tip);
                    
                    Log.debug("TEMPLATE {}", tt.htmlTip);
                    return tt;
                    
                }else {
                    Log.debug("Load and Availability was 0 for {}" ,id);
                }            
            } else {
                Log.debug("Failed to find resourse {} in model {}", id, model.getProjectId());
            }
        } catch (IOException e) {
            Log.error("Failed to create Tooltip", e);
        }

        return null;
    }
    
    /**
     * Formats a number of minutes as hours and minutes. For example, 150.0 gives "2:30" and 45.0
     * gives "00:45". Minutes are rounded up, so 59.5 gives "1:00". Minutes are zero-padded, so
     * 65.0 gives "1:05". For negative input both parts carry the sign, so -90.0 gives "-1:-30".
     */
    public static String formatHHmm(double value) {
        // Rounding up happens before the split, so 59.5 becomes 60, giving 1 hour and 0 minutes.
        int totalMinutes = (int) Math.ceil(value);
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        
        String hoursStr = null;
        String minutesStr = null;
        
        if (minutes == 0) {
            minutesStr = "00";
        }else {
            minutesStr = String.format("%02d", minutes);
        }
        // Zero hours shows as "00"; a nonzero hour count is not padded, so 5 hours stays "5".
        if (hours == 0) {
            hoursStr = "00"; 
        }else {
            hoursStr = String.valueOf(hours);
        }
        
        return String.format("%s:%s", hoursStr, minutesStr); 
    }
}
