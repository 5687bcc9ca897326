/*
 * Turns a scheduler Gantt model into the JSON configuration object that a tree grid with an
 * attached Gantt chart is built from. The single entry point, getTreeGridUI, waits for the model
 * and then fills one UIBuilder root in sections: Cfg, calendars, row definitions, left, main and
 * right columns, header, filter row, group bar, pagers and toolbar. Column metadata comes from the
 * model's config info and passes through the visibility, license and edit rules below before
 * becoming a column object. getTreeGridUI stores the options and bean in fields that the protected
 * hooks later read, so those hooks rely on it having been called first. Subclasses can override
 * the protected def and column hooks to change run behaviour or add columns.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridColumn;
import com.ibm.tivoli.maximo.miniapps.treegrid.UIBuilder;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ColUtils;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.DateRange;
import com.ibm.tivoli.maximo.util.Range;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeInterval;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Future;

import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.logging.FixedLoggers;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.session.WebClientSession;

/**
 * ILOG Gantt to TreeGrid UI builder.
 */
public class ILogGanttModelToTreeGridUIBuilder {
	/**
	 * Used only as a set of property names whose columns are dropped when the SCHEDULER_PLUS
	 * license is absent; each key maps to itself and is filled in the constructor.
	 */
	private Map<String, String> schedulerPlusFieldsMap = new HashMap<String, String>();

	public static final MXLogger log = FixedLoggers.APPLOGGER;

	/**
	 * Hidden bookkeeping columns added after the visible ones; the numeric argument is looked up
	 * in ColUtils.MAXIMO_TO_TREEGRIDMAP to get the column type. Several are referenced by name
	 * from the Gantt and row defs (DUR, RUN, _TG_DESENDANTS, _GCAL, _NWPARTS).
	 */
	public static final InternalField[] internalFields =
			{ new InternalField("_HAS_ERRORS", 12),
					new InternalField("_READONLY_ASSIGNMENT", 12),
					new InternalField("_READONLY_DURATION", 12),
					new InternalField("_READONLY_STARTEND", 12),
					new InternalField("_TG_DESENDANTS", 0),
					new InternalField("_TG_DESENDANTS_EnforceLeadLag", 0),
					new InternalField("DUR", 9),
					new InternalField("RUN", 0),
					new InternalField("PMSEGMENTS", 0),
					new InternalField("_INTERNALSTATUS", 0),
					new InternalField("ALLSEGMENTSMOVABLE", 12),
					new InternalField("_GCAL", 0),
					new InternalField("_NWPARTS", 0),
					new InternalField("_UNCOMMITTED", 12) };

	private UserInfo userInfo;

	private ISKDUIInfo skdUIInfo;

	/**
	 * Set on each getTreeGridUI call and read by addGanttConfiguration and the column loop, so it
	 * is null until the first build.
	 */
	private UIOptions uiOptions;

	private WebClientSession clientSession;

	/**
	 * Also set per build; isColumnInGrid checks for null, but getGanttMenu and the pager code
	 * dereference it directly.
	 */
	private BaseTreeGridMiniAppBean bean;

	/**
	 * Only stores the session inputs and fills the license-gated column set; all model work
	 * happens later in getTreeGridUI.
	 */
	public ILogGanttModelToTreeGridUIBuilder(UserInfo userInfo, ISKDUIInfo skduiInfo, WebClientSession sess) {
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
		this.userInfo = userInfo;
		this.skdUIInfo = skduiInfo;
		this.clientSession = sess;
	}

