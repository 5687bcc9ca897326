package com.ibm.tivoli.maximo.oslc.provider.action;

import com.ibm.json.java.JSONArray;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.oslc.provider.FlatFileLoadHandler;
import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceResponse;
import com.ibm.tivoli.maximo.oslc.provider.RESTActionHandler;
import com.ibm.tivoli.maximo.oslc.provider.XMLFileLoadHandler;

import java.rmi.RemoteException;

import psdi.iface.mic.IntegrationContext;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * POST /oslc/os/NAME?action=importfile (restsysaction row importfile): imports the records of the
 * request body into the object structure: an XML message of the structure (_rformat=xml or an XML
 * content type) through XMLFileLoadHandler, a flat file (_rformat=csv or content type text/csv)
 * through FlatFileLoadHandler. Answers one {"_responsemeta":{"status":...}} entry per record. The
 * import runs in an integration context of its own unless the request already has one.
 */
public class ImportFileActionHandler extends RESTActionHandler
{
	@Override
	public boolean isCollection()
	{
		return true;
	}

	@Override
	public OslcResourceResponse action(OslcRequest request, byte[] actionData) throws MXException, RemoteException
	{
		// Data handed to the action wins over the request body.
		byte[] data = actionData != null ? actionData : request.getRequestData();
		// A missing or empty body fails before any context is created.
		if (data == null || data.length == 0)
			throw new MXApplicationException("oslc", "nofiledata", new Object[] { osName });
		String format = request.getRequestFormat();
		String contentType = request.getHeader("content-type");
		// A request that resolves to JSON but says CSV in its content type is imported as CSV.
		if (format.equals("json") && contentType != null && contentType.toLowerCase().contains("csv"))
			format = "csv";
		// Only xml, csv and flat are accepted, and the check runs before any integration context
		// exists.
		if (!format.equals("xml") && !format.equals("csv") && !format.equals("flat"))
			throw new MXApplicationException("oslc", "invalidimportformat", new Object[] { format });
		// The load handlers get the upper-case structure name.
		String os = osName.toUpperCase();
		// A context is created only when none exists, and only that one is destroyed, so a
		// caller's context outlives the import.
		boolean ownContext = IntegrationContext.getCurrentContext() == null;
		if (ownContext)
			IntegrationContext.createCurrentContext();
		try
		{
			// xml goes to XMLFileLoadHandler; csv and flat both go to FlatFileLoadHandler.
			JSONArray result = format.equals("xml") ? new XMLFileLoadHandler(os).loadData(data, request)
					: new FlatFileLoadHandler(os).loadFlatData(data, request);
			return new OslcResourceResponse(OslcUtils.jsonarrayToBytes(result), "application/json", null);
		}
		finally
		{
			// This runs on failure as well, so an import that throws does not leave its context on
			// the thread.
			if (ownContext)
				IntegrationContext.destroyCurrentContext();
		}
	}
}
