package com.ibm.tivoli.maximo.skd.objservice.amcrew;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.datagroup.amcrew.SKDAMCrewSegmentInfo;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import psdi.app.common.DateUtility;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.logging.MXLogger;

public class CrewActivityDataManager extends AbstractActivityDataManager {

	/**
	 * Number of consecutive days scanned for crew segments, counted from the start date; one
	 * segment at most per day.
	 */
	int assigndays = 7;
	Date activityStart = null;
	
	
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
			
			boolean QULIFIED = true;
			boolean ASSIGNED = true;
			
			assignSeqNo =startSeqNo;
			
			int segmentcount = assigndays;
			
			Date activitystart = activity.getStartTime();
			Date activityend = activity.getEndTime();
						
			for (int i = 0; i < segmentcount; i++) {
				
				calendar = Calendar.getInstance();
				calendar.setTime(activityStart);
				calendar.add(Calendar.DATE,i);
				
				// Only the hour is reset to zero, so the minutes and seconds of the start time
				// carry into every workdate.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				
				Date workdate = calendar.getTime();
				
				MboRemote workperiod = getCrewSegmnetShiftWorkingTime(workdate,OrgId,Calnum,Shiftnun,i);
				
				// With no work period the shift times stay null, so the check below skips this
				// day: no segment is built and the sequence number does not advance.
				if(workperiod==null){
					//non scheduling calendar, 24hours
					shiftTime[0] = null;
					shiftTime[1] = null;
					shiftDuration = 24;
				}else{


					shiftTime[0] = DateUtility.combineDate(workdate,workperiod.getDate("starttime"));
					
					// A shift whose end time is not after its start crosses midnight, so the end
					// is moved to the next day; a 22:00 to 06:00 shift on the 5th ends at 06:00 on
					// the 6th.
					if(workperiod.getDate("starttime").before(workperiod.getDate("endtime")))
					
						shiftTime[1] = DateUtility.combineDate(workdate,workperiod.getDate("endtime"));
					else						
						shiftTime[1] = DateUtility.addDays(DateUtility.combineDate(workdate,workperiod.getDate("endtime")),1);
					
					shiftDuration = workperiod.getDouble("workhours");
				}
				
				
				
				// Days without shift times produce nothing, so segment numbers count only working
				// days, not calendar days.
				if(shiftTime[0]!=null){
					

					String remarks1 = mboObject.getString("amcrew");
					remarks = remarks1;

					remarkTitle = mboObject.getString("description");
					laborcraftTitle = activity.getName();
					laborcraft = activity.getName();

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
					// Labor, tool and other assignments are clipped to their own period. A 07:00
					// to 15:00 shift with an activity starting at 10:00 gives a 10:00 to 15:00
					// segment.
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
						
						// For crew and requirement rows the qualified and assigned flags come from
						// the requirement lookup for this day's shift start.
						Long objectId = (Long) activity.getProperty("_OBJECTID");
						boolean[] assignstatus = new boolean[]{false, false};
						
						assignstatus = getRequirementStatus(mboObject,objectName,objectId,shiftTime[0]);
						// These flags are assigned only in this branch. Other object types keep
						// the values from an earlier day, or true on the first day.
						QULIFIED = assignstatus[0];
						ASSIGNED = assignstatus[1];
						
						activity.setProperty("AMCREW-SEGMENT" + assignSeqNo + "-ASSIGNED", Boolean.valueOf(ASSIGNED));
					}



					assignSegment =
						new IlvGeneralActivity(
							"" + assignSeqNo,
							remarks,
							segmentStart,
							segmentEnd);


					activity.setProperty(
						"AMCREW-SEGMENT" + assignSeqNo,
						Integer.valueOf(assignSeqNo));
					activity.setProperty(
						"AMCREW-SEGMENT" + assignSeqNo + "-S",
						assignSegment.getStartTime());
					activity.setProperty(
						"AMCREW-SEGMENT" + assignSeqNo + "-E",
						assignSegment.getEndTime());
					// The -IS and -IE properties start as copies of -S and -E, giving the initial
					// times that later edits are compared against.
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
						// The segment is marked to skip when the activity lies wholly after or
						// wholly before this day's shift.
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
								
								Map<Integer, MXActivity> reqsegmentInfoMap = childrequirement.getSegmentInfoMap();
								SKDAMCrewSegmentInfo reqsegInfo = (SKDAMCrewSegmentInfo)(Object)childrequirement.getSKDSegmentInfo(assignSeqNo);

								// The assignment covers only part of the requirement segment, so
								// the requirement keeps the uncovered part and a new split segment
								// is added for the assigned part.
								if(activitystart.after(shiftTime[0]) || activityend.before(shiftTime[1])){
									
									// When the activity starts after the shift start, the
									// requirement keeps the front part, ending where the
									// assignment starts. Otherwise it keeps the tail, starting
									// where the assignment ends. If the activity both starts late
									// and ends early, only the front part is kept.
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
									
									// The new segment takes the old count as its number, and the
									// count is raised by one. A requirement with segments 0 to 4
									// gets segment 5 and a count of 6.
									Integer segmentCount = (Integer) childrequirement.getProperty("_AMCREW-SEGMENTCOUNT");
									
									// Without a stored count no split segment is added, but the
									// shortened original segment is still kept.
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
										
										

										// The split segment inherits the qualification of the
										// requirement segment it came from. That segment must
										// already be in the requirement's map under this day's
										// sequence number.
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
					
					segInfo.setRemark(remarks);
					segInfo.setStartDate(assignSegment.getStartTime());
					segInfo.setEndDate(assignSegment.getEndTime());
					segInfo.setInitialStartDate(
						assignSegment.getStartTime());
					segInfo.setInitialEndDate(assignSegment.getEndTime());
					segInfo.setQulified(QULIFIED);
					segInfo.setAssigned(ASSIGNED);
					
					// Segments start unmodified. The start, end and initial properties set above
					// describe the loaded state.
					activity.setProperty(
						"AMCREW-SEGMENT" + assignSeqNo + "-MODIFIED",
						Boolean.valueOf(false));

					segmentsMap.put(new Integer(assignSeqNo),assignSegment);
					((HashMap) segmentInfoMap).put(new Integer(assignSeqNo),segInfo);

					// Numbers increase only for created segments. Seven days with two non-working
					// days give segments 0 to 4 and a stored count of 5.
					assignSeqNo = assignSeqNo + 1;

				}
				
			}

			// The segment count equals the next free sequence number, which the requirement split
			// above relies on when it appends.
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
			// The connection is released through the user's connection key rather than closed
			// directly.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}// end loadSegmentData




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
			// Only projects used with CGRPASSIGN are counted; a null USEWITH is also counted. Any
			// other value returns 0 without querying.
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

				// The filter and restriction clauses are appended to the same buffer on every
				// pass. With several query keys, each query carries the clauses of all earlier
				// passes, and the count from the last query is returned.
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
				// Crews already loaded into this project as AMCREW activities are left out of the
				// count.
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
				// A count(*) query yields a single row, so this loop sets the count once.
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
			// Any failure, including errors, is reported as a SchedulerException with the populate
			// message key.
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

	public void saveActivities(IlvGeneralActivity activity, MXTransaction txn)
		throws SchedulerException {
		try {
			applyAssignmentChanges(activity,txn);

		} catch (Throwable ex) {
			// Any failure while applying assignment changes is reported under the save message
			// key.
			throw new SchedulerException("failedtosaveactivities", ex);
		}
	}
}