	/**
	 * Get the tree grid ui for the specified scheduler ui options.
	 * 
	 * @param modelFuture
	 * @param options
	 * @param bean
	 * @return
	 */
	public JSONObject getTreeGridUI(Future<MXGanttModel> modelFuture, UIOptions options, BaseTreeGridMiniAppBean bean)
			throws Exception {
		// These two fields must be assigned before any helper that reads them runs. The next call,
		// modelFuture.get(), blocks until the model is ready and lets its checked exceptions
		// escape through the declared throws Exception.
		this.uiOptions = options;
		this.bean = bean;

		//Now get the MXGanttModel
		MXGanttModel model = modelFuture.get();

		Range<Date> projectDates = GanttUtil.getProjectStartEnd(model);

		// compute project dates from model which will be
		// changed by startup info and use with
		if(model.getUseWith() != null && model.getUseWith().equals("RLASSIGN")){
			// For RLASSIGN schedules the project start and end are widened by the model's offset
			// days and written back into the model, so later GanttUtil calls see the widened
			// range; the local projectDates stays unchanged and is what the smart pager measures
			// later.
			final DateRange projectDateRange = 
					new DateRange(projectDates.getStart(), projectDates.getEnd());
			projectDateRange.expandStart(model.getProjectStartOffsetDays());
			projectDateRange.expandEnd(model.getProjectEndOffsetDays());
			model.setProjectStartDate(projectDateRange.getStart());
			model.setProjectEndDate(projectDateRange.getEnd());
		}
		
		// Every section below is put on this root under its own key, and the same object is
		// returned at the end.
		UIBuilder root = new UIBuilder();

		GanttUtil.addCommonLangCFG(root, userInfo, skdUIInfo);
		GanttUtil.setCommonPrintExportMenuOptions(root, userInfo);
		GanttUtil.addCommonActions(root, options);

		// Cfg
		JSONObject Cfg = new JSONObject();
		root.put("Cfg", Cfg);
		Cfg.put("SaveAttrs", "toolbar,Expression,toolbar,LOCKDUR,Filter,Visible,toolbar,TOGGLEDEPS");
		GanttUtil.addCommonCFG(clientSession, Cfg, options, bean); // Tree Grid only
		// With a group column set, that column becomes the tree's main column and rows are grouped
		// under it.
		if (uiOptions.groupCol != null) {
			Cfg.put("MainCol", uiOptions.groupCol);
			Cfg.put("GroupTree", 1);
		}
		Cfg.put("AutoUpdate", 1);
		Cfg.put("AutoUpdateLap", 1);
		// Calendars
		JSONArray Calendars = new JSONArray();
		root.put("Calendars", Calendars);
		// The only calendar, named ShiftsInclude, takes its Exclude value from the model's merged
		// shifts as GanttUtil computes them for this user.
		JSONObject ShiftExcludes = new JSONObject();
		ShiftExcludes.put("Name", "ShiftsInclude");
		ShiftExcludes.put("Exclude", GanttUtil.getMergedShiftsAsInclude(model, userInfo));
		Calendars.add(ShiftExcludes); //Add the shift exclusion from the merged shifts
		
		// Defs
		JSONArray Defs = new JSONArray();
		root.put("Def", Defs);

		// Common tree
		GanttUtil.addTreeDef(Defs);

		// Changes to startTime and endTime are reported as calculated changes, matching the SUM
		// def whose start and end are formulas.
		Cfg.put("CalculatedChanges", "startTime,endTime");

		// Order of defs: SUM, Run, RunData, PMRun and PMRunData are added before the icon defs,
		// which refer to SUM and PMRun by name through their Def key.
		Defs.add(addDefSUM(model)); // Summary task with autogenerated data
		Defs.add(addDefRun()); // Step - bar row
		Defs.add(addDefRunDataRow()); // Step line data
		Defs.add(addDefPMRun()); // PM steps
		Defs.add(addDefPMRunDataRow()); // PM steps line data

		//Add PM Icon info, WorkOrder Icon info etc.
		addDefIcons(Defs);
		
		// Panel
		JSONObject Panel = new JSONObject();
		root.put("Panel", Panel);
		GanttUtil.setLeftPanelOptions(Panel, options);
		// LeftCols
		JSONArray LeftCols = new JSONArray();
		root.put("LeftCols", LeftCols);
		// Cols
		JSONArray Cols = new JSONArray();
		root.put("Cols", Cols);

		// Header
		JSONObject Header = new JSONObject();
		root.put("Header", Header);
		// The header key G matches the Name of the Gantt column added to RightCols further down.
		Header.put("G", "Gantt");

		// Columns..

		IGanttConfigInfo info = model.getGanttConfigInfo();
		// The config info supplies every column below, so a model without it aborts the whole
		// build.
		if (info == null)
			throw new Exception("GanttConfigInfo is null");

		// These flags record whether the configured columns already include the two fields the
		// Gantt reads its bar dates from; if not, the fallback after the loop adds them.
		boolean hasStartTime = false;
		boolean hasEndTime = false;
		List<String> groups = new ArrayList<String>();

		// Added for Resource
		if (options.additionalLockedColumns.size() > 0) {
			// Extra locked columns from the options go into LeftCols with their header labels and
			// skip every rule in the main loop.
			for (TreeGridColumn c : options.additionalLockedColumns) {
				JSONObject Col = new JSONObject();
				Col.putAll(c.getColumnModel());
				LeftCols.add(Col);
				Header.put(c.getId(), c.getLabel());

			}
		}

		// Only the Activities and Resources modes get a column list; any other mode throws here.
		List<IMXGanttPropertyInfo> columns = resolveColumns(model, info, options.mode);

		// May move one configured column in place before the name column, so it changes the order
		// in which the loop emits columns.
		preprocessColumns(options, model, info, columns);

		// Per-column filter menus and the names of columns that get range filters are gathered in
		// the loop and written onto the filter row later.
		Map<String, String> filterMenus = new HashMap<String, String>();
		List<String> filterRangeMenus = new ArrayList<String>();
		JSONObject lastCol = null;
		for (IMXGanttPropertyInfo pi : columns) {
			//Check if the Column is hidden/not applicable to for cpm scenario
			if (!isColumnInGrid(pi)) {
				continue;
			}

			//Do not show scheduler_plus license columns
			if (schedulerPlusFieldsMap.containsKey(pi.getPropertyName())) {
				// A SCHEDULER_PLUS column is skipped before its column object exists, so it gets
				// no header, filter menu or grouping entry either.
				if (!SKDAppService.isLicensePresent("SCHEDULER_PLUS")) {
					continue;
				}
			}

			JSONObject Col = new JSONObject();
			Cols.add(Col);

			// Each column object is added to Cols before its properties are set, so its position
			// follows the order of the column list.
			GanttUtil.ColMoveInSectionOnly(Col);

			if ("startTime".equals(pi.getPropertyName())) {
				hasStartTime = true;
			} else if ("endTime".equals(pi.getPropertyName())) {
				hasEndTime = true;
			}
			if ("name".equals(pi.getPropertyName())) {
				lastCol = Col;
			}
			// The name column gets a width of 200 when the config gives no positive width; other
			// columns keep the grid's own default.
			Col.put("Name", pi.getPropertyName());
			if (pi.getWidth() > 0) {
				Col.put("Width", pi.getWidth());
			} else if ("name".equals(pi.getPropertyName())) {
				Col.put("Width", 200);
			}

			// Data type 3 gets the user's short date format, and the same pattern is passed to
			// exports as an mso-number-format style; type 4 instead gets format h and takes its
			// export pattern from the locale's display date-time pattern after sanitizing.
			if (pi.getDataType() == 3) {
				Col.put("Format", GanttUtil.getShortDateFormat(skdUIInfo));
				// when applying formatting, we proxy the ALN date format
				// into the mso-number-format
				// in order to support CommonInfo addition to Excel Print/Export
				Col.put("ExportStyle", "mso-number-format:\"" + GanttUtil.getShortDateFormat(skdUIInfo) + "\";");

			} else if (pi.getDataType() == 4) {
				Col.put("Format", "h");
				Col.put("EditFormat", "h");
				// when applying formatting, we proxy the ALN date format into the mso-number-format
				// in order to support CommonInfo addition to Excel Print/Export
				String dateTimeFormat = GanttUtil.sanitizeDateTimeFormatForTreeGrid(skdUIInfo.getSKDUserLocaleData()
						.getDisplayDateTimePattern());
				Col.put("ExportStyle", "mso-number-format:\"" + dateTimeFormat + "\";");
			}
			Col.put("xHasMenu", pi.hasApplink());

			pi.getDataType();

			// type support
			String dType = ColUtils.getTreeGridTypeFromDataType(pi);
			// ColUtils may find no tree grid type, in which case Type is left unset.
			if (dType != null)
				Col.put("Type", dType);

			// Groupable columns are also collected so the custom group bar can list them.
			if (pi.canBeGrouped()) {
				Col.put("CanGroup", 2);
				groups.add(pi.getPropertyName());
			} else {
				Col.put("CanGroup", 0);
			}

			// The test uses the type from ColUtils before the later overrides, so Resources,
			// MXDURATION and FLOATVAL are matched by name to get range filters whatever their
			// mapped type.
			if ("Text".equals(dType) || "Int".equals(dType)
					|| "Resources".equalsIgnoreCase(pi.getPropertyName())
					|| "MXDURATION".equalsIgnoreCase(pi.getPropertyName())
					|| "FLOATVAL".equalsIgnoreCase(pi.getPropertyName())) {
				filterRangeMenus.add(pi.getPropertyName());
			}
			// The tooltip is stored under the key name plus Tip, for example MXDURATIONTip for the
			// MXDURATION column.
			Col.put("CanSort", true);
			Col.put("CanFilter", true);
			Col.put(pi.getPropertyName() + "Tip", pi.getTitle());
			if ("Text".equals(Col.get("Type"))) {
				Col.put("CaseSensitive", false);
			}

			// Outside resource mode a column is editable if its info says so, if the options allow
			// it by name, if it is PCPHYS under physical percent complete, or if it is startTime
			// or endTime, which are always editable there.
			if (UIOptions.UIMode.Resources == uiOptions.mode) {
				Col.put("CanEdit", 0); // in resource view the columns are not editable
			} else if (pi.canEdit()
					|| ("PCPHYS".equalsIgnoreCase(pi.getPropertyName()) && GanttUtil
							.isPhysicalPercentComplete(model)) || options.canEdit(pi.getPropertyName())
					|| "startTime".equalsIgnoreCase(pi.getPropertyName())
					|| "endTime".equalsIgnoreCase(pi.getPropertyName())) { // PCPHYS is also editable in physical percent complete mode

				Col.put("CanEdit", 1);
			} else {
				Col.put("CanEdit", 0);
			}

			//Percent complete columns are shown as floats without decimals.
			if ("PCPHYS".equalsIgnoreCase(pi.getPropertyName())
					|| "PCACTHRS".equalsIgnoreCase(pi.getPropertyName())
					|| "PCTASKCOMP".equalsIgnoreCase(pi.getPropertyName())) {
				// This runs after the type was set above, so the three percent columns end up as
				// Float with format # whatever ColUtils returned.
				Col.put("Type", "Float");
				Col.put("Format", "#");
			}

			// Visible and the last-column marker both follow isAlwaysVisible or showTable.
			Col.put("Visible", pi.isAlwaysVisible() || pi.showTable());
			if (pi.isAlwaysVisible() || pi.showTable()) {
				lastCol = Col; // get last visible col
			}
			// Always-visible columns, and those ColUtils reports as hidden based on order, cannot
			// be hidden by the user.
			if (pi.isAlwaysVisible() || ColUtils.isHiddenBasedOnOrder(pi)) {
				Col.put("CanHide", 0);
			} else {
				Col.put("CanHide", 1);
			}
			if ("Int".equals(dType) || "Float".equals(dType)) {
				Col.put("CanEmpty", 1);
			}

			Col.put("CanPrint", 1);
			Col.put("CanExport", 1);

			Header.put(pi.getPropertyName(), pi.getTitle());

			// Header level settings are added only for the name column and only when the options
			// ask for tree icons in the header; the minimum is added only when also positive.
			if ("name".equalsIgnoreCase(pi.getPropertyName()) && uiOptions.treeIconsInHeader > 0) {
				Header.put(pi.getPropertyName() + "Levels", uiOptions.treeIconsInHeader);
				if (uiOptions.minTreeIconsInHeader > 0) {
					Header.put(pi.getPropertyName() + "MinLevels", uiOptions.minTreeIconsInHeader);
				}
			}
			//If the column is Resources
			if ("Resources".equalsIgnoreCase(pi.getPropertyName())) {
				// Resources is recomputed from a client formula and forced to Text after the
				// earlier type and case settings, so CaseSensitive is set again here.
				Col.put("Formula", "Grid.ResourceForumla(Row)");
				Col.put("CaseSensitive", 0);
				Col.put("Type", "Text");
			}
			filterMenus.put(pi.getPropertyName(), UIHelper.getTGFilterMenuForTypeAsString(pi.getDataType()));

		} // end of main columns

		// Missing columns..
		if (!hasStartTime) {
			// Fallback start and end columns are visible Date columns with format h, editable in
			// every mode except Resources.
			Log.debug("Missing startTime... will dynamically add it.  This shoud not happen.");
			JSONObject startTimeColumn = addColumn(Header, Cols, "startTime", "Start Time", "Date", true,
					uiOptions.mode != UIOptions.UIMode.Resources);
			startTimeColumn.put("Format", "h");
		}
		if (!hasEndTime) {
			Log.debug("Missing endTime... will dynamically add it.  This shoud not happen.");
			JSONObject endTimeColumn = addColumn(Header, Cols, "endTime", "End Time", "Date", true,
					uiOptions.mode != UIOptions.UIMode.Resources);
			endTimeColumn.put("Format", "h");
		}

		// internal columns - cannot visit these.. they are invisible
		for (InternalField f : internalFields) {
			// An internal field is skipped only when its id is one of the license-gated names and
			// the license is absent.
			if (!(schedulerPlusFieldsMap.containsKey(f.id) == true && SKDAppService.isLicensePresent("SCHEDULER_PLUS") == false)) {
				JSONObject Col = new JSONObject();
				Cols.add(Col);
				Col.put("Name", f.id);
				// Visibility, hiding, printing and export all copy the field's visible value, and
				// the tip and header label are added only when the field has a label.
				Col.put("Type", ColUtils.MAXIMO_TO_TREEGRIDMAP.get(f.maxType));
				Col.put("CanEdit", 0);
				Col.put("Visible", f.visible);
				Col.put("CanHide", f.visible);
				Col.put("CanPrint", f.visible);
				Col.put("CanExport", f.visible);
				if (f.format != null)
					Col.put("Format", f.format);
				if (f.label != null) {
					Col.put("Tip", f.label);
					Header.put(f.id, f.label);
				}
			}
		}

		// Subclass hook; runs after the internal columns and before _Resources, so added columns
		// sit between them.
		addAdditionalColumns(Cols);

		// Hidden but editable Text column, named again below as the Gantt's GanttResources source.
		addColumn(Header, Cols, "_Resources", "_Resources", "Text", false, true);

		// Auto-expand for the main columns is set after every column, including subclass ones, has
		// been added.
		UIHelper.setAutoExpand(Cols, Header);

		// RightCols
		JSONArray RightCols = new JSONArray();
		root.put("RightCols", RightCols);
		// Add a gantt
		JSONObject Gantt = new JSONObject();
		RightCols.add(Gantt);
		// The Gantt uses the startTime and endTime columns for bar dates and the internal
		// _NWPARTS, _GCAL and _TG_DESENDANTS columns for marks, calendars and descendants.
		Gantt.put("Name", "G");
		Gantt.put("Type", "Gantt");
		Gantt.put("GanttCalendar", 1);
		Gantt.put("GanttRunSummaryIdPrefix", "");
		if (!options.ganttCanHide) {
			Gantt.put("CanHide", 0);
		}
		Gantt.put("GanttShowBounds", 0);
		Gantt.put("GanttStart", "startTime");
		Gantt.put("GanttEnd", "endTime");
		Gantt.put("GanttComplete", GanttUtil.getGanttComplete(model));
		Gantt.put("GanttCheckTime", 3000);

		Gantt.put("GanttUnits", getGanttUnits());
		Gantt.put("GanttDataUnits", getGanttUnits());

		Gantt.put("GanttDragTip", 0x001f); //31
		Gantt.put("GanttDragTipDateFormat", "h");
		Gantt.put("GanttDragTipDurationFormat", "hh:mm");

		Gantt.put("GanttMark", "_NWPARTS");
		Gantt.put("GanttCalendar", "_GCAL");

		Gantt.put("GanttHover", 2);
		Gantt.put("GanttSlack", 1);
		// Strict mode is off here; the existing note says constraints are enforced elsewhere.
		Gantt.put("GanttStrict", 0); // none - we will enforce on our own

		Gantt.put("GanttTask", getGanttTask());

		// Dependencies
		Gantt.put("GanttMarkIncorrectDependencies", 2);
		Gantt.put("GanttMarkDisabledDependencies", 2);
		Gantt.put("GanttCorrectDependencies", 0);
		Gantt.put("GanttDragDependenciesBetween", 2);
		Gantt.put("GanttDependencyTip", "");
		Gantt.put("GanttAssignDependencies", 0);

		// other

		Gantt.put("GanttDependencyColor", 0);
		Gantt.put("GanttDependencyIcons", 1);

		Gantt.put("GanttDescendants", "_TG_DESENDANTS");

		// dependency check on iLog + show slack directly
		Gantt.put("GanttCheckDependencies", 0x0003);
		Gantt.put("GanttAllDependencies", 0x0004);

		Gantt.put("GanttHtmlRight", "");
		Gantt.put("GanttHtmlLeft", "");
		// The resource source names the hidden _Resources column added after the internal fields.
		Gantt.put("GanttResources", "_Resources");

		Gantt.put("GanttResourcesAssign", 0x0003);
		Gantt.put("GanttRunSelect", 5);

		Gantt.put("GanttTip", "*name*");
		Gantt.put("GanttRunTip", "*2*");

		// The menu is chosen from the mode and the bean's app name, so bean must be set before
		// this line.
		Gantt.put("GanttMenu", getGanttMenu(uiOptions, bean));
		Gantt.put("GanttRunResize", "All");

		// Runs the two GanttUtil helpers with the user's time zone; subclasses may override to add
		// more settings.
		addGanttConfiguration(Gantt, model, userInfo.getTimeZone());

		// Work Period Info
		String projType = model.getProjectType();
		boolean showmaintoper = model.getShowMaintOperFlag();
		Log.debug("Work Period Info.  Show Maintenance/Operation?[{}], Project Type: {}, Use With: {}", showmaintoper,
				projType, model.getUseWith());
		// Work Period Info is never shown in resource mode. Otherwise it is shown when the useWith is RLASSIGN,
		// unless Show Maintenance/Operation is checked for an Asset/Location schedule.
		if ((uiOptions.mode != UIOptions.UIMode.Resources)
				&& ("RLASSIGN".equals(model.getUseWith())
						|| (projType == null || !showmaintoper || (!projType.equalsIgnoreCase("ASSETSCHD") && !projType
								.equalsIgnoreCase("LOCSCHD"))))) {
			GanttUtil.addWorkPeriodInfo(Gantt, model, bean.getSchedulerProperties(), model.getShifts());
		}
		// Zoom settings are added after the Gantt column is fully set, receiving both the root and
		// that column.
		GanttUtil.addGanttZooms(root, skdUIInfo, options, bean, Gantt);

		// Head

		JSONArray Head = new JSONArray();
		root.put("Head", Head);

		// The filter row's visibility comes from the options; per-column menu items and range
		// settings are appended to it below.
		JSONObject Filter1 = new JSONObject();
		Head.add(Filter1);
		Filter1.put("Kind", "Filter");
		Filter1.put("id", "Filter");
		Filter1.put("Visible", options.filterVisible);

		for (Map.Entry<String, String> me : filterMenus.entrySet()) {
			Filter1.put(me.getKey() + "MenuItems", me.getValue());
		}

		// Each range column gets Range on, a Defaults button and the same default list.
		for (String s : filterRangeMenus) {
			Filter1.put(s + "Range", 1);
			Filter1.put(s + "Button", "Defaults");
			Filter1.put(s + "Defaults", "|*FilterOff|*RowsAll");

		}

		// Special bars

		JSONArray Solids = new JSONArray();
		root.put("Solid", Solids);

		// A group bar is added only when custom grouping is on and at least one column can be
		// grouped. Example: groups A and B give List "|none|A|B" and Cols "||A|B".
		if (options.customGrouping && groups.size() > 0) {
			JSONObject Group = new JSONObject();
			Solids.add(Group);
			Group.put("Kind", "Group");
			Group.put("Cells", "List,Custom");
			Group.put("ListWidth", 165);
			Group.put("ListCustom", "unknown"); // to do translatable
			StringBuilder flds = new StringBuilder();
			for (String s : groups) {
				if (flds.length() > 0) {
					flds.append("|");
				}
				flds.append(s);
			}
			Group.put("List", "|none|" + flds);
			Group.put("Cols", "||" + flds);
		}

		// Pagination
		JSONArray Pagers = new JSONArray();
		root.put("Pagers", Pagers);
		// A hidden, non-printable, non-exportable pager named Pager is always present, even when
		// the pager mode is Hidden.
		JSONObject Pager = new JSONObject();
		Pagers.add(Pager);
		Pager.put("Name", "Pager");
		Pager.put("Visible", 0); // this is specified for icons
		Pager.put("CanPrint", 0);
		Pager.put("CanHide", 0);
		Pager.put("CanExport", 0);

		// In Hidden mode no year or month pager is added, hide_pagers is not checked and no
		// auto-expand is set on RightCols.
		if (options.pagerMode != UIOptions.PagerMode.Hidden) {
			{
				boolean yearVisible = true;
				boolean monthVisible = true;

				// Smart mode decides from the project length. Example: a 100-day project is at
				// least 84 days but not over 728, so only the month pager is shown.
				if (options.pagerMode == UIOptions.PagerMode.Smart) {
					IlvDuration dur = new IlvTimeInterval(projectDates.getStart(), projectDates.getEnd())
							.getDuration();
					yearVisible = isYearPagerVisible(dur);
					monthVisible = isMonthPagerVisible(dur);
				}

				if (yearVisible) {
					Pager = new JSONObject();
					Pagers.add(Pager);
					Pager.put("Name", "year");
					Pager.put("Caption", bean.label("year"));
					Pager.put("Type", "Gantt");
					Pager.put("PageSize", "y");
					Pager.put("Format", "yyyy");
					Pager.put("ChartSize", 0);
					Pager.put("Click", 2);
					Pager.put("DblClick", 4);
					Pager.put("ShowUsedPages", 1);
					Pager.put("CanPrint", 0);
					Pager.put("CanHide", 1);
					Pager.put("CanExport", 0);

				}

				if (monthVisible) {
					Pager = new JSONObject();
					Pagers.add(Pager);
					Pager.put("Name", "month");
					Pager.put("Caption", bean.label("month"));
					Pager.put("Type", "Gantt");
					Pager.put("PageSize", "M");
					Pager.put("Format", "MMMM");
					Pager.put("ChartSize", "y");
					Pager.put("Click", 2);
					Pager.put("DblClick", 4);
					Pager.put("ShowUsedPages", 1);
					Pager.put("CanPrint", 0);
					Pager.put("CanHide", 1);
					Pager.put("CanExport", 0);

				}
			}

			//hide the pagers, if the "hide_pagers" flag is set in the app options
			JSONObject appOptions = bean.getPresentationOptions();
			// Only a real Boolean true hides the pagers; a string value such as "true" fails
			// Boolean.TRUE.equals and has no effect.
			if (appOptions != null && Boolean.TRUE.equals(appOptions.get("hide_pagers"))) {
				for (Object pagerEntry : Pagers) {
					((JSONObject) pagerEntry).put("Visible", false);
				}
			}

			// finish pagination

			UIHelper.setAutoExpand(RightCols, Header, "_gresizer");

		}

		// The toolbar goes in after all columns and pagers, with only root and options passed in.
		GanttUtil.createAndAddToolbar(root, options);

		// Add a second tree grid if needed to represent project info
		if (options.mode == UIOptions.UIMode.Activities || options.mode == UIOptions.UIMode.Resources) {
			GanttUtil.buildInfoRow(root, model, options);
		}

		// The root is returned with every section placed on it.
		return root;
	}

