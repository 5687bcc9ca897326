package com.ibm.tivoli.maximo.skd.skdaction.pm;

import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.skdaction.SKDDefaultActionContext;

import java.util.List;

import psdi.server.MXServer;

/**
 * The PM reforecast: asks the scheduler service to perform its REFORECAST action on the PMs (object ids) for the
 * context's user and object; the answer is the service's (a PMReforecastResult).
 */
public class PMReforecastSkdAction {
	private SKDDefaultActionContext context;

	public void setSKDActionContext(SKDDefaultActionContext context) {
		this.context = context;
	}

	public Object executeAction(List<String> pmObjectIds) throws Exception {
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		return service.performSkdAction(context.getObjectName(), context.getUserInfo(), "REFORECAST", pmObjectIds, false, null);
	}
}
