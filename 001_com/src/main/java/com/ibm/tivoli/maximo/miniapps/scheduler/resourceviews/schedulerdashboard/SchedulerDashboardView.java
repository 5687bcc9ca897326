/*
 * Builds the read-only project dashboard grid that the async load event returns as JSON. The event
 * handler first configures columns, header labels and toolbar through buildUI. setupData then
 * loads the project records visible to the user and runs one aggregate SQL query per metric for
 * each project. It stores the results as a 29-slot string table in the client session under
 * "PROJECTS". buildData reads that table back, parses each slot with zero defaults, and adds one
 * child row per project under a single root row. The builder and opts fields carry state between
 * these steps, so buildUI must run before buildData, and the static color maps are filled only
 * once.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.schedulerdashboard;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEvent;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEventParam;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIHelper;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIOptions;
import com.ibm.tivoli.maximo.miniapps.scheduler.WorkViewBean;
import com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.ResourceHoursViewUIHelper;
import com.ibm.tivoli.maximo.miniapps.treegrid.DataRow;
import com.ibm.tivoli.maximo.miniapps.treegrid.UIBuilder;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.applet.views.otherresources.AvailabilityActivity;
import com.ibm.tivoli.maximo.skd.beans.GSMaxProjectAppBean;
import com.ibm.tivoli.maximo.skd.model.SKDUIInfo;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.Range;

import java.awt.Color;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import psdi.mbo.DBShortcut;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.session.WebClientSession;

public class SchedulerDashboardView extends WorkViewBean {

	/**
	 * Column keys. Each key is used in three places: the header labels and column definitions in
	 * buildUI, and the row values in buildData. A value only shows under its header when the key
	 * matches in all three places.
	 */
	private static final String COL_NAME = "name";
	private static final String COL_DESCRIPTION = "description";
	private static final String COL_STARTTIME = "startdate";
	private static final String COL_ENDTIME = "enddate";
	private static final String COL_DURATION = "duration";
	private static final String COL_PLANLABORHRS = "laborhrs";
	private static final String COL_ACTUALHRS = "actualhrs";
	private static final String COL_REMHRS = "remhrs";
	private static final String COL_PERCENTCOMPLETE = "percent";
	private static final String COL_REMPERCENTCOMPLETE = "rempercent";
	private static final String COL_PROJECALCMETHOD = "projecalcmethod";
	private static final String COL_METER = "meter";
	private static final String COL_TOTALCOST = "totalcost";
	private static final String COL_ATOTALCOST = "atotalcost";
	private static final String COL_NUMOF_WORK = "wonumber";
	private static final String COL_NUMOF_ACTIVITY = "actnumber";
	private static final String COL_NUMOF_PM = "pmnumber";
	private static final String COL_NUMOF_TOTAL = "totalnum";

	/**
	 * These keys and the forecast keys below hold text cells that buildData fills from slots 14 to
	 * 24 of the session project table, each prefixed with the user's base currency.
	 */
	private static final String COL_PROJESTATUS = "projestatus"; // projectstatus
	private static final String COL_COSTPLNTOOLS = "cstpltools";// Planned costs tools
	private static final String COL_COSTACTTOOLS = "cstacttools";// Actual costs tools
	private static final String COL_COSTREMTOOLS = "cstremtools";// Remaining costs tools
	private static final String COL_COSTPLNSRVC = "cstplsrvc";// Planned costs srvs
	private static final String COL_COSTACTSRVC = "cstactsrvc";// Actual costs srvs
	private static final String COL_COSTREMSRVC = "cstremsrvc";// Remaining costs srvs
	private static final String COL_COSTPLNMAT = "cstplmat";// Planned costs mat
	private static final String COL_COSTACTMAT = "cstactmat";// Actual costs mat
	private static final String COL_COSTREMMAT = "cstremmat";// Remaining costs mat

	private static final String COL_FORESRVC = "foresrvc";// Forecast services
	private static final String COL_FORETOOLS = "foretoo";// Forecast tools
	private static final String COL_FOREMATE = "foremat";// Forecast materials
	private static final String COL_FORETOTAL = "foretotal";// Forecast totals

	private static final String COL_SCENARION = "scenario";

	/**
	 * Field names on the project record that setupData reads into slots 5, 7 and 6 of the project
	 * table. buildData picks one of those slots by the calculation method in slot 4.
	 */
	private static final String FLD_PCACTHRS = "PCACTHRS";
	private static final String FLD_PCTASKCOMP = "PCTASKCOMP";
	private static final String FLD_PCPHYS = "PCPHYS";
	/**
	 * Logger shared by every aggregate query. getMboLogger returns this same instance, so SQL
	 * error traces and query traces go to one place.
	 */
	MXLogger sqlLogger = MXLoggerFactory.getLogger("maximo.sql");

	/**
	 * Row definition names. DEF_RunData is registered in buildUI as a definition with Visible 0
	 * and an empty GanttRunMove, and buildData assigns it to each project row by name.
	 */
	private static final String DEF_RUN = "RUN";
	private static final String DEF_RunData = "RUNData";
	/**
	 * Source of the configured colors. setColors asks it for each property, with a built-in Color
	 * as the fallback.
	 */
	private SKDUtility skdu = SKDUtility.getSKDUtility();

	/**
	 * Static, so one map is shared by every instance. setColors fills keys 0 to 3 with the ok,
	 * error, warn and unknown colors in that order.
	 */
	public static Map<Integer, Color> itemStatusColors = new HashMap<Integer, Color>();

	/**
	 * Static map from availability activity type to color. setColors uses its size as the flag
	 * that both maps still need filling.
	 */
	public static Map<AvailabilityActivity.ActivityType, Color> colors = new HashMap<AvailabilityActivity.ActivityType, Color>();

	/**
	 * Property keys looked up by setColors. When a property is absent, the code falls back to the
	 * default Color passed next to it.
	 */
	private static final String PROP_ASSETLOC_WORKPERIOD = "assetlocation.availability.workperiod.color";
	private static final String PROP_ASSETLOC_MAINTENANCE = "assetlocation.availability.maintenance.color";
	private static final String PROP_ASSETLOC_OPERATIONAL = "assetlocation.availability.operational.color";
	private static final String PROP_TOOLS_WARN = "tools.availability.warn.color";
	private static final String PROP_TOOLS_ERROR = "tools.availability.error.color";
	private static final String PROP_TOOLS_OK = "tools.availability.ok.color";
	private static final String PROP_TOOLS_UNKNOWN = "tools.availability.unknown.color";

	/**
	 * Toolbar options created near the end of buildUI. buildData reads them to set the grid title,
	 * and they stay null until buildUI has run.
	 */
	private UIOptions opts;
	/**
	 * The grid being built for the current event. It is replaced on every call, so each response
	 * starts with no rows or columns.
	 */
	private UIBuilder builder;

	/**
	 * Handles the async dashboard load and returns the builder itself as the JSON response. The
	 * order of steps is required. buildUI must run before builder.Format() is adjusted for the
	 * user's locale. setupData must run before buildData, because buildData reads the project
	 * table that setupData puts into the session. setColors runs before the rows are built so the
	 * static maps are filled by then.
	 */
	@MXEvent(value = "async_load_scheduler_dashboard", produces = "text/json")
	public JSONObject loadSchedulerProject(WebClientSession sess, @MXEventParam(value = "projectid") long proejectId,
			@MXEventParam(value = "description") String description)
					throws MXException, RemoteException, InterruptedException, ExecutionException, IOException {

		// The scheduler UI info is needed here only to adjust the date and number formats to the
		// user's locale.
		SKDUIInfo uiInfo = loadSKDUIInfo();
		builder = new UIBuilder();
		buildUI(builder, sess);
		GanttUtil.updateFormatForLocale(builder.Format(), sess.getUserInfo(), uiInfo);
		// When no project matches the filter, setupData throws an application error. The colors,
		// rows and response are then never produced.
		setupData();
		setColors();
		buildData(builder);
		return builder;
	}

	/**
	 * Fills the grid under one labelled root row, with one child row per project in the session
	 * table. Each numeric slot is parsed only when it is non-null and non-empty, and otherwise
	 * stays 0. The slot numbers used here follow the array order built in setupData.
	 */
	private void buildData(UIBuilder builder) throws InterruptedException, ExecutionException, RemoteException, MXException {
		DataRow root = builder.addRow();

		root.setValue("id", label("ganttviewer_scheddash_rootcategory_label"));
		// The table written by setupData under the same session key. It is null when no table has
		// been stored in this session.
		String[][] projectItems = (String[][]) clientSession.getAttribute("PROJECTS");

		if (projectItems != null && projectItems.length > 0) {
			for (int i = 0; i < projectItems.length; i++) {
				Log.debug("SCHEDULER DASBOARD READING DATA {} ");
				DataRow item = root.addRow();
				// Slot 4 holds the calculation method, which selects the percent slot: ACTUAL
				// reads slot 5, PHYSICAL reads slot 6 and TASK reads slot 7. Any other method
				// yields an empty value, which becomes 0.0 below. For example, method TASK with
				// slot 7 "42.5" gives 42.5 percent complete and 57.5 remaining.
				String percentType = projectItems[i][4];
				String percentValue = null;
				if (percentType.equals("ACTUAL")) {
					percentValue = projectItems[i][5];
				} else if (percentType.equals("PHYSICAL")) {
					percentValue = projectItems[i][6];
				} else if (percentType.equals("TASK")) {
					percentValue = projectItems[i][7];
				} else {
					percentValue = "";
				}
				// Null or empty percent text becomes "0.0" so that parseDouble always receives a
				// number. setupData builds slots 5 to 7 by appending a double to "", so from there
				// they hold text such as "0.0" rather than being empty.
				if (percentValue == null || percentValue.isEmpty()) {
					percentValue = "0.0";
				}
				Double percComp = Double.parseDouble(percentValue);
				Double remPer = 100 - percComp;
				// The bar receives the percent as Double text, so 50 complete becomes "50.0" and
				// the bar width is 50.0%. The project name in slot 0 scopes the bar's element ids.
				item.setValue(COL_METER, getBar(percComp + "", projectItems[i][0]));
				item.setValue(COL_NAME, projectItems[i][0]);
				item.setValue(COL_DESCRIPTION, projectItems[i][1]);
				Date startDate = null;
				// setupData writes slot 2 as epoch milliseconds, so a plain Long parse restores
				// the instant. A missing start date falls back to the current time.
				if (projectItems[i][2] != null && !projectItems[i][2].isEmpty()) {
					// The start text holds the date as epoch milliseconds, written by setupData,
					// so it does not depend on the user's locale.
					startDate = new Date(Long.parseLong(projectItems[i][2]));
				} else {
					startDate = new Date();
				}
				// Converts the start date to the grid's date form in the session's time zone, so
				// the grid shows the user's local time rather than the server's.
				item.setValue(COL_STARTTIME, GanttUtil.toTreeGridDate(startDate, clientSession.getTimeZone()));
				Date enddate = null;
				// When slot 3 has no end date, the end is the current date with its day of month
				// replaced by the start date's day of month. For example, a start on day 10 seen
				// on day 25 gives day 10 of the current month.
				if (projectItems[i][3] != null && !projectItems[i][3].isEmpty()) {
					enddate = new Date(Long.parseLong(projectItems[i][3]));
				} else {
					enddate = new Date();
					enddate.setDate(startDate.getDate());
				}
				item.setValue(COL_ENDTIME, GanttUtil.toTreeGridDate(enddate, clientSession.getTimeZone()));
				item.setValue(COL_PROJECALCMETHOD, percentType);
				item.setValue(COL_PERCENTCOMPLETE, percComp); //percentage Complete
				item.setValue(COL_REMPERCENTCOMPLETE, remPer); // Percentage remaining complete
				double duration = 0F;
				double laborHrs = 0;
				double actualLaborHrs = 0;

				// Slots 10 and 11 hold raw SQL sums. A sum over no matching rows comes back as
				// null text, and these checks then leave the hours at 0.
				if (projectItems[i][8] != null && !projectItems[i][8].isEmpty()) {
					duration = Double.parseDouble(projectItems[i][8]);
				}

				if (projectItems[i][10] != null && !projectItems[i][10].isEmpty()) {
					actualLaborHrs = Double.parseDouble(projectItems[i][10]);
				}

				if (projectItems[i][11] != null && !projectItems[i][11].isEmpty()) {
					laborHrs = Double.parseDouble(projectItems[i][11]);
				}

				// Hours are multiplied by 60 before formatting, so 7.5 planned hours are passed as
				// 450. The remaining hours are planned minus actual, so 10 planned and 4 actual
				// give 360.
				item.setValue(COL_PLANLABORHRS, "" + ResourceHoursViewUIHelper.formatHHmm((laborHrs * 60)));

				item.setValue(COL_ACTUALHRS, "" + ResourceHoursViewUIHelper.formatHHmm((actualLaborHrs * 60)));

				item.setValue(COL_REMHRS, "" + ResourceHoursViewUIHelper.formatHHmm(((laborHrs - actualLaborHrs) * 60)));

				
				// Duration is written as Double text, for example "12.0", even though its column
				// is declared Int.
				item.setValue(COL_DURATION, "" + duration);

				// The base currency comes from the user info of the first record in the app bean.
				// It is read once per project row and prefixed with a space to every cost cell.
				String currency = app.getAppBean().getMbo(0).getUserInfo().getBaseCurrency();
				// Slots 9 and 13 are the unparsed planned and actual total cost sums. When a sum
				// is null, the cell shows the currency code followed by a space and nothing else.
				item.setValue(COL_TOTALCOST, currency + " " + (projectItems[i][9] == null?"":projectItems[i][9]));
				item.setValue(COL_ATOTALCOST, currency + " " + (projectItems[i][13] == null?"":projectItems[i][13]));
				item.setValue("Def", DEF_RunData);
				item.setValue("Def", DEF_RUN);

				Color color = null;
				if (color == null) {
					color = itemStatusColors.get(3);
				}
				// Project status is copied from slot 24. Concatenating it with "" turns a null
				// status into the text "null".
				item.setValue(COL_PROJESTATUS, "" + projectItems[i][24]);

				
				// Material costs come from slots 14 and 15, and the remaining cost is their
				// difference. For example, 1000 planned and 250 actual show as the currency
				// followed by 750.0.
				double materialPln = 0;
				double materialAct = 0;
				if (projectItems[i][14] != null && !projectItems[i][14].isEmpty()) {
					materialPln = Double.parseDouble(projectItems[i][14]);
				}
				if (projectItems[i][15] != null && !projectItems[i][15].isEmpty()) {
					materialAct = Double.parseDouble(projectItems[i][15]);
				}
				
				item.setValue(COL_COSTACTMAT, currency + " " + materialAct); //  costs Actual materials
				item.setValue(COL_COSTPLNMAT, currency + " " + materialPln);// Planned costs materials 
				item.setValue(COL_COSTREMMAT, currency + " " + (materialPln - materialAct));//Remaining costs materials 

				// Service costs come from slots 16 and 17, with the remaining cost computed as
				// planned minus actual, the same way as for materials.
				double servicesPln = 0;
				double servicesAct = 0;
				if (projectItems[i][16] != null && !projectItems[i][16].isEmpty()) {
					servicesPln = Double.parseDouble(projectItems[i][16]);
				}
				if (projectItems[i][17] != null && !projectItems[i][17].isEmpty()) {
					servicesAct = Double.parseDouble(projectItems[i][17]);
				}
				
				
				item.setValue(COL_COSTPLNSRVC, currency + " " + servicesPln);// Planned costs services
				item.setValue(COL_COSTACTSRVC, currency + " " + servicesAct); // Actual costs services 
				item.setValue(COL_COSTREMSRVC, currency + " " + (servicesPln - servicesAct)); // Remaining costs services 

				
				// Tool costs come from slots 18 and 19, with the remaining cost computed as
				// planned minus actual, the same way as for materials.
				double toolsPln = 0;
				double toolAct = 0;
				if (projectItems[i][18] != null && !projectItems[i][18].isEmpty()) {
					toolsPln = Double.parseDouble(projectItems[i][18]);
				}
				if (projectItems[i][19] != null && !projectItems[i][19].isEmpty()) {
					toolAct = Double.parseDouble(projectItems[i][19]);
				}

				
				item.setValue(COL_COSTACTTOOLS, currency + " " + toolAct);// Actual costs tools
				item.setValue(COL_COSTPLNTOOLS, currency + " " + toolsPln); // Planned costs tools
				item.setValue(COL_COSTREMTOOLS, currency + " " + (toolsPln - toolAct));// Remaining costs tools
				
				
				// Forecast values come from slots 20 to 23, which are sums over the forecast cost
				// table. Each is written as currency plus Double text.
				double foreMate = 0;
				double foreServc = 0;
				double foreTools = 0;
				double foreTotal = 0;

				if (projectItems[i][20] != null && !projectItems[i][20].isEmpty()) {
					foreMate = Double.parseDouble(projectItems[i][20]);
				}
				if (projectItems[i][21] != null && !projectItems[i][21].isEmpty()) {
					foreServc = Double.parseDouble(projectItems[i][21]);
				}

				if (projectItems[i][22] != null && !projectItems[i][22].isEmpty()) {
					foreTools = Double.parseDouble(projectItems[i][22]);
				}
				if (projectItems[i][23] != null && !projectItems[i][23].isEmpty()) {
					foreTotal = Double.parseDouble(projectItems[i][23]);
				}

				
				item.setValue(COL_FOREMATE, currency + " " + foreMate); // Forecast materials
				item.setValue(COL_FORESRVC, currency + " " + foreServc); // Forecast services
				item.setValue(COL_FORETOOLS, currency + " " + foreTools); // Forecast tools
				item.setValue(COL_FORETOTAL, currency + " " + foreTotal); // Forecast totals

				// The counts in slots 25 to 27 come from int results in setupData, so they contain
				// plain digits that Integer.parseInt accepts.
				int numOfWorkorder = 0;
				int numOfPM = 0;
				int numOfActivity = 0;
				if (projectItems[i][25] != null && !projectItems[i][25].isEmpty()) {
					numOfWorkorder = Integer.parseInt(projectItems[i][25]);
				}
				if (projectItems[i][26] != null && !projectItems[i][26].isEmpty()) {
					numOfPM = Integer.parseInt(projectItems[i][26]);
				}
				if (projectItems[i][27] != null && !projectItems[i][27].isEmpty()) {
					numOfActivity = Integer.parseInt(projectItems[i][27]);
				}
				item.setValue(COL_NUMOF_WORK, "" + numOfWorkorder);
				item.setValue(COL_NUMOF_PM, "" + numOfPM);
				item.setValue(COL_NUMOF_ACTIVITY, "" + numOfActivity);
				// The total is the sum of the three counts. For example, 4 work orders, 2 PM
				// records and 3 activities show as "9".
				item.setValue(COL_NUMOF_TOTAL, "" + (numOfActivity + numOfPM + numOfWorkorder));

				// Slot 28 is the number of project records that share this project's name, as
				// returned by countScenario.
				item.setValue(COL_SCENARION, "" + projectItems[i][28]);

			}
		}

		// The title shows the project count, or 0 when the session table is missing. opts is only
		// set once buildUI has run, so the null check skips the title otherwise.
		if (opts != null) {
			opts.gridTitle = label("ganttviewer_scheddash_tootalprojects") + " " + (projectItems == null ? 0 : projectItems.length);
		}
	}

	

	/**
	 * Counts work orders that are linked through scheduler activities to the default-scenario
	 * project with the given name, and returns 0 when no row comes back. Each query method here
	 * follows the same pattern: open a DBShortcut on the user's connection and bind the name
	 * through SqlFormat typed as SKDPROJECT.NAME. It then reads the first column of the first row
	 * and closes the connection after a successful read.
	 */
	private int countWorkOrders(String name) throws MXException, RemoteException {
		String sql = "select count(wonum) from workorder w, skdactivity s where s.objectname = 'WORKORDER' "
				+ "and skdprojectid in ( select skdprojectid from skdproject where dfltscenario=1 and name =:1"
						+ ") and s.objectid = w.workorderid";

		int result = 0;

		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		// Binding :1 through setObject lets SqlFormat format the name by the attribute's type
		// instead of placing raw text into the statement.
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());
		try {
			if (rs != null && rs.next()) {
				result = rs.getInt(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());

			}
		} catch (SQLException e) {
			// The SQL error code is logged and then passed as the message parameter of a
			// system/sql MXSystemException, so callers receive a platform exception instead of
			// SQLException.
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();
		return result;
	}

	/**
	 * Configures the grid, header labels, one row definition, the column set and the toolbar. It
	 * also assigns the opts field that buildData later reads for the title.
	 */
	private void buildUI(UIBuilder builder, WebClientSession sess) throws IOException, MXException {

		// The options for the current project feed the sync settings below. saveState is set to
		// true on this object after createUIOptions set it to false.
		UIOptions options = getUIOptions(getCurrentProjectId());

		// With editing and deleting off and selecting on, rows can be chosen but not changed.
		// IdChars limited to digits together with NumberId gives the rows numeric ids.
		builder.Cfg().put("AutoUpdate", 0);
		builder.Cfg().put("MainCol", COL_NAME);
		builder.Cfg().put("IdChars", "0123456789");
		builder.Cfg().put("NumberId", 1);
		builder.Cfg().put("Deleting", 0);
		builder.Cfg().put("Editing", 0);
		builder.Cfg().put("Selecting", 1);
		builder.Cfg().put("SafeCSS", 1);
		builder.Cfg().put("FilterHidden", 1);
		builder.Cfg().put("ZIndex", 20001);
		options.saveState = true;

		GanttUtil.addSafeCSS(clientSession, builder.Cfg());

		builder.Cfg().put("SuppressCfg", 0);
		builder.Cfg().put("ScrollLeft", 0);
		builder.Cfg().put("ScrollTop", 0);

		builder.Cfg().put("SaveExpanded", 0);
		builder.Cfg().put("SaveAttrs", 0);
		builder.Cfg().put("SaveSelected", 1);
		builder.Cfg().put("SaveExpanded", 1);
		builder.Cfg().put("SaveFilters", 1);

		builder.Cfg().put("FilterLap", 0);
		builder.Cfg().put("SearchLap", 0);
		builder.Cfg().put("PersistentCfg", 0);

		GanttUtil.addSafeCSS(clientSession, builder.Cfg());

		// Applies the sync settings from the project options to the grid configuration, using this
		// view as context.
		UIHelper.updateSync(options, builder.Cfg(), this);

		builder.Filter();

		// Header labels are resource labels looked up by key. The meter column gets a single space
		// so its header looks blank.
		JSONObject Header = builder.Header();
		Header.put("Align", "Left");
		Header.put("Wrap", 1);
		Header.put(COL_METER, " ");
		Header.put(COL_NAME, label("ganttviewer_scheddash_c_name_label"));
		Header.put(COL_DESCRIPTION, label("ganttviewer_scheddash_c_description_labe"));
		Header.put(COL_STARTTIME, label("ganttviewer_scheddash_c_startdate_label"));
		Header.put(COL_ENDTIME, label("ganttviewer_scheddash_c_enddate_label"));
		Header.put(COL_PROJECALCMETHOD, label("ganttviewer_scheddash_c_perctype_label"));
		Header.put(COL_PERCENTCOMPLETE, label("ganttviewer_scheddash_c_perc_label"));
		Header.put(COL_REMPERCENTCOMPLETE, label("ganttviewer_scheddash_c_remperce_label"));
		Header.put(COL_PLANLABORHRS, label("ganttviewer_scheddash_c_laborhours_label"));
		Header.put(COL_ACTUALHRS, label("ganttviewer_scheddash_c_acthrs_label"));
		Header.put(COL_REMHRS, label("ganttviewer_scheddash_c_remhrs_label"));
		Header.put(COL_DURATION, label("ganttviewer_scheddash_c_duration_label"));
		Header.put(COL_TOTALCOST, label("ganttviewer_scheddash_c_totalcost_label"));
		Header.put(COL_ATOTALCOST, label("ganttviewer_scheddash_c_atcost_label"));
		Header.put(COL_PROJESTATUS, label("ganttviewer_scheddash_pjstatus"));
		Header.put(COL_COSTACTMAT, label("ganttviewer_scheddash_actmat"));
		Header.put(COL_COSTPLNMAT, label("ganttviewer_scheddash_plnmat"));
		Header.put(COL_COSTREMMAT, label("ganttviewer_scheddash_remmat"));
		Header.put(COL_COSTACTSRVC, label("ganttviewer_scheddash_actsrvc"));
		Header.put(COL_COSTPLNSRVC, label("ganttviewer_scheddash_plnsrvc"));
		Header.put(COL_COSTREMSRVC, label("ganttviewer_scheddash_remsrvc"));
		Header.put(COL_COSTACTTOOLS, label("ganttviewer_scheddash_acttools"));
		Header.put(COL_COSTPLNTOOLS, label("ganttviewer_scheddash_plntools"));
		Header.put(COL_COSTREMTOOLS, label("ganttviewer_scheddash_remtools"));
		Header.put(COL_FORESRVC, label("ganttviewer_scheddash_forelabor"));
		Header.put(COL_FOREMATE, label("ganttviewer_scheddash_foremate"));
		Header.put(COL_FORETOOLS, label("ganttviewer_scheddash_foretools"));
		Header.put(COL_FORETOTAL, label("ganttviewer_scheddash_foretotal"));
		Header.put(COL_NUMOF_WORK, label("ganttviewer_scheddash_nwo"));
		Header.put(COL_NUMOF_PM, label("ganttviewer_scheddash_npm"));
		Header.put(COL_NUMOF_ACTIVITY , label("ganttviewer_scheddash_nact"));
		Header.put(COL_NUMOF_TOTAL, label("ganttviewer_scheddash_ntotal"));
		Header.put(COL_SCENARION, label("ganttviewer_scheddash_nscnario"));

		GanttUtil.applyDefaultStyle(builder.Cfg());

		// Registers the definition named by DEF_RunData with Visible 0 and an empty GanttRunMove.
		// buildData assigns each project row to it by name.
		JSONArray Defs = builder.Def();
		JSONObject Def = new JSONObject();
		Defs.add(Def);
		Def.put("Name", DEF_RunData);
		Def.put("Visible", 0);
		Def.put("GanttRunMove", "");

		GanttUtil.applyDefaultStyle(builder.Cfg());
		// The builder's own toolbar is hidden, and the toolbar described by opts is attached at
		// the end of this method.
		builder.Toolbar().put("Visible", false);
		// setupColumn takes its arguments in this order: width, type, visible, canHide, canPrint,
		// canFilter, canSearch and canExport. The meter column uses the Html type so the markup
		// from getBar renders as a bar. It can be neither printed nor exported.
		JSONObject col = builder.addCol(COL_METER);
		setupColumn(col, 100, "Html", 1, 1, 0, 2, 1, 0);

		col = builder.addCol(COL_NAME);
		setupColumn(col, 150, "Text", 1, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_DESCRIPTION);
		setupColumn(col, 200, "Text", 1, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_DURATION);
		setupColumn(col, 80, "Int", 1, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_STARTTIME);
		// Start and end columns are Date typed with Format "h", and they receive the values
		// converted by toTreeGridDate.
		setupColumn(col, 120, "Date", 1, 1, 1, 2, 1, 1);
		col.put("Format", "h");

		col = builder.addCol(COL_ENDTIME);
		setupColumn(col, 120, "Date", 1, 1, 1, 2, 1, 1);
		col.put("Format", "h");
		
		col = builder.addCol(COL_DURATION);
		setupColumn(col, 80, "Int", 1, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_PERCENTCOMPLETE);
		setupColumn(col, 80, "Int", 1, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_REMPERCENTCOMPLETE);
		setupColumn(col, 80, "Int", 1, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_PROJECALCMETHOD);
		setupColumn(col, 80, "Text", 1, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_PLANLABORHRS);
		setupColumn(col, 80, "Text", 1, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_ACTUALHRS);
		setupColumn(col, 80, "Text", 1, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_REMHRS);
		setupColumn(col, 80, "Text", 1, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_TOTALCOST);
		setupColumn(col, 120, "Text", 1, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_ATOTALCOST);
		setupColumn(col, 120, "Text", 1, 1, 1, 2, 1, 1);
		
		// From here on, each column starts with Visible 0. A user can show them through the
		// Columns toolbar item, because canHide is 1.
		col = builder.addCol(COL_COSTACTMAT);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_COSTPLNMAT);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_COSTREMMAT);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_COSTACTTOOLS);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		
		col = builder.addCol(COL_COSTPLNTOOLS);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		
		col = builder.addCol(COL_COSTREMTOOLS);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		
		col = builder.addCol(COL_COSTACTSRVC);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);

		col = builder.addCol(COL_COSTPLNSRVC);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		col = builder.addCol(COL_COSTREMSRVC);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		
		col = builder.addCol(COL_FORESRVC);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		
		col = builder.addCol(COL_FOREMATE);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		col = builder.addCol(COL_FORETOOLS);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		col = builder.addCol(COL_FORETOOLS);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		col = builder.addCol(COL_PROJESTATUS);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		col = builder.addCol(COL_NUMOF_WORK);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		col = builder.addCol(COL_NUMOF_PM);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		col = builder.addCol(COL_NUMOF_ACTIVITY);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		col = builder.addCol(COL_NUMOF_TOTAL);
		setupColumn(col, 80, "Text", 0, 1, 1, 2, 1, 1);
		
		col = builder.addCol(COL_SCENARION);
		setupColumn(col, 80, "Int", 0, 1, 1, 2, 1, 1);
		
		// Lets the columns expand to fill the table, using the column list and header built above.
		UIHelper.setAutoExpand(builder.Cols(), builder.Header());

		// opts is assigned here, after the columns exist. The toolbar items are added to it in
		// order and then turned into the grid toolbar.
		opts = getUIOptions();
		addQuickSearch(opts);
		addFilterToggle(opts);
		addPrint(opts);
		addExport(opts);
		addColumns(opts);
		GanttUtil.createAndAddToolbar(builder, opts);
	}

	/**
	 * Adds the grid's Print item to the toolbar described by opts.
	 */
	private void addPrint(UIOptions opts) {
		opts.toolbar.addItem("Print");
	}

	/**
	 * Adds the item that lets the user show or hide columns, which is how the hidden cost columns
	 * can be shown.
	 */
	private void addColumns(UIOptions opts) {
		opts.toolbar.addItem("Columns");
	}

	private void addExport(UIOptions opts) {
		// The export flag and the Export toolbar item are set together, so the button appears with
		// export enabled.
		opts.export = true;
		opts.toolbar.addItem("Export");
	}

	/**
	 * Adds a 200-wide text box to the toolbar. Its action copies the typed value into the grid's
	 * SearchExpression and runs SearchRows with 'Filter', so rows that do not match are filtered
	 * out. While the box is empty it shows the hint label in grey, and it turns on both the search
	 * and filter toggle flags.
	 */
	@Override
	public void addQuickSearch(UIOptions opts) {
		opts.filterToggleVisible = true;
		opts.searchVisible = true;
		UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.addItem("Expression");
		ti.type = "Text";
		ti.width = 200;
		ti.gridAction = "Grid.SearchExpression=Value;" + "Grid.SearchRows('Filter');";
		ti.props.put("EmptyValue", "<span style=\"color: #9D9D9D;\">" + label("ganttviewer_qf_hint") + "</span>");
		ti.props.put("VAlign", "middle");
		ti.Height = 15;
	}

	/**
	 * Creates the options from the scheduler properties. The config id is keyed by the project id,
	 * so grid settings are stored separately for each project. The maximum number of sort columns
	 * comes from max.sort.columns and defaults to 3. Sync and state saving start off, and
	 * filtering starts visible with a 1150-wide table.
	 */
	@Override
	protected UIOptions createUIOptions(String projectId) throws IOException, MXException {
		UIOptions opts = new UIOptions(getSchedulerProperties());
		opts.maxSortColumns = opts.getIntProperty("max.sort.columns", 3);
		opts.cfgId = CfgId("SCHEDULINGDASHBOARD" + "_" + projectId);
		opts.syncEnabled = false;
		opts.saveState = false;
		opts.filterVisible = true;
		opts.filterMode = 2;
		opts.filterToggleVisible = true;
		opts.tableWidth = 1150;
		return opts;
	}

	/**
	 * Fills both static maps only while the activity color map is empty, so later calls on any
	 * instance change nothing. Each entry uses the configured color property, or the default shown
	 * beside it when the property is not set. Status keys are 0 ok green, 1 error red, 2 warn
	 * orange and 3 unknown black.
	 */
	public void setColors() {
		if (colors.size() == 0) {
			colors.put(AvailabilityActivity.ActivityType.WorkPeriod,
					skdu.getColorProperty(PROP_ASSETLOC_WORKPERIOD, Color.ORANGE));
			colors.put(AvailabilityActivity.ActivityType.Maintenance,
					skdu.getColorProperty(PROP_ASSETLOC_MAINTENANCE, Color.GREEN));
			colors.put(AvailabilityActivity.ActivityType.Operational,
					skdu.getColorProperty(PROP_ASSETLOC_OPERATIONAL, Color.RED));

			itemStatusColors.put(2, skdu.getColorProperty(PROP_TOOLS_WARN, Color.ORANGE));
			itemStatusColors.put(0, skdu.getColorProperty(PROP_TOOLS_OK, Color.GREEN));
			itemStatusColors.put(1, skdu.getColorProperty(PROP_TOOLS_ERROR, Color.RED));
			itemStatusColors.put(3, skdu.getColorProperty(PROP_TOOLS_UNKNOWN, Color.BLACK));
		}
	}

	/**
	 * Masks off the alpha byte and left-pads to six hex digits. For example, Color.GREEN has RGB
	 * 0x00FF00, which toHexString turns into "ff00", padding turns into "00ff00", and the method
	 * returns "#00ff00". Integer.toHexString writes lowercase letters.
	 */
	public String getHexString(Color color) {
		String hex = Integer.toHexString(color.getRGB() & 0xFFFFFF);
		while (hex.length() < 6) {
			hex = "0" + hex;
		}
		hex = "#" + hex;
		return hex;
	}

	/**
	 * The range runs from the server's current time to midnight five days later. The Date
	 * constructor rolls an overflowing day into the next month, so day 29 of a 31-day month at
	 * 14:00 ends on day 3 of the following month at 00:00.
	 */
	@Override
	public Range<Date> getCalculatedProjectMinMax() {
		Date startDate = null;
		try {
			startDate = MXServer.getMXServer().getDate();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		Date endDate = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate() + 5);
		return new Range<Date>(startDate, endDate);
	}

	/**
	 * Loads the projects that match the filter and builds one 29-slot string row per project by
	 * running 19 SQL queries for each. It stores the table in the session for buildData and throws
	 * when no project matches.
	 */
	private void setupData() throws RemoteException, MXException {
		Log.debug("SchedulerDashboard:setupData ");
		UserInfo ui = app.getAppBean().getMbo(0).getUserInfo();

		MboSetRemote skdProject = MXServer.getMXServer().getMboSet("SKDPROJECT", ui);
		Log.debug("SchedulerDashboard: user {} ", ui.getUserName());
		String[][] projects = (String[][]) null;
		SqlFormat sqf = null;
		// The grandparent bean's type decides which usewith value the projects must carry, so each
		// application sees only its own projects.
		if (getParent().getParent() instanceof GSMaxProjectAppBean) {

			// The filter keeps projects created by the current user or marked public, and only
			// their default scenario.
			sqf = new SqlFormat("(createby=:1 or (ispublic=:YES)) and usewith='SCHEDMAX' and dfltscenario=:YES");
		} else {

			sqf = new SqlFormat("(createby=:1 or (ispublic=:YES)) and usewith='SCHEDACM' and dfltscenario=:YES");
		}

		// :1 is bound to the session user's name, typed as SKDPROJECT.CREATEBY.
		sqf.setObject(1, "SKDPROJECT", "CREATEBY", getMXSession().getUserInfo().getUserName());
		skdProject.setWhere(sqf.format());
		// reset applies the new where clause before count and getMbo read the set.
		skdProject.reset();

		if (skdProject != null && skdProject.count() > 0) {

			// The row size of 29 matches the 29 values of the array literal below, which replaces
			// each row.
			projects = new String[skdProject.count()][29];
			Log.debug("SchedulerDashboard: PROJECTS COUNT: {}", skdProject.count());

			try {
				for (int i = 0; i < skdProject.count(); i++) {

					String projectName = skdProject.getMbo(i).getString("name");

					// Slot order is fixed and must match buildData. Slots 0 to 24 are described
					// inline. Slots 25, 26 and 27 count the WORKORDER, PM and ACTIVITY records,
					// and slot 28 counts the projects that share the name. The dates are written
					// as epoch milliseconds, and the SQL sums are kept as raw text that may be
					// null.
					projects[i] = new String[] { projectName, // 0 Name
							skdProject.getMbo(i).getString("description"), // 1
																			// description
							toMillisText(skdProject.getMbo(i).getDate("STARTDATEACM")), // 2
																				// start
																				// date
							toMillisText(skdProject.getMbo(i).getDate("ENDDATEACM")), // 3
																			// enddate
							skdProject.getMbo(i).getString("projecalcmethod"), // 4
																				// percent
																				// calculation method
							skdProject.getMbo(i).getDouble(FLD_PCACTHRS) + "", // 5
																				// Actual
																				// Percent
							skdProject.getMbo(i).getDouble(FLD_PCPHYS) + "", // 6
																				// physical
																				// percent
							skdProject.getMbo(i).getDouble(FLD_PCTASKCOMP) + "", // 7
																					// task
																					// percent
							skdProject.getMbo(i).getDouble("duration") + "", // 8
																				// Duration
							getTotalCost(projectName), // 9 Planned total cost
							getTotalActualLaborHours(projectName), // 10
																	// ActualLabor
																	// Hours
							getTotalPlannedLaborHours(projectName), // 11
																	// Planned labor
																	// Hours
							getTotalPlannedDurantion(projectName), // 12 Planned
																	// duration
							getActualTotalCost(projectName), //13 
							getPlannedMaterial(projectName), //14
							getActMaterial(projectName), //15
							getPlannedServices(projectName), //16 
							getActServices(projectName),   //17
							getPlannedTools(projectName),  //18
							getActTools(projectName),   //19
									
							getForecastMaterial(projectName),  //20
							getForecastService(projectName),	// 21
							getForecastTools(projectName),  //22 
							
							getForecastTotals(projectName), //23
							skdProject.getMbo(i).getString("status"), //24
							
							countRecByProject(projectName, "WORKORDER")+"", 
							countRecByProject(projectName, "PM")+"", 
							countRecByProject(projectName, "ACTIVITY")+"",
							countScenario(projectName)+""
							
							};

				}

			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				projects[0] = new String[] { "SCHED1", "Scheduler Dashboard Exception " };
			}

			clientSession.setAttribute("NAME", "TEST_DIALOG!!");
			// Puts the table in the session under the key that buildData reads in the same
			// request.
			clientSession.setAttribute("PROJECTS", projects);
			clientSession.setAttribute("DESCRIPTION", "TEST_DIALOG_DESCRIPTION!!");

		} else {
			// When no project matches, an application error with group scheduler and key
			// ganttviewer_scheddash_filter is thrown in place of an empty grid.
			throw new MXApplicationException("scheduler", "ganttviewer_scheddash_filter");
		}
	}

	/**
	 * Sums planned duration hours of the default-scenario project over every time period except
	 * DAILY and WEEK. The sum is returned as raw text.
	 */
	private String getTotalPlannedDurantion(String name) throws RemoteException, MXApplicationException, MXSystemException {

		String sql = "select sum(plandurlaborhrs) from  skdlaborhrs where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1) and timeperiod not in ('DAILY','WEEK')";

		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();
		return result;
	}

	/**
	 * Sums planned total cost over the YEAR period rows of the default-scenario project. When no
	 * row matches, SQL returns a null sum, so getString yields null and buildData shows an empty
	 * amount.
	 */
	private String getTotalCost(String name) throws MXException, RemoteException {
		String sql = "select sum(sesttotalcost) from skdcost where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1) and timeperiod = 'YEAR'";

		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();
		return result;
	}

	
	
	/**
	 * Counts every project record with this name. Unlike the other queries, it has no dfltscenario
	 * filter, so a name with a base scenario and two copies gives 3.
	 */
	private int countScenario(String name) throws MXException, RemoteException {
			String sql = "select count(skdprojectid) from skdproject where name =:1";

			DBShortcut dbShortcut = new DBShortcut();
			dbShortcut.connect(getUserInfo().getConnectionKey());
			SqlFormat sqlFormat = new SqlFormat(sql);
			sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

			ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

			int result = 0;
			try {
				if (rs != null && rs.next()) {
					result = rs.getInt(1);
				}

				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
				}
			} catch (SQLException e) {
				Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

				getMboLogger().error(e);

				throw new MXSystemException("system", "sql", params);
			}
			dbShortcut.close();
			return result;
		}
	
	
	/**
	 * Sums actual total cost over the YEAR period rows, the same way getTotalCost sums planned
	 * cost.
	 */
	private String getActualTotalCost(String name) throws MXException, RemoteException {
		String sql = "select sum(atotalcost) from skdcost where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1) and timeperiod = 'YEAR'";

		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();
		return result;
	}

	/**
	 * Sums the regular hours of labor transactions whose work order is linked through an activity
	 * to a project with this name. This query does not filter on dfltscenario, so it covers every
	 * project record with that name.
	 */
	private String getTotalActualLaborHours(String name) throws MXException, RemoteException {
		String sql = "select sum(regularhrs) from labtrans where refwo in  (select wonum from workorder w, skdactivity s where s.objectname = 'WORKORDER' "
				+ "and skdprojectid in ( select skdprojectid from skdproject where name =:1"
						+ ") and s.objectid = w.workorderid ) ";

		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();
		return result;
	}

	/**
	 * Sums planned labor hours over every period except DAILY and WEEK, the same way as the
	 * planned duration query.
	 */
	private String getTotalPlannedLaborHours(String name) throws MXException, RemoteException {
		String sql = "select sum(planwplaborhrs) from  skdlaborhrs where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1) and timeperiod not in ('DAILY','WEEK')";

		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();
		return result;
	}

	/**
	 * Returns the SQL logger, so query errors are logged to the same logger as the query traces.
	 */
	private MXLogger getMboLogger() {
		return sqlLogger;
	}

	/**
	 * Returns the date as epoch milliseconds text, or null when there is no date.
	 */
	private static String toMillisText(Date date) {
		return date == null ? null : String.valueOf(date.getTime());
	}

	
	/**
	 * Sums planned service cost over the YEAR period rows of the default-scenario project. The
	 * result becomes slot 16.
	 */
	private String getPlannedServices(String name) throws MXException, RemoteException {
		String sql = "select sum(sestservcost) from  skdcost where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1) and timeperiod = 'YEAR'";


		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();
		return result;
	}

	/**
	 * Sums actual service cost over the YEAR period rows. The result becomes slot 17.
	 */
	private String getActServices(String name) throws MXException, RemoteException {
		String sql = "select sum(aservcost) from  skdcost where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1) and timeperiod = 'YEAR'";


		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();
		return result;
	}

	/**
	 * Sums planned material cost over the YEAR period rows. The result becomes slot 14.
	 */
	private String getPlannedMaterial(String name) throws MXException, RemoteException {
		String sql = "select sum(sestmatcost) from  skdcost where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1) and timeperiod = 'YEAR'";
		
		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();
		return result;
	}

	/**
	 * Sums actual material cost over the YEAR period rows. The result becomes slot 15.
	 */
	private String getActMaterial(String name) throws MXException, RemoteException {
		String sql = "select sum(amatcost) from  skdcost where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1) and timeperiod = 'YEAR'";
	
		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();
		return result;
	}

	
	/**
	 * Sums planned tool cost over the YEAR period rows. The result becomes slot 18.
	 */
	private String getPlannedTools(String name) throws MXException, RemoteException {
		String sql = "select sum(sesttoolcost) from  skdcost where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1) and timeperiod = 'YEAR'";
		
		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();
		return result;
	}

	/**
	 * Sums actual tool cost over the YEAR period rows. The result becomes slot 19.
	 */
	private String getActTools(String name) throws MXException, RemoteException {
		String sql = "select sum(atoolcost) from  skdcost where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1) and timeperiod = 'YEAR'";
		
		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();

		return result;
	}

	/**
	 * Sums forecast material cost from the forecast cost table. There is no time period filter, so
	 * every forecast row of the default-scenario project counts. The result becomes slot 20.
	 */
	private String getForecastMaterial(String name) throws MXException, RemoteException {
		String sql = "select sum(totalmatcost) from  skdpmfocost where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1)";


		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();

		return result;
	}

	/**
	 * Sums forecast service cost over all forecast rows of the default-scenario project. The
	 * result becomes slot 21.
	 */
	private String getForecastService(String name) throws MXException, RemoteException {
		String sql = "select sum(totalservcost) from  skdpmfocost where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1)";


		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();

		return result;
	}

	/**
	 * Sums forecast tool cost over all forecast rows of the default-scenario project. The result
	 * becomes slot 22.
	 */
	private String getForecastTools(String name) throws MXException, RemoteException {
		String sql = "select sum(totaltoolcost) from  skdpmfocost where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1)";


		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();

		return result;
	}

	/**
	 * Sums forecast total cost over all forecast rows of the default-scenario project. The result
	 * becomes slot 23.
	 */
	private String getForecastTotals(String name) throws MXException, RemoteException {
		String sql = "select sum(totalcost) from  skdpmfocost where skdprojectid in "
				+ "(select skdprojectid from skdproject where dfltscenario=1 and name = :1)";

		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		String result = "0";
		try {
			if (rs != null && rs.next()) {
				result = rs.getString(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();
		return result;
	}

	
	
	/**
	 * Counts the default-scenario project's activities whose refobjname equals type. The type is
	 * placed in the statement as a quoted literal, while the name is bound. In this class,
	 * setupData passes only WORKORDER, PM or ACTIVITY.
	 */
	private int countRecByProject(String name, String type) throws MXException, RemoteException {
		String sql = "select count(refobjname) from skdactivity where skdprojectid"
				+ " in (select skdprojectid from skdproject where dfltscenario=1 and"
						+ " name = :1) and refobjname='"+type +"'";

		DBShortcut dbShortcut = new DBShortcut();
		dbShortcut.connect(getUserInfo().getConnectionKey());
		SqlFormat sqlFormat = new SqlFormat(sql);
		sqlFormat.setObject(1, "SKDPROJECT", "NAME", name);

		ResultSet rs = dbShortcut.executeQuery(sqlFormat.format());

		int result =0 ;
		try {
			if (rs != null && rs.next()) {
				result = rs.getInt(1);
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.debug("-----------Scheduler dash board executed----" + sqlFormat.format());
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };

			getMboLogger().error(e);

			throw new MXSystemException("system", "sql", params);
		}
		dbShortcut.close();
		return result;
	}


	/**
	 * Writes the column's width, type and six 0/1 flags into the column object. A 1 enables the
	 * behavior and a 0 disables it.
	 */
	private void setupColumn(JSONObject col, int width, String type, int isVisible, int canHide, int canPrint, int canFilter, int canSearch,
			int canExport) {
		col.put("Width", width);
		col.put("Type", type);
		col.put("Visible", isVisible);
		col.put("CanHide", canHide);
		col.put("CanPrint", canPrint);
		col.put("CanFilter", canFilter);
		col.put("CanSearch", canSearch);
		col.put("CanExport", canExport);
	}

	/**
	 * Keeps ASCII letters and digits and replaces every other character by its hex code wrapped in
	 * underscores. For example, "A-1" becomes "A_2d_1" and a space becomes "_20_". A null value
	 * becomes the text "null".
	 */
	private static String toElementId(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append('_').append(Integer.toHexString(c)).append('_');
			}
		}
		return sb.toString();
	}

	/**
	 * Returns HTML for a progress bar: a style block plus two nested divs whose ids end with the
	 * escaped project id. The style rules therefore apply only to this project's bar, even though
	 * every row's markup sits in the same page. The percent text sets both the inner width and the
	 * label, so "42.5" gives a 42.5% wide green bar labelled "42.5%".
	 */
	public String getBar(String percent, String projeid) {

		// Escaping makes the project name usable both inside the CSS id selectors and in the
		// matching id attributes below.
		projeid = toElementId(projeid);
		StringBuffer bar = new StringBuffer();
		bar.append("<div>");
		bar.append("<style>");
		bar.append("#myProgress" + projeid + " {");
		bar.append("width: 100%;");
		bar.append("background-color: #ddd;");
		bar.append("}");
		bar.append("#myBar" + projeid + " {");
		bar.append("width: " + percent + "%;");
		bar.append("height: 17px;");
		bar.append("background-color: #4CAF50;");
		bar.append("text-align: center;");
		bar.append("line-height: 17px;");
		bar.append("color: white;");
		bar.append("}");
		bar.append("\t</style>");
		bar.append("<div id=\"myProgress" + projeid + "\">");
		bar.append("  <div id=\"myBar" + projeid + "\">"+percent+"%</div>");
		bar.append("</div>");
		bar.append("</div>");

		return bar.toString();

	}
}