	/**
	 * ToggleTiledMode is offered only in resource mode for an app whose name ends with ASSIGN; a
	 * null app name gets the default list.
	 */
	protected String getGanttMenu(UIOptions opts, BaseTreeGridMiniAppBean bean) {
		if ((opts.mode == UIOptions.UIMode.Resources) && (bean.getAppName() != null && bean.getAppName().endsWith("ASSIGN"))) {
			return "ZoomBar,ZoomAll,ZoomFit,ZoomWork,ToggleTiledMode";
		} else {
			return "ZoomBar,ZoomAll,ZoomFit,ZoomWork";
		}
	}

	/**
	 * Moves options.columnBeforeDescription to just before the name column, and only when it
	 * currently sits after it. Example: [X, Y, name, B] with B becomes [X, Y, B, name]; [name, A,
	 * B] with B becomes [B, name, A].
	 */
	protected void preprocessColumns(UIOptions options, MXGanttModel model, IGanttConfigInfo info,
			List<IMXGanttPropertyInfo> columns) {
		if (options.columnBeforeDescription != null) {
			int desc = columnIndexOf(columns, "name");
			int moveCol = columnIndexOf(columns, options.columnBeforeDescription);
			if (moveCol > desc) {
				if (desc == 0) {
					//always move to first location.  If we take one away, we need to add back.
					IMXGanttPropertyInfo pinfo = columns.remove(moveCol);
					columns.add(0, pinfo);
				} else {
					IMXGanttPropertyInfo pinfo = columns.remove(moveCol);
					columns.add(desc, pinfo);
				}
			}
		}
	}

