package com.ibm.tivoli.maximo.expression;

import java.util.ArrayList;
import java.util.List;

import psdi.server.event.EventListener;
import psdi.server.event.EventMessage;
import psdi.util.MXException;

/**
 * Listens on the init topic of an object whose attributes drive formulas of (possibly other)
 * objects, and keeps which formula attribute each driver attribute feeds and through which
 * relationship path.
 */
public class FormulaDriverMboEventListener implements EventListener {

	private final String driverObject;
	/**
	 * Each entry holds four values in this fixed order: driver attribute, formula object, formula
	 * attribute, relationship path. Readers index by position.
	 */
	private final List<Object[]> facets = new ArrayList<Object[]>();

	public FormulaDriverMboEventListener(String driverObject) {
		this.driverObject = driverObject;
	}

	/**
	 * Duplicates are not checked, so the same facet added twice is kept twice.
	 */
	public void addDriverFacets(String driverAttrName, String objectName, String attributeName, String[] relPath) {
		facets.add(new Object[] { driverAttrName, objectName, attributeName, relPath });
	}

	public String getDriverObject() {
		return driverObject;
	}

	/** Entries of driver attribute, formula object, formula attribute and relationship path (null for the same object). */
	public List<Object[]> getDriverFacets() {
		return facets;
	}

	/**
	 * This listener never vetoes an event and its hooks do nothing. It only carries the facets.
	 */
	public boolean eventValidate(EventMessage em) throws MXException {
		return true;
	}

	public void preSaveEventAction(EventMessage em) throws MXException {
	}

	public void eventAction(EventMessage em) throws MXException {
	}

	public void postCommitEventAction(EventMessage em) throws MXException {
	}
}
