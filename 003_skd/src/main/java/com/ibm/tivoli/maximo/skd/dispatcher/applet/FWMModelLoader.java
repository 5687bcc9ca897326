package com.ibm.tivoli.maximo.skd.dispatcher.applet;

import com.ibm.tivoli.maximo.skd.dispatcher.applet.util.FWMUtility;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;

import ilog.views.gantt.model.IlvDefaultGanttModel;

import psdi.util.MXSession;

/**
 * Loads the dispatch project's model from the server's scheduler service.
 */
public class FWMModelLoader extends FWMDataManager<FWMModelLoaderArgs, IlvDefaultGanttModel>
{
	@Override
	protected String createUrl(FWMModelLoaderArgs args)
	{
		DispatcherViewerApplet applet = FWMUtility.getUtility().getDispatcherApplet();
		return (applet != null ? applet.getServerServletUrl() : "") + "/model/" + args;
	}

	@Override
	protected IlvDefaultGanttModel getRemoteObjectInstance(MXSession session, FWMModelLoaderArgs args) throws Exception
	{
		log("Fetching model for project " + args);
		// The server runs in this JVM: its scheduler service is the service object itself.
		SKDAppService skdService = (SKDAppService) session.lookup("SCHEDULER");
		return (IlvDefaultGanttModel) skdService.getModel(session.getUserInfo(), args.projectId);
	}
}
