package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.oslc.error.OslcErrorResponse;

import java.rmi.RemoteException;

import psdi.iface.mic.MicService;
import psdi.iface.stax.XMLSplitHandler;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/**
 * Loads each record the XML import (XMLFileLoadHandler) splits off through the object structure
 * service and notes its outcome in the response: {"_responsemeta":{"status":"200"}}, or the
 * record's status and error ({"_responsedata":{"Error":...}}). Without allornone each record is
 * saved on its own and a failing record does not stop the others; with allornone the records join
 * one transaction that is committed once the whole document was split, and the first failure ends
 * the import (nothing is kept). A maxcount above 0 stops after that many records.
 */
public class APIInboundXMLSplitter implements XMLSplitHandler
{
	private final String osName;
	private final UserInfo userInfo;
	private final String messageType;
	private final boolean allOrNone;
	private final int size;
	private final JSONArray responseJa;
	private MXTransaction trans;
	private int count;

	public APIInboundXMLSplitter(String osName, UserInfo userInfo, String messageType, boolean allOrNone, int size, JSONArray responseJa)
	{
		this.osName = osName;
		this.userInfo = userInfo;
		this.messageType = messageType;
		this.allOrNone = allOrNone;
		this.size = size;
		this.responseJa = responseJa;
	}

	/**
	 * Called once per split-off record; returning false asks the splitter to stop after this one.
	 */
	public boolean processPart(byte[] part) throws MXException, RemoteException
	{
		JSONObject rjo = new JSONObject();
		JSONObject meta = new JSONObject();
		rjo.put("_responsemeta", meta);
		// The entry is added before the load, so a failing record still holds its place in
		// document order.
		responseJa.add(rjo);
		try
		{
			// Created on the first record only and shared by all that follow. Without allornone
			// trans stays null and each record is saved on its own.
			if (allOrNone && trans == null)
				trans = MXServer.getMXServer().createMXTransaction();
			((MicService) MXServer.getMXServer().lookup("MIC")).processObjectStructureService(part, osName, messageType, userInfo, trans);
			meta.put("status", "200");
		}
		catch (MXException | RuntimeException e)
		{
			OslcErrorResponse err = new OslcErrorHandler(userInfo).handleError(e, null, null);
			meta.put("status", err.getStatusCode());
			rjo.put("_responsedata", err.toJsonError());
			if (allOrNone)
			{
				trans.rollback();
				// Rethrown so the import ends at the first failure; this record's error entry
				// stays in responseJa.
				throw e;
			}
		}
		// Failed records count too. With size 3, records one and two return true and record three
		// returns false, so at most three are read.
		return size <= 0 || ++count < size;
	}

	public void endSplit() throws MXException, RemoteException
	{
		// Set only under allornone; commits every record loaded since the first.
		if (trans != null)
			trans.commit();
	}
}
