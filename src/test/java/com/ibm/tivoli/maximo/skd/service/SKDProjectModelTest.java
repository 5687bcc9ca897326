/*
 * Checks the Gantt model that the SCHEDULER service loads. From the demonstration data it covers
 * rotating tools, cost types, the PM activity and the crew project; on the COMPRESSOR project it
 * covers every planned labor, tool and task relation. Each test starts its own fresh server,
 * either plain or through CompressorProject, loads one project with getFutureModel and inspects
 * resources, reservations and constraints by id. stop shuts the server down after every test.
 */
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

/** The SCHEDULER model of SKDDEMO (101) with the rotating-tool and cost-type data managers of skd-seed. */
public class SKDProjectModelTest {
	/**
	 * Shuts down the server each test started, so each test loads from fresh data.
	 */
	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void modelHoldsRotatingToolsAndCostTypesFromTheirManagers() throws Exception {
		FreshServer.start();
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		MXGanttModel model = service.getFutureModel(MXServer.getMXServer().getSystemUserInfo(), "101").get();

		// Tool resources are keyed by TOOLITEM, the item number and the item set.
		MXResource tool = (MXResource) model.getResourceForId("TOOLITEM_PUMPLIFT_1");
		assertEquals("Pump lifting jack", tool.getName());
		assertEquals("Labor", model.getResourceForId("COSTTYPE_LABOR").getName());
		// Cost types form a tree: the overtime type has the labor cost type as its parent.
		assertEquals(model.getResourceForId("COSTTYPE_LABOR"), model.getParentResource(model.getResourceForId("COSTTYPE_2_LABOR_OVERTIME")));
		List<String> toolUses = new ArrayList<String>();
		for (Iterator<IlvReservation> it = model.reservationIterator(); it.hasNext();) {
			IlvReservation r = it.next();
			if (r.getResource() == tool && r.getActivity().getID().startsWith("WORKORDER")) { // skd-seed's PM uses the tool too
				toolUses.add(r.getActivity().getID() + " qty " + ((MXReservation) r).getProperty("loadToolQty"));
			}
		}
		// Only work order 5000-10 reserves the tool, with a quantity of 1.0 in loadToolQty.
		assertEquals("[WORKORDER_5000-10_BEDFORD_EAGLENA qty 1.0]", toolUses.toString());
	}

	/**
	 * COMPRESSOR has no PM, so every reservation and link in its model comes from its work orders.
	 */
	@Test
	public void modelOfAProjectWithoutPMsHoldsEveryPlannedResourceAndLink() throws Exception {
		// the PM rotating-tool manager runs after the work-order one and keeps the tools that one staged
		CompressorProject.start();
		MXGanttModel model = CompressorProject.service().getFutureModel(MXServer.getMXServer().getSystemUserInfo(), CompressorProject.ID).get();

		List<String> reservations = new ArrayList<String>();
		for (Iterator<IlvReservation> it = model.reservationIterator(); it.hasNext();) {
			IlvReservation r = it.next();
			// Stripping the id prefix and suffix leaves entries such as
			// 6000-20->TOOLITEM_PUMPLIFT_1. The list is sorted before the assertion, so iteration
			// order does not matter.
			reservations.add(r.getActivity().getID().replace("WORKORDER_", "").replace("_BEDFORD_EAGLENA", "") + "->" + r.getResource().getID());
		}
		java.util.Collections.sort(reservations);
		// There are four reservations: each task's planned craft, plus the PUMPLIFT tool planned
		// on 6000-20.
		assertEquals("[6000-10->CRAFT_MECH_EAGLENA, 6000-20->CRAFT_MECH_EAGLENA, 6000-20->TOOLITEM_PUMPLIFT_1, 6000-30->CRAFT_ELECT_EAGLENA]", reservations.toString());
		List<String> links = new ArrayList<String>();
		for (Iterator<ilog.views.gantt.IlvConstraint> it = model.constraintIterator(); it.hasNext();) {
			ilog.views.gantt.IlvConstraint c = it.next();
			links.add(c.getFromActivity().getName() + " " + c.getType() + " " + c.getToActivity().getName());
		}
		// The FS relation loads as End-Start and the SS relation as Start-Start, each named by the
		// task descriptions. This list is not sorted, so the assertion also checks the order in
		// which the constraints iterate.
		assertEquals("[Isolate compressor End-Start Replace valves, Replace valves Start-Start Test run]", links.toString());
	}

	@Test
	public void modelHoldsThePMActivityOfItsManager() throws Exception {
		// PM1200, forecast 16 Dec 2026, selected by SKDDEMO's PM query
		FreshServer.start();
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		MXGanttModel model = service.getFutureModel(MXServer.getMXServer().getSystemUserInfo(), "101").get();

		ilog.views.gantt.IlvActivity pm = model.getActivityForId("PM_PM1200_BEDFORD_EAGLENA");
		assertEquals("Pump monthly inspection", pm.getName());
		// The PM starts at midnight of its forecast date.
		assertEquals(java.sql.Timestamp.valueOf("2026-12-16 00:00:00").getTime(), pm.getStartTime().getTime());
		IlvReservation tool = model.reservationIterator(pm).next(); // the job plan's rotating tool, by the PM rotating-tool pair
		// The PM's tool reservation carries its quantity in loadDataValue, while the work-order
		// reservation checked above uses loadToolQty.
		assertEquals("TOOLITEM_PUMPLIFT_1 qty 1.0", tool.getResource().getID() + " qty " + ((MXReservation) tool).getProperty("loadDataValue"));
	}

	@Test
	public void crewProjectModelHoldsTheCrewResourceAndItsAssignment() throws Exception {
		// crew project SKDCREW (103, CGRPASSIGN), crew PUMPCREW, WILSON in its MECH position
		FreshServer.start();
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		MXGanttModel model = service.getFutureModel(MXServer.getMXServer().getSystemUserInfo(), "103").get();

		assertEquals("Pump crew", model.getActivityForId("AMCREW_PUMPCREW_EAGLENA").getName());
		// Labor resources are keyed by laborcode, craft and organization, and each sits under its
		// craft resource.
		MXResource wilson = (MXResource) model.getResourceForId("WILSON_MECH_EAGLENA");
		assertEquals("Mike Wilson", wilson.getName());
		assertEquals(model.getResourceForId("CRAFT_MECH_EAGLENA"), model.getParentResource(wilson));
		// The crew labor record is an activity whose first reservation points at WILSON's labor
		// resource.
		IlvReservation assignment = model.reservationIterator(model.getActivityForId("AMCREWLABOR_13001_EAGLENA")).next();
		assertEquals(wilson, assignment.getResource());
	}
}