	/**
	 * Reads uiOptions, so it only works after getTreeGridUI has stored the options.
	 */
	protected void addGanttConfiguration(JSONObject gantt, MXGanttModel model, TimeZone timeZone) {
		GanttUtil.addCommonGantt(gantt, uiOptions);
		GanttUtil.addCommonGanttStartEnd(gantt, model, timeZone);
	}

	/**
	 * Linear search by exact, case-sensitive property name; a null list, a null name or no match
	 * gives -1.
	 */
	public static int columnIndexOf(List<IMXGanttPropertyInfo> columns, String name) {
		if (columns == null)
			return -1;
		if (name == null)
			return -1;

		int s = columns.size();
		for (int i = 0; i < s; i++) {
			if (name.equals(columns.get(i).getPropertyName()))
				return i;
		}
		return -1;
	}

	/**
	 * Summary rows compute start and end from their children with formulas, start before end as
	 * CalcOrder states, and still allow editing both dates.
	 */
	protected JSONObject addDefSUM(IMXGanttModel model) {
		JSONObject Def = new JSONObject();
		Def.put("Name", "SUM");
		Def.put("Calculated", 1);
		Def.put("CalcOrder", "startTime,endTime");
		Def.put("startTimeFormula", "ganttstart(null,null,1)");
		Def.put("endTimeFormula", "ganttend(null,null,1)");
		Def.put("GGanttIcons", 1);
		Def.put("DefEmpty", "");
		Def.put("DefParent", "");

		Def.put("GGanttClass", "SKDSummary");
		Def.put("GGanttSummary", 0);

		Def.put("GGanttEdit", "all");
		Def.put("startTimeCanEdit", 1);
		Def.put("endTimeCanEdit", 1);

		return Def;
	}

