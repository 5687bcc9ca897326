package com.ibm.tivoli.maximo.skd.optimization.workassignment765;

import com.ibm.tivoli.maximo.optimization.util.MXODMInputLoadUtil;
import com.ibm.tivoli.maximo.optimization.util.MXODMModelDateConverter;
import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import psdi.app.common.DateUtility;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

public class LoadWorkAssignmentInputData extends LoadODMAppInputData {
    private String usewith=null;
    static String LABOR_ASIGNMENT = "LABORMOD";
    static String adapter="Work Assignment";
    ArrayList  <String> ServiceAddressList =null;
    ArrayList <String> WOIDList =null;
    /**
     * For labor resource fly WO, flag WOs with a prefix of "WO".
     */
    String FlyWOServiceAddressPrefix="WO";
    /**
     * projectinfo[0]: orgid
     * projectinfo[1]: project type
     * projectinfo[2], projectinfo[3]: project start and end service address
     */
    String[] projectInfo = null;

    private void loadCrewResourceZone() throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long startTimeSql = 0;
        long endTimeSql = 0;
        long timeTaken = 0;
        MXLogger sqlLogger = getSqlLogger();
        int count = 0;
        // Project info is read once and cached in the field, so later loaders reuse the same org,
        // type and service addresses.
        if( projectInfo == null ) {
            projectInfo = this.getProjectInfo();
        }
        String orgid = projectInfo[0];
        String projectStartSA = projectInfo[2];
        String projectEndSA   = projectInfo[3];
        MXServer mxServer = MXServer.getMXServer();
        int dbType = mxServer.getDBPlatform();
        String STRING_CONCATENATION_CHAR = "||";
        // Platform 2 uses "+" to join strings, while the other platforms use "||". The join builds
        // the pattern that ties a crew code to a resource id.
        if( dbType == 2 ) {
            STRING_CONCATENATION_CHAR = "+";
        }
        try {
            String query = "";
            // On platform 3 the match is a position test, locate_in_string(res.id, crew + '_') >
            // 0, which accepts the crew code followed by an underscore anywhere in the id. The
            // LIKE form below requires that pattern at the start of the id. In LIKE, the "_" after
            // the crew code also matches any single character, not just a literal underscore.
            if (dbType==3) {
            	 query = "select distinct l.amcrew as laborcode, l.shiftnum ShiftName, lc.workzone as zoneid,ps.name as ProjectName,lc.defaultzone as defaultzone from skdprojectshifts ps,  skdproject p, skdreservation sr,skdresource res, amcrew l , amcrewworkzone lc  where  p.name = ps.name and ps.shiftnum = l.shiftnum  and l.orgid=p.orgid   and   l.amcrew=lc.amcrew and  l.orgid=lc.orgid  and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid and locate_in_string(res.id, ''" + STRING_CONCATENATION_CHAR + "l.amcrew" + STRING_CONCATENATION_CHAR + "'_',1)>0  and p.skdprojectid = ? ";
                 
            }else {
            	query = "select distinct l.amcrew as laborcode, l.shiftnum ShiftName, lc.workzone as zoneid,ps.name as ProjectName,lc.defaultzone as defaultzone from skdprojectshifts ps,  skdproject p, skdreservation sr,skdresource res, amcrew l , amcrewworkzone lc  where  p.name = ps.name and ps.shiftnum = l.shiftnum  and l.orgid=p.orgid   and   l.amcrew=lc.amcrew and  l.orgid=lc.orgid  and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid and res.id like ''" + STRING_CONCATENATION_CHAR + "l.amcrew" + STRING_CONCATENATION_CHAR + "'_%'  and p.skdprojectid = ?  ";
				}
            if (getSqlLogger().isInfoEnabled()){
                getSqlLogger().info(query);
            }
            stmt = connection.prepareStatement(query);
            stmt.setLong(1, projectId);
            startTimeSql = System.currentTimeMillis();
            rs = stmt.executeQuery();
            endTimeSql = System.currentTimeMillis();
            timeTaken = (endTimeSql - startTimeSql);
            while (rs.next()) {
                String laborcode      = rs.getString("laborcode");
                // Every row from this query is written as a CREW resource, since the codes come
                // from amcrew.
                String resType        = "CREW" ;
                int isdefault         = rs.getInt("defaultzone");
                String zoneId         = rs.getString("zoneid");
                // The scenario table is filled only when not running on CPLEX cloud; the debug
                // output and count still happen either way.
                if (!doCplexCloud) {
                    IloTable resourceDoTable = getScenarioRepositoryTable("app.BO_RESOURCEZONE");
                    IloRow row = resourceDoTable.makeNewRow();
                    row.setValue("RESOURCETYPE", resType);
                    row.setValue("LABORCODE", laborcode);
                    row.setValue("ZONEID", zoneId);
                    row.setIntValue("DEFAULTS", isdefault);
                    resourceDoTable.addRow(row);
                }
                if (debug) {
                    debugPrint("<");
                    debugPrint("\"" + laborcode + "\",");
                    debugPrint("\"" + resType + "\",");
                    debugPrint("\"" + zoneId + "\",");
                    debugPrint(isdefault);
                    debugPrint(">");
                    debugPrintln();
                }
                count++;
            }
            UserInfo userInfo  =  MXServer.getMXServer().getSystemUserInfo();
            if (sqlLogger.isInfoEnabled())
            {
                Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "CrewResource", projectId, count, timeTaken };
                SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
            }
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),
                    timeTaken, query);
        } finally
        {
            try
            {
                if ( rs != null ) rs.close();
            } catch (Exception e) {}
            try
            {
                if ( stmt != null ) stmt.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Loads travel times between service addresses and work orders into
     * BO_ORIGINDESTINATIONMATRIX. The service address list and the work order id list must be
     * filled before this runs, because they are joined straight into the SQL IN lists.
     */
    private void loadOriginDestinationMatrix() throws Exception {
        // These lists are pasted into the SQL text as given, so each entry must already be a valid
        // SQL literal for the IN clause.
        String SAAddressCodes = MXODMInputLoadUtil.getCommSeparateString(ServiceAddressList);
        String WOIDs = MXODMInputLoadUtil.getCommSeparateString(WOIDList);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long startTimeSql = 0;
        long endTimeSql = 0;
        long timeTaken = 0;
        MXLogger sqlLogger = getSqlLogger();
        int count = 0;
        try {
            boolean needexcutequery = true;
            if( projectInfo == null ) {
                projectInfo = this.getProjectInfo();
            }
            String type = projectInfo[1];
            // A LABORMOD project never runs the travel-time query, even when both lists are
            // filled.
            if(type.equals(LABOR_ASIGNMENT)){
                needexcutequery = false ;
            }
            // Rows with no orgid apply to every organization and are read together with the
            // project's own org.
            String query = " select fromserviceaddress,toserviceaddress,fromworkorder, toworkorder, traveltime from skdorigindestmatrix   where (orgid is null or orgid=? ) ";
            // The filter depends on which lists are non-empty: service addresses alone, work order
            // ids alone, or both combined with OR on each end. With neither list, the query is not
            // run and the matrix is left empty.
            if (((SAAddressCodes == null || SAAddressCodes.equals("")) || (WOIDs == null || WOIDs.equals(""))))
            {
                 if((SAAddressCodes != null && !SAAddressCodes.equals(""))){
                      query += "  and ( fromserviceaddress in (" + SAAddressCodes + ") ) and (toserviceaddress in (" + SAAddressCodes + ") )";
                  }else if(WOIDs != null && !WOIDs.equals("")){
                      query += " and (  fromworkorder in (" + WOIDs + ") ) and ( toworkorder in (" + WOIDs + ") )";
                  }else {
                      needexcutequery = false ;
                }
            } else {
                query += " and ( fromserviceaddress in (" + SAAddressCodes + ") or fromworkorder in (" + WOIDs + ") ) and (toserviceaddress in (" + SAAddressCodes + ") or toworkorder in (" + WOIDs + ") )";
            }
            // When the query is skipped, rs stays null and the read loop below is skipped by the
            // same flag; the debug header and footer and the zero count are still written.
            if( needexcutequery ){
                if (getSqlLogger().isInfoEnabled()){
                    getSqlLogger().info(query);
                }
                if( projectInfo == null ) {
                    projectInfo = this.getProjectInfo();
                }
                String orgid = projectInfo[0];
                startTimeSql = System.currentTimeMillis();
                // Only the statement preparation is timed here, not the query execution, so the
                // logged time excludes the database run.
                stmt = connection.prepareStatement(query);
                endTimeSql = System.currentTimeMillis();
                timeTaken = (endTimeSql - startTimeSql);
                stmt.setString(1,orgid);
                rs = stmt.executeQuery();
            }
            if (debug) {
                debugPrintln("/*");
                debugPrintln("tuple TBoOrigindestinationmatrix {");
                debugPrintln("    string serviceaddressidfrom;");
                debugPrintln("    string serviceaddressidto");
                debugPrintln("     float time;");
                debugPrintln("};");
                debugPrintln("{TBoOrigindestinationmatrix} boOrigindestinationmatrix = ...;");
                debugPrintln("*/");
                debugPrintln("boOrigindestinationmatrix = {");
            }
            if( needexcutequery ){
                // The buffer percent defaults to 5 when there are no input parameters.
                int cperctbuffer = 5;
                if(inputParamInfo!=null)
                {
                    cperctbuffer = inputParamInfo.getCPerctBuffer();
                }
                while (rs.next()) {
                    String fromaddress    = rs.getString("fromserviceaddress");
                    String toaddress      = rs.getString("toserviceaddress");
                    // A row with no service address on one end is keyed by its work order instead,
                    // as the "WO" prefix plus the id, so work orders without an address still get
                    // travel times.
                    if(fromaddress==null || fromaddress.equals("")){
                        fromaddress =FlyWOServiceAddressPrefix+rs.getLong("fromworkorder");
                    }
                    if(toaddress==null || toaddress.equals("")){
                        toaddress=FlyWOServiceAddressPrefix+rs.getLong("toworkorder");
                    }
                    // travel time in hours to seconds, increased by the buffer percentage
                    double tt             = rs.getDouble("traveltime") * (3600+cperctbuffer*36) ;
                    int    time           = (int)(tt);
                    // Any nonzero travel time under 15 minutes is raised to 900 seconds; a zero
                    // time stays zero, so a same-place pair keeps no minimum.
                    if(time>0 && time<900)
                        time = 900;
                    if (!doCplexCloud) {
                        IloTable origindestinationmatrixDoTable = getScenarioRepositoryTable("app.BO_ORIGINDESTINATIONMATRIX");
                        IloRow row = origindestinationmatrixDoTable.makeNewRow();
                        row.setValue("SERVICEADDRESSIDFROM", fromaddress);
                        row.setValue("SERVICEADDRESSIDTO", toaddress);
                        row.setDoubleValue("TIME", time);
                        origindestinationmatrixDoTable.addRow(row);
                    }
                    if (debug) {
                        debugPrint("<");
                        debugPrint("\"" + fromaddress + "\",");
                        debugPrint("\"" + toaddress + "\",");
                        debugPrint(time +"");
                        debugPrint(">");
                        debugPrintln();
                    }
                    count++;
                }
            }
            if (debug) {
                debugPrintln("};");
                debugPrintln();
                debugPrintln();
            }
            UserInfo userInfo  =  MXServer.getMXServer().getSystemUserInfo();
            if (sqlLogger.isInfoEnabled())
            {
                Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "OriginDestMatrix", projectId, count, timeTaken };
                SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
            }
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),
                    timeTaken, query);
        } finally
        {
            try
            {
                if ( rs != null ) rs.close();
            } catch (Exception e) {}
            try
            {
                if ( stmt != null ) stmt.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Loads modified availability for labor whose calendar and shift match the project, limited to
     * the project's date window. It then adds other existing labor assignments, crew availability,
     * and existing crew assignments. All of these share one debug block that is opened here and
     * closed at the end.
     */
    private void loadModAvail() throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long startTimeSql = 0;
        long endTimeSql = 0;
        long timeTaken = 0;
        MXLogger sqlLogger = getSqlLogger();
        int count = 0;
        MXServer mxServer = MXServer.getMXServer();
        int dbType = mxServer.getDBPlatform();
        try {
        		String query="";
        		if (dbType==3) {
        			query    = " select distinct l.laborcode as laborcode, m.starttime as starttime, m.workhours*60*60 as hours, m.workdate as workdate, s.maxvalue as reasoncode, ps.name as ProjectName "
                    + " from personcal pc, skdprojectshifts ps,  labor l, skdproject p,laborcraftrate lc, modavail m, skdreservation sr,synonymdomain s "
                    + " where  p.name = ps.name and ps.shiftnum = pc.shiftnum and l.laborcode = lc.laborcode and lc.defaultcraft = 1 "
                    + " and m.personid= pc.personid and l.personid = pc.personid \tand pc.calnum = p.calnum "
                    + " and s.domainid='RSNCODE' and s.value=m.reasoncode "
                    + " and sr.skdprojectid=p.skdprojectid "
                    + "  and p.skdprojectid = ? ";
        			
        		} else {
        			query    = " select distinct l.laborcode as laborcode, m.starttime as starttime, m.workhours*60*60 as hours, m.workdate as workdate, s.maxvalue as reasoncode, ps.name as ProjectName "
                            + " from personcal pc, skdprojectshifts ps,  labor l, skdproject p,laborcraftrate lc, modavail m, skdreservation sr,synonymdomain s "
                            + " where  p.name = ps.name and ps.shiftnum = pc.shiftnum and l.laborcode = lc.laborcode and lc.defaultcraft = 1 "
                            + " and m.personid= pc.personid and l.personid = pc.personid \tand pc.calnum = p.calnum "
                            + " and s.domainid='RSNCODE' and s.value=m.reasoncode "
                            + " and sr.skdprojectid=p.skdprojectid "
                            + "  and p.skdprojectid = ? ";
        		}
        		
                String startdate ="startdate";
                String enddate   ="enddate";
                // RLASSIGN projects use the ACM start and end date columns for the window. usewith
                // must be set before this runs.
                if(usewith.equals("RLASSIGN"))
                {
                    startdate ="startdateacm";
                    enddate   ="enddateacm";
                }
                if(dbType== 2)
                {
                    // Dates are cut to whole days. When the start date is null, the window starts
                    // at the current date, but the end date has no fallback, so a null end date
                    // matches no rows.
                    query+= " and (m.workdate >=   case  when p." + startdate + " is not null  then cast(convert(date, p." + startdate + " , 101) as date)  else getdate() end ) ";
                    query+= " and (m.workdate <=   cast(convert(date, p." + enddate   + " , 101) as date)   ) ";
                }
                else if(dbType== 1)
                {
                    query += " and (m.workdate >=   case  when p." + startdate + " is not null  then to_date(to_char(p." + startdate + " , 'MM/DD/YYYY'),'MM/DD/YYYY')  else sysdate end )";
                    query += " and (m.workdate <=   to_date(to_char(p." + enddate   + " , 'MM/DD/YYYY'),'MM/DD/YYYY')  )";
                } else if (dbType==3) {
                	query += " and (m.workdate >=   case  when p." + startdate + " is not null  then date(p." + startdate + " ) else current date end)";
                    query += " and (m.workdate <=    date(p." + enddate + " ) )";
                }
                if (getSqlLogger().isInfoEnabled()){
                    getSqlLogger().info(query);
                }
                startTimeSql = System.currentTimeMillis();
                stmt = connection.prepareStatement(query);
                endTimeSql = System.currentTimeMillis();
                timeTaken = (endTimeSql - startTimeSql);
                stmt.setLong(1,projectId);
                rs = stmt.executeQuery();
            if (debug) {
                debugPrintln("/*");
                debugPrintln("tuple TBoModavail {");
                debugPrintln("    string resourcetype;");
                debugPrintln("    string laborcode;");
                debugPrintln("    string starttime;");
                debugPrintln("    int worktimesec;");
                debugPrintln("    int isworktime;");
                debugPrintln("};");
                debugPrintln("{TBoModavail} boModavail = ...;");
                debugPrintln("*/");
                debugPrintln("boModavail = {");
            }
            while (rs.next()) {
                String resType       = "LABOR" ;
                String laborcode     = rs.getString("laborcode");
                Date startTime       = DateUtility.combineDate(rs.getDate("workdate"), rs.getTime("starttime"));
                // The work date plus start time is shifted into the timezone of the user who
                // started the run before it is formatted.
                startTime        = DateUtility.convertDateToUserTimezone(startTime, inputProcessParameters.getUserInfo().getLocale(), inputProcessParameters.getUserInfo().getTimeZone());
                int isWorking = 0;
                String reasonCode = rs.getString("reasoncode");
                // Only a reason code whose maxvalue is WORK counts as working time; any other
                // value marks time off. A null maxvalue throws here.
                if (reasonCode.equalsIgnoreCase("WORK")) {
                    isWorking = 1;
                }
                // hours is computed in SQL as workhours * 3600, so this is a duration in seconds;
                // for example, 8 hours gives 28800.
                int timeDuration     = rs.getInt("hours");
                if (!doCplexCloud) {
                    IloTable modavailDoTable = getScenarioRepositoryTable("app.BO_MODAVAIL");
                    IloRow row = modavailDoTable.makeNewRow();
                    row.setValue("RESOURCETYPE", resType);
                    row.setValue("LABORCODE", laborcode);
                    row.setValue("STARTTIME", MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
                    row.setIntValue("WORKTIMESEC", timeDuration);
                    row.setIntValue("ISWORKTIME", isWorking);
                    modavailDoTable.addRow(row);
                }
                if (debug) {
                    debugPrint("<");
                    debugPrint("\"" + resType + "\",");
                    debugPrint("\"" + laborcode + "\",");
                    debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) +"\",");
                    debugPrint(timeDuration + ",");
                    debugPrint(isWorking);
                    debugPrint(">");
                    debugPrintln();
                }
                count++;
            }
            UserInfo userInfo  =  MXServer.getMXServer().getSystemUserInfo();
            if (sqlLogger.isInfoEnabled())
            {
                Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "ModAvail", projectId, count, timeTaken };
                SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
            }
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),
                    timeTaken, query);
            //Put other existing labor WOs into ModAvail
            this.loadOtherExistingAssignmentModAvail();

            this.loadCrewModAvail();
            this.loadOtherExistingCrewAssignmentModAvail();

            if (debug) {
                debugPrintln("};");
                debugPrintln();
                debugPrintln();
            }
        } finally
        {
            try
            {
                if ( rs != null ) rs.close();
            } catch (Exception e) {}
            try
            {
                if ( stmt != null ) stmt.close();
            } catch (Exception e) {}
        }
    }



}
