package com.ibm.tivoli.maximo.skd.optimization.workassignment765;

import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterInputDataContext;
import com.ibm.tivoli.maximo.optimization.service.OptimizationInputProcessParameters;
import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.optimization.SKDInputParamInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class LoadWorkAssignmentInputData extends LoadODMAppInputData
{
	protected String projectName = null;

	private String usewith = null;
	private boolean enablemulticraft = true;
	static String LABOR_ASIGNMENT = "LABORMOD";
	static String SPATIAL_SCHDULING="SPATIAL";
	static String adapter = "Work Assignment";
	HashMap<String, Date[]> woLocationWindowMap = new HashMap<String, Date[]>();
	
	public LoadWorkAssignmentInputData(OptimizationModelAdapterInputDataContext inputDataContext, OptimizationInputProcessParameters inputProcessParameters) 
	{
		this.inputDataContext = inputDataContext;
		this.inputProcessParameters = inputProcessParameters;
		this.connection = inputDataContext.getConnection();
		String projectIdStr = (String)inputProcessParameters.getInputProcessParameter("PROJECTID");
		this.projectId = Long.valueOf(projectIdStr);
		Object parameters  = inputProcessParameters.getInputParameters();
		this.inputParamInfo = (SKDInputParamInfo) parameters;
	}

	ArrayList<String> ServiceAddressList = null;
	ArrayList<String> WOIDList = null;

	String FlyWOServiceAddressPrefix = "WO";

	// orgid, type, start service address, end service address
	String[] projectInfo = null;

    /**
     * Runs every loader against the same connection and project, then returns the input file name.
     * The order matters for the debug file: each loader appends its own block between the BEGIN
     * and END banners. Any failure is rethrown as the single "failedtoloadworkassigndata"
     * application error.
     */
    public String load() throws MXException
	{
		try
		{
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			// These flags are read before any loader runs because the loaders use doCplexCloud to
			// decide whether to write scenario repository rows at all.
			doCplexCloud = getDOcplexCloud(userInfo);

			useworkhours = getUseworkhours(userInfo);

			capnumsolution = getCapnumsolution(userInfo);

			ServiceAddressList = new ArrayList<String>();
			WOIDList = new ArrayList<String>();

			// The debug file name gets a tenant suffix only when multi-tenancy is enabled, so
			// tenants do not overwrite each other's dump.
			if(debug)
			{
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

				pw.flush();
				pw.close();
			}
		}
		catch ( Exception ex )
		{
			// The debug writer may already be open when a loader fails, so it is closed here
			// before the error is wrapped.
			if(this.pw != null)
				pw.close();	

			ex.printStackTrace();

			if (getSqlLogger().isErrorEnabled()) 
				getSqlLogger().error( ex );

			throw new MXApplicationException("scheduler", "failedtoloadworkassigndata");
		}

		return this.getInputFileName();
	}

	/**
	 * Builds the single BO_PARAMETERS row. Each flag starts at a default and is replaced by the
	 * input parameters when they are present.
	 */
	private void loadParams() throws Exception 
	{
		// 15 mins used for time bucketing
		int MINTIMEBUCKETSEC = 15*60;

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
			// EnablePriorities is a three-way switch. A value of 0 means neither sort nor
			// constrain, 1 means sort by priority only, and any other value means constrain only.
			// The two flags are never both 1.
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

		// A spatial project always forces zone matching on, whatever the input parameters say. If
		// the project lookup fails, that failure is ignored and the flags keep the values set
		// above.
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

		// With the cloud option the repository table is not written; only the debug output below
		// is produced.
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
			
			row.setIntValue("F_MATCHLABORASSIGNMENT",F_MATCHLABORASSIGNMENT);
			row.setIntValue("F_LOCATIONWINDOW",F_LOCATIONWINDOW);
			
			row.setIntValue("CAPNUMSOLUTION",capnumsolution);
			paramDOTable.addRow(row);
		}

		//debug
		if( debug )
		{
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
			// The values are printed in the order of the tuple declared above, which puts
			// fmatchlaborassignment before fforcescheduledwindow. This order differs from the
			// column order of the repository row, so keep it in step with the tuple rather than
			// with the row.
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
	 * Returns orgid, type, start service address and end service address, in that order. If no
	 * project row matches, all four entries stay as empty strings, so callers can index the array
	 * without a null check on it.
	 */
	private String[] getProjectInfo() throws Exception
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		MXLogger sqlLogger = getSqlLogger();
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
				
				prjectinfo[2] = getStartEndSA(startLocation, startLocSite);
				prjectinfo[3] = getStartEndSA(endLocation, endLocSite);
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
		return prjectinfo;
	}

	/**
	 * Returns an empty string when either the location or the site is null or empty, or when no
	 * location row matches. In those cases the database is not queried.
	 */
	private String getStartEndSA(String location,String siteid) throws Exception
	{
		PreparedStatement stmt1 = null;
		ResultSet rs1 = null;
		MXLogger sqlLogger = getSqlLogger();
		String serviceaddress = "";
		try
		{		
			if((location != null && !location.equals(""))&&(siteid != null && !siteid.equals("")) )
			{
				String query1 = "select saddresscode  from locations where location = ?  and siteid = ? ";

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(query1);

				stmt1 = this.connection.prepareStatement(query1);	        
				stmt1.setString(1, location);
				stmt1.setString(2, siteid);
				rs1 = stmt1.executeQuery();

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
	 * Only a type ending in CRAFT or AMCREWT selects a query. The key is matched together with the
	 * orgid.
	 */
	private String getZoneType(String type,String keyvalue,String orgid) throws Exception
	{
		PreparedStatement stmt1 = null;
		ResultSet rs1 = null;
		String zonetype = "";
		try
		{		
			String query1 = "";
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
	 * For LABOR and AMCREW only the default zone (defaultzone=1) is read, and the query binds two
	 * parameters. For ASSET and LOCATION the query binds four parameters, with siteid as the third
	 * and the zone type as the fourth. The first matching row wins.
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
	 * Loads the labor-to-zone rows for this project and then the crew rows. Every labor row is
	 * tagged with the resource type LABOR.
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
		// The concatenation operator depends on the platform. SQL Server (platform 2) uses "+",
		// and the other platforms use "||".
		String STRING_CONCATENATION_CHAR="||";
		if(dbType==2)
		{
			/** SQL Server */
			STRING_CONCATENATION_CHAR = "+";
		}
		try
		{		


			String query = "";		
			// On DB2 (platform 3) the resource id is matched with locate_in_string on laborcode
			// followed by "_". This finds that text at any position in res.id.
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
				// Here LIKE treats "_" as a one-character wildcard. For example, laborcode "L1"
				// matches any id that starts with "L1" followed by at least one more character,
				// such as "L1_A" or "L1X".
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

			// The measured time covers only the query execution, not the loop that reads the rows.
			// Both the count log and the timing log use this value.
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
			// Crew zones are loaded before the closing brace is printed, so in the debug dump the
			// crew rows fall inside the same boResourcezone set as the labor rows.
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

}