	/**
	 * Run rows take their dates and duration from the RUN and DUR internal columns; start and end
	 * are read-only and empty when RUN is empty, and the summary children use the RunData def
	 * below.
	 */
	protected JSONObject addDefRun() {
		JSONObject Def = new JSONObject();
		Def.put("Name", "Run");
		Def.put("Calculated", 1);
		Def.put("CDef", "Run");
		Def.put("GGanttSummaryCDef", "RunData"); // parts and group bars use this as Child def
		Def.put("RUNFormula", "ganttrunsum()");
		Def.put("RUNUndo", "1");
		Def.put("RUNNoUpload", "1");
		Def.put("GGanttSummaryCols", getRunDataColumns());

		Def.put("GGanttRun", "RUN"); // the run which describes the summary generation
		Def.put("GGanttRunStart", "startTime");
		Def.put("GGanttRunEnd", "endTime");
		Def.put("GGanttRunDuration", "DUR");

		Def.put("startTimeFormula", "RUN?ganttrunstart():\"\"");
		Def.put("endTimeFormula", "RUN?ganttrunend():\"\"");
		Def.put("startTimeCanEdit", 0);
		Def.put("endTimeCanEdit", 0);
		Def.put("DURFormula", "ganttrunduration()");
		Def.put("DURCanEdit", "0"); // do not allow editing DUR
		Def.put("DURNoUpload", "1");

		Def.put("GGanttRunMove", getDefaultGanttRunMove());

		Def.put("GGanttRunMoveAlt", getDefaultGanttRunMoveHorzOnly());
		Def.put("GGanttRunMoveShift", getDefaultGanttRunMoveVertOnly());
		Def.put("GGanttRunAdjust", "Error,NoRound");
		Def.put("GGanttRunErrorsShift", 16);
		Def.put("GGanttRunSummary", 0);
		Def.put("GGanttRunHtml", "*2*");
		Def.put("GGanttStart", "");

		Def.put("GGanttEnd", "");

		Def.put("GGanttDuration", "");
		Def.put("NoUpload", 1);
		Def.put("startTimeUndo", 0);
		Def.put("endTimeUndo", 0);
		Def.put("DURUndo", 0);
		Def.put("RUNUndo", 0);

		return Def;
	}

