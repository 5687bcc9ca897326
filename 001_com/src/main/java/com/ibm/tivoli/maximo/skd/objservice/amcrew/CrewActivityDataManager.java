/*
 * Keeps a scheduling project's skdactivity rows in step with its crews and their labor positions,
 * labor, tool qualifications and tools, then prepares the loaded Gantt model: it fits assignment
 * bars into a date window, splits bars into per-day shift segments with qualified and assigned
 * flags, adds read-only context bars and writes chart edits back as crew labor and tool changes.
 * setActivityStartAndFinish fills the shared window fields, so it must run before anything that
 * builds date SQL or segments. Crews are synced before their children, whose inserts join on this
 * project's AMCREW rows. amcrewreqassignstatus caches per-day requirement status across segment
 * loads.
 */
package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.amcrew.app.AMCrew;
import com.ibm.tivoli.maximo.amcrew.app.AMCrewLabPosSet;
import com.ibm.tivoli.maximo.amcrew.app.AMCrewLaborSet;
import com.ibm.tivoli.maximo.amcrew.app.AMCrewLaborSetRemote;
import com.ibm.tivoli.maximo.amcrew.app.AMCrewQualSet;
import com.ibm.tivoli.maximo.amcrew.app.AMCrewToolSet;
import com.ibm.tivoli.maximo.amcrew.app.AMCrewToolSetRemote;
import com.ibm.tivoli.maximo.amcrew.app.AMCrewToolSqSet;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivityFactory;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.datagroup.amcrew.SKDAMCrewSegmentInfo;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.DataManagerThreadLocalMapProvider;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDDD;
import com.ibm.tivoli.maximo.skd.service.SKDDataGroupInfo;
import com.ibm.tivoli.maximo.skd.service.SKDPropertyInfo;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SKDCrewActivityUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import psdi.app.common.DateUtility;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * Scheduling engine for scheduling AMCREWS.
 */
public class CrewActivityDataManager extends AbstractActivityDataManager
{

   /**
    * Key under which applyAssignmentChanges keeps its per-thread map from crew id to open crew set
    * inside the DataManagerThreadLocalMapProvider map. That method writes the same text as a
    * literal instead of using this constant, so both must change together or the cached sets stop
    * being found.
    */
   public static final String CACHEKEY_ASSIGNMENTACTIVITYMAP = "CrewActivityDataManager-assignmentmap";
	/**
	 * Number of consecutive days scanned for crew segments, counted from the start date; one
	 * segment at most per day.
	 */
    // days to be used in each assignment activity
	int 	 assigndays = 7;
	/**
	 * Day offset added to the database clock for the start of the SQL date window:
	 * getDateDBSqlString index 1 is now plus showolddays and index 2 is now plus showolddays plus
	 * assigndays. It is replaced, together with assigndays, by the pair from
	 * SKDCrewActivityUtil.setActivityShowDays each time setActivityStartAndFinish runs for a crew
	 * project.
	 */
	int 	showolddays = 0;
	/**
	 * Start of the chart window, set by setActivityStartAndFinish to startassigndate or to
	 * midnight of the server date. It stays null until that call, which is why the context loaders
	 * call it first when it is null, and why populateCrewStartAndFinish and loadSegmentData depend
	 * on it being set.
	 */
	Date activityStart = null;
	/**
	 * End of the chart window: activityStart plus assigndays calendar days, e.g. a Monday 00:00
	 * start with assigndays 7 ends the following Monday 00:00. Every fitted bar and clipped
	 * context bar is kept at or before this instant.
	 */
	Date activityEnd = null;
	Date assigndate = null;

	/**
	 * The map key has the form crew-object-id-weekday, built in getRequirementStatus, and each
	 * value is a two-element list: index 0 is the qualified flag, index 1 the assigned flag. The
	 * MboRemote overload of loadActivity replaces the map on every call; the model overload and
	 * getRequirementStatus create it only when it is null.
	 */
	HashMap<String,ArrayList<Boolean>> amcrewreqassignstatus = null; // A data structure to hold the status (assigned/virtual) of child assignments for 
																	 // Crew/Requirement combination 
	
