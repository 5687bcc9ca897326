package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.amcrew.app.AMCrew;
import com.ibm.tivoli.maximo.amcrew.app.AMCrewLabPosSet;
import com.ibm.tivoli.maximo.amcrew.app.AMCrewQualSet;
import com.ibm.tivoli.maximo.amcrew.app.AMCrewToolSqSet;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import psdi.mbo.MboRemote;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

public class CrewActivityDataManager extends AbstractActivityDataManager {
	HashMap<String, ArrayList<Boolean>> amcrewreqassignstatus = null;

	// Reads the cached assignment flags for a crew, object and day,
	// recalculates them from the crew's labor, qualification and tool
	// records when missing, and returns the two-flag result.
	private boolean[] getRequirementStatus(MboRemote crew, String objectname,
			long objectid, Date date) {
		String amcrew = "";
		try {
			// If reading the crew code throws, amcrew stays "", and the keys then carry only the
			// object name, id and weekday.
			amcrew = crew.getString("amcrew");
		} catch (Exception e) {

		}
		// The key joins crew, object name, object id and Date.getDay(), which is the day of the
		// week (0 = Sunday). For example, crew C1, AMCREW, id 42 on a Wednesday gives
		// "C1-AMCREW-42-3". Dates seven days apart therefore share one cache entry.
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
		if (frommapassignstatus != null) {
			// A new array is built so callers cannot change the Boolean list held in the cache.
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

		Date segmenetDate = getCalendarTime(date).getTime();

		// check if updatestatus should be called
		boolean updatestatuscrewdate = false;
		try {
			((AMCrew) crew).setCrewDate(segmenetDate);
			// The requirement statuses are recalculated only when the crew date really changed.
			// Otherwise the stored requirementstatus values are read as they are.
			if (!crew.getDate("crewdate").equals(segmenetDate)) {
				crew.setValue("crewdate", segmenetDate, 10L);
				updatestatuscrewdate = true;
			}
			Translate translate = MXServer.getMXServer().getMaximoDD()
					.getTranslator();
			// enter into cache
			String tempamcrewreqassignstatuskey = null;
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

					// Statuses are compared in their internal CREWASSIGNSTA form, so the display
					// language does not affect the match. A status not listed here leaves both
					// flags false, as reset just above.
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
				// Each set is closed and cleaned up once read, so a later call on the same crew
				// fetches it again for the current crew date.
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
				// For the crew itself the flags start as true,true and can only be lowered. Any
				// qualification that is not OK gives false,true, and the first one found ends the
				// loop.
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
					for (int j = 0; (laborpos = laborSet.getMbo(j)) != null; j++) {
						String status = laborpos.getString("requirementstatus");
						String maxStatus = translate.toInternalString(
								"CREWASSIGNSTA", status);
						// NOT ASSIGNED overrides everything and stops the scan. Other shortfalls
						// clear only the first flag, so the scan continues in case a later row is
						// NOT ASSIGNED.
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
			// Any failure is only printed. The method then returns the cached entry if one was
			// stored before the failure, or else the flags as far as they had been worked out.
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

		// This is reached when no cache entry exists under the requested key, including when the
		// key was never built.
		return assignstatus;
	}
}
