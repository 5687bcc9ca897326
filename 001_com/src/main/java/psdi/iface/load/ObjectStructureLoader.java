/*
 * Loads one byte-array document into the system through the MIC object structure service, using
 * the object structure named by the given MosInfo and counting outcomes on the given record.
 * Normal mode runs in the caller's transaction and rethrows failures; preview mode runs in its own
 * transaction that the finally block always rolls back, turning failures into warnings. Counters
 * are instance fields, so written counts are running totals for this loader.
 */
package psdi.iface.load;

import java.rmi.RemoteException;

import psdi.iface.mic.MicService;
import psdi.iface.mic.MicUtil;
import psdi.iface.mos.MosInfo;
import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class ObjectStructureLoader
{
	boolean ispreview = false;

	MosInfo mInfo;

	private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;

	private int validDoc = 0;

	private int invalidDoc = 0;

	private int totalDoc = 0;
	
	private String msgType;
	
	/**
	 * Constructor
	 * 
	 * @param mosInfo MosInfo
	 * @throws MXException
	 */
	public ObjectStructureLoader(MosInfo mosInfo, boolean preview,String messageType) throws MXException
	{
		ispreview = preview;
		mInfo = mosInfo;
		msgType=messageType;
	}

	public void commit() throws MXException
	{
	}

	public void close()
	{
	}


	/**
	 * Load the data into Maximo through the object structure service
	 */
	public void processData (byte[] data, int intCurrentNoun, int recStart,
			int recEnd, MboRemote npMbo, MXTransaction trans) throws MXException, RemoteException
	{
		String errorMsg = "";

		try
		{
			if (!ispreview)
			{
				MicService micService = (MicService) MXServer.getMXServer().lookup("MIC");
				micService.processObjectStructureService(data, mInfo.getIntObjectName(),msgType,npMbo.getUserInfo(), trans);

				// On success validdoc gets the running count; totaldoc is only kept up in preview.
				npMbo.setValue("validdoc", ++validDoc);
				
			} else
			{
				//Preview - update counts and roll back the changes.
				npMbo.setValue("totaldoc", ++totalDoc);

				MXTransaction mxTrans = null;
				try
				{
					mxTrans = MXServer.getMXServer().createMXTransaction();
					npMbo.getUserInfo().setPreview(true);
					MicService micService = (MicService) MXServer.getMXServer().lookup("MIC");
					micService.processObjectStructureService(data, mInfo.getIntObjectName(),msgType,npMbo.getUserInfo(),mxTrans);

					npMbo.setValue("validdoc", ++validDoc);

				} catch (MXException mxe)
				{
					errorMsg = mxe.getMessage();
					npMbo.setValue("invaliddoc", ++invalidDoc);
					// Error parameters carry the document number and the record range recStart to
					// recEnd it came from.
					String[] params = {""+intCurrentNoun, ""+recStart, ""+recEnd};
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
					// Preview is switched off even when processing or rollback failed, so later
					// work under this user info is not left in preview.
					npMbo.getUserInfo().setPreview(false);
				}
			}
		}

		catch (MXException ee)
		{
			String[] params = {""+intCurrentNoun, ""+recStart, ""+recEnd};

			if (integrationLogger.isInfoEnabled())
				integrationLogger.info("Error processing inbound transaction document/line " + params[0] + ". " + ee.getMessage(), ee);

			// Only errors not yet keyed import_mx_processing_error are wrapped, keeping the
			// document number and record range in the message parameters.
			if (!ee.getErrorKey().equalsIgnoreCase("import_mx_processing_error"))
				throw new MXApplicationException("iface", "import_mx_processing_error", params,ee);
			throw ee;
		}

	}
}