	/**
	 * Default drag mode for run bars; the two variants below are used with Alt and Shift, one
	 * sliding instead of moving and one adding Vert.
	 */
	protected String getDefaultGanttRunMove() {
		return "All,Move,Selected,Entire,Clear,Mouse";
	}

	protected String getDefaultGanttRunMoveVertOnly() {
		return "All,Move,Selected,Entire,Clear,Mouse,Vert";
	}

	protected String getDefaultGanttRunMoveHorzOnly() {
		return "All,Slide,Selected,Entire,Clear,Mouse";
	}

	/**
	 * Fields copied into each generated summary child row of a Run; subclasses may override to
	 * change them.
	 */
	protected String getRunDataColumns() {
		return "startTime,endTime,,Type,name,_SKDRunClass,Tip,Id";
	}

	/**
	 * Hidden, non-filterable def used for the child rows that Run and group bars generate.
	 */
	protected JSONObject addDefRunDataRow() {
		JSONObject Def;
		Def = new JSONObject();
		Def.put("Name", "RunData");
		Def.put("Visible", 0); // No flickering
		Def.put("Hidden", 1);
		Def.put("CanFilter", 0);
		return Def;
	}

	/**
	 * PM runs differ from Run in having editable start, end and duration, no error adjust or
	 * resize, and only sliding by mouse.
	 */
	protected JSONObject addDefPMRun() {
		JSONObject Def = new JSONObject();
		Def.put("Name", "PMRun");
		Def.put("Calculated", 1);
		Def.put("CDef", "PMRun");
		Def.put("GGanttSummaryCDef", "PMRunData"); // parts and group bars use this as Child def
		Def.put("RUNFormula", "ganttrunsum()");
		Def.put("RUNUndo", "1");

		Def.put("GGanttSummaryCols", "startTime,endTime,,Type,name,Class,Tip,Id");

		Def.put("GGanttRun", "RUN"); // the run which describes the summary generation
		Def.put("GGanttRunStart", "startTime");
		Def.put("GGanttRunEnd", "endTime");
		Def.put("GGanttRunDuration", "DUR");

		Def.put("startTimeFormula", "ganttrunstart()");
		Def.put("endTimeFormula", "ganttrunend()");
		Def.put("startTimeCanEdit", 1);
		Def.put("endTimeCanEdit", 1);
		Def.put("DURFormula", "ganttrunduration()");
		Def.put("DURCanEdit", "1");

		Def.put("GGanttRunAdjust", "");
		Def.put("GGanttRunMove", "Slide,Mouse"); // Slide off will improve performance
		Def.put("GGanttRunResize", "");
		Def.put("GGanttRunErrorsShift", 16);
		Def.put("GGanttRunSummary", 0);
		Def.put("GGanttRunHtml", "*2*");
		Def.put("GGanttStart", "");

		Def.put("GGanttEnd", "");

		Def.put("GGanttDuration", "");
		Def.put("NoUpload", 1);
		Def.put("startTimeUndo", 0);
		Def.put("endTimeUndo", 0);
		Def.put("DURUndo", 0);
		Def.put("RUNUndo", 0);

		return Def;
	}

