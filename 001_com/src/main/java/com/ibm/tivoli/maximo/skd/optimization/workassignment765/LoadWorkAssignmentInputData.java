/*
 * Gathers the input for a work assignment optimization of one scheduling project. Most loaders run
 * one JDBC query against the scheduling, work order, labor and crew tables. Unless doCplexCloud is
 * set, they add one row per result to an app.BO_* scenario table fetched through the base class;
 * in debug mode they also write the same rows as OPL-style tuple sets to a debug file. load()
 * calls the loaders in a fixed order, and several of them call follow-up loaders for crews or for
 * assignments outside the project before closing their debug block. State is shared:
 * setProjectName sets usewith for the date-bounded loaders, projectInfo is fetched on first need,
 * and the task and resource loaders fill ServiceAddressList and WOIDList for
 * loadOriginDestinationMatrix. Platform codes 1, 2 and 3 from MXServer choose the string
 * concatenation, date functions and resource id matching written into the SQL text.
 */
package com.ibm.tivoli.maximo.skd.optimization.workassignment765;

import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterInputDataContext;
import com.ibm.tivoli.maximo.optimization.service.OptimizationInputProcessParameters;
import com.ibm.tivoli.maximo.optimization.util.MXODMInputLoadUtil;
import com.ibm.tivoli.maximo.optimization.util.MXODMModelDateConverter;
import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.optimization.SKDInputParamInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import psdi.app.common.DateUtility;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class LoadWorkAssignmentInputData extends LoadODMAppInputData
{
	//For holding the details of the current project
	protected String projectName = null;

	/**
	 * Set from the project row by setProjectName. The value "RLASSIGN" makes loadWorkPeriod,
	 * loadModAvail and loadCrewModAvail filter on the project's startdateacm/enddateacm columns
	 * instead of startdate/enddate. Those loaders call equals on it without a null check, so
	 * setProjectName must have found the project row before they run, or they throw
	 * NullPointerException.
	 */
	private String usewith = null;
	/**
	 * Determines if all crafts of a labor resource are sent, not only the default craft 
	 */
	private boolean enablemulticraft = true;
	/**
	 * Project type compared with projectInfo[1] in loadOriginDestinationMatrix. For a project of
	 * this type the travel-time query is never run, so BO_ORIGINDESTINATIONMATRIX gets no rows and
	 * only the empty debug set is printed.
	 */
	static String LABOR_ASIGNMENT = "LABORMOD";
	/**
	 * Project type compared with projectInfo[1] in loadParams. A project of this type gets
	 * F_SPATIALOPT = 1 and F_MATCHZONEID = 1, whatever the input parameters asked for zone
	 * matching.
	 */
	static String SPATIAL_SCHDULING="SPATIAL";
	/**
	 * The adapter name for identifying the adapter responsible for inserting the record. 
	 */
	static String adapter = "Work Assignment";
	/**
	 * Cache of location windows keyed by wonum + "||" + siteid, with element 0 the start and
	 * element 1 the end as returned by populateReplocStartAndFinish. loadTask and loadWOTask both
	 * read and fill it, so a work order that owns several tasks or assignments is looked up once
	 * per instance. It is never cleared, so a second load() on the same instance reuses the
	 * earlier windows.
	 */
	HashMap<String, Date[]> woLocationWindowMap = new HashMap<String, Date[]>();
	
	/**
	 * Only copies the connection and the parameters into inherited fields and parses the project
	 * id; no query runs until load().
	 */
	public LoadWorkAssignmentInputData(OptimizationModelAdapterInputDataContext inputDataContext, OptimizationInputProcessParameters inputProcessParameters) 
	{
		this.inputDataContext = inputDataContext;
		this.inputProcessParameters = inputProcessParameters;
		this.connection = inputDataContext.getConnection();
		// PROJECTID arrives as a string. Long.valueOf throws NumberFormatException if it is null
		// or not numeric, so a bad id fails construction before any database work.
		String projectIdStr = (String)inputProcessParameters.getInputProcessParameter("PROJECTID");
		this.projectId = Long.valueOf(projectIdStr);
		Object parameters  = inputProcessParameters.getInputParameters();
		// The cast throws ClassCastException unless the input parameters are an SKDInputParamInfo.
		// A null passes the cast, and loadParams, loadOriginDestinationMatrix, loadWorkPeriod and
		// loadResource fall back to defaults when it is null. loadCalendarBreak, the four
		// maintenance/operational loaders, loadTask and loadWOTask call it directly, though, so
		// load() needs it to be set.
		this.inputParamInfo = (SKDInputParamInfo) parameters;
	}

	/**
	 * ArrayList is used to  uniquely add a ServiceAddressId.
	 */
	//For holding the unique service addresses
	ArrayList<String> ServiceAddressList = null;
	/**
	 * Work order ids, as decimal strings, of tasks that have coordinates but no service address
	 * code. loadOriginDestinationMatrix puts them into an IN list to fetch
	 * work-order-to-work-order travel times. Duplicates are kept out by a contains() check before
	 * each add, and the list is recreated at the start of every load().
	 */
	ArrayList<String> WOIDList = null;

    /**
     * For labor resource fly WO, flag WOs with a prefix of "WO".
     */
	String FlyWOServiceAddressPrefix = "WO";

	// orgid, type, start service address, end service address
    /**
     * projectinfo[0]: orgid
     * projectinfo[1]: project type
     * projectinfo[2], projectinfo[3]: project start and end service address
     */
	/**
	 * The Array to hold projectInformation returned from getProjectInfo.
	 */
	/**
	Project information:
	0. Org code
	2. Project Start Service Address
	3. Project End Service Address
	 */
	String[] projectInfo = null;

    /**
     * Runs the whole input load for the project in the constructor and returns the base class's
     * input file name. The loaders return nothing; their results reach the caller only through the
     * scenario tables and, in debug mode, the debug file.
     */
    public String load() throws MXException
	{
		try
		{
			// The three switches are read through inherited helpers before any loader runs. Every
			// loader tests doCplexCloud before writing rows, loadWorkPeriod reads useworkhours,
			// and loadParams writes capnumsolution into the parameter row.
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			doCplexCloud = getDOcplexCloud(userInfo);

			useworkhours = getUseworkhours(userInfo);

			capnumsolution = getCapnumsolution(userInfo);

			// Both lists are rebuilt on every call so that addresses from an earlier load do not
			// reach this run's travel-time query. The loaders that add to them call contains() and
			// add() with no null check, so they only work after this point.
			ServiceAddressList = new ArrayList<String>();
			WOIDList = new ArrayList<String>();

			if(debug)
			{
				// With multi-tenancy enabled, a tenant label built from the user's tenant id is
				// passed to getDebugFile along with the base name; otherwise tenant stays null.
				// The writer stays open across all loaders, and each one appends its own block.
				String debugfile = "workassignment765";
				String tenant = null;
				if( MXServer.isMTEnabled() )
					tenant = "tenant-" +inputDataContext.getUserInfo().getTenantID();

				FileOutputStream fos = new FileOutputStream( getDebugFile(debugfile,tenant,doCplexCloud) ); 
				pw = new PrintWriter(fos);

				debugPrintln("/*......................... WorkAssignment Input Data generated for Debug purpose ......................... */");
				debugPrintln();
				debugPrintln("/*- Generated on: "+MXServer.getMXServer().getDate()+"   */");
				debugPrintln();
				debugPrintln("/*......................... BEGIN ......................... */");
				debugPrintln();
				debugPrintln();

			}

			// The order matters. setProjectName must come first because usewith is read later with
			// no null check. loadTask and loadResource must run before
			// loadOriginDestinationMatrix, because the service addresses and work order ids they
			// collect are what that query filters on. loadParams runs last and reuses the
			// projectInfo cached by earlier loaders.
			setProjectName();
			loadDependency();
			loadRequirement();
			loadTask();
			loadWorkPeriod();   
			loadAssetMaintenanceData();
			loadAssetOperationalData();  
			loadLocationMaintenanceData();
			loadLocationOperationalData();  
			loadExistingAssignment(); 
			loadResource();
			loadResourceZone();
			loadCalendarBreak();
			loadModAvail();

			loadOriginDestinationMatrix();
			loadParams();


			if(debug)
			{
				debugPrintln();
				debugPrintln();
				debugPrintln("/*......................... END ......................... */");
				debugPrintln();
				debugPrintln();

				// On success the writer is flushed and closed here; on failure the catch block
				// closes it instead, so a partial dump is still released.
				pw.flush();
				pw.close();
			}
		}
		catch ( Exception ex )
		{
			// Any exception from any loader ends up here. The writer is closed, the stack trace is
			// printed and logged, and a fixed scheduler message replaces the exception, so callers
			// see only failedtoloadworkassigndata and the cause survives only in the logs. Rows
			// that loaders added before the failure are not removed.
			if(this.pw != null)
				pw.close();	

			ex.printStackTrace();

			if (getSqlLogger().isErrorEnabled()) 
				getSqlLogger().error( ex );

			throw new MXApplicationException("scheduler", "failedtoloadworkassigndata");
		}

		// The name comes from the base class; nothing in this method builds or changes it.
		return this.getInputFileName();
	}

	/**
	 * Builds the one BO_PARAMETERS row. It starts from hard-coded defaults, overrides them from
	 * inputParamInfo when present, and then lets the project type force the spatial flags. It
	 * reads no query results of its own beyond getProjectInfo, which runs only if no earlier
	 * loader has cached projectInfo.
	 */
	private void loadParams() throws Exception 
	{
		// 15 mins used for time bucketing
		int MINTIMEBUCKETSEC = 15*60;

		// These defaults apply when inputParamInfo is null: priority sorting and zone matching are
		// on, all four maintenance and operational windows are hard (1), priority direction is 1,
		// and every other flag is 0.
		int F_SPATIALOPT = 0;
		int F_INCLUDESTARTENDTIME = 0;
		int F_MAXNUMWO = 0;
		int F_MAXPRIOWO = 0;
		int F_SORTBYPRIOWO = 1;
		int constrainPriorities =  0;
		
		int F_MATCHSKILL = 0;
		int F_MATCHZONEID = 1;
		int F_SECONDARYWZ = 0;
		int F_FORCESCHEDULEDWINDOW = 0;
		int F_FORCEAMS = 1;
		int F_FORCEAOS = 1;
		int F_FORCELMS = 1;
		int F_FORCELOS = 1;
		int F_PRIOREVERSED = 1;
		int F_MATCHLABORASSIGNMENT =0;
		int F_LOCATIONWINDOW = 0;

		if(inputParamInfo != null){
			F_INCLUDESTARTENDTIME = inputParamInfo.getIncludeTravleTime();
			F_MAXNUMWO = inputParamInfo.getMaxAssignwo();
			F_MAXPRIOWO = inputParamInfo.getMaxSumprwo();
			// Maps the three-way priority setting onto two flags. 0 turns both off. 1 gives
			// F_SORTBYPRIOWO = 1 with no priority constraint. Any other value, for example 2,
			// gives F_SORTBYPRIOWO = 0 and constrainPriorities = 1.
			if(inputParamInfo.getEnablePriorities() == 0 ){
				F_SORTBYPRIOWO = 0;
				constrainPriorities =  0;
			}else if(inputParamInfo.getEnablePriorities() == 1){
				F_SORTBYPRIOWO = 1;
				constrainPriorities =  0;
			}else{
				F_SORTBYPRIOWO = 0;
				constrainPriorities =  1;
			}
			F_MATCHSKILL = inputParamInfo.getSupportSkillLvls();
			F_MATCHZONEID = inputParamInfo.getCMatchWorkZone();
			F_FORCESCHEDULEDWINDOW = inputParamInfo.getCSkdWindow();
			F_FORCEAMS = inputParamInfo.getHardConstraintAMS();
			F_FORCEAOS = inputParamInfo.getHardConstraintAOS();
			F_FORCELMS = inputParamInfo.getHardConstraintLMS();
			F_FORCELOS = inputParamInfo.getHardConstraintLOS();
			F_PRIOREVERSED = inputParamInfo.getPriorityDirection();
			F_LOCATIONWINDOW = inputParamInfo.getCLocationWindow();
			F_SECONDARYWZ = inputParamInfo.getCSecWorkZone();

		}

		// A spatial project forces both spatial optimization and zone matching on. If
		// getProjectInfo throws, or the type column is null so that equals throws, the exception
		// is swallowed and the flags keep the values set above.
		try{
			if (this.projectInfo == null) 		
				this.projectInfo = getProjectInfo(); 	
			String  type = this.projectInfo[1]; 
			if(type.equals(SPATIAL_SCHDULING)){			
				F_SPATIALOPT = 1;
				F_MATCHZONEID = 1;		 
				}			
		}catch(Exception e){			
		}

		// With doCplexCloud set no row is written. The values then reach only the debug dump, and
		// only when debug is on.
		if(!doCplexCloud)
		{	
			IloTable paramDOTable = getScenarioRepositoryTable("app.BO_PARAMETERS");
			IloRow row = paramDOTable.makeNewRow();

			row.setIntValue("F_SPATIALOPT",F_SPATIALOPT);
			row.setIntValue("F_INCLUDESTARTENDTIME",F_INCLUDESTARTENDTIME);
			row.setIntValue("F_MAXNUMWO",F_MAXNUMWO);        
			row.setIntValue("F_MAXPRIOWO",F_MAXPRIOWO);
			row.setIntValue("F_SORTBYPRIOWO",F_SORTBYPRIOWO);
			row.setIntValue("F_CONSTRAINPRIORITIES",constrainPriorities);            
			row.setIntValue("F_MATCHSKILL",F_MATCHSKILL);
			
			row.setIntValue("F_MATCHZONEID",F_MATCHZONEID);
			row.setIntValue("F_SECONDARYWZ",F_SECONDARYWZ);
			row.setIntValue("F_FORCESCHEDULEDWINDOW",F_FORCESCHEDULEDWINDOW);        
			row.setIntValue("F_FORCEAMS",F_FORCEAMS);
			row.setIntValue("F_FORCEAOS",F_FORCEAOS);
			row.setIntValue("F_FORCELMS",F_FORCELMS);
			row.setIntValue("F_FORCELOS",F_FORCELOS);
			row.setIntValue("F_PRIOREVERSED",F_PRIOREVERSED);
			
			// No branch in this method changes F_MATCHLABORASSIGNMENT, so it is always written as
			// 0.
			row.setIntValue("F_MATCHLABORASSIGNMENT",F_MATCHLABORASSIGNMENT);
			row.setIntValue("F_LOCATIONWINDOW",F_LOCATIONWINDOW);
			
			// capnumsolution is the value read through getCapnumsolution at the start of load(),
			// not an input parameter.
			row.setIntValue("CAPNUMSOLUTION",capnumsolution);
			paramDOTable.addRow(row);
		}

		//debug
		if( debug )
		{
			// The dump is positional: the tuple declaration below and the value list that follows
			// must name the fields in the same order. A field added to the row needs an entry in
			// both, at matching positions.
			debugPrintln("/*");
			debugPrintln("tuple TBoParameters {");
			debugPrintln("   int fspatialopt;");
			debugPrintln("   int fincludetraveltime;");
			debugPrintln("   int fmaxumwo;");
			debugPrintln("   int fmaxpriowo;");
			debugPrintln("   int fsortbypriowo;");
			debugPrintln("   int constrainPriorities;");
			debugPrintln("   int fmatchskill;");
			debugPrintln("   int fmatchzoneid;");
			debugPrintln("   int fsecondarywz;");
			debugPrintln("   int fmatchlaborassignment;");
			debugPrintln("   int fforcescheduledwindow;");
			debugPrintln("   int fforceams;");
			debugPrintln("   int fforceaos;");
			debugPrintln("   int fforcelms;");
			debugPrintln("   int fforcelos;");
			debugPrintln("   int fPrioreversed;");
			debugPrintln("   int flocationwindow;");
			debugPrintln("   int capnumsolution;");
			debugPrintln("};");
			debugPrintln("TBoParameters boParameters = ...;");
			debugPrintln("*/");        
			debugPrintln("boParameters = ");
			debugPrint("<");
			debugPrint(F_SPATIALOPT);
			debugPrint(",");
			debugPrint(F_INCLUDESTARTENDTIME);
			debugPrint(",");
			debugPrint(F_MAXNUMWO);
			debugPrint(",");
			debugPrint(F_MAXPRIOWO);
			debugPrint(",");
			
			debugPrint(F_SORTBYPRIOWO);
			debugPrint(",");
			debugPrint(constrainPriorities);
			debugPrint(",");
			debugPrint(F_MATCHSKILL);
			debugPrint(",");
			debugPrint(F_MATCHZONEID);
			debugPrint(",");
			debugPrint(F_SECONDARYWZ);
			debugPrint(",");
			debugPrint(F_MATCHLABORASSIGNMENT);
			debugPrint(",");
			debugPrint(F_FORCESCHEDULEDWINDOW);
			debugPrint(",");

			debugPrint(F_FORCEAMS);
			debugPrint(",");
			debugPrint(F_FORCEAOS);
			debugPrint(",");
			debugPrint(F_FORCELMS);
			debugPrint(",");
			
			debugPrint(F_FORCELOS);
			debugPrint(",");
			debugPrint(F_PRIOREVERSED);
			debugPrint(",");
			debugPrint(F_LOCATIONWINDOW);
			debugPrint(",");
			debugPrint(capnumsolution);
			debugPrintln(">");
			debugPrintln(";");	        		
		}
	}

	/**
	 * Fetches the project's org, type and start and end service addresses in one row. Slots 2 and
	 * 3 are resolved through getStartEndSA, which runs one more query per end.
	 */
	private String[] getProjectInfo() throws Exception
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		MXLogger sqlLogger = getSqlLogger();
		// Every slot starts as "", so callers get empty strings rather than null when no project
		// row matches. A matching row with null orgid or type columns can still put null into
		// slots 0 and 1.
		String[] prjectinfo = {"","","",""};
		try
		{		
			String query = "select orgid,type,startlocation,endlocation,startlocsiteid,endlocsiteid  from skdproject where skdprojectid = ? ";

			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(query);

			stmt = this.connection.prepareStatement(query);	        
			stmt.setLong(1, this.projectId);
			rs = stmt.executeQuery();
			String startLocation=null;
			String endLocation=null;
			String startLocSite=null;
			String endLocSite=null;

			if (rs.next()) {
				prjectinfo[0] = rs.getString("orgid");  

				prjectinfo[1] = rs.getString("type");
				startLocation = rs.getString("startlocation");  
				endLocation = rs.getString("endlocation");  
				startLocSite = rs.getString("startlocsiteid");  
				endLocSite = rs.getString("endlocsiteid");  
				
				// Slots 2 and 3 hold service address codes looked up from the location and site,
				// not the location codes themselves. Either is "" when the project names no
				// location or the location has no address row.
				prjectinfo[2] = getStartEndSA(startLocation, startLocSite);
				prjectinfo[3] = getStartEndSA(endLocation, endLocSite);
			}
		}
		finally 
		{
			// The result set and statement are closed quietly, so an exception from the query
			// itself still propagates while close failures are ignored.
			try{
				if(rs != null)
					rs.close();
			}catch(Exception e){}

			try{
				if(stmt != null)
					stmt.close();
			}catch(Exception e){}
		}
		return prjectinfo;
	}

	/**
	 * Resolves a location/site pair to the location's service address code. The project and every
	 * labor and crew resource use it to get their start and end addresses.
	 */
	private String getStartEndSA(String location,String siteid) throws Exception
	{
		PreparedStatement stmt1 = null;
		ResultSet rs1 = null;
		MXLogger sqlLogger = getSqlLogger();
		String serviceaddress = "";
		try
		{		
			// A query is made only when both location and site are non-empty; otherwise "" is
			// returned without touching the database.
			if((location != null && !location.equals(""))&&(siteid != null && !siteid.equals("")) )
			{
				String query1 = "select saddresscode  from locations where location = ?  and siteid = ? ";

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(query1);

				stmt1 = this.connection.prepareStatement(query1);	        
				stmt1.setString(1, location);
				stmt1.setString(2, siteid);
				rs1 = stmt1.executeQuery();

				// Only the first matching row is used. With no match the result stays "", but a
				// matching row whose saddresscode column is null yields null.
				if (rs1.next()) 
					serviceaddress = rs1.getString("saddresscode");  
			}
		}
		finally 
		{
			try{
				if(rs1 != null)
					rs1.close();
			}catch(Exception e){}

			try{
				if(stmt1 != null)
					stmt1.close();
			}catch(Exception e){}

		}
		return serviceaddress;
	}

	/**
	 * Looks up the work zone type configured on a craft or a crew type, for loadTask to narrow the
	 * asset and location zone lookups. With no matching row the result is "".
	 */
	private String getZoneType(String type,String keyvalue,String orgid) throws Exception
	{
		PreparedStatement stmt1 = null;
		ResultSet rs1 = null;
		String zonetype = "";
		try
		{		
			String query1 = "";
			// The kind is chosen by suffix: "CRAFT" reads the craft table and "AMCREWT" the crew
			// type table, both keyed by code and org. loadTask only ever passes these two kinds.
			if(type.endsWith("CRAFT"))
				query1 = "select workzonetype  from craft where craft = ?  and orgid = ? ";
			else if(type.endsWith("AMCREWT"))
				query1 = "select workzonetype  from amcrewt where amcrewtype = ?  and orgid = ?";

			stmt1 = this.connection.prepareStatement(query1);	        
			stmt1.setString(1, keyvalue);
			stmt1.setString(2, orgid);
			rs1 = stmt1.executeQuery();

			if (rs1.next()) 
				zonetype = rs1.getString("workzonetype");  
		}
		finally 
		{
			try{
				if(rs1 != null)
					rs1.close();
			}catch(Exception e){}

			try{
				if(stmt1 != null)
					stmt1.close();
			}catch(Exception e){}

		}
		return zonetype;
	}

	/**
	 * Returns the first work zone found for a labor code, crew, asset or location, or "" when none
	 * matches. loadTask uses it for asset and location zones.
	 */
	private String getWorkZone(String type,String keyvalue,String zonetype,String orgid,String siteid) throws Exception
	{
		PreparedStatement stmt1 = null;
		ResultSet rs1 = null;
		MXLogger sqlLogger = getSqlLogger();
		String workzone = "";
		try
		{		
			String query1 = "";
			// Each kind has its own table and filter. Labor and crew take the default zone
			// (defaultzone = 1) with two bind values, while asset and location also bind site and
			// zone type as parameters 3 and 4. Because "AMCREWT" does not end in "AMCREW", crew
			// types never reach the crew branch.
			if(type.endsWith("LABOR"))
				query1 = "select workzone  from laborworkzone where laborcode = ?  and orgid = ?  and defaultzone=1";
			else if(type.endsWith("AMCREW"))
				query1 = "select workzone  from amcrewworkzone where amcrew = ?  and orgid = ?  and defaultzone=1";
			else if(type.endsWith("ASSET"))
				query1 = "select workzone  from assetworkzone where assetnum = ?  and orgid = ?  and siteid = ? and type = ?";
			else if(type.endsWith("LOCATION"))
				query1 = "select workzone  from locationworkzone where location = ?  and orgid = ?  and siteid = ? and type = ?";

			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(query1);

			stmt1 = this.connection.prepareStatement(query1);	        
			stmt1.setString(1, keyvalue);
			stmt1.setString(2, orgid);
			// The extra bindings must follow the same suffix test as the query choice above, or
			// the statement would have more or fewer markers than values.
			if(type.endsWith("ASSET") || type.endsWith("LOCATION"))
			{
				stmt1.setString(3, siteid);
				stmt1.setString(4, zonetype);
			}
			rs1 = stmt1.executeQuery();

			if (rs1.next()) 
				workzone = rs1.getString("workzone");  
		}
		finally 
		{
			try{
				if(rs1 != null)
					rs1.close();
			}catch(Exception e){}

			try{
				if(stmt1 != null)
					stmt1.close();
			}catch(Exception e){}

		}
		return workzone;
	}

	/**
	 * Writes a BO_RESOURCEZONE row for each work zone of each labor resource reserved in the
	 * project, then adds crew zones through loadCrewResourceZone. The labor must share the
	 * project's org, have a person calendar on the project calendar, and work a project shift.
	 */
	private void loadResourceZone() throws Exception
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();	
		int count = 0;
		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		// Platform 2 concatenates strings with "+"; the others use "||". The operator is spliced
		// into the SQL text that builds the resource id pattern.
		String STRING_CONCATENATION_CHAR="||";
		if(dbType==2)
		{
			/** SQL Server */
			STRING_CONCATENATION_CHAR = "+";
		}
		try
		{		


			String query = "";		
			// A labor code is tied to a project resource through the resource id. On platform 3
			// the id must contain the labor code followed by an underscore anywhere, checked with
			// locate_in_string.
			if(dbType==3)
			{
				// DB2
				query = "select distinct l.laborcode laborcode,  ps.name as ProjectName,lc.workzone as zoneid, lc.defaultzone as defaultzone from personcal pc, skdprojectshifts ps,  laborworkzone lc, skdproject p,  skdreservation sr,skdresource res, labor l " +
						"  where  p.name = ps.name and ps.shiftnum = pc.shiftnum and l.orgid=p.orgid  and l.laborcode = lc.laborcode " +
						" and l.orgid=lc.orgid " +
						"   and l.personid = pc.personid and pc.calnum = p.calnum "+ 
						"  and sr.skdprojectid=p.skdprojectid "+ 
						" and res.skdprojectid = p.skdprojectid"+ 
						" and locate_in_string(res.id , '' "+STRING_CONCATENATION_CHAR+"l.laborcode"+STRING_CONCATENATION_CHAR+"'_',1)>0 " +
						" and p.skdprojectid = ?";	
			}
			else
			{
				// On the other platforms the id must match LIKE laborcode + '_%'. In LIKE the _
				// stands for any single character, so the id must start with the labor code and
				// have at least one more character.
				query = "select distinct l.laborcode laborcode,  ps.name as ProjectName,lc.workzone as zoneid, lc.defaultzone as defaultzone from personcal pc, skdprojectshifts ps,  laborworkzone lc, skdproject p,  skdreservation sr,skdresource res, labor l " +
						"  where  p.name = ps.name and ps.shiftnum = pc.shiftnum and l.orgid=p.orgid  and l.laborcode = lc.laborcode " +
						" and l.orgid=lc.orgid " +
						"   and l.personid = pc.personid and pc.calnum = p.calnum "+ 
						"  and sr.skdprojectid=p.skdprojectid "+ 
						" and res.skdprojectid = p.skdprojectid"+ 
						" and res.id like '' "+STRING_CONCATENATION_CHAR+"l.laborcode"+STRING_CONCATENATION_CHAR+"'_%' ";
				query = query + " and p.skdprojectid = ? ";
			}

			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(query);

			stmt = this.connection.prepareStatement(query);
			stmt.setLong(1, this.projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql-startTimeSql;
			//debug
			if(debug)
			{
				debugPrintln("/*");
				debugPrintln("tuple TBoResourcezone {");
				debugPrintln("    string laborcode;");
				debugPrintln("    string resourcetype;");
				debugPrintln("    string zoneid;");
				debugPrintln("    int defaults;");
				debugPrintln("};");
				debugPrintln("{TBoResourceZone} boResourcezone = ...;");
				debugPrintln("*/");        
				debugPrintln("boResourcezone = {");		
			}


			// distinct in the query keeps repeated shift and reservation joins from duplicating
			// zone rows. The resource type is fixed to LABOR so the crew rows added later can
			// share the same table.
			while( rs.next() ) 
			{	
				String laborcode =rs.getString("laborcode");
				String resType = "LABOR";
				int isdefault = rs.getInt("defaultzone");
				String zoneId =rs.getString("zoneid");

				if(!doCplexCloud)
				{			
					IloTable resourceDoTable = getScenarioRepositoryTable("app.BO_RESOURCEZONE");
					IloRow row = resourceDoTable.makeNewRow();
					row.setValue("RESOURCETYPE", resType);
					row.setValue("LABORCODE", laborcode);
					row.setValue("ZONEID", zoneId);
					row.setIntValue("DEFAULTS",isdefault);

					resourceDoTable.addRow(row);
				}

				//debug
				if(debug)
				{
					debugPrint("<");
					debugPrint("\""+laborcode+"\",");
					debugPrint("\""+resType+"\",");
					debugPrint("\""+zoneId+"\",");
					debugPrint(isdefault);
					debugPrint(">");
					debugPrintln();
				}
				count++;
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "Resource", projectId, count, timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, query);
			// Crew zones are loaded before the debug set is closed, so their tuples land inside
			// the same boResourcezone block. The logged count and time cover only the labor query
			// above.
			loadCrewResourceZone();

			if(debug)
			{
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

		}
		finally 
		{
			try{
				if(rs != null)
					rs.close();
			}catch(Exception e){}

			try{
				if(stmt != null)
					stmt.close();
			}catch(Exception e){}
		}
	}

    /**
     * Crew counterpart of loadResourceZone. It writes a CREW row to BO_RESOURCEZONE for each work
     * zone of each crew reserved in the project, and it is called only from loadResourceZone,
     * inside that method's debug block.
     */
    private void loadCrewResourceZone() throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long startTimeSql = 0;
        long endTimeSql = 0;
        long timeTaken = 0;
        MXLogger sqlLogger = getSqlLogger();
        int count = 0;
        // projectInfo is filled on first need by whichever loader gets there first, and later
        // loaders reuse it, so it is queried at most once per instance.
        if( projectInfo == null ) {
            projectInfo = this.getProjectInfo();
        }
        String orgid = projectInfo[0];
        String projectStartSA = projectInfo[2];
        String projectEndSA   = projectInfo[3];
        MXServer mxServer = MXServer.getMXServer();
        int dbType = mxServer.getDBPlatform();
        String STRING_CONCATENATION_CHAR = "||";
        if( dbType == 2 ) {
            STRING_CONCATENATION_CHAR = "+";
        }
        try {
            String query = "";
            // Crews are matched to resources the same way as labor: locate_in_string on platform
            // 3, a LIKE prefix pattern elsewhere. Crews are filtered by their own shift against
            // the project shifts, not by a person calendar.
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
                String resType        = "CREW" ;
                int isdefault         = rs.getInt("defaultzone");
                String zoneId         = rs.getString("zoneid");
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
     * Writes travel times between the service addresses and the coordinate-only work orders
     * collected by the task and resource loaders. This is why it must run after loadTask and
     * loadResource; rows whose org is null apply to every org.
     */
    private void loadOriginDestinationMatrix() throws Exception {
        // The joined lists are pasted into the SQL text as IN lists, not bound as parameters; only
        // orgid is a bind value. An empty list yields "" or null, which the branches below check
        // before any IN clause is built.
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
            // For a LABORMOD project the query is skipped whatever the lists hold, and no branch
            // below sets the flag back to true.
            if(type.equals(LABOR_ASIGNMENT)){
                needexcutequery = false ;
            }
            String query = " select fromserviceaddress,toserviceaddress,fromworkorder, toworkorder, traveltime from skdorigindestmatrix   where (orgid is null or orgid=? ) ";
            // Four cases. If both lists are non-empty, each end may match either an address or a
            // work order. If only addresses exist, both ends must be in the address list. If only
            // work order ids exist, both ends must be in the id list. If neither exists, no query
            // runs and only the empty debug set is printed.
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
            if( needexcutequery ){
                if (getSqlLogger().isInfoEnabled()){
                    getSqlLogger().info(query);
                }
                if( projectInfo == null ) {
                    projectInfo = this.getProjectInfo();
                }
                String orgid = projectInfo[0];
                // The timing brackets the preparation of the statement, and that is the time
                // reported in both log calls.
                startTimeSql = System.currentTimeMillis();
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
                // The buffer is a percentage added to every travel time. It defaults to 5 when
                // inputParamInfo is null.
                int cperctbuffer = 5;
                if(inputParamInfo!=null)
                {
                    cperctbuffer = inputParamInfo.getCPerctBuffer();
                }
                while (rs.next()) {
                    String fromaddress    = rs.getString("fromserviceaddress");
                    String toaddress      = rs.getString("toserviceaddress");
                    // An empty address end becomes "WO" plus the work order id; for example, id
                    // 1234 becomes "WO1234". That is the same SERVICEADDRESSID loadTask and
                    // loadWOTask give tasks with coordinates but no address code, so matrix rows
                    // and tasks meet on the same key. A null work order column reads as 0 through
                    // getLong.
                    if(fromaddress==null || fromaddress.equals("")){
                        fromaddress =FlyWOServiceAddressPrefix+rs.getLong("fromworkorder");
                    }
                    if(toaddress==null || toaddress.equals("")){
                        toaddress=FlyWOServiceAddressPrefix+rs.getLong("toworkorder");
                    }
                    // travel time in hours to seconds, increased by the buffer percentage
                    double tt             = rs.getDouble("traveltime") * (3600+cperctbuffer*36) ;
                    // Hours become seconds with the buffer folded in: 3600 + b*36 equals 3600 * (1
                    // + b/100). With 0.5 h and b = 5 that is 0.5 * 3780 = 1890 s. The cast to int
                    // truncates any fraction.
                    int    time           = (int)(tt);
                    // Any positive time under 900 s is raised to 900, the same 15 minutes as the
                    // time bucket noted in loadParams. For example, 0.1 h at 5% gives 378, which
                    // becomes 900. A zero time stays 0.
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
     * Writes each labor's availability adjustments in the project window to BO_MODAVAIL, then
     * appends out-of-project assignments and crew rows through three follow-up loaders, all in one
     * debug set. Only default-craft rows of the labor are joined, and distinct removes the
     * duplicates the joins produce.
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
        		
                // Selects which project date columns bound the window; see usewith. This call
                // throws if setProjectName found no project.
                String startdate ="startdate";
                String enddate   ="enddate";
                if(usewith.equals("RLASSIGN"))
                {
                    startdate ="startdateacm";
                    enddate   ="enddateacm";
                }
                // Each platform gets the same window in its own date syntax. Work dates must fall
                // from the project start date, or today when it is null, through the project end
                // date. The end date has no fallback, so a null end date matches no rows.
                if(dbType== 2)
                {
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
                // The work date and the start time are separate columns; they are combined into
                // one timestamp and then shifted into the requesting user's time zone before
                // formatting.
                Date startTime       = DateUtility.combineDate(rs.getDate("workdate"), rs.getTime("starttime"));
                startTime        = DateUtility.convertDateToUserTimezone(startTime, inputProcessParameters.getUserInfo().getLocale(), inputProcessParameters.getUserInfo().getTimeZone());
                int isWorking = 0;
                String reasonCode = rs.getString("reasoncode");
                // The synonym's internal value decides the row type: WORK marks added work time
                // (1), and every other reason marks time off (0). A null reason value would throw
                // here.
                if (reasonCode.equalsIgnoreCase("WORK")) {
                    isWorking = 1;
                }
                // The query already converted hours to seconds; for example, 7.5 workhours arrive
                // as 27000.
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

            // The crew rows, and below them crew assignments outside the project, go into the same
            // BO_MODAVAIL table and debug set. The logged count and time above cover only the
            // labor query.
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


	/**
	 * The class handle tranferring the Data to ODM Input table from the database. 
	 */

	/**
	 * The function is to load Resource to BO_RESOURCE.
	 * @exception Exception Whenever occurs a error related to the query database, a exception will be throw. 
	 */
	private void loadResource()  throws Exception   {
		// Writes a BO_RESOURCE row for each labor craft, or default craft only, of labor reserved
		// in the project, then appends crews through loadCrewResource. Every non-empty start or
		// end service address is recorded in ServiceAddressList for the travel-time query.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0L;
		long endTimeSql =0L;
		long timeTaken=0L;
		MXLogger sqlLogger =getSqlLogger();
		int count=0;
		// Slots 0, 2 and 3 are read right away, so projectInfo must exist before the query is
		// built.
		if(projectInfo==null) {
			projectInfo = this.getProjectInfo(); 	
		}

		//projectInfo holds orgid at 0, projectStartSA at 2 and projectEndSA at 3 
		String orgid=projectInfo[0];
		String projectStartSA=projectInfo[2];
		String projectEndSA=projectInfo[3];
		
		//Get the database specific query strings   
		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		String STRING_CONCATENATION_CHAR= "||";
		if (dbType==2) STRING_CONCATENATION_CHAR="+";
				
		try {
			//Platform 3 matches the resource id with locate_in_string, the others with like
			String query="";

			// The multi-craft switch from the input parameters replaces the field's default of
			// true. When inputParamInfo is null, every craft of each labor is sent.
			if (inputParamInfo!=null){
				enablemulticraft=inputParamInfo.getCSendMultiCraft();
			} 
			// Four variants: platform 3 versus others for resource id matching, times multi-craft
			// versus default craft only. Only the multi-craft variants select lc.defaultcraft as
			// isdefault, which is why the loop reads that column only when enablemulticraft is
			// true. Each variant orders by craft and then skill rank.
			if (dbType==3){
				if (enablemulticraft) {
						query = "select distinct l.laborcode laborcode, pc.shiftnum ShiftName, lc.craft craft,lc.vendor vendor , lc.contractnum contractnum, ps.name as ProjectName,s.rank as lvl "
								+ ", l.startlocation startlocation, l.startlocsiteid startlocsiteid ,l.endlocation endlocation ,l.endlocsiteid endlocsiteid, lc.defaultcraft isdefault  "
								+ " from personcal pc, skdprojectshifts ps,  laborcraftrate lc, skdproject p, craftskill s, skdreservation sr,skdresource res, labor l  "
								+ " where  p.name = ps.name and ps.shiftnum = pc.shiftnum and l.orgid=p.orgid  and l.laborcode = lc.laborcode  and l.orgid=lc.orgid    "
								+ "and l.personid = pc.personid and pc.calnum = p.calnum and s.craft =  lc.craft  and s.orgid= lc.orgid "
								+" and (( s.skilllevel is null and lc.skilllevel is null) or(  s.skilllevel = lc.skilllevel)) "
								+ " and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid and locate_in_string(res.id , '' " 
								+ STRING_CONCATENATION_CHAR + "l.laborcode" + STRING_CONCATENATION_CHAR + "'_',1)>0  and p.skdprojectid = ?  order by lc.craft,s.rank ";	
				} else {
						query = "select distinct l.laborcode laborcode, pc.shiftnum ShiftName, lc.craft craft, lc.vendor vendor , lc.contractnum contractnum, ps.name as ProjectName,s.rank as lvl "
								+ ", l.startlocation startlocation, l.startlocsiteid startlocsiteid ,l.endlocation endlocation ,l.endlocsiteid endlocsiteid "
								+ " from personcal pc, skdprojectshifts ps,  laborcraftrate lc, skdproject p, craftskill s, skdreservation sr,skdresource res, labor l  "
								+ " where  p.name = ps.name and ps.shiftnum = pc.shiftnum and l.orgid=p.orgid  and l.laborcode = lc.laborcode  and l.orgid=lc.orgid and lc.defaultcraft = 1   "
								+ "and l.personid = pc.personid and pc.calnum = p.calnum and s.craft =  lc.craft  and s.orgid= lc.orgid "
								+" and (( s.skilllevel is null and lc.skilllevel is null) or(  s.skilllevel = lc.skilllevel)) "
								+ " and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid and locate_in_string(res.id , '' " 
								+ STRING_CONCATENATION_CHAR + "l.laborcode" + STRING_CONCATENATION_CHAR + "'_',1)>0  and p.skdprojectid = ?  order by lc.craft,s.rank ";	
				}
			}else if (enablemulticraft) {
					query = "select distinct l.laborcode laborcode, pc.shiftnum ShiftName, lc.craft craft,lc.vendor  vendor , lc.contractnum  contractnum, ps.name as ProjectName,s.rank as lvl "
							+ ", l.startlocation startlocation, l.startlocsiteid startlocsiteid ,l.endlocation endlocation ,l.endlocsiteid endlocsiteid , lc.defaultcraft isdefault "
							+ " from personcal pc, skdprojectshifts ps,  laborcraftrate lc, skdproject p, craftskill s, skdreservation sr,skdresource res, labor l  "
							+ " where  p.name = ps.name and ps.shiftnum = pc.shiftnum and l.orgid=p.orgid  and l.laborcode = lc.laborcode  and l.orgid=lc.orgid    "
							+ "and l.personid = pc.personid and pc.calnum = p.calnum and s.craft =  lc.craft  and s.orgid= lc.orgid "
							+" and (( s.skilllevel is null and lc.skilllevel is null) or(  s.skilllevel = lc.skilllevel)) "
							+ " and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid and res.id like '' " 
							+ STRING_CONCATENATION_CHAR + "l.laborcode" + STRING_CONCATENATION_CHAR +  "'_%'  and p.skdprojectid = ?  order by lc.craft,s.rank ";	
			}else {

					query = "select distinct l.laborcode laborcode, pc.shiftnum ShiftName, lc.craft craft, lc.vendor vendor , lc.contractnum  contractnum, ps.name as ProjectName,s.rank as lvl "
							+ ", l.startlocation startlocation, l.startlocsiteid startlocsiteid ,l.endlocation endlocation ,l.endlocsiteid endlocsiteid "
							+ " from personcal pc, skdprojectshifts ps,  laborcraftrate lc, skdproject p, craftskill s, skdreservation sr,skdresource res, labor l  "
							+ " where  p.name = ps.name and ps.shiftnum = pc.shiftnum and l.orgid=p.orgid  and l.laborcode = lc.laborcode  and l.orgid=lc.orgid and lc.defaultcraft = 1   "
							+ "and l.personid = pc.personid and pc.calnum = p.calnum and s.craft =  lc.craft  and s.orgid= lc.orgid "
							+" and (( s.skilllevel is null and lc.skilllevel is null) or(  s.skilllevel = lc.skilllevel)) "
							+ " and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid and res.id like '' " 
							+ STRING_CONCATENATION_CHAR + "l.laborcode" + STRING_CONCATENATION_CHAR +  "'_%'  and p.skdprojectid = ?  order by lc.craft,s.rank ";	
			}
			if (this.getSqlLogger().isInfoEnabled()) this.getSqlLogger().info(query);
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;	

			if (debug) {
				debugPrintln("/*");

				debugPrintln("tuple TBoResource {");
				debugPrintln("    string resourcetype;");
				debugPrintln("    string laborcode;");
				debugPrintln("    string shiftname;");
				debugPrintln("    string craft;");
				debugPrintln("    int lvl;");
				debugPrintln("    string serviceaddressidfrom;");
				debugPrintln("    string serviceaddressidto;");
				debugPrintln("    int default;");
				debugPrintln("};");
				debugPrintln("{TBoResource} boResource = ...;");
				debugPrintln("*/");
				debugPrintln("boResource = {");
			}
			while (rs.next()) {
				String laborcode= rs.getString("laborcode");
				String shiftName=rs.getString("shiftName");
				String craft=rs.getString("craft");
				String vendor=rs.getString("vendor");
				String contractnum= rs.getString("contractnum");
				// The vendor and contract are appended to the craft the same way loadRequirement
				// does, so a vendor or contract craft on a resource and on a requirement yield the
				// same key. For example, craft ELEC with vendor V1 and contract C9 becomes
				// ELEC_V1_C9.
				if ((vendor!=null)&&(!vendor.equals(""))){
					craft=craft+"_"+vendor;
				}
				if ((contractnum!=null)&&(!contractnum.equals(""))){
					craft=craft+"_"+contractnum;
				}
				String resType="LABOR";
				String serviceAddressIdFrom= MXODMInputLoadUtil.checkNullString(projectStartSA);
				String serviceAddressIdTo=MXODMInputLoadUtil.checkNullString(projectEndSA);
				//check work zone for labor.
				this.getWorkZone("LABOR", laborcode, "", orgid,"");
				
				String startLocation=rs.getString("startlocation");
				String endLocation=rs.getString("endlocation");
				String startLocSite=rs.getString("startlocsiteid");
				String endLocSite=rs.getString("endlocsiteid");

				// The project's start and end addresses apply to every resource only when both are
				// set. If either is empty, each labor's own start and end locations are used
				// instead, so a half-configured project falls back entirely to per-labor
				// addresses.
				if  ((projectStartSA.equals(""))||(projectEndSA.equals(""))){
					serviceAddressIdFrom=MXODMInputLoadUtil.checkNullString(this.getStartEndSA(startLocation,startLocSite));
					serviceAddressIdTo=MXODMInputLoadUtil.checkNullString(this.getStartEndSA(endLocation,endLocSite));
				}

				// Skill ranks of 999 and above are capped at 999, matching the cap in the
				// requirement loaders.
				int lvl=rs.getInt("lvl");
				if (lvl>=999){
					lvl=999;
				}
				// Without multi-craft only default crafts are selected, so each row is marked
				// default (1).
				int isdefault=1;
				if (enablemulticraft){
					isdefault=rs.getInt("isdefault");
				}
				if (!doCplexCloud){
					IloTable resourceDoTable = getScenarioRepositoryTable("app.BO_RESOURCE");
					IloRow row=resourceDoTable.makeNewRow();
					row.setValue("RESOURCETYPE", resType);
					row.setValue("LABORCODE",laborcode);
					row.setValue("SHIFTNAME",shiftName);
					row.setValue("CRAFT",craft);
					row.setValue("SERVICEADDRESSIDFROM",serviceAddressIdFrom);
					row.setValue("SERVICEADDRESSIDTO",serviceAddressIdTo);
					row.setIntValue("LVL",lvl);
					row.setIntValue("DEFAULTS",isdefault);
					resourceDoTable.addRow(row);
				}
				// contains() keeps each address once in ServiceAddressList. Empty or null
				// addresses are not added, so they never reach the IN list.
				if ((serviceAddressIdFrom!=null)&&(!serviceAddressIdFrom.equals(""))&&(!ServiceAddressList.contains(serviceAddressIdFrom))){
					ServiceAddressList.add(serviceAddressIdFrom);
				}
				if ((serviceAddressIdTo!=null)&&(!serviceAddressIdTo.equals(""))&&(!ServiceAddressList.contains(serviceAddressIdTo))){
					ServiceAddressList.add(serviceAddressIdTo);
				}	
				if (debug) {
					debugPrint("<");
					debugPrint("\""+resType+"\",");
					debugPrint("\""+laborcode+"\",");
					debugPrint("\""+shiftName+"\",");
					debugPrint("\""+craft+"\",");
					debugPrint(lvl+",");
					debugPrint("\""+serviceAddressIdFrom+"\",");
					debugPrint("\""+serviceAddressIdTo+"\",");
					debugPrint(isdefault);
					debugPrint(">");
					debugPrintln();
				}	
				count++;
			}
			UserInfo userInfo= MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params =new Object[]{userInfo.getLoginUserName() ,ConnUtil.getSPID(connection),adapter,"Resource",projectId,count,timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,connection, String.valueOf(projectId),timeTaken, query);
			// Crews are appended before the debug set is closed, so their tuples share the
			// boResource block. The logged count covers only labor rows.
			this.loadCrewResource();
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}
			
		} finally {
			try { if (rs   != null) rs.close(); } catch (Exception e) {};
			try { if (stmt != null) stmt.close(); } catch (Exception e) {};
		}
	}
	
	/**
	 * The function is to load the existing Assignment to BO_EXISTINGASSIGNMENT  for the project.
	 * @exception Exception Whenever occurs a error related to the query database, a exception will be throw. 
	 */
	private void loadExistingAssignment()  throws Exception   {
		// Writes the project's own labor assignments that the optimizer must keep to
		// BO_EXISTINGASSIGNMENT, then appends labor assignments outside the project and both crew
		// variants, all in one debug set.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0L;
		long endTimeSql =0L;
		long timeTaken=0L;
		MXLogger sqlLogger =getSqlLogger();
		int count=0;
		try {
			// An assignment counts if its status maps to COMPLETE in the ASSTAT domain, or if it
			// is an appointment (appointment = 1) in any status that does not map to WAITASGN.
			// Both tests go through synonym values, so custom status values that map to these
			// internal values are included.
			String query =  "select ag.assignmentid  as reqid, ag.assignmentid  as assignmentid,ag.laborcode as laborcode,p.name as ProjectName, ag.appointment as islocked,"
					+ "  ag.scheduledate as startdate, ag.finishdate as finishdate "
					+ "  from   skdactivity a,  skdproject p, skdreservation r, skdresource rs, assignment ag  " + " where a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid  "
					+ " and a.id=r.skdactivityid and r.skdprojectid=p.skdprojectid and r.skdresourceid=rs.id "
					+ " and rs.refobjname='LABOR' "
					+ " and ag.assignmentid=r.objectid and ( ag.status in (select value from synonymdomain where domainid='ASSTAT' and maxvalue='COMPLETE') "
					+"or (ag.appointment=1 and ag.status in (select value from synonymdomain where domainid='ASSTAT' and maxvalue !='WAITASGN')) ) "
					+ "and p.skdprojectid = ? ";
			
			if (this.getSqlLogger().isInfoEnabled()) this.getSqlLogger().info(query);
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			if (debug) {
				debugPrintln("/*");

				debugPrintln("tuple TBoExistingassignment {");
				debugPrintln("    string assignmentid;");
				debugPrintln("    string startdate;");
				debugPrintln("    string enddate;");
				debugPrintln("    string requirementid;");
				debugPrintln("    string laborcode;");
				debugPrintln("    string resourcetype;");
				debugPrintln("};");
				debugPrintln("{TBoExistingassignment} boExistingassignment = ...;");
				debugPrintln("*/");
				debugPrintln("boExistingassignment = {");
			}
			while (rs.next()) {
				String assignmentid=rs.getString("assignmentid");
				Date startDate=rs.getTimestamp("startdate");
				Date endDate=rs.getTimestamp("finishdate");
				String laborcode=rs.getString("laborcode");
				// The requirement id is the assignment id itself, which is how loadRequirement and
				// its sub-loaders key their BO_REQUIREMENT rows, so an existing assignment points
				// at its requirement.
				String reqid=rs.getString("reqid");
				String resourcetype="LABOR";
				
				if (!doCplexCloud){
					IloTable existassignmentDoTable = getScenarioRepositoryTable("app.BO_EXISTINGASSIGNMENT");
					IloRow row=existassignmentDoTable.makeNewRow();

					row.setValue("ASSIGNMENTID",assignmentid);
					row.setValue("LABORCODE",laborcode);
					row.setValue("STARTDATE",
							MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault()));
					row.setValue("ENDDATE",
							MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault()));
					row.setValue("REQUIREMENTID",reqid);
					row.setValue("RESOURCETYPE",resourcetype);
					existassignmentDoTable.addRow(row);
				}
				
				if (debug) {
					debugPrint("<");
					debugPrint("\""+assignmentid+"\",");
					debugPrint("\""+MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault() )+"\",");
					debugPrint("\""+MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault())+"\",");
					debugPrint("\""+reqid+"\",");
					debugPrint("\""+laborcode+"\",");
					debugPrint("\""+resourcetype+"\"");
					debugPrint(">");
					debugPrintln();
				}					
				count++;
			}
			UserInfo userInfo= MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params =new Object[]{userInfo.getLoginUserName() ,ConnUtil.getSPID(connection),adapter,"ExistAssignment",projectId,count,timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,connection, String.valueOf(projectId),timeTaken, query);
			//assignments of the project's labor on work orders outside this project.
			this.loadOtherExistingAssignment();
			this.loadExistingCrewAssignment();
			this.loadOtherExistingCrewAssignment();
			
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}
		} finally {
			try { if (rs   != null) rs.close(); } catch (Exception e) {};
			try { if (stmt != null) stmt.close(); } catch (Exception e) {};
		}
	}	
	

	
	/**
	 * The function is to load the open assignments of the project's labor on work orders outside the project to BO_EXISTINGASSIGNMENT  
	 * @exception Exception Whenever occurs a error related to the query database, a exception will be throw. 
	 */
	private void loadOtherExistingAssignment()  throws Exception   {
		// Writes open assignments of the project's labor on work orders outside the project to
		// BO_EXISTINGASSIGNMENT. The same rows are written again as time off by
		// loadOtherExistingAssignmentModAvail.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0L;
		long endTimeSql =0L;
		long timeTaken=0L;
		MXLogger sqlLogger =getSqlLogger();
		int count=0;
		try {
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			// The current-time expression differs by platform: "sysdate" by default, "getdate()"
			// on platform 2, "current timestamp" on platform 3. It is spliced into the text, so
			// only assignments finishing after the database's current time are read.
			String dateStr= "sysdate";
			if (dbType == 2){
				dateStr = "getdate()";
			}
			else if (dbType == 3) {
				dateStr = "current timestamp";
			}
			// MS SqlServer GETDATE()
			String query =  "select ag.assignmentid as reqid, ag.assignmentid as assignmentid,ag.laborcode as laborcode,p.name as ProjectName, ag.appointment as islocked,"
					+ "  ag.scheduledate as startdate, ag.finishdate as finishdate "
					+ "  from  assignment ag,skdresource rs, labor l, skdproject p "
					+ " where rs.skdprojectid=p.skdprojectid   and  ag.laborcode = l.laborcode and l.laborid = rs.objectid  "
					+ " and rs.refobjname='LABOR' "
					+ " and ag.status in ( 'ASSIGNED' ,  'STARTED' )"
					+ " and ag.finishdate >  " + dateStr
					+ " and ag.wonum not in (select wonum from workorder a, skdactivity s  where s.skdprojectid =?  "
					+ " and s.objectid = a.workorderid and objectname='WORKORDER')" 
					+ " and p.skdprojectid = ? ";
			if (this.getSqlLogger().isInfoEnabled()) this.getSqlLogger().info(query);
			stmt = connection.prepareStatement(query);
			// The project id is bound twice: first in the subquery that excludes the project's own
			// work orders, then as the main project filter. The statuses are compared as literal
			// values, not through the synonym domain.
			stmt.setLong(1, projectId);
			stmt.setLong(2, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			while (rs.next()) {
				String assignmentid=rs.getString("assignmentid");
				Date startDate=rs.getTimestamp("startdate");
				Date endDate=rs.getTimestamp("finishdate");
				String laborcode=rs.getString("laborcode");
				String reqid=rs.getString("reqid");
				String resourcetype="LABOR";
				if (!doCplexCloud){
					IloTable existassignmentDoTable = getScenarioRepositoryTable("app.BO_EXISTINGASSIGNMENT");
					IloRow row=existassignmentDoTable.makeNewRow();

					row.setValue("ASSIGNMENTID",assignmentid);
					row.setValue("LABORCODE",laborcode);
					row.setValue("STARTDATE",
							MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault()));
					row.setValue("ENDDATE",
							MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault()));
					row.setValue("REQUIREMENTID",reqid);
					row.setValue("RESOURCETYPE",resourcetype);
					existassignmentDoTable.addRow(row);				
				}
				if (debug) {
					debugPrint("<");
					debugPrint("\""+assignmentid+"\",");
					debugPrint("\""+MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault())+"\",");
					debugPrint("\""+MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault())+"\",");
					debugPrint("\""+reqid+"\",");
					debugPrint("\""+laborcode+"\",");
					debugPrint("\""+resourcetype+"\"");
					debugPrint(">");
					debugPrintln();
				}				
				count++;

			}
			UserInfo userInfo= MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params =new Object[]{userInfo.getLoginUserName() ,ConnUtil.getSPID(connection),adapter,"OtherExistingAssignment",projectId,count,timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,connection, String.valueOf(projectId),timeTaken, query);
		
		} finally {
			try { if (rs   != null) rs.close(); } catch (Exception e) {};
			try { if (stmt != null) stmt.close(); } catch (Exception e) {};
		}
	}	



	/**
	 * Writes the calendar breaks of the project's shifts to BO_CALENDARBREAK, but only when the
	 * calendar break option is 1. Otherwise it writes only an empty debug set and logs a zero
	 * count with an empty query.
	 */
	private void loadCalendarBreak() throws Exception {
		/*
		 * tuple TBoCalendarbreak { string shiftname; int patterndayseq; string
		 * breaktype; string starttime; int breakdurationsec; }; {TBoCalendarbreak}
		 * boCalendarbreak...;
		 */

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		String query = "";

		try { // Load calendarbreak data into ODM
			if (debug) {
				debugPrintln("/*");
				debugPrintln("tuple TBoCalendarbreak {");
				debugPrintln("    string shiftname;");
				debugPrintln("    int patterndayseq;");
				debugPrintln("    string breaktype;");
				debugPrintln("    string starttime;");
				debugPrintln("    int breakdurationsec;");
				debugPrintln("};");
				debugPrintln("{TBoCalendarbreak} boCalendarbreak = ...;");
				debugPrintln("*/");
				debugPrintln("boCalendarbreak = {");
			}
			// This reads inputParamInfo without a null check, so the break option must be
			// supplied; with it off, no query runs at all.
			if(inputParamInfo.getCalendarBreak() ==1) {

				query = "select distinct c.shiftnum as shiftName, c.patterndayseq  as patternDaySeq," .concat( 
						" c.breaktype as breakType,  c.starttime as startTime, c.workhours*60*60 as durationSec ," ).concat(
						" p.startdateacm as startDate from  calendarbreak c, skdproject p  inner join skdprojectshifts s on "  ).concat( 
						" p.name=s.name and p.orgid=s.orgid  where p.orgid=c.orgid and c.shiftnum=s.shiftnum and p.skdprojectid = ? ");
				if (getSqlLogger().isInfoEnabled())
					getSqlLogger().info(query);
				stmt = connection.prepareStatement(query);
				stmt.setLong(1, this.projectId);
				startTimeSql = System.currentTimeMillis();
				rs = stmt.executeQuery();
				endTimeSql = System.currentTimeMillis();
				timeTaken = endTimeSql - startTimeSql;

				while (rs.next()) {
					count += 1;

					// Variables
					String shiftName = rs.getString("shiftName");
					String breakType = rs.getString("breakType");

					// Assign patternDaySeq, -1 when it is not set
					int patternDaySeq = 0;
					// An empty or null pattern day is sent as -1. The model receives every break
					// row, with or without a pattern day.
					if ((rs.getString("patternDaySeq") != null) && (!rs.getString("patternDaySeq").equalsIgnoreCase(""))) {
						patternDaySeq = rs.getInt("patternDaySeq");
					} else {
						patternDaySeq = -1;
					}

					// Assign startTime based on startTime and startDate in project
					Date startDate = rs.getDate("startDate");
					// The project's startdateacm date is combined with the break's start time only
					// to get a full timestamp for the time-zone shift; the row keeps just the time
					// of day.
					Date startTime = DateUtility.combineDate(startDate, rs.getTime("starttime"));

					// Convert the start time to the user's time zone
					startTime = DateUtility.convertDateToUserTimezone(startTime,
						this.inputProcessParameters.getUserInfo().getLocale(),
						this.inputProcessParameters.getUserInfo().getTimeZone());

					int durationSec = rs.getInt("durationSec");

					// Load tuples into DOT
					if (!this.doCplexCloud) {
						IloTable calendarBreakDoTable = this.getScenarioRepositoryTable("app.BO_CALENDARBREAK");
						IloRow row = calendarBreakDoTable.makeNewRow();
						row.setValue("SHIFTNAME", shiftName);
						row.setIntValue("PATTERNDAYSEQ", patternDaySeq);
						row.setValue("BREAKTYPE", breakType);
						row.setValue("STARTTIME",
							MXODMModelDateConverter.convertDateToTimeString(startTime, Locale.getDefault()));
						row.setIntValue("BREAKDURATIONSEC", durationSec);
						calendarBreakDoTable.addRow(row);
					}

					if (debug) {
						debugPrint("<");
						debugPrint("\"" + shiftName + "\",");
						debugPrint(patternDaySeq + ",");
						debugPrint("\"" + breakType + "\",");
						debugPrint("\"" + MXODMModelDateConverter.convertDateToTimeString(startTime, Locale.getDefault()) + "\",");
						debugPrint(durationSec);
						debugPrint(">");
						debugPrintln();
					}
				}
			}
			// End loop over resultSet
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			// Log the record count
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter,
						"CalendarBreak", this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			// Log the query and its execution time
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, this.connection,
					String.valueOf(this.projectId), timeTaken, query);
		} // end try
		finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Writes the maintenance windows of assets named on the project's work orders to
	 * BO_ASSETMAINTENANCE. It does so only when asset maintenance windows are a hard constraint
	 * (option value 1).
	 */
	private void loadAssetMaintenanceData() throws Exception {
		/*
		 * tuple TBoAssetmaintenance { string ASSETNAME; string STARTDATE; string
		 * ENDDATE; }; {TBoAssetmaintenance} boAssetmaintenance = ...
		 */

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;

		try { // Load entities into ODM
			// Create query for table
			String query = "select distinct c.startdatetime as startDate, c.enddatetime as endDate, c.assetnum as assetName  " ;
			query = query.concat("from skdactivity a, assetmntskd c, workorder w " ) ;
			query = query.concat(" where a.objectid=w.workorderid and w.assetnum=c.assetnum and w.siteid = c.siteid " ) ;
			query = query.concat(" and a.objectname='WORKORDER' and a.skdprojectid = ? ");
			
			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(query);
			stmt = this.connection.prepareStatement(query);
			stmt.setLong(1, this.projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			if (debug) {
				debugPrintln("/*");
				debugPrintln("tuple TBoAssetmaintenance {");
				debugPrintln("    string ASSETNAME;");
				debugPrintln("    string STARTDATE;");
				debugPrintln("    string ENDDATE;");
				debugPrintln("};");
				debugPrintln("{TBoAssetmaintenance} boAssetmaintenance = ...");
				debugPrintln("*/");
				debugPrintln("boAssetmaintenance = {");
			}

			// The option is checked on each loop test after rs.next(). When it is not 1 the query
			// still runs, but no row is written and the count stays 0.
			boolean loadams = inputParamInfo.getHardConstraintAMS()  == 1 ;
			while (rs.next() && loadams) {
				count += 1;

				// Variables
				Date startTime = rs.getTimestamp("startDate");
				Date endTime = rs.getTimestamp("endDate");

				String assetName = rs.getString("assetName");

				// Load tuples into DOT
				if (!this.doCplexCloud) {
					IloTable assetMaintenanceDOTable = getScenarioRepositoryTable("app.BO_ASSETMAINTENANCE");
					IloRow row = assetMaintenanceDOTable.makeNewRow();
					row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
					row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()));
					row.setValue("ASSETNAME", assetName);
					assetMaintenanceDOTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + assetName + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()) + "\"");
					debugPrint(">");
					debugPrintln();
				}
			}
			// End loop
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			// Log the record count
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter,
						"AssetMaintenance", this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			// Log the query and its execution time
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection,
					String.valueOf(this.projectId), timeTaken, query);
		} // end try
		finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Writes the operational windows of assets named on the project's work orders to
	 * BO_ASSETOPERATIONAL. It does so only when asset operational windows are a hard constraint.
	 */
	private void loadAssetOperationalData() throws Exception {
		/*
		 * tuple TBoAssetoperational { string assetname; string startdate; string
		 * enddate; }; {TBoAssetoperational} boAssetoperational = ...
		 */

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;

		try { // Load entities into ODM
			// Create query for table
			String query = "select distinct c.startdatetime as startDate, c.enddatetime as endDate, c.assetnum as assetName  " ;
			query = query.concat("from skdactivity a, assetopskd c, workorder w " ) ;
			query = query.concat(" where a.objectid=w.workorderid and w.assetnum=c.assetnum and w.siteid = c.siteid " ) ;
			query = query.concat(" and a.objectname='WORKORDER' and a.skdprojectid = ? ");
			
			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(query);
			stmt = this.connection.prepareStatement(query);
			stmt.setLong(1, this.projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			if (debug) {
				debugPrintln("/*");
				debugPrintln("tuple TBoAssetoperational {");
				debugPrintln("    string assetname;");
				debugPrintln("    string startdate;");
				debugPrintln("    string enddate;");
				debugPrintln("};");
				debugPrintln("{TBoAssetoperational} boAssetoperational = ...");
				debugPrintln("*/");
				debugPrintln("boAssetoperational = {");
			}

			// When the option is not 1 the query still runs and is logged, but the loop ends after
			// the first fetch, so no rows or tuples are written.
			boolean loadaos = inputParamInfo.getHardConstraintAOS()  == 1;
			while (rs.next() && loadaos) {
				count += 1;

				// Variables
				Date startTime = rs.getTimestamp("startDate");
				Date endTime = rs.getTimestamp("endDate");
				String assetName = rs.getString("assetName");

				// Load tuples into DOT
				if (!this.doCplexCloud) {
					IloTable assetOperationalDOTable = getScenarioRepositoryTable("app.BO_ASSETOPERATIONAL");
					IloRow row = assetOperationalDOTable.makeNewRow();
					row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
					row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()));
					row.setValue("ASSETNAME", assetName);
					assetOperationalDOTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + assetName + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()) + "\"");
					debugPrint(">");
					debugPrintln();
				}
			}
			// End loop
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			// Log the record count
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter,
						"AssetOperation", this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			// Log the query and its execution time
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection,
					String.valueOf(this.projectId), timeTaken, query);
		} // end try
		finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Writes the maintenance windows of locations named on the project's work orders to
	 * BO_LOCATIONMAINTENANCE. It does so only when location maintenance windows are a hard
	 * constraint.
	 */
	private void loadLocationMaintenanceData() throws Exception {
		/*
		 * tuple TBoLocationmaintenance { string locationname; string startdate; string
		 * enddate; }; {TBoLocationmaintenance} boLocationmaintenance = ...
		 */

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;

		try { // Load entities into ODM
			// Create query for table
			String query = "select distinct c.startdatetime as startDate, c.enddatetime as endDate, c.location as locationName  " ;
			query = query.concat("from skdactivity a, locationmntskd c, workorder w " ) ;
			query = query.concat(" where a.objectid=w.workorderid and w.location=c.location and w.siteid = c.siteid " ) ;
			query = query.concat(" and a.objectname='WORKORDER' and a.skdprojectid = ? ");
			
			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(query);
			stmt = this.connection.prepareStatement(query);
			stmt.setLong(1, this.projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			if (debug) {
				debugPrintln("/*");
				debugPrintln("tuple TBoLocationmaintenance {");
				debugPrintln("    string locationname;");
				debugPrintln("    string startdate;");
				debugPrintln("    string enddate;");
				debugPrintln("};");
				debugPrintln("{TBoLocationmaintenance} boLocationmaintenance = ...");
				debugPrintln("*/");
				debugPrintln("boLocationmaintenance = {");
			}

			// The option gates the loop rather than the query. An off option yields an empty set
			// with a logged count of 0.
			boolean loadlms = this.inputParamInfo.getHardConstraintLMS() == 1;
			while (rs.next() && loadlms) {
				count += 1;

				// Variables
				Date startTime = rs.getTimestamp("startDate");
				Date endTime = rs.getTimestamp("endDate");

				String locationName = rs.getString("locationName");

				// Load tuples into DOT
				if (!this.doCplexCloud) {
					IloTable locationMaintenanceDoTable = getScenarioRepositoryTable("app.BO_LOCATIONMAINTENANCE");
					IloRow row = locationMaintenanceDoTable.makeNewRow();
					row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
					row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()));
					row.setValue("LOCATIONNAME", locationName);
					locationMaintenanceDoTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + locationName + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()) + "\"");
					debugPrint(">");
					debugPrintln();
				}
			}
			// End loop
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			// Log the record count
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter,
						"LocationMaintenance", this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			// Log the query and its execution time
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection,
					String.valueOf(this.projectId), timeTaken, query);
		} // end try
		finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Writes the operational windows of locations named on the project's work orders to
	 * BO_LOCATIONOPERATIONAL. It does so only when location operational windows are a hard
	 * constraint.
	 */
	private void loadLocationOperationalData() throws Exception {
		/*
		 * tuple TBoLocationoperational { string locationname; string startdate; string
		 * enddate; }; {TBoLocationoperational} boLocationoperational = ...
		 */

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;

		try { // Load entities into ODM
			// Create query for table
			String query = "select distinct c.startdatetime as startDate, c.enddatetime as endDate, c.location as locationName  " ;
			query = query.concat("from skdactivity a, locationopskd c, workorder w " ) ;
			query = query.concat(" where a.objectid=w.workorderid and w.location=c.location and w.siteid=c.siteid " ) ;
			query = query.concat(" and a.objectname='WORKORDER' and a.skdprojectid = ? ");
			
			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(query);
			stmt = this.connection.prepareStatement(query);
			stmt.setLong(1, this.projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			if (debug) {
				debugPrintln("/*");
				debugPrintln("tuple TBoLocationoperational {");
				debugPrintln("   string locationname;");
				debugPrintln("   string startdate;");
				debugPrintln("   string enddate;");
				debugPrintln("};");
				debugPrintln("{TBoLocationoperational} boLocationoperational = ...");
				debugPrintln("*/");
				debugPrintln("boLocationoperational = {");
			}

			// When the option is not 1 the query still runs and is logged, but the loop ends after
			// the first fetch, so no rows are written.
			boolean loadlos = this.inputParamInfo.getHardConstraintLOS() == 1;
			while (rs.next() && loadlos) {
				count += 1;

				// Variables
				Date startTime = rs.getTimestamp("startDate");
				Date endTime = rs.getTimestamp("endDate");

				String locationName = rs.getString("locationName");

				// Load tuples into DOT
				if (!this.doCplexCloud) {
					IloTable locationOperationalDOTable = getScenarioRepositoryTable("app.BO_LOCATIONOPERATIONAL");
					IloRow row = locationOperationalDOTable.makeNewRow();
					row.setValue("STARTDATE",MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
					row.setValue("ENDDATE",MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()));
					row.setValue("LOCATIONNAME", locationName);
					locationOperationalDOTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + locationName + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()) + "\"");
					debugPrint(">");
					debugPrintln();
				}
			}
			// End loop
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			// Log the record count
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter,
						"LocationOperation", this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			// Log the query and its execution time
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection,
					String.valueOf(this.projectId), timeTaken, query);
		} // end try
		finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Writes the project's shift work periods within the scheduling window to BO_WORKPERIOD. Each
	 * period's length comes from either its work hours or its start and end times. Periods that
	 * have already begun are trimmed to start a buffer after now, and periods with nothing left
	 * are dropped.
	 */
	public void loadWorkPeriod() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;

		MXLogger sqlLogger = getSqlLogger();

		int count = 0;

		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();

		try {

			String startdate = "startdate";
			String enddate = "enddate";

			// Like loadModAvail, this picks the acm date columns for RLASSIGN projects and throws
			// if usewith was never set.
			if (usewith.equals("RLASSIGN")) {
				startdate = "startdateacm";
				enddate = "enddateacm";
			}

			StringBuffer query = new StringBuffer();
			query.append(" select distinct ");
			query.append(" wp.workdate as workdate,");
			query.append(" wp.starttime as StartTime, ");
			query.append(" wp.endtime as EndTime, ");
			query.append(" wp.workhours * 60*60 as DurationSec, wp.shiftnum  as ShiftName, ");
			query.append(" wp.patterndayseq as patternDaySeq ");
			query.append(" from workperiod wp, skdproject p, skdprojectshifts ps, calendar c ");
			query.append(" where p.skdprojectid = ? and wp.calnum = p.calnum and wp.shiftnum = ps.shiftnum  ");
			query.append(" and p.calnum = c.calnum  ");
			// The lower bound is the project start date with its time cut off, or today when the
			// project start is null, written in each platform's date syntax.
			query.append(" and\tps.name = p.name and wp.workdate >=  ");

			query.append(" case ");
			query.append(" when p." + startdate + "  is not null ");

			if (dbType == 2) {

				query.append(" then cast(convert(date, p." + startdate + " , 101) as date) ");
				query.append(" else getdate() ");
			} else if (dbType == 1) {
				query.append(" then to_date(to_char(p." + startdate + " , 'MM/DD/YYYY'),'MM/DD/YYYY') ");
				query.append(" else sysdate ");
			} else if (dbType == 3) {
				query.append(" then date(p." + startdate + " ) ");
				query.append(" else current date ");
			}

			query.append(" end  ");

			// The upper bound is the project end date, or the project calendar's end date when the
			// project end is null. Unlike loadModAvail, a null project end still yields rows here.
			query.append(" and wp.workdate <=  ");

			query.append(" case ");
			query.append(" when p." + enddate + " is not null ");

			if (dbType == 2) {

				query.append(" then cast(convert(date, p." + enddate + ", 101) as date) ");
				query.append(" else cast(convert(date, c.enddate, 101) as date) ");
			} else if (dbType == 1) {

				query.append(" then to_date(to_char(p." + enddate + ", 'MM/DD/YYYY'),'MM/DD/YYYY') ");

				query.append(" else to_date(to_char(c.enddate, 'MM/DD/YYYY'),'MM/DD/YYYY') ");
			} else if (dbType == 3) {
				query.append(" then date(p." + enddate + ") ");
				query.append(" else date(c.enddate) ");
			}
			query.append(" end  ");
			// Ordering by shift and then start time gives each shift's periods in time order in
			// both the table and the dump.
			query.append(" order by ShiftName, StartTime ");

			if (this.getSqlLogger().isInfoEnabled()) {
				this.getSqlLogger().info(query.toString());
			}
			stmt = this.connection.prepareStatement(query.toString());

			stmt.setLong(1, this.projectId);
			startTimeSql = System.currentTimeMillis();

			rs = stmt.executeQuery();

			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			if (this.debug) {
				this.debugPrintln("/*");
				this.debugPrintln("tuple TBoWorkperiod {");
				this.debugPrintln("     string starttime;");
				this.debugPrintln("     int durationsec;");
				this.debugPrintln("     string shiftname;");
				this.debugPrintln("     int patterndayseq;");
				this.debugPrintln("};");
				this.debugPrintln("{TBoWorkperiod} boWorkperiod = ...;");
				this.debugPrintln("*/");

				this.debugPrintln("boWorkperiod = {");
			}

			// Taken once, so every period is compared with the same instant.
			Date currentTime = new Date();

			// The buffer is in minutes and defaults to 30 when inputParamInfo is null; it keeps
			// new work from being placed right at the current moment.
			int cassigntimebuffer = 30;

			if (this.inputParamInfo != null) {
				cassigntimebuffer = this.inputParamInfo.getCAssigntimeBuffer();
			}

			while (rs.next()) {

				Date startTime = DateUtility.combineDate(rs.getDate("workdate"), rs.getTime("StartTime"));

				startTime = DateUtility.convertDateToUserTimezone(startTime, this.inputProcessParameters
						.getUserInfo().getLocale(), this.inputProcessParameters.getUserInfo().getTimeZone());

				int durationSec = rs.getInt("DurationSec");

				// When work hours are not used, the length comes from the clock times. For
				// example, 08:00 to 16:00 gives 28800 s. For a shift from 22:00 to 06:00 the raw
				// difference is -57600 s, and adding 86400 gives 28800 s, that is 8 hours.
				if (this.useworkhours == false) {
					Date start = rs.getTime("StartTime");
					Date end = rs.getTime("EndTime");

					durationSec = this.getDatesDiff(start, end);

					// shift ends on the next day
					if (DateUtility.compareTime(start, end) > 0) {
						durationSec += 86400;
					}
				}

				String shiftName = rs.getString("ShiftName");

				int patternDaySeq = 0;
				if (rs.getString("patternDaySeq") != null && !rs.getString("patternDaySeq").equals("")) {
					patternDaySeq = rs.getInt("patternDaySeq");

				} else {
					patternDaySeq = -1;
				}

				boolean insert = true;

				// Zero-length periods, for example days with no work hours, are never written.
				if (durationSec == 0) {
					insert = false;
				}

				// A period that has already started is trimmed. The time already past plus the
				// buffer is subtracted, and the start moves to now plus the buffer.
				if (startTime.before(currentTime)) {

					int timeDiffSec = this.getDatesDiff(startTime, currentTime);

					int cassigntimebufferSec = cassigntimebuffer * 60;

					// For example, a shift starting at 08:00 lasts 28800 s, it is now 10:00 and
					// the buffer is 30 min. timeDiffSec is 7200 and the buffer is 1800; their sum
					// is below 28800, so the period becomes 19800 s starting at 10:30. If the sum
					// reached 28800 or more, the period would be dropped.
					if ((timeDiffSec + cassigntimebufferSec) >= durationSec) {

						insert = false;
					} else {
						durationSec = durationSec - timeDiffSec - cassigntimebufferSec;

						Calendar buffeddatetime = Calendar.getInstance();

						buffeddatetime.setTime(currentTime);

						buffeddatetime.add(Calendar.MINUTE, cassigntimebuffer);

						startTime = buffeddatetime.getTime();

					}
				}

				if (insert) {

					if (this.doCplexCloud == false) {

						IloTable workperiodDOTable = this.getScenarioRepositoryTable("app.BO_WORKPERIOD");

						IloRow row = workperiodDOTable.makeNewRow();
						row.setValue("STARTTIME", MXODMModelDateConverter.convertDateToString(startTime, Locale
								.getDefault()));
						row.setIntValue("DURATIONSEC", durationSec);
						row.setValue("SHIFTNAME", shiftName);
						row.setIntValue("PATTERNDAYSEQ", patternDaySeq);

						workperiodDOTable.addRow(row);

					}

					if (this.debug) {
						this.debugPrint("<");
						this.debugPrint("\""
								+ MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\",");
						this.debugPrint(durationSec + ",");
						this.debugPrint("\"" + shiftName + "\",");
						this.debugPrint(Integer.valueOf(patternDaySeq));
						this.debugPrint(">");
						this.debugPrintln();
					}
					count++;
				}

			}
			if (this.debug) {
				this.debugPrintln("};");
				this.debugPrintln();
				this.debugPrintln();
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter,
						"WorkPeriod", this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, this.connection, String.valueOf(this.projectId),
					timeTaken, query.toString());

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}

			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the seconds from the first date to the second, negative if the second is earlier.
	 */
	private int getDatesDiff(Date dtDate1, Date dtDate2) throws MXException, RemoteException {
		int diffseconds = 0;
		// The division is done on longs before the conversion to double, so any millisecond
		// remainder is cut toward zero. For example, 1999 ms gives 1 and -1999 ms gives -1.
		double diff = (dtDate2.getTime() - dtDate1.getTime()) / (1000); // in s
		diffseconds = new Double(diff).intValue();
		return diffseconds;
	}

	/**
	 * Writes one BO_TASK row for each project activity that stands for an assignment, then appends
	 * activities that stand for whole work orders through loadWOTask. Along the way it collects
	 * service addresses and coordinate-only work order ids, and it resolves each task's work zone
	 * and, optionally, its location window.
	 */
	private void loadTask() throws Exception {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;

		MXLogger sqlLogger = getSqlLogger();

		int count = 0;

		try {
			if (this.projectInfo == null) {
				this.projectInfo = this.getProjectInfo();
			}

			String orgid = this.projectInfo[0];

			// An activity joins its assignment and that assignment's work order. The work order
			// must also have a service address row, so work orders without one produce no task.
			// Task duration is the activity duration in hours times 3600, and the order is by
			// activity id.
			String query = "select a.id as TaskName, a.duration*60*60 as DurationSec, "
					+ "wo.sneconstraint as EarliestStartDate,  wo.fnlconstraint as LatestEndDate, wo.interruptible as isInterruptible, "
					+ "ag.craft as craft, ag.amcrewtype as amcrewtype, ag.appointment as islocked,  ag.scheduledate as agstartdate, ag.finishdate as agfinishdate, wo.wopriority as Priority, "
					+ "a.parentid as ParentTaskName, wo.assetnum as assetnum, wo.location as location, "
					+ "wo.wonum as wonum, wo.siteid as siteid, wo.intshift, wo.repairlocflag as repairlocflag, "
					+ "wo.schedstart as schedstart, wo.schedfinish as schedfinish, "
					+ "wo.aos as aos, wo.ams as ams, wo.los as los, wo.lms as lms, "
					+ "woa.saddresscode as sacode ,woa.latitudey as lat ,woa.longitudex as longit,wo.workorderid woid  from skdactivity a, skdproject p, woserviceaddress woa, "
					+ "assignment ag RIGHT OUTER JOIN workorder wo on wo.wonum =" + "ag.wonum and wo.siteid=ag.siteid  "
					+ "where p.skdprojectid=a.skdprojectid   and "
					+ "wo.wonum=woa.wonum and wo.siteid=woa.siteid  and " + " (a.objectid = ag.assignmentid and "
					+ " a.objectname='ASSIGNMENT') " + " and p.skdprojectid = ?  order by a.id ";

			if (this.getSqlLogger().isInfoEnabled()) {
				this.getSqlLogger().info(query);
			}
			stmt = this.connection.prepareStatement(query);

			stmt.setLong(1, this.projectId);
			startTimeSql = System.currentTimeMillis();

			rs = stmt.executeQuery();

			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			if (this.debug) {
				this.debugPrintln("/*");
				this.debugPrintln("tuple TBoTask {");
				this.debugPrintln("     string taskname;");
				this.debugPrintln("    int durationsec;");
				this.debugPrintln("    string earlieststartdate;");
				this.debugPrintln("    string latestenddate;");
				this.debugPrintln("    int isinterruptible;");
				this.debugPrintln("    string intshiftname;");
				this.debugPrintln("    int priority;");
				this.debugPrintln("    string parenttaskname;");
				this.debugPrintln("    string assetname;");
				this.debugPrintln("    int amsflag;");
				this.debugPrintln("    int aosflag;");
				this.debugPrintln("    string locationname;");
				this.debugPrintln("    int lmsflag;");
				this.debugPrintln("    int losflag;");
				this.debugPrintln("    string scheduledstartdate;");
				this.debugPrintln("    string scheduledenddate;");
				this.debugPrintln("    string serviceaddressid;");
				this.debugPrintln("    string zoneid;");
				this.debugPrintln("    string locationstart;");
				this.debugPrintln("    string locationend;");
				this.debugPrintln("};");
				this.debugPrintln("{TBoTask} boTask with isInterruptible in booleanValues, amsFlag in booleanValues, aosFlag in booleanValues, lmsFlag in booleanValues, losFlag in booleanValues = ...;");
				this.debugPrintln("*/");
				this.debugPrintln("boTask = {");

			}

			while (rs.next()) {
				String taskName = rs.getString("TaskName");
				int durationSec = rs.getInt("DurationSec");

				Date earliestStartDate = rs.getTimestamp("EarliestStartDate");

				Date latestEndDate = rs.getTimestamp("LatestEndDate");
				int islocked = rs.getInt("islocked");
				// For an appointment, the assignment's own scheduled start and finish replace the
				// work order's earliest start and latest finish. This happens only when both are
				// present; otherwise the work order constraints stay.
				if (islocked == 1) {
					Date agstartdate = rs.getTimestamp("agstartdate");
					Date agfinishdate = rs.getTimestamp("agfinishdate");
					if (agstartdate != null && agfinishdate != null) {
						earliestStartDate = agstartdate;
						latestEndDate = agfinishdate;
					}
				}

				int isInterruptible = rs.getInt("isInterruptible");

				String intShiftName = rs.getString("intshift");

				int priority = rs.getInt("Priority");

				String parentTaskName = MXODMInputLoadUtil.checkNullString(rs.getString("ParentTaskName"));

				String assetNum = MXODMInputLoadUtil.checkNullString(rs.getString("assetnum"));

				String location = MXODMInputLoadUtil.checkNullString(rs.getString("location"));

				String siteid = rs.getString("siteid");
				String wonum = rs.getString("wonum");

				Date schedstart = rs.getTimestamp("schedstart");
				Date schedfinish = rs.getTimestamp("schedfinish");

				int aosflag = rs.getInt("aos");
				int amsflag = rs.getInt("ams");
				int losflag = rs.getInt("los");
				int lmsflag = rs.getInt("lms");

				String addresscode = MXODMInputLoadUtil.checkNullString(rs.getString("sacode"));

				float lat = rs.getFloat("lat");
				float longit = rs.getFloat("longit");

				long woid = rs.getLong("woid");

				// A task with an address code records it for the travel-time query. A task with no
				// code but nonzero latitude and longitude records its work order id and uses "WO"
				// plus that id as its address; for example, id 1234 gives "WO1234". A task with
				// neither keeps an empty address.
				if (addresscode != null && !addresscode.equals("")) {

					if (ServiceAddressList.contains(addresscode) == false) {
						ServiceAddressList.add(addresscode);
					}
				} else {
					if ((addresscode == null || addresscode.equalsIgnoreCase("")) && lat != 0 && longit != 0) {
						addresscode = ((new Long(woid)).toString());
						if (addresscode != null && !addresscode.equals("") && !WOIDList.contains(addresscode)) {
							WOIDList.add(addresscode);
						}
						addresscode = FlyWOServiceAddressPrefix + woid;
					}
				}

				String zoneid = "";

				String craft = rs.getString("craft");

				String crewtype = rs.getString("amcrewtype");

				String zonetype = "";

				// The zone type comes from the assignment's craft or, when no craft is set, from
				// its crew type. It then narrows the asset and location zone lookups below; with
				// neither set, it stays "".
				if (craft != null && !craft.equals("")) {
					zonetype = this.getZoneType("CRAFT", craft, orgid);
				} else {
					if (crewtype != null && !crewtype.equals("")) {
						zonetype = this.getZoneType("AMCREWT", crewtype, orgid);
					}
				}

				// The asset's zone is preferred, and the location's zone is used only when the
				// asset gives none.
				if (assetNum != null && !assetNum.equals("")) {
					zoneid = this.getWorkZone("ASSET", assetNum, zonetype, orgid, siteid);
				}

				if ((zoneid == null || zoneid.equals("")) && location != null && !location.equals("")) {
					zoneid = this.getWorkZone("LOCATION", location, zonetype, orgid, siteid);
				}

				String locationstart = "";
				String locationend = "";

				// With the location window option on, each work order's window is fetched once and
				// cached in woLocationWindowMap, then formatted into LOCATIONSTART and
				// LOCATIONEND. With the option off, both stay "".
				if (this.inputParamInfo.getCLocationWindow() == 1) {

					String wonumsiteid = wonum + "||" + siteid;

					Date[] locationwindow = this.woLocationWindowMap.get(wonumsiteid);

					if (locationwindow == null) {
						locationwindow = this.populateReplocStartAndFinish(wonum, siteid);

						this.woLocationWindowMap.put(wonumsiteid, locationwindow);
					}

					Date locStart = locationwindow[0];
					Date locEnd = locationwindow[1];

					locationstart = MXODMModelDateConverter.convertDateToString(locStart, Locale.getDefault());
					locationend = MXODMModelDateConverter.convertDateToString(locEnd, Locale.getDefault());

				}
				if (this.doCplexCloud == false) {
					IloTable taskDOTable = this.getScenarioRepositoryTable("app.BO_TASK");

					IloRow row = taskDOTable.makeNewRow();
					row.setValue("TASKNAME", taskName);
					row.setIntValue("DURATIONSEC", durationSec);
					row.setValue("EARLIESTSTARTDATE", MXODMModelDateConverter.convertDateToString(earliestStartDate,
							Locale.getDefault()));
					row.setValue("LATESTENDDATE", MXODMModelDateConverter.convertDateToString(latestEndDate, Locale
							.getDefault()));
					row.setIntValue("ISINTERRUPTIBLE", isInterruptible);
					row.setValue("INTSHIFTNAME", intShiftName);
					row.setIntValue("PRIORITY", priority);
					row.setValue("PARENTTASKNAME", parentTaskName);
					row.setValue("ASSETNAME", assetNum);
					row.setIntValue("AMSFLAG", amsflag);
					row.setIntValue("AOSFLAG", aosflag);
					row.setIntValue("LMSFLAG", lmsflag);
					row.setIntValue("LOSFLAG", losflag);

					row.setValue("LOCATIONNAME", location);
					row.setValue("SCHEDULEDSTARTDATE", MXODMModelDateConverter.convertDateToString(schedstart, Locale
							.getDefault()));
					row.setValue("SCHEDULEDENDDATE", MXODMModelDateConverter.convertDateToString(schedfinish, Locale
							.getDefault()));
					row.setValue("SERVICEADDRESSID", addresscode);

					row.setValue("ZONEID", zoneid);

					row.setValue("LOCATIONSTART", locationstart);
					row.setValue("LOCATIONEND", locationend);

					taskDOTable.addRow(row);

				}

				if (this.debug) {
					this.debugPrint("<");
					this.debugPrint("\"" + taskName + "\",");
					this.debugPrint(durationSec + ",");
					this.debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(earliestStartDate, Locale.getDefault())
							+ "\",");
					this.debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(latestEndDate, Locale.getDefault()) + "\",");

					this.debugPrint(isInterruptible + ",");
					this.debugPrint("\"" + (intShiftName == null ? "" : intShiftName) + "\",");

					this.debugPrint(priority + ",");
					this.debugPrint("\"" + parentTaskName + "\",");

					this.debugPrint("\"" + assetNum + "\",");
					this.debugPrint(amsflag + ",");
					this.debugPrint(aosflag + ",");
					this.debugPrint("\"" + location + "\",");

					this.debugPrint(lmsflag + ",");
					this.debugPrint(losflag + ",");

					this.debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(schedstart, Locale.getDefault()) + "\",");
					this.debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(schedfinish, Locale.getDefault()) + "\",");

					this.debugPrint("\"" + addresscode + "\",");
					this.debugPrint("\"" + zoneid + "\",");

					this.debugPrint("\"" + locationstart + "\",");

					this.debugPrint("\"" + locationend + "\"");
					this.debugPrint(">");
					this.debugPrintln();
				}
				count++;
			}
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter, "Task",
						this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, this.connection, String.valueOf(this.projectId),
					timeTaken, query);

			// Work-order tasks are appended before the debug set is closed, so both kinds share
			// the boTask block. The logged count covers only assignment tasks.
			this.loadWOTask();

			if (this.debug) {
				this.debugPrintln("};");
				this.debugPrintln();
				this.debugPrintln();
			}

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}

			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Writes one BO_TASK row for each project activity that stands for a whole work order. Address
	 * handling and the location window cache are the same as in loadTask, but priority comes from
	 * the activity and no assignment or zone lookup is made.
	 */
	private void loadWOTask() throws Exception {
		
		PreparedStatement stmt = null;
        ResultSet rs = null;
        
        long startTimeSql = 0;
        long endTimeSql = 0;
        long timeTaken = 0;

        MXLogger sqlLogger = getSqlLogger();
        
        int count = 0;	
        
        try {
        	
        	//Task
        	String query = "select a.id as TaskName, a.duration*60*60 as DurationSec, wo.sneconstraint as EarliestStartDate, "
        			+ " wo.fnlconstraint as LatestEndDate, wo.interruptible as isInterruptible,  a.wopriority as Priority, a.parentid as ParentTaskName,"
        			+ " wo.assetnum as assetnum, wo.location as location,wo.wonum as wonum, wo.siteid as siteid, wo.intshift, wo.repairlocflag as repairlocflag,"
        			+ " wo.schedstart as schedstart, wo.schedfinish as schedfinish, wo.aos as aos, wo.ams as ams, wo.los as los, wo.lms as lms,"
        			+ " woa.saddresscode as sacode ,woa.latitudey as lat ,woa.longitudex as longit,wo.workorderid woid "
        			+ " from skdactivity a, skdproject p, woserviceaddress woa, workorder wo "
        			+ "  where p.skdprojectid=a.skdprojectid "
        			+ "  and wo.wonum=woa.wonum and wo.siteid=woa.siteid "
        			+ " and ( a.objectid = wo.workorderid and a.objectname='WORKORDER') "
        			+ " and p.skdprojectid = ? "
        			+ " order by a.id ";
        	
    	    if (getSqlLogger().isInfoEnabled())
    	    	getSqlLogger().info(query); 
        	stmt = connection.prepareStatement(query);
        	stmt.setLong(1,projectId);
        	startTimeSql = System.currentTimeMillis();
    		rs = stmt.executeQuery();
    		endTimeSql = System.currentTimeMillis();
    		timeTaken = endTimeSql - startTimeSql;
    		
        	while (rs.next()) {
        		String taskName = rs.getString("TaskName");
                int durationSec = rs.getInt("DurationSec");
                Date earliestStartDate = rs.getTimestamp("EarliestStartDate");
                Date latestEndDate = rs.getTimestamp("LatestEndDate");
                int isInterruptible = rs.getInt("isInterruptible");                
                String intShiftName = rs.getString("intshift");
                int priority = rs.getInt("Priority");
                String parentTaskName =  MXODMInputLoadUtil.checkNullString(rs.getString("ParentTaskName")); 
                String assetNum =  MXODMInputLoadUtil.checkNullString(rs.getString("assetnum"));
                String location =  MXODMInputLoadUtil.checkNullString(rs.getString("location"));
                String siteid = rs.getString("siteid");
                String wonum = rs.getString("wonum");
                Date schedstart = rs.getTimestamp("schedstart");
                Date schedfinish = rs.getTimestamp("schedfinish");
                int aosflag = rs.getInt("aos");
                int amsflag = rs.getInt("ams");
                int losflag = rs.getInt("los");
                int lmsflag = rs.getInt("lms");
                String addresscode =  MXODMInputLoadUtil.checkNullString(rs.getString("sacode"));
                float lat = rs.getFloat("lat");
                float longit = rs.getFloat("longit");
                long woid = rs.getLong("woid");
                
                // This follows the same address rule as loadTask, so both loaders feed
                // ServiceAddressList and WOIDList with the same key scheme that
                // loadOriginDestinationMatrix expects.
                if(addresscode !=null && !addresscode.equals("")){
                	if(!ServiceAddressList.contains(addresscode)){
                		ServiceAddressList.add(addresscode);
                	}
                }else if((addresscode ==null || addresscode.equalsIgnoreCase("")) && (lat!=0.0 && longit!=0.0)) {
                	// No service address code but coordinates are known: use an on-the-fly address keyed by the work order id
                	addresscode = ""+woid;
                	if(addresscode !=null && !addresscode.equals("") && !WOIDList.contains(addresscode)){
                		WOIDList.add(addresscode); 
                	}                	
                	addresscode = FlyWOServiceAddressPrefix + woid;
                }
                // No work-zone lookup is made for these rows, so ZONEID is written as "".
                String zoneid = "";
                
                String loactionstart = "";
                String loactionend = "";
                // The location window comes from the same map as in loadTask, so a work order
                // already seen there is not queried again.
                if(inputParamInfo.getCLocationWindow()==1){
                   String wonumsiteid = wonum+"||"+siteid;
                   Date[] locationwindow = woLocationWindowMap.get(wonumsiteid);
                   if(locationwindow ==null){
                	   locationwindow = populateReplocStartAndFinish(wonum, siteid);
                	   woLocationWindowMap.put(wonumsiteid, locationwindow);
                   }
                    Date locStart = locationwindow[0];
                    Date locEnd = locationwindow[1];
                	loactionstart = MXODMModelDateConverter.convertDateToString(locStart, Locale.getDefault());
                	loactionend = MXODMModelDateConverter.convertDateToString(locEnd, Locale.getDefault());   	
                }
                
                if(!doCplexCloud) {
                	
	                IloTable taskDOTable = getScenarioRepositoryTable("app.BO_TASK");
	                 
	                IloRow row = taskDOTable.makeNewRow();	                
	                row.setValue("TASKNAME", taskName);
	                row.setIntValue("DURATIONSEC", durationSec);
	                row.setValue("EARLIESTSTARTDATE", MXODMModelDateConverter.convertDateToString(earliestStartDate, Locale.getDefault()));
	                row.setValue("LATESTENDDATE", MXODMModelDateConverter.convertDateToString(latestEndDate, Locale.getDefault()));
	                row.setIntValue("ISINTERRUPTIBLE", isInterruptible);	                
	                row.setValue("INTSHIFTNAME", intShiftName);
	                row.setIntValue("PRIORITY",priority);
	                row.setValue("PARENTTASKNAME", parentTaskName);      
	                row.setValue("ASSETNAME", assetNum);
	                row.setIntValue("AMSFLAG", amsflag);
	                row.setIntValue("AOSFLAG", aosflag);
	                row.setIntValue("LMSFLAG", lmsflag);
	                row.setIntValue("LOSFLAG", losflag);
	                row.setValue("LOCATIONNAME", location);
	                row.setValue("SCHEDULEDSTARTDATE", MXODMModelDateConverter.convertDateToString(schedstart, Locale.getDefault()));
	                row.setValue("SCHEDULEDENDDATE", MXODMModelDateConverter.convertDateToString(schedfinish, Locale.getDefault()));
	                row.setValue("SERVICEADDRESSID", addresscode);	        
	                row.setValue("ZONEID", zoneid);
	                row.setValue("LOCATIONSTART", loactionstart);
	                row.setValue("LOCATIONEND", loactionend);	                
	                taskDOTable.addRow(row);
                }
                if (debug) {
                	// Task
                	debugPrint("<");
                	debugPrint("\"" + taskName + "\",");
                	debugPrint(durationSec + ",");
                	debugPrint("\"" + MXODMModelDateConverter.convertDateToString(earliestStartDate, Locale.getDefault()) + "\",");
                	debugPrint("\"" + MXODMModelDateConverter.convertDateToString(latestEndDate, Locale.getDefault()) + "\",");
                	debugPrint(isInterruptible + ",");
                	debugPrint("\"" + ((intShiftName == null)?"":intShiftName) + "\",");
                	debugPrint(priority + ",");
                	debugPrint("\"" + parentTaskName + "\",");
                	debugPrint("\"" + assetNum + "\",");
                	debugPrint(inputParamInfo.getHardConstraintAMS() + ",");
                	debugPrint(inputParamInfo.getHardConstraintAOS() + ",");
                	debugPrint("\"" + location + "\",");
                	debugPrint(inputParamInfo.getHardConstraintLMS()  + ",");
                	debugPrint(inputParamInfo.getHardConstraintLOS() + ",");
    	            debugPrint("\"" + MXODMModelDateConverter.convertDateToString(schedstart, Locale.getDefault()) + "\",");
    	            debugPrint("\"" + MXODMModelDateConverter.convertDateToString(schedfinish, Locale.getDefault()) + "\",");                	
                	debugPrint("\"" + addresscode + "\",");
                	debugPrint("\"" + zoneid + "\",");
                	debugPrint("\"" + loactionstart + "\",");
                	debugPrint("\"" + loactionend + "\"");                	
                	debugPrint(">");
                	debugPrintln();
                }

        		count++;
        	}
        	
        	UserInfo userInfo=MXServer.getMXServer().getSystemUserInfo();
        	
        	if(sqlLogger.isInfoEnabled()){
        		Object [] params=new Object[]{userInfo.getLoginUserName(),ConnUtil.getSPID(connection),adapter,"Task",projectId,count,timeTaken};
        		SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
        	}
        	
    	    SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, query);
        	
        } finally {
        	try {
        		if (rs != null)
        			rs.close();
        	} catch (Exception e) {
        		// Ignore
        	}
			
        	try {
        		if (stmt != null)
        			stmt.close();
        	} catch (Exception e) {
        		// Ignore
        	}
        }
		
	}
	

	/**
	 * Writes one BO_REQUIREMENT row for each assignment reserved against a craft resource, then
	 * appends assignments reserved against specific labor, crew types and specific crews, all
	 * keyed by assignment id and grouped in one debug set.
	 */
	private void loadRequirement() throws Exception {
		
		PreparedStatement stmt = null;
        ResultSet rs = null;
        
        long startTimeSql = 0;
        long endTimeSql = 0;
        long timeTaken = 0;

        MXLogger sqlLogger = getSqlLogger();
        
        int count = 0;
        
        try {        	
        	//boRequirement
        	StringBuffer queryBuffer = new StringBuffer();        	
        	
        	//for workassignment
        	queryBuffer.append(" select ag.assignmentid as reqid, 1  as Num,  ag.craft as Craft, ag.vendor as vendor , ag.contractnum as contractnum,");
        	queryBuffer.append(" a.id as TaskName, cs.rank as Lvl,ag.laborhrs*60*60 as reqdur  ");
        	queryBuffer.append(" from skdactivity a, craft c, skdproject p, skdreservation r, skdresource rs, craftskill cs, assignment ag  "); 
        	queryBuffer.append(" where ");
        	// Only reservations on CRAFT resources count here. The skill rank comes from
        	// craftskill, matching on craft, org and skill level, with null levels matching each
        	// other.
        	queryBuffer.append(" a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid and rs.objectid=c.craftid and rs.refobjname='CRAFT' and a.id=r.skdactivityid ");
        	queryBuffer.append(" and r.skdprojectid=p.skdprojectid  ");        	
        	queryBuffer.append(" and r.skdresourceid =rs.id  ");            
        	queryBuffer.append(" and ag.assignmentid=r.objectid ");
        	queryBuffer.append(" and ag.craft = cs.craft and (( ag.skilllevel is null and cs.skilllevel is null) or(  ag.skilllevel = cs.skilllevel)) and ag.orgid = cs.orgid ");
        	queryBuffer.append("and p.skdprojectid = ? ");
        	queryBuffer.append(" order by a.id, ag.craft");       	
          	       	        	
        	String query = queryBuffer.toString();
        	
    	    if (getSqlLogger().isInfoEnabled())
    	    	getSqlLogger().info(queryBuffer.toString()); 
    		stmt = connection.prepareStatement(query);
    		stmt.setLong(1,projectId);
        	startTimeSql = System.currentTimeMillis();
    		rs = stmt.executeQuery();
    		endTimeSql = System.currentTimeMillis();
    		timeTaken = endTimeSql - startTimeSql;
    		        	
    		if (debug) {
    			debugPrintln("/*");
    	        debugPrintln("tuple TBoRequirement {");
    	        debugPrintln("      String requirementid;");	        
    	        debugPrintln("      string taskname;");        
    	        debugPrintln("      int num;");
    	        debugPrintln("      string resourcetype;");  
    	        debugPrintln("      string craft;");
    	        debugPrintln("      int lvl;");
    	        debugPrintln("      string laborcode;");    	        
    	        debugPrintln("      int requirementdurationsec;");                 
    	        debugPrintln("};");
    	        debugPrintln("{TBoRequirement} boRequirement = ...;");
    	        debugPrintln("*/");
    	        debugPrintln("boRequirement = {");
    		}
    		        	
                while (rs.next()) {
                	String reqid = rs.getString("reqid");
                	int num = rs.getInt("Num");
                	String craft = rs.getString("Craft");
                	String vendor = rs.getString("vendor");
                	String contractnum = rs.getString("contractnum");     	            
                	// The vendor and contract are appended exactly as in loadResource, so a
                	// requirement for a vendor or contract craft matches resources carrying the
                	// same suffixed craft.
                	if(vendor!=null && !vendor.equals("")){
                		craft+="_"+vendor;
                	}
                	if(contractnum!=null && !contractnum.equals("")){
                		craft+="_"+contractnum;
                	} 
                	String taskName = rs.getString("TaskName");
                	String resType = "LABOR";
                	int level = rs.getInt("Lvl");
                	// The rank is capped at 999, the same cap as for resources. The duration is
                	// the assignment's labor hours in seconds; for example, 2.5 h gives 9000.
                	if(level>=999)
                		level=999;                	
                	int reqdur = rs.getInt("reqdur");
                	
                	// A craft requirement is not bound to a person, so the labor code is written
                	// empty; loadLaborAssignedRequirement fills it for labor reservations.
                	String laborcode = "";
                	
                	if(!doCplexCloud) {
	                	IloTable requirementDOTable = getScenarioRepositoryTable("app.BO_REQUIREMENT");
	                	IloRow row = requirementDOTable.makeNewRow();	                	
	                	row.setValue("REQUIREMENTID", reqid);
	                    row.setIntValue("NUM", num);	                    
	                    row.setIntValue("LVL", level);	                    
	                    row.setValue("CRAFT", craft);
	                    row.setValue("TASKNAME", taskName);
	                    row.setValue("RESOURCETYPE", resType);	                    
	                    row.setIntValue("REQUIREMENTDURATIONSEC", reqdur);
	                    row.setValue("LABORCODE", laborcode);                 
	                    requirementDOTable.addRow(row);
                	}
                	if (debug) {
	                	debugPrint("<");
	                	debugPrint("\"" + reqid + "\",");
	                	debugPrint("\"" + taskName + "\",");
	                	debugPrint(num + ",");
	                	debugPrint("\"" + resType + "\",");
	                	debugPrint("\"" + craft + "\",");
	                	debugPrint(level + ",");	                	
	                	debugPrint("\"" + laborcode + "\",");	                	
	                	debugPrint(reqdur+"") ;
	                	debugPrint(">");
	                	debugPrintln();
                	}
                	
            		count++;
                }
                
                //Labor Assigned Requirements
                loadLaborAssignedRequirement();
                
                //Crew Requirement
                loadCrewRequirement();
              
                //Crew Assigned Requirement
                loadCrewAssignedRequirement();
                
            		
                // The three sub-loaders have already written their rows, so the closing brace ends
                // one set that holds all four kinds. The count and time logged next cover only the
                // craft query.
                if (debug) {
                	debugPrintln("};");
                	debugPrintln();
                	debugPrintln();
                }
                
                UserInfo userInfo=MXServer.getMXServer().getSystemUserInfo();
            	
            	if(sqlLogger.isInfoEnabled()){
            		Object [] params=new Object[]{userInfo.getLoginUserName(),ConnUtil.getSPID(connection),adapter,"Requirement",projectId,count,timeTaken};
            		SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
            	}
            	
            	String queryClone=queryBuffer.toString();
        	    SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, queryClone);
                
        } finally {
        	try {
        		if (rs != null)
        			rs.close();
        	} catch (Exception e) {
        		// Ignore
        	}
			
        	try {
        		if (stmt != null)
        			stmt.close();
        	} catch (Exception e) {
        		// Ignore
        	}
        }
        
	}	
	
	/**
	 * Copies the project's precedence constraints to BO_DEPENDENCY: the constraint type, the lag
	 * in seconds and the from/to activity ids. The ids are the same activity ids the task loaders
	 * use as task names.
	 */
	public void loadDependency() throws Exception {

		  PreparedStatement stmt = null;
	      ResultSet rs = null;
	      long startTimeSql = 0;
	      long endTimeSql = 0;
	      long timeTaken = 0;

	      MXLogger sqlLogger = getSqlLogger();
	      
	      int count = 0;
	      
	      try {     	 
	    	  //Precedence Relationship
	    	  //boDependency
	    	  String query="select c.type as Type, c.leadlaghours*60*60 as LagSec, c.fromactivityid as Task1Name, c.toactivityid as Task2Name from skdconstraint c where c.skdprojectid = ? ";
	    	  
		      if (getSqlLogger().isInfoEnabled())
			    	getSqlLogger().info(query); 
		      
	      	  // The lag is converted in SQL; for example, 1.5 lead/lag hours gives 5400.
	      	  stmt = connection.prepareStatement(query);	
	      	  stmt.setLong(1,projectId);
	      	  startTimeSql = System.currentTimeMillis();
	          rs = stmt.executeQuery();
	          endTimeSql = System.currentTimeMillis();
	          timeTaken = endTimeSql - startTimeSql;
	  		  

	  		  if (debug) {
	  			  debugPrintln("/*");
	  	          debugPrintln("tuple TBoDependency {");
	  	          debugPrintln("      string type;");
	  	          debugPrintln("      int lagsec;");
	  	          debugPrintln("      string task1Name;");
	  	          debugPrintln("      string task2Name;");
	  	          debugPrintln("};");
	  	          debugPrintln("{TBoDependency} boDependency = ...;");
	  	          debugPrintln("*/");
	  	          debugPrintln("boDependency = {");
	  		  }
	  		  
	              while (rs.next()) {
	                  String type = rs.getString("Type");
	                  int lagSeconds = rs.getInt("LagSec");
	                  String fromTaskName = rs.getString("Task1Name");
	                  String toTaskName = rs.getString("Task2Name");
	                  
	                  if(!doCplexCloud) {
	                  
		                  IloTable dependencyDOTable = getScenarioRepositoryTable("app.BO_DEPENDENCY");
		                                                        
		                  IloRow row = dependencyDOTable.makeNewRow();
		                  row.setValue("TYPE", type);
		                  row.setValue("LAGSEC", lagSeconds);                  
		          	      row.setValue("TASK1NAME", fromTaskName);
		                  row.setValue("TASK2NAME", toTaskName);
		                
		                  dependencyDOTable.addRow(row);
	                  }
	                  if (debug) {
			            	debugPrint("<");
			            	debugPrint("\"" + type + "\",");
	                        debugPrint(lagSeconds + ",");
	                        debugPrint("\"" + fromTaskName + "\",");
	                        debugPrint("\"" + toTaskName + "\"");
	                        debugPrint(">");
	                        
	                        debugPrintln();	                        
	                  }
	          		
	          		count++;
	          	}
	        	
	  				
		        if (debug) {
	            	debugPrintln("};");
	            	debugPrintln();
	            	debugPrintln();
	            }
	        	
	  		  UserInfo userInfo=MXServer.getMXServer().getSystemUserInfo();
	      	
	      	  if(sqlLogger.isInfoEnabled()){
	      		Object [] params=new Object[]{userInfo.getLoginUserName(),ConnUtil.getSPID(connection),adapter,"Dependency",projectId,count,timeTaken};
	      		SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
	      	  }
	      	
	    	  SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, query);
	      
	      } finally {
	      	try {
	      		if (rs != null)
	      			rs.close();
	      	} catch (Exception e) {
	      		// Ignore
	      	}
				
	      	try {
	      		if (stmt != null)
	      			stmt.close();
	      	} catch (Exception e) {
	      		// Ignore
	      	}
	      }
	      
		}
	/**
	 * Writes requirements for assignments reserved against a specific labor resource, with the
	 * assigned labor code filled in. It is called only from loadRequirement, inside its debug set.
	 */
	private void loadLaborAssignedRequirement() throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		try{
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.append(" select ag.assignmentid as reqid, 1  as Num,  ag.craft as Craft,ag.laborcode as laborcode, ");
			queryBuffer.append(" a.id as TaskName, cs.rank as Lvl,ag.laborhrs*60*60 as reqdur  ");
			queryBuffer.append(" from skdactivity a, labor c, skdproject p, skdreservation r, skdresource rs, craftskill cs, assignment ag  ");
			queryBuffer.append(" where ");
			// The reservation's resource must be a LABOR resource, and it joins the labor table
			// through laborid. The skill rank comes from craftskill as in loadRequirement.
			queryBuffer.append(" a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid and rs.objectid=c.laborid and rs.refobjname='LABOR' and a.id=r.skdactivityid ");
			queryBuffer.append(" and r.skdprojectid=p.skdprojectid  ");
			queryBuffer.append(" and r.skdresourceid =rs.id  ");
			queryBuffer.append(" and ag.assignmentid=r.objectid ");
			queryBuffer.append(" and ag.craft = cs.craft and (( ag.skilllevel is null and cs.skilllevel is null) or(  ag.skilllevel = cs.skilllevel)) and ag.orgid = cs.orgid ");
			queryBuffer.append("and p.skdprojectid = ? ");
			queryBuffer.append(" order by a.id, ag.craft");

			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(queryBuffer.toString());
			stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong(1, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			while (rs.next()) {
				String reqid = rs.getString("reqid");
				int num= rs.getInt("Num");
				// Unlike loadRequirement, the craft here carries no vendor or contract suffix.
				String craft = rs.getString("Craft");
				String laborcode =  rs.getString("laborcode");
				String taskName = rs.getString("TaskName");
				String resType = "LABOR";
				
				// Skill rank is capped at 999
				int level = rs.getInt("Lvl");
				if (level >= 999)
					level = 999;
				int reqdur = rs.getInt("reqdur");

				if (!doCplexCloud) {
					IloTable requirementDOTable = getScenarioRepositoryTable("app.BO_REQUIREMENT");
					IloRow row = requirementDOTable.makeNewRow();
					row.setValue("REQUIREMENTID", reqid);
					row.setIntValue("NUM", num);
					row.setIntValue("LVL", level);
					row.setValue("CRAFT", craft);
					row.setValue("TASKNAME", taskName);
					row.setValue("RESOURCETYPE", resType);
					row.setIntValue("REQUIREMENTDURATIONSEC", reqdur);
					row.setValue("LABORCODE", laborcode);
					requirementDOTable.addRow(row);
				}
				if (debug) {
					debugPrint("<"); // Beginning tuple
					debugPrint("\"" + reqid + "\",");
					debugPrint("\"" + taskName + "\",");
					debugPrint(num + ",");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + craft + "\",");
					debugPrint(level + ",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint(reqdur);
					debugPrint(">"); // Ending tuple
					debugPrintln();
				}
				count++;

			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "CrewRequirement", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			try {if (rs != null) {rs.close();}} catch (Exception e){}
			try {if (stmt!=null) stmt.close();}
			catch (Exception ex){}
		}

	}
	/**
	 * Writes CREW requirements for assignments reserved against a crew type. It is called only
	 * from loadRequirement.
	 */
	private void loadCrewRequirement() throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		try{
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.append(" select ag.assignmentid as reqid, 1  as Num,  ag.amcrewtype as Craft, ");
			queryBuffer.append(" a.id as TaskName, 1 as Lvl,ag.laborhrs*60*60 as reqdur  ");
			queryBuffer.append(" from skdactivity a,  amcrewt c, skdproject p, skdreservation r, skdresource rs,assignment ag  ");
			queryBuffer.append(" where ");
			// The reservation's resource must be an AMCREWT resource joined through amcrewtid.
			queryBuffer.append(" a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid and rs.objectid=c.amcrewtid and rs.refobjname='AMCREWT' and a.id=r.skdactivityid ");   
			queryBuffer.append(" and r.skdprojectid=p.skdprojectid ");   
			queryBuffer.append(" and r.skdresourceid=rs.id ");
			queryBuffer.append(" and ag.assignmentid=r.objectid ");
			queryBuffer.append("and p.skdprojectid = ? ");
			queryBuffer.append(" order by a.id, ag.amcrewtype");

			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(queryBuffer.toString());
			stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong(1, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			while (rs.next()) {
				String reqid = rs.getString("reqid");
				int num= rs.getInt("Num");
				// The crew type is written into the CRAFT column, which is how crew requirements
				// and crew resources (see loadCrewResource) share one craft key.
				String craft = rs.getString("Craft");
				String laborcode =  ""; 
				String taskName = rs.getString("TaskName");
				String resType = "CREW";
				// The level is the constant 1 from the query, so the cap below never applies to
				// crew rows.
				int level = rs.getInt("Lvl");
				if (level >= 999)
					level = 999;
				int reqdur = rs.getInt("reqdur");

				if (!doCplexCloud) {
					IloTable requirementDOTable = getScenarioRepositoryTable("app.BO_REQUIREMENT");
					IloRow row = requirementDOTable.makeNewRow();
					row.setValue("REQUIREMENTID", reqid);
					row.setIntValue("NUM", num);
					row.setIntValue("LVL", level);
					row.setValue("CRAFT", craft);
					row.setValue("TASKNAME", taskName);
					row.setValue("RESOURCETYPE", resType);
					row.setIntValue("REQUIREMENTDURATIONSEC", reqdur);
					row.setValue("LABORCODE", laborcode);
					requirementDOTable.addRow(row);
				}
				if (debug) {
					debugPrint("<"); // Beginning tuple
					debugPrint("\"" + reqid + "\",");
					debugPrint("\"" + taskName + "\",");
					debugPrint(num + ",");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + craft + "\",");
					debugPrint(level + ",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint(reqdur);
					debugPrint(">"); // Ending tuple
					debugPrintln();
				}
				count++;

			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "CrewRequirement", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			try {if (rs != null) {rs.close();}} catch (Exception e){}
			try {if (stmt!=null) stmt.close();}
			catch (Exception ex){}
		}

	}
	
	/**
	 * Writes CREW requirements for assignments reserved against a specific crew, with the crew
	 * code in LABORCODE. It is called only from loadRequirement.
	 */
	private void loadCrewAssignedRequirement() throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		try{
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.append(" select ag.assignmentid as reqid, 1  as Num,  ag.amcrewtype as Craft, ag.amcrew as laborcode, ");
			queryBuffer.append(" a.id as TaskName, 1 as Lvl,ag.laborhrs*60*60 as reqdur  ");
			queryBuffer.append(" from skdactivity a,  amcrew c, skdproject p, skdreservation r, skdresource rs,assignment ag  ");
			queryBuffer.append(" where ");
			// The reservation's resource must be an AMCREW resource joined through amcrewid. The
			// crew type still goes into CRAFT so the row matches crew resources.
			queryBuffer.append(" a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid and rs.objectid=c.amcrewid and rs.refobjname='AMCREW' and a.id=r.skdactivityid ");   
			queryBuffer.append(" and r.skdprojectid=p.skdprojectid ");   
			queryBuffer.append(" and r.skdresourceid=rs.id ");
			queryBuffer.append(" and ag.assignmentid=r.objectid ");
			queryBuffer.append("and p.skdprojectid = ? ");
			queryBuffer.append(" order by a.id, ag.amcrewtype");

			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(queryBuffer.toString());
			stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong(1, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			while (rs.next()) {
				String reqid = rs.getString("reqid");
				int num= rs.getInt("Num");
				String craft = rs.getString("Craft");
				// The assigned crew code is written as LABORCODE, as crew resources use that
				// column for the crew code.
				String laborcode =rs.getString("laborcode"); 
				String taskName = rs.getString("TaskName");
				String resType = "CREW";
				int level = rs.getInt("Lvl");
				if (level >= 999)
					level = 999;
				int reqdur = rs.getInt("reqdur");

				if (!doCplexCloud) {
					IloTable requirementDOTable = getScenarioRepositoryTable("app.BO_REQUIREMENT");
					IloRow row = requirementDOTable.makeNewRow();
					row.setValue("REQUIREMENTID", reqid);
					row.setIntValue("NUM", num);
					row.setIntValue("LVL", level);
					row.setValue("CRAFT", craft);
					row.setValue("TASKNAME", taskName);
					row.setValue("RESOURCETYPE", resType);
					row.setIntValue("REQUIREMENTDURATIONSEC", reqdur);
					row.setValue("LABORCODE", laborcode);
					requirementDOTable.addRow(row);
				}
				if (debug) {
					debugPrint("<"); // Beginning tuple
					debugPrint("\"" + reqid + "\",");
					debugPrint("\"" + taskName + "\",");
					debugPrint(num + ",");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + craft + "\",");
					debugPrint(level + ",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint(reqdur);
					debugPrint(">"); // Ending tuple
					debugPrintln();
				}
				count++;

			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "CrewRequirement", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			try {if (rs != null) {rs.close();}} catch (Exception e){}
			try {if (stmt!=null) stmt.close();}
			catch (Exception ex){}
		}

	}
	
	/**
	 * Crew counterpart of loadExistingAssignment: project assignments reserved against AMCREW
	 * resources become CREW rows in BO_EXISTINGASSIGNMENT. The status rules are the same:
	 * complete, or an appointment that is not waiting to be assigned.
	 */
	private void loadExistingCrewAssignment() throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		try{
			// The crew code is aliased as laborcode so the row fills the same LABORCODE column as
			// labor rows.
			String query=	"select ag.assignmentid  as reqid, ag.assignmentid  as assignmentid,ag.amcrew as laborcode,p.name as ProjectName, ag.appointment as islocked, "+
					" ag.scheduledate as startdate, ag.finishdate as finishdate "+
					"  from   skdactivity a,  skdproject p, skdreservation r, skdresource rs, assignment ag "+  
					"  where a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid "+  
					"  and a.id=r.skdactivityid and r.skdprojectid=p.skdprojectid and r.skdresourceid=rs.id "+
					" and rs.refobjname='AMCREW' "+
					" and ag.assignmentid=r.objectid and ( ag.status in (select value from synonymdomain where domainid='ASSTAT' and maxvalue='COMPLETE') "+
					" or (ag.appointment=1 and ag.status in (select value from synonymdomain where domainid='ASSTAT' and maxvalue !='WAITASGN')) ) "+
					" and p.skdprojectid = ? ";
			
			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(query);
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			while (rs.next()) {
				String assignmentid = rs.getString("assignmentid");
				Date startDate =  rs.getTimestamp("startdate") ;
				Date endDate = rs.getTimestamp("finishdate") ;
				String laborcode = rs.getString("laborcode");
				String reqid = rs.getString("reqid");
				String resourcetype = "CREW";

				if (!doCplexCloud) {					
					IloTable existassignmentDoTable =getScenarioRepositoryTable("app.BO_EXISTINGASSIGNMENT");
					IloRow row = existassignmentDoTable.makeNewRow();
					row.setValue("ASSIGNMENTID", assignmentid);
					row.setValue("LABORCODE", laborcode);
					row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault()));
					row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault()));
					row.setValue("REQUIREMENTID", reqid);
					row.setValue("RESOURCETYPE", resourcetype);
					existassignmentDoTable.addRow(row);
				}
				if (debug) {
					debugPrint("<"); // Beginning tuple
					debugPrint( "\"" + assignmentid + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault()) + "\","); 
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault()) + "\",");
					debugPrint("\"" + reqid + "\",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\"" + resourcetype + "\"");
					debugPrint(">"); // Ending tuple
					debugPrintln();
				}
				count++;

			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "ExistingCrewAssignment", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),timeTaken,query);
		}finally{
			try {if (rs != null) {rs.close();}} catch (Exception e){}
			try {if (stmt!=null) stmt.close();}
			catch (Exception ex){}
		}

	}
	
	/**
	 * Crew counterpart of loadOtherExistingAssignment: open crew assignments on work orders
	 * outside the project become CREW rows in BO_EXISTINGASSIGNMENT. The same rows are written
	 * again as time off by loadOtherExistingCrewAssignmentModAvail.
	 */
	private void loadOtherExistingCrewAssignment() throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		try{
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			// Current-time expression for the database platform
			String dateStr = "sysdate";
			if (dbType == 2) {
				dateStr = "getdate() ";
			} else if (dbType == 3) {
				dateStr = "current timestamp";
			}

			String query=	"select ag.assignmentid as reqid, ag.assignmentid as assignmentid,ag.amcrew as laborcode,p.name as ProjectName,"+
					" ag.appointment as islocked,  ag.scheduledate as startdate, ag.finishdate as finishdate "+
					"  from  assignment ag,skdresource rs, amcrew l, skdproject p "+  
					" where rs.skdprojectid=p.skdprojectid  "+
					"  and  ag.amcrew = l.amcrew and l.amcrewid = rs.objectid and rs.refobjname='AMCREW' "+
					" and ag.status in ( 'ASSIGNED' ,  'STARTED' )"+
					" and ag.finishdate >  "+dateStr+
					" and ag.wonum not in (select wonum from workorder a, skdactivity s "+
					" where s.skdprojectid =? "+
					"  and s.objectid = a.workorderid and objectname='WORKORDER')"+
					" and p.skdprojectid = ? " ;
			
			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(query);

			// As in the labor version, the project id fills both the subquery marker and the main
			// filter.
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, projectId);
			stmt.setLong(2, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			while (rs.next()) {
				String assignmentid = rs.getString("assignmentid");				
				Date startDate =  rs.getTimestamp("startdate") ;
				Date endDate = rs.getTimestamp("finishdate") ;
				String laborcode = rs.getString("laborcode");
				String reqid = rs.getString("reqid");
				String resourcetype = "CREW";

				if (!doCplexCloud) {					
					IloTable existassignmentDoTable =getScenarioRepositoryTable("app.BO_EXISTINGASSIGNMENT");
					IloRow row = existassignmentDoTable.makeNewRow();
					row.setValue("ASSIGNMENTID", assignmentid);
					row.setValue("LABORCODE", laborcode);
					row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault()));
					row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault()));
					row.setValue("REQUIREMENTID", reqid);
					row.setValue("RESOURCETYPE", resourcetype);
					existassignmentDoTable.addRow(row);
				}
				if (debug) {
					debugPrint("<"); // Beginning tuple
					debugPrint( "\"" + assignmentid + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault()) + "\","); 
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault()) + "\",");
					debugPrint("\"" + reqid + "\",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\"" + resourcetype + "\"");
					debugPrint(">"); // Ending tuple
					debugPrintln();
				}
				count++;

			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "OtherExistingCrewAssignment", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),timeTaken,query);
		}finally{
			try {if (rs != null) {rs.close();}} catch (Exception e){}
			try {if (stmt!=null) stmt.close();}
			catch (Exception ex){}
		}

	}

	/**
	 * Writes one CREW row to BO_RESOURCE for each crew reserved in the project, with the crew type
	 * as its craft and level 1. It is called only from loadResource, inside its debug set.
	 */
	private void loadCrewResource() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		
		if(projectInfo == null) projectInfo = this.getProjectInfo();
		String orgid = projectInfo[0];
		String projectStartSA = projectInfo[2];
		String projectEndSA =projectInfo[3];

		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		String STRING_CONCATENATION_CHAR = "||";
		if (dbType==2){
			STRING_CONCATENATION_CHAR = "+";
		}

		try {
			String query = "";
			// Crews are tied to project resources through the resource id, as in
			// loadCrewResourceZone, and to the project through their own shift.
			if (dbType==3){
				query = "select distinct " +
						"l.amcrew as laborcode, l.shiftnum ShiftName, l.amcrewtype craft," +
						"ps.name as ProjectName,1 as lvl ," +
						"l.startlocation startlocation, l.startlocsiteid startlocsiteid ," +
						"l.endlocation endlocation ,l.endlocsiteid endlocsiteid" +
						"  from skdprojectshifts ps,  skdproject p, skdreservation sr,skdresource res, " +
						"amcrew l   where  p.name = ps.name and ps.shiftnum = l.shiftnum  and l.orgid=p.orgid  and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid " +
						"and locate_in_string(res.id, ''" + STRING_CONCATENATION_CHAR+"l.amcrew"+STRING_CONCATENATION_CHAR+"'_',1)>0  and p.skdprojectid = ?  order by l.amcrewtype ";				
			}
			else {
			query = "select distinct " +
					"l.amcrew as laborcode, l.shiftnum ShiftName, l.amcrewtype craft," +
					"ps.name as ProjectName,1 as lvl ," +
					"l.startlocation startlocation, l.startlocsiteid startlocsiteid ," +
					"l.endlocation endlocation ,l.endlocsiteid endlocsiteid" +
					"  from skdprojectshifts ps,  skdproject p, skdreservation sr,skdresource res, " +
					"amcrew l   where  p.name = ps.name and ps.shiftnum = l.shiftnum  and l.orgid=p.orgid  and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid " +
					"and res.id like ''" + STRING_CONCATENATION_CHAR+"l.amcrew"+STRING_CONCATENATION_CHAR+"'_%'  and p.skdprojectid = ?  order by l.amcrewtype ";
			}

			if (getSqlLogger().isInfoEnabled()) {
				getSqlLogger().info(query);
			}

			stmt = connection.prepareStatement(query);

			stmt.setLong(1, projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = (endTimeSql - startTimeSql);

		
			while (rs.next()) {

				String laborcode = rs.getString("laborcode");
				String shiftName = rs.getString("shiftName");
				String craft = rs.getString("craft");
				String resType = "CREW";
				String serviceAddressIdFrom = MXODMInputLoadUtil.checkNullString(projectStartSA);
				String serviceAddressIdTo = MXODMInputLoadUtil.checkNullString(projectEndSA);

				getWorkZone("AMCREW", laborcode, "", orgid, "");
				String startLocation = rs.getString("startlocation");
				String endLocation = rs.getString("endlocation");
				String startLocSite = rs.getString("startlocsiteid");
				String endLocSite = rs.getString("endlocsiteid");
				// The fallback rule is the same as for labor: if either project address is empty,
				// both ends come from the crew's own start and end locations.
				if (projectStartSA.equals("") || projectEndSA.equals("")){
					serviceAddressIdFrom= MXODMInputLoadUtil.checkNullString(getStartEndSA(startLocation, startLocSite));
					serviceAddressIdTo = MXODMInputLoadUtil.checkNullString(getStartEndSA(endLocation, endLocSite));
				}
				int lvl = rs.getInt("lvl");
				if (lvl>=999) lvl = 999;
				// Crews have one type each, so every crew row is marked default.
				int isdefault = 1;
				if(!doCplexCloud) {
					// Generate table row
					IloTable resourceDoTable = getScenarioRepositoryTable("app.BO_RESOURCE");
					IloRow row = resourceDoTable.makeNewRow();

					row.setValue("RESOURCETYPE", resType);
					row.setValue("LABORCODE", laborcode);
					row.setValue("SHIFTNAME", shiftName);
					row.setValue("CRAFT", craft);
					row.setValue("SERVICEADDRESSIDFROM",
							serviceAddressIdFrom);
					row.setValue("SERVICEADDRESSIDTO", serviceAddressIdTo);
					row.setIntValue("LVL", lvl);
					row.setIntValue("DEFAULTS", isdefault);
					resourceDoTable.addRow(row);
				}

				// Update list of unique service addresses
				if (serviceAddressIdFrom != null
						&& !serviceAddressIdFrom.equals("")
						&& !ServiceAddressList.contains(serviceAddressIdFrom))
					ServiceAddressList.add(serviceAddressIdFrom);

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\"" + shiftName + "\",");
					debugPrint("\"" + craft + "\",");
					debugPrint(lvl + ",");
					debugPrint("\"" + serviceAddressIdFrom + "\",");
					debugPrint("\"" + serviceAddressIdTo + "\",");
					debugPrint(isdefault);
					debugPrint(">");
					debugPrintln();

				}

				count++;
			}
			// this is outside the loop
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), adapter, "CrewResource",
						projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger,
						"inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, String.valueOf(projectId), timeTaken, query);

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes each crew's availability adjustments within the project window to BO_MODAVAIL as CREW
	 * rows. It is called from loadModAvail, inside its debug set.
	 */
	private void loadCrewModAvail() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;

		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		String STRING_CONCATENATION_CHAR = "||";
		if (dbType==2){
			STRING_CONCATENATION_CHAR = "+";
		}

		try {
			String startdate = "startdate";
			String enddate = "enddate";

			// Uses the same window columns as loadModAvail, and it throws if usewith is null.
			if (usewith.equals("RLASSIGN")){
				startdate = "startdateacm";
				enddate = "enddateacm";
			}
			String query = "";
			
			
			// Here the reservation's resource id is matched against "AMCREWT_" plus the crew's
			// type, so a crew's adjustments are loaded when its crew type is reserved. In the LIKE
			// form, the _ in the prefix stands for any single character.
			if (dbType==3){	
				query = " select distinct " +
						"l.amcrew as laborcode, m.starttime as starttime, m.workhours*60*60 as hours, " +
						"m.workdate as workdate, s.maxvalue as reasoncode, ps.name as ProjectName  " +
						" from skdprojectshifts ps,  amcrew l, skdproject p, amcrewmodavail m,skdreservation sr, synonymdomain s  " +
						"where  p.name = ps.name and l.orgid=p.orgid and l.shiftnum = ps.shiftnum and m.amcrew= l.amcrew " +
						"and m.orgid=p.orgid   and s.domainid='RSNCODE' and s.value=m.reasoncode and" +
						"   sr.skdprojectid=p.skdprojectid  " +
						" and locate_in_string(sr.skdresourceid , 'AMCREWT_' "+STRING_CONCATENATION_CHAR+"l.amcrewtype"+STRING_CONCATENATION_CHAR+"'_',1)>0 " +
						" and p.skdprojectid = ? ";
			}
			else {
			query = " select distinct " +
					"l.amcrew as laborcode, m.starttime as starttime, m.workhours*60*60 as hours, " +
					"m.workdate as workdate, s.maxvalue as reasoncode, ps.name as ProjectName  " +
					" from skdprojectshifts ps,  amcrew l, skdproject p, amcrewmodavail m,skdreservation sr, synonymdomain s  " +
					"where  p.name = ps.name and l.orgid=p.orgid and l.shiftnum = ps.shiftnum and m.amcrew= l.amcrew " +
					"and m.orgid=p.orgid   and s.domainid='RSNCODE' and s.value=m.reasoncode and" +
					"   sr.skdprojectid=p.skdprojectid  " +
					" and sr.skdresourceid like 'AMCREWT_' "+STRING_CONCATENATION_CHAR+"l.amcrewtype"+STRING_CONCATENATION_CHAR+"'%' " +
					" and p.skdprojectid = ? ";
			}
			
			// The window bounds are the same as in loadModAvail: from the start date, or today
			// when it is null, through the end date, which has no fallback.
			if( dbType==2){
				query += " and (m.workdate >=   case  when p."+startdate+" is not null  " +
					"then cast(convert(date, p."+startdate+" , 101) as date)  else getdate() end ) ";
				query += " and (m.workdate <=   cast(convert(date, p."+enddate+" , 101) as date)   ) ";

			}else
				if (dbType==1){
					query += " and (m.workdate >=   case  when p."+startdate+" is not null  " +
							"then to_date(to_char(p."+startdate+" , 'MM/DD/YYYY'),'MM/DD/YYYY')  else sysdate end )";
					query += " and (m.workdate <=   to_date(to_char(p."+enddate+" , 'MM/DD/YYYY'),'MM/DD/YYYY')  )";
				}
				else
				if (dbType==3){ 
					query += " and (m.workdate >=   case  when p."+startdate+" is not null  then date(p."+startdate+" ) else current date end)";
					query += " and (m.workdate <=    date(p."+enddate+" ) )";
				}

			if (getSqlLogger().isInfoEnabled()) {
				getSqlLogger().info(query);
			}

			stmt = connection.prepareStatement(query);

			stmt.setLong(1, projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = (endTimeSql - startTimeSql);

			
			
			while (rs.next()) {
				
				String resType = "CREW";
				String laborcode = rs.getString("laborcode");
				Date startTime = DateUtility.combineDate(
						rs.getDate("workdate"), rs.getTime("starttime"));
				startTime = DateUtility.convertDateToUserTimezone(startTime,inputProcessParameters.getUserInfo().getLocale(),inputProcessParameters.getUserInfo().getTimeZone());

				int isWorking = 0;
				String reasonCode = rs.getString("reasoncode");

				// As for labor, only the internal value WORK marks added work time, and every
				// other reason marks time off.
				if (reasonCode.equalsIgnoreCase("WORK"))
					isWorking = 1;

				// duration in seconds
				int timeDuration = rs.getInt("hours");

				// generate table row
				if(!doCplexCloud) {
					IloTable modavailDoTable = getScenarioRepositoryTable("app.BO_MODAVAIL");
					IloRow row = modavailDoTable.makeNewRow();
					row.setValue("RESOURCETYPE", resType);
					row.setValue("LABORCODE", laborcode);
					row.setValue("STARTTIME", MXODMModelDateConverter
							.convertDateToString(startTime, Locale.getDefault()));
					row.setIntValue("WORKTIMESEC", timeDuration);
					row.setIntValue("ISWORKTIME", isWorking);
					modavailDoTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(
									startTime, Locale.getDefault()) + "\",");
					debugPrint(timeDuration + ",");
					debugPrint(isWorking);
					debugPrint(">");
					debugPrintln();

				}

				count++;
			}
			// this is outside the loop
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), adapter, "CrewModAvail",
						projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger,
						"inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, String.valueOf(projectId), timeTaken, query);

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
		}

	}

	// Labor assignments from outside the scope of the schedule are treated as unavailability
	// (an availability with ISWORKTIME=0)
	private void loadOtherExistingAssignmentModAvail() throws Exception {

		// Each qualifying assignment becomes a BO_MODAVAIL row for its labor, starting at the
		// scheduled date and lasting until the finish date. The selection matches
		// loadOtherExistingAssignment exactly, so those assignments appear both as existing
		// assignments and as blocked time.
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

			// The current-time expression is the same per-platform choice as in
			// loadOtherExistingAssignment, so both loaders select the same set of assignments.
			String dateStr ="sysdate";
		   if (dbType==2){
			 dateStr ="getdate()";
		   }
		   else if (dbType==3){
			 dateStr ="current timestamp";
		   }

			String query = "select ag.assignmentid as reqid, ag.assignmentid as assignmentid,ag.laborcode as laborcode,p.name as ProjectName, ag.appointment as islocked, " +
					" ag.scheduledate as startdate, ag.finishdate as finishdate" +
					"   from  assignment ag,skdresource rs, labor l, skdproject p " +
					" where rs.skdprojectid=p.skdprojectid   and  ag.laborcode = l.laborcode "+
					"and l.laborid = rs.objectid   and rs.refobjname='LABOR' "+
					" and ag.status in ( 'ASSIGNED' ,  'STARTED' ) and ag.finishdate >  "+dateStr +
					" and ag.wonum not in (select wonum from workorder a, skdactivity s  where s.skdprojectid =?   " +
					"and s.objectid = a.workorderid and objectname='WORKORDER') "+
					"and p.skdprojectid = ? ";

			if (getSqlLogger().isInfoEnabled()) {
				getSqlLogger().info(query);
			}

			stmt = connection.prepareStatement(query);

			stmt.setLong(1, projectId);
			stmt.setLong(2, projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = (endTimeSql - startTimeSql);

			
			while (rs.next()) {

				String resType = "LABOR";
				String laborcode = rs.getString("laborcode");
				
				Date startTime = rs.getTimestamp("startdate");
				Date endDaete = rs.getTimestamp("finishdate");

				// The length is finish minus start in seconds; for example, 09:00 to 11:30 gives
				// 9000. A missing date gives 0, and a finish before the start gives a negative
				// length.
				int isWorking = 0;
				
				// duration in seconds
				int timeDuration = (int) durationBetweenTwoDates(startTime,
						 endDaete);

				// generate table row
				if(!doCplexCloud) {
					IloTable modavailDoTable = getScenarioRepositoryTable("app.BO_MODAVAIL");
					IloRow row = modavailDoTable.makeNewRow();
					row.setValue("RESOURCETYPE", resType);
					row.setValue("LABORCODE", laborcode);
					row.setValue("STARTTIME", MXODMModelDateConverter
							.convertDateToString(startTime, Locale.getDefault()));
					row.setIntValue("WORKTIMESEC", timeDuration);
					row.setIntValue("ISWORKTIME", isWorking);
					modavailDoTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(
									startTime, Locale.getDefault()) + "\",");
					debugPrint(timeDuration + ",");
					debugPrint(isWorking);
					debugPrint(">");
					debugPrintln();

				}

				count++;
			}
			// this is outside the loop
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), adapter, "CrewModAvail",
						projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger,
						"inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, String.valueOf(projectId), timeTaken, query);

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Crew counterpart of loadOtherExistingAssignmentModAvail: open crew assignments on work
	 * orders outside the project become CREW time-off rows in BO_MODAVAIL. The selection matches
	 * loadOtherExistingCrewAssignment.
	 */
	private void loadOtherExistingCrewAssignmentModAvail() throws Exception {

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

			String dateStr ="sysdate";
		   if (dbType==2){
			 dateStr ="getdate() ";
		   }
		   else if (dbType==3){
			 dateStr ="current timestamp";
		   }

			String query = "select ag.assignmentid as reqid, ag.assignmentid as assignmentid,ag.amcrew as laborcode,p.name as ProjectName, ag.appointment as islocked, " +
					" ag.scheduledate as startdate, ag.finishdate as finishdate" +
					"   from  assignment ag,skdresource rs, amcrew l, skdproject p " +
					" where rs.skdprojectid=p.skdprojectid    and  ag.amcrew = l.amcrew "+
					"and l.amcrewid = rs.objectid and rs.refobjname='AMCREW' "+
					" and ag.status in ( 'ASSIGNED' ,  'STARTED' ) and ag.finishdate >  "+dateStr +
					" and ag.wonum not in (select wonum from workorder a, skdactivity s  where s.skdprojectid =?   " +
					"and s.objectid = a.workorderid and objectname='WORKORDER') "+
					"and p.skdprojectid = ? ";

			if (getSqlLogger().isInfoEnabled()) {
				getSqlLogger().info(query);
			}

			stmt = connection.prepareStatement(query);

			stmt.setLong(1, projectId);
			stmt.setLong(2, projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = (endTimeSql - startTimeSql);

			
			while (rs.next()) {

				// Rows are typed CREW with the crew code in LABORCODE, matching the crew rows from
				// loadCrewModAvail.
				String resType = "CREW";
				String laborcode = rs.getString("laborcode");
				
				Date startTime = rs.getTimestamp("startdate");
				Date endDaet = rs.getTimestamp("finishdate");

				int isWorking = 0;
				
				// duration in seconds
				int timeDuration = (int) durationBetweenTwoDates(startTime,
						 endDaet);

				// generate table row
				if(!doCplexCloud) {
					IloTable modavailDoTable = getScenarioRepositoryTable("app.BO_MODAVAIL");
					IloRow row = modavailDoTable.makeNewRow();
					row.setValue("RESOURCETYPE", resType);
					row.setValue("LABORCODE", laborcode);
					row.setValue("STARTTIME", MXODMModelDateConverter
							.convertDateToString(startTime, Locale.getDefault()));
					row.setIntValue("WORKTIMESEC", timeDuration);
					row.setIntValue("ISWORKTIME", isWorking);
					modavailDoTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(
									startTime, Locale.getDefault()) + "\",");
					debugPrint(timeDuration + ",");
					debugPrint(isWorking);
					debugPrint(">");
					debugPrintln();

				}

				count++;
			}
			// this is outside the loop
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), adapter, "CrewModAvail",
						projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger,
						"inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, String.valueOf(projectId), timeTaken, query);

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Returns the seconds from start to end as a double, keeping the milliseconds as a fraction;
	 * for example, 1500 ms gives 1.5. A null at either end gives 0, and an end before the start
	 * gives a negative value.
	 */
	public static double durationBetweenTwoDates(Date startTime,
			Date endTime) {
		if (startTime == null || endTime == null) {
			return 0.000;
		}
		return (endTime.getTime() - startTime.getTime()) / 1000.000;
	}


	/**
	 * Reads the project's name and usewith value. It must run before any loader that reads
	 * usewith; if no project row matches, both stay null.
	 */
	private void setProjectName() throws Exception{
		PreparedStatement stmt=null;
		ResultSet rs=null;
		MXLogger sqlLogger = getSqlLogger();
		
		try{
			String query = "select name as ProjectName,usewith from skdproject where skdprojectid = ? " ;
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, projectId);
			rs = stmt.executeQuery();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(query);
				String sqlData= "projectId= "+projectId;
				sqlLogger.info(sqlData);
			}

			// Only the first row is read; skdprojectid is the filter, so at most one row is
			// expected.
			if (rs.next()) {
				projectName = rs.getString("ProjectName");
				usewith = rs.getString("usewith");
			}

		}
		finally{
			try{
				if (rs != null)
					rs.close();
			}catch (Exception e) {}
			try{
			if (stmt != null)
				stmt.close();
			}catch (Exception e) {}
		}
	}


}
