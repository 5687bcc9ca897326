/*
 * Loads one JSON document into the system through the MIC service and counts results on the given
 * record. In normal mode the caller's transaction is used and failures propagate; in preview mode
 * the document runs in a private transaction that is always rolled back, and a failure is recorded
 * as a warning instead of thrown. The counters are instance fields, so the values written are
 * running totals across calls on the same loader.
 */
package psdi.iface.load;

import com.ibm.json.java.JSONArtifact;

import java.rmi.RemoteException;

import psdi.iface.mic.MicService;
import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class JSONObjectStructureLoader
{
	boolean ispreview = false;

	private String osName; 

	private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;

	private int validDoc = 0;

	private int invalidDoc = 0;

	private int totalDoc = 0;
	
	private String msgType;
	
	/**
	 * Constructor
	 * 
	 * @param mosName String
	 * @throws MXException
	 */
	public JSONObjectStructureLoader(String mosName, boolean preview,String messageType) throws MXException
	{
		ispreview = preview;
		osName = mosName;
		msgType=messageType;
	}

	/**
	 * Load the JSON data into Maximo
	 */
	public void processData (JSONArtifact data, int intCurrentNoun, MboRemote npMbo, MXTransaction trans) throws MXException, RemoteException
	{
		String errorMsg = "";

		try
		{
			if (!ispreview)
			{
				MicService micService = (MicService) MXServer.getMXServer().lookup("MIC");
				micService.processOSLCAsJSON (data, osName,msgType,npMbo.getUserInfo(), trans,null, "leanjson");

				npMbo.setValue("validdoc", ++validDoc);
				
			} else
			{
				//Preview - update counts and roll back the changes.
				npMbo.setValue("totaldoc", ++totalDoc);

				MXTransaction mxTrans = null;
				try
				{
					// A separate transaction plus the user's preview flag isolate the trial run;
					// the finally block undoes both.
					mxTrans = MXServer.getMXServer().createMXTransaction();
					npMbo.getUserInfo().setPreview(true);
					MicService micService = (MicService) MXServer.getMXServer().lookup("MIC");
					micService.processOSLCAsJSON (data, osName,msgType,npMbo.getUserInfo(),mxTrans,null, "leanjson");

					npMbo.setValue("validdoc", ++validDoc);

				} catch (MXException mxe)
				{
					// In preview, processing errors are counted in invaliddoc and added as a
					// warning keyed by the user's connection rather than rethrown.
					errorMsg = mxe.getMessage();
					npMbo.setValue("invaliddoc", ++invalidDoc);
					String[] params = {""+intCurrentNoun};
					if (integrationLogger.isInfoEnabled())
						integrationLogger.info("Error processing inbound transaction document/line " + params[0] + ". " + errorMsg, mxe);
					MXException mxexcept = new MXApplicationException("iface", "import_mx_processing_error", params,mxe);
					MXServer.getMXServer().addWarning(mxexcept, npMbo.getUserInfo().getConnectionKey());

				} finally
				{
					if (mxTrans != null)
					{
						try
						{
							mxTrans.rollback();
						} catch (MXException e)
						{
							if (integrationLogger.isInfoEnabled())
								integrationLogger.info(e.getMessage(), e);
						}
					}
					npMbo.getUserInfo().setPreview(false);
				}
			}
		}

		catch (MXException ee)
		{
			String[] params = {""+intCurrentNoun+". " + ee.getMessage()};

			if (integrationLogger.isInfoEnabled())
				integrationLogger.info("Error processing inbound transaction document/line " + params[0] + ". " + ee.getMessage(), ee);

			// Errors already keyed import_mx_processing_error are rethrown as is, so one error is
			// not wrapped twice; others are wrapped with the document number and message.
			if (!ee.getErrorKey().equalsIgnoreCase("import_mx_processing_error"))
				throw new MXApplicationException("iface", "import_mx_processing_error", params,ee);
			throw ee;
		}

	}
}
