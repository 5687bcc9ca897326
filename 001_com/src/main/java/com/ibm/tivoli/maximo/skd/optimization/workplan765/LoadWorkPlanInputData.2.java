package com.ibm.tivoli.maximo.skd.optimization.workplan765;

import com.ibm.tivoli.maximo.optimization.util.MXODMModelDateConverter;
import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Locale;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

// Prepares work plan input data for the optimization model: location operational data,
// model parameters, task dependencies and requirements are written to the model tables
// and, when debugging, to the debug output.
public class LoadWorkPlanInputData extends LoadODMAppInputData {

	private void loadLocationOperationalData() throws Exception
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long startTimeSql = 0, endTimeSql = 0;
        MXLogger sqlLogger = this.getSqlLogger();

		int count = 0;
		try {
			StringBuilder queryBuilder = new StringBuilder();
			// distinct collapses activities that share a work order location into one window per
			// location and date range.
			queryBuilder.append("select distinct c.startdatetime as startDate, c.enddatetime as endDate, c.location as locationName ");
			queryBuilder.append(" from skdactivity a, locationopskd c, workorder w ");
			// Activities join to work orders by object id, and the location must match within the
			// same site.
			queryBuilder.append(" where a.objectid=w.workorderid and w.location=c.location and w.siteid=c.siteid  and a.skdprojectid = ? ");

			stmt = this.connection.prepareStatement(queryBuilder.toString());

			stmt.setLong(1, this.projectId);
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuilder.toString());
			}

			// Querying for Location OperationalDO records
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();

			long timeTaken = endTimeSql - startTimeSql; // in milliseconds

            if (this.debug)
            {
                debugPrintln("/*");
                debugPrintln("tuple TLocationoperationaldo {");
                debugPrintln("   string locationname;");
                debugPrintln("   string startdate;");
                debugPrintln("   string enddate;");
                debugPrintln("};");
                debugPrintln("{TLocationoperationaldo} locationoperationaldo = ...;");
                debugPrintln("*/");
                debugPrintln("locationoperationaldo = {");
            }

			// Location operational rows are loaded only when the LOS hard constraint is on. With
			// it at 0, the loop below never reads a row, so the table stays empty, the debug block
			// prints an empty set, and the logged count is 0.
			boolean loadlos = (this.inputParamInfo.getHardConstraintLOS() != 0);

			// loadlos is tested after rs.next(), so one row is still fetched before the flag stops
			// the loop. The flag does not change inside the loop.
			while (rs.next() && loadlos) {
				// get the Location Operational record values from the query
				Date startTime = rs.getTimestamp("startDate");
				Date endTime = rs.getTimestamp("endDate");
				String locationName = rs.getString("locationName");

                // Scenario table rows are written only when not running on CPLEX cloud. The debug
                // output and the record count are still produced either way.
                if (doCplexCloud == false) {
                    IloTable locationOperationalDOTable = this.getScenarioRepositoryTable("app.LOCATIONOPERATIONALDO");
                    IloRow row = locationOperationalDOTable.makeNewRow();
                    row.setValue("LOCATIONNAME", locationName);
                    row.setValue("STARTDATE",
                            MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
                    row.setValue("ENDDATE",
                            MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()));
                    locationOperationalDOTable.addRow(row);
                }

                if (this.debug) {
                    debugPrint("<");
                    debugPrint("\"" + locationName + "\",");
                    debugPrint("\"" +
                            MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\",");
                    debugPrint("\"" +
                            MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()) + "\"");
                    debugPrint(">");
                    // Every tuple, including the last, is followed by a comma. The debug text is
                    // written in the model's data-file style.
                    debugPrint(","); // separator
                    debugPrintln();
                }

                count++;
            }

            if (this.debug)
            {
                debugPrintln("};");
                debugPrintln();
                debugPrintln();
            }

            // The system user's login name is logged, not the caller's, along with the database
            // session id.
            UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), "Work Plan", "location operational",
						this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}

			// The timing is always passed to the timing logger, whether or not info logging is
			// enabled.
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, this.connection, String.valueOf(this.projectId), timeTaken, queryBuilder.toString());
		} finally {
            // Close failures are swallowed, so they never hide an exception from the try block.
            try {
                if ((rs != null)) {
                    rs.close();
                }
            } catch (Exception ex) { }
            try {
                if ((stmt != null)) {
                    stmt.close();
                }
            } catch (Exception ex) { }
        }
    }

    /**
     * This writes exactly one PARAMDO row carrying the optimization flags plus capnumsolution. The
     * same values are logged as one statement and echoed to debug output.
     */
    private void loadParams () throws Exception
    {
        // These defaults go to the model only when inputParamInfo is null. Otherwise every one of
        // them is overwritten from inputParamInfo.
        int supportSkillLvls = 0;
        int enablePriorities = 1;
        int constrainPriorities = 0;
        int forceScheduledWindow = 0;
        int forceAMS = 1;
        int forceAOS = 1;
        int forceLMS = 1;
        int forceLOS = 1;
        int priorityDirection = 1;
        int percentAvail = 100;
        int capacityPlan = 0;
        int repairWindow = 0;

        if (inputParamInfo != null) {
            supportSkillLvls = inputParamInfo.getSupportSkillLvls();

            // The single enable-priorities setting becomes two model flags. 0 turns both off, 1
            // enables priorities without constraining them, and any other value, such as 2,
            // constrains priorities without enabling them.
            if (inputParamInfo.getEnablePriorities() == 0) {
                enablePriorities = 0;
                constrainPriorities = 0;
            }
            else if (inputParamInfo.getEnablePriorities() == 1) {
                enablePriorities = 1;
                constrainPriorities = 0;
            }
            else {
                enablePriorities = 0;
                constrainPriorities = 1;
            }

            forceScheduledWindow = inputParamInfo.getCSkdWindow();
            forceAMS = inputParamInfo.getHardConstraintAMS();
            forceAOS = inputParamInfo.getHardConstraintAOS();
            forceLMS = inputParamInfo.getHardConstraintLMS();
            forceLOS = inputParamInfo.getHardConstraintLOS();
            priorityDirection = inputParamInfo.getPriorityDirection();
            percentAvail = inputParamInfo.getVperctavail();
            capacityPlan = inputParamInfo.getCapacityPlan();
            repairWindow = inputParamInfo.getRepairWindow();
        }

        if (doCplexCloud == false) {
            IloTable paramDOTable = this.getScenarioRepositoryTable("app.PARAMDO");
            IloRow row = paramDOTable.makeNewRow();
            row.setValue("F_SUPPORTSKILLLVLS", supportSkillLvls);
            row.setValue("F_ENABLEPRIORITIES", enablePriorities);
            row.setValue("F_CONSTRAINPRIORITIES", constrainPriorities);
            row.setValue("F_FORCESCHEDULEDWINDOW", forceScheduledWindow);
            row.setValue("F_FORCEAMS", forceAMS);
            row.setValue("F_FORCEAOS", forceAOS);
            row.setValue("F_FORCELMS", forceLMS);
            row.setValue("F_FORCELOS", forceLOS);
            row.setValue("F_PRIORITYDIRECTION", priorityDirection);
            row.setValue("F_PERCENTAVAIL", percentAvail);
            row.setValue("F_CAPACITYPLAN", capacityPlan);
            // The model column is named LOCATIONWINDOW but takes the repair window value. The log
            // and debug labels use fLocationwindow for the same value.
            row.setValue("F_LOCATIONWINDOW", repairWindow);

            // capnumsolution comes from the object's own field, not from inputParamInfo, so it is
            // written even when inputParamInfo is null.
            row.setValue("CAPNUMSOLUTION", this.capnumsolution);
            paramDOTable.addRow(row);
        }

        // Log all parameter values in a single statement
        StringBuilder inputParams = new StringBuilder();
        inputParams.append("fSupportskilllvls: ").append(supportSkillLvls);
        inputParams.append(", ");

        inputParams.append("fEnablepriorities: ").append(enablePriorities);
        inputParams.append(", ");

        inputParams.append("fConstrainPriorities: ").append(constrainPriorities);
        inputParams.append(", ");

        inputParams.append("fForcescheduledwindow: ").append(forceScheduledWindow);
        inputParams.append(", ");

        inputParams.append("fForceams: ").append(forceAMS);
        inputParams.append(", ");

        inputParams.append("fForceaos: ").append(forceAOS);
        inputParams.append(", ");

        inputParams.append("fForcelms: ").append(forceLMS);
        inputParams.append(", ");

        inputParams.append("fForcelos: ").append(forceLOS);
        inputParams.append(", ");

        inputParams.append("fPrioritydirection: ").append(priorityDirection);
        inputParams.append(", ");

        inputParams.append("fPercentavail: ").append(percentAvail);
        inputParams.append(", ");

        inputParams.append("fCapacityplan: ").append(capacityPlan);
        inputParams.append(", ");

        inputParams.append("fLocationwindow: ").append(repairWindow);
        inputParams.append(", ");

        inputParams.append("capnumsolution: ").append(capnumsolution);
        UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
        MXLogger sqlLogger = getSqlLogger();
        if (sqlLogger.isInfoEnabled()) {
            Object[] o = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan", projectId, inputParams.toString() };
            com.ibm.tivoli.maximo.skd.service.SKDAppService.logDebugStatementForInfo(sqlLogger,
                "inputparam", o);
        }

        if (this.debug) {
            debugPrintln("/*");
            debugPrintln("tuple TParamdo {");
            debugPrintln("   int fSupportskilllvls;");
            debugPrintln("   int fEnablepriorities;");
            debugPrintln("   int fConstrainpriorities;");
            debugPrintln("   int fForcescheduledwindow;");
            debugPrintln("   int fForceams;");
            debugPrintln("   int fForceaos;");
            debugPrintln("   int fForcelms;");
            debugPrintln("   int fForcelos;");
            debugPrintln("   int fPrioritydirection;");
            debugPrintln("   int fPercentavail;");
            debugPrintln("   int fCapacityplan;");
            debugPrintln("   int fLocationwindow;");
            debugPrintln("   int capnumsolution;");
            debugPrintln("};");
            debugPrintln("TParamdo paramdo = ...;");
            debugPrintln("*/");
            debugPrintln("");
            // The field order here must match the TParamdo tuple declared above, because values
            // are positional.
            debugPrint("paramdo = ");

            debugPrint("<");
            debugPrint(supportSkillLvls);
            debugPrint(","); // separator
            debugPrint(enablePriorities);
            debugPrint(","); // separator
            debugPrint(constrainPriorities);
            debugPrint(","); // separator
            debugPrint(forceScheduledWindow);
            debugPrint(","); // separator
            debugPrint(forceAMS);
            debugPrint(","); // separator
            debugPrint(forceAOS);
            debugPrint(","); // separator
            debugPrint(forceLMS);
            debugPrint(","); // separator
            debugPrint(forceLOS);
            debugPrint(","); // separator
            debugPrint(priorityDirection);
            debugPrint(","); // separator
            debugPrint(percentAvail);
            debugPrint(","); // separator
            debugPrint(capacityPlan);
            debugPrint(","); // separator
            debugPrint(repairWindow);
            debugPrint(","); // separator
            debugPrint(capnumsolution);
            // This prints a single tuple ending in ">;" because paramdo is one value, not a set.
            debugPrintln(">;");

            debugPrintln("");
        }
    }

    /**
     * This loads every constraint of the project as a dependency between two activity ids, typed
     * and lagged in seconds.
     */
    private void loadDependency() throws Exception
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long startTimeSql = 0, endTimeSql = 0;
        MXLogger sqlLogger = this.getSqlLogger();

        int count = 0;
        try {
            StringBuilder query = new StringBuilder();
            // Lead/lag hours are converted to seconds in SQL, for example 2 hours gives 7200.
            // rs.getInt truncates fractional values.
            query.append("select c.type as Type, c.leadlaghours*60*60 as LagSec, ");
            query.append("c.fromactivityid as Task1Name, c.toactivityid as Task2Name ");
            query.append("from skdconstraint c ");
            query.append("where c.skdprojectid = ?");

            stmt = this.connection.prepareStatement(query.toString());
            stmt.setLong(1, this.projectId);
            if (sqlLogger.isInfoEnabled()) {
                // The StringBuilder is passed directly, so the logger receives the builder object
                // rather than a String.
                sqlLogger.info(query);
            }

            // Querying for Dependency records
            startTimeSql = System.currentTimeMillis();
            rs = stmt.executeQuery();
            endTimeSql = System.currentTimeMillis();

            long timeTaken = endTimeSql - startTimeSql; // in milliseconds

            if (this.debug) {
                debugPrintln("/*");
                debugPrintln("tuple TDependencydo {");
                debugPrintln("     string type;");
                debugPrintln("     int lagsec;");
                debugPrintln("     string task1Name;");
                debugPrintln("     string task2Name;");
                debugPrintln("};");
                debugPrintln("{TDependencydo} dependencydo = ...;");
                debugPrintln("*/");

                debugPrintln("dependencydo = {");
            }

            // looping over the result set records
            while (rs.next()) {
                // get the Dependency record values from the query
                String type = rs.getString("Type");
                // A null lead/lag value reads as 0 here, because getInt returns 0 for SQL NULL.
                int lagSeconds = rs.getInt("LagSec");
                String fromTaskName = rs.getString("Task1Name");
                String toTaskName = rs.getString("Task2Name");

                if (doCplexCloud == false) {
                    IloTable dependencyDOTable = this.getScenarioRepositoryTable("app.DEPENDENCYDO");
                    IloRow row = dependencyDOTable.makeNewRow();
                    row.setValue("TYPE", type);
                    row.setIntValue("LAGSEC", lagSeconds);
                    row.setValue("TASK1NAME", fromTaskName);
                    row.setValue("TASK2NAME", toTaskName);
                    dependencyDOTable.addRow(row);
                }

                if (this.debug) {
                    debugPrint("<");
                    debugPrint("\"" + type + "\",");
                    debugPrint("" + lagSeconds + ",");
                    debugPrint("\"" + fromTaskName + "\",");
                    debugPrint("\"" + toTaskName + "\"");
                    debugPrint(">");
                    debugPrint(","); // separator
                    debugPrintln();
                }

                count++;
            }

            if (this.debug) {
                debugPrintln("};");
                debugPrintln();
                debugPrintln();
            }

            UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
            if (sqlLogger.isInfoEnabled()) {
                Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), "Work Plan", "dependency",
                        this.projectId, count, timeTaken };

                SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
            }

            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, this.connection, String.valueOf(this.projectId), timeTaken, query.toString());
        } finally {
            // close the database objects in finally block to cleanup resources even if an exception happens
            try {
                if ((rs != null)) {
                    rs.close();
                }
            } catch (Exception ex) { }
            try {
                if ((stmt != null)) {
                    stmt.close();
                }
            } catch (Exception ex) { }
        }
    }

    /**
     * The set header and footer are printed once here, so the craft, crew and tool loaders add
     * tuples to one shared requirementdo set. They must run between them in this order to stay
     * inside the braces.
     */
    private void loadRequirement() throws Exception
    {
        if (this.debug) {
            debugPrintln("/*");
            debugPrintln("tuple TRequirementdo {");
            debugPrintln("     string taskname;");
            debugPrintln("     int num;");
            debugPrintln("     int lvl;");
            debugPrintln("     string skillname;");
            debugPrintln("     int requirementdurationsec;");
            debugPrintln("};");
            debugPrintln("{TRequirementdo} requirementdo = ...;");
            debugPrintln("*/");
            debugPrintln("requirementdo = {");
        }

        loadRequirementforCraft();
        loadRequirementforCrew();
        loadRequirementforTool();

        if (this.debug) {
            debugPrintln("};");
            debugPrintln();
            debugPrintln();
        }
    }

    /**
     * This loads labor requirements per task and craft, with the quantity summed, the craft skill
     * rank as level, and the duration in seconds.
     */
    private void loadRequirementforCraft() throws Exception
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long startTimeSql = 0, endTimeSql = 0;
        MXLogger sqlLogger = this.getSqlLogger();

        int count = 0;
        try {
            MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            // String concatenation differs by database platform. Platform code 2 uses "+" and all
            // others use "||", so the resource id patterns built below stay valid SQL on each.
            String STRING_CONCATENATION_CHAR = "||";
            if(dbType == 2) {
                STRING_CONCATENATION_CHAR = "+";
            }

            StringBuilder queryBuffer = new StringBuilder();
            queryBuffer.append(" select SUM(wp.quantity)  as Num,  c.craft as Craft, ");
            queryBuffer.append(" a.id as TaskName, cs.rank as Lvl, p.orgid as OrgId, ");
            // The query converts labor hours to seconds, for example 1.5 hours becomes 5400
            // seconds. rs.getInt then truncates any fractional seconds.
            queryBuffer.append(" (wp.laborhrs*60*60) as durationSec ");
            queryBuffer.append(" from wplabor wp, skdactivity a, craft c, skdproject p, skdreservation r, skdresource rs, craftskill cs ");
            queryBuffer.append(" where ");
            queryBuffer.append(" a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid and rs.objectid=c.craftid and a.id=r.skdactivityid ");
            queryBuffer.append(" and r.skdprojectid = p.skdprojectid ");
            // Platform code 3 matches the reservation resource id with locate_in_string instead of
            // LIKE. Both forms look for ids starting or containing CRAFT_<craft>_, for example
            // CRAFT_X_ for craft X.
            if (dbType == 3) {
                queryBuffer.append(" and  locate_in_string(r.skdresourceid,  'CRAFT_' ");
                queryBuffer.append(STRING_CONCATENATION_CHAR).append("c.craft").append(STRING_CONCATENATION_CHAR);
                queryBuffer.append("'_', 1)>0 ");
            } else {
                // This becomes r.skdresourceid like 'CRAFT_' || c.craft || '%'. It ties each
                // reservation to the craft named in its resource id.
                queryBuffer.append(" and r.skdresourceid like 'CRAFT_' ");
                queryBuffer.append(STRING_CONCATENATION_CHAR).append("c.craft").append(STRING_CONCATENATION_CHAR);
                queryBuffer.append("'").append("%").append("' ");
            }

            queryBuffer.append(" and wp.wplaboruid=r.objectid ");
            queryBuffer.append(" and wp.craft = cs.craft ");
            // Skill levels also match when both sides are null, because a plain equality test
            // would drop labor lines that have no skill level.
            queryBuffer.append(" and ( wp.skilllevel = cs.skilllevel or  ( wp.skilllevel is null and cs.skilllevel is null)) ");
            queryBuffer.append(" and wp.orgid = cs.orgid ");
            if (dbType == 3) {
                queryBuffer.append(" and locate_in_string(rs.id, 'CRAFT_' ");
                queryBuffer.append(STRING_CONCATENATION_CHAR).append("c.craft").append(STRING_CONCATENATION_CHAR);
                queryBuffer.append("'_', 1)>0 ");
            } else {
                queryBuffer.append(" and rs.id like 'CRAFT_' ");
                queryBuffer.append(STRING_CONCATENATION_CHAR).append("c.craft").append(STRING_CONCATENATION_CHAR);
                queryBuffer.append("'%'");
            }

            // No space precedes "and" here. This relies on the previous fragment ending in a space
            // or a quote.
            queryBuffer.append("and p.skdprojectid = ? ");
            // Labor hours are part of the grouping key, so lines for the same task and craft with
            // different hours stay separate rows. Only lines with equal hours have their
            // quantities summed into Num.
            queryBuffer.append(" group by c.craft, a.id, p.name, cs.rank, p.orgid, wp.laborhrs ");
            queryBuffer.append(" order by a.id, c.craft");

            stmt = this.connection.prepareStatement(queryBuffer.toString());
            stmt.setLong(1, this.projectId);
            if (sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBuffer);
            }

            startTimeSql = System.currentTimeMillis();
            rs = stmt.executeQuery();
            endTimeSql = System.currentTimeMillis();

            long timeTaken = endTimeSql - startTimeSql; // in milliseconds

            while (rs.next()) {
                int num = rs.getInt("Num");
                // The skill name is built as CF_<craft>_<orgid>, for example CF_X_Y for craft X in
                // org Y. Crafts with the same code in different orgs therefore stay distinct in
                // the model.
                String craft = "CF_" + rs.getString("Craft") + "_" + rs.getString("OrgId");
                String taskName = rs.getString("TaskName");
                int level = rs.getInt("Lvl");
                int durationSec = rs.getInt("durationSec");

                if (doCplexCloud == false) {
                    IloTable requirementDOTable = this.getScenarioRepositoryTable("app.REQUIREMENTDO");
                    IloRow row = requirementDOTable.makeNewRow();
                    row.setValue("NUM", num);
                    // LVL is the craft skill rank, and a null rank reads as 0.
                    row.setIntValue("LVL", level);
                    row.setValue("SKILLNAME", craft);
                    row.setValue("TASKNAME", taskName);
                    row.setValue("REQUIREMENTDURATIONSEC", durationSec);
                    requirementDOTable.addRow(row);
                }

                if (this.debug) {
                    debugPrint("<");
                    // The printed order (task, num, lvl, skill, duration) follows the
                    // TRequirementdo tuple, not the order of the column setters.
                    debugPrint("\"" + taskName + "\",");
                    debugPrint("" + num + ",");
                    debugPrint("" + level + ",");
                    debugPrint("\"" + craft + "\",");
                    debugPrint("" + durationSec);
                    debugPrint(">");
                    debugPrint(","); // separator
                    debugPrintln();
                }

                count++;
            }

            // The result set and statement are closed and nulled here, before logging. The finally
            // block then skips them, and it still closes them if an exception happens before this
            // point.
            rs.close();
            stmt.close();
            rs = null;
            stmt = null;

            UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
            if (sqlLogger.isInfoEnabled()) {
                Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), "Work Plan", "craft requirement", this.projectId, count, timeTaken };
                SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
            }

            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, this.connection, String.valueOf(this.projectId), timeTaken, queryBuffer.toString());
        } finally {
            try {
                if ((rs != null)) {
                    rs.close();
                }
            } catch (Exception ex) { }
            try {
                if ((stmt != null)) {
                    stmt.close();
                }
            } catch (Exception ex) { }
        }
    }

}
