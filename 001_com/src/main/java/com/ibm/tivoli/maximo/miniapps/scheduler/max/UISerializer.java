/*
 * Builds the JSON UI configuration for a tree-grid Gantt scheduler view from a Schedule. buildUI
 * wraps the helper's base UI JSON in a UIBuilder and runs a fixed sequence of builders that fill
 * the toolbar, common config, columns and header, Gantt settings, zoom levels, calendars and the
 * info and pager row. Every builder writes into the same UIBuilder, and that UIBuilder is what
 * buildUI returns. The option and bean suppliers are only called inside the builders, so they must
 * yield values by the time buildUI runs. Columns listed in schedulerPlusFieldsMap are rendered
 * only when the Scheduler Plus license is enabled.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.max;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.scheduler.AbstractTreeGridMiniAppBean;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIHelper;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIOptions;
import com.ibm.tivoli.maximo.miniapps.treegrid.UIBuilder;
import com.ibm.tivoli.maximo.skd.SchedulerLicenses;
import com.ibm.tivoli.maximo.skd.max.model.Column;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.model.MXPropertyUtil;
import com.ibm.tivoli.maximo.skd.model.SKDUIInfo;
import com.ibm.tivoli.maximo.skd.util.ColUtils;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.DateRange;
import com.ibm.tivoli.maximo.util.Supplier;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import psdi.app.common.DateUtility;
import psdi.util.MXException;

public class UISerializer {

  /**
   * Column ids, stored with key equal to value, that need the Scheduler Plus license; only
   * containsKey is ever used on this map.
   */
  private Map<String, String> schedulerPlusFieldsMap = new HashMap<String, String>();
  Supplier<UIOptions> options;
  Supplier<AbstractTreeGridMiniAppBean> bean;

  public UISerializer(Supplier<UIOptions> optionsSupplier, Supplier<AbstractTreeGridMiniAppBean> beanSupplier) {
    schedulerPlusFieldsMap.put("PCACTHRS", "PCACTHRS");
    schedulerPlusFieldsMap.put("PCPHYS", "PCPHYS");
    schedulerPlusFieldsMap.put("PCTASKCOMP", "PCTASKCOMP");
    schedulerPlusFieldsMap.put("EARLYSTART", "EARLYSTART");
    schedulerPlusFieldsMap.put("EARLYFINISH", "EARLYFINISH");
    schedulerPlusFieldsMap.put("LATESTART", "LATESTART");
    schedulerPlusFieldsMap.put("LATEFINISH", "LATEFINISH");
    schedulerPlusFieldsMap.put("FLOATVAL", "FLOATVAL");
    schedulerPlusFieldsMap.put("CRITICAL", "CRITICAL");
    schedulerPlusFieldsMap.put("WTALERT", "WTALERT");

    options = null;
    options = optionsSupplier;

    bean = beanSupplier;

  }

  /**
   * buildGanttConfig runs before buildZoomConfig and buildShiftAndCalendars, and all three write
   * into the same object returned by ui.Gantt(). So GanttZoom, GanttZoomDate and the work-period
   * info are added after the common Gantt settings.
   */
  public JSONObject buildUI(Schedule schedule, UISerializationHelper helper) {

    JSONObject baseUI = helper.getBaseUIJson();
    UIBuilder ui = new UIBuilder(baseUI);
    buildToolbarConfig(ui, schedule);
    buildCommonConfig(ui, schedule);
    buildCommonDefConfig(ui, schedule);
    buildTableConfig(ui, schedule);
    buildGanttConfig(ui, schedule, helper);
    buildZoomConfig(ui, schedule, helper);
    buildShiftAndCalendars(ui, schedule, helper);
    buildInfoRow(ui, schedule, helper);

    return ui;
  }

  private void buildCommonDefConfig(UIBuilder ui, Schedule schedule) {

  }

  private void buildToolbarConfig(UIBuilder ui, Schedule schedule) {
    JSONObject toolbar = ui.Toolbar();
    GanttUtil.addToolbarIcons(toolbar, options.get());
  }

  void buildInfoRow(UIBuilder data, Schedule schedule, UISerializationHelper helper) {
    GanttUtil.buildInfoRow(data, schedule, options.get());
    // The PAGER solid row is cast to JSONObject and must already exist in the UI when this runs.
    // Its visibility comes from the gsmax.pagerrow.enabled option.
    JSONObject pager = (JSONObject) data.getSolid("PAGER");
    pager.put("Visible", MXPropertyUtil.getBoolean(options.get().getProperty("gsmax.pagerrow.enabled")));
  }

  void buildShiftAndCalendars(UIBuilder ui, Schedule schedule, UISerializationHelper helper) {

    JSONObject gantt = ui.Gantt();
    GanttUtil.addWorkPeriodInfo(gantt, schedule, schedule.getProperties(),
        schedule.getShifts());
    JSONArray calendars = ui.Calendars();

    JSONObject shiftExcludes = new JSONObject();
    shiftExcludes.put("Name", "ShiftsInclude");
    // The calendar is named ShiftsInclude, and its Exclude value holds the schedule's merged
    // shifts as converted by getMergedShiftsAsInclude for the current user.
    shiftExcludes.put("Exclude", GanttUtil.getMergedShiftsAsInclude(schedule, bean.get().getUserInfo()));
    calendars.add(shiftExcludes);

  }

  void buildZoomConfig(UIBuilder ui, Schedule schedule, UISerializationHelper helper) {

    // Zoom levels span the calculated project min/max range. The snap interval falls back to 15
    // minutes when the property is not set.
    ui.Zoom().addAll(GanttUtil.createZooms(schedule.getCalculatedProjectMinMax(),
        PropertyUtil.getIntProperty(helper, "gantt.view.snap-to-interval-mins", 15)));
    JSONArray zoomList = ui.Zoom();
    // The middle zoom level is the initial one: with 5 levels, 5/2 = 2 selects the third; with 4
    // levels it selects index 2. An empty list would make get(0) throw IndexOutOfBoundsException.
    int pos = (zoomList.size() / 2);
    ui.Gantt().put("GanttZoom", ((JSONObject) zoomList.get(pos)).get("Name"));
    // The initial scroll position is the actual project start minus 120 minutes, converted in the
    // user's time zone.
    ui.Gantt().put(
        "GanttZoomDate",
        GanttUtil.toTreeGridDate(DateUtility.addMinutes(schedule.getActualProjectStartEnd().getStart(), -120),
            helper.getUserTimeZone()));
  }

  void buildTableConfig(UIBuilder ui, Schedule schedule) {

    // Clearing first means columns from the base UI JSON are replaced entirely by the schedule's
    // table config.
    ui.Cols().clear();
    Log.debug("Rendering {} Columns and {} Locked Columns", schedule.getTableConfig().getColumns().size(), schedule
        .getTableConfig().getLockedColumns().size());
    JSONObject filter = ui.Filter();
    for (Column column : schedule.getTableConfig().getColumns()) {
      // A column is skipped entirely, filter menu included, only when its id is a Scheduler Plus
      // field and the license is off. For example, CRITICAL is omitted without the license.
      if (!schedulerPlusFieldsMap.containsKey(column.getId()) || SchedulerLicenses.get().isSchedulerPlusEnabled()) {
        addColumn(schedule, ui.Cols(), column, ui.Header());

        /** Add Default column Filter Options **/
        if (column.canFilter()) {
          // Filter menu keys are the column id plus "MenuItems", e.g. "nameMenuItems", with menu
          // items chosen by the column's data type.
          filter.put(column.getId() + "MenuItems",
              UIHelper.getTGFilterMenuForTypeAsString(column.getDataType()));

        }
      }
    }
    UIHelper.setAutoExpand(ui.Cols(), ui.Header(), "_resizer");
  }

  /**
   * Appends one column definition to cols and its label to header. Width is the column's own width
   * when positive, 200 for the "name" column otherwise, and left unset for any other column.
   */
  public void addColumn(Schedule schedule, JSONArray cols, Column column, JSONObject header) {
    JSONObject col = new JSONObject();
    cols.add(col);
    GanttUtil.ColMoveInSectionOnly(col);
    col.put("Name", column.getId());
    if (column.getWidth() > 0) {
      col.put("Width", column.getWidth());
    } else {
      if ("name".equalsIgnoreCase(column.getId())) {
        col.put("Width", 200);
      }
    }

    // The UI info is loaded again for every column. On MXException or IOException it stays null,
    // and date columns get the "h" format instead of the user's formats.
    SKDUIInfo skdUIInfo = null;
    try {
      skdUIInfo = bean.get().loadSKDUIInfo();
    } catch (MXException | IOException e) {
      // fall back to the default formats below
    }

    // Data type 3 gets the user's short date format. Data type 4 gets the user's display date-time
    // pattern after it is sanitized for the grid. Other types set no Format here.
    if (column.getDataType() == 3) {
      if (skdUIInfo != null) {
        col.put("Format", GanttUtil.getShortDateFormat(skdUIInfo));
        col.put("EditFormat", GanttUtil.getShortDateFormat(skdUIInfo));
      } else {
        col.put("Format", "h"); // default H8Short Date howto - set to short date
        col.put("EditFormat", "h");
      }
    } else if (column.getDataType() == 4) {
      if (skdUIInfo != null) {
        String dateTimeFormat = GanttUtil.sanitizeDateTimeFormatForTreeGrid(skdUIInfo.getSKDUserLocaleData()
                                .getDisplayDateTimePattern());
        col.put("Format", dateTimeFormat);
        col.put("EditFormat", dateTimeFormat);
      } else {
        col.put("Format", "h");// default H8Short Date howto - set to short date
        col.put("EditFormat", "h");
      }
    }
    String dType = ColUtils.getTreeGridTypeFromDataType(column.getDataType());
    col.put("Type", dType);

    if (column.canGroup()) {
      col.put("CanGroup", 2);// Group button on column head
    } else {
      col.put("CanGroup", 0);// Group button on column head
    }

    col.put("CanSort", column.canSort());// Sort ASC/DESC buttons on column head
    col.put("CanFilter", column.canFilter());
    col.put(column.getId() + "Tip", column.getLabel());
    // This reads the Type taken from ColUtils, before the Float override further down.
    if ("Text".equals(col.get("Type"))) {
      col.put("CaseSensitive", false); // Case insensitive text search
    }

    if (!column.canEdit()) {
      col.put("CanEdit", 0);// default CanEdit is Full Editing functionality
    } else {
      col.put("CanEdit", 1);
    }
    col.put("Visible", column.isVisible());
    if (!column.canHide()) {
      col.put("CanHide", 0);
    } else {
      col.put("CanHide", 1);
    }
    // Uses dType, so for the percentage columns retyped below, CanEmpty depends on their ColUtils
    // type rather than on Float.
    if ("Int".equals(dType) || "Float".equals(dType)) {
      col.put("CanEmpty", 1);
    }
    col.put("CanPrint", 1);
    col.put("CanExport", 1);

    /**
     * in order to get some of these fields as a float without commas since grid is set default to Int
     **/
    if ("PCPHYS".equalsIgnoreCase(column.getId()) || "PCACTHRS".equalsIgnoreCase(column.getId())
        || "PCTASKCOMP".equalsIgnoreCase(column.getId())) {
      // Overrides both the Type from ColUtils and any Format set above for the PCPHYS, PCACTHRS
      // and PCTASKCOMP columns.
      col.put("Type", "Float");
      col.put("Format", "#");
    }
    
    header.put(column.getId(), column.getLabel());

    // Tree level icons go into the header only for the "name" column, and only when
    // treeIconsInHeader is positive.
    if ((options.get().treeIconsInHeader > 0) && ("name".equalsIgnoreCase(column.getId()))) {
      header.put(column.getId() + "Levels", options.get().treeIconsInHeader);
      header.put(column.getId() + "MinLevels", options.get().minTreeIconsInHeader);
    }
    Log.debug("Rendered: {}", column.getId());
  }

  void buildCommonConfig(UIBuilder ui, Schedule schedule) {
    // A failure in any of these calls is printed and swallowed, so buildUI continues with whatever
    // Cfg entries were written before the exception.
    try {
      GanttUtil.addCommonCFG(bean.get().getClientSession(), ui.Cfg(), options.get(), bean.get());
      ui.Cfg().put("ChildPartMin", options.get().minTreeIconsInHeader);
      GanttUtil.addCommonLangCFG(ui, bean.get().getUserInfo(), bean.get().loadSKDUIInfo());
    } catch (MXException | IOException e) {
      e.printStackTrace();
    }

  }

  // set the gantt defaults from the View's props and the gantt's callRange and tree range
  void buildGanttConfig(UIBuilder ui, Schedule schedule, UISerializationHelper helper) {
    JSONObject gantt = ui.Gantt();
    // Common Gantt settings are applied first, then start and end dates derived from the schedule
    // in the user's time zone.
    GanttUtil.addCommonGantt(gantt, options.get());
    /* Gather Dates */
    DateRange projectStartEnd = schedule.getProjectStartEnd();
    DateRange projectMinMax = schedule.getCalculatedProjectMinMax();
    GanttUtil.addCommonGanttStartEnd(gantt, schedule, helper.getUserTimeZone());
    // In debug mode, keys prefixed with -MX- carry the raw date ranges as strings for inspection
    // in the client JSON.
    if (Log.isDebug()) {
      gantt.put("-MX-ProjectStartEndDates", String.valueOf(projectStartEnd));
      gantt.put("-MX-ActualProjectStartEndDates", String.valueOf(schedule.getActualProjectStartEnd()));
      gantt.put("-MX-CalendarStartEndDates", String.valueOf(schedule.getCalendarStartEnd()));
      gantt.put("-MX-ProjectMinMaxDates", String.valueOf(projectMinMax));
    }
    // The background comes from the gantt.background schedule property, defaulting to #F0F0F0.
    gantt.put("GanttColor", schedule.getProperties().getProperty("gantt.background", "#F0F0F0"));
    gantt.put("GanttComplete", GanttUtil.getGanttComplete(schedule));

  }

}
