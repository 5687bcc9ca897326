/*
 * Fetches the dispatch project's gantt model through the scheduler service that the session looks
 * up. It also builds the model's URL from the applet's servlet address.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet;

import com.ibm.tivoli.maximo.skd.dispatcher.applet.util.FWMUtility;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceRemote;

import ilog.views.gantt.model.IlvDefaultGanttModel;

import psdi.util.MXSession;

/**
 * Loads the dispatch project's model from the scheduler service of the session's server.
 */
public class FWMModelLoader extends FWMDataManager<FWMModelLoaderArgs, IlvDefaultGanttModel>
{
	@Override
	protected String createUrl(FWMModelLoaderArgs args)
	{
		// With no applet the prefix is empty and the URL is relative. For example, project
		// DISPATCH with no resObj gives "/model/DISPATCH".
		DispatcherViewerApplet applet = FWMUtility.getUtility().getDispatcherApplet();
		return (applet != null ? applet.getServerServletUrl() : "") + "/model/" + args;
	}

	@Override
	protected IlvDefaultGanttModel getRemoteObjectInstance(MXSession session, FWMModelLoaderArgs args) throws Exception
	{
		log("Fetching model for project " + args);
		SKDAppServiceRemote skdService = session.lookup("SCHEDULER");
		// The service is given only the project id, and a model of another class fails the cast
		// with a ClassCastException.
		return (IlvDefaultGanttModel) skdService.getModel(session.getUserInfo(), args.projectId);
	}
}
