/*
 * Builds one CSV of asset events and sends it to an HTTP end point in a single request.
 * processWorkOrdersAndAssetMeters selects the assets of a condition. For each asset it appends
 * rows for its work orders, then for its meter readings, each limited to records after the last
 * run when one is given. send then posts the whole text and checks the returned status. All rows
 * collect in one in-memory buffer, so the payload grows with the number of matching records.
 */
package com.ibm.tivoli.maximo.pmoncloud;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.common.condition.MaxCondition;
import psdi.iface.mic.EndPointCache;
import psdi.iface.mic.MaxEndPointInfo;
import psdi.iface.router.HTTPHandler;
import psdi.iface.router.Router;
import psdi.iface.util.SecurityUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Event data of the condition's assets for the cloud prediction service: their work orders of the corrective, emergency
 * and preventive work types and their meter readings since the last run, sent as one CSV
 * (assetID,Timestamp,event,value; asset id as in PMonCloudProcessor: asset number and site) to end point
 * PMONCLOUD_EVENTDATA.
 */
public class PMonCloudEventProcessor {

	public void processWorkOrdersAndAssetMeters(List<String> cmWoType, List<String> emWoType, List<String> pmWoType,
			String condition, Date lastRun) throws MXException, RemoteException {
		// An unknown condition name, or one with no expression, leaves the asset set unfiltered,
		// so every asset in the set is processed.
		MaxCondition maxCondition = MXServer.getMXServer().getConditionCache().get(condition);
		MboSetRemote assets = MXServer.getMXServer().getMboSet("ASSET", SecurityUtil.getNewUserInfo());
		if (maxCondition != null && maxCondition.getExpression() != null) {
			assets.setUserWhere(maxCondition.getExpression());
		}
		assets.reset();
		StringBuilder csv = new StringBuilder("assetID,Timestamp,event,value\n");
		for (MboRemote asset = assets.moveFirst(); asset != null; asset = assets.moveNext()) {
			// Asset number and site are joined with no separator: asset 1001 at site BEDFORD gives
			// 1001BEDFORD.
			String id = asset.getString("ASSETNUM") + asset.getString("SITEID");
			// Without a last run the third term is left out and all of the asset's work orders are
			// read; with one, only those reported after it are read, bound as a timestamp.
			SqlFormat sqf = new SqlFormat("assetnum=:1 and siteid=:2" + (lastRun == null ? "" : " and reportdate>:3"));
			sqf.setObject(1, "WORKORDER", "ASSETNUM", asset.getString("ASSETNUM"));
			sqf.setObject(2, "WORKORDER", "SITEID", asset.getString("SITEID"));
			if (lastRun != null) {
				sqf.setTimestamp(3, new Timestamp(lastRun.getTime()));
			}
			MboSetRemote wos = asset.getMboSet("$PMONCLOUDWO", "WORKORDER", sqf.format());
			wos.setOrderBy("reportdate");
			wos.reset();
			for (MboRemote wo = wos.moveFirst(); wo != null; wo = wos.moveNext()) {
				String type = wo.getString("WORKTYPE");
				// A type found in more than one list takes the first match in the order
				// corrective, emergency, preventive, and a type in no list writes no row. For
				// example, with cmWoType [CM] and pmWoType [CM, PM], type CM is CORRECTIVE. The
				// value column carries the work order number.
				String event = cmWoType.contains(type) ? "CORRECTIVE"
						: emWoType.contains(type) ? "EMERGENCY" : pmWoType.contains(type) ? "PREVENTIVE" : null;
				if (event != null) {
					csv.append(id).append(',').append(wo.getString("REPORTDATE")).append(',').append(event).append(',')
							.append(wo.getString("WONUM")).append('\n');
				}
			}
			// Meter readings are filtered the same way but on enterdate; their event column is the
			// meter name and their value is the reading.
			SqlFormat msqf = new SqlFormat("assetnum=:1 and siteid=:2" + (lastRun == null ? "" : " and enterdate>:3"));
			msqf.setObject(1, "METERREADING", "ASSETNUM", asset.getString("ASSETNUM"));
			msqf.setObject(2, "METERREADING", "SITEID", asset.getString("SITEID"));
			if (lastRun != null) {
				msqf.setTimestamp(3, new Timestamp(lastRun.getTime()));
			}
			MboSetRemote readings = asset.getMboSet("$PMONCLOUDMETER", "METERREADING", msqf.format());
			readings.setOrderBy("enterdate");
			readings.reset();
			for (MboRemote r = readings.moveFirst(); r != null; r = readings.moveNext()) {
				csv.append(id).append(',').append(r.getString("ENTERDATE")).append(',').append(r.getString("METERNAME"))
						.append(',').append(r.getString("READING")).append('\n');
			}
		}
		// The text is complete once the loop ends, so the asset set can be closed before sending.
		assets.close();
		send(csv.toString());
	}

	private void send(String csv) throws MXException, RemoteException {
		MaxEndPointInfo ep = EndPointCache.getInstance().getEndPointInfo("PMONCLOUD_EVENTDATA");
		Map<String, Object> metaData = new HashMap<String, Object>();
		// Method and URL come from the end point's properties; a property missing from the end
		// point makes getValue fail here.
		metaData.put("HTTPMETHOD", ep.getProperty("HTTPMETHOD").getValue());
		metaData.put("URL", ep.getProperty("URL").getValue());
		// With ERRORONSTATUS false, the status check below decides what counts as a failure. The
		// empty header map is handed to the handler, and after invoke its RESPONSE_STATUS entry is
		// read.
		metaData.put("ERRORONSTATUS", Boolean.FALSE);
		Map<String, String> responseHeaders = new HashMap<String, String>();
		metaData.put("RESPONSE_HEADERS", responseHeaders);
		((HTTPHandler) Router.getHandler(ep.getEndPointName())).invoke(metaData, csv.getBytes(StandardCharsets.UTF_8));
		String status = responseHeaders.get("RESPONSE_STATUS");
		// A status of 400 or more raises invalidresponse with the status and its text. A missing
		// status passes without error, and a non-numeric one throws NumberFormatException.
		if (status != null && Integer.parseInt(status) >= 400) {
			throw new MXApplicationException("pmoncloud", "invalidresponse",
					new String[] { status, responseHeaders.get("RESPONSE_STATUS_TEXT") });
		}
	}
}
