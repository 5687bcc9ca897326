/*
 * Creates, refreshes and counts the scheduler's resource rows in SKDRESOURCE for one scheduling
 * project, but only when the project's USEWITH is null or CGRPASSIGN. Tool items come from the
 * crew tool lines of crews that appear as AMCREW activities of the project, plus any items matched
 * by user queries; rotating assets of those items are then added as child rows. populateResources
 * runs its SQL steps in order on one pooled connection and commits after each step, while
 * resourceRecordCount builds a similar selection and only counts its rows. loadResource fills the
 * name and asset properties of one MXResource. sortResourceChildren returns a resource's Gantt
 * children ordered by ResourceComparator. All SQL is built as text and splits two ways on the
 * database platform value.
 */
package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.service.AbstractResourceDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvResource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import psdi.app.asset.Asset;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.logging.MXLogger;

/**
 * The <code>CrewToolResourceDataManager</code> class deals with the resources
 * and service calls.
 */
public class CrewToolResourceDataManager extends AbstractResourceDataManager
{

	/**
	 * Separator used in querying.
	 */
	static protected final String QBE_SEPARATOR_TOKEN = "\u00a7";


	/**
	 * Returns the resource record count
	 */
	public int resourceRecordCount(ArrayList<String> queries) throws SchedulerException {
		// Stays 0 and is returned unchanged when the project is not for crew assignment.
		int count = 0;

		UserInfo userInfo  = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;

		// Every failure in here, including SQL errors and lookup failures, is rethrown as a
		// SchedulerException with the key failedtopopulateresources.
		try {
			// The project's numeric unique id as a decimal string, spliced straight into the SQL
			// as a number literal. For example, id 1234 gives "... skdprojectid = 1234".
			String projectId = (new Long(getProjectMbo().getUniqueIDValue())).toString();

			String useWith = getProjectMbo().getString("USEWITH");
			// A null USEWITH falls through. Only a non-null value other than CGRPASSIGN returns
			// early, before any connection is taken, so the finally block has nothing to free.
			if( useWith!=null && !useWith.equals("CGRPASSIGN"))
			{
				return count;
			}

			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();

			String objectName = getObjectName();
			dbManager = mxServer.getDBManager();
			// Taken with the user's connection key and handed back in the finally block with the
			// same key, so every return path after this point releases it.
			connection = dbManager.getConnection(userInfo.getConnectionKey());


			// access where clause for the tool items
			MboSetRemote msrTool = mxServer.getMboSet("TOOLITEM", userInfo);
			// Where clause of a new, unfiltered TOOLITEM set. It carries the restrictions the
			// framework applies for this user and is later ANDed with the user queries.
			String allToolsAccessWhere = msrTool.getCompleteWhere();

			// restrict to the organization of the project
			String skdOrgid = getProjectMbo().getString("orgid");
			String woOrgQuery = null;
			if (skdOrgid != null && skdOrgid.trim().length() > 0) {
				// The org value is escaped by SqlFormat.getSQLString and then quoted. For example,
				// ORG1 yields " and wl.orgid = 'ORG1'". When orgid is blank, no org filter is
				// added.
				skdOrgid = "'"+SqlFormat.getSQLString(skdOrgid)+"'";
				woOrgQuery = " and wl.orgid = "+ skdOrgid;
			}

			// CREATE THE COMBINED ACCESS WHERE CLAUSE AND THE USER QUERY WHERE CLAUSE
			StringBuffer tmpAccessBuf = new StringBuffer();
			StringBuffer tmpQueryBuf = new StringBuffer();

			// The access clause is parenthesised. " and " follows it only when user queries exist,
			// because the query group is appended right after it. For example, access "siteid='A'"
			// with two queries becomes "(siteid='A')  and " followed by "((q1) or (q2))".
			if ((allToolsAccessWhere).trim().length() > 0) {
				tmpAccessBuf.append("(");
				tmpAccessBuf.append(allToolsAccessWhere);
				tmpAccessBuf.append(") ");

				if (queries.size() > 0)
					tmpAccessBuf.append(" and ");
			}


			int toolQueriesListSize = queries.size();

			//No access where clause and no user query -- do not show anything.
			if ((allToolsAccessWhere).trim().length() == 0 && toolQueriesListSize == 0) {
				//will give no records.
				tmpQueryBuf.append(" 1=2 ");
			} else {
				// Each query is parenthesised and the queries are joined with OR, so ["a=1",
				// "b=2"] becomes "(a=1) or (b=2)". An empty list leaves the buffer empty.
				for (int i = 0; i < toolQueriesListSize; i++) {
					if (i > 0)
						tmpQueryBuf.append(" or ");

					tmpQueryBuf.append("(");
					tmpQueryBuf.append(queries.get(i));
					tmpQueryBuf.append(")");
				}
			}
			// The joined clauses are replaced by the text SqlFormat.format() produces from them,
			// and that text is what gets spliced into the queries below.
			tmpQueryBuf = new StringBuffer( (new SqlFormat(tmpQueryBuf.toString())).format());


			//CREATE THE QUERY TO EXECUTE
			StringBuffer queryBufCreate = new StringBuffer();

			// Platform value 2 uses "alias = expression" select items and '+' concatenation; the
			// other branch uses "expression as alias" and '||'. Both select, in this order: id, 0,
			// description, project id, item id, 'TOOLITEM', 'TOOLITEM' and rowstamp. For example,
			// object name X, item T100 and item set SET1 give the id "X_T100_SET1".
			if (dbType == 2) {
				queryBufCreate.append("(select id  = ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("'+ '_'  + c.itemnum + '_' + c.itemsetid),  0, name =  c.description, ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" , objectid = c.itemid , '");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("', '");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("', objrowstamp  = c.rowstamp   ");
				// First select: crew tool lines whose crew is an AMCREW activity of this project,
				// joined to rotating tool items with the same item number and item set. Items
				// already stored as TOOLITEM resources of the project are left out. The GROUP BY
				// collapses several crew lines naming the same item into one row.
				queryBufCreate.append("from amcrewtoolsq wl, toolitem c ");
				queryBufCreate.append("where wl.itemnum is not null ");
				if (woOrgQuery != null)
					queryBufCreate.append(woOrgQuery);
				queryBufCreate.append("and wl.amcrew in (select am.amcrew from ");
				queryBufCreate.append(" amcrew ");
				queryBufCreate.append(" am, skdactivity act ");
				queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = '");
				queryBufCreate.append("AMCREW");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");

				queryBufCreate.append(" and wl.itemnum = c.itemnum and wl.itemsetid = c.itemsetid and c.rotating = 1 ");

				queryBufCreate.append(" and c.itemid not in (select objectid from skdresource where skdprojectid = " );
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = '");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("') ");

				queryBufCreate.append("group by c.itemnum, c.description, c.itemid, c.itemsetid, c.rowstamp) ");

				// The second select is added only when user queries exist. It takes tool items
				// meeting the access clause AND the ORed queries, again skipping items already
				// stored as resources. UNION drops rows that both selects return.
				if ( queries.size() > 0)
				{
					queryBufCreate.append(" union ");
					queryBufCreate.append("(select id = ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("_' + itemnum + '_' + itemsetid), 0, name=description, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(", objectid=itemid, '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("', '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("', objrowstamp=rowstamp from ");
					queryBufCreate.append("toolitem");
					queryBufCreate.append(" where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");

					queryBufCreate.append("and itemid not in ((select objectid from skdresource where skdprojectid = " );
					queryBufCreate.append(projectId);
					queryBufCreate.append(" and objectname = '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("' ");
					queryBufCreate.append(")) ");
					queryBufCreate.append(")");
				}
			}
			else
			{
				// Same selection as the branch above, in '||' and "as" syntax. Here the union's
				// second select is wrapped in a derived table with explicit column names.
				queryBufCreate.append("(select ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("_' || c.itemnum || '_' || c.itemsetid) as id,0, c.description as name, " + projectId + ",c.itemid as objectid,'");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("', '");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("', c.rowstamp as objrowstamp ");
				queryBufCreate.append("from amcrewtoolsq wl, toolitem c ");
				queryBufCreate.append("where wl.itemnum is not null ");
				if (woOrgQuery != null)
					queryBufCreate.append(woOrgQuery);
				queryBufCreate.append("and wl.amcrew in (select am.amcrew from ");
				queryBufCreate.append(" amcrew ");
				queryBufCreate.append(" am, skdactivity act ");
				queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = '");
				queryBufCreate.append("AMCREW");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");
				queryBufCreate.append(" and wl.itemnum = c.itemnum and wl.itemsetid = c.itemsetid and c.rotating = 1");
				queryBufCreate.append(" and c.itemid not in (select objectid from skdresource where skdprojectid = " );
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = '");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("') ");

				queryBufCreate.append("group by c.itemnum, c.description, c.itemid, c.itemsetid, c.rowstamp) ");

				if ( queries.size() > 0)
				{
					queryBufCreate.append(" union ");
					queryBufCreate.append("(select id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp from ");
					queryBufCreate.append("( ");
					queryBufCreate.append("(select ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("_' || itemnum || '_' || itemsetid) as id, 0 as initialized, description as name, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" as skdprojectid, itemid as objectid, '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("' as objectname, '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("' as refobjname, rowstamp as objrowstamp from ");
					queryBufCreate.append("toolitem");
					queryBufCreate.append(" ");
					queryBufCreate.append("where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");

					queryBufCreate.append("and itemid not in ((select objectid from skdresource where skdprojectid = " );
					queryBufCreate.append(projectId);
					queryBufCreate.append(" and objectname = '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("' ");
					queryBufCreate.append(")) ");
					queryBufCreate.append("))");
					queryBufCreate.append(")");
				}
			}

			// The query is logged at info level before it runs, so a failing statement still shows
			// up in the SQL log.
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBufCreate.toString());

			// The timing covers both executing the query and walking every row. The rows are only
			// counted; no column is read.
			long startTime = System.currentTimeMillis();
			ResultSet rs = stmt.executeQuery(queryBufCreate.toString());
			while (rs.next())
			{
				count++;
			}
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled())
			{
				// Passed to the "rescreate" info message in this order: login name, database
				// session id, project id, elapsed milliseconds and row count.
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, count};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate", params);
			}
			// The timing log call runs without the info-level check, after the optional detailed
			// message.
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,connection, projectId, timeTaken, queryBufCreate.toString());

		} catch (Exception ex) {
			// The cause is kept, so the underlying SQL or mbo error stays visible to the caller.
			throw new SchedulerException("failedtopopulateresources", ex);
		}
		finally
		{
			// Close errors are swallowed so they cannot replace the count being returned or the
			// exception being thrown.
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {}

			// The connection is freed only if it was acquired. The early USEWITH return leaves it
			// null.
			if(connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());

		}
		// Number of rows the count query returned, or 0 for projects that are not for crew
		// assignment.
		return count;
	}


	/**
	* Loads the properties of a single resource from its mbo, mboObject.
	* Tool items and assets get their description as name; assets also get
	* their default vendor, shift and whether they are at a repair location.
	*/
	public void loadResource(MXResource resource, String objectName, MboRemote mboObject)
		throws SchedulerException
	{
        Statement stmt = null;
        ResultSet rs = null;
        UserInfo ui = null;
        Connection connection = null;
        DBManager dbManager = null;
		UserInfo userInfo = getUserInfo();


		// Any failure in here is rethrown as failedtoloadresource, with objectName as the message
		// parameter.
		try {
			String useWith = getProjectMbo().getString( "USEWITH" );
			// Same guard as the other methods: only a non-null USEWITH other than CGRPASSIGN
			// leaves the resource untouched.
			if( useWith!=null && !useWith.equals("CGRPASSIGN")) {
				return;
			}
			// ui stays null without an mbo. The TOOLITEM and ASSET branches and the connection
			// lookup below all read from the mbo or ui, so callers pass an mbo whenever they
			// expect properties to be loaded.
			if( mboObject != null ) {
				ui = mboObject.getUserInfo();
			}

			// The reference object name set on the resource picks the branch, compared
			// case-insensitively. Values other than TOOLITEM and ASSET keep their existing name.
			String refObjName = (String)resource.getProperty( "_REFOBJECTNAME" );
			if( "TOOLITEM".equalsIgnoreCase(refObjName) ) {
				String desc = mboObject.getString("description");
				// With bidi support on, the description is run through BidiUtils for the given
				// object and attribute in the user's language before it becomes the resource name.
				if( BidiUtils.isBidiEnabled() ) {
						desc = BidiUtils.applyBidiAttributes("TOOLITEM","DESCRIPTION",desc,getUserInfo().getLangCode());
				}
				resource.setName(desc);
			} else if( "ASSET".equalsIgnoreCase(refObjName) ) {
					String desc = mboObject.getString("description");
					if( BidiUtils.isBidiEnabled() ) {
						desc = BidiUtils.applyBidiAttributes("ASSET","DESCRIPTION",desc,getUserInfo().getLangCode());
					}
					resource.setName(desc);
			}

			// The project id goes through a string and is parsed back to an int for
			// getMboForUniqueId. For example, 1234 becomes "1234" and then 1234. An id beyond the
			// int range fails parsing and surfaces as failedtoloadresource.
			String projectId = (new Long(getProjectMbo().getUniqueIDValue())).toString();
			MXServer mxServer = MXServer.getMXServer();

			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(ui.getConnectionKey());
			// The project is reloaded from a new SKDPROJECT set. If it is not found, or has no
			// calendar (calnum), the method returns after the name step, and no shift or asset
			// properties are set.
			MboSetRemote projectSetRemote = mxServer.getMboSet( "SKDPROJECT", getUserInfo() );
			MboRemote projectMbo = projectSetRemote.getMboForUniqueId( new Integer(projectId).intValue() );
			if( projectMbo == null ) {
				return;
			}
			if( projectMbo.isNull( "calnum" ) ) {
				return;
			}

			// For assets: vendor and shift first, then the location type check. Every other
			// reference type only gets empty shift values.
			if( "ASSET".equalsIgnoreCase(refObjName) ) {
				StringBuffer queryBufCreate1 =  new StringBuffer();
				setDefaultVendorAndShiftNum(resource,mboObject);
				boolean repair = false;
				long assetId = mboObject.getUniqueIDValue();
				// REPAIRLOC defaults to FALSE and turns TRUE only when the asset's location type
				// maps to REPAIR, so a missing location keeps it FALSE.
				resource.setProperty("REPAIRLOC", Boolean.FALSE);
	
	
				// Joins the asset, by its numeric unique id, to its location in the same site to
				// read the location type.
				queryBufCreate1.append(" select  l.type as loctype from  asset a, locations l ");
				queryBufCreate1.append(" where a.assetuid = " + assetId + " and a.location=l.location and a.siteid = l.siteid ");
	
	
				stmt = connection.createStatement();
				rs = stmt.executeQuery(queryBufCreate1.toString());
				String locType = "";
	
				// Only the first row is read. An asset with no matching location leaves repair
				// false.
				if (rs.next())
				{
					//it should have one record only..
					locType = rs.getString("loctype");
					// The stored LOCTYPE value is translated to its internal value, so any synonym
					// whose internal value is REPAIR counts as a repair location.
					String locTypeStr = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalStringNoException("LOCTYPE", locType, mboObject);
					if (locTypeStr.equalsIgnoreCase("REPAIR")) {
						repair = true;
						resource.setProperty("REPAIRLOC", Boolean.TRUE);
					}
				}
				// REPAIR is always set in the asset branch, autoboxed from the local flag, and
				// mirrors REPAIRLOC.
				resource.setProperty( "REPAIR", repair );
	
				// Closed here and set to null so the finally block does not close them a second
				// time.
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
			} else {
				// Non-asset resources get empty strings rather than no value for both shift
				// properties.
				resource.setProperty( "_LABORSHIFTNUM", "" );
				resource.setProperty( "SHIFTNUM", "" );
			}
		}
		catch (Exception ex) {
			// When bidi support is on and a user is known, the object name parameter is prepared
			// through BidiUtils.buildAndPush in that user's language.
			Object[] params = { objectName };
			if( BidiUtils.isBidiEnabled() && ui!=null ) {
				params[0] = BidiUtils.buildAndPush("","",(String)params[0],ui.getLangCode());
			}
			throw new SchedulerException("failedtoloadresource", params, ex);
		}
		finally
		{
				// Result set and statement close errors are ignored. The connection is then freed
				// if one was obtained.
				try			{
					if(rs!=null)
						rs.close();
					if( stmt != null ) {
						stmt.close();
					}
				} catch( Exception e ) {
				}

				if(connection != null) {
					dbManager.freeConnection(userInfo.getConnectionKey());
				}
		}
	}


	/**
	 * Populates the SKDRESOURCE table with the tool items of the project's crews
	 * and with their rotating assets.
	 */
	public void populateResources(ArrayList<String> queries) throws SchedulerException {
		// Five statement handles, one per SQL step. Each is closed and set to null as soon as its
		// step ends, and the finally block closes whichever one a failure left open.
		UserInfo userInfo  = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = getObjectName();
		String useWith = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;
		Statement stmt3 = null;
		Statement stmt4 = null;


		try {
			String projectId = (new Long(getProjectMbo().getUniqueIDValue())).toString();
			// When true, tool resources that are no longer needed are kept, and the TOOLITEM
			// resource-use rebuild is skipped.
			boolean preserveSkdData = getProjectMbo().getBoolean( "preserveskddata");

	 		useWith = getProjectMbo().getString( "USEWITH" );
			if( useWith!=null && !useWith.equals("CGRPASSIGN"))
			{
				return;
			}

			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			
			// Concatenation operator for the asset insert and the other-platform tool insert: '+'
			// for platform value 2, '||' otherwise.
			String STRING_CONCATENATION_CHAR = "||";
			if (dbType == 2) {
					STRING_CONCATENATION_CHAR = "+";
			} 

			// access where clause for the tool items
			MboSetRemote msrCraft = mxServer.getMboSet("TOOLITEM", userInfo);
			// Same access clause and query handling as in resourceRecordCount. The joined query
			// text is also reused by the delete step below.
			String allCraftsAccessWhere = msrCraft.getCompleteWhere();

			// restrict to the organization of the project
			String skdOrgid = getProjectMbo().getString("orgid");
			String woOrgQuery = null;
			if (skdOrgid != null && skdOrgid.trim().length() > 0) {
				skdOrgid = "'"+SqlFormat.getSQLString(skdOrgid)+"'";
				woOrgQuery = " and wl.orgid = "+ skdOrgid;
			}

			// CREATE THE COMBINED ACCESS WHERE CLAUSE AND THE USER QUERY WHERE CLAUSE
			StringBuffer tmpAccessBuf = new StringBuffer();
			StringBuffer tmpQueryBuf = new StringBuffer();

			if ((allCraftsAccessWhere).trim().length() > 0) {
				tmpAccessBuf.append("(");
				tmpAccessBuf.append(allCraftsAccessWhere);
				tmpAccessBuf.append(") ");

				if (queries.size() > 0)
					tmpAccessBuf.append(" and ");
			}


			int craftQueriesListSize = queries.size();

			//No access where clause and no user query -- do not show anything.
			if ((allCraftsAccessWhere).trim().length() == 0 && craftQueriesListSize == 0) {
				//will give no records.
				tmpQueryBuf.append(" 1=2 ");
			} else {
				for (int i = 0; i < craftQueriesListSize; i++) {
					if (i > 0)
						tmpQueryBuf.append(" or ");

					tmpQueryBuf.append("(");
					tmpQueryBuf.append(queries.get(i));
					tmpQueryBuf.append(")");
				}
			}
			tmpQueryBuf = new StringBuffer( (new SqlFormat(tmpQueryBuf.toString())).format());


			//CREATE THE QUERY TO EXECUTE
			StringBuffer queryBufCreate = new StringBuffer();

			// Insert for platform value 2. Unlike the count query, it also limits crew tool lines
			// to orgs of the project's crews. Its "not in" test also matches refobjname TOOLITEM,
			// because the asset child rows added below carry objectname TOOLITEM too.
			if (dbType == 2) {
				queryBufCreate.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
				queryBufCreate.append("(select id  = ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("'+ '_'  + c.itemnum + '_' + c.itemsetid),  0, name =  c.description, ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" , objectid = c.itemid , '");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("', '");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("', objrowstamp  = c.rowstamp   ");
				queryBufCreate.append("from amcrewtoolsq wl, toolitem c ");
				queryBufCreate.append("where wl.itemnum is not null ");
				if (woOrgQuery != null)
					queryBufCreate.append(woOrgQuery);
				queryBufCreate.append(" and wl.amcrew in (select am.amcrew from ");
				queryBufCreate.append(" amcrew ");
				queryBufCreate.append(" am, skdactivity act ");
				queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = '");
				queryBufCreate.append("AMCREW");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");
				queryBufCreate.append("and wl.orgid in (select am.orgid from ");
				queryBufCreate.append(" amcrew ");
				queryBufCreate.append(" am, skdactivity act ");
				queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = '");
				queryBufCreate.append("AMCREW");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");

				queryBufCreate.append(" and wl.itemnum = c.itemnum and wl.itemsetid = c.itemsetid and c.rotating = 1");

				queryBufCreate.append(" and c.itemid not in (select objectid from skdresource where skdprojectid = " );
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = '");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("' and refobjname = '");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("' ) ");

				queryBufCreate.append(" group by c.itemnum, c.description, c.itemid, c.itemsetid, c.rowstamp) ");

				if ( queries.size() > 0)
				{
					queryBufCreate.append(" union ");
					queryBufCreate.append("(select id = ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("_' + itemnum + '_' + itemsetid), 0, name=description, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(", objectid=itemid, '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("', '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("', objrowstamp=rowstamp from ");
					queryBufCreate.append("toolitem");
					queryBufCreate.append(" where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");

					queryBufCreate.append("and itemid not in ((select objectid from skdresource where skdprojectid = " );
					queryBufCreate.append(projectId);
					queryBufCreate.append(" and objectname = '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("' and refobjname = '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("'  ");
					queryBufCreate.append(")) ");
					queryBufCreate.append(")");
				}
			}
			else
			{
				// Insert for the other platforms. The whole union sits in one extra pair of
				// parentheses after the column list, which is closed by the final append of this
				// branch.
				queryBufCreate.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
				queryBufCreate.append("( ");
				queryBufCreate.append("(select ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("_'" +  STRING_CONCATENATION_CHAR + "c.itemnum" + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR + "c.itemsetid) as id,0, c.description as name, " + projectId + ",c.itemid as objectid,'");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("', '");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("', c.rowstamp as objrowstamp ");
				queryBufCreate.append(" from amcrewtoolsq wl, toolitem c ");
				queryBufCreate.append(" where wl.itemnum is not null ");
				if (woOrgQuery != null)
					queryBufCreate.append(woOrgQuery);
				queryBufCreate.append(" and wl.amcrew in (select am.amcrew from ");
				queryBufCreate.append(" amcrew ");
				queryBufCreate.append(" am, skdactivity act ");
				queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = '");
				queryBufCreate.append("AMCREW");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");
				queryBufCreate.append("and wl.orgid in (select am.orgid from ");
				queryBufCreate.append(" amcrew ");
				queryBufCreate.append(" am, skdactivity act ");
				queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = '");
				queryBufCreate.append("AMCREW");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");

				queryBufCreate.append(" and wl.itemnum = c.itemnum and wl.itemsetid = c.itemsetid and rotating=1 ");

				queryBufCreate.append(" and c.itemid not in (select objectid from skdresource where skdprojectid = " );
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = '");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("' and refobjname = '");
				queryBufCreate.append("TOOLITEM");
				queryBufCreate.append("' ) ");

				queryBufCreate.append("group by c.itemnum, c.description, c.itemid, c.itemsetid, c.rowstamp) ");

				if ( queries.size() > 0)
				{
					queryBufCreate.append(" union ");

					queryBufCreate.append("(select id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp from ");
					queryBufCreate.append("( ");
					queryBufCreate.append("(select ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("_'" +  STRING_CONCATENATION_CHAR + "itemnum" + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR + "itemsetid) as id, 0 as initialized, description as name, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" as skdprojectid, itemid as objectid, '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("' as objectname, '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("' as refobjname, rowstamp as objrowstamp from ");

					queryBufCreate.append("toolitem");
					queryBufCreate.append(" ");
					queryBufCreate.append("where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");

					queryBufCreate.append("and itemid not in ((select objectid from skdresource where skdprojectid = " );
					queryBufCreate.append(projectId);
					queryBufCreate.append(" and objectname = '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("' and refobjname = '");
					queryBufCreate.append("TOOLITEM");
					queryBufCreate.append("'  ");

					queryBufCreate.append(")) ");
					queryBufCreate.append("))");
					queryBufCreate.append(")");
				}
				queryBufCreate.append(")");
			}

			// refresh name and rowstamp of the unmodified tool resources
			StringBuffer queryBufChange = new StringBuffer();

			// Updates TOOLITEM resources of the project that are unmodified (modified null or 0)
			// and whose stored rowstamp differs from the item's current one. Platform value 2 uses
			// UPDATE ... FROM with a join. The other form uses a correlated subquery, and its
			// EXISTS guard keeps rows whose item no longer exists from being set to nulls.
			if (dbType == 2) {
				queryBufChange.append("update skdresource ");
				queryBufChange.append(" set objrowstamp = toolitem.rowstamp, name=  toolitem.description ");
				queryBufChange.append(" from skdresource inner join toolitem  on skdresource.objectid = toolitem.itemid ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and objectname = 'TOOLITEM'  and (modified is null or modified = 0)");
				queryBufChange.append(" and skdresource.objrowstamp not in (select rowstamp from toolitem where itemid = skdresource.objectid)");
			} else {
				queryBufChange.append("update skdresource y1 ");
				queryBufChange.append("set (objrowstamp, name) = (select rowstamp, description from toolitem where itemid = y1.objectid) ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and objectname = 'TOOLITEM'  and (modified is null or modified = 0)");
				queryBufChange.append(" and y1.objrowstamp not in (select rowstamp from toolitem where itemid = y1.objectid)");			
				queryBufChange.append(" and exists (select 1 from toolitem where itemid = y1.objectid)");
			}
			
			// The refresh runs and commits before the insert, so only rows that already existed
			// are compared. Committing after each step keeps finished steps even if a later one
			// fails.
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBufChange.toString());

			long startTime = System.currentTimeMillis();
			// Number of rows refreshed. It is only logged, under "resupdate".
			int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange.toString());
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufChange.toString());

			//lets close it here
			stmt.close();
			stmt = null;

			//lets commit it here
			connection.commit();

			// The insert runs on a new statement. Its row count is logged under "rescreate".
			stmt1 = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBufCreate.toString());

			startTime = System.currentTimeMillis();
			int noOfRecordsCreated = stmt1.executeUpdate(queryBufCreate.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,connection, projectId, timeTaken, queryBufCreate.toString());

			//lets close it here
			stmt1.close();
			stmt1 = null;

			//lets commit it here
			connection.commit();

			// Only without preserved edits are stale tool resources deleted and resource use
			// rebuilt for tool items.
			if (!preserveSkdData) {

				// Delete the tool resources that are no longer needed;
				// only done when the edits are not preserved.
				StringBuffer queryBufDelete = new StringBuffer();

				// A TOOLITEM resource of the project is deleted when all three hold: no crew tool
				// line of the project's crews (in their orgs, and the project org if set) names
				// its item and item set; no SKDRESOURCEUSE row of the project references it; and
				// no tool item with its id meets the user query filter.
				queryBufDelete.append("delete from skdresource ");
				queryBufDelete.append("where skdprojectid = " );
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append("TOOLITEM");
				queryBufDelete.append("' ");

				queryBufDelete.append("and not exists ( ");
				queryBufDelete.append(" select wl.amcrewtoolsqid from amcrewtoolsq wl where wl.amcrew in (select amcrew from ");
				queryBufDelete.append(" amcrew ");
				queryBufDelete.append(" where amcrewid in (select objectid from skdactivity ");
				queryBufDelete.append(" where skdprojectid = " );
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append("AMCREW");
				queryBufDelete.append("')) ");

				queryBufDelete.append(" and wl.orgid in (select orgid from amcrew ");
				queryBufDelete.append(" where amcrewid in (select objectid from skdactivity ");
				queryBufDelete.append(" where skdprojectid = " );
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append("AMCREW");
				queryBufDelete.append("')) ");

				if (woOrgQuery != null)
					queryBufDelete.append(woOrgQuery);
				queryBufDelete.append(" and wl.itemnum in (select itemnum from toolitem where itemid in (select objectid from skdresource " );
				queryBufDelete.append(" where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append("TOOLITEM");
				queryBufDelete.append("') and itemsetid = wl.itemsetid and itemid = skdresource.objectid) ) ");


				//if this resource is part of assignment .. don't delete .
				queryBufDelete.append(" and not exists (select objectid from skdresourceuse where ");
				queryBufDelete.append(" objectid = skdresource.objectid and objectname = skdresource.objectname and refobjname=skdresource.refobjname ");
				queryBufDelete.append(" and skdprojectid =  " + projectId );
				queryBufDelete.append(" ) and not exists (select itemid from toolitem where ");
				queryBufDelete.append(" itemid = skdresource.objectid ");

				queryBufDelete.append("");
				// With a non-empty query text, only tool items matching it protect a resource from
				// deletion. When the text is the nothing-matching condition, no item protects it.
				// When the text is empty, any existing item with that id does.
				if (tmpQueryBuf.length() > 0)
				{
					queryBufDelete.append(" and (");
					queryBufDelete.append(tmpQueryBuf);
					queryBufDelete.append(")");
				}

				queryBufDelete.append(")");

				stmt2 = connection.createStatement();
				if( sqlLogger.isInfoEnabled() )
					sqlLogger.info( queryBufDelete.toString() );

				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt2.executeUpdate( queryBufDelete.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled())
				{
					Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsDeleted};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "resdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,connection, projectId, timeTaken, queryBufDelete.toString());


				//lets close it here
				stmt2.close();
				// After the delete commits, SKDRESOURCEUSE is rebuilt for TOOLITEM through
				// SKDAppService, and that work is committed on its own.
				stmt2 = null;

				//lets commit it here
				connection.commit();

				// update SKDRESOURCEUSE table
				SKDAppService.populateResourceUse( connection, userInfo, projectId, sqlLogger, "TOOLITEM" );

				//lets commit it here
				connection.commit();
			}

			// add the rotating assets of the tool items
		    String assetQuery  = getRotatingToolAmcrewQuery(getProjectMbo() );

			// Adds one child row per operating asset of each rotating tool resource in the
			// project's org, skipping assets already stored as ASSET rows. The status must be a
			// LOCASSETSTATUS value whose maxvalue is OPERATING. DISTINCT collapses repeats from
			// the join.
			StringBuilder insertAssetQueryBuf = new StringBuilder();
			insertAssetQueryBuf.append("insert into skdresource (name, skdprojectid, id, parentid, objectname, refobjname, objectid, objrowstamp, initialized) " );
			insertAssetQueryBuf.append(" select distinct a.description as name, r.skdprojectid as skdprojectid, ");
			insertAssetQueryBuf.append(" a.assetnum" + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR + "a.siteid" + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR + "a.itemnum" + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR + "a.itemsetid  as id, ");
			
			// For example, asset A1 at site S1 for item T100 in set SET1 gets the id
			// "A1_S1_T100_SET1" and the parentid "TOOLITEM_T100_SET1". The parentid follows the
			// tool id layout, with the literal prefix TOOLITEM.
			insertAssetQueryBuf.append(" 'TOOLITEM'" + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR + "a.itemnum" + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR + "a.itemsetid as parentid, ");


			insertAssetQueryBuf.append(" 'TOOLITEM' as objectname, 'ASSET' as refobjname, a.assetuid as objectid, a.rowstamp as objrowstamp, 0 as initialized ");
			insertAssetQueryBuf.append(" from asset a, skdproject d, skdresource r, toolitem t ");
			insertAssetQueryBuf.append(" where d.skdprojectid = " + projectId  + " and d.orgid = a.orgid ");
			insertAssetQueryBuf.append(" and t.itemid = r.objectid and r.skdprojectid = " + projectId + " and a.itemnum = t.itemnum and a.itemsetid = t.itemsetid and t.rotating =1 ");
			insertAssetQueryBuf.append(" and a.status in  (select value from synonymdomain where domainid='LOCASSETSTATUS' and maxvalue = 'OPERATING') ");
			insertAssetQueryBuf.append(" and r.objectname = 'TOOLITEM' and r.refobjname = 'TOOLITEM' ");
			insertAssetQueryBuf.append(" and a.assetuid not in (select objectid from skdresource ");
			insertAssetQueryBuf.append(" where skdprojectid = " );
			insertAssetQueryBuf.append(projectId);
			insertAssetQueryBuf.append("  and objectname = '");
			insertAssetQueryBuf.append("TOOLITEM");
			insertAssetQueryBuf.append("' and refobjname = '");
			insertAssetQueryBuf.append("ASSET");
			insertAssetQueryBuf.append("' and objectid = a.assetuid)");

			// A non-empty asset query from getRotatingToolAmcrewQuery narrows the assets. "1=1"
			// keeps all of them, and an empty string adds no filter.
			if ( assetQuery.trim().length()>0 )
			{
				//user script based query entry is available
				insertAssetQueryBuf.append(" and a.assetnum in (select assetnum from  asset where ( ");
				insertAssetQueryBuf.append(assetQuery);
				insertAssetQueryBuf.append(") )");
			}

			// The asset insert is committed before the asset delete, so the delete sees the new
			// rows.
			stmt3 = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(insertAssetQueryBuf.toString());

			startTime = System.currentTimeMillis();
			int noOfRecordsInserted = stmt3.executeUpdate(insertAssetQueryBuf.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsInserted};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resinsert", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,connection, projectId, timeTaken, insertAssetQueryBuf.toString());

			//lets close it here
			stmt3.close();
			stmt3 = null;

			//lets commit it here
			connection.commit();

			//-----------------------------------------------
			//delete those assets in resource table that don't match the updated query criteria
			//-----------------------------------------------
			StringBuilder deleteAssetQueryBuf = new StringBuilder();

			// Removes the project's ASSET rows whose asset is no longer operating in the project's
			// org, or no longer meets the asset query. Unlike the insert, it does not check that
			// the item is still rotating.
			deleteAssetQueryBuf.append("delete from skdresource where skdprojectid = ");
			deleteAssetQueryBuf.append(projectId);
			deleteAssetQueryBuf.append(" and refobjname = '" ).append("ASSET").append("' ");


			deleteAssetQueryBuf.append(" and not exists (");
			deleteAssetQueryBuf.append("select 1 ");
			deleteAssetQueryBuf.append("from asset a, toolitem t, skdproject d,  skdresource r ");
			deleteAssetQueryBuf.append("where d.skdprojectid = " + projectId  + " and d.orgid = a.orgid  ");
			deleteAssetQueryBuf.append(" and a.assetuid = r.objectid and r.skdprojectid = " + projectId + " and a.itemnum = t.itemnum and a.itemsetid = t.itemsetid ");
			deleteAssetQueryBuf.append(" and a.status in  (select value from synonymdomain where domainid='LOCASSETSTATUS' and maxvalue = 'OPERATING') ");
			deleteAssetQueryBuf.append(" and a.assetuid = skdresource.objectid ");

			if ( assetQuery.trim().length()>0 )
			{
				deleteAssetQueryBuf.append(" and a.assetnum in (select assetnum from  asset where ( ");
				deleteAssetQueryBuf.append(assetQuery);
				deleteAssetQueryBuf.append(")");
				deleteAssetQueryBuf.append(" )");
			}

			deleteAssetQueryBuf.append(" ) ");

			stmt4 = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(deleteAssetQueryBuf.toString());

			startTime = System.currentTimeMillis();
			int noOfRecordsDeleted = stmt4.executeUpdate(deleteAssetQueryBuf.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsDeleted};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resdelete", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,connection, projectId, timeTaken, deleteAssetQueryBuf.toString());

			//lets close it here
			stmt4.close();
			// After this commit, SKDRESOURCEUSE is rebuilt for ASSET and committed. This runs
			// whether or not edits are preserved.
			stmt4 = null;

			//lets commit it here
			connection.commit();

			// update SKDRESOURCEUSE table
			SKDAppService.populateResourceUse( connection, userInfo, projectId, sqlLogger, "ASSET" );

			//lets commit it here
			connection.commit();
		}
		catch (Exception ex) {
			// The rollback only undoes the step in progress, since every finished step was already
			// committed. Rollback errors are ignored so the original cause is thrown.
			try {
				if( connection != null ) {
					connection.rollback();
				}
			} catch (Exception e) {}
			throw new SchedulerException("failedtopopulateresources", ex);
		}
		finally
		{
			// Each statement is closed in its own try, so one failed close does not stop the
			// others from closing.
			try {
				if( stmt != null ) {
					stmt.close();
				}
			} catch (Exception e) {}

			try {
				if( stmt1 != null ) {
					stmt1.close();
				}
			} catch (Exception e) {}

			try {
				if( stmt2 != null ) {
					stmt2.close();
				}
			} catch (Exception e) {}

			try {
				if( stmt3 != null ) {
					stmt3.close();
				}
			} catch (Exception e) {}

			try {
				if( stmt4 != null ) {
					stmt4.close();
				}
			} catch (Exception e) {}

			// The connection is released with the same user key it was taken with.
			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}


	// get the query to be used on asset table
    private String getRotatingToolAmcrewQuery(MboRemote projectMbo) throws Exception {

        // Builds the asset filter from the project's SKDASSTNULLQRY set, which is reset first so
        // it is fetched again. If SKDASSETQUERY has rows but that set is empty, the result is
        // "1=1", which matches every asset. Otherwise the where clauses are ORed in order, for
        // example "(status='A') or (siteid='B')", stopping at the first missing row. Both sets
        // empty give "".
        StringBuffer qryBuffer = new StringBuffer();
		MboSetRemote resQuerySet = projectMbo.getMboSet( "SKDASSTNULLQRY" );
        resQuerySet.reset();

        MboSetRemote resourceSet = projectMbo.getMboSet( "SKDASSETQUERY" );
        if (!resourceSet.isEmpty() && resQuerySet.isEmpty() ){
			return "1=1";
		}

        int j=0;
        MboRemote query = resQuerySet.getMbo( j );
        while( query != null ) {
            query =  resQuerySet.getMbo( j );
            if( query == null ) {
                break;
            } else {
                String	whereClause = query.getString("whereclause");
                if( j>0 ) {
                    qryBuffer.append(" or ");
                }
				qryBuffer.append("(");
				qryBuffer.append(whereClause);
				qryBuffer.append(")");
            }
            j++;
        }
        return qryBuffer.toString();
    }


	/**
	 * The mbo must be an Asset, or the cast fails and loadResource reports failedtoloadresource.
	 * Its vendor and shiftnum are copied into DEFAULTVENDOR and SHIFTNUM.
	 */
	private	void setDefaultVendorAndShiftNum(MXResource resource, MboRemote mboObject)throws Exception
	{
		String vendor;
		vendor = ((Asset)mboObject).getString("vendor");
		resource.setProperty("DEFAULTVENDOR", vendor);

		String shiftnum;
		shiftnum = ((Asset)mboObject).getString("shiftnum");
		resource.setProperty("SHIFTNUM", shiftnum);
	}
	
	/**
	 * Copies the resource's children out of the model in index order and sorts the copy with a
	 * ResourceComparator built on this manager. The model itself is not reordered, and a resource
	 * without children yields an empty list.
	 */
	public List<IlvResource> sortResourceChildren(IlvResource resource, String objectName, MXGanttModel model) throws SchedulerException {

		int childResourceCount = model.getChildResourceCount(resource);
		List<IlvResource> children = new ArrayList<IlvResource>();
		for (int i = 0; i < childResourceCount; i++) {
			children.add(model.getChildResource(resource, i));
		}
		Collections.sort(children, new ResourceComparator(this));
		return children;
	}

}
