package com.ibm.tivoli.maximo.skd.service;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;

import com.ibm.tivoli.maximo.skd.model.MXReservation;

import ilog.views.gantt.IlvReservation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The SCHEDULER model of SKDDEMO (101) with the rotating-tool and cost-type data managers of skd10-seed. */
public class SKDProjectModelTest {
	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void modelHoldsRotatingToolsAndCostTypesFromTheirManagers() throws Exception {
		FreshServer.start();
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		MXGanttModel model = service.getFutureModel(MXServer.getMXServer().getSystemUserInfo(), "101").get();

		MXResource tool = (MXResource) model.getResourceForId("TOOLITEM_PUMPLIFT_1");
		assertEquals("Pump lifting jack", tool.getName());
		assertEquals("Labor", model.getResourceForId("COSTTYPE_LABOR").getName());
		assertEquals(model.getResourceForId("COSTTYPE_LABOR"), model.getParentResource(model.getResourceForId("COSTTYPE_2_LABOR_OVERTIME")));
		List<String> toolUses = new ArrayList<String>();
		for (Iterator<IlvReservation> it = model.reservationIterator(); it.hasNext();) {
			IlvReservation r = it.next();
			if (r.getResource() == tool) {
				toolUses.add(r.getActivity().getID() + " qty " + ((MXReservation) r).getProperty("loadToolQty"));
			}
		}
		assertEquals("[WORKORDER_5000-10_BEDFORD_EAGLENA qty 1.0]", toolUses.toString());
	}
}
