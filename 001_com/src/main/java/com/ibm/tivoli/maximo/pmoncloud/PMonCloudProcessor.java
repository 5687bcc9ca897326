/*
 * For each asset selected by a named condition, fetches a CSV of failure predictions over HTTP
 * through the PMONCLOUD_NEXTFAILDT endpoint and stores a date taken from it in the asset's
 * PMNEXTFAILDT attribute. updateNextPredictedFailureDT drives the loop: getPMonCloudFailureFile
 * calls the endpoint and writes the response body to a file, and getNextFailureDate parses that
 * file. The same relative file name is rewritten for each asset, so each file is read before the
 * next request. Asset changes are saved in one call after the loop, and the set is closed on every
 * path.
 */
package com.ibm.tivoli.maximo.pmoncloud;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import psdi.common.condition.MaxCondition;
import psdi.iface.mic.EndPointCache;
import psdi.iface.mic.MaxEndPointInfo;
import psdi.iface.router.HTTPHandler;
import psdi.iface.router.Router;
import psdi.iface.util.SecurityUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class PMonCloudProcessor {

	/**
	 * Replaced on each updateNextPredictedFailureDT call by SecurityUtil.getNewUserInfo and used
	 * to open the ASSET set.
	 */
	private UserInfo userInfo = null;

	public PMonCloudProcessor() throws MXException, RemoteException {

	}

	public void updateNextPredictedFailureDT(String condition, Date lastRun) throws MXException, RemoteException {
		MaxEndPointInfo pmOnCloudEpInfo = EndPointCache.getInstance().getEndPointInfo("PMONCLOUD_NEXTFAILDT");
		MaxCondition maxCondition = MXServer.getMXServer().getConditionCache().get(condition);
		userInfo = SecurityUtil.getNewUserInfo();
		MboSetRemote mboSet = MXServer.getMXServer().getMboSet("ASSET", userInfo);
		try {
		// If the condition is not found or has no expression, no user where clause is set on the
		// ASSET set.
		if (maxCondition != null && maxCondition.getExpression() != null) {
			maxCondition.getExpression();
			mboSet.setUserWhere(maxCondition.getExpression());
		}
		// reset re-queries the set so that the where clause set above takes effect before
		// iteration.
		mboSet.reset();
		for (MboRemote currMbo = mboSet.moveFirst(); currMbo != null; currMbo = mboSet.moveNext()) {
			String assetnum = currMbo.getString("ASSETNUM");
			String siteid = currMbo.getString("SITEID");
			System.out.println("PMEX_ASSET_ID is = to : " + assetnum + siteid);
			// The asset id sent to the service is the asset number and site joined with no
			// separator; for example, 1001 and BEDFORD give "1001BEDFORD".
			File failures = this.getPMonCloudFailureFile(assetnum + siteid, pmOnCloudEpInfo);
			Date dt = this.getNextFailureDate(failures);
			// A null date leaves the asset's current PMNEXTFAILDT unchanged.
			if (dt != null) {
				currMbo.setValue("PMNEXTFAILDT", dt);
			}
		}
		// A single save follows the loop, so an exception inside the loop skips the save; finally
		// still closes the set.
		mboSet.save();
		} finally {
			mboSet.close();
		}
	}
	
	
	/**
	 * Finds columns by header name, case-insensitively, then scans the data rows. It returns the
	 * timestamp of the last row where is_fail is "true" and DaysToFail_pred is "NaN", or null when
	 * no row matches or the file is empty.
	 */
	public Date  getNextFailureDate(File predictedFailures) throws MXException,RemoteException {

		BufferedReader br = null;
		FileReader fr = null;

		Date tsReturn = null;
		long numOfDaysTilFail = 0;
		try {

			fr = new FileReader(predictedFailures);
			br = new BufferedReader(fr);

			String sCurrentLine;
			String splitBy = ",";

			int timestampLoc = -1;
			int assetidLoc = -1;
			int daysToFailLoc = -1;
			int isFailLoc = -1;

			sCurrentLine = br.readLine();
			if (sCurrentLine != null) {
				String[] headers = sCurrentLine.split(splitBy);
				for (int i = 0; i < headers.length; i++) {
					if (headers[i].equalsIgnoreCase("assetID")) {
						assetidLoc = i;
					} else if (headers[i].equalsIgnoreCase("Timestamp")) {
						timestampLoc = i;
					} else if (headers[i].equalsIgnoreCase("DaysToFail_pred")) {
						daysToFailLoc = i;
					} else if (headers[i].equalsIgnoreCase("is_fail")) {
						isFailLoc = i;
					}
				}

				while ((sCurrentLine = br.readLine()) != null) {
					// The -1 limit keeps trailing empty fields, so "x,y,," yields four entries and
					// column positions stay aligned.
					String[] predictions = sCurrentLine.split(splitBy, -1);
					// Skips rows that repeat the header text in the assetID column.
					if (!predictions[assetidLoc].equalsIgnoreCase("assetID")) {
						System.out.println("Timestamp = " + predictions[timestampLoc] + " , Assetid="
								+ predictions[assetidLoc] + " , Days To faile=" + predictions[daysToFailLoc]);
						if ((predictions[isFailLoc].equalsIgnoreCase("true"))
								&& predictions[timestampLoc] != null
								&& (!predictions[timestampLoc].isEmpty())
								&& (predictions[daysToFailLoc].equalsIgnoreCase("NaN"))) {
							// A later match overwrites an earlier one, so the last qualifying row
							// in file order wins.
							tsReturn = MXFormat.stringToDate(predictions[timestampLoc]);
						}
					}
				}
			}

		} catch (IOException e) {
			// Any read failure is rethrown as an MXApplicationException in the pmoncloud group.
			throw new MXApplicationException("pmoncloud", "cannot read pm on cloud predicted failure file");
		} finally {
			try {
				if (br != null)
					br.close();

				if (fr != null)
					fr.close();

			} catch (IOException ex) {

				ex.printStackTrace();

			}
		}
		
	return tsReturn;
	}
	private File getPMonCloudFailureFile(String pmex_assetid, MaxEndPointInfo pmOnCloudEpInfo)
			throws RemoteException, MXException {

		// The endpoint URL's {Assetid} placeholder is replaced by the combined id; for example,
		// ".../{Assetid}" becomes ".../1001BEDFORD".
		String url = pmOnCloudEpInfo.getProperty("URL").getValue();
		url = url.replace("{Assetid}", pmex_assetid);
		pmOnCloudEpInfo.getProperty("HEADERS").getValue();
		String post = pmOnCloudEpInfo.getProperty("HTTPMETHOD").getValue();
		
		Map<String, Object> metaData = new HashMap<String, Object>();
		metaData.put("HTTPMETHOD", post);
		metaData.put("URL", url);
		// With ERRORONSTATUS false, the status is checked below from the RESPONSE_HEADERS map,
		// which the handler fills in.
		metaData.put("ERRORONSTATUS", Boolean.valueOf(false));
		Map<String, String> responseHeaders = new HashMap<String, String>();
		metaData.put("RESPONSE_HEADERS", responseHeaders);
		// A single space is sent as the request body.
		byte[] data = " ".getBytes();
		
		HTTPHandler handler = (HTTPHandler) Router.getHandler(pmOnCloudEpInfo.getEndPointName());
		byte[] response = handler.invoke(metaData, data);
		
		String respStatus = responseHeaders.get("RESPONSE_STATUS");
		// If no status header is returned, status stays 0 and the response is treated as success.
		int status = 0;
		if (respStatus != null) {
			status = Integer.parseInt(respStatus);
		}
		// A status of 400 or above raises "invalidresponse", with the status code and status text
		// as message parameters.
		if (status >= 400) {
			String[] params = { respStatus, responseHeaders.get("RESPONSE_STATUS_TEXT") };
			throw new MXApplicationException("pmoncloud", "invalidresponse", params);
		}
		
		File someFile = null;
		try {
			// The relative path resolves against the server process's working directory, and the
			// file is overwritten on every call.
			someFile = new File("maximopmonfaildate.csv");
			FileOutputStream fos = new FileOutputStream(someFile);
			fos.write(response);
			fos.flush();
			fos.close();
		} catch(Exception e) {
			throw new MXApplicationException("pmoncloud", "cannot create prediction failure file");
		}
		return someFile;
	}

}