	/**
	 * Child def for PMRun summaries; it repeats PMRun's move, adjust and resize settings.
	 */
	protected JSONObject addDefPMRunDataRow() {
		JSONObject Def;
		Def = new JSONObject();
		Def.put("Name", "PMRunData");
		Def.put("Visible", 0); // No flickering

		Def.put("GGanttRunMove", "Slide,Mouse"); // Slide off will improve performance
		Def.put("GGanttRunAdjust", "");
		Def.put("GGanttRunResize", "");

		return Def;
	}

	/**
	 * Icon defs for the row kinds; PM inherits PMRun and the two _SUM kinds inherit SUM, while the
	 * other kinds set only an icon and its width.
	 */
	protected void addDefIcons(JSONArray Defs) {
		JSONObject Def;
		Def = new JSONObject();
		Defs.add(Def);
		Def.put("Name", "PM");
		Def.put("Def", "PMRun");
		Def.put("nameIcon", "miniapps/scheduler/tr_preventiveMaintenance.png");
		Def.put("nameIconWidth", 30);

		Def = new JSONObject();
		Defs.add(Def);
		Def.put("Name", "WO");
		Def.put("nameIcon", "miniapps/scheduler/tr_workorder.gif");
		Def.put("nameIconWidth", 30);

		Def = new JSONObject();
		Defs.add(Def);
		Def.put("Name", "WO_SUM");
		Def.put("Def", "SUM");
		Def.put("nameIcon", "miniapps/scheduler/tr_workorder.gif");
		Def.put("nameIconWidth", 30);

		Def = new JSONObject();
		Defs.add(Def);
		Def.put("Name", "TASK");
		Def.put("nameIcon", "miniapps/scheduler/tr_task.gif");
		Def.put("nameIconWidth", 30);

		Def = new JSONObject();
		Defs.add(Def);
		Def.put("Name", "TASK_SUM");
		Def.put("Def", "SUM");
		Def.put("nameIcon", "miniapps/scheduler/tr_workorder.gif");
		Def.put("nameIconWidth", 30);

		Def = new JSONObject();
		Defs.add(Def);
		Def.put("Name", "ASSIGN");
		Def.put("nameIcon", "miniapps/scheduler/tr_assignment.png");
		Def.put("nameIconWidth", 30);

		Def = new JSONObject();
		Defs.add(Def);
		Def.put("Name", "CRAFT");
		Def.put("nameIcon", "miniapps/scheduler/tr_craft.png");
		Def.put("nameIconWidth", 30);
	}

