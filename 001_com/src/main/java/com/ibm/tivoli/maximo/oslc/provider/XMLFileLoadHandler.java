/*
 * Imports an XML payload for one object structure named at construction. loadData reads the
 * messagetype, maxcount, allornone and importpreview query parameters. It sets a preview flag on
 * the current IntegrationContext and, when all-or-none is requested, creates one transaction, then
 * calls processXmlData. That method splits the bytes on the structure's XPath and hands each
 * fragment to an APIInboundXMLSplitter, which receives the response array that loadData returns.
 * Any failure rolls back the transaction, and the preview flag is reset to 0 in finally.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONArray;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.Map;

import psdi.iface.mic.IntegrationContext;
import psdi.iface.mic.XPathBuilder;
import psdi.iface.stax.EventStAXSplitter;
import psdi.iface.stax.XPathExpression;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class XMLFileLoadHandler 
{
	private String osName;
	
	public XMLFileLoadHandler(String osName)
	{
		this.osName = osName;
	}
		
	public JSONArray loadData( byte[] data, OslcRequest oslcRequest) throws MXException, RemoteException {
		
		MXTransaction mxtrans = null;
		JSONArray ja = new JSONArray();
		// Read outside the try so that the finally block knows whether the preview flag has to be
		// cleared.
		boolean importPreview = oslcRequest.getBooleanQueryParam("importpreview", false);
		
		try {
			// Defaults to "Sync" when the parameter is absent; it picks both the split path and
			// the message type given to the splitter.
			String messageType = oslcRequest.getQueryParam("messagetype","Sync");
			String qpmaxCount = oslcRequest.getQueryParam("maxcount");
			boolean allOrNone = oslcRequest.getBooleanQueryParam("allornone", false);
			
			if (importPreview) {
				IntegrationContext.getCurrentContext().setIntegerProperty("preview",1);
			}
			
			Integer mc = 0;
			
			// A transaction exists only for all-or-none loads; otherwise mxtrans stays null and is
			// passed on as null.
			if (allOrNone==true) {
				try {
					mxtrans = MXServer.getMXServer().createMXTransaction();
				} catch (RemoteException re ){
					// A RemoteException from creating the transaction is replaced by the
					// system/major message.
					throw new MXApplicationException("system", "major");
				}
			}
							
			if (qpmaxCount != null) {
				// With no maxcount the size passed on is 0. A non-numeric value throws
				// NumberFormatException, which the catch below wraps as oslc/fileloaderror.
				mc = Integer.parseInt(qpmaxCount);
			}
			
						
			processXmlData(data, messageType, allOrNone, oslcRequest, mxtrans, mc, ja);
			
			if (allOrNone == true) {
				// Commit happens only after every fragment has been processed, so a failure in any
				// fragment reaches the rollback instead.
				mxtrans.commit();
				mxtrans.clear();
			}
		} catch ( Exception mxe ) {
			// Rollback runs only when a transaction was created, that is, for all-or-none loads.
			if (mxtrans != null) {
				mxtrans.rollback();
			}
			if (mxe instanceof MXException) {
				throw (MXException) mxe;
			}
			throw new MXApplicationException("oslc", "fileloaderror", mxe);
		}  finally {
			// The flag is cleared even when the load fails, so it does not outlast this call on
			// the context.
			if (importPreview) {
				IntegrationContext.getCurrentContext().setIntegerProperty("preview",0);
			}
		}
		return ja;
		
	}
	
	
	/**
	 * Splits the XML data on the object structure path and processes each part
	 * @param data
	 * @param messageType
	 * @param allOrNone
	 * @param oslcRequest
	 * @param mxtrans
	 * @param size
	 * @param responseJa
	 * @throws RemoteException
	 * @throws MXException
	 */
	private void processXmlData(byte[] data, String messageType, boolean allOrNone, OslcRequest oslcRequest, MXTransaction mxtrans, int size, JSONArray responseJa ) throws RemoteException, MXException {

		EventStAXSplitter xmlSplitter = null;
		APIInboundXMLSplitter dfltSplitter = null;

		dfltSplitter = new APIInboundXMLSplitter(osName,oslcRequest.getUserInfo(), messageType, allOrNone, size, responseJa);
		xmlSplitter = new EventStAXSplitter(dfltSplitter);
		// The split point and its namespace map come from the message type and structure name;
		// each element that matches the XPath is handed to the splitter as one record.
		XPathBuilder path = new XPathBuilder(messageType,osName);
		Map<String,String> namespaces = path.getNamespaces();
		String splitTag = path.getPath();
		XPathExpression xp = new XPathExpression(splitTag, namespaces);
		xmlSplitter.split(new ByteArrayInputStream(data), xp);
		IntegrationContext.getCurrentContext().getLongProperty("uniqueid");
	}
}
