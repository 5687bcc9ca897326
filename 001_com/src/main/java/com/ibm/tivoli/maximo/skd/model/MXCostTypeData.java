package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The costs of a work order by cost type (estimated, estimated at approval, actual; total, labor,
 * internal/outside labor, tools, materials, services), as the scheduler window's cost view reads
 * them from an activity's "_COSTTYPEDATA" property. Values are kept under the work order's
 * attribute names (e.g. "ESTMATCOST"); a value not set is 0.
 */
public class MXCostTypeData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only the costs that were set are kept; the getters fill in 0 for the rest.
	 */
	private final Map<String, Double> costs = new HashMap<String, Double>();

	/** Sets a cost by the work order's attribute name, e.g. setCost("ACTMATCOST", 80.0). */
	public void setCost(String attribute, double value)
	{
		// Names are upper-cased, so "actmatcost" and "ACTMATCOST" reach the same cost, matching
		// the upper-case names the getters ask for. Setting a name again keeps the last value. A
		// null name throws NullPointerException.
		costs.put(attribute.toUpperCase(), value);
	}

	private double get(String attribute)
	{
		Double v = costs.get(attribute);
		// An unset cost reads 0, so a missing cost and a zero cost look the same.
		return v == null ? 0d : v.doubleValue();
	}

	/**
	 * Totals are read as stored, not summed from labor, tools, materials and services.
	 */
	public double getEsttotalcost() { return get("ESTTOTALCOST"); }
	public double getEstlabcost() { return get("ESTLABCOST"); }
	public double getEstintlabcost() { return get("ESTINTLABCOST"); }
	public double getEstoutlabcost() { return get("ESTOUTLABCOST"); }
	public double getEsttoolcost() { return get("ESTTOOLCOST"); }
	public double getEstmatcost() { return get("ESTMATCOST"); }
	public double getEstservcost() { return get("ESTSERVCOST"); }
	public double getEstatapprtotalcost() { return get("ESTATAPPRTOTALCOST"); }
	public double getEstatapprlabcost() { return get("ESTATAPPRLABCOST"); }
	public double getEstatapprintlabcost() { return get("ESTATAPPRINTLABCOST"); }
	public double getEstatapproutlabcost() { return get("ESTATAPPROUTLABCOST"); }
	public double getEstatapprtoolcost() { return get("ESTATAPPRTOOLCOST"); }
	public double getEstatapprmatcost() { return get("ESTATAPPRMATCOST"); }
	public double getEstatapprservcost() { return get("ESTATAPPRSERVCOST"); }
	public double getActtotalcost() { return get("ACTTOTALCOST"); }
	public double getActlabcost() { return get("ACTLABCOST"); }
	public double getActintlabcost() { return get("ACTINTLABCOST"); }
	public double getActoutlabcost() { return get("ACTOUTLABCOST"); }
	public double getActtoolcost() { return get("ACTTOOLCOST"); }
	public double getActmatcost() { return get("ACTMATCOST"); }
	public double getActservcost() { return get("ACTSERVCOST"); }
}