	/**
	 * Checks if the Column in the Grid.
	 * This is especially from CPM column as few are not applicable.  For e.g. Highlighted
	 */
	protected boolean isColumnInGrid(IMXGanttPropertyInfo pi) {
		// HIGHLIGHTED is always dropped; the repair facility pair is shown only when the bean is a
		// SchedulerWorkViewBean with repair facility enabled, and every other column is kept.
		if ("HIGHLIGHTED".equals(pi.getPropertyName()))
			return false;

		//Repair facility columns are only shown in the work view when repair facility is enabled.
		if (bean != null && bean instanceof SchedulerWorkViewBean
				&& ("REPAIRFACILITY".equals(pi.getPropertyName())
						|| "REPFACSITEID".equals(pi.getPropertyName()))) {
			return ((SchedulerWorkViewBean) bean).isRepairFacilityEnabled();
		}

		return true;
	}

	protected String getGanttTask() {
		return "All,Box";
	}

	/**
	 * Adds every given column as a hidden, read-only, non-printable column, skipping license-gated
	 * ones when the license is absent.
	 */
	public void addInternalColumns(JSONArray Cols, List<IMXGanttPropertyInfo> columns) {
		for (IMXGanttPropertyInfo pi : columns) {
			if (schedulerPlusFieldsMap.containsKey(pi.getPropertyName()) == true) {
				// If the license check throws a RuntimeException its stack trace is printed and
				// the column is still added, since continue is not reached.
				try {
					if (SKDAppService.isLicensePresent("SCHEDULER_PLUS") == false) {
						continue;
					}
				} catch (RuntimeException e) { // the licence check here declares no checked exceptions

					e.printStackTrace();
				}
			}

			JSONObject Col = new JSONObject();
			Cols.add(Col);
			Col.put("Name", pi.getPropertyName());
			//TODO:Use pi.getSKDDataType()
			String dType = ColUtils.getTreeGridTypeFromDataType(pi);
			Col.put("Type", dType);
			Col.put("CanEdit", 0);
			Col.put("Visible", 0);
			Col.put("CanEmpty", 1);
			Col.put("CanHide", 0);
			Col.put("CanPrint", 0);
			Col.put("CanExport", 0);
		}
	}

	/**
	 * 84 days in milliseconds is 7,257,600,000; the long literal keeps that product from
	 * overflowing an int.
	 */
	boolean isMonthPagerVisible(IlvDuration dur) {
		return dur.getMillis() >= 84 * 24 * 3600 * 1000L; // 12 weeks
	}

	/**
	 * Strictly greater, so a project of exactly 728 days gets no year pager; the threshold is
	 * 62,899,200,000 ms.
	 */
	boolean isYearPagerVisible(IlvDuration dur) {
		return dur.getMillis() > 728 * 24 * 3600 * 1000L; // 104 weeks = 728 days
	}

	/**
	 * Hook for subclasses to add further columns.
	 * @param Cols
	 */
	public void addAdditionalColumns(JSONArray Cols) {
	}

	/**
	 * Returns the new column so callers can add settings such as Format. The column's tooltip is
	 * empty, and a hidden column also cannot be hidden, printed or exported.
	 */
	private JSONObject addColumn(JSONObject header, JSONArray cols, String colName, String title, String type,
			boolean visible, boolean canEdit) {
		JSONObject Col;
		Col = new JSONObject();
		cols.add(Col);
		Col.put("Name", colName);
		Col.put("Type", type);
		Col.put("Visible", visible);
		Col.put("CanSort", true);
		Col.put("CanFilter", true);
		Col.put(colName + "Tip", "");
		if ("Text".equals(type)) {
			Col.put("CaseSensitive", false);
		}
		Col.put("CanEdit", canEdit);

		if (!visible) {
			Col.put("CanHide", 0);
			Col.put("CanPrint", 0);
			Col.put("CanExport", 0);
		}
		header.put(colName, title);
		return Col;
	}

	/**
	 * Only Activities and Resources are supported; any other mode throws
	 * javax.help.UnsupportedOperationException with the mode in the message.
	 */
	private List<IMXGanttPropertyInfo> resolveColumns(MXGanttModel model, IGanttConfigInfo info, UIOptions.UIMode uiMode) {
		if (uiMode == UIOptions.UIMode.Activities) {
			return getActivityColumns(info);
		} else if (uiMode == UIOptions.UIMode.Resources) {
			return getResourceColumns(info);
		} else {
			throw new javax.help.UnsupportedOperationException("UIMode " + uiMode + " is unsupported.");
		}
	}

	/**
	 * The same value is used for both GanttUnits and GanttDataUnits.
	 */
	public String getGanttUnits() {
		return GanttUnits.getDefaultUnits();
	}

	/**
	 * Public, so subclasses can choose a different activity column set.
	 */
	public List<IMXGanttPropertyInfo> getActivityColumns(IGanttConfigInfo info) {
		return GanttUtil.getActivityColumns(info);
	}

	private List<IMXGanttPropertyInfo> getResourceColumns(IGanttConfigInfo info) {
		return GanttUtil.getResourceColumns(info);
	}

}
