package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SKDCrewActivityUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.logging.MXLogger;

/**
 * Scheduling engine for scheduling AMCREWS.
 */
public class CrewActivityDataManager extends AbstractActivityDataManager
{

   public static final String CACHEKEY_ASSIGNMENTACTIVITYMAP = "CrewActivityDataManager-assignmentmap";
	int 	 assigndays = 7;
	int 	showolddays = 0;
	Date activityStart = null;
	Date activityEnd = null;
	Date assigndate = null;

	/**
	 * The key is a crew and requirement combination; each list holds the assigned or virtual state
	 * of the child assignments.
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
		UserInfo ui = null;
		try
		{
			if (mboObject!=null)
			{
				ui = mboObject.getUserInfo();
			} 

			setActivityStartAndFinish();
			populateCrewStartAndFinish(activity,mboObject, model);
		}
		catch (Exception ex)
      {
         Object params[] = { objectName };
			// When bidirectional text is enabled the object name is wrapped for the user's
			// language before it goes into the message.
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
			// A USEWITH value other than CGRPASSIGN leaves the window fields untouched, so
			// activityStart and activityEnd keep any earlier value, or stay null.
			String useWith = this.getProjectMbo().getString("USEWITH");
			if (useWith!=null && !useWith.equals("CGRPASSIGN"))
			{
				return;
			}
			
			UserInfo userInfo = getUserInfo();

			Date startDate = getProjectMbo().getDate("startassigndate");
			boolean viewtype = getProjectMbo().getBoolean("viewtype");
			Date currentDate = MXServer.getMXServer().getDate();

			Calendar cal = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
			// Element 0 is stored as showolddays and element 1 as assigndays. assigndays sets the
			// window length in days, and also the duration written by populateCrewActivities.
			int[] showDays = SKDCrewActivityUtil.setActivityShowDays(startDate, viewtype);
			showolddays = showDays[0];
			assigndays = showDays[1];
			//Use the start date if provided, or else current date.
			if (startDate == null)
			{
				// Without a project start assign date the window begins at the server's current
				// date, converted by getCalendarTime.
				cal = getCalendarTime(currentDate);
			}
			else
			{
				cal.setTime(startDate);
			}
			activityStart = cal.getTime();
			// The window ends assigndays calendar days after its start, in the user's time zone.
			// For example, a start of 1 Mar 08:00 with 7 days ends on 8 Mar 08:00.
			cal.add(Calendar.DATE,assigndays);					
			activityEnd = cal.getTime();
		}
		catch (Exception e)
		{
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
			Calendar cal = Calendar.getInstance();
			
			// The crew activity itself always spans the full window computed by
			// setActivityStartAndFinish.
			activity.setTimeInterval(activityStart, activityEnd);
			
			if (model!=null) 
			{
				int noOfChildren = model.getChildActivityCount(activity);
				for (int i=0;i<noOfChildren;i++)
				{
					MXActivity child = (MXActivity)model.getChildActivity(activity, i);
					if (child!=null)
					{
						// Only children flagged _ASSIGNMENTDUMMY are walked. The tree below them
						// is dummy, then requirement, then assignment; each level is visited in
						// model order, and null children are skipped.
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
											if (!actInitialized.booleanValue())
											{
												Boolean aStartBNull = (Boolean)(Boolean)childAssmt.getProperty("_ORIGINALSTARTTIMENULL");
												Boolean aEndBNull = (Boolean)(Boolean)childAssmt.getProperty("_ORIGINALENDTIMENULL");

												Date aStart = childAssmt.getStartTime();
												// Only children whose _INITIALIZED flag is false are
												// fitted; a missing flag throws here and surfaces as
												// "failtopopulateschedstartend".
												Date aEnd = childAssmt.getEndTime();											

												//Calculate 'aStart' and 'aEnd' based on the activity duration.
												Double assmtduration = (Double)childAssmt.getProperty("MXDURATION");
												// With no MXDURATION the assignment defaults to the
												// whole window in hours. For example, 7 assign days
												// give 168 hours, which is 604800 seconds below.
												double assmtDur = assigndays*24;
												if (assmtduration != null)
												{
													assmtDur = assmtduration.doubleValue();
												}
												// The duration is truncated to whole seconds. A
												// value of 1.5 hours gives 5400 seconds.
												int assmtdurationInSecond = (int) (assmtDur *60.0 *60.0);

												//If start and finish times are provided, clip them to the activity start and end.
												if (!aStartBNull.booleanValue() && !aEndBNull.booleanValue())
												{
													cal.setTime(activityStart);
													cal.add(Calendar.DATE, 1);
													if (aStart.before(activityStart) || (aStart.after(activityStart) && aStart.before(cal.getTime())))
													{
														aStart = activityStart;
													}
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
													aStart = activityStart;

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
														// A zero duration would give an empty interval, so
														// the assignment is stretched to the window end
														// instead.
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
															aEnd = activityEnd;
															childAssmt.setTimeInterval(aStart,aEnd);
														}															
													}
												}
												//Set the finish time and compute the start time.
												else if (aEndBNull.booleanValue())
												{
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
   		boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
   		
   		//Get connection to the database.
   		MXServer mxServer = MXServer.getMXServer();
   		int dbType = mxServer.getDBPlatform();
   		MaximoDD maximoDD = mxServer.getMaximoDD();
   		dbManager = mxServer.getDBManager();
   		connection = dbManager.getConnection(userInfo.getConnectionKey());

   		// The duration column is stored in hours. For example, 7 assign days give 168.
   		String duration = new Long(assigndays*24).toString();

   		String[] dateStrs =null;

   		//form query portion that will be used in all 3 queries
   		String orgQuery = getOrgQuery();

   		StringBuffer queryBufCreate = new StringBuffer();  			
   		String STRING_CONCATENATION_CHAR = "||"; 
   		// On platform 2 strings are joined with "+"; every other platform uses "||".
   		if ( dbType == 2)
   		{
   			STRING_CONCATENATION_CHAR = "+";
   		}   		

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
   		// The id is built as AMCREW_<crew>_<orgid>, so one crew row maps to one activity id per
   		// organization.
   		queryBufCreate.append(" amcrew.orgid) as id, null");  //parentid is left null here.
   		queryBufCreate.append(" from amcrew ");
   		//Form the tablelist and where clause.
   		queryBufCreate.append("where ");

   		// The WHERE clause begins right after "where ", so when orgQuery is null the next fragment
   		// starts with "and", and the SQL relies on orgQuery being present.
   		if (orgQuery != null)
   		{
   			queryBufCreate.append(orgQuery);
   		}

   		// Now form the AMCREWFILTERS query.
   		StringBuffer queryBuf1 = new StringBuffer();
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

   		// The filter query results are joined with union. With an empty queryMap the filter
   		// matches no crews: platform 3 uses a comparison on the crew value, and all other
   		// platforms use 1=2.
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
   		// Platform 2 uses an UPDATE ... FROM join; the others use a correlated row-value SET. In
   		// both forms, only rows not flagged modified whose stored rowstamp no longer matches the
   		// crew row are refreshed.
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
   		} 
   		//This query deletes the activities that are old and are not present in the given query.
   		//i.e. checksy activitytable to see if the same rowstamp is present in ref tables.
   		StringBuffer queryBufDelete = new StringBuffer();
   		// Stale activities are deleted only when preserveskddata is off. These are AMCREW rows
   		// whose crew no longer matches the org, filter and status conditions. An empty queryMap
   		// makes the delete remove every AMCREW activity of the project.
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
   		stmt = connection.createStatement();
   		
   		if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryChange);
   		startTime = System.currentTimeMillis();
   		int noOfRecordsUpdated = stmt.executeUpdate(queryChange);
   		endTime = System.currentTimeMillis();
   		long timeTaken = endTime - startTime;
   		if (sqlLogger.isInfoEnabled()) {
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
   		
   		// Every AMCREW activity of the project, including rows just refreshed, has its start reset
   		// to the project's startassigndate. Its end is taken from the SQL fragment built for this
   		// platform.
   		StringBuffer queryBufUpdateId = new StringBuffer();  			
   		queryBufUpdateId.append("update skdactivity ");
   		queryBufUpdateId.append("set starttime = ");
   		queryBufUpdateId.append(" (select startassigndate from skdproject where skdprojectid=  ");
   		queryBufUpdateId.append(projectId);
   		queryBufUpdateId.append("),"); //save start assignment date..
   		queryBufUpdateId.append(" endtime = ");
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
   		// The connection is freed by connection key, even after a failure, but only if one was
   		// obtained.
   		if (connection != null) dbManager.freeConnection(userInfo.getConnectionKey());
   	}
   }

   /**
    * Builds a NOT EXISTS clause on the amcrewlabor records that are effective over the activity date range.
    */
   public String getAmcrewLaborExcludeQuery(int dbType) throws SchedulerException
	{
		String excludeQuery = "";
   	String[] dateStrs = getDateDBSqlString(dbType);
   	String startdateStr = dateStrs[1];
   	String enddateStr = dateStrs[2];		

   	String amcrewLaborDateRestrictQuery =  " and ( al.effectivedate <=" + startdateStr + "and (al.enddate is null or al.enddate >= " + enddateStr +")) ";
		excludeQuery = " and not exists ( select al.rowstamp from amcrewlabor al where al.amcrew=a.amcrew and " +
		"al.orgid=a.orgid and al.position=a.position and al.craft=a.craft  "+ amcrewLaborDateRestrictQuery +")"; 
		
		return excludeQuery;
	}
}
