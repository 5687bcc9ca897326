/*
 * Loads a delimited flat upload into an object structure, one record at a time. loadFlatData reads
 * the request options and checks that the structure accepts flat data. It then pulls each record
 * from the parser and passes it to processFlatData, which converts it to XML and sends it to the
 * MIC integration service. Each record gets its own entry in the returned JSON array with a status
 * and, on failure, error details. With allornone, all records share one transaction that is
 * committed only after every record succeeds; the preview flag is set for the call and reset
 * afterwards.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.load.BaseFlatFileParser;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.oslc.error.OslcErrorResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import psdi.iface.intertables.BaseFlatToXMLConverter;
import psdi.iface.intertables.FlatFileRowSet;
import psdi.iface.intertables.FlatRowSet;
import psdi.iface.mic.IntegrationContext;
import psdi.iface.mic.MicService;
import psdi.iface.mic.MicUtil;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FlatFileLoadHandler {

    /**
     * Object structure name used by the parser, the flat-support check, the XML conversion and the
     * MIC call.
     */
    private String osName;

    public FlatFileLoadHandler(String osName) {
        this.osName = osName;
    }

	/**
	 * Returns one JSON entry per processed record, in input order. Without allornone, a failed
	 * record is reported in its entry and processing continues with the next record.
	 */
	public JSONArray loadFlatData(byte[] data, OslcRequest oslcRequest)
			throws MXException, RemoteException {

		int countValidDoc = 0;
		MXTransaction mxtrans = null;

		boolean importPreview = oslcRequest.getBooleanQueryParam(
				"importpreview", false);

		String osaction = oslcRequest.getQueryParam("osaction");
		if (osaction == null){
			// Without an osaction parameter, the integration default action property is used.
			osaction = MicUtil.getProperty("mxe.int.defaultaction");
		}

		String delim = oslcRequest.getQueryParam("delim", ",");
		String textQualifier = oslcRequest.getQueryParam("textqualifier",
				"\"");
		String messageType = oslcRequest.getQueryParam("messagetype",
				"Sync");
		String qpmaxCount = oslcRequest.getQueryParam("maxcount");
		boolean allOrNone = oslcRequest.getBooleanQueryParam("allornone",
				false);
		
		Connection conn = null;
		try {

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"));
			int startIndex = 0;
			// Only the first character of textqualifier reaches the parser. An empty value throws
			// on charAt, and the outer catch wraps that as a file load error.
			BaseFlatFileParser parser = new BaseFlatFileParser(reader, osName, osaction,
					oslcRequest.getUserInfo().getLangCode(), delim,
					textQualifier.charAt(0), startIndex);

			MosInfo mInfo = ObjectStructureCache.getInstance().getMosInfo(
					osName);
			// Rejects the load when the structure does not support flat data or has an alias
			// conflict. This happens before any transaction is opened.
			if (!mInfo.isFlatSupported()
					|| (mInfo.isFlatSupported() && mInfo.hasAliasConflict())) {
				String params[] = { osName };
				throw new MXApplicationException("iface",
						"noflatoraliasexists", params);
			}
			// The first record is read up front so the loop can test for null, which marks the end
			// of input.
			List flatResource = parser.nextRecord();
			if (importPreview) {
				IntegrationContext.getCurrentContext().setIntegerProperty(
						"preview", 1);
			}

			// The shared transaction and connection exist only for allornone. Otherwise mxtrans
			// stays null and each record is processed on its own.
			if (allOrNone){
				try{
					mxtrans = MXServer.getMXServer().createMXTransaction();
					conn = MXServer.getMXServer().getDBManager()
							.getConnection(oslcRequest.getUserInfo().getConnectionKey());
				}catch(RemoteException re){
					throw new MXApplicationException("system", "major");
				}
			}
			// Without maxcount, mc and size both stay 0. A non-numeric maxcount throws here and is
			// wrapped by the outer catch.
			int i = 0, size = 0;
			Integer mc = 0;
			if (qpmaxCount != null) {
				mc = Integer.parseInt(qpmaxCount);
				size = mc;
			}
			JSONArray ja = new JSONArray();
			// size == 0 means no limit. With maxcount=3, i is tested at 0, 1 and 2 before each
			// increment, so three records run; at i=3 the test fails. maxcount=0 also leaves size
			// at 0, so it imposes no limit.
			while (flatResource != null && (i++ != mc || size == 0)) {
				JSONObject rjo = new JSONObject();
				ja.add(rjo);
				JSONObject rjoMeta = new JSONObject();
				rjo.put("_responsemeta", rjoMeta);
				try{
					processFlatData(parser, flatResource, messageType, oslcRequest, mxtrans);
					rjoMeta.put("status", "200");
				}catch(Exception e){
					OslcErrorResponse errResp = new OslcErrorHandler(
							(oslcRequest != null) ? oslcRequest.getUserInfo()
									: null).handleError(e, null, null);
					JSONObject joErr = errResp.toJsonError();
					rjoMeta.put("status", errResp.getStatusCode());
					rjo.put("_responsedata",joErr);
					// Rethrowing leaves the loop and reaches the outer catch, which rolls back the
					// shared transaction.
					if (allOrNone){
						throw e;
					}
				}
				flatResource = parser.nextRecord();				
			}

			if (allOrNone) {
				mxtrans.commit();
				mxtrans.clear();
			}

			return ja;
		} catch (Exception mxe) {
			// Under allornone, this rollback undoes every record processed so far.
			if (mxtrans != null){
				mxtrans.rollback();
			}
			if (mxe instanceof MXException){
				throw (MXException)mxe;
			}else{
				throw new MXApplicationException("oslc", "fileloaderror", mxe);
			}
		} finally {
			if (importPreview) {
				// reset the preview mode in the integration context
				// to avoid any side effects.
				IntegrationContext.getCurrentContext()
						.setIntegerProperty("preview", 0);
			}
			// Only allornone obtains a connection, so only then is one freed.
			if (conn != null){
				MXServer.getMXServer().getDBManager()
				.freeConnection(oslcRequest.getUserInfo().getConnectionKey());
			}
		}

	}
	
	/**
	 * Turns one parsed record into an object structure XML message and processes it through MIC,
	 * inside mxtrans when one is given. Errors propagate to the caller's per-record catch.
	 */
	private void processFlatData(BaseFlatFileParser parser, List flatResource, String messageType, OslcRequest oslcRequest, MXTransaction mxtrans) throws RemoteException, MXException {
		FlatFileRowSet rowSet = new FlatFileRowSet(flatResource.iterator());
		List<FlatRowSet> lst = new ArrayList<FlatRowSet>();
		lst.add(rowSet);
		BaseFlatToXMLConverter xmlConverter = new BaseFlatToXMLConverter(
				lst, osName, parser.getAction(),
				parser.getTransLanguage(), messageType);
		byte[] btxml = xmlConverter.convert();

		if (OslcUtils.getLogger().isDebugEnabled()) {
			OslcUtils.getLogger()
			.debug("API Flat data load - flat2xml==="
					+ new String(btxml));
		}

		((MicService) MXServer.getMXServer().lookup("MIC")).processObjectStructureService( btxml, osName, messageType, oslcRequest.getUserInfo(), mxtrans);
		IntegrationContext.getCurrentContext()
				.getLongProperty("uniqueid");

	}

}