	/**
    * Initialize the activities created to the required assignment start and end dates.
    * @param activity
    * @param objectName
	 * @param model 
    * @throws SchedulerException
    */
	public void initializeActivity(MXActivity activity,String objectName,MboRemote mboObject, MXGanttModel model) throws SchedulerException
   {
		// The user info only serves to language-tag the object name in the error message; it stays
		// null when no record is passed, and then the name is used as it is.
		UserInfo ui = null;
		try
		{
			if (mboObject!=null)
			{
				ui = mboObject.getUserInfo();
			} 

			// The window must be computed first, because populateCrewStartAndFinish reads
			// activityStart and activityEnd to set the crew bar and to fit its assignments.
			setActivityStartAndFinish();
			populateCrewStartAndFinish(activity,mboObject, model);
		}
		catch (Exception ex)
      {
         // Any failure in the two steps, including a missing property or a failed project read, is
         // reported as one failedtoinitactivity error carrying the object name, with the original
         // exception as cause.
         Object params[] = { objectName };
			if (BidiUtils.isBidiEnabled() && ui != null)
			{
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0], ui.getLangCode());
			}
         throw new SchedulerException("failedtoinitactivity",params,ex);
      }
	}

   /**
    * Determine the activity schedule start time based on project 'startassigndate' and 'viewtype' fields.
    */
   private void setActivityStartAndFinish() throws SchedulerException
	{
		try
		{
			// Only projects used for crew assignment compute a window: a USEWITH other than
			// CGRPASSIGN returns at once and leaves all window fields as they were, while a null
			// USEWITH is treated as crew assignment.
			String useWith = this.getProjectMbo().getString("USEWITH");
			if (useWith!=null && !useWith.equals("CGRPASSIGN"))
			{
				return;
			}
			
			UserInfo userInfo = getUserInfo();

			Date startDate = getProjectMbo().getDate("startassigndate");
			boolean viewtype = getProjectMbo().getBoolean("viewtype");
			Date currentDate = MXServer.getMXServer().getDate();

			// This calendar is built in the user's time zone and locale, but when no start date is
			// set it is replaced by getCalendarTime, which works in the JVM default zone.
			Calendar cal = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
			// The helper returns the pair used for the window length: index 0 becomes showolddays
			// and index 1 becomes assigndays; the view type decides the values, together with the
			// start date.
			int[] showDays = SKDCrewActivityUtil.setActivityShowDays(startDate, viewtype);
			showolddays = showDays[0];
			assigndays = showDays[1];
			//Use the start date if provided, or else current date.
			if (startDate == null)
			{
				// Without a start date the window begins at midnight of the server's current date,
				// so reloading on a later day shifts the window forward.
				cal = getCalendarTime(currentDate);
			}
			else
			{
				cal.setTime(startDate);
			}
			// A start date keeps its full time of day here; only the server-date path is rounded
			// to midnight.
			activityStart = cal.getTime();
			// The end is reached by adding calendar days rather than milliseconds, so the
			// wall-clock time is kept across daylight-saving changes; e.g. a 00:00 start with
			// assigndays 7 ends at 00:00 seven days later.
			cal.add(Calendar.DATE,assigndays);					
			activityEnd = cal.getTime();
		}
		catch (Exception e)
		{
			// The failure from a project read or calendar step is wrapped with the
			// failtopopulateschedstartend key, the same key used by populateCrewStartAndFinish.
			throw new SchedulerException("failtopopulateschedstartend",e);
		}
	}

   /**
    * Fits the crew activity and its uninitialized assignment activities into the activity start and end window.
    * @param activity
    * @param mboObject
    * @param model
    * @throws SchedulerException
    */
   private void populateCrewStartAndFinish(MXActivity activity, MboRemote mboObject, MXGanttModel model) throws SchedulerException
   {
      try
      {
			// A JVM default-zone calendar used as scratch space for the day and second arithmetic
			// that fits each assignment.
			Calendar cal = Calendar.getInstance();
			
			// The crew bar itself is always stretched to the full window, whatever times it had.
			activity.setTimeInterval(activityStart, activityEnd);
			
			// The walk goes crew, then group dummy children marked _ASSIGNMENTDUMMY, then
			// requirements under each group, then assignments under each requirement; only
			// assignments are moved, and only those whose _INITIALIZED flag is false.
			if (model!=null) 
			{
				int noOfChildren = model.getChildActivityCount(activity);
				for (int i=0;i<noOfChildren;i++)
				{
					MXActivity child = (MXActivity)model.getChildActivity(activity, i);
					if (child!=null)
					{
						// Children of the crew that are not assignment group dummies (flag missing
						// or false) are skipped with everything below them.
						Boolean dummyB =(Boolean)child.getProperty("_ASSIGNMENTDUMMY");
						if (dummyB != null && dummyB.booleanValue() == true)
						{							
							int noOfRequirements = model.getChildActivityCount(child);
							for (int j=0; j<noOfRequirements; j++)
							{ 
								MXActivity childRequirement = (MXActivity)model.getChildActivity(child,j);
								if (childRequirement!=null) 
								{
									int noOfAssmt = model.getChildActivityCount(childRequirement);
									for (int k=0; k<noOfAssmt; k++)
									{
										MXActivity childAssmt = (MXActivity)model.getChildActivity(childRequirement,k); //selected activities
										if (childAssmt != null)
										{
											Boolean actInitialized = (Boolean)childAssmt.getProperty("_INITIALIZED");
											// Every assignment visited must carry _INITIALIZED,
											// _ORIGINALSTARTTIMENULL and _ORIGINALENDTIMENULL; a
											// missing one fails the unboxing and the whole call is
											// reported as failtopopulateschedstartend.
											if (!actInitialized.booleanValue())
											{
												Boolean aStartBNull = (Boolean)childAssmt.getProperty("_ORIGINALSTARTTIMENULL");
												Boolean aEndBNull = (Boolean)childAssmt.getProperty("_ORIGINALENDTIMENULL");

												Date aStart = childAssmt.getStartTime();
												Date aEnd = childAssmt.getEndTime();											

												//Calculate 'aStart' and 'aEnd' based on the activity duration.
												Double assmtduration = (Double)childAssmt.getProperty("MXDURATION");
												// The default duration is the whole window in hours,
												// e.g. assigndays 7 gives 168; MXDURATION, when
												// present, is used instead.
												double assmtDur = assigndays*24;
												if (assmtduration != null)
												{
													assmtDur = assmtduration.doubleValue();
												}
												// Hours are turned into whole seconds for
												// Calendar.SECOND, dropping any fraction: 8 hours
												// gives 28800 and 168 hours gives 604800.
												int assmtdurationInSecond = (int) (assmtDur *60.0 *60.0);

												//If start and finish times are provided, clip them to the activity start and end.
												if (!aStartBNull.booleanValue() && !aEndBNull.booleanValue())
												{
													// Both times known: a start before the window, or
													// strictly inside its first day, snaps to the window
													// start. With a window from Monday 00:00, a Monday
													// 09:00 start becomes Monday 00:00 while a Tuesday
													// 09:00 start, or one exactly at Tuesday 00:00, is
													// kept.
													cal.setTime(activityStart);
													cal.add(Calendar.DATE, 1);
													if (aStart.before(activityStart) || (aStart.after(activityStart) && aStart.before(cal.getTime())))
													{
														aStart = activityStart;
													}
													// The end is treated the same way: an end after the
													// window, or strictly inside its last day, snaps to
													// the window end; with a window ending the next
													// Monday 00:00, a Sunday 17:00 end becomes Monday
													// 00:00.
													cal.setTime(activityEnd);
													cal.add(Calendar.DATE, -1);
													if (aEnd.after(activityEnd) || (aEnd.before(activityEnd) && aEnd.after(cal.getTime())))													{
														aEnd = activityEnd;
													}								
													childAssmt.setTimeInterval(aStart,aEnd);

												}
												//If start time is null then set the start time and compute the finish time.
												else if (aStartBNull.booleanValue())
												{
													// Missing start: the assignment starts at the window
													// start, whatever the duration says.
													aStart = activityStart;

													// With a known end, the end is only capped at the
													// window end; unlike the both-known case it is not
													// pulled forward from inside the last day.
													if (!aEndBNull.booleanValue())
													{
														if (aEnd.after(activityEnd))
														{
															aEnd = activityEnd; 
														}
														childAssmt.setTimeInterval(aStart,aEnd);
													}
													//The duration is used to compute the activity end.
													else
													{
														// Missing end too: the end is start plus the
														// duration, capped at the window end. Example:
														// MXDURATION 8 gives Monday 00:00 to Monday 08:00; a
														// 200-hour duration in a 168-hour window ends at the
														// window end.
														if (assmtDur != 0)
														{
															cal.setTime(aStart);
															cal.add(Calendar.SECOND, assmtdurationInSecond);
															aEnd = cal.getTime();
															if (aEnd.after(activityEnd))
															{
																aEnd = activityEnd; 
															}
															childAssmt.setTimeInterval(aStart, aEnd);
														}
														else
														{
															// A duration of zero fills the whole window rather
															// than leaving a zero-length bar.
															aEnd = activityEnd;
															childAssmt.setTimeInterval(aStart,aEnd);
														}															
													}
												}
												//Set the finish time and compute the start time.
												else if (aEndBNull.booleanValue())
												{
													// This branch is reached only with a known start,
													// since a null start is handled above; the end moves
													// to the window end and the start is only raised to
													// the window start when it lies before it.
													aEnd = activityEnd;

													if (!aStartBNull.booleanValue())
													{
														if (aStart.before(activityStart))
														{
															aStart = activityStart; 
														}
														childAssmt.setTimeInterval(aStart,aEnd);
													}
													//The duration is used to compute the activity start.
													else
													{
														if (assmtDur != 0)
														{																								
															cal.setTime(aEnd);
															cal.add(Calendar.SECOND, -assmtdurationInSecond);
															aStart = cal.getTime();
															if (aStart.before(activityStart))
															{
																aStart = activityStart;
															}
															childAssmt.setTimeInterval(aStart,aEnd);
														}
														else 
														{
															aStart = activityStart;
															childAssmt.setTimeInterval(aStart,aEnd);
														}															
													}
												}
											}
										}
									}
								}
							}
						}
					}			
				}
			} // for model != null
		} //try		
		catch (Exception e)
		{
			throw new SchedulerException("failtopopulateschedstartend",e);
		}
	}
	
	/**
    * Used to create database records for
    * scheduling activities. 
    * @param queryMap contains list of object names and its WHERE clause.
    * @throws SchedulerException
    */
   public void populateActivities(HashMap<String,ArrayList<String>> queryMap) throws SchedulerException
   {
   	// Treat null value of "USEWITH" as 'CGRPASSIGN'
   	try {
			// Non-crew projects create no rows. For crew projects the window is recomputed so the
			// SQL date expressions use the current assigndays and showolddays; a failure in these
			// reads is swallowed and the steps below run with the previous field values.
			String useWith = this.getProjectMbo().getString("USEWITH");
			if (useWith!=null && !useWith.equals("CGRPASSIGN"))
			{
				return;
			}
   		setActivityStartAndFinish();
   	} catch (Exception e) {
   		// ignore
   	}
   	
   	// Crew activities are created first, followed by position, labor, tool qualification and tool activities.
   	populateCrewActivities(queryMap);
		// Each step opens its own connection and commits statement by statement, so a failure in a
		// later step leaves the rows written by earlier steps and earlier statements in place.
		populateCrewLabposActivities(queryMap);
   	populateCrewLabActivities(queryMap);
		populateCrewToolSqActivities(queryMap);
		populateCrewToolActivities(queryMap);		
   }

   /**
    * Updates, creates and deletes the AMCREW scheduling activity records of the project.
    * @param queryMap
    * @throws SchedulerException
    */
   public void populateCrewActivities(HashMap<String,ArrayList<String>> queryMap) throws SchedulerException
   {
   	//first time initialization.
   	UserInfo userInfo = getUserInfo();
   	DBManager dbManager = null;
   	Connection connection = null;
   	MXLogger sqlLogger = getSqlLogger();
   	Statement stmt  = null;
   	Statement stmt2 = null;
   	Statement stmt3 = null;
   	Statement stmt4 = null;
   	try 
   	{
   		//save project Id and get DBManager.
   		String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
   		// With preserveskddata set the delete step is skipped, so crew rows that no longer match
   		// the filters stay in the project.
   		boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
   		
   		//Get connection to the database.
   		MXServer mxServer = MXServer.getMXServer();
   		// The platform code picks the SQL dialect for every statement below: 2 uses SQL Server
   		// syntax, 3 DB2 syntax and any other value Oracle syntax.
   		int dbType = mxServer.getDBPlatform();
   		MaximoDD maximoDD = mxServer.getMaximoDD();
   		dbManager = mxServer.getDBManager();
   		// The connection is tied to the user's connection key; finally hands it back with
   		// freeConnection on every path once it was obtained.
   		connection = dbManager.getConnection(userInfo.getConnectionKey());

   		// The duration column is stored in hours as a literal, e.g. assigndays 7 gives 168.
   		String duration = new Long(assigndays*24).toString();

   		String[] dateStrs =null;

   		//form query portion that will be used in all 3 queries
   		String orgQuery = getOrgQuery();

   		// The insert copies each matching crew into skdactivity with a generated text id
   		// AMCREW_<crew>_<org>, e.g. AMCREW_CREW1_ORG1; child rows later build their parentid in
   		// the same format to nest under it.
   		StringBuffer queryBufCreate = new StringBuffer();  			
   		String STRING_CONCATENATION_CHAR = "||"; 
   		// String concatenation differs by dialect: SQL Server joins with + while Oracle and DB2
   		// use ||.
   		if ( dbType == 2)
   		{
   			STRING_CONCATENATION_CHAR = "+";
   		}   		

   		// Index 1 is now plus showolddays days and index 2 is now plus showolddays plus
   		// assigndays, as database expressions; with 0 and 7 on Oracle they read sysdate + 0 and
   		// sysdate + 7. The final update below replaces these dates for all crew rows.
   		dateStrs = getDateDBSqlString(dbType);
   		String startdateStr = dateStrs[1];
   		String enddateStr = dateStrs[2];

   		queryBufCreate.append("insert into skdactivity (name, initialized, starttime, endtime,  duration, skdprojectid, ");
   		queryBufCreate.append("objectname, refobjname, objectid, objrowstamp, id, parentid ) ");
   		queryBufCreate.append("select amcrew.description, 1, ");
   		queryBufCreate.append(startdateStr);
   		queryBufCreate.append(", ");
   		queryBufCreate.append(enddateStr);
   		queryBufCreate.append(", ");
   		queryBufCreate.append(duration);
   		queryBufCreate.append(", ");
   		queryBufCreate.append(projectId);
   		queryBufCreate.append(", ");
   		queryBufCreate.append("'AMCREW', 'AMCREW',");
   		queryBufCreate.append(" amcrew.amcrewid, amcrew.rowstamp, ");
   		queryBufCreate.append("('AMCREW'"); 
   		queryBufCreate.append(STRING_CONCATENATION_CHAR); 
   		queryBufCreate.append(" '_' "); 
   		queryBufCreate.append(STRING_CONCATENATION_CHAR); 
   		queryBufCreate.append(" amcrew.amcrew "); 
   		queryBufCreate.append(STRING_CONCATENATION_CHAR); 
   		queryBufCreate.append(" '_' "); 
   		queryBufCreate.append(STRING_CONCATENATION_CHAR); 
   		queryBufCreate.append(" amcrew.orgid) as id, null");  //parentid is left null here.
   		queryBufCreate.append(" from amcrew ");
   		//Form the tablelist and where clause.
   		queryBufCreate.append("where ");

   		// Adds the org, calendar and single-shift filter built by getOrgQuery from the project.
   		if (orgQuery != null)
   		{
   			queryBufCreate.append(orgQuery);
   		}

   		// Now form the AMCREWFILTERS query.
   		StringBuffer queryBuf1 = new StringBuffer();
			// One sub-clause per object name in queryMap, each produced by getCompleteQueryWhere
			// from that set's access restrictions and the caller's queries, joined with union.
			Iterator<String> objNameIterator = queryMap.keySet().iterator();
			while (objNameIterator.hasNext())
   		{
   			String objectName = objNameIterator.next();
   			MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
   			String entityName = mboSetInfo.getEntityName();
   			entityName = entityName.toLowerCase();
   			//add where clause to tmpAccessBuf for each object.
   			String tmpAccessBuf=getCompleteQueryWhere(objectName,queryMap);
				
				if(queryBuf1.length() > 0)
   				queryBuf1.append(" union ");
   			queryBuf1.append(" (");
   			queryBuf1.append(tmpAccessBuf);
   			queryBuf1.append(")"); 
   		}

   		// Without filter objects the insert is forced to match nothing, so an unfiltered project
   		// creates no crew rows; DB2 gets a comparison against a literal in place of 1=2.
   		if (queryBuf1.length() > 0) {
   			queryBufCreate.append(" and (");
   			queryBufCreate.append(queryBuf1);
   			queryBufCreate.append(" )");
   		} else if (dbType == 3) {
   			queryBufCreate.append(" and (amcrew.amcrew='<0xyz')"); //load no amcrews
   		}else {
   			queryBufCreate.append(" and (1=2)"); //load no amcrews
   		}



   		// Adding default status restriction
   		queryBufCreate.append(" and ( ");
   		queryBufCreate.append(" ( ");
   		queryBufCreate.append(this.getDefaultStatusRestriction());
   		queryBufCreate.append(" ) ) ");
   		// end of status restriction
   		
   		queryBufCreate.append(" and (amcrew.amcrewid not in (select objectid from skdactivity where skdprojectid = ");
   		queryBufCreate.append(projectId);
   		queryBufCreate.append(" and objectname = '");
   		queryBufCreate.append("AMCREW");
   		queryBufCreate.append("'))");
   		//This is the quert  that will handle updates of activities that are new and old.
   		//i.e. sees if rowstamp in activitytable is same as rowstamp in REF table.
   		//  
   		StringBuffer queryBufChange = new StringBuffer();
   		// The change statement refreshes rowstamp and name of crew rows whose stored rowstamp
   		// differs from the crew's current one, leaving rows flagged modified untouched. SQL Server
   		// uses UPDATE ... FROM with a join; the other dialects use a correlated row-value update.
   		if ( dbType == 2)
   		{
   			String objectName = "AMCREW";
   			MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
   			String entityName = mboSetInfo.getEntityName();
   			entityName = entityName.toLowerCase();
   			queryBufChange.append("update skdactivity set objrowstamp = ");
   			queryBufChange.append(entityName);
   			queryBufChange.append(".rowstamp ,name = ");
   			queryBufChange.append(entityName);
   			queryBufChange.append(".description ");
   			queryBufChange.append(" from skdactivity inner join ");
   			queryBufChange.append(entityName);
   			queryBufChange.append(" on skdactivity.objectid = ");
   			queryBufChange.append(entityName);
   			queryBufChange.append(".amcrewid   ");
   			queryBufChange.append("where skdprojectid = ");
   			queryBufChange.append(projectId);
   			queryBufChange.append(" and refobjname = '");
   			queryBufChange.append(objectName);
   			queryBufChange.append("'  and (modified is null or modified = 0)");
   			queryBufChange.append("  and skdactivity.objrowstamp not in (select rowstamp from ");
   			queryBufChange.append(entityName);
   			queryBufChange.append(" where amcrewid = skdactivity.objectid) ");
   		}
   		else
   		{
   			String objectName = "AMCREW";
   			MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
   			String entityName = mboSetInfo.getEntityName();
   			entityName = entityName.toLowerCase();
   			queryBufChange.append("update skdactivity y1 ");
   			queryBufChange.append("set (objrowstamp, name) = (select rowstamp, description from ");
   			queryBufChange.append(entityName); 
   			queryBufChange.append(" where amcrewid = y1.objectid) ");
   			queryBufChange.append("where skdprojectid = ");
   			queryBufChange.append(projectId);
   			queryBufChange.append(" and refobjname = '");
   			queryBufChange.append(objectName);
   			queryBufChange.append("'  and (modified is null or modified = 0)");
   			queryBufChange.append("  and y1.objrowstamp not in (select rowstamp from ");
   			queryBufChange.append(entityName); 
   			queryBufChange.append(" where amcrewid = y1.objectid) ");
   			// The exists test keeps the correlated subquery from writing nulls into rows whose
   			// crew has been deleted from amcrew.
   			queryBufChange.append(" and exists (select 1 from ").append(entityName).append(" where amcrewid = y1.objectid) ");
   		} 
   		//This query deletes the activities that are old and are not present in the given query.
   		//i.e. checksy activitytable to see if the same rowstamp is present in ref tables.
   		StringBuffer queryBufDelete = new StringBuffer();
   		// The delete removes this project's crew rows whose crew no longer passes the org, filter
   		// and status checks, including crews deleted from amcrew.
   		if (!preserveSkdData) 
   		{
   			queryBufDelete.append("delete from skdactivity ");
   			queryBufDelete.append("where skdprojectid = ");
   			queryBufDelete.append(projectId);
   			queryBufDelete.append(" and objectname = 'AMCREW'");
   			queryBufDelete.append(" and not exists ( ");
   			queryBufDelete.append(" select amcrew.rowstamp ");
   			queryBufDelete.append("from amcrew  ");
   			queryBufDelete.append("where ");
   			if (orgQuery != null)
   			{
   				queryBufDelete.append(orgQuery);
   			}
   			// The filter clause is rebuilt with the same loop as for the insert, giving the same
   			// text.
   			queryBuf1 = new StringBuffer();
				objNameIterator = queryMap.keySet().iterator();
				while (objNameIterator.hasNext())
				{
					String objectName = objNameIterator.next();
					MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
					String entityName = mboSetInfo.getEntityName();
					entityName = entityName.toLowerCase();
					//add where clause to tmpAccessBuf for each entity.
					String tmpAccessBuf=getCompleteQueryWhere(objectName,queryMap);
					if(queryBuf1.length() > 0)
					{
						queryBuf1.append(" union ");
					}
					queryBuf1.append("(");
					queryBuf1.append(tmpAccessBuf);
					queryBuf1.append(")");
				}

				if (queryBuf1.length() > 0) 
				{
					queryBufDelete.append(" and (");
					queryBufDelete.append(queryBuf1);
					queryBufDelete.append(" )");
				}else{
					// With no filter objects the inner select finds nothing, so every crew row of
					// the project is deleted.
					queryBufDelete.append(" and (1=2)");
				}
				// Adding default status restriction
				queryBufDelete.append(" and ( ");
				queryBufDelete.append(this.getDefaultStatusRestriction());
				queryBufDelete.append(" ) ");
				// end of status restriction
				queryBufDelete.append("and amcrew.amcrewid = skdactivity.objectid  ");

				queryBufDelete.append(" )");
   		}

   		/*
   		 * To track SQL performance.
   		 */
   		long startTime = 0, endTime = 0;

   		//now execute the above 3 queries one by one.
   		//run update query first.
   		String queryChange = queryBufChange.toString();
   		// Statements run in the order update, insert, delete, date reset, each with its own
   		// Statement, log lines and commit.
   		stmt = connection.createStatement();
   		
   		if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryChange);
   		startTime = System.currentTimeMillis();
   		int noOfRecordsUpdated = stmt.executeUpdate(queryChange);
   		endTime = System.currentTimeMillis();
   		long timeTaken = endTime - startTime;
   		if (sqlLogger.isInfoEnabled()) {
   			// Log parameters follow the message layout: login user, database session id, project
   			// id, elapsed milliseconds, row count.
   			Object params[] = { userInfo.getLoginUserName(), ConnUtil
						.getSPID(connection),
						projectId, new Long(timeTaken),
						new Integer(noOfRecordsUpdated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate",
						params);
   		}
   	
   		SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken,queryChange);
   		stmt.close();
   		stmt = null;
   		// Committing after each statement means a later failure rolls back only the step in
   		// progress.
   		connection.commit();
   		
   		//insert new records.
   		stmt2 = connection.createStatement();
   		if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufCreate.toString());
   		startTime = System.currentTimeMillis();
   		int noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate.toString());
   		endTime = System.currentTimeMillis();
   		long timeTaken1 = endTime - startTime;
   		if (sqlLogger.isInfoEnabled()) {
   			Object params[] = { userInfo.getLoginUserName(), ConnUtil
						.getSPID(connection),
						projectId, new Long(timeTaken1),
						new Integer(noOfRecordsCreated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate",
						params);
   		}
   		
   		SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken1,queryBufCreate.toString());
   		stmt2.close();
   		stmt2 = null;
   		connection.commit();
   		
   		
   		//delete the old records. 
   		if (!preserveSkdData) {
   			stmt3 = connection.createStatement();

   			if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufDelete.toString());
   			startTime = System.currentTimeMillis();
   			int noOfRecordsDeleted = stmt3.executeUpdate(queryBufDelete.toString());
				endTime = System.currentTimeMillis();
   			timeTaken1 = endTime - startTime;
	   			if (sqlLogger.isInfoEnabled()) {
   				Object params[] = { userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection), projectId,
							new Long(timeTaken1),
							new Integer(noOfRecordsDeleted) };
					SKDAppService.logDebugStatementForInfo(sqlLogger,
							"actdelete", params);
   			}
   			
   			SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken1,queryBufDelete.toString());
   			stmt3.close();
   			stmt3 = null;
   			connection.commit();
   		}
   		
   		// The last step gives every crew row of the project a start at the project's
   		// startassigndate and an end one day later in the daily view or seven days later
   		// otherwise, replacing the clock-based window used by the insert.
   		StringBuffer queryBufUpdateId = new StringBuffer();  			
   		queryBufUpdateId.append("update skdactivity ");
   		queryBufUpdateId.append("set starttime = ");
   		queryBufUpdateId.append(" (select startassigndate from skdproject where skdprojectid=  ");
   		queryBufUpdateId.append(projectId);
   		queryBufUpdateId.append("),"); //save start assignment date..
   		queryBufUpdateId.append(" endtime = ");
   		// getSelectDateDBSqlString returns an unclosed scalar subquery; the project id and the
   		// closing parenthesis appended next complete it.
   		queryBufUpdateId.append(getSelectDateDBSqlString(dbType));
   		queryBufUpdateId.append(projectId);
   		queryBufUpdateId.append(")"); //save end date n time..
			queryBufUpdateId.append(" where skdprojectid = ");
   		queryBufUpdateId.append(projectId);
   		queryBufUpdateId.append(" and objectname = 'AMCREW'");
   		
   		stmt4 = connection.createStatement();

   		if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufUpdateId.toString());
   		startTime = System.currentTimeMillis();
   		int noOfRecordsUpdated1 = stmt4.executeUpdate(queryBufUpdateId.toString());
			endTime = System.currentTimeMillis();
   		timeTaken1 = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
   			Object params[] = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						new Long(timeTaken1),
						new Integer(noOfRecordsUpdated1) };
				SKDAppService.logDebugStatementForInfo(sqlLogger,
						"actidupdate", params);
   		}
   		
   		SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken1,queryBufUpdateId.toString());
   		stmt4.close();
   		stmt4 = null;
   		connection.commit();
   		
   	}
   	catch (Throwable ex) 
   	{
   		//Rollbak if anything goes wrong.
   		try 
   		{
   			if (connection != null) 
   			{
   				connection.rollback();
   			}
   		}
   		catch (Exception e)
   		{
   		}
   		throw new SchedulerException("failedtopopulateactivities",ex);
   	}
   	finally 
   	{
   		try 
   		{
   			if (stmt != null) stmt.close();
   		}
   		catch (Exception e)
   		{
   		}
   		try 
   		{
   			if (stmt2 != null) stmt2.close();
   		}
   		catch (Exception e)
   		{
   		}
   		try 
   		{
   			if (stmt3 != null) stmt3.close();
   		}
   		catch (Exception e)
   		{
   		}
   		try 
   		{
   			if (stmt4 != null) stmt4.close();
   		}
   		catch (Exception e)
   		{
   		}
   		// Statements are closed one by one with errors ignored, then the connection is released by
   		// key, only when it had been obtained.
   		if (connection != null) dbManager.freeConnection(userInfo.getConnectionKey());
   	}
   }

   /**
    * Builds a NOT EXISTS clause on the amcrewlabor records that are effective over the activity date range.
    */
   public String getAmcrewLaborExcludeQuery(int dbType) throws SchedulerException
	{
		// Returns a fragment for a query whose alias a is a crew labor position row: it is true
		// when no crew labor row with the same crew, org, position and craft covers the whole
		// clock window, i.e. starts by the window start and ends after the window end or never.
		String excludeQuery = "";
   	String[] dateStrs = getDateDBSqlString(dbType);
   	String startdateStr = dateStrs[1];
   	String enddateStr = dateStrs[2];		

   	String amcrewLaborDateRestrictQuery =  " and ( al.effectivedate <=" + startdateStr + "and (al.enddate is null or al.enddate >= " + enddateStr +")) ";
		excludeQuery = " and not exists ( select al.rowstamp from amcrewlabor al where al.amcrew=a.amcrew and " +
		"al.orgid=a.orgid and al.position=a.position and al.craft=a.craft  "+ amcrewLaborDateRestrictQuery +")"; 
		
		return excludeQuery;
	}



    //Amcrew Labor Queries
    
    // dbType 2 is SQL Server, 3 is DB2; anything else uses the Oracle syntax
    public String getAmcrewLaborRestrictQuery(int dbType) throws SchedulerException {	  
	    	  // Overlap test against the project's own start date rather than the clock: a labor
	    	  // row qualifies when it starts no later than startassigndate plus assigndays and
	    	  // ends no earlier than startassigndate, or has no end. The enclosing query must
	    	  // alias skdproject as sp and the labor table as a. Example with assigndays 7: a row
	    	  // starting on day 3 with no end qualifies; one ending the day before the start does
	    	  // not.
	    	  String dateQuery="";
	      	  String startdateStr = "sp.startassigndate";
	      	  String enddateStr = "sp.startassigndate  + " + assigndays;
	      	  // Oracle and SQL Server add days to a date with a plain number; DB2 needs the days
	      	  // unit. The SQL Server branch repeats the default text.
	      	  if (dbType == 2) {
	      		  enddateStr = "sp.startassigndate  + " + assigndays;
	      	  } else if (dbType == 3) {
	      		  enddateStr = "sp.startassigndate  + " + assigndays + " days";
	      	  }
	      	  	dateQuery = " and ( a.effectivedate <=" + enddateStr + " and (a.enddate is null or a.enddate >= " + startdateStr + ")) ";

	          return dateQuery;
    }

    
    
    /**
     * Tool counterpart of the labor exclude fragment: true when the tool requirement row a has no
     * crew tool row with the same crew, tool sequence, item and item set covering the whole clock
     * window.
     */
    public String getAmcrewAssetExcludeQuery(int dbType) throws SchedulerException {	  
  	  String excludeQuery="";
  	  String[] dateStrs = getDateDBSqlString(dbType);
      String startdateStr = dateStrs[1];
      String enddateStr = dateStrs[2];
      
  	  	String amcrewAssetDateRestrictQuery = " and ( al.effectivedate <=" + startdateStr + " and (al.enddate is null or al.enddate >= " + enddateStr + ")) ";

  	  	excludeQuery = " and not exists ( select al.rowstamp from amcrewtool al where al.amcrew=a.amcrew and al.toolseq=a.toolseq and  al.itemnum = a.itemnum and al.itemsetid = a.itemsetid " +  amcrewAssetDateRestrictQuery + ")";

        return excludeQuery;
  }

    
  /**
   * Overlap test for crew tool rows, based on the clock window of getDateDBSqlString; with
   * showolddays 0 and assigndays 7 on Oracle it reads a.effectivedate <= sysdate + 7 and
   * (a.enddate is null or a.enddate >= sysdate + 0).
   */
  public String getAmcrewAssetRestrictQuery(int dbType) throws SchedulerException {	  
	  String dateQuery="";
	  String[] dateStrs = getDateDBSqlString(dbType);
      String startdateStr = dateStrs[1];
      String enddateStr = dateStrs[2];
      
  	  dateQuery = " and ( a.effectivedate <=" + enddateStr + " and (a.enddate is null or a.enddate >= " + startdateStr + ")) ";

        return dateQuery;
  }

  
  
  /**
   * Syncs crew labor rows: deletes stale ones, refreshes changed ones, inserts missing ones under
   * their position row, then caps the end and raises the start to the viewed period. Each
   * statement commits on its own; queryMap is not read.
   */
  public void populateCrewLabActivities(HashMap<String,ArrayList<String>> queryMap) throws SchedulerException {

        UserInfo userInfo = this.getUserInfo();
        Statement stmt = null;
        DBManager dbManager = null;
        Connection connection = null;
        MXLogger sqlLogger = this.getSqlLogger();

        Statement stmt5 = null;
        Statement stmt6 = null;
        Statement stmt7 = null;
        Statement stmt8 = null;
        Statement stmt9 = null;

        try {
            
            String projectId = new Long(this.getProjectMbo().getUniqueIDValue()).toString();
            boolean preserveSkdData = this.getProjectMbo().getBoolean("preserveskddata");

            MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            mxServer.getMaximoDD();

            dbManager = mxServer.getDBManager();
            connection = dbManager.getConnection(userInfo.getConnectionKey());

            // Duration literal in hours, e.g. 168 for a 7-day window.
            String duration = new Long(assigndays * 24).toString();

            String STRING_CONCATENATION_CHAR = "||";
            if (dbType == 2)
                STRING_CONCATENATION_CHAR = "+";

            long startTime = 0, timeTaken = 0, endTime = 0;
            StringBuilder queryBufDeleteAssignment = new StringBuilder();

            int noOfRecordsCreated = 0;

            if (!preserveSkdData) // delete crew labor activities whose crew activity is gone or whose crew labor row has changed
            {

                // A row whose amcrewlabor record was deleted is removed as well, since the
                // subquery then finds no rowstamp and NOT IN over an empty result is true. Rows
                // changed at the source are deleted here and reinserted below with the new
                // rowstamp, so the refresh step only finds work when data is preserved.
                queryBufDeleteAssignment.append("delete from skdactivity where skdprojectid= ");
                queryBufDeleteAssignment.append(projectId);
                queryBufDeleteAssignment.append(" and objectname = '");			 
                queryBufDeleteAssignment.append("AMCREWLABOR");			        
                queryBufDeleteAssignment.append("' and ((parentid not in (select id from skdactivity where skdprojectid= ");
                queryBufDeleteAssignment.append(projectId);
                queryBufDeleteAssignment.append(" and objectname = '");			 
                queryBufDeleteAssignment.append("AMCREW");			        
                queryBufDeleteAssignment.append("')) or ( objrowstamp not in (select rowstamp from amcrewlabor where amcrewlaborid = objectid))) ");

                stmt7 = connection.createStatement();
                if (sqlLogger.isInfoEnabled()) {
                    sqlLogger.info(queryBufDeleteAssignment.toString());
                }
                startTime = System.currentTimeMillis();
                noOfRecordsCreated = stmt7.executeUpdate(queryBufDeleteAssignment.toString());			    
                endTime = System.currentTimeMillis();
                timeTaken = (endTime - startTime);
                if (sqlLogger.isInfoEnabled()) {
                    Object[] params = {			        	     
                            userInfo.getLoginUserName(),
                            ConnUtil.getSPID(connection),
                            projectId,
                            timeTaken,
                            noOfRecordsCreated        
                    };

                    SKDAppService.logDebugStatementForInfo(sqlLogger,"actdelete",params);		        					    
                }

                SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDeleteAssignment.toString());
                stmt7.close();
                stmt7 = null;
                connection.commit();
            }

            // Refresh the crew labor activities whose rowstamp no longer matches amcrewlabor:
            // copy the latest rowstamp, the effective date to starttime and the enddate to endtime
            StringBuilder queryBufUpdate = new StringBuilder();
            
            // The SQL Server form also resets duration to the window hours; the correlated form
            // copies only rowstamp, start and end, keeping the duration stored at insert.
            if (dbType == 2) {

                queryBufUpdate.append("update skdactivity set objrowstamp = ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append(".rowstamp, ");

                queryBufUpdate.append("starttime = ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append(".effectivedate ,endtime= ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append(".enddate,duration=");
                queryBufUpdate.append(duration);                        


                queryBufUpdate.append(" from ");
                queryBufUpdate.append("amcrewlabor");
                queryBufUpdate.append(" inner join skdactivity on ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append("id = skdactivity.objectid ");

                queryBufUpdate.append("where skdprojectid = ");
                queryBufUpdate.append(projectId);
                queryBufUpdate.append(" and refobjname = '");
                queryBufUpdate.append("AMCREWLABOR");			        
                queryBufUpdate.append("'");
                queryBufUpdate.append("  and skdactivity.objrowstamp not in (select rowstamp from ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append(" where ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append("id =skdactivity.objectid) ");



            } else {

                queryBufUpdate.append("update skdactivity y1 ");
                queryBufUpdate.append("set (objrowstamp,  starttime, endtime) = (select rowstamp,  effectivedate, enddate from ");            
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append(" where ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append("id = y1.objectid) ");

                queryBufUpdate.append("where skdprojectid = ");
                queryBufUpdate.append(projectId);
                queryBufUpdate.append(" and refobjname = '");
                queryBufUpdate.append("AMCREWLABOR");			        
                queryBufUpdate.append("'");
                queryBufUpdate.append("  and y1.objrowstamp not in (select rowstamp from ");			    
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append(" where ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append("id = y1.objectid) ");

            }


            stmt9 = connection.createStatement();
            if (sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufUpdate.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt9.executeUpdate(queryBufUpdate.toString());

            endTime = System.currentTimeMillis();
            timeTaken = (endTime - startTime);
            if (sqlLogger.isInfoEnabled()) {
                Object[] params = {                   
                        userInfo.getLoginUserName(),
                        ConnUtil.getSPID(connection),
                        projectId,
                        timeTaken,
                        noOfRecordsCreated        
                };

                SKDAppService.logDebugStatementForInfo(sqlLogger,"actupdate",params);        					    
            }

            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
            stmt9.close();
            stmt9 = null;
            connection.commit();

            // The numeric id is cast to text for concatenation: unchanged on Oracle, CAST to
            // varchar on SQL Server, and strip(char()) on DB2 to drop the padding char() adds.
            String assignmentidStr = "a.amcrewlaborid";
            if (dbType == 2) {
                assignmentidStr = "CAST(a.amcrewlaborid AS varchar(20))";
            } else if (dbType == 3) {
            	assignmentidStr = "strip(char(a.amcrewlaborid))";
            }

            String parentAssignmentidStr = "b.amcrewlabposid";
            if (dbType == 2) {
                parentAssignmentidStr = "CAST(b.amcrewlabposid AS varchar(20))";
            } else if (dbType == 3) {
            	parentAssignmentidStr = "strip(char(b.amcrewlabposid))";
            }

            // Each inserted row is named position/craft/laborcode, e.g. P1/CRAFT1/L1, gets id
            // AMCREWLABOR_<labor id>_<org> and parentid AMCREWLABPOS_<position id>_<org>, the same
            // text as the position rows' ids, so it nests under its position.
            StringBuilder queryBufInsertAssignment = new StringBuilder();
            queryBufInsertAssignment.append("insert into skdactivity (name, id, parentid, starttime, endtime,duration, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized ) ");
	        queryBufInsertAssignment.append("select  ");
	        queryBufInsertAssignment.append("a.position ");
	        queryBufInsertAssignment.append( STRING_CONCATENATION_CHAR+"'/'"+STRING_CONCATENATION_CHAR);
	        queryBufInsertAssignment.append("a.craft ");
	        queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR+ "'/'" + STRING_CONCATENATION_CHAR);
	        queryBufInsertAssignment.append("a.laborcode ");
		    queryBufInsertAssignment.append(" as name, ");
		    
            queryBufInsertAssignment.append(" 'AMCREWLABOR_' "+ STRING_CONCATENATION_CHAR + assignmentidStr + STRING_CONCATENATION_CHAR + "'_'"+ STRING_CONCATENATION_CHAR);
	        queryBufInsertAssignment.append(" a.orgid as id,");
	        
	        queryBufInsertAssignment.append(" 'AMCREWLABPOS_' "+ STRING_CONCATENATION_CHAR + parentAssignmentidStr + STRING_CONCATENATION_CHAR + "'_'"+ STRING_CONCATENATION_CHAR);
	        queryBufInsertAssignment.append(" a.orgid as parentid,");

	        queryBufInsertAssignment.append(" a.effectivedate as starttime, a.enddate as endtime,  ");
	        queryBufInsertAssignment.append( duration + " as duration, s.skdprojectid, 'AMCREWLABOR' as objectname, 'AMCREWLABOR' as refobjname, ");
	        queryBufInsertAssignment.append(" a.amcrewlaborid as objectid, a.rowstamp as objrowstamp,0 as modified, 1 as initialized ");
	        // Joins every labor row to its crew's AMCREW row in this project and to the position
	        // row with the same crew, org and position.
	        queryBufInsertAssignment.append(" from amcrewlabor a, amcrewlabpos b,amcrew w,skdactivity s,skdproject sp where  ");
	        queryBufInsertAssignment.append("sp.skdprojectid = ");
	        queryBufInsertAssignment.append(projectId);
	        queryBufInsertAssignment.append(" and sp.skdprojectid = s.skdprojectid and s.objectname = 'AMCREW' and s.objectid=w.amcrewid ");
	        queryBufInsertAssignment.append(" and a.amcrew = w.amcrew and a.orgid = w.orgid ");
	        queryBufInsertAssignment.append(" and a.amcrew = b.amcrew and a.orgid = b.orgid and a.position=b.position  ");
	        // Keeps only labor rows whose dates overlap startassigndate to startassigndate plus
	        // assigndays.
	        queryBufInsertAssignment.append(getAmcrewLaborRestrictQuery( dbType));
	        
	        
	        // Labor ids that already have a row in this project are skipped, so the insert can be
	        // rerun.
	        queryBufInsertAssignment.append(" and a.amcrewlaborid not in (select objectid from skdactivity where skdprojectid = ");
	        queryBufInsertAssignment.append(projectId);
	        queryBufInsertAssignment.append(" and objectname = 'AMCREWLABOR')");

            stmt8 = connection.createStatement();
            if (sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufInsertAssignment.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt8.executeUpdate(queryBufInsertAssignment.toString());

            endTime = System.currentTimeMillis();
            timeTaken = (endTime - startTime);
            if (sqlLogger.isInfoEnabled()) {
                Object[] params = {			        	     
                        userInfo.getLoginUserName(),
                        ConnUtil.getSPID(connection),
                        projectId,
                        timeTaken,
                        noOfRecordsCreated        
                };

                SKDAppService.logDebugStatementForInfo(sqlLogger,"actcreate",params);		        					    
            }

            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufInsertAssignment.toString());
            stmt8.close();
            stmt8 = null;
            connection.commit();

            StringBuilder queryBufUpdate2 = new StringBuilder();

            // cap endtime at the end of the viewed period: one day after the project start
            // for the daily view, seven days after it otherwise
            getDateDBSqlString(dbType);
            // The cap uses the same subquery as its test, so open-ended rows (null end) also get
            // the view end. Daily view example: a project start on day D at 00:00 caps ends at D+1
            // 00:00.
            queryBufUpdate2.append("update skdactivity set endtime = ");

            queryBufUpdate2.append( getSelectDateDBSqlString( dbType));
            queryBufUpdate2.append( projectId);
            queryBufUpdate2.append( ")");
            queryBufUpdate2.append(" where skdprojectid = ");
            queryBufUpdate2.append(projectId);
            queryBufUpdate2.append(" and refobjname = '");
            queryBufUpdate2.append("AMCREWLABOR'  and (endtime is null or endtime > ");
            queryBufUpdate2.append( getSelectDateDBSqlString( dbType));
            queryBufUpdate2.append( projectId);
            queryBufUpdate2.append( ")) ");



            stmt6 = connection.createStatement();
            if (sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufUpdate2.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt6.executeUpdate(queryBufUpdate2.toString());

            endTime = System.currentTimeMillis();
            timeTaken = (endTime - startTime);
            if (sqlLogger.isInfoEnabled()) {
                Object[] params = {			        	     
                        userInfo.getLoginUserName(),
                        ConnUtil.getSPID(connection),
                        projectId,
                        timeTaken,
                        noOfRecordsCreated        
                };

                SKDAppService.logDebugStatementForInfo(sqlLogger,"actupdate",params);		        					    
            }

            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate2.toString());
            stmt6.close();
            stmt6 = null;
            connection.commit();



            // move starttimes before the project start up to the project start
            StringBuilder queryBufUpdate3 = new StringBuilder();
            // Only rows starting before the project start change, so after this and the cap every
            // labor row starts no earlier than the project start and ends no later than the view
            // end.
            queryBufUpdate3.append("update skdactivity set starttime = ");

            queryBufUpdate3.append(" (select startassigndate from skdproject where skdprojectid=  ");            
            queryBufUpdate3.append( projectId);
            queryBufUpdate3.append( ") ");

            queryBufUpdate3.append(" where skdprojectid = ");
            queryBufUpdate3.append(projectId);
            queryBufUpdate3.append(" and refobjname = '");
            queryBufUpdate3.append("AMCREWLABOR'  and starttime<");
            queryBufUpdate3.append(" (select startassigndate from skdproject where skdprojectid=  ");            
            queryBufUpdate3.append( projectId);
            queryBufUpdate3.append( ") ");


            stmt5 = connection.createStatement();
            if (sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufUpdate3.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt5.executeUpdate(queryBufUpdate3.toString());

            endTime = System.currentTimeMillis();
            timeTaken = (endTime - startTime);
            if (sqlLogger.isInfoEnabled()) {
                Object[] params = {			        	     
                        userInfo.getLoginUserName(),
                        ConnUtil.getSPID(connection),
                        projectId,
                        timeTaken,
                        noOfRecordsCreated        
                };

                SKDAppService.logDebugStatementForInfo(sqlLogger,"actupdate",params);		        					    
            }

            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate3.toString());
            stmt5.close();
            stmt5 = null;
            connection.commit();
        } catch (Throwable ex) {
            try {
                if (connection != null)
                    connection.rollback();
            } catch (Exception ex1) {
            }
            throw new SchedulerException("failedtopopulateactivities",ex);
        } finally {
            try { if (stmt != null) stmt.close();
            } catch (Exception e) {}

            try { if (stmt5 != null) stmt5.close();
            } catch (Exception e) {}
            try { if (stmt6 != null) stmt6.close();
            } catch (Exception e) {}
            try { if (stmt7 != null) stmt7.close();
            } catch (Exception e) {}
            try { if (stmt8 != null) stmt8.close();
            } catch (Exception e) {}
            try { if (stmt9 != null) stmt9.close();
            } catch (Exception e) {}

            if (connection != null)
                dbManager.freeConnection(userInfo.getConnectionKey());

        }

    }

    /**
     * Returns the crew filter from the project, or null when the project has no org. The calendar
     * is added only with an org, and the shift only with a calendar and when it names a single
     * shift. Values are escaped with SqlFormat.getSQLString and quoted: org O1, calendar C1 and
     * shift S1 give amcrew.orgid = 'O1' and amcrew.calnum = 'C1' and amcrew.shiftnum = 'S1'; a
     * shift list S1,S2 leaves the shift out.
     */
    public String getOrgQuery() throws SchedulerException {
        String orgQuery = null;
        try { 
            String skdOrgid = this.getProjectMbo().getString("orgid");
            String skdCalnum = this.getProjectMbo().getString("calnum");
            String skdshiftnum = this.getProjectMbo().getString("shiftnum");

            if(skdOrgid!=null && skdOrgid.trim().length()>0) {                
                skdOrgid = "'"+SqlFormat.getSQLString(skdOrgid)+"'";
                orgQuery = "  amcrew.orgid = "+ skdOrgid;
                if(skdCalnum !=null && skdCalnum.trim().length()>0) {
                    skdCalnum = "'"+SqlFormat.getSQLString(skdCalnum)+"'";
                    orgQuery += " and  amcrew.calnum = "+ skdCalnum;
                    
                    //if we have a single shift only then add that to the query
                    if(skdshiftnum !=null && skdshiftnum.trim().length()>0 && !skdshiftnum.contains(",")) {                    
                        skdshiftnum = "'"+SqlFormat.getSQLString(skdshiftnum)+"'";
                        orgQuery += " and  amcrew.shiftnum = "+ skdshiftnum;
                    }
                }
            }
        }catch(Exception e) {
        }
        // A failed project read is swallowed and returns whatever was built so far, possibly null,
        // which leaves the org filter out.
        return orgQuery;
    }

    // index 0 holds the current date, 1 the start date, 2 the end date
    public String[] getDateOnlyDBSqlString(int dbType) throws SchedulerException {	
        // Same layout as getDateDBSqlString but as day-only text in year/month/day form: Oracle
        // to_char, SQL Server convert style 111, while DB2 current date is already day-only.
        String[] dateStrs = new String[] {"", "", ""};
        dateStrs[0] = "to_char(sysdate, 'yyyy/mm/dd')";
        dateStrs[1] = dateStrs[0] + " + " + showolddays;
        dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays);
        if (dbType == 2) {
            dateStrs[0] = " convert(varchar(10),getdate(),111)";
            dateStrs[1] = " convert(varchar(10),getdate() + " + (showolddays) + ",111)";
            dateStrs[2] = " convert(varchar(10),getdate() + " + (assigndays + showolddays) + ",111)";
        } else if (dbType == 3) {
            dateStrs[0] = "current date";
            dateStrs[1] = dateStrs[0] + " + " + showolddays + " days";
            dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays) + " days";
        }
        return dateStrs;
    }

    /**
     * Returns the opening of a scalar subquery for the view end: startassigndate plus one day when
     * viewtype is set, plus seven days otherwise. Callers append the project id and a closing
     * parenthesis. If the project read fails, viewtype stays true and the daily form is used.
     * assigndays is not consulted, so stored ends are always one or seven days after the start.
     */
    public String getSelectDateDBSqlString(int dbType) throws SchedulerException {
        String viewTypeselect="";
        boolean viewtype = true;
        try{
        	viewtype = this.getProjectMbo().getBoolean("viewtype");
      
         }catch(Exception e){}
        if (dbType == 3) {
        	if( viewtype ){
        		viewTypeselect = " (select startassigndate + 1 days from skdproject where skdprojectid=  ";
        	}else{
        		viewTypeselect = " (select startassigndate + 7 days from skdproject where skdprojectid=  ";
        	}
        }else{
        	if( viewtype ){
        		viewTypeselect = " (select startassigndate + 1 from skdproject where skdprojectid=  ";
        	}else{
        		viewTypeselect = " (select startassigndate + 7 from skdproject where skdprojectid=  ";
        	}
        }
    	
    	return viewTypeselect;
    }
    
    // index 0 holds the current time, 1 the start date, 2 the end date
    public String[] getDateDBSqlString(int dbType) throws SchedulerException {	
        // Expressions use the database clock when the statement runs; with showolddays 0 and
        // assigndays 7 they are sysdate + 0 and sysdate + 7 on Oracle, getdate()+0 on SQL Server
        // and current timestamp + 7 days on DB2. The fields are read directly, so
        // setActivityStartAndFinish must have run for non-default values.
        String[] dateStrs = new String[] {"", "", ""};
        dateStrs[0] = "sysdate";
        dateStrs[1] = dateStrs[0] + " + " + showolddays;
        dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays);
        if (dbType == 2) {
            dateStrs[0] = "getdate()";
            dateStrs[1] = dateStrs[0] + "+" + showolddays;
            dateStrs[2] = dateStrs[0] + "+" + (assigndays + showolddays);
        } else if (dbType == 3) {
            dateStrs[0] = "current timestamp";
            dateStrs[1] = dateStrs[0] + " + " + showolddays+" days";
            dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays) + " days";
        }
        return dateStrs;
    }



	/**
	 * Syncs crew labor position rows: deletes stale ones, refreshes changed rowstamps, inserts
	 * every position of each crew that has an AMCREW row in this project, then gives all position
	 * rows the view period. queryMap is not read.
	 */
	public void populateCrewLabposActivities(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = this.getSqlLogger();
		Statement insertStmt = null;
		Statement deleteStmt = null;
		Statement updateStmt = null;
		Statement updateDatesStmt = null;
		try {
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			mxServer.getMaximoDD();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			this.getOrgQuery();
			String duration = new Long(assigndays*24).toString(); // duration in hours

			// SQL Server (platform 2) concatenates strings with "+"
			String STRING_CONCATENATION_CHAR = "||";
			if (dbType == 2) STRING_CONCATENATION_CHAR = "+";

			// delete all amcrewlabpos activities whose amcrew activity no longer exists or whose amcrewlabpos row
			// has changed or no longer exists
			long startTime = 0;
			long endTime = 0;
			int noOfRecordsCreated = 0;
			long timeTaken = 0;
			// As for labor, rows changed at the source are deleted here and reinserted below with
			// the current rowstamp, so the rowstamp refresh only matters when data is preserved.
			if (!preserveSkdData) {
				StringBuilder queryBufDeleteAssignment = new StringBuilder();
				queryBufDeleteAssignment.append("delete from skdactivity where skdprojectid= ");
				queryBufDeleteAssignment.append(projectId);
				queryBufDeleteAssignment.append(" and objectname = 'AMCREWLABPOS' and ((parentid not in (select id from skdactivity where skdprojectid= ");
				queryBufDeleteAssignment.append(projectId);
				queryBufDeleteAssignment.append(" and objectname = 'AMCREW')) or ( objrowstamp not in (select rowstamp from amcrewlabpos where amcrewlabposid = objectid))) ");
				deleteStmt = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufDeleteAssignment.toString());
				
				startTime = System.currentTimeMillis();
				noOfRecordsCreated = deleteStmt.executeUpdate(queryBufDeleteAssignment.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime-startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsCreated) };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDeleteAssignment.toString());
				deleteStmt.close();
				deleteStmt = null;
				connection.commit();
			}
			// refresh the stored rowstamp of the AMCREWLABPOS activities whose amcrewlabpos row changed
			StringBuilder queryBufUpdate = new StringBuilder();
			if (dbType == 2) {
				queryBufUpdate.append("update skdactivity set objrowstamp = amcrewlabpos.rowstamp ");
				queryBufUpdate.append(" from amcrewlabpos inner join skdactivity on amcrewlabposid = skdactivity.objectid ");
				queryBufUpdate.append("where skdprojectid = ");
				queryBufUpdate.append(projectId);
				queryBufUpdate.append(" and refobjname = '");
				queryBufUpdate.append("AMCREWLABPOS");
				queryBufUpdate.append("'");
				queryBufUpdate.append("  and skdactivity.objrowstamp not in (select rowstamp from amcrewlabpos where amcrewlabposid =skdactivity.objectid) ");
			} else {
				queryBufUpdate.append("update skdactivity y1 ");
				queryBufUpdate.append("set (objrowstamp) = (select rowstamp from ");
				queryBufUpdate.append("amcrewlabpos");
				queryBufUpdate.append(" where amcrewlabposid = y1.objectid) ");
				queryBufUpdate.append("where skdprojectid = ");
				queryBufUpdate.append(projectId);
				queryBufUpdate.append(" and refobjname = '");
				queryBufUpdate.append("AMCREWLABPOS");
				queryBufUpdate.append("'");
				queryBufUpdate.append("  and y1.objrowstamp not in (select rowstamp from "); 
				queryBufUpdate.append("amcrewlabpos");
				queryBufUpdate.append(" where amcrewlabposid = y1.objectid) ");
			}

		    updateStmt = connection.createStatement();
		    if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufUpdate.toString());
			startTime = System.currentTimeMillis();
			noOfRecordsCreated = updateStmt.executeUpdate(queryBufUpdate.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime-startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsCreated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
			updateStmt.close();
			updateStmt = null;
			connection.commit();
			
			// The position id is cast to text per dialect, as for labor ids, so it can be joined
			// into the row id.
			String assignmentidStr = "a.amcrewlabposid";

			// start and end date expressions for the inserted activities
			String[] dateStrs = this.getDateDBSqlString(dbType);
			// The insert uses the clock window; the date reset at the end overwrites it with the
			// project's view period.
			String startdateStr = dateStrs[1];
			String enddateStr = dateStrs[2];
			if (dbType == 2) {
				assignmentidStr = "CAST(a.amcrewlabposid AS varchar(20))";
			} else if (dbType == 3) {
				assignmentidStr = "strip(char(a.amcrewlabposid))";
			}
			
			// Name is position/craft, id is AMCREWLABPOS_<id>_<org> and parentid is
			// AMCREW_<crew>_<org>, the same text as the crew row's id, so each position nests
			// under its crew. INSERT ... SELECT maps columns by position, so the select aliases do
			// not matter and the first date fills starttime.
			StringBuilder queryBufInsertAssignment = new StringBuilder();
			queryBufInsertAssignment.append("insert into skdactivity (name, id, parentid, starttime, endtime,duration, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized ) ");
			queryBufInsertAssignment.append("select  ");
			queryBufInsertAssignment.append("a.position ");
			queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR + "'/'" + STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append("a.craft ");
			queryBufInsertAssignment.append(" as name, ");
			queryBufInsertAssignment.append(" 'AMCREWLABPOS_' "+STRING_CONCATENATION_CHAR+assignmentidStr+STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append("'_'"+STRING_CONCATENATION_CHAR);			
			queryBufInsertAssignment.append(" a.orgid as id,");
			queryBufInsertAssignment.append(" 'AMCREW_'"+STRING_CONCATENATION_CHAR+"a.amcrew"+STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append("'_'"+STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append("a.orgid as parentid,");
			queryBufInsertAssignment.append(startdateStr);
			queryBufInsertAssignment.append(" as endtime, ");
			queryBufInsertAssignment.append(enddateStr);
			queryBufInsertAssignment.append(" as endtime, ");			

			queryBufInsertAssignment.append(duration);
			queryBufInsertAssignment.append(" as duration, ");

			queryBufInsertAssignment.append(" skdprojectid, 'AMCREWLABPOS' as objectname, 'AMCREWLABPOS' as refobjname, ");
			queryBufInsertAssignment.append(" a.amcrewlabposid as objectid, a.rowstamp as objrowstamp,0 as modified, 1 as initialized ");
			// Positions are not date-filtered: every position of a crew present in this project
			// gets a row.
			queryBufInsertAssignment.append(" from amcrewlabpos a, amcrew w,skdactivity s where  skdprojectid = ");
			queryBufInsertAssignment.append(projectId);
			queryBufInsertAssignment.append(" and objectname = 'AMCREW' and s.objectid=w.amcrewid and a.amcrew = w.amcrew and a.orgid = w.orgid");
			queryBufInsertAssignment.append(" and a.amcrewlabposid not in (select objectid from skdactivity where skdprojectid = ");
			queryBufInsertAssignment.append(projectId);
			queryBufInsertAssignment.append(" and objectname = 'AMCREWLABPOS')");
			insertStmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufInsertAssignment.toString());
			startTime = System.currentTimeMillis();
			noOfRecordsCreated = insertStmt.executeUpdate(queryBufInsertAssignment.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime-startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsCreated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufInsertAssignment.toString());
			insertStmt.close();
			insertStmt = null;
			connection.commit();

			// Now go and update the start and end times of the amcrewlabpos activities
			StringBuffer queryBufUpdateDates = new StringBuffer();
			queryBufUpdateDates.append("update skdactivity ");
			queryBufUpdateDates.append("set starttime = ");
			// set start date to be the project startassigndate
			queryBufUpdateDates.append(" (select startassigndate from skdproject where skdprojectid=  ");
			queryBufUpdateDates.append(projectId);
			queryBufUpdateDates.append("),");
			// The end is one or seven days after startassigndate depending on viewtype, and the
			// update covers old and new position rows alike.
			queryBufUpdateDates.append(" endtime = ");
    		queryBufUpdateDates.append(getSelectDateDBSqlString(dbType));			
			queryBufUpdateDates.append(projectId);
			queryBufUpdateDates.append(")");
			queryBufUpdateDates.append(" where skdprojectid = ");
			queryBufUpdateDates.append(projectId);
			queryBufUpdateDates.append(" and objectname = 'AMCREWLABPOS'");
			updateDatesStmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufUpdateDates.toString());
			startTime = System.currentTimeMillis();
			int noOfRecordsUpdated = updateDatesStmt.executeUpdate(queryBufUpdateDates.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime-startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsUpdated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actidupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdateDates.toString());
			updateDatesStmt.close();
			updateDatesStmt = null;
			connection.commit();
		} catch (Throwable ex) {
			try {
				if (connection != null) 
					connection.rollback();
			} catch (Exception e) {
			}
			throw new SchedulerException("failedtopopulateactivities", ex);
		} finally {
			try {
				if (deleteStmt != null) deleteStmt.close();
			} catch (Exception e) {}
			try {
				if (insertStmt != null) insertStmt.close();
			} catch (Exception e) {}
			try {
				if (updateStmt != null) updateStmt.close();
			} catch (Exception e) {}
			try {
				if (updateDatesStmt != null) updateDatesStmt.close();
			} catch (Exception e) {}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	/**
	 * For each object name registered as the same as this manager's object, copies the mapped
	 * source attributes onto this project's rows of that reference object, matching source
	 * amcrewid to objectid. Each mapping whose target is an SKDACTIVITY attribute becomes one
	 * column assignment; one update and commit per object name. Only crew projects are touched.
	 */
	public void populateActivityPropertyDetails() throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = this.getObjectName();
		MXLogger sqlLogger = this.getSqlLogger();
		Statement stmt = null;
		try {
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			String useWith = getProjectMbo().getString("USEWITH");
			if (useWith != null && !useWith.equals("CGRPASSIGN")) return;
			MXServer mxServer = MXServer.getMXServer();
			MaximoDD dd = mxServer.getMaximoDD();
			SKDDD skdDD = this.getSKDDD();			
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			// There can be more than one objectName that refer to the selected object name.

			Set<String> sameAsObjectNameSet = skdDD.getAllSameAsObjectNames("SKDACTIVITY", objectName);
			Iterator<String> sameAsObjectNameIterator = sameAsObjectNameSet.iterator();
			while (sameAsObjectNameIterator.hasNext()) {
				String sameAsObjectName = sameAsObjectNameIterator.next();
				MboSetInfo msInfo = dd.getMboSetInfo(sameAsObjectName);
				String sameAsEntityName = msInfo.getEntityName(); // Actual table
																				// name might be different
																				// than the MBO.
				HashMap<String, SKDPropertyInfo> actPropInfoMap = skdDD.getPropertyInfoMap(
						"SKDACTIVITY", sameAsObjectName);
				MboSetInfo activitySetInfo = dd.getMboSetInfo("SKDACTIVITY");
				StringBuffer skdAttrBuf = new StringBuffer();
				StringBuffer attrBuf = new StringBuffer();
				int i = 0;
				for (Iterator<String> keyIterator = actPropInfoMap.keySet().iterator(); keyIterator.hasNext();) {
					String propertyName = keyIterator.next();
					String skdAttrName = actPropInfoMap.get(propertyName).getSKDAttrName();
					String attrName = actPropInfoMap.get(propertyName).getAttrName();
					// Mappings without a target attribute, or with a target unknown to
					// SKDACTIVITY, are left out.
					if (skdAttrName != null) {
						MboValueInfo attrInfo = activitySetInfo.getAttribute(skdAttrName);
						if (attrInfo == null)
							continue;
						// SQL Server builds pairs like skdactivity.col = table.attr for UPDATE ...
						// FROM; the other dialects build parallel target and source lists for a
						// row-value assignment. i counts kept mappings so commas go only between
						// them.
						if (dbType == 2) {
							if (i > 0) {
								attrBuf.append(", ");
							}
							attrBuf.append("skdactivity.");
							attrBuf.append(skdAttrName.toLowerCase());
							attrBuf.append(" = ");
							attrBuf.append(sameAsEntityName.toLowerCase());
							attrBuf.append(".");
							attrBuf.append(attrName.toLowerCase());
						} else {
							if (i > 0) {
								skdAttrBuf.append(", ");
								attrBuf.append(", ");
							}
							skdAttrBuf.append(skdAttrName.toLowerCase());						
							attrBuf.append(attrName);
						}
						i++;
					}
				}
				// No usable mapping for this object name: no statement is run for it.
				if (attrBuf.length() == 0) {
					continue;
				}
				StringBuffer queryBufUpdate = new StringBuffer();
				if (dbType == 2) {
					queryBufUpdate.append("update skdactivity set  ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					queryBufUpdate.append(" where ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					queryBufUpdate.append(".amcrewid = objectid and skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
				} else {
					// Example with mappings X to A and Y to B: update skdactivity set ( x, y ) =
					// (select A, B from T where amcrewid = objectid and ...) where skdprojectid =
					// ... and refobjname = ...
					queryBufUpdate.append("update skdactivity set ( ");
					queryBufUpdate.append(skdAttrBuf.toString());
					queryBufUpdate.append(" ) = (select ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName);
					queryBufUpdate.append(" where amcrewid = objectid and skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
					queryBufUpdate.append(" )");
					queryBufUpdate.append(" where skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
				}
				stmt = connection.createStatement();

				// Each object name's update is logged, timed and committed separately, so earlier
				// object names stay updated if a later one fails.
				if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufUpdate.toString());
				long startTime = System.currentTimeMillis();
				int noOfRecordsUpdated = stmt.executeUpdate(queryBufUpdate.toString());
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime-startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsUpdated) };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
				stmt.close();
				stmt = null;
				connection.commit();
			}
		} catch (Exception ex) {
			try {
				if (connection != null) 
					connection.rollback();
			} catch (Exception e) {
			}
			throw new SchedulerException("failedtopopulateactprops", ex);
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (Exception e) {}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}

	}

	/**
	 * Combines the complete where of a fresh set for objectName (its access restrictions) with the
	 * crew status restriction, and ORs together the caller's queries for that object. queryMap
	 * must hold a list for objectName, or the size call fails. The result is formatted by
	 * SqlFormat against that set, as the note below says.
	 */
	public String getCompleteQueryWhere(String objectName, HashMap<String, ArrayList<String>> queryMap) throws MXException, RemoteException {
		UserInfo userInfo = getUserInfo();
		MXServer mxServer = MXServer.getMXServer();
		MboSetRemote msr = mxServer.getMboSet(objectName, userInfo);
		String defaultCompleteWhere = msr.getCompleteWhere();
		String defaultRestrictionWhere = getDefaultRestriction(objectName);
		String allWosAccessWhere = "";
		defaultCompleteWhere = defaultCompleteWhere.trim();
		defaultRestrictionWhere = defaultRestrictionWhere.trim();
		// Both parts present are joined as (access) and (status); with no access where the status
		// restriction alone is used.
		if (defaultCompleteWhere.length() > 0) {
			allWosAccessWhere = defaultCompleteWhere;
			if (defaultRestrictionWhere.length() > 0) {
				allWosAccessWhere = "(" + allWosAccessWhere + ") and (" + defaultRestrictionWhere + ")";
			}
		} else {
			allWosAccessWhere = defaultRestrictionWhere;
		}
		StringBuffer tmpAccessBuf = new StringBuffer();
		StringBuffer tmpQueryBuf = new StringBuffer();
		ArrayList<String> queries = queryMap.get(objectName);
		int queriesListSize = queries.size();
		if (allWosAccessWhere.trim().length() > 0) {
			tmpAccessBuf.append("(");
			tmpAccessBuf.append(allWosAccessWhere);
			tmpAccessBuf.append(") ");
		}
		// Add the restrictions for the objectName to the "and part"
		if (tmpAccessBuf.length() == 0 && queriesListSize == 0) {
			tmpAccessBuf.append(" (1=2) ");
		} else {
			for (int i = 0; i < queriesListSize; i++) {
				if (i > 0) {
					tmpQueryBuf.append(" or ");
				}
				tmpQueryBuf.append("(");
				tmpQueryBuf.append(queries.get(i));
				tmpQueryBuf.append(")");
			}
			if (tmpQueryBuf.length() == 0) {
				if (tmpAccessBuf.length() > 0) {
					tmpAccessBuf.append(" and (1=2) ");
				} else
					tmpAccessBuf.append(" (1=2) ");
			} else {
				tmpAccessBuf.append(" and ( ");
				tmpAccessBuf.append(tmpQueryBuf.toString());
				tmpAccessBuf.append(" ) ");
			}
		}
		// decode the text to take care of any dates or timestamp values in the
		// complete where clause.
		tmpAccessBuf = new StringBuffer(new SqlFormat(tmpAccessBuf.toString()).format(msr.getMboSetInfo(), msr));

		return tmpAccessBuf.toString();
	}

	/**
	 * Wraps the status restriction in parentheses; objectName is not consulted, so every object
	 * gets the same crew status filter.
	 */
	public String getDefaultRestriction(String objectName) throws SchedulerException {
		StringBuffer buf = new StringBuffer();
		String statusRestriction = getDefaultStatusRestriction();
		buf.append("(");
		buf.append(statusRestriction);
		buf.append(")");
		return buf.toString();
	}

	/**
	 * Returns (status in (...)) with the external values of ACTIVE in the CREWSTATUS domain as
	 * formatted by toExternalList. The column is unqualified, so the enclosing query must have a
	 * single status column in scope.
	 */
	protected String getDefaultStatusRestriction() throws SchedulerException {
		StringBuffer restrictionBuf = new StringBuffer();
		try {
	        MaximoDD dd = MXServer.getMXServer().getMaximoDD();
			Translate translate = dd.getTranslator();
			String crewStatusInternal = "ACTIVE";
			String crewStatusList = translate.toExternalList("CREWSTATUS", crewStatusInternal);

			restrictionBuf.append("(");
			restrictionBuf.append("status in (");
			restrictionBuf.append(crewStatusList);
			restrictionBuf.append(")");
			restrictionBuf.append(")");
			return restrictionBuf.toString();
		} catch (Exception ex) {
			throw new SchedulerException("failedtogetdefaultrestriction", ex);
		}
	}

	/**
	 * Regroups a crew's direct children under group dummies: tool qualification children under an
	 * AMCREWTOOL group first, then position children under an AMCREWLABOR group. Both helpers
	 * insert their group at index 0, so the labor group ends up first. Returns the moved
	 * originals, tools before positions; an empty list when the activity is not a crew.
	 */
	public List<IlvActivity> linkChildDummyNode(MXActivity activity, MXGanttModel model, SKDAppService.ActivityData activityData) throws SchedulerException {
		List<IlvActivity> retList1 = createToolAssignmentDummyNode(activity, model, activityData);
		List<IlvActivity> retList2 = createAssignmentDummyNode(activity, model, activityData);
		List<IlvActivity> retList = new ArrayList<>();
		if (retList1 != null)
			retList.addAll(retList1);
		if (retList2 != null)
			retList.addAll(retList2);
		return retList;
	}

	/**
	 * For an AMCREW bar, collects its AMCREWLABPOS children, creates one group dummy titled from
	 * the AMCREWLABOR data group, and puts a copy of each position under it together with the
	 * position's own children. Returns the originals, or an empty list when the bar is not a crew
	 * or has no positions; any failure becomes failedtoapplyactchange.
	 */
	@SuppressWarnings("deprecation")
	private List<IlvActivity> createAssignmentDummyNode(MXActivity activity, MXGanttModel model,
			SKDAppService.ActivityData activityData) throws SchedulerException {
		List<IlvActivity> retList = new ArrayList<IlvActivity>();
		
		try {
			String objectName = (String) activity.getProperty("_OBJECTNAME");
			if (objectName != null && objectName.equalsIgnoreCase("AMCREW")) {
				// Children are collected first and the model is changed only afterwards, keeping
				// the iteration apart from the additions and removals below.
				Iterator<IlvActivity> i = model.childActivityIterator(activity);
				while (i.hasNext()) {
					MXActivity child = (MXActivity) i.next();
					if (child != null) {
						String name = (String) child.getProperty("_OBJECTNAME");
						if (name != null && name.equalsIgnoreCase("AMCREWLABPOS")) {
							retList.add(child);
						}
					}
				}
				if(retList.size() > 0){

					MXServer mxServer = MXServer.getMXServer();
					SKDAppService skdAppService = (SKDAppService) mxServer.lookup("SCHEDULER");
					Date currentDate = mxServer.getDate();
					// Data groups of this project for SKDACTIVITY; the first one named
					// AMCREWLABOR, ignoring case, supplies title and name. Without one both stay
					// empty, giving the group an id like -<crew id> and an empty title.
					TreeSet<SKDDataGroupInfo> groupInfoSet = skdAppService.getDataGroupInfoSet(getProjectMbo().getUserInfo(), getProjectMbo().getUniqueIDValue()+"", "SKDACTIVITY");
					Iterator<SKDDataGroupInfo> groupNameIterator = groupInfoSet.iterator();
					SKDDataGroupInfo assmtgroupInfo = null;
					String grpTitle = "";
					
					String grpName = "";
					while (groupNameIterator.hasNext()) {
						SKDDataGroupInfo groupInfo = groupNameIterator.next();
						if ((groupInfo == null) || (!groupInfo.getGroupName().equalsIgnoreCase("AMCREWLABOR"))) {
							continue;
						}
						assmtgroupInfo = groupInfo;						
						if(assmtgroupInfo !=null){
							grpTitle = assmtgroupInfo.getTitle();
							grpName  = assmtgroupInfo.getGroupName();
						}
							
						break;
					}
					MXActivityFactory activityFactory = skdAppService.getNewMXActivityFactoryInstance();
					// The group is a zero-length bar at the current server time; its flags mark it
					// as an authorized dummy and as the assignment group that
					// populateCrewStartAndFinish and setLaborToolInfo walk into.
					MXActivity groupDummyActivity = activityFactory.createActivity(new IlvTimeInterval(
							currentDate, currentDate));
					groupDummyActivity.setID(grpName + "-" + activity.getID());
					groupDummyActivity.setName(grpTitle);
					groupDummyActivity.setProperty("_DUMMY", Boolean.TRUE);
					groupDummyActivity.setProperty("_AUTHORIZED", Boolean.TRUE);
					groupDummyActivity.setProperty("_DATAGROUPNAME", grpName);
					groupDummyActivity.setProperty("_ASSIGNMENTDUMMY", Boolean.TRUE);
					
					model.addActivity(groupDummyActivity, activity, 0);
					Iterator<IlvActivity> actvityIterator = retList.iterator();
					while (actvityIterator.hasNext()) {
						MXActivity a = (MXActivity) actvityIterator.next();

						// The copy keeps the original's times, name and every property, then
						// records the original times and takes the crew's object id as its parent
						// object id.
						MXActivity copiedActivity = activityFactory
								.createActivity(new IlvTimeInterval(a.getStartTime(), a.getEndTime()));
						
						String name = a.getName();
								
						if(BidiUtils.isBidiEnabled())
							name = BidiUtils.applyBidiAttributes("SKDACTIVITY", "NAME", name, getUserInfo().getLangCode());
						copiedActivity.setName(name);
						// The copy reuses the original id, so the activity map entry written at
						// the end of the loop now resolves that id to the copy.
						copiedActivity.setID(a.getID());
									
						Collection<String> propertyNameColl = a.getPropertyNames();
						 Iterator<String> propertyNameIterator = propertyNameColl.iterator();
						 while(propertyNameIterator.hasNext()) {
							 String propertyNameString = propertyNameIterator.next();
							 copiedActivity.setProperty(propertyNameString, a.getProperty(propertyNameString));
						 }
						
						copiedActivity.setProperty("_ORIGINALSTARTTIME", a.getStartTime());
						copiedActivity.setProperty("_ORIGINALENDTIME", a.getEndTime());
						
						copiedActivity.setProperty("_PARENTOBJID", activity
								.getProperty("_OBJECTID"));
						
						model.addActivity(copiedActivity, groupDummyActivity);

						// move every assignment under the copied requirement; index 0 as each move removes it from a
						int noOfAssmt = model.getChildActivityCount(a);
						MXActivity childAssmt;
						for (int k = 0; k < noOfAssmt; k++) {
							childAssmt = (MXActivity) model.getChildActivity(a, 0);
							if (childAssmt != null) {
								model.removeActivity(childAssmt);
								// Each moved assignment takes the copy's object id as parent
								// object id; since all properties were copied, this is the
								// original position's id.
								childAssmt.setProperty("_PARENTOBJID", copiedActivity
										.getProperty("_OBJECTID"));
								model.addActivity(childAssmt, copiedActivity);
							}
						}
						// Lookups by the position's id now return the copy that sits under the
						// group.
						activityData.getActivityMap().put(a.getID(), copiedActivity);
					}
					return retList;
				}
			}
		} catch (Exception ex) {
			throw new SchedulerException("failedtoapplyactchange", ex);
		}
	
		return retList;
	}

	/**
	 * Tool counterpart of createAssignmentDummyNode: AMCREWTOOLSQ children of a crew are copied
	 * under one group dummy titled from the AMCREWTOOL data group, with their tool assignments
	 * moved under the copies. Same return values and error key.
	 */
	@SuppressWarnings("deprecation")
	private List<IlvActivity> createToolAssignmentDummyNode(MXActivity activity, MXGanttModel model,
			SKDAppService.ActivityData activityData) throws SchedulerException {
		List<IlvActivity> retList = new ArrayList<IlvActivity>();
		
		try {
			String objectName = (String) activity.getProperty("_OBJECTNAME");
			if (objectName != null && objectName.equalsIgnoreCase("AMCREW")) {
				Iterator<IlvActivity> i = model.childActivityIterator(activity);
				while (i.hasNext()) {
					MXActivity child = (MXActivity) i.next();
					if (child != null) {
						String name = (String) child.getProperty("_OBJECTNAME");
						if (name != null && name.equalsIgnoreCase("AMCREWTOOLSQ")) {
							retList.add(child);
						}
					}
				}
				if(retList.size() > 0){

					MXServer mxServer = MXServer.getMXServer();
					SKDAppService skdAppService = (SKDAppService) mxServer.lookup("SCHEDULER");
					Date currentDate = mxServer.getDate();
					TreeSet<SKDDataGroupInfo> groupInfoSet = skdAppService.getDataGroupInfoSet(getProjectMbo().getUserInfo(), getProjectMbo().getUniqueIDValue()+"", "SKDACTIVITY");
					Iterator<SKDDataGroupInfo> groupNameIterator = groupInfoSet.iterator();
					SKDDataGroupInfo assmtgroupInfo = null;
					String grpTitle = "";
					
					String grpName = "";
					while (groupNameIterator.hasNext()) {
						SKDDataGroupInfo groupInfo = groupNameIterator.next();
						// Only a data group named AMCREWTOOL, ignoring case, supplies the tool
						// group's name and title; otherwise both stay empty.
						if ((groupInfo == null) || (!groupInfo.getGroupName().equalsIgnoreCase("AMCREWTOOL"))) {
							continue;
						}
						assmtgroupInfo = groupInfo;						
						if(assmtgroupInfo !=null){
							grpTitle = assmtgroupInfo.getTitle();
							grpName  = assmtgroupInfo.getGroupName();
						}
							
						break;
					}
					MXActivityFactory activityFactory = skdAppService.getNewMXActivityFactoryInstance();
					MXActivity groupDummyActivity = activityFactory.createActivity(new IlvTimeInterval(
							currentDate, currentDate));
					groupDummyActivity.setID(grpName + "-" + activity.getID());
					groupDummyActivity.setName(grpTitle);
					groupDummyActivity.setProperty("_DUMMY", Boolean.TRUE);
					groupDummyActivity.setProperty("_AUTHORIZED", Boolean.TRUE);
					groupDummyActivity.setProperty("_DATAGROUPNAME", grpName);
					groupDummyActivity.setProperty("_ASSIGNMENTDUMMY", Boolean.TRUE);
					
					model.addActivity(groupDummyActivity, activity, 0);
					Iterator<IlvActivity> actvityIterator = retList.iterator();
					while (actvityIterator.hasNext()) {
						MXActivity a = (MXActivity) actvityIterator.next();

						MXActivity copiedActivity = activityFactory
								.createActivity(new IlvTimeInterval(a.getStartTime(), a.getEndTime()));
						
						String name = a.getName();
								
						if(BidiUtils.isBidiEnabled())
							name = BidiUtils.applyBidiAttributes("SKDACTIVITY", "NAME", name, getUserInfo().getLangCode());
						copiedActivity.setName(name);
						copiedActivity.setID(a.getID());
									
						Collection<String> propertyNameColl = a.getPropertyNames();
						 Iterator<String> propertyNameIterator = propertyNameColl.iterator();
						 while(propertyNameIterator.hasNext()) {
							 String propertyNameString = propertyNameIterator.next();
							 copiedActivity.setProperty(propertyNameString, a.getProperty(propertyNameString));
						 }
						
						copiedActivity.setProperty("_ORIGINALSTARTTIME", a.getStartTime());
						copiedActivity.setProperty("_ORIGINALENDTIME", a.getEndTime());
						
						copiedActivity.setProperty("_PARENTOBJID", activity
								.getProperty("_OBJECTID"));
						
						model.addActivity(copiedActivity, groupDummyActivity);

						// move every assignment under the copied requirement; index 0 as each move removes it from a
						int noOfAssmt = model.getChildActivityCount(a);
						MXActivity childAssmt;
						for (int k = 0; k < noOfAssmt; k++) {
							childAssmt = (MXActivity) model.getChildActivity(a, 0);
							if (childAssmt != null) {
								model.removeActivity(childAssmt);
								childAssmt.setProperty("_PARENTOBJID", copiedActivity
										.getProperty("_OBJECTID"));
								model.addActivity(childAssmt, copiedActivity);
							}
						}
						activityData.getActivityMap().put(a.getID(), copiedActivity);
					}
					return retList;
				}
			}
		} catch (Exception ex) {
			throw new SchedulerException("failedtoapplyactchange", ex);
		}
	
		return retList;
	}


    /**
     * Builds per-day segments for one bar against its crew record: recomputes the window, starts a
     * fresh status cache and loads segments with no parent requirement. Failures become
     * failedtoLoadActivity with the object name, language-tagged when bidi is enabled and a record
     * was given.
     */
    public  void loadActivity(MXActivity activity, String objectName,
			MboRemote mboObject) throws SchedulerException {

        UserInfo ui = null;
        try {
            if ( mboObject != null )
                ui = mboObject.getUserInfo();
			
            setActivityStartAndFinish();
            // A new cache per call means requirement statuses are recalculated for this bar
            // instead of reused from an earlier load.
            amcrewreqassignstatus = new HashMap<String, ArrayList<Boolean>>();
            loadSegmentData(activity, mboObject, null);
        } catch (Exception e) {
            Object[] params = { objectName };
            if ( BidiUtils.isBidiEnabled() && ui!=null )
                params[0] = BidiUtils.buildAndPush("", "", (String) params[0], ui.getLangCode());
            throw new SchedulerException("failedtoLoadActivity", params, e);
        }
    }
	/**
	 * Loads the application links and the labor and tool details of the crew activity.
	 */
	public void loadActivity(MXActivity activity, String objectName, MXGanttModel model) throws SchedulerException {
		try {
			
			
			getProjectMbo().getString("USEWITH");
			
			// The crew's application link map is attached before the window is computed and the
			// segments are loaded.
			setAppLinkForActivity(activity, objectName, model);
			
		    setActivityStartAndFinish();
		    
			// Unlike the record overload, an existing cache is kept, so statuses computed while
			// loading one child are reused by its siblings and later calls.
			if ( amcrewreqassignstatus == null)
			amcrewreqassignstatus = new HashMap<String, ArrayList<Boolean>>();
			
			setLaborToolInfo(activity, objectName, model);
		} catch( Exception e ) {
			Object[] params = {objectName};
			if ( BidiUtils.isBidiEnabled() && getUserInfo() != null )
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0], getUserInfo().getLangCode());
			throw new SchedulerException ( "failedtoLoadActivity", params, e );
		}
	}

	/**
	 * Attaches the AMCREW application link map to the bar and registers the same map on the model
	 * under AMCREW.
	 */
	private void setAppLinkForActivity(MXActivity activity, String objectName, MXGanttModel model) throws Exception {
		
		HashMap<String, HashMap<String, String>>	applinkMap = new HashMap();
		applinkMap = getApplinkInfo("AMCREW", "AMCREW", "AMCREW");
		activity.setProperty("_APPLINKINFO", applinkMap);
		model.setActivityApplinkList("AMCREW", applinkMap); // fill applink map in model
	}
	
	/**
	 * Returns a map from propertyName to its SKDAPPLINKAPP and SKDAPPLINKOBJ entries. A configured
	 * property with a link object uses that object and the AMCREW application; a configured
	 * property without one maps to an empty entry; an unconfigured property falls back to the
	 * default application and object name; no property map gives an empty result.
	 */
	private HashMap<String, HashMap<String, String>> getApplinkInfo(String defaultAppName, String objectName, String propertyName)
	    throws Exception {
		HashMap<String, String>	appAndObjectMap = new HashMap();
		HashMap<String, HashMap<String, String>>	applinkMap = new HashMap();
		
		SKDDD skdDD = getSKDDD();
		HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", objectName);
		if ( propertyInfoMap != null ) {
	      SKDPropertyInfo pInfo = propertyInfoMap.get(propertyName);
	      if ( pInfo != null ) {
	    		String obj = pInfo.getApplinkObject();
	   	    if ( obj != null && obj.trim().length() > 0) {
			    	appAndObjectMap.put("SKDAPPLINKOBJ", obj);
			    	appAndObjectMap.put("SKDAPPLINKAPP", "AMCREW");
	   	    }
	      } else {
		    	appAndObjectMap.put("SKDAPPLINKAPP", defaultAppName);
			    appAndObjectMap.put("SKDAPPLINKOBJ", objectName);
	      }
	      applinkMap.put(propertyName, appAndObjectMap);
		}
		return applinkMap;
	}
	
	/**
	 * Reloads the crew and loads segments for every requirement and assignment under the crew's
	 * group dummies. In the daily view (assigndays 1) it also copies craft, labor, skill, vendor,
	 * contract, tool and asset values onto the bars; effective and end dates are copied in every
	 * view.
	 */
	private  void setLaborToolInfo(MXActivity activity, String objectName, MXGanttModel model) throws Exception {
		
		// _OBJECTID must be set on the crew bar; a missing id fails the toString in the query
		// below.
		Long uid = (Long) activity.getProperty("_OBJECTID");
		MXServer mxServer = MXServer.getMXServer();
        MboSetRemote amcrewSetRemote = mxServer.getMboSet(objectName, getUserInfo());
        amcrewSetRemote.setQbeExactMatch(true);  	
        amcrewSetRemote.setQbe("AMCREWID", uid.toString()); 
        amcrewSetRemote.reset();
        MboRemote amcrew = amcrewSetRemote.getMbo(0);
        
        // Crew record gone since the chart was built: nothing is loaded.
        if (amcrew == null) {
			return;
		}
        
        HashMap<Long, MboRemote> labposmboMap = new HashMap<Long, MboRemote>(); 
        HashMap<Long, MboRemote> labormboMap = new HashMap<Long, MboRemote>();  
        HashMap<Long, MboRemote> toolsqmboMap = new HashMap<Long, MboRemote>(); 
        HashMap<Long, MboRemote> toolmboMap = new HashMap<Long, MboRemote>(); 
        
        ((AMCrew)amcrew).setCrewDate(activityStart);
        
        // Position and qualification details are shown only in the daily view, so those maps are
        // read only then; labor and tool maps are always read for their dates.
        if (assigndays == 1) {
        labposmboMap = getCrewmboMap("AMCREWLABPOS", amcrew);
		labormboMap = getCrewmboMap("AMCREWLABOR", amcrew);
		toolsqmboMap = getCrewmboMap("AMCREWTOOLSQ", amcrew);
		toolmboMap = getCrewmboMap("AMCREWTOOL", amcrew);
        } else
        {
		labormboMap = getCrewmboMap("AMCREWLABOR", amcrew);
		toolmboMap = getCrewmboMap("AMCREWTOOL", amcrew);
        }
        if (model != null) {
            int noOfChildren = model.getChildActivityCount(activity);
			for ( int i = 0; i < noOfChildren; i++) {
				MXActivity child = (MXActivity)model.getChildActivity(activity, i);
				if (child != null) {
					Boolean dummyB =  (Boolean)child.getProperty("_ASSIGNMENTDUMMY"); 
					if (dummyB != null && dummyB) {
						int noOfRequirment = model.getChildActivityCount(child);
						for (int j=0; j < noOfRequirment; j++) {
							MXActivity childRequirement = (MXActivity)model.getChildActivity(child, j);
							if (childRequirement != null) {
								// A requirement's segments are built before its assignments,
								// because loading an assignment with its requirement changes the
								// requirement's segment of the same day.
								loadSegmentData(childRequirement, amcrew, null);
								 
								if (childRequirement.getObjectName().endsWith("AMCREWLABPOS") && assigndays == 1) {
							        Long reqid = (Long)childRequirement.getProperty("_OBJECTID");
							        MboRemote reqMbo =  labposmboMap.get(reqid);
							        if (reqMbo != null) {
							        	childRequirement.setProperty("_ASSIGNMENTCRAFT", reqMbo.getString("CRAFT"));
							        	childRequirement.setProperty("_ASSIGNMENTSKILL", reqMbo.getString("SKILLLEVEL"));
							        	childRequirement.setProperty("_ASSIGNMENTVENDOR", reqMbo.getString("VENDOR"));
							        	childRequirement.setProperty("_ASSIGNMENTCONTRACTNUM", reqMbo.getString("CONTRACTNUM"));
							        }
								} else if (childRequirement.getObjectName().endsWith("AMCREWTOOLSQ") && assigndays == 1)
								{
									Long reqid = (Long)childRequirement.getProperty("_OBJECTID");
							        MboRemote reqMbo =  toolsqmboMap.get(reqid);
							        if (reqMbo != null) {
							        	childRequirement.setProperty("_ASSIGNMENTTOOL", reqMbo.getString("itemnum"));
							        }
								}
								// load the assignment details for this requirement
								
								int noOfAssmt = model.getChildActivityCount(childRequirement);
								for( int k=0; k < noOfAssmt; k++ ) {
									 
									MXActivity childAssmt = (MXActivity )model.getChildActivity(childRequirement, k);
									if(childAssmt != null) {
										// Passing the requirement lets the assignment trim, split
										// or mark the requirement's segment for the same day.
										loadSegmentData(childAssmt, amcrew, childRequirement);
										if (childAssmt.getObjectName().endsWith("AMCREWLABOR")) {
											Long assmtid = (Long)childAssmt.getProperty("_OBJECTID");
									        MboRemote assmtMbo =  labormboMap.get(assmtid);
									        if (assmtMbo != null) {
									        	if (assigndays == 1) {
									        	childAssmt.setProperty("_ASSIGNMENTCRAFT", assmtMbo.getString("CRAFT"));
									        	childAssmt.setProperty("_ASSIGNMENTLABOR", assmtMbo.getString("LABORCODE"));
									        	childAssmt.setProperty("_ASSIGNMENTSKILL", assmtMbo.getString("SKILLLEVEL"));
									        	childAssmt.setProperty("_ASSIGNMENTVENDOR", assmtMbo.getString("VENDOR"));
									        	childAssmt.setProperty("_ASSIGNMENTCONTRACTNUM", assmtMbo.getString("CONTRACTNUM"));
									        	}
									        	// Effective date is always set, even when null; the
									        	// end date is set only when present, so an
									        	// open-ended row keeps any earlier _ENDDATE.
									        	java.util.Date effectivedate = assmtMbo.getDate("EFFECTIVEDATE");
									        	java.util.Date endDate = assmtMbo.getDate("ENDDATE");
									        	childAssmt.setProperty("_EFFECTIVEDATE", effectivedate);
									        	if (endDate != null) {
									        		childAssmt.setProperty("_ENDDATE", endDate);
									        	}
									        }
										} else if (childAssmt.getObjectName().endsWith("AMCREWTOOL")) {
											Long assignid = (Long)childAssmt.getProperty("_OBJECTID");
									        MboRemote assmtMbo =  toolmboMap.get(assignid);
									        if (assmtMbo != null) {
									        	if (assigndays == 1) {
									        	childAssmt.setProperty("_ASSIGNMENTTOOL", assmtMbo.getString("itemnum"));
									        	childAssmt.setProperty("_ASSIGNMENTASSET", assmtMbo.getString("assetnum"));
									        	}
									        	java.util.Date effectivedate = assmtMbo.getDate("EFFECTIVEDATE");
									        	java.util.Date endDate = assmtMbo.getDate("ENDDATE");
									        	childAssmt.setProperty("_EFFECTIVEDATE", effectivedate);
									        	if (endDate != null) {
									        	childAssmt.setProperty("_ENDDATE", endDate);
									        	}
									        }
										}
									}
								}
							}
						}
					}
				}
			}
        }
        // The crew set is closed only when the crew was found; it is the owner of the detail sets
        // read above.
        amcrewSetRemote.close();
        amcrewSetRemote.cleanup();
	}
	
	/**
	 * Maps unique id to each record of the crew's named relationship, reading by index until
	 * getMbo returns null. Any error returns the records read so far, possibly none.
	 */
	private HashMap<Long,MboRemote > getCrewmboMap(String mboname, MboRemote amcrew) throws Exception {
		HashMap<Long,MboRemote > mboMap = new HashMap<Long,MboRemote>();
		try {
		int j=0;
    	MboSetRemote assigntoolset = amcrew.getMboSet(mboname);

        while (true) {
        MboRemote crewmbo = assigntoolset.getMbo(j);
        if (crewmbo == null ) {
        	break;
        }
        
	    mboMap.put(new Long(crewmbo.getUniqueIDValue()),crewmbo);
        j++;
        }
		} catch (Exception e) {
			
		}
        return mboMap;
	}
	
	
	/**
	 * Builds one segment per window day that has a shift on the crew's calendar, stores each
	 * segment's times, hours and status as numbered AMCREW-SEGMENT<n> properties and as
	 * SKDAMCrewSegmentInfo entries, and for assignments clips each segment to the assignment's
	 * dates and updates the parent requirement's segment of the same number.
	 */
	private void loadSegmentData(
		MXActivity activity,
		MboRemote mboObject,
		MXActivity childrequirement)
		throws Exception {

		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		getSqlLogger();

		try {
			
			
			// mboObject must be a crew record: its org, calendar and shift choose the work periods
			// for each day.
			String OrgId = mboObject.getString("ORGID");
			String Calnum = mboObject.getString("CALNUM");
			String Shiftnun = mboObject.getString("SHIFTNUM");
		
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			String projectId =
				new Long(getProjectMbo().getUniqueIDValue()).toString();
			Calendar calendar;
			int assignSeqNo ;
			
			HashMap<Integer, IlvGeneralActivity> segmentsMap = new HashMap<Integer, IlvGeneralActivity>();
			HashMap<Object, MXActivity> SegmentIdMap = new HashMap<Object, MXActivity>();
			HashMap<Integer, MXActivity> segmentInfoMap = new HashMap<Integer, MXActivity>();

			IlvGeneralActivity assignSegment;

			// _AMCREW-SEGMENTSTARTSEQ is always written as 0, and numbering starts at 0.
			String segmentIds = "0";
			int startSeqNo = 0;

			String remarks;
			String remarkTitle = null;

			String laborcraftTitle = null;
			String laborcraft = null;
			
			double shiftDuration = 8.0;
			
			Date[] shiftTime =  new Date[2];
			shiftTime[0] = null;
			shiftTime[1] = null;
			
			// The flags carry over from day to day and are only recomputed for crews, positions
			// and tool qualifications; for assignments they stay true.
			boolean QULIFIED = true;
			boolean ASSIGNED = true;
			
			assignSeqNo =startSeqNo;
			
			// One pass per window day, so assigndays 7 gives at most seven segments; days without
			// a shift produce none.
			int segmentcount = assigndays;
			
			Date activitystart = activity.getStartTime();
			Date activityend = activity.getEndTime();
						
			for (int i = 0; i < segmentcount; i++) {
				
				// Each day is activityStart plus i days with the hour set to 0; minutes and
				// seconds are left as they are, so workdate is midnight only when activityStart
				// has no minutes.
				calendar = Calendar.getInstance();
				calendar.setTime(activityStart);
				calendar.add(Calendar.DATE,i);
				
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				
				Date workdate = calendar.getTime();
				
				MboRemote workperiod = getCrewSegmnetShiftWorkingTime(workdate,OrgId,Calnum,Shiftnun,i);
				
				// No work period means no shift: shiftTime stays null, so the check below skips
				// the day and the 24 hours set here are not used.
				if(workperiod==null){
					//non scheduling calendar, 24hours
					shiftTime[0] = null;
					shiftTime[1] = null;
					shiftDuration = 24;
				}else{


					// Shift times of day are placed on the work date; an end not after the start
					// means the shift crosses midnight, e.g. 22:00 to 06:00 runs to 06:00 the next
					// day.
					shiftTime[0] = DateUtility.combineDate(workdate,workperiod.getDate("starttime"));
					
					if(workperiod.getDate("starttime").before(workperiod.getDate("endtime")))
					
						shiftTime[1] = DateUtility.combineDate(workdate,workperiod.getDate("endtime"));
					else						
						shiftTime[1] = DateUtility.addDays(DateUtility.combineDate(workdate,workperiod.getDate("endtime")),1);
					
					// Segment duration is the work period's work hours, not the distance between
					// its start and end.
					shiftDuration = workperiod.getDouble("workhours");
				}
				
				
				
				if(shiftTime[0]!=null){
					

					String remarks1 = mboObject.getString("amcrew");
					remarks = remarks1;

					remarkTitle = mboObject.getString("description");
					laborcraftTitle = activity.getName();
					laborcraft = activity.getName();

					// assignSeqNo counts only days with a shift, so segment 0 is the first working
					// day of the window, not necessarily its first day.
					SKDAMCrewSegmentInfo segInfo =
						new SKDAMCrewSegmentInfo(activity, assignSeqNo);
					segInfo.setAssignSeqNo(assignSeqNo);
					segInfo.setLaborCraftTitle(laborcraftTitle);
					segInfo.setLaborCraft(laborcraft);
					segInfo.setRemarkTitle(remarkTitle);
					
					segInfo.setDurationDurationAsDouble(shiftDuration);

					Date segmentStart = shiftTime[0];
					Date segmentEnd = shiftTime[1];
					

					String objectName =
						(String) activity.getProperty("_OBJECTNAME");
					// Assignments are clipped to their own dates within the shift. Example: shift
					// 08:00 to 16:00 and an assignment starting 10:00 that day give a segment from
					// 10:00 to 16:00.
					if (objectName != null
						&& (objectName.equalsIgnoreCase("AMCREWLABOR")
							|| objectName.equalsIgnoreCase("AMCREWTOOL") 
								|| objectName.equalsIgnoreCase("OTHERASSIGNMENT"))) {
						//clip the segment to the activity labor and activity tool period
						if(activitystart.after(shiftTime[0])){
							segmentStart =activitystart;
						}
						
						if(activityend.before(shiftTime[1])){
							segmentEnd = activityend;
						}
					
						
					} else if (objectName != null
							&& (objectName.equalsIgnoreCase("AMCREW")
								|| objectName.equalsIgnoreCase("AMCREWLABPOS") 
									|| objectName.equalsIgnoreCase("AMCREWTOOLSQ"))) {
						
						Long objectId = (Long) activity.getProperty("_OBJECTID");
						boolean[] assignstatus = new boolean[]{false, false};
						
						// Crew and requirement bars take their qualified and assigned flags from
						// getRequirementStatus for the shift's start day.
						assignstatus = getRequirementStatus(mboObject,objectName,objectId,shiftTime[0]);
						QULIFIED = assignstatus[0];
						ASSIGNED = assignstatus[1];
						
						activity.setProperty("AMCREW-SEGMENT" + assignSeqNo + "-ASSIGNED", Boolean.valueOf(ASSIGNED));
					}



					// The segment's id is its number as text and its name is the crew code.
					assignSegment =
						new IlvGeneralActivity(
							"" + assignSeqNo,
							remarks,
							segmentStart,
							segmentEnd);


					// Per segment n the bar holds AMCREW-SEGMENT<n> with n, -S and -E with the
					// times, -IS and -IE with the same times as initial values, and -D with the
					// hours; the -ASSIGNED, -SKIP, -SPLITED and -MODIFIED flags are added below.
					activity.setProperty(
						"AMCREW-SEGMENT" + assignSeqNo,
						Integer.valueOf(assignSeqNo));
					activity.setProperty(
						"AMCREW-SEGMENT" + assignSeqNo + "-S",
						assignSegment.getStartTime());
					activity.setProperty(
						"AMCREW-SEGMENT" + assignSeqNo + "-E",
						assignSegment.getEndTime());
					activity.setProperty(
						"AMCREW-SEGMENT" + assignSeqNo + "-IS",
						assignSegment.getStartTime());
					activity.setProperty(
						"AMCREW-SEGMENT" + assignSeqNo + "-IE",
						assignSegment.getEndTime());
					
					activity.setProperty(
							"AMCREW-SEGMENT" + assignSeqNo + "-D",
							Double.valueOf(shiftDuration));
					
					if (objectName != null
							&& (objectName.equalsIgnoreCase("AMCREWLABOR")
								|| objectName.equalsIgnoreCase("AMCREWTOOL")
								|| objectName.equalsIgnoreCase("OTHERASSIGNMENT"))) {
						// An assignment that lies wholly after the shift or wholly before it is
						// marked to skip this day, and the requirement is left alone.
						if((activitystart.after(shiftTime[0]) && activitystart.after(shiftTime[1])) || 
								(activityend.before(shiftTime[0]) && activityend.before(shiftTime[1]))){
							//the activity labor and tool is not valid on the day
			
							activity.setProperty(
									"AMCREW-SEGMENT" + assignSeqNo + "-SKIP",Boolean.TRUE);
							
						}else{
							
							activity.setProperty(
									"AMCREW-SEGMENT" + assignSeqNo + "-ASSIGNED", Boolean.valueOf(ASSIGNED));
							
							//update child requirement
							if(childrequirement!=null){
								
								// The requirement's segment of the same number must already exist,
								// built when the requirement itself was loaded first.
								Map<Integer, MXActivity> reqsegmentInfoMap = childrequirement.getSegmentInfoMap();
								SKDAMCrewSegmentInfo reqsegInfo = (SKDAMCrewSegmentInfo)(Object)childrequirement.getSKDSegmentInfo(assignSeqNo);

								// Partial cover trims the requirement's segment to the uncovered
								// part and appends a new assigned segment for the covered part.
								// Example: shift 08:00 to 16:00 and an assignment from 12:00 leave
								// the requirement segment at 08:00 to 12:00, unassigned, and add
								// 12:00 to 16:00 as a split segment.
								if(activitystart.after(shiftTime[0]) || activityend.before(shiftTime[1])){
									
									if(activitystart.after(shiftTime[0])){
										//override the original assignment
										childrequirement.setProperty("AMCREW-SEGMENT" + assignSeqNo + "-E",
											assignSegment.getStartTime());
										childrequirement.setProperty("AMCREW-SEGMENT" + assignSeqNo + "-IE",
											assignSegment.getStartTime());
										
										reqsegInfo.setEndDate(assignSegment.getStartTime());
										reqsegInfo.setInitialEndDate(assignSegment.getStartTime());
										
									}else{
										
										//override the original assignment
										childrequirement.setProperty("AMCREW-SEGMENT" + assignSeqNo + "-S",
											assignSegment.getEndTime());
										childrequirement.setProperty("AMCREW-SEGMENT" + assignSeqNo + "-IS",
											assignSegment.getEndTime());
										
										reqsegInfo.setStartDate(assignSegment.getEndTime());
										reqsegInfo.setInitialStartDate(assignSegment.getEndTime());
										
									}
									
									childrequirement.setProperty("AMCREW-SEGMENT" + assignSeqNo + "-SPLITED",Boolean.valueOf(false));
									reqsegInfo.setAssigned(false);
									
									((Map) reqsegmentInfoMap).put(new Integer(assignSeqNo), reqsegInfo);
									// put the segment info back into the requirement
									childrequirement.setSegmentInfoMap(reqsegmentInfoMap);
									
									// _AMCREW-SEGMENTCOUNT is the requirement's next free number,
									// written at the end of its own load; without it the trim
									// happens but no split segment is appended.
									Integer segmentCount = (Integer) childrequirement.getProperty("_AMCREW-SEGMENTCOUNT");
									
									if(segmentCount!=null){
										
										childrequirement.setProperty("_AMCREW-SEGMENTCOUNT",Integer.valueOf(segmentCount.intValue()+1));
										
										//assign new segment to requirement, with new segment remarks
										childrequirement.setProperty("AMCREW-SEGMENT" + segmentCount + "-S",
											assignSegment.getStartTime());
										childrequirement.setProperty("AMCREW-SEGMENT" + segmentCount + "-E",
											assignSegment.getEndTime());
										childrequirement.setProperty("AMCREW-SEGMENT" + segmentCount + "-IS",
											assignSegment.getStartTime());
										childrequirement.setProperty("AMCREW-SEGMENT" + segmentCount + "-IE",
											assignSegment.getEndTime());
										
										childrequirement.setProperty(
												"AMCREW-SEGMENT" + segmentCount + "-ASSIGNED",
												Boolean.valueOf(ASSIGNED));
										
										childrequirement.setProperty(
												"AMCREW-SEGMENT" + segmentCount + "-SPLITED",
												Boolean.valueOf(true));
											
										SKDAMCrewSegmentInfo newsegInfo =
											new SKDAMCrewSegmentInfo(childrequirement, segmentCount.intValue());
										newsegInfo.setAssignSeqNo(segmentCount.intValue());
										newsegInfo.setLaborCraftTitle(laborcraftTitle);
										newsegInfo.setLaborCraft(laborcraft);
										newsegInfo.setRemarkTitle(remarkTitle);
										newsegInfo.setDurationDurationAsDouble(shiftDuration);
										
										
										newsegInfo.setRemark(remarks);
										newsegInfo.setStartDate(assignSegment.getStartTime());
										newsegInfo.setEndDate(assignSegment.getEndTime());
										newsegInfo.setInitialStartDate(assignSegment.getStartTime());
										newsegInfo.setInitialEndDate(assignSegment.getEndTime());
										
										

										// The new segment copies the qualified flag of the segment
										// it was split from.
										boolean reqQulified = ((SKDAMCrewSegmentInfo)childrequirement.getSegmentInfoMap().get(assignSeqNo)).isQulified();
										newsegInfo.setQulified(reqQulified);
										newsegInfo.setAssigned(ASSIGNED);
										((Map) reqsegmentInfoMap).put(new Integer(segmentCount.intValue()), newsegInfo);

										// put the segment info back into the requirement
										childrequirement.setSegmentInfoMap(reqsegmentInfoMap);
										
									}


								}else{
									
									//the whole requirement segment is covered by the assignment
									reqsegInfo.setAssigned(true);
									((Map) reqsegmentInfoMap).put(new Integer(assignSeqNo), reqsegInfo);
									childrequirement.setSegmentInfoMap(reqsegmentInfoMap);
									childrequirement.setProperty("AMCREW-SEGMENT" + assignSeqNo + "-ASSIGNED",
										Boolean.valueOf(true));
									childrequirement.setProperty("AMCREW-SEGMENT" + assignSeqNo + "-SPLITED",
										Boolean.valueOf(true));
								}
								
								
							}

						}
					}
					
					// The stored times are the clipped ones; the qualified and assigned flags are
					// those in effect after the branches above.
					segInfo.setRemark(remarks);
					segInfo.setStartDate(assignSegment.getStartTime());
					segInfo.setEndDate(assignSegment.getEndTime());
					segInfo.setInitialStartDate(
						assignSegment.getStartTime());
					segInfo.setInitialEndDate(assignSegment.getEndTime());
					segInfo.setQulified(QULIFIED);
					segInfo.setAssigned(ASSIGNED);
					
					activity.setProperty(
						"AMCREW-SEGMENT" + assignSeqNo + "-MODIFIED",
						Boolean.valueOf(false));

					segmentsMap.put(new Integer(assignSeqNo),assignSegment);
					((HashMap) segmentInfoMap).put(new Integer(assignSeqNo),segInfo);

					// Advances only for days that produced a segment, keeping the numbers dense.
					assignSeqNo = assignSeqNo + 1;

				}
				
			}

			// Total segment count, which also serves as the next free number when assignments
			// split this bar's segments.
			activity.setProperty("_AMCREW-SEGMENTCOUNT", new Integer(assignSeqNo));
			activity.setProperty("_AMCREW-SEGMENTSTARTSEQ", segmentIds);

			activity.setSegmentInfoMap(segmentInfoMap);


		} catch (Exception e) {
			throw e;
		} finally {
			// clean up
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}// end loadSegmentData




	/**
	 * Counts crews that pass the org, filter and status checks and have no crew row in this
	 * project yet, i.e. what the crew insert would add; 0 for non-crew projects and for an empty
	 * queryMap. The query runs once per object name and count keeps the last result.
	 */
	public int activityRecordCount(HashMap<String, ArrayList<String>> queryMap)
		throws SchedulerException {
		int count = 0;

		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;

		try {
			String useWith = getProjectMbo().getString("USEWITH");
			if (useWith != null
				&& !useWith.equals("CGRPASSIGN")) {
				return count;
			}
			String projectId =
				new Long(getProjectMbo().getUniqueIDValue()).toString();

			MXServer mxServer = MXServer.getMXServer();
			MaximoDD maximoDD = mxServer.getMaximoDD();

			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			String orgQuery = this.getOrgQuery();

			StringBuffer queryBufCreate = new StringBuffer();

			queryBufCreate.append("select count(*) ");
			queryBufCreate.append("from amcrew ");
			queryBufCreate.append("where ");
			if (orgQuery != null) {
				queryBufCreate.append(orgQuery);
			}
			StringBuffer queryBuf1 = new StringBuffer();
			Iterator<String> objNameIterator = queryMap.keySet().iterator();
			while (objNameIterator.hasNext()) {
				String objectName = objNameIterator.next();
				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();
				String tmpAccessBuf =
					getCompleteQueryWhere(objectName, queryMap);
				if (queryBuf1.length() > 0) {
					queryBuf1.append(" union ");
				}
				queryBuf1.append("(");
				queryBuf1.append(tmpAccessBuf);
				queryBuf1.append(")");

				if (queryBuf1.length() > 0) {
					queryBufCreate.append(" and (");
					queryBufCreate.append(queryBuf1);
					queryBufCreate.append(" )");
				} else {
					queryBufCreate.append(" and (1=2)");
				}

				queryBufCreate.append(" and ( ");
				queryBufCreate.append(" ( ");
				queryBufCreate.append(this.getDefaultStatusRestriction());
				queryBufCreate.append(" ) ) ");
				queryBufCreate.append(
					" and (amcrew.amcrewid not in (select objectid from skdactivity where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = '");
				queryBufCreate.append("AMCREW");
				queryBufCreate.append("'))");

				stmt = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufCreate.toString());
				}
				long startTime = System.currentTimeMillis();
				ResultSet rs = stmt.executeQuery(queryBufCreate.toString());
				// The count query returns one row, so the loop leaves count at that value.
				while (rs.next()) {
					count = rs.getInt(1);
				}
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object[] params =
						new Object[] {
							userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection),
							projectId,
							timeTaken,
							count };
					SKDAppService.logDebugStatementForInfo(
						sqlLogger,
						"actcount",
						params);
				}
				SKDAppService.logDebugStatementForTime(
					sqlLogger,
					userInfo,
					connection,
					projectId,
					timeTaken,
					queryBufCreate.toString());
			}
		} catch (Throwable ex) {
			throw new SchedulerException("failedtopopulateactivities", ex);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
		return count;
	}

	/**
	 * Wraps applyAssignmentChanges; that method turns most failures into warnings itself, and
	 * anything that still escapes becomes failedtosaveactivities.
	 */
	public void saveActivities(IlvGeneralActivity activity, MXTransaction txn)
		throws SchedulerException {
		try {
			applyAssignmentChanges(activity,txn);

		} catch (Throwable ex) {
			throw new SchedulerException("failedtosaveactivities", ex);
		}
	}

    /**
     * This method takes the assignments from the Scheduling Chart
     *  and updates them in the back end.
     */
    public void applyAssignmentChanges(IlvGeneralActivity activity, MXTransaction txn) throws Exception
    {
        // Only crew projects write back; a null USEWITH counts as crew assignment.
        String useWith = getProjectMbo().getString("USEWITH");
        if ((useWith!=null)&&!(useWith.equals("CGRPASSIGN")))
        {
            return;
        }
        // The interactive flag is saved and switched off for the save, and finally restores it on
        // every path, early returns included.
        boolean userInt = getUserInfo().isInteractive();

        MboSetRemote assignset = null;
        String amcrew = null;
        String position = null;
	String laborCode = null;
	String craftId = null;
        String toolseq = null;
        String assetnum = null;
        String siteid = null;
        String toolitem = null;
	String setid = null;
        boolean splited = false;
        boolean fromrequirement = true;
        MboSetRemote crewset = null;
	// Per-thread map shared across calls: crew sets opened here are cached by crew id, so all
	// edits of one crew within the thread go through one set and one transaction.
	Map<Object,Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();
        Map<Long,MboSetRemote> activityMap = (Map<Long,MboSetRemote>)dataManagerMap.get("CrewActivityDataManager-assignmentmap");

        try
        {
            getUserInfo().setInteractive(false);
                           
            // _REFOBJECTNAME selects the kind of edit; any other kind leaves crewset null and
            // nothing is saved.
            String refObjectName = (String)activity.getProperty("_REFOBJECTNAME");
 
            if (refObjectName == null)
                return;
            
            //If assignment comes from requirement or crew
            if (refObjectName.equalsIgnoreCase("AMCREWLABPOS") || 
                refObjectName.equalsIgnoreCase("AMCREWTOOLSQ") || 
                refObjectName.equalsIgnoreCase("AMCREWLABOR") || 
                refObjectName.equalsIgnoreCase("AMCREWTOOL"))	   
            {
                String parentAssignmentId = (String)activity.getProperty("_PARENTASSIGNMENT");
                String assignmentFlag = (String)activity.getProperty("_ASSIGNMENTFLAG");
                Long objectId = (Long)activity.getProperty("_OBJECTID");
                Long parentObjectId = (Long)activity.getProperty("_PARENTOBJID");

                //If the parent object is not available skip
                if (parentObjectId == null)
                    return;

                // The resource the bar was dropped on, as an id and a type; the code below handles
                // the types CRAFT, LABOR, TOOLITEM and ASSET.
                String resId = (String)activity.getProperty("_ASSIGNMENTRESID");
                String resobj = (String)activity.getProperty("_ASSIGNMENTRESREFOBJ");
		String reassignCraft = (String)activity.getProperty("_REASSIGNMENTCRAFT");
		String reassignLabor = (String)activity.getProperty("_REASSIGNMENTLABOR");
		String reassignSkill = (String)activity.getProperty("_REASSIGNMENTSKILL");
		String reassignVendor = (String)activity.getProperty("_REASSIGNMENTVENDOR");
		String reassignContract = (String)activity.getProperty("_REASSIGNMENTCONTRACTNUM");
                String reassignTool = (String)activity.getProperty("_REASSIGNMENTTOOL");
                String reassignAsset = (String)activity.getProperty("_REASSIGNMENTASSET");

                if (getSqlLogger().isInfoEnabled())
                    getSqlLogger().info("Assignment save, Flag: " + assignmentFlag + " assignment " + activity.getID() + " Parent Assignment: " + parentAssignmentId + " Object Id: " + objectId + " Parent Object Id: " + parentObjectId + " Resource Id: " + resId + " Resource object:" + resobj);

                // Names follow the insert formats: tools toolseq/itemnum/assetnum/siteid and labor
                // position/craft/laborcode. A name without a slash makes substring throw, and the
                // edit ends as a warning.
                String name = activity.getName();

                // tool assignment (AMCREWTOOL or AMCREWTOOLSQ)
                if (!refObjectName.equalsIgnoreCase("AMCREWLABOR") && !refObjectName.equalsIgnoreCase("AMCREWLABPOS"))
                {
                    // Example: T1/ITEM1/A1/SITE1 gives tool sequence T1, item ITEM1, asset A1 and
                    // site SITE1; T1/ITEM1 gives the item and no asset.
                    int firstIndex = name.indexOf("/");
                    toolseq = name.substring(0, firstIndex);
                    String tempname = name.substring(firstIndex + 1);
                    firstIndex = tempname.indexOf("/");
                    if (firstIndex > 0)
                    {
                        toolitem = tempname.substring(0 , firstIndex);
                        tempname = tempname.substring(firstIndex + 1);
                        firstIndex = tempname.indexOf("/");
                        if (firstIndex > 0)
                        {
                            assetnum = tempname.substring(0 , firstIndex);
                            siteid = tempname.substring(firstIndex + 1);
                        }
                        else
                            assetnum = tempname;
                    }
                    else
                        toolitem = tempname;
                }
                // labor assignment (AMCREWLABOR or AMCREWLABPOS)
                else
                {
                    // Example: P1/CRAFT1/L1 gives position P1, craft CRAFT1 and labor L1;
                    // P1/CRAFT1 leaves the labor code null.
                    int firstIndex = name.indexOf("/");
                    position = name.substring(0, firstIndex);
                    String tempname = name.substring(firstIndex + 1);
                    firstIndex = tempname.indexOf("/");
                    if (firstIndex > 0)
                    {
                        craftId = tempname.substring(0 , firstIndex);
                        laborCode = tempname.substring(firstIndex + 1);
                    }
                    else
                        craftId = tempname;
                }

                // Assignment bars, as opposed to requirement bars, are handled here:
                // fromrequirement becomes false and parentObjectId is replaced by the owning
                // crew's id.
                if ((refObjectName != null) && refObjectName.equalsIgnoreCase("AMCREWLABOR") || refObjectName.equalsIgnoreCase("AMCREWTOOL"))
                {                
                     fromrequirement = false;
                     // Dropped on a craft or a tool item: the crew is reached through the
                     // assignment row's own AMCREW relationship.
                     if (resobj != null && (resobj.equals("CRAFT") || resobj.equals("TOOLITEM")))
                     {
                          if (refObjectName.equalsIgnoreCase("AMCREWLABOR"))
                          {
                              MboSetRemote crewlabset = MXServer.getMXServer().getMboSet("AMCREWLABOR", getUserInfo());
                              crewlabset.setQbe("AMCREWLABORID", objectId + "");
                              crewlabset.reset();
                              MboRemote amcrewlab = crewlabset.getMbo(0);
                              if (amcrewlab == null)
                                  return;
                              MboRemote amcrewmbo = amcrewlab.getMboSet("AMCREW").getMbo(0);
                              if (amcrewmbo == null)
                                  return;
                              parentObjectId = amcrewmbo.getUniqueIDValue();
                          }
                          else
                          {
                              MboSetRemote crewtoolset = MXServer.getMXServer().getMboSet("AMCREWTOOL", getUserInfo());
                              crewtoolset.setQbe("AMCREWTOOLID", objectId + "");
                              crewtoolset.reset();
                              MboRemote amcrewtool = crewtoolset.getMbo(0);
                              if (amcrewtool == null)
                                  return;
                              MboRemote amcrewmbo = amcrewtool.getMboSet("AMCREW").getMbo(0);
                              if (amcrewmbo == null)
                                  return;
                              parentObjectId = amcrewmbo.getUniqueIDValue();
                          }
                     }
                     else
                     {
                          // Otherwise the crew is reached from the parent requirement row, looked
                          // up by parentObjectId, through an ad hoc relationship named after crew
                          // and org that selects the crew by code and org.
                          if (refObjectName.equalsIgnoreCase("AMCREWLABOR"))
                          {
                              MboSetRemote crewlabset = MXServer.getMXServer().getMboSet("AMCREWLABPOS", getUserInfo());
                              crewlabset.setQbe("AMCREWLABPOSID", parentObjectId + "");
                              crewlabset.reset();
                              MboRemote amcrewlab = crewlabset.getMbo(0);
                              if (amcrewlab == null)
                                  return;

                              SqlFormat sqf = new SqlFormat("amcrew=:1 and orgid=:2");
                              sqf.setObject(1, "AMCREW", "AMCREW", amcrewlab.getString("amcrew"));
                              sqf.setObject(2, "AMCREW", "ORGID", amcrewlab.getString("orgid"));
                              MboRemote amcrewmbo = amcrewlab.getMboSet("$AMCREWLABPOS" + amcrewlab.getString("amcrew") + amcrewlab.getString("orgid"), "AMCREW", sqf.format()).getMbo(0);
                              if (amcrewmbo == null)
                                  return;
                              parentObjectId = amcrewmbo.getUniqueIDValue();
                          }
                          else
                          {
                              MboSetRemote crewtoolset = MXServer.getMXServer().getMboSet("AMCREWTOOLSQ", getUserInfo());
                              crewtoolset.setQbe("AMCREWTOOLSQID", parentObjectId + "");
                              crewtoolset.reset();
                              MboRemote amcrewtool = crewtoolset.getMbo(0);
                              if (amcrewtool == null)
                                  return;

                              SqlFormat sqf = new SqlFormat("amcrew=:1 and orgid=:2");
                              sqf.setObject(1, "AMCREW", "AMCREW", amcrewtool.getString("amcrew"));
                              sqf.setObject(2, "AMCREW", "ORGID", amcrewtool.getString("orgid"));
                              MboRemote amcrewmbo = amcrewtool.getMboSet("$AMCREWLABPOS" + amcrewtool.getString("amcrew") + amcrewtool.getString("orgid"), "AMCREW", sqf.format()).getMbo(0);
                              if (amcrewmbo == null)
                                  return;
                              parentObjectId = amcrewmbo.getUniqueIDValue();
                          }
                     }
                }

                // 1 = add, 2 = modify, 3 = remove, 4 = added and deleted again
                int intFlag = 2;
                // A null flag means modify. An updated bar becomes an add when it comes from a
                // requirement, a modify when dropped on a labor or asset resource, and a remove
                // when dropped on a craft or tool item.
                if (assignmentFlag != null)
                {
                    if (assignmentFlag.equalsIgnoreCase("_ASSIGNMENTADDED"))
                    {
                        intFlag = 1;
                    }
                    else if (assignmentFlag.equalsIgnoreCase("_ASSIGNMENTUPDATED"))
                    {
                        if (fromrequirement)
                            intFlag = 1;
                        else if (!resobj.equals("CRAFT") && !resobj.equals("TOOLITEM"))
                            intFlag = 2;
                        else
                            intFlag = 3;
                    }
                    else if (assignmentFlag.equalsIgnoreCase("_ASSIGNMENTDELETED"))
                    {
                        intFlag = 3;
                    }
                    else if (assignmentFlag.equalsIgnoreCase("_ASSIGNMENTNEWDELETED"))
                    {
                        intFlag = 4;
                    }
                }

                //assignment was created and already deleted, so don't do anything
                if (intFlag == 4)
                    return;

                String puidStr = null;
                // For a parent id such as AMCREWLABPOS_42_ORG1 the text between the first two
                // underscores, 42, is taken, and the bar is marked as split from a larger
                // assignment.
                if (parentAssignmentId != null && parentAssignmentId.trim().length() > 0)
                {
                    int firstIndex = parentAssignmentId.indexOf("_");
                    String idStr = parentAssignmentId.substring(firstIndex + 1);
                    firstIndex = idStr.indexOf("_");
                    puidStr = idStr.substring(0, firstIndex);
                    splited = true;
                }

                // Counts the parts of the resource id split on underscores, e.g. L1_CRAFT1_ORG1
                // gives 3. Only ids of three or four parts are parsed; any other id falls back to
                // the reassignment properties.
                int underscoreCount = 0;
                if (resId != null && resId.trim().length() > 0)
                {
                    underscoreCount = resId.split("_").length;
                }

                if (underscoreCount == 3 || underscoreCount == 4)
                {
		    String idStr = resId;
                    int firstIndex = resId.indexOf("_");
                    // For LABOR the first part is the labor code; for ASSET the first part is the
                    // asset number and the second the site.
                    if (resobj != null && !resobj.equalsIgnoreCase("CRAFT") && !resobj.equalsIgnoreCase("TOOLITEM"))
                    {
                        if (resobj.equalsIgnoreCase("LABOR"))
                        {
                            if (firstIndex > 0)
                                laborCode = resId.substring(0, firstIndex);
			}
                        else
                        {
                            if (firstIndex > 0)
                            {
                                assetnum = resId.substring(0, firstIndex);
				idStr = resId.substring(firstIndex+1);
				firstIndex = idStr.indexOf("_");
				if (firstIndex > 0)
				    siteid = idStr.substring(0, firstIndex);
                            }
			}
				
                    }
		    // The part after the first underscore is then examined. Example: L1_CRAFT1_ORG1
		    // dropped on LABOR gives labor L1 and craft CRAFT1; A1_SITE1_ITEM1_SET1 dropped on
		    // ASSET gives asset A1, site SITE1, item ITEM1 and item set SET1.
		    idStr = idStr.substring(firstIndex+1);		
		    firstIndex = idStr.indexOf("_");
		    if (firstIndex > 0 && resobj != null)
		    {
                        if (resobj.equalsIgnoreCase("CRAFT") || resobj.equalsIgnoreCase("LABOR"))
			{
                            craftId = idStr.substring(0, firstIndex);
                        }
			else if (resobj.equalsIgnoreCase("TOOLITEM") || resobj.equalsIgnoreCase("ASSET"))
			{
			    if (underscoreCount == 4)
			    {
				toolitem = idStr.substring(0, firstIndex);
                                setid = idStr.substring(firstIndex+1);
			    }
			    else
			    {
				// With three parts the item and item set come from the ASSET record for the asset
				// and site, read as the system user; no record leaves them as parsed before.
				MboSetRemote assetSet = MXServer.getMXServer().getMboSet("ASSET", MXServer.getMXServer().getSystemUserInfo());
                                SqlFormat sqf = new SqlFormat("assetnum=:1 and siteid=:2");
                                sqf.setObject(1, "ASSET", "ASSETNUM", assetnum);
                                sqf.setObject(2, "ASSET", "SITEID", siteid);
                                assetSet.setWhere(sqf.format());
				assetSet.reset();
				if (!assetSet.isEmpty())
				{
				    MboRemote asset = assetSet.getMbo(0);
				    toolitem = asset.getString("itemnum");
				    setid = asset.getString("itemsetid");
				}				
			    }
			}
		    }			
                }
                else
                {
                    // no parsable resource id, take the reassigned craft/labor or tool/asset
                    if (reassignCraft != null && reassignCraft.trim().length() > 0)
                    {
                        craftId = reassignCraft;
                        if (reassignLabor != null && reassignLabor.trim().length() > 0)
                            laborCode = reassignLabor;
                    }
                    else if (reassignTool != null && reassignTool.trim().length() > 0)
                    {
                        toolitem = reassignTool;
                        if (reassignAsset != null && reassignAsset.trim().length() > 0)
                            assetnum = reassignAsset;
                    }
                }

                // At least one update must have data. A change that comes from a requirement also
                // needs a labor code for labor, or an asset for tools; otherwise nothing is
                // written.
                boolean laborCraftUpdate = true, 
                        toolitemassetUpdate = true;

                // check to do craft, laborcode update
                if ((laborCode == null || laborCode.trim().length()==0) && (craftId == null || craftId.trim().length()==0))
                    laborCraftUpdate = false;
                else
                    if (fromrequirement && (laborCode == null || laborCode.trim().length()==0))
                        return;
                        
                // check to do toolitem, asset update
                if ((assetnum == null || assetnum.trim().length()==0) && 
                    (toolitem == null || toolitem.trim().length()==0))
                    toolitemassetUpdate = false;
                else
                    if (fromrequirement && (assetnum == null || assetnum.trim().length()==0))
                        return;
                        
                if (!laborCraftUpdate && !toolitemassetUpdate)
                    return;
	        
	        // The first use of a crew id opens its set and moves it into the caller's transaction,
	        // so its save joins that transaction; later edits for the same crew reuse the cached
	        // set.
	        if (activityMap == null)
	            activityMap = new HashMap<Long,MboSetRemote>();
	        crewset = activityMap.get(parentObjectId);
	        if (crewset == null)
	        {
                    //Get the crew that is the parent
		    crewset = MXServer.getMXServer().getMboSet("AMCREW", getUserInfo());
                    crewset.setQbe("AMCREWID", parentObjectId + "");
                    crewset.reset();
		    if (txn != null)
		    {
			// The set is detached from its own transaction before joining txn, so it is saved only
			// through txn.
			crewset.getMXTransaction().remove(crewset);
			crewset.setMXTransaction(null);
			crewset.setMXTransaction(txn);
		    }
		    activityMap.put(parentObjectId,crewset);
		    dataManagerMap.put("CrewActivityDataManager-assignmentmap",activityMap);		  
                }

                MboRemote crew = crewset.getMbo(0);
                if (crew == null)
                    return;
                // The project becomes the set's owner before the helper methods add rows through
                // it.
                crewset.setOwner(getProjectMbo());	   
                amcrew = crew.getString("amcrew");

		// Labor wins when both labor and tool values were parsed; assignset is the crew's labor or
		// tool relationship set that the helpers cast and add to.
		if (laborCraftUpdate)
		{		    
                    assignset = crew.getMboSet("AMCREWLABOR");
		}
		else if (toolitemassetUpdate)
		{
                    assignset = crew.getMboSet("AMCREWTOOL");
		}            

                if (getSqlLogger().isInfoEnabled())
                    getSqlLogger().info("Crew Assignment save duration, assignment " + activity.getID() + " start date: " + activity.getStartTime() + " end date: " + activity.getEndTime() + " laborcode: " + laborCode + " craft: " + craftId);

                // Dates come from the first segment's properties, not from the bar's start and
                // end; missing properties give null dates.
                Date fromDateTime = (Date)activity.getProperty("AMCREW-SEGMENT0-S");
                Date toDateTime = (Date)activity.getProperty("AMCREW-SEGMENT0-E");
                String orgId = crew.getString("orgid");
                // if assignment was added then create labor or tool info in crew
                if (intFlag == 1)
                {
                    // An add on a split bar only replaces the original labor or asset, and only
                    // when the new one differs; an add on a whole bar creates a new crew row.
                    if (splited)
		    {
                        if (laborCraftUpdate)
			{
			    String origLaborCode = (String)activity.getProperty("_ASSIGNMENTLABOR");
			    if (origLaborCode != null && !origLaborCode.equals("") && !origLaborCode.equals(laborCode))
				replaceAMCrewLabor(position, origLaborCode, laborCode, craftId, reassignSkill, reassignVendor , reassignContract, orgId, crew, fromDateTime, toDateTime, assignset);
			}
			else if (toolitemassetUpdate)
			{
			    String origAsset = (String)activity.getProperty("_ASSIGNMENTASSET");
			    if (origAsset != null && !origAsset.equals("") && !origAsset.equals(assetnum))
			        replaceAMCrewTool(amcrew, toolseq, origAsset, assetnum, siteid, toolitem, setid, crew, fromDateTime, toDateTime, assignset);
			}
		    }
                    else
		    {
			// Whole-bar add: a new labor or tool row for the segment dates is created through the
			// unrestricted relationship.
			if (laborCraftUpdate)           
			    createAMCrewLabor(position, laborCode, craftId, reassignSkill, reassignVendor , reassignContract, orgId, crew, fromDateTime, toDateTime, assignset);
			else if (toolitemassetUpdate)
			    createAMCrewTool(amcrew, toolseq, assetnum, siteid, toolitem, setid, crew, fromDateTime, toDateTime, assignset);
		    }
                }
                // if the assignment was updated then modify labor or tool info in crew
                else if (intFlag == 2)
                {
                    if (splited) //This is a labor or tool that was added in the middle
		    {
                        if (laborCraftUpdate)
		        {
		            String origLaborCode = (String)activity.getProperty("_ASSIGNMENTLABOR");
			    if (origLaborCode != null && !origLaborCode.equals("") && !origLaborCode.equals(laborCode))
		                replaceAMCrewLabor(position, origLaborCode, laborCode, craftId, reassignSkill, reassignVendor , reassignContract, orgId, crew, fromDateTime, toDateTime, assignset);
		        }
		        else if (toolitemassetUpdate)
			{
			    String origAsset = (String)activity.getProperty("_ASSIGNMENTASSET");
			    if (origAsset != null && !origAsset.equals("") && !origAsset.equals(assetnum))
			        replaceAMCrewTool(amcrew, toolseq, origAsset, assetnum, siteid, toolitem, setid, crew, fromDateTime, toDateTime, assignset);
			}			    		    
                    }
		    else //this is a whole labor or tool where the person or tool was replaced by someone else
		    {
                        if (laborCraftUpdate)
				{
				    String origLaborCode = (String)activity.getProperty("_ASSIGNMENTLABOR");
				    if (origLaborCode != null && !origLaborCode.equals("") && !origLaborCode.equals(laborCode))
                                        replaceAMCrewLabor(position, origLaborCode, laborCode, craftId, reassignSkill, reassignVendor , reassignContract, orgId, crew, fromDateTime, toDateTime, assignset);
				}
				else if (toolitemassetUpdate)
				{
				    String origAsset = (String)activity.getProperty("_ASSIGNMENTASSET");
				    if (origAsset != null && !origAsset.equals("") && !origAsset.equals(assetnum))
			                replaceAMCrewTool(amcrew, toolseq, origAsset, assetnum, siteid, toolitem, setid, crew, fromDateTime, toDateTime, assignset);
				}
		    }
                }
                // if the assignment was deleted then remove labor or tool info
                else if (intFlag == 3)
                {
                    // Removal ends the labor or tool assignment using the segment's start and end
                    // dates.
                    if (laborCraftUpdate)
                        removeAMCrewLabor(laborCode, craftId, reassignSkill, reassignVendor, reassignContract, orgId, crew, fromDateTime, toDateTime, assignset);
                    else if (toolitemassetUpdate)
                        removeAMCrewTool(amcrew, toolseq, assetnum, siteid, toolitem, setid, crew, fromDateTime, toDateTime, assignset);
                }
            }            
            // Save is reached only when no early return fired. Returns inside the try skip the
            // save but still restore the interactive flag in finally. crewset is null here only
            // for an unhandled reference object name, and then nothing is saved.
            if (crewset != null)
                crewset.save();
        }
        catch (Throwable t)
        {
            // Failures do not propagate. They become a warning on the user's connection so the
            // rest of the schedule can still be applied. If the failure came before assignset was
            // set, assignset is null and the labor form of the warning is used.
            t.printStackTrace();
            if (assignset != null)
                assignset.setFlag(8L, true);

            // Warning parameters: project name, crew, then position, craft and labor, or for tool
            // sets tool sequence, item and asset.
            Object[] params = new Object[]
                {getProjectMbo().getString("NAME"), amcrew, position, craftId, laborCode};
            if (assignset != null && assignset.isBasedOn("AMCREWTOOL"))
            {
                params[2] = toolseq;
                params[3] = toolitem;
                params[4] = assetnum;
            }
            
            if (BidiUtils.isBidiEnabled() && assignset != null)
            {
                params[0] = BidiUtils.buildAndPush(
                    getProjectMbo().getThisMboSet().getMboSetInfo(), "NAME", (String)params[0], 
                getProjectMbo().getUserInfo().getLangCode());
                params[1] = BidiUtils.buildAndPush(
                    assignset.getMboSetInfo(), "amcrew", (String)params[1], 
                getProjectMbo().getUserInfo().getLangCode());
                if (assignset.isBasedOn("AMCREWLABOR"))
                {
                    params[2] = BidiUtils.buildAndPush(
                        assignset.getMboSetInfo(), "POSITION", (String)params[2], 
                    getProjectMbo().getUserInfo().getLangCode());
                    params[3] = BidiUtils.buildAndPush(
                        assignset.getMboSetInfo(), "CRAFT", (String)params[3], 
                    getProjectMbo().getUserInfo().getLangCode());
                    params[4] = BidiUtils.buildAndPush(
                        assignset.getMboSetInfo(), "LABORCODE", (String)params[4], 
                    getProjectMbo().getUserInfo().getLangCode());
                }
                else
                {
                    params[2] = BidiUtils.buildAndPush(
                        assignset.getMboSetInfo(), "TOOLSEQ", (String)params[2], 
                    getProjectMbo().getUserInfo().getLangCode());
                    params[3] = BidiUtils.buildAndPush(
                        assignset.getMboSetInfo(), "ITEMNUM", (String)params[3], 
                    getProjectMbo().getUserInfo().getLangCode());
                    params[4] = BidiUtils.buildAndPush(
                        assignset.getMboSetInfo(), "ASSETNUM", (String)params[4], 
                    getProjectMbo().getUserInfo().getLangCode());
                }
            }
            
            if (getSqlLogger().isErrorEnabled())
            {
                getSqlLogger().error(t);
            }
            MXException mxexcept = null;
            // The labor warning is also used when the failure came before the set was chosen.
            if (assignset == null || assignset.isBasedOn("AMCREWLABOR"))
                mxexcept = new SchedulerException("crewlaborassignmentskip", params, t);
            else
                mxexcept = new SchedulerException("crewtoolassignmentskip", params, t);
            MXServer.getMXServer().addWarning(mxexcept, getProjectMbo().getUserInfo().getConnectionKey());
        }
        finally
        {
            getUserInfo().setInteractive(userInt);
        }
    }

    /**
     * This method creates labor details in crew
     *  when assignment has been created in the schedule
     */
    public void createAMCrewLabor(String position, String laborCode, String craft, String skillLevel, String vendor,
                String contractNum, String orgId, MboRemote amCrew, Date fromDateTime, Date toDateTime, MboSetRemote AssignSet) throws MXException, RemoteException
    {
            // Builds a temporary row in AMCREWLABUNRESTRICTED with the new labor's values, lets
            // the crew labor set create the real row from it and saves that set; the return date
            // is the end date.
            AMCrewLaborSetRemote amCrewLabSet = (AMCrewLaborSetRemote)AssignSet;
            //get in the unrestricted
            MboRemote unrestrictedMbo = amCrew.getMboSet("AMCREWLABUNRESTRICTED").add(2L);
            unrestrictedMbo.setValue("position", position, 2L);
            unrestrictedMbo.setValue("craft", craft, 2L);
            unrestrictedMbo.setValue("skilllevel", skillLevel, 2L);
            unrestrictedMbo.setValue("laborcode", laborCode, 2L);
            unrestrictedMbo.setValue("vendor", vendor, 2L);
            unrestrictedMbo.setValue("contractnum", contractNum, 2L);
            unrestrictedMbo.setValue("effectivedate", fromDateTime, 2L);
            unrestrictedMbo.setValue("enddate", toDateTime, 2L);
            unrestrictedMbo.setValue("returndate", toDateTime, 2L);
            amCrewLabSet.createAMCrewLabor(unrestrictedMbo, amCrew, false);
            amCrewLabSet.save();
    }



	/**
	 * Describes the replacement in a temporary unrestricted row, with the original labor in
	 * laborcode and the new one in tolaborcode, asks the labor set to end the original with reason
	 * reptemplabor, then creates the replacement on the set that call returns and saves it.
	 */
	public void replaceAMCrewLabor(String position, String laborCode, String toLaborCode, String craft,
			String skillLevel, String vendor, String contractNum, String orgId, MboRemote amCrew, Date fromDateTime,
			Date toDateTime, MboSetRemote AssignSet) throws MXException, RemoteException {

		AMCrewLaborSet amCrewLabSet = (AMCrewLaborSet) AssignSet;

		MboSetRemote amCrewLabUnrestrictedSet = amCrew.getMboSet("AMCREWLABUNRESTRICTED");

		MboRemote tempAmCrewLabMbo = amCrewLabUnrestrictedSet.add(2L);
		tempAmCrewLabMbo.setValue("position", position, 3L);
		tempAmCrewLabMbo.setValue("craft", craft, 11L);
		tempAmCrewLabMbo.setValue("laborcode", laborCode, 11L);
		tempAmCrewLabMbo.setValue("skilllevel", skillLevel, 11L);
		tempAmCrewLabMbo.setValue("vendor", vendor, 11L);
		tempAmCrewLabMbo.setValue("contractnum", contractNum, 11L);
		tempAmCrewLabMbo.setValue("tolaborcode", toLaborCode, 11L);
		tempAmCrewLabMbo.setValue("effectivedate", fromDateTime, 11L);
		tempAmCrewLabMbo.setValue("enddate", toDateTime, 11L);

		MboSetRemote replacedMboSet = amCrewLabSet.removeLaborAssignment(tempAmCrewLabMbo, amCrew, "reptemplabor");

		String replaceLaborReason = "reptemplabor";

		((AMCrewLaborSet) replacedMboSet).createAMCrewLabor(tempAmCrewLabMbo, amCrew, false, replaceLaborReason);
		replacedMboSet.save(1L);

	}

	/**
	 * Ends a labor assignment: effective, end and original end dates all take the first date and
	 * the return date the second. applyAssignmentChanges passes the first segment's start and end.
	 */
	public void removeAMCrewLabor(String laborCode, String craft, String skillLevel, String vendor, String contractNum,
			String orgId, MboRemote amCrew, Date endDateTime, Date returnDateTime, MboSetRemote AssignSet)
			throws MXException, RemoteException {
		AMCrewLaborSet amCrewLabSet = (AMCrewLaborSet) AssignSet;

		MboSetRemote amCrewLabUnrestrictedSet = amCrew.getMboSet("AMCREWLABUNRESTRICTED");

		MboRemote tempAmCrewLabMbo = amCrewLabUnrestrictedSet.add(2L);
		tempAmCrewLabMbo.setValue("craft", craft, 2L);
		tempAmCrewLabMbo.setValue("laborcode", laborCode, 2L);
		tempAmCrewLabMbo.setValue("skilllevel", skillLevel, 2L);
		tempAmCrewLabMbo.setValue("vendor", vendor, 2L);
		tempAmCrewLabMbo.setValue("contractnum", contractNum, 2L);
		tempAmCrewLabMbo.setValue("effectivedate", endDateTime, 11L);
		tempAmCrewLabMbo.setValue("enddate", endDateTime, 2L);
		tempAmCrewLabMbo.setValue("origenddate", endDateTime, 2L);
		tempAmCrewLabMbo.setValue("returndate", returnDateTime, 2L);

		// remove labor assignments
		AMCrewLaborSet labSet = (AMCrewLaborSet) amCrewLabSet.removeLaborAssignment(tempAmCrewLabMbo, amCrew,
				"remtemplabor");
		labSet.save();

	}

	/**
	 * Tool counterpart of createAMCrewLabor: a temporary row in AMCREWTOOLUNRESTRICTED carries
	 * crew, sequence, item, site, asset and dates, and the crew tool set creates the real row from
	 * it and saves.
	 */
	public void createAMCrewTool(String amcrew, String toolSeq, String assetNum, String siteid, String itemNum,
			String setid, MboRemote amCrew, Date fromDateTime, Date toDateTime, MboSetRemote AssignSet)
			throws MXException, RemoteException {

		AMCrewToolSetRemote amCrewToolSet = (AMCrewToolSetRemote) AssignSet;

		MboSetRemote amCrewToolUnrestrictedSet = amCrew.getMboSet("AMCREWTOOLUNRESTRICTED");

		MboRemote tempAmCrewToolMbo = amCrewToolUnrestrictedSet.add(2L);
		tempAmCrewToolMbo.setValue("amcrew", amcrew, 2L);
		tempAmCrewToolMbo.setValue("toolseq", toolSeq, 2L);
		tempAmCrewToolMbo.setValue("itemsetid", setid, 2L);
		tempAmCrewToolMbo.setValue("itemnum", itemNum, 2L);
		tempAmCrewToolMbo.setValue("siteid", siteid, 2L);
		tempAmCrewToolMbo.setValue("assetnum", assetNum, 2L);
		tempAmCrewToolMbo.setValue("effectivedate", fromDateTime, 2L);
		tempAmCrewToolMbo.setValue("enddate", toDateTime, 2L);
		tempAmCrewToolMbo.setValue("returndate", toDateTime, 2L);

		// create tool assignments
		amCrewToolSet.createAMCrewTool(tempAmCrewToolMbo, amCrew, false);
		amCrewToolSet.save();

	}

	/**
	 * assetNum is the asset being replaced and toAssetNum the new one; the reason reptemptool is
	 * used both to end the old assignment and to create the new one on the returned set.
	 */
	public void replaceAMCrewTool(String amcrew, String toolSeq, String assetNum, String toAssetNum, String siteid,
			String itemNum, String setid, MboRemote amCrew, Date fromDateTime, Date toDateTime, MboSetRemote AssignSet)
			throws MXException, RemoteException {

		AMCrewToolSet amCrewToolSet = (AMCrewToolSet) AssignSet;

		MboSetRemote amCrewToolUnrestrictedSet = amCrew.getMboSet("AMCREWTOOLUNRESTRICTED");

		MboRemote tempAmCrewToolMbo = amCrewToolUnrestrictedSet.add(2L);
		tempAmCrewToolMbo.setValue("amcrew", amcrew, 11L);
		tempAmCrewToolMbo.setValue("toolseq", toolSeq, 2L);
		tempAmCrewToolMbo.setValue("itemsetid", setid, 11L);
		tempAmCrewToolMbo.setValue("itemnum", itemNum, 11L);
		tempAmCrewToolMbo.setValue("siteid", siteid, 11L);
		tempAmCrewToolMbo.setValue("assetnum", assetNum, 11L);
		tempAmCrewToolMbo.setValue("toassetnum", toAssetNum, 11L);
		tempAmCrewToolMbo.setValue("effectivedate", fromDateTime, 11L);
		tempAmCrewToolMbo.setValue("enddate", toDateTime, 11L);

		// replace tool assignments
		MboSetRemote replacedMboSet = amCrewToolSet.removeToolAssignment(tempAmCrewToolMbo, amCrew, "reptemptool");
		((AMCrewToolSet) replacedMboSet).createAMCrewTool(tempAmCrewToolMbo, amCrew, false, "reptemptool");
		replacedMboSet.save();

	}

	/**
	 * Ends a tool assignment: effective and original end dates take the first date, end and return
	 * dates the second. The set returned by removeToolAssignment is saved.
	 */
	public void removeAMCrewTool(String amcrew, String toolSeq, String assetNum, String siteid, String itemNum,
			String setid, MboRemote amCrew, Date origEndDateTime, Date returnDateTime, MboSetRemote AssignSet)
			throws MXException, RemoteException {
		AMCrewToolSet amCrewToolSet = (AMCrewToolSet) AssignSet;

		MboSetRemote amCrewToolUnrestrictedSet = amCrew.getMboSet("AMCREWTOOLUNRESTRICTED");

		MboRemote tempAmCrewToolMbo = amCrewToolUnrestrictedSet.add(2L);
		tempAmCrewToolMbo.setValue("amcrew", amcrew, 2L);
		tempAmCrewToolMbo.setValue("toolseq", toolSeq, 2L);
		tempAmCrewToolMbo.setValue("itemsetid", setid, 2L);
		tempAmCrewToolMbo.setValue("itemnum", itemNum, 2L);
		tempAmCrewToolMbo.setValue("siteid", siteid, 2L);
		tempAmCrewToolMbo.setValue("itemnum", itemNum, 2L);
		tempAmCrewToolMbo.setValue("assetnum", assetNum, 2L);
		tempAmCrewToolMbo.setValue("effectivedate", origEndDateTime, 2L);
		tempAmCrewToolMbo.setValue("origenddate", origEndDateTime, 2L);
		tempAmCrewToolMbo.setValue("enddate", returnDateTime, 2L);
		tempAmCrewToolMbo.setValue("returndate", returnDateTime, 2L);

		// remove tool assignments
		MboSetRemote replacedMboSet = amCrewToolSet.removeToolAssignment(tempAmCrewToolMbo, amCrew, "reptemptool");
		replacedMboSet.save();

	}

	/**
	 * Looks up the crew referenced by the given activity. No changes are pushed
	 * to the crew.
	 * 
	 * @param activityMboRemote The activity to apply the changes for
	 */
	public void applyActivityChange(MboRemote activityMboRemote, MXTransaction txn) throws SchedulerException {
		// The interactive flag is switched off for the crew lookup and restored in finally.
		UserInfo userInfo = getUserInfo();
		boolean userInt = userInfo.isInteractive();
		userInfo.setInteractive(false);
		try {
			long amcrewTempId = activityMboRemote.getLong("OBJECTID");

			MboSetRemote mboSet = MXServer.getMXServer().getMboSet("AMCREW", getUserInfo());
			mboSet.setQbeExactMatch(true);
			mboSet.setQbe("amcrewid", (new Long(amcrewTempId)).toString());
			mboSet.reset();
			MboRemote amCrewMboRemote = null;

			// Both a missing crew and a found crew return without changing anything; only failures
			// of the lookup surface, as failedtoapplyactchange.
			if (mboSet.isEmpty()) {
				return;
			}

			amCrewMboRemote = mboSet.getMbo(0);
			if (amCrewMboRemote != null) {
				return;
			}
		} catch (Throwable ex) {
			throw new SchedulerException("failedtoapplyactchange", ex);
		} finally {
			userInfo.setInteractive(userInt);
		}
	}

	/**
	 * Returns a default-zone calendar at midnight of the date's day: 14:35:10.250 becomes
	 * 00:00:00.000 on the same day.
	 */
	private Calendar getCalendarTime(java.util.Date date) {
		Calendar calDate = Calendar.getInstance();
		calDate.setTime(date);

		calDate.set(Calendar.HOUR_OF_DAY, 0);
		calDate.clear(Calendar.MINUTE);
		calDate.clear(Calendar.SECOND);
		calDate.clear(Calendar.MILLISECOND);
		return calDate;
	}

	/**
	 * Returns the first WORKPERIOD row for the work date, narrowed by calendar, shift and org when
	 * given, read as the system user; null when none exists or on any error, which loadSegmentData
	 * treats as a day without a shift.
	 */
	private MboRemote getCrewSegmnetShiftWorkingTime(java.util.Date workdate, String Orgid, String Calnum,
			String shiftnum, int segment) {
		MboRemote workperiod = null;
		try {
			MboSetRemote workperiodSet = null;
			workperiodSet = MXServer.getMXServer().getMboSet("WORKPERIOD", MXServer.getMXServer().getSystemUserInfo());

			// Conditions are added only for non-empty values; e.g. calendar C1 and org O1 without
			// a shift give WORKDATE=:1 AND CALNUM=:2 AND ORGID=:4.
			String sql = "WORKDATE=:1 ";

			if (Calnum != null && !Calnum.equals("")) {
				sql += " AND CALNUM=:2";
			}
			if (shiftnum != null && !shiftnum.equals("")) {
				sql += " AND SHIFTNUM=:3";
			}
			if (Orgid != null && !Orgid.equals("")) {
				sql += " AND ORGID=:4";
			}

			SqlFormat sqf = new SqlFormat(sql);
			sqf.setDate(1, workdate);

			sqf.setObject(2, "WORKPERIOD", "CALNUM", Calnum);
			sqf.setObject(3, "WORKPERIOD", "SHIFTNUM", shiftnum);
			sqf.setObject(4, "WORKPERIOD", "ORGID", Orgid);

			workperiodSet.setWhere(sqf.format());
			workperiodSet.setOrderBy("WORKDATE ASC");
			workperiodSet.reset();

			workperiod = workperiodSet.getMbo(0);
		} catch (Exception e) {
		} // no problem if not found
		return workperiod;
	}

	/**
	 * Populates the project's AMCREWTOOLSQ activities: removes stale ones (unless
	 * scheduler data is preserved), refreshes changed row stamps, inserts missing
	 * ones and resets their dates.
	 * 
	 * @param queryMap not used
	 * @exception SchedulerException Thrown whenever there is a problem saving data
	 *                               in the database.
	 */

	public void populateCrewToolSqActivities(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt4 = null, stmt7 = null, stmt8 = null;
		int noOfRecordsCreated = 0, noOfRecordsUpdated = 0;
		long startTime = 0, endTime = 0;
		long timeTaken = 0;
		try {

			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			String duration = new Long(assigndays * 24).toString();
			// The object name is kept with its quotes so it can be dropped straight into the SQL
			// text.
			String activityname = "'AMCREWTOOLSQ'";

			// Build Query
			String STRING_CONCATENATION_CHAR = "||";
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}

			// delete stale activities unless scheduler data is to be preserved
			if (preserveSkdData == false) {
				// delete activities whose parent crew activity is gone or whose row stamp is outdated
				StringBuilder queryBufDeleteAssignment = new StringBuilder();
				queryBufDeleteAssignment.append("delete from skdactivity where skdprojectid= ");
				queryBufDeleteAssignment.append(projectId);
				queryBufDeleteAssignment.append(" and objectname = " + activityname);
				queryBufDeleteAssignment.append(
						" and ((parentid not in (select id from skdactivity where skdprojectid= " + projectId
								+ " and objectname = 'AMCREW')) or ");
				queryBufDeleteAssignment.append(
						"( objrowstamp not in (select rowstamp from amcrewtoolsq where amcrewtoolsqid = objectid))) ");
				stmt7 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufDeleteAssignment.toString());
				}
				startTime = System.currentTimeMillis();
				noOfRecordsCreated = stmt7.executeUpdate(queryBufDeleteAssignment.toString());
				endTime = System.currentTimeMillis();
				timeTaken = (endTime - startTime);
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,
							noOfRecordsCreated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
						queryBufDeleteAssignment.toString());
				stmt7.close();
				stmt7 = null;

				connection.commit();

			}

			// refresh the row stamps of activities whose tool/SQ record has changed
			{
				StringBuilder queryBufUpdate = new StringBuilder();
				if (dbType == 2) {
					queryBufUpdate.append("update skdactivity set objrowstamp = amcrewtoolsq.rowstamp ");
					queryBufUpdate.append(
							" from amcrewtoolsq inner join skdactivity on amcrewtoolsqid = skdactivity.objectid ");
					queryBufUpdate.append("where skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = ");
					queryBufUpdate.append(activityname);
					queryBufUpdate.append("  and skdactivity.objrowstamp not in " + "(select rowstamp from "
							+ "amcrewtoolsq" + " where amcrewtoolsqid =skdactivity.objectid) ");
				} else {
					queryBufUpdate.append("update skdactivity y1 ");
					queryBufUpdate.append("set (objrowstamp) = (select rowstamp from ");
					queryBufUpdate.append("amcrewtoolsq");
					queryBufUpdate.append(" where amcrewtoolsqid = y1.objectid) ");
					queryBufUpdate.append("where skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = ");
					queryBufUpdate.append(activityname);
					queryBufUpdate.append("  and y1.objrowstamp not in (select rowstamp from ");
					queryBufUpdate.append("amcrewtoolsq");
					queryBufUpdate.append(" where amcrewtoolsqid = y1.objectid) ");

				}

				stmt8 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufUpdate.toString());
				}
				startTime = System.currentTimeMillis();
				noOfRecordsCreated = stmt8.executeUpdate(queryBufUpdate.toString());
				endTime = System.currentTimeMillis();
				timeTaken = (endTime - startTime);
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,
							noOfRecordsCreated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
						queryBufUpdate.toString());
				stmt8.close();
				stmt8 = null;

				connection.commit();
			}
			// Create sqa activities
			String assignmentidStr = "a.amcrewtoolsqid";
			// The insert uses the clock window; the date update at the end replaces it with the
			// project's view period.
			String[] dateStrs = getDateDBSqlString(dbType);

			String startdateStr = dateStrs[1];
			String enddateStr = dateStrs[2];

			if (dbType == 2) {
				assignmentidStr = "CAST(a.amcrewtoolsqid AS varchar(20))";
			} else if (dbType == 3) {
				assignmentidStr = "strip(char(a.amcrewtoolsqid))";
			}

			StringBuilder queryBufInsertAssignment = new StringBuilder();
			queryBufInsertAssignment.append(
					"insert into skdactivity (name, id, parentid, starttime, endtime,duration, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized ) ");
			queryBufInsertAssignment.append("select  ");
			queryBufInsertAssignment.append("a.toolseq ");
			queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append("'/'");
			queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append("a.itemnum ");
			queryBufInsertAssignment.append(" as name, ");
			// Row id is AMCREWTOOLSQ_<id>_<org>, the same text the tool rows below use as
			// parentid.
			queryBufInsertAssignment
					.append(" 'AMCREWTOOLSQ_' " + STRING_CONCATENATION_CHAR + assignmentidStr + STRING_CONCATENATION_CHAR
							+ "'_'" + STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append(" a.orgid as id,");
			queryBufInsertAssignment.append(" 'AMCREW_'" + STRING_CONCATENATION_CHAR + "a.amcrew"
					+ STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR + "a.orgid as parentid,");
			queryBufInsertAssignment.append(startdateStr);
			queryBufInsertAssignment.append(" as endtime, ");
			queryBufInsertAssignment.append(enddateStr);
			queryBufInsertAssignment.append(" as endtime, ");
			queryBufInsertAssignment.append(duration);
			queryBufInsertAssignment.append(" as duration, ");
			queryBufInsertAssignment.append(
					" skdprojectid, 'AMCREWTOOLSQ' as objectname, 'AMCREWTOOLSQ' as refobjname, ");
			queryBufInsertAssignment.append(" a.amcrewtoolsqid as objectid, a.rowstamp as objrowstamp,0 as modified, 1 as initialized ");
			queryBufInsertAssignment
					.append(" from amcrewtoolsq a, amcrew w,skdactivity s where  skdprojectid = ");
			queryBufInsertAssignment.append(projectId);
			// Qualifications without an item are skipped; the tool insert requires the same.
			queryBufInsertAssignment.append(" and a.itemnum is not null ");
			queryBufInsertAssignment
					.append(" and objectname = 'AMCREW' and s.objectid=w.amcrewid and a.amcrew = w.amcrew and a.orgid = w.orgid");
			queryBufInsertAssignment.append(" and a.amcrewtoolsqid not in (select objectid from skdactivity where skdprojectid = ");
			queryBufInsertAssignment.append(projectId);
			queryBufInsertAssignment.append(" and objectname = 'AMCREWTOOLSQ')");

			stmt8 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufInsertAssignment.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsCreated = stmt8.executeUpdate(queryBufInsertAssignment.toString());
			endTime = System.currentTimeMillis();
			timeTaken = (endTime - startTime);
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,
						noOfRecordsCreated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
					queryBufInsertAssignment.toString());
			stmt8.close();
			stmt8 = null;
			connection.commit(); // commit the inserts

			// update startdate to be the start of the project duration
			StringBuffer queryBufUpdateDates = new StringBuffer();

			queryBufUpdateDates.append("update skdactivity ");
			queryBufUpdateDates.append("set starttime = ");
			// Every qualification row of the project gets the project's start and the one- or
			// seven-day view end.
			queryBufUpdateDates.append(
					" (select startassigndate from skdproject where skdprojectid=  " + projectId + "");
			queryBufUpdateDates.append("),");
			queryBufUpdateDates.append(" endtime = ");
			queryBufUpdateDates.append(this.getSelectDateDBSqlString(dbType));
			queryBufUpdateDates.append(projectId);
			queryBufUpdateDates.append(")");

			queryBufUpdateDates.append(" where skdprojectid = ");
			queryBufUpdateDates.append(projectId);
			queryBufUpdateDates.append(" and objectname = ");
			queryBufUpdateDates.append(activityname);
			stmt4 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufUpdateDates.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated = stmt4.executeUpdate(queryBufUpdateDates.toString());
			endTime = System.currentTimeMillis();
			timeTaken = (endTime - startTime);
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,
						noOfRecordsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actidupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
					queryBufUpdateDates.toString());

			stmt4.close();
			stmt4 = null;
			connection.commit();// commit the update of dates

		} catch (Throwable ex) {
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception exp) {
			}
			throw new SchedulerException("failedtopopulateactivities", ex);
		} finally {
			try {
				if (stmt7 != null) {
					stmt7.close();
				}
			} catch (Exception e) {
			}

			try {
				if (stmt8 != null) {
					stmt8.close();
				}
			} catch (Exception e) {
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	} // end of method
    
    /**
     * Syncs crew tool rows like labor: deletes stale ones, refreshes changed ones, inserts tools
     * of crews in this project that overlap the clock window, then caps ends and raises starts to
     * the view period. Each row is named toolseq/itemnum/assetnum/siteid and nests under its
     * qualification row. queryMap is not read.
     */
    public void populateCrewToolActivities(
        HashMap<String, ArrayList<String>> queryMap)
        throws SchedulerException {
        UserInfo userInfo = getUserInfo();
        DBManager dbManager = null;
        Connection connection = null;
        MXLogger sqlLogger = getSqlLogger();
        Statement stmt = null;
        Statement stmt5 = null;
        Statement stmt6 = null;
        Statement stmt7 = null;
        Statement stmt8 = null;
        Statement stmt9 = null;
        try {
            String projectId = new Long(getProjectMbo().getUniqueIDValue())
                .toString();
            boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
            MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            dbManager = mxServer.getDBManager();
            connection = dbManager.getConnection(userInfo.getConnectionKey());
            String duration = new Long(assigndays*24).toString();
            String STRING_CONCATENATION_CHAR = "||";
            if(dbType == 2) {
                STRING_CONCATENATION_CHAR = "+";
            }
            long startTime = 0;
            int noOfRecordsCreated = 0;
            long endTime = 0;
            long timeTaken = 0;
            if(!preserveSkdData)
            {
                StringBuilder queryBufDeleteAssignment = new StringBuilder();
                queryBufDeleteAssignment.append("delete from skdactivity where skdprojectid= ");
                queryBufDeleteAssignment.append(projectId);
                queryBufDeleteAssignment.append(" and objectname = '");
                queryBufDeleteAssignment.append("AMCREWTOOL");
                queryBufDeleteAssignment.append("' and ((parentid not in (select id from skdactivity where skdprojectid= ");
                queryBufDeleteAssignment.append(projectId);
                queryBufDeleteAssignment.append(" and objectname = 'AMCREW')) or ( objrowstamp not in (select rowstamp from ");
                queryBufDeleteAssignment.append("amcrewtool");
                queryBufDeleteAssignment.append(" where amcrewtoolid = objectid))) ");
                stmt7 = connection.createStatement();
                // Debug statement
                if(sqlLogger.isInfoEnabled()) {
                    sqlLogger.info(queryBufDeleteAssignment.toString());
                }
                startTime = System.currentTimeMillis();
            	noOfRecordsCreated = stmt7.executeUpdate(queryBufDeleteAssignment.toString());
                endTime = System.currentTimeMillis();
                timeTaken = endTime - startTime;
                // Debug statement
                if(sqlLogger.isInfoEnabled()) {
                    Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
                    SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
                }
                SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDeleteAssignment.toString());
                stmt7.close();
                stmt7 = null;
                connection.commit();
            }
             StringBuilder queryBufUpdate = new StringBuilder(); 
            // SQL Server uses the update ... from form; other databases use a correlated subquery
            if (dbType == 2) {
                queryBufUpdate.append("update skdactivity set objrowstamp = ");
                 queryBufUpdate.append("amcrewtool");
                queryBufUpdate.append(".rowstamp, ");
                queryBufUpdate.append("starttime = ");
                queryBufUpdate.append("amcrewtool");
                queryBufUpdate.append(".effectivedate ,endtime= ");
                queryBufUpdate.append("amcrewtool");
                queryBufUpdate.append(".enddate,duration=");
                queryBufUpdate.append(duration);
               queryBufUpdate.append(" from ");
                queryBufUpdate.append("amcrewtool");
                queryBufUpdate.append(" inner join skdactivity on ");
                // The SQL Server form also resets the duration to the window hours; the correlated
                // form copies rowstamp and dates only.
                queryBufUpdate.append("amcrewtoolid");
                queryBufUpdate.append(" = skdactivity.objectid ");
                queryBufUpdate.append("where skdprojectid = ");
                queryBufUpdate.append(projectId);
                queryBufUpdate.append(" and refobjname = '");
                queryBufUpdate.append("AMCREWTOOL");
                queryBufUpdate.append("'");
                queryBufUpdate.append("  and skdactivity.objrowstamp not in (select rowstamp from ");
                queryBufUpdate.append("amcrewtool");
                queryBufUpdate.append(" where amcrewtoolid =skdactivity.objectid) ");
            } else {
                queryBufUpdate.append("update skdactivity y1 ");
               queryBufUpdate.append( "set (objrowstamp,  starttime, endtime) = (select rowstamp,  effectivedate, enddate from ");
               queryBufUpdate.append("amcrewtool");
               queryBufUpdate.append(" where amcrewtoolid = y1.objectid) ");
               queryBufUpdate.append("where skdprojectid = ");
               queryBufUpdate.append(projectId);
               queryBufUpdate.append(" and refobjname = '");
               queryBufUpdate.append("AMCREWTOOL");
               queryBufUpdate.append("'");
               queryBufUpdate.append( "  and y1.objrowstamp not in (select rowstamp from ");
               queryBufUpdate.append("amcrewtool");
               queryBufUpdate.append(" where amcrewtoolid = y1.objectid) ");
            }
            stmt9 = connection.createStatement();
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufUpdate.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt9.executeUpdate(queryBufUpdate.toString());
            endTime = System.currentTimeMillis();
            timeTaken = endTime - startTime;
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
            }
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
            stmt9.close();
            stmt9 = null;
            connection.commit();  

           
            String assignmentidStr = "a.amcrewtoolid";
            if (dbType == 2) {
                assignmentidStr = "CAST(a.amcrewtoolid AS varchar(20))";
            } else if (dbType == 3) {
                assignmentidStr = "strip(char(a.amcrewtoolid))";
            }
            String parentAssignmentidStr = "b.amcrewtoolsqid";
            if (dbType == 2) {
                parentAssignmentidStr = "CAST(b.amcrewtoolsqid AS varchar(20))";
            } else if (dbType == 3) {
                parentAssignmentidStr = "strip(char(b.amcrewtoolsqid))";
            }
            StringBuilder queryBufInsertAssignment = new StringBuilder();
            queryBufInsertAssignment.append("insert into skdactivity (name, id, parentid, starttime, endtime,duration, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized ) ");
            queryBufInsertAssignment.append("select  ");
            queryBufInsertAssignment.append("a.toolseq " );
            queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append("'/'");
            queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
            // The item number comes from the qualification row b, the asset and site from the tool
            // row a; e.g. T1/ITEM1/A1/SITE1.
            queryBufInsertAssignment.append("b.itemnum ");
            queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append("'/'");
            queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append("a.assetnum ");
            queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append("'/'");
            queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append("a.siteid ");

            queryBufInsertAssignment.append(" as name, ");
            queryBufInsertAssignment.append(" 'AMCREWTOOL_' " + STRING_CONCATENATION_CHAR+ assignmentidStr
                + STRING_CONCATENATION_CHAR + "'_'"+ STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append(" a.orgid as id,");
            queryBufInsertAssignment.append(" 'AMCREWTOOLSQ_'" + STRING_CONCATENATION_CHAR + parentAssignmentidStr
                + STRING_CONCATENATION_CHAR +"'_'" + STRING_CONCATENATION_CHAR + "a.orgid as parentid,");
            queryBufInsertAssignment.append(" a.effectivedate as starttime, a.enddate as endtime,  ");
            queryBufInsertAssignment.append(duration);
            queryBufInsertAssignment.append(" as duration, skdprojectid, 'AMCREWTOOL' as objectname, 'AMCREWTOOL' as refobjname, ");    
            queryBufInsertAssignment.append(" a.amcrewtoolid as objectid, a.rowstamp as objrowstamp,0 as modified, 1 as initialized ");
            queryBufInsertAssignment.append(" from amcrewtool a, amcrewtoolsq b, amcrew w,skdactivity s where "); 
            queryBufInsertAssignment.append(" skdprojectid = ");
            queryBufInsertAssignment.append(projectId);
            queryBufInsertAssignment.append(" and s.objectname = 'AMCREW' and s.objectid=w.amcrewid ");
            queryBufInsertAssignment.append(" and a.amcrew = w.amcrew and a.orgid = w.orgid ");
            queryBufInsertAssignment.append(" and a.amcrew = b.amcrew and a.orgid = b.orgid and a.toolseq=b.toolseq "); 
            // Tools whose qualification has no item are left out, matching the qualification
            // insert.
            queryBufInsertAssignment.append(" and b.itemnum is not null ");
            // Overlap with the database-clock window, unlike labor, which uses the project start
            // date.
            queryBufInsertAssignment.append(getAmcrewAssetRestrictQuery(dbType));
            queryBufInsertAssignment.append(" and a.amcrewtoolid not in (select objectid from skdactivity where skdprojectid = ");
            queryBufInsertAssignment.append(projectId);
            queryBufInsertAssignment.append(" and objectname = 'AMCREWTOOL')");
            stmt8 = connection.createStatement();
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufInsertAssignment.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt8.executeUpdate(queryBufInsertAssignment.toString());
            endTime = System.currentTimeMillis();
            timeTaken = endTime - startTime;
            if(sqlLogger.isInfoEnabled()) {
                Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
                SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate", params);
            }
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufInsertAssignment.toString());
            stmt8.close();
            stmt8 = null;
            connection.commit();
                            
            //Update, should not have enddate past the project's end date
            StringBuilder queryBufUpdate2 = new StringBuilder();
            queryBufUpdate2.append("update skdactivity set endtime = ");
            // Same view-end subquery as for labor: rows with no end or an end past it are capped.
            queryBufUpdate2.append(getSelectDateDBSqlString(dbType));
            queryBufUpdate2.append(projectId);
            queryBufUpdate2.append(")");
            
            queryBufUpdate2.append(" where skdprojectid = ");
            queryBufUpdate2.append(projectId);
            queryBufUpdate2.append(" and refobjname = '");
            queryBufUpdate2.append("AMCREWTOOL");
            queryBufUpdate2.append("'  and ( endtime is null or endtime > ");
            queryBufUpdate2.append(getSelectDateDBSqlString(dbType));
            queryBufUpdate2.append(projectId);
            queryBufUpdate2.append(")) ");
            stmt6 = connection.createStatement();
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufUpdate2.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt6.executeUpdate(queryBufUpdate2.toString());
            endTime = System.currentTimeMillis();
            timeTaken = endTime - startTime;
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
            }
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate2.toString());
            stmt6.close();
            stmt6 = null;
            connection.commit();   
            
            //Update, should not have startdate before the project's start assign date
            StringBuilder queryBufUpdate3 = new StringBuilder();
            queryBufUpdate3.append("update skdactivity set starttime = ");
            queryBufUpdate3.append( " (select startassigndate from skdproject where skdprojectid=  ");
            queryBufUpdate3.append(projectId);
            queryBufUpdate3.append(") ");
            
            queryBufUpdate3.append(" where skdprojectid = ");
            queryBufUpdate3.append(projectId);
            queryBufUpdate3.append(" and refobjname = '");
            queryBufUpdate3.append("AMCREWTOOL");
            queryBufUpdate3.append("'  and starttime<");
            queryBufUpdate3.append( " (select startassigndate from skdproject where skdprojectid=  ");
            queryBufUpdate3.append(projectId);
            queryBufUpdate3.append(") ");
            
            stmt5 = connection.createStatement();
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufUpdate3.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt5.executeUpdate(queryBufUpdate3.toString());
            endTime = System.currentTimeMillis();
            timeTaken = endTime - startTime;
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
            }
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate3.toString());
            stmt5.close();
            stmt5 = null;
            connection.commit();   
            
        } catch (Throwable ex) {
            try {
                if(connection != null) {
                    connection.rollback();
                }
            } catch (Exception ex1) {
                //Ignore
            }
            throw new SchedulerException("failedtopopulateactivities", ex);
        } finally {
            try {
                if(stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                //Ignore
            }
            try {
                if(stmt5 != null) {
                    stmt5.close();
                }
            } catch (Exception ex) {
                //Ignore
            }
            try {
                if(stmt6 != null) {
                    stmt6.close();
                }
            } catch (Exception ex) {
                //Ignore
            }
            try {
                if(stmt7 != null) {
                    stmt7.close();
                }
            } catch (Exception ex) {
                //Ignore
            }
            try {
                if(stmt8 != null) {
                    stmt8.close();
                }
            } catch (Exception ex) {
                //Ignore
            }
            try {
                if(stmt9 != null) {
                    stmt9.close();
                }
            } catch (Exception ex) {
                //Ignore
            }
            if(connection != null) {
                dbManager.freeConnection(userInfo.getConnectionKey());
            }
        }
    }


    /**
     * Adds read-only context bars to the model root in a fixed order: labor availability changes,
     * work order labor assignments, crew labor of crews outside the project, crew tools of such
     * crews, and work orders on project assets. Each loader skips ids already in the activity map,
     * so an earlier loader wins for a shared id.
     */
    public void loadAdditionalActivities(MXGanttModel model,
        SKDAppService.ActivityData activityData) throws SchedulerException {
        //First load the Work and NonWork activities and then
        //any other assignment activities defined in the system     
        loadWorkAndNonWorkActivities(model, activityData);
        loadOtherAssignmentActivities(model, activityData);
        // amcrewtool start        
        loadOtherCrewAssignmentActivities(model, activityData); 
        loadOtherCrewAssignmentActivitiesTool(model, activityData);
        loadOtherAssignmentActivitiesTool(model, activityData);
        //amcrewtool end
    }


	// Reads work, non-work, other-assignment and other-crew-assignment rows from the
	// database and adds them to a Gantt model as activities.

	public void loadWorkAndNonWorkActivities(MXGanttModel model, SKDAppService.ActivityData activityData) throws SchedulerException {
		
    	UserInfo userInfo = getUserInfo();
    	DBManager dbManager = null;
    	Connection connection = null;
    	
    	MXLogger sqlLogger = getSqlLogger();    	

    	Statement stmt1 = null;
    	ResultSet rs1 = null;
		try {
			// Unlike the populate methods, a null USEWITH loads nothing here.
			String useWith = getProjectMbo().getString("USEWITH");
			if (useWith != null && useWith.equals("CGRPASSIGN")) {
				String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
				MXServer mxServer = MXServer.getMXServer();
		    	// Get a JDBC Connection
		    	dbManager = mxServer.getDBManager();
		    	connection = dbManager.getConnection(userInfo.getConnectionKey());
		    	SKDAppService skdAppService = (SKDAppService)mxServer.lookup("SCHEDULER");
		    	MXActivityFactory activityFactory = skdAppService.getNewMXActivityFactoryInstance();

		    	StringBuffer nonWorkQueryBuf = new StringBuffer();
		    	int dbType = mxServer.getDBPlatform();
		    	
		    	String modavailidStr="m.modavailid";
		    	String STRING_CONCATENATION_CHAR="||";
		    	if (dbType==2) {
		    		STRING_CONCATENATION_CHAR="+";
		    		modavailidStr = "CAST(m.modavailid AS varchar(20))";
		    	} else if (dbType==3) {
		    		modavailidStr = "strip(char(m.modavailid))";
		    	}
		    	// Selects availability changes of every labor that is a CRAFT/LABOR resource of
		    	// this project, with the id <labor>_<modavailid>_<reason>_Activity.
		    	nonWorkQueryBuf.append("select l.laborcode");
		    	nonWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
		    	nonWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	nonWorkQueryBuf.append(modavailidStr + STRING_CONCATENATION_CHAR);
		    	nonWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	nonWorkQueryBuf.append("m.reasoncode" + STRING_CONCATENATION_CHAR);
		    	nonWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	nonWorkQueryBuf.append("'Activity' as activityname, ");
		    	nonWorkQueryBuf.append("m.workdate as workdate, m.starttime as starttime, m.endtime as endtime, m.modavailid as objectid,m.reasoncode ");
		    	nonWorkQueryBuf.append("from modavail m, skdresource r, labor l ");
		    	nonWorkQueryBuf.append(" where l.laborid = r.objectid and r.skdprojectid = ");
		    	nonWorkQueryBuf.append(projectId);
		    	nonWorkQueryBuf.append(" and r.objectname = 'CRAFT' and r.refobjname = 'LABOR' and m.personid = l.personid ");
		    	stmt1 = connection.createStatement();
	    		if (sqlLogger.isInfoEnabled()) {
	    			sqlLogger.info(nonWorkQueryBuf.toString());
	    		}
	    		
	    		// The window is computed here if no earlier call set it, since the clipping below
	    		// reads it.
	    		if (activityStart == null || activityEnd == null) {
	    			setActivityStartAndFinish();	    			
	    		}
	    		
		    	MXActivity generalActivity = null;
		    	
		    	rs1 = stmt1.executeQuery(nonWorkQueryBuf.toString());
		    	while (rs1.next()) {
		    		String activityName = rs1.getString("activityname");
		    		
		    		// Performance check - Don't bother to try and load the activity if it has already been loaded
		    		if (activityData.getActivityMap().get(activityName) == null) {
		
				    	Timestamp workDate = rs1.getTimestamp("workdate");
				    	Timestamp startTime = rs1.getTimestamp("starttime");
				    	Timestamp endTime = rs1.getTimestamp("endtime");
				    	long objectId = rs1.getLong("objectid");
				    	String reasonCode = rs1.getString("reasoncode");
				    	Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
				    	// The internal reason code decides the WORK and NON-WORK flags, while the
				    	// external one becomes the bar name.
				    	String internalReasonCode = translate.toInternalString("RSNCODE", reasonCode);
				    	
				    	Calendar cWorkDate = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
				    	cWorkDate.setTime(workDate);
				    	
				    	Calendar cStartTime = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
				    	cStartTime.setTime(startTime);
						
						Calendar cEndTime = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
				    	cEndTime.setTime(endTime);
				    	
				    	// Start time of the day's work date combined with the row's start time of day
				    	Calendar cNewStartTime = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
				    	// The start is the work date with the start row's time of day; HOUR and
				    	// AM_PM are copied together, so 14:30 copies hour 2 and PM.
				    	cNewStartTime.setTime(workDate);
				    	
				    	cNewStartTime.set(Calendar.HOUR, cStartTime.get(Calendar.HOUR));
				    	cNewStartTime.set(Calendar.MINUTE, cStartTime.get(Calendar.MINUTE));
				    	cNewStartTime.set(Calendar.SECOND, cStartTime.get(Calendar.SECOND));
				    	cNewStartTime.set(Calendar.MILLISECOND, cStartTime.get(Calendar.MILLISECOND));
				    	cNewStartTime.set(Calendar.AM_PM, cStartTime.get(Calendar.AM_PM));
				    	
				    	// End time of the day's work date combined with the row's end time of day
				    	Calendar cNewEndTime = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
				    	cNewEndTime.setTime(workDate);
				    	
				    	cNewEndTime.set(Calendar.HOUR, cEndTime.get(Calendar.HOUR));
				    	cNewEndTime.set(Calendar.MINUTE, cEndTime.get(Calendar.MINUTE));
				    	cNewEndTime.set(Calendar.SECOND, cEndTime.get(Calendar.SECOND));
				    	cNewEndTime.set(Calendar.MILLISECOND, cEndTime.get(Calendar.MILLISECOND));
				    	cNewEndTime.set(Calendar.AM_PM, cEndTime.get(Calendar.AM_PM));
				    	
				    	// An end before the start means the period runs past midnight
				    	if (cNewEndTime.getTime().before(cNewStartTime.getTime())) {
				    		// Example: 22:00 to 06:00 on work date D gives D 22:00 to D+1 06:00.
				    		cNewEndTime.add(Calendar.DATE,1);
				    	}
				    	Date sDate = cNewStartTime.getTime();
				    	Date eDate = cNewEndTime.getTime();
		
				    	// Skip entries that ended before this time yesterday
				    	Calendar currentCal = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
				    	currentCal.setTime(new Date());
				    	currentCal.add(Calendar.DATE, -1);
				    	Date cDate = currentCal.getTime();
				    	
				    	// Kept when it ends after this time yesterday and overlaps the window,
				    	// then clipped to the window before the bar is created.
				    	if (eDate.after(cDate) && 
				    		((!sDate.before(activityStart) || !eDate.before(activityStart)) && 
				    		(!sDate.after(activityEnd) || !eDate.after(activityEnd)))) {
						    		
				    		// Before we fire up the Gantt activity, we should make sure
				    		// that the start and end date are fully contained with the model period.
				    		if (sDate.before(activityStart)) {
				    			sDate = activityStart;
				    		}
				    		if (eDate.after(activityEnd)) {
				    			eDate = activityEnd;
				    		}
		    				// Context bars are hidden, read-only, authorized dummies under the
		    				// root that keep their start date.
		    				generalActivity = activityFactory.createActivity(new IlvTimeInterval(sDate,eDate));
		    				generalActivity.setName(reasonCode);
		    				generalActivity.setID(activityName);
		    				generalActivity.setProperty("_PARENTID","ROOT");
		    				generalActivity.setProperty("_OBJECTNAME","MODAVAIL");
		    				generalActivity.setProperty("_REFOBJECTNAME","MODAVAIL");
		    				generalActivity.setProperty("_OBJECTID",Long.valueOf(objectId));
		    				generalActivity.setProperty("_INITIALIZED",Boolean.TRUE);
		    				generalActivity.setProperty("_ORIGINALSTARTTIME",sDate);
		    				generalActivity.setProperty("_ORIGINALENDTIME",eDate);
		    				generalActivity.setProperty("_READONLY",Boolean.TRUE);
		    				generalActivity.setProperty("_DUMMY",Boolean.TRUE);
		    				
			    			if ("NON-WORK".equals(internalReasonCode)) {
			    				generalActivity.setProperty("_NONWORK", Boolean.TRUE);
			    			}
			    			else if ("WORK".equals(internalReasonCode)) {
			    				generalActivity.setProperty("_WORK", Boolean.TRUE);
			    			}
			    			
			    			generalActivity.setProperty("_HIDDEN",Boolean.TRUE);
			    			generalActivity.setProperty("_AUTHORIZED",Boolean.TRUE);
				
			    			generalActivity.setProperty("_PRESERVESTARTDATE",Boolean.TRUE);
				    		
			    			model.addActivity(generalActivity,model.getRootActivity());
		    			
				    		activityData.getActivityMap().put(activityName, generalActivity);
			    			
				    	}
		    		}
		    	} 
			}
    	} catch (Exception ex) {
    		try { if (connection!=null) connection.rollback(); } catch (Exception ee) { }
    		throw new SchedulerException("failedtoLoadActivity", ex);
    	} 
    	finally {
    		try { if (rs1!=null) rs1.close(); } catch (Exception exp) { }
    		try { if (stmt1!=null) stmt1.close(); } catch (Exception exp) { }
	    	if (connection!=null) {
	        	dbManager.freeConnection(userInfo.getConnectionKey());
	        }
    	}
		
	}

	/**
	 * Adds work order labor assignments in ASSIGNED or STARTED status that finish after now, for
	 * labor that is a resource of this project, clipped to the window and named by work order.
	 */
	private void loadOtherAssignmentActivities(MXGanttModel model, SKDAppService.ActivityData activityData) throws SchedulerException {
    	UserInfo userInfo = getUserInfo();
    	DBManager dbManager = null;
    	Connection connection = null;
    	
    	MXLogger sqlLogger = getSqlLogger();    	

    	Statement stmt1 = null;
    	ResultSet rs1 = null;
		try {
			String useWith = getProjectMbo().getString("USEWITH");
			if (useWith != null && useWith.equals("CGRPASSIGN")) {
				String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
				MXServer mxServer = MXServer.getMXServer();
		    	// Get a JDBC Connection
		    	dbManager = mxServer.getDBManager();
		    	connection = dbManager.getConnection(userInfo.getConnectionKey());
		    	SKDAppService skdAppService = (SKDAppService)mxServer.lookup("SCHEDULER");
		    	MXActivityFactory activityFactory = skdAppService.getNewMXActivityFactoryInstance();

		    	StringBuffer extraWorkQueryBuf = new StringBuffer();
		    	int dbType = mxServer.getDBPlatform();
		    	String dateStr = "sysdate";
		    	String aStr="a.assignmentid";
		    	String STRING_CONCATENATION_CHAR="||";
		    	if (dbType==2) {
		    		STRING_CONCATENATION_CHAR="+";
		    		aStr = "CAST(a.assignmentid AS varchar(20))";
		    		dateStr = "getdate()";
		    	} else if (dbType==3) {
		    		aStr = "strip(char(a.assignmentid))";
		    		dateStr = "current timestamp";
		    	}
		        String[] statuses = new String[]{ "ASSIGNED", "STARTED" };
		        Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
		        String statusList = translate.toExternalList("ASSTAT",statuses);
		        
		    	extraWorkQueryBuf.append("select a.laborcode");
		    	extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("a.wonum");
		    	extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append(aStr + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	// Id <labor>_<wonum>_<assignmentid>_Activity; the name is the work order number.
		    	extraWorkQueryBuf.append("'Activity' as activityname, a.wonum as wonum , ");
		    	extraWorkQueryBuf.append(" a.scheduledate as starttime, a.finishdate as endtime, a.assignmentid as objectid ");
		    	extraWorkQueryBuf.append("from assignment a,skdresource r, labor l  ");
		    	extraWorkQueryBuf.append(" where a.laborcode = l.laborcode and l.laborid = r.objectid  and r.skdprojectid = ");
		    	extraWorkQueryBuf.append(projectId);
		    	extraWorkQueryBuf.append(" and a.status in (" + statusList + ") and a.finishdate > " + dateStr);
		    	stmt1 = connection.createStatement();
	    		if (sqlLogger.isInfoEnabled()) {
	    			sqlLogger.info(extraWorkQueryBuf.toString());
	    		}
	    		
		    	MXActivity generalActivity = null;
		    	
	    		if (activityStart == null || activityEnd == null) {
	    			setActivityStartAndFinish();	    			
	    		}
	    		
		    	rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());
		    	while (rs1.next()) {
		    		String activityName = rs1.getString("activityname");
		    		String wonum = rs1.getString("wonum");
		    		
		    		// Performance check - Don't bother to try and load the activity if it has already been loaded
		    		if (activityData.getActivityMap().get(activityName) == null) {
		
				    	Date startTime = rs1.getTimestamp("starttime");
				    	Date endTime = rs1.getTimestamp("endtime");
				    	long objectId = rs1.getLong("objectid");
					
						// Only assignments that overlap the model period
						if (!endTime.before(activityStart) && !startTime.after(activityEnd)) {
						    // Now make sure that all times are in the model period
						    if (startTime.before(activityStart)) {
						        startTime = activityStart;
						    }
						    if (endTime.after(activityEnd)) {
						        endTime = activityEnd;
						    }
				    		generalActivity = activityFactory.createActivity(new IlvTimeInterval(startTime, endTime));
				    		generalActivity.setName(wonum);
				    		generalActivity.setID(activityName);
				    		generalActivity.setProperty("_PARENTID","ROOT");	    		
				    		generalActivity.setProperty("_OBJECTNAME","OTHERASSIGNMENT");
				    		generalActivity.setProperty("_REFOBJECTNAME","OTHERASSIGNMENT");
				    		generalActivity.setProperty("_OBJECTID",Long.valueOf(objectId));
				    		generalActivity.setProperty("_INITIALIZED",Boolean.TRUE);
				    		generalActivity.setProperty("_ORIGINALSTARTTIME",startTime);
				    		generalActivity.setProperty("_ORIGINALENDTIME",endTime);
				    		generalActivity.setProperty("_READONLY",Boolean.TRUE);
				    		generalActivity.setProperty("_DUMMY",Boolean.TRUE);
				
				    		generalActivity.setProperty("_HIDDEN",Boolean.TRUE);
				    		generalActivity.setProperty("_AUTHORIZED",Boolean.TRUE);
				
							generalActivity.setProperty("_PRESERVESTARTDATE",Boolean.TRUE);
				    		
							model.addActivity(generalActivity,model.getRootActivity());
					
				    		activityData.getActivityMap().put(activityName, generalActivity);
				    	}
		    		}
		    	} 
			}
    	} catch (Exception ex) {
    		try { if (connection!=null) connection.rollback(); } catch (Exception ee) { }
    		throw new SchedulerException("failedtoLoadActivity", ex);
    	} 
    	finally {
    		try { if (rs1!=null) rs1.close(); } catch (Exception exp) { }
    		try { if (stmt1!=null) stmt1.close(); } catch (Exception exp) { }
	    	if (connection!=null) {
	        	dbManager.freeConnection(userInfo.getConnectionKey());
	        }
    	}
		
	}

	/**
	 * Adds crew labor rows for project labor resources whose crew has no crew row in this project
	 * and that are open-ended or end after now; each is clipped to the window, given per-day
	 * segments from its crew and added as a hidden OTHERCREWASSIGNMENT bar.
	 */
	private void loadOtherCrewAssignmentActivities(MXGanttModel model, SKDAppService.ActivityData activityData) throws SchedulerException {
    	UserInfo userInfo = getUserInfo();
    	DBManager dbManager = null;
    	Connection connection = null;
    	
    	MXLogger sqlLogger = getSqlLogger();    	

    	Statement stmt1 = null;
    	ResultSet rs1 = null;
		try {
			String useWith = getProjectMbo().getString("USEWITH");
			if (useWith != null && useWith.equals("CGRPASSIGN")) {
				String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
				MXServer mxServer = MXServer.getMXServer();
		    	// Get a JDBC Connection
		    	dbManager = mxServer.getDBManager();
		    	connection = dbManager.getConnection(userInfo.getConnectionKey());
		    	SKDAppService skdAppService = (SKDAppService)mxServer.lookup("SCHEDULER");
		    	MXActivityFactory activityFactory = skdAppService.getNewMXActivityFactoryInstance();

		    	StringBuffer extraWorkQueryBuf = new StringBuffer();
		    	int dbType = mxServer.getDBPlatform();
		    	String dateStr = "sysdate";
		    	String aStr="a.amcrewlaborid";
		    	String STRING_CONCATENATION_CHAR="||";
		    	if (dbType==2) {
		    		STRING_CONCATENATION_CHAR="+";
		    		aStr = "CAST(a.amcrewlaborid AS varchar(20))";
		    		dateStr = "getdate()";
		    	} else if (dbType==3) {
		    		aStr = "strip(char(a.amcrewlaborid))";
		    		dateStr = "current timestamp";
		    	}
		        
		    	extraWorkQueryBuf.append("select a.laborcode");
		    	extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("a.amcrew");
		    	extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append(aStr + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'Activity' as activityname, a.amcrew as amcrew , ");
		    	extraWorkQueryBuf.append(" a.effectivedate as starttime, a.enddate as endtime, a.amcrewlaborid as objectid ");
		    	extraWorkQueryBuf.append("from amcrewlabor a,skdresource r, labor l  ");
		    	extraWorkQueryBuf.append(" where a.laborcode = l.laborcode and l.laborid = r.objectid  and r.skdprojectid = ");
		    	extraWorkQueryBuf.append(projectId);
		    	// Inside the subquery the alias a names amcrew, shadowing the outer crew labor
		    	// alias, so a.amcrewid there is the crew's id.
		    	extraWorkQueryBuf.append("  and (a.enddate is null or a.enddate > " + dateStr + ") and a.amcrew not in (select amcrew from amcrew a, skdactivity s ");
		    	extraWorkQueryBuf.append(" where s.skdprojectid =");
		    	extraWorkQueryBuf.append(projectId);
		    	extraWorkQueryBuf.append(" and s.objectid = a.amcrewid and objectname='AMCREW')");
		    	stmt1 = connection.createStatement();
	    		if (sqlLogger.isInfoEnabled()) {
	    			sqlLogger.info(extraWorkQueryBuf.toString());
	    		}
	    		
		    	MXActivity generalActivity = null;
		    	
	    		if (activityStart == null || activityEnd == null) {
	    			setActivityStartAndFinish();	    			
	    		}
	    		
		    	rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());
		    	while (rs1.next()) {
		    		String activityName = rs1.getString("activityname");
		    		String amcrew = rs1.getString("amcrew");
		    		
		    		// Performance check - Don't bother to try and load the activity if it has already been loaded
		    		if (activityData.getActivityMap().get(activityName) == null) {
		
				    	Date startTime = rs1.getTimestamp("starttime");
				    	Date endTime = rs1.getTimestamp("endtime");
				    	long objectId = rs1.getLong("objectid");
					
				    	// The slightly complicated conditional below checks that existing end dates 
				    	// are not before activityStart and that start dates are not after activityEnd
						if ((endTime == null || !endTime.before(activityStart)) && (startTime == null || !startTime.after(activityEnd))) {
						    // Now make sure that all times are in the model period
						    if (startTime == null || startTime.before(activityStart)) {
						        startTime = activityStart;
						    }
						    if (endTime == null || endTime.after(activityEnd)) {
						        endTime = activityEnd;
						    }
				    		generalActivity = activityFactory.createActivity(new IlvTimeInterval(startTime, endTime));
				    		generalActivity.setName(amcrew);
				    		generalActivity.setID(activityName);
				    		generalActivity.setProperty("_PARENTID","ROOT");	    		
				    		generalActivity.setProperty("_OBJECTNAME","OTHERASSIGNMENT");
				    		generalActivity.setProperty("_REFOBJECTNAME","OTHERCREWASSIGNMENT");
				    		generalActivity.setProperty("_OBJECTID",Long.valueOf(objectId));
				    		generalActivity.setProperty("_INITIALIZED",Boolean.TRUE);
				    		generalActivity.setProperty("_ORIGINALSTARTTIME",startTime);
				    		generalActivity.setProperty("_ORIGINALENDTIME",endTime);
				    		generalActivity.setProperty("_READONLY",Boolean.TRUE);
				    		generalActivity.setProperty("_DUMMY",Boolean.TRUE);
				
				    		generalActivity.setProperty("_HIDDEN",Boolean.TRUE);
				    		generalActivity.setProperty("_AUTHORIZED",Boolean.TRUE);
				
							generalActivity.setProperty("_PRESERVESTARTDATE",Boolean.TRUE);
							generalActivity.setProperty("AMCREW",amcrew);
				    		
							// The window is recomputed for every row before loadSegmentData, which
							// reads activityStart and assigndays.
							setActivityStartAndFinish();
							Long uid = (Long) generalActivity.getProperty("_OBJECTID");
							// should only have one object
							MboSetRemote crewLaborSetRemote = mxServer.getMboSet("AMCREWLABOR", getUserInfo());
							crewLaborSetRemote.setQbeExactMatch(true);
							crewLaborSetRemote.setQbe("AMCREWLABORID", uid.toString());
							crewLaborSetRemote.reset();
							MboRemote amcrewlabor = crewLaborSetRemote.getMbo(0);
							// Labor row or its crew gone: the bar is dropped and the set closed.
							if (amcrewlabor == null) {
								crewLaborSetRemote.close();
								crewLaborSetRemote.cleanup();
								continue;
							}
							MboRemote amcrewmbo = amcrewlabor.getMboSet("AMCREW").getMbo(0);
							if (amcrewmbo == null) {
								crewLaborSetRemote.close();
								crewLaborSetRemote.cleanup();
								continue;
							}

							// Segments use the crew's calendar and shift; no requirement is
							// passed, so nothing else is changed.
							loadSegmentData(generalActivity, amcrewmbo, null);

							model.addActivity(generalActivity,model.getRootActivity());
					
				    		activityData.getActivityMap().put(activityName, generalActivity);
							crewLaborSetRemote.close();
							crewLaborSetRemote.cleanup();
				    	}
		    		}
		    	} 
			}
    	} catch (Exception ex) {
    		try { if (connection!=null) connection.rollback(); } catch (Exception ee) { }
    		throw new SchedulerException("failedtoLoadActivity", ex);
    	} 
    	finally {
    		try { if (rs1!=null) rs1.close(); } catch (Exception exp) { }
    		try { if (stmt1!=null) stmt1.close(); } catch (Exception exp) { }
	    	if (connection!=null) {
	        	dbManager.freeConnection(userInfo.getConnectionKey());
	        }
    	}
		
	}



	private void loadOtherCrewAssignmentActivitiesTool(MXGanttModel model,
			SKDAppService.ActivityData activityData) throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt1 = null;
		ResultSet rs1 = null;
		try {
			String useWith = this.getProjectMbo().getString("USEWITH");
			// A null USEWITH also returns early here.
			if (useWith == null || !useWith.equals("CGRPASSIGN")) {
				return;
			}
			String projectId = (new Long(this.getProjectMbo()
					.getUniqueIDValue())).toString();
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			SKDAppService appService = (SKDAppService) mxServer
					.lookup("SCHEDULER");
			MXActivityFactory activityFactory = appService
					.getNewMXActivityFactoryInstance();

			StringBuffer extraWorkQueryBuf = new StringBuffer();
			int dbType = mxServer.getDBPlatform();
			String dateStr = "sysdate";
			String aStr = "a.amcrewtoolid";
			String STRING_CONCATENATION_CHAR = "||";
			// 2: SQL Server, 3: DB2
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
				aStr = "CAST(a.amcrewtoolid AS varchar(20))";
				dateStr = "getdate()";
			} else if (dbType == 3) {
				aStr = "strip(char(a.amcrewtoolid))";
				dateStr = "current timestamp";
			}

			// Id <asset>_<crew>_<amcrewtoolid>_Activity; the join finds the asset by number and
			// matches its uid against the project's resources.
			extraWorkQueryBuf.append("select a.assetnum");
			extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("a.amcrew");
			extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append(aStr + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);

			extraWorkQueryBuf
					.append("'Activity' as activityname, a.amcrew as amcrew , ");
			extraWorkQueryBuf
					.append(" a.effectivedate as starttime, a.enddate as endtime, a.amcrewtoolid as objectid ");

			extraWorkQueryBuf.append("from amcrewtool a,skdresource r, asset l  ");
			extraWorkQueryBuf
					.append(" where a.assetnum = l.assetnum and l.assetuid = r.objectid  and r.skdprojectid = ");
			extraWorkQueryBuf.append(projectId);

			extraWorkQueryBuf
					.append("  and (a.enddate is null or a.enddate > " + dateStr
							+ ") and a.amcrew not in (select amcrew from amcrew a, skdactivity s ");
			extraWorkQueryBuf.append(" where s.skdprojectid =");
			extraWorkQueryBuf.append(projectId);
			extraWorkQueryBuf.append(" and s.objectid = a.amcrewid and objectname='AMCREW')");

			stmt1 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(extraWorkQueryBuf.toString());
			}
			MXActivity generalActivity = null;
			if (activityStart == null || activityEnd == null)
						setActivityStartAndFinish();
			rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());
			while (rs1.next()) {
				String activityName = rs1.getString("activityname");
				String amcrew = rs1.getString("amcrew");
				if (activityData.getActivityMap().get(activityName) != null) {
					continue;
				}
				Date startTime = rs1.getTimestamp("starttime");
				Date endTime = rs1.getTimestamp("endtime");
				long objectId = rs1.getLong("objectid");

				// Null dates count as open, as for crew labor, and are replaced by the window
				// bounds below.
				if (endTime != null && endTime.before(activityStart)) {
					continue;
				}
				if (startTime != null && startTime.after(activityEnd)) {
					continue;
				}

				if (startTime == null || startTime.before(activityStart)) {
					startTime = activityStart;
				}
				if (endTime == null || endTime.after(activityEnd)) {
					endTime = activityEnd;

				}
				generalActivity = activityFactory
						.createActivity(new IlvTimeInterval(startTime, endTime));
				generalActivity.setName(amcrew);

				generalActivity.setID(activityName);
				generalActivity.setProperty("_PARENTID", "ROOT");
				generalActivity.setProperty("_OBJECTNAME", "OTHERASSIGNMENT");
				generalActivity.setProperty("_REFOBJECTNAME", "OTHERCREWASSIGNMENT");
				generalActivity.setProperty("_OBJECTID", Long.valueOf(objectId));
				generalActivity.setProperty("_INITIALIZED", Boolean.TRUE);
				generalActivity.setProperty("_ORIGINALSTARTTIME", startTime);
				generalActivity.setProperty("_ORIGINALENDTIME", endTime);
				generalActivity.setProperty("_READONLY", Boolean.TRUE);
				generalActivity.setProperty("_DUMMY", Boolean.TRUE);
				generalActivity.setProperty("_HIDDEN", Boolean.TRUE);
				generalActivity.setProperty("_AUTHORIZED", Boolean.TRUE);
				generalActivity.setProperty("_PRESERVESTARTDATE", Boolean.TRUE);
				generalActivity.setProperty("AMCREW", amcrew);

				setActivityStartAndFinish();

				// Look up the crew tool record and its crew to load the segment data
				Long uid = (Long) generalActivity.getProperty("_OBJECTID");

				MboSetRemote crewToolSetRemote = mxServer.getMboSet("AMCREWTOOL", getUserInfo());
				crewToolSetRemote.setQbeExactMatch(true);
				crewToolSetRemote.setQbe("AMCREWTOOLID", uid.toString());
				crewToolSetRemote.reset();
				MboRemote amcrewTool = crewToolSetRemote.getMbo(0);
				if (amcrewTool == null) {
					continue;
				}

				  MboRemote amcrewmbo = amcrewTool.getMboSet("AMCREW").getMbo(0);
				  if (amcrewmbo == null) {
					  continue;
				  }
				 loadSegmentData(generalActivity, amcrewmbo, null);
				 model.addActivity(generalActivity, model.getRootActivity());
			    activityData.getActivityMap().put(activityName, generalActivity);

			    crewToolSetRemote.close();
			    crewToolSetRemote.cleanup();
			}

		} catch (Exception ex) {
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception ex2) {
			}
			throw new SchedulerException("failedtoLoadActivity", ex);
		} finally {
			try {
				if (rs1 != null)
					rs1.close();
			} catch (Exception ex3) {
			}
			try {
				if (stmt1 != null)
					stmt1.close();
			} catch (Exception ex3) {
			}
			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}

	/**
	 * Adds work orders in APPR or INPRG status on assets that are resources of this project, with
	 * both scheduled dates set and a scheduled finish after now, clipped to the window. It does
	 * not compute the window, so an earlier loader must have set activityStart and activityEnd.
	 */
	private void loadOtherAssignmentActivitiesTool(MXGanttModel model,
			SKDAppService.ActivityData activityData) throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt1 = null;
		ResultSet rs1 = null;
		try {
			String useWith = this.getProjectMbo().getString("USEWITH");
			if (useWith == null || !useWith.equals("CGRPASSIGN")) {
				return;
			}
			String projectId = (new Long(this.getProjectMbo()
					.getUniqueIDValue())).toString();
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			SKDAppService appService = (SKDAppService) mxServer
					.lookup("SCHEDULER");
			MXActivityFactory activityFactory = appService
					.getNewMXActivityFactoryInstance();

			StringBuffer extraWorkQueryBuf = new StringBuffer();
			int dbType = mxServer.getDBPlatform();
			String dateStr = "sysdate";
			String aStr = "a.workorderid";
			String STRING_CONCATENATION_CHAR = "||";
			// 2: SQL Server, 3: DB2
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
				aStr = "CAST(a.workorderid AS varchar(20))";
				dateStr = "getdate()";
			} else if (dbType == 3) {
				aStr = "strip(char(a.workorderid))";
				dateStr = "current timestamp";
			}

			String statuses[] = { "APPR", "INPRG" };
			Translate trans = (MXServer.getMXServer()).getMaximoDD()
					.getTranslator();
			String statusInList = trans.toExternalList("WOSTATUS", statuses);

			extraWorkQueryBuf.append("select a.assetnum");
			extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("a.wonum");
			extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append(aStr + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);

			extraWorkQueryBuf
					.append("'Activity' as activityname, a.wonum as wonum , ");
			extraWorkQueryBuf
					.append(" a.schedstart as starttime, a.schedfinish as endtime, a.workorderid as objectid ");

			extraWorkQueryBuf.append(" from workorder a, skdresource r, asset l  ");
			extraWorkQueryBuf
					.append(" where a.assetnum = l.assetnum and l.assetuid = r.objectid  and r.skdprojectid = ");
			extraWorkQueryBuf.append(projectId);
			// Null scheduled dates are excluded in SQL, so the comparisons below always have
			// values.
			extraWorkQueryBuf
					.append(" and a.status in (" + statusInList + ") and a.schedstart is not null and a.schedfinish is not null ");
			extraWorkQueryBuf.append(" and a.schedfinish > " + dateStr);

			stmt1 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(extraWorkQueryBuf.toString());
			}
			MXActivity generalActivity = null;

			rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());
			while (rs1.next()) {
				String activityName = rs1.getString("activityname");
				String wonum = rs1.getString("wonum");
				if (activityData.getActivityMap().get(activityName) != null) {
					continue;
				}
				Date startTime = rs1.getTimestamp("starttime");
				Date endTime = rs1.getTimestamp("endtime");
				long objectId = rs1.getLong("objectid");

				if (endTime.before(activityStart)) {
					continue;
				}
				if (startTime.after(activityEnd)) {
					continue;
				}

				if (startTime.before(activityStart)) {
					startTime = activityStart;
				}
				if (endTime.after(activityEnd)) {
					endTime = activityEnd;

				}
				generalActivity = activityFactory
						.createActivity(new IlvTimeInterval(startTime, endTime));
				generalActivity.setName(wonum);
				generalActivity.setID(activityName);
				generalActivity.setProperty("_PARENTID", "ROOT");
				generalActivity.setProperty("_OBJECTNAME", "OTHERASSIGNMENT");
				generalActivity.setProperty("_REFOBJECTNAME", "OTHERASSIGNMENT");
				generalActivity
						.setProperty("_OBJECTID", Long.valueOf(objectId));
				generalActivity.setProperty("_INITIALIZED", Boolean.TRUE);
				generalActivity.setProperty("_ORIGINALSTARTTIME", startTime);
				generalActivity.setProperty("_ORIGINALENDTIME", endTime);
				generalActivity.setProperty("_READONLY", Boolean.TRUE);
				generalActivity.setProperty("_DUMMY", Boolean.TRUE);
				generalActivity.setProperty("_HIDDEN", Boolean.TRUE);
				generalActivity.setProperty("_AUTHORIZED", Boolean.TRUE);
				generalActivity.setProperty("_PRESERVESTARTDATE", Boolean.TRUE);

				model.addActivity(generalActivity, model.getRootActivity());
				activityData.getActivityMap().put(activityName, generalActivity);
			}

		} catch (Exception ex) {
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception ex2) {
			}
			throw new SchedulerException("failedtoLoadActivity", ex);
		} finally {
			try {
				if (rs1 != null)
					rs1.close();
			} catch (Exception ex3) {
			}
			try {
				if (stmt1 != null)
					stmt1.close();
			} catch (Exception ex3) {
			}
			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}

	// Reads the cached assignment flags for a crew, object and day,
	// recalculates them from the crew's labor, qualification and tool
	// records when missing, and returns the two-flag result.
	private boolean[] getRequirementStatus(MboRemote crew, String objectname,
			long objectid, Date date) {
		// The crew code stays empty if it cannot be read; the key is still formed.
		String amcrew = "";
		try {
			amcrew = crew.getString("amcrew");
		} catch (Exception e) {

		}
		// The key is crew-object-id-weekday, where getDay gives 0 for Sunday to 6 for Saturday in
		// the default zone; e.g. CR1-AMCREWLABPOS-42-1 for a Monday.
		String amcrewreqassignstatuskey = amcrew + "-" + objectname + "-"
				+ objectid + "-" + date.getDay();
		MXLogger sqlLogger = getSqlLogger();
		if (sqlLogger.isInfoEnabled()) {

			sqlLogger
					.info("xxxxxxx start getRequirementStatus :"
							+ amcrewreqassignstatuskey);
		}
		if (amcrewreqassignstatus == null) {
			amcrewreqassignstatus = new HashMap<String, ArrayList<Boolean>>();
		}
		// check whether is already existed in map??
		List<Boolean> frommapassignstatus = amcrewreqassignstatus
				.get(amcrewreqassignstatuskey);
		// Cache hit: index 0 is the qualified flag and index 1 the assigned flag.
		if (frommapassignstatus != null) {
			boolean retfrommapassignstatus[] = new boolean[] {
					frommapassignstatus.get(0), frommapassignstatus.get(1) };
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger
						.info("zzzzzzz return from hashmap getRequirementStatus ="
								+ retfrommapassignstatus[0]
								+ ","
								+ retfrommapassignstatus[1]);
			}
			return retfrommapassignstatus;
		}
		// not yet exist load them
		boolean assignstatus[] = { false, false };

		// Status sets are read for the segment's day at midnight.
		Date segmenetDate = getCalendarTime(date).getTime();

		// check if updatestatus should be called
		boolean updatestatuscrewdate = false;
		// setCrewDate moves the crew's date-based relationships to the segment day; when the
		// stored crewdate differs it is written too and each status set below recomputes its
		// requirement status.
		try {
			((AMCrew) crew).setCrewDate(segmenetDate);
			if (!crew.getDate("crewdate").equals(segmenetDate)) {
				crew.setValue("crewdate", segmenetDate, 10L);
				updatestatuscrewdate = true;
			}
			Translate translate = MXServer.getMXServer().getMaximoDD()
					.getTranslator();
			// enter into cache
			String tempamcrewreqassignstatuskey = null;
			// Position requirement: a flag pair is cached for every position of the crew on that
			// weekday, and the requested one is read from the cache afterwards. OK gives
			// (true,true); NOT QUALIFIED, NOT SKILLED, REQ NOT MET, NOT AVAILABLE or MULTIPLE give
			// (false,true); NOT ASSIGNED or any other status (false,false).
			if (objectname.equals("AMCREWLABPOS")) {
				AMCrewLabPosSet laborSet = (AMCrewLabPosSet) crew
						.getMboSet("AMCREWLABPOSCREWDATE");
				if (updatestatuscrewdate) {
					laborSet.updateRequirementStatus();
				}
				MboRemote laborpos = null;
				for (int i = 0; (laborpos = laborSet.getMbo(i)) != null; i++) {
					tempamcrewreqassignstatuskey = amcrew + "-" + objectname
							+ "-" + laborpos.getUniqueIDValue() + "-"
							+ date.getDay();
					String status = laborpos.getString("requirementstatus");
					String maxStatus = translate.toInternalString(
							"CREWASSIGNSTA", status);
					assignstatus[0] = false;
					assignstatus[1] = false;

					if ("OK".equals(maxStatus)) {
						assignstatus[0] = true;
						assignstatus[1] = true;
					} else if ("NOT QUALIFIED".equals(maxStatus)
							|| "NOT SKILLED".equals(maxStatus)
							|| "REQ NOT MET".equals(maxStatus)
							|| "NOT AVAILABLE".equals(maxStatus)
							|| "MULTIPLE".equals(maxStatus)) {
						assignstatus[0] = false;
						assignstatus[1] = true;
					} else if ("NOT ASSIGNED".equals(maxStatus)) {
						assignstatus[0] = false;
						assignstatus[1] = false;
					}

					// enter into cache
					ArrayList assignstatuslist = new ArrayList();
					assignstatuslist.add(assignstatus[0]);
					assignstatuslist.add(assignstatus[1]);
					amcrewreqassignstatus.put(tempamcrewreqassignstatuskey,
							assignstatuslist);

					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info("uuuuuu  amcrewlabpos "
								+ tempamcrewreqassignstatuskey + "="
								+ assignstatus[0] + "," + assignstatus[1]);
					}
				}
				laborSet.close();
				laborSet.cleanup();
			} else if (!objectname.equals("AMCREWTOOLSQ")) {
				// this is for amcrew
				// qual set
				AMCrewQualSet crewQuals = (AMCrewQualSet) crew
						.getMboSet("AMCREWQUALCREWDATE");
				if (updatestatuscrewdate) {
					crewQuals.updateQualStatus();
				}
				assignstatus[0] = true;
				assignstatus[1] = true;
				MboRemote crewqual = null;
				for (int i = 0; (crewqual = crewQuals.getMbo(i)) != null; i++) {
					String status = crewqual.getString("requirementstatus");
					String maxStatus = translate.toInternalString(
							"CREWASSIGNSTA", status);
					if (!"OK".equals(maxStatus)) {
						assignstatus[0] = false;
						assignstatus[1] = true;
						break;
					}
				}

				crewQuals.close();
				crewQuals.cleanup();
				// -----end qual set

				// labor spec
				if (assignstatus[0] || assignstatus[1]) {
					AMCrewLabPosSet laborSet = (AMCrewLabPosSet) crew
							.getMboSet("AMCREWLABPOSCREWDATE");
					if (updatestatuscrewdate) {
						laborSet.updateRequirementStatus();
					}
					MboRemote laborpos = null;
					// Any position NOT ASSIGNED gives (false,false) and stops the scan; the other
					// problem statuses only clear the qualified flag.
					for (int j = 0; (laborpos = laborSet.getMbo(j)) != null; j++) {
						String status = laborpos.getString("requirementstatus");
						String maxStatus = translate.toInternalString(
								"CREWASSIGNSTA", status);
						if ("NOT ASSIGNED".equals(maxStatus)) {
							assignstatus[0] = false;
							assignstatus[1] = false;
							break;
						} else if ("NOT QUALIFIED".equals(maxStatus)
								|| "NOT SKILLED".equals(maxStatus)
								|| "REQ NOT MET".equals(maxStatus)
								|| "NOT AVAILABLE".equals(maxStatus)
								|| "MULTIPLE".equals(maxStatus)) {
							assignstatus[0] = false;
						}
					}
					laborSet.close();
					laborSet.cleanup();
				}
				// ---- end labor spec

				// tools
				if (assignstatus[0] || assignstatus[1]) {
					AMCrewToolSqSet toolSet = (AMCrewToolSqSet) crew
							.getMboSet("AMCREWTOOLSQCREWDATE");
					if (updatestatuscrewdate) {
						toolSet.updateRequirementStatus();
					}
					MboRemote toolsq = null;
					// Tools are checked the same way, except that NOT QUALIFIED and NOT SKILLED do
					// not apply to them.
					for (int j = 0; (toolsq = toolSet.getMbo(j)) != null; j++) {
						String status = toolsq.getString("requirementstatus");
						String maxStatus = translate.toInternalString(
								"CREWASSIGNSTA", status);
						if ("NOT ASSIGNED".equals(maxStatus)) {
							assignstatus[0] = false;
							assignstatus[1] = false;
							break;
						} else if ("REQ NOT MET".equals(maxStatus)
								|| "NOT AVAILABLE".equals(maxStatus)
								|| "MULTIPLE".equals(maxStatus)) {
							assignstatus[0] = false;
						}
					}
					toolSet.close();
					toolSet.cleanup();
				}
				// ---- end tools

				// enter into cache
				ArrayList assignstatuslist = new ArrayList();
				assignstatuslist.add(assignstatus[0]);
				assignstatuslist.add(assignstatus[1]);
				amcrewreqassignstatus.put(amcrewreqassignstatuskey,
						assignstatuslist);
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info("uuuuuu  amcrew " + amcrewreqassignstatuskey
							+ "=" + assignstatus[0] + "," + assignstatus[1]);
				}
				// ------ end enter into cache
			} else {// AMCREWTOOLSQ
				AMCrewToolSqSet toolSet = (AMCrewToolSqSet) crew
						.getMboSet("AMCREWTOOLSQCREWDATE");
				if (updatestatuscrewdate) {
					toolSet.updateRequirementStatus();
				}
				MboRemote toolsq = null;
				// Tool qualification requirement: like positions, a pair is cached for every
				// qualification of the crew on that weekday; OK gives (true,true), REQ NOT MET,
				// NOT AVAILABLE or MULTIPLE (false,true), anything else (false,false).
				for (int i = 0; (toolsq = toolSet.getMbo(i)) != null; i++) {
					tempamcrewreqassignstatuskey = amcrew + "-" + objectname
							+ "-" + toolsq.getUniqueIDValue() + "-"
							+ date.getDay();
					String status = toolsq.getString("requirementstatus");
					String maxStatus = translate.toInternalString(
							"CREWASSIGNSTA", status);
					assignstatus[0] = false;
					assignstatus[1] = false;

					if ("OK".equals(maxStatus)) {
						assignstatus[0] = true;
						assignstatus[1] = true;
					} else if ("REQ NOT MET".equals(maxStatus)
							|| "NOT AVAILABLE".equals(maxStatus)
							|| "MULTIPLE".equals(maxStatus)) {
						assignstatus[0] = false;
						assignstatus[1] = true;
					}
					else if ("NOT ASSIGNED".equals(maxStatus)) {
						assignstatus[0] = false;
						assignstatus[1] = false;
					}
					// enter into cache
					ArrayList assignstatuslist = new ArrayList();
					assignstatuslist.add(assignstatus[0]);
					assignstatuslist.add(assignstatus[1]);
					amcrewreqassignstatus.put(tempamcrewreqassignstatuskey,
							assignstatuslist);
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info("uuuuuu  amcrewtoolsq "
								+ tempamcrewreqassignstatuskey + "="
								+ assignstatus[0] + "," + assignstatus[1]);
					}
				}
				toolSet.close();
				toolSet.cleanup();

			}
			// get the value int he cache
			frommapassignstatus = amcrewreqassignstatus
					.get(amcrewreqassignstatuskey);
		} catch (Exception e) {
			// Failures are printed and swallowed; the result then comes from the cache if it was
			// filled.
			e.printStackTrace();
		}

		if (frommapassignstatus != null) {
			boolean retfrommapassignstatus[] = new boolean[] {
					frommapassignstatus.get(0), frommapassignstatus.get(1) };
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info("yyyyyyy end getRequirementStatus :"
						+ retfrommapassignstatus[0] + ","
						+ retfrommapassignstatus[1]);
			}
			return retfrommapassignstatus;
		}

		// Reached when the requested id was not among the crew's records for the day, or after a
		// failure: for requirement types it returns the flags of the last record processed, or
		// (false,false) when there were none.
		return assignstatus;
	}

}
