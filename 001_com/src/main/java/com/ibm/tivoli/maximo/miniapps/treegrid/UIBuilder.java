package com.ibm.tivoli.maximo.miniapps.treegrid;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.util.JSON;

import java.util.Map;

/**
 * Builder for the grid's configuration JSON. Sections are exposed through accessor methods named
 * after their keys; the accessors go through object() and array() from the base class.
 */
public class UIBuilder extends BaseJSONBuilder {
	private static final long serialVersionUID = 1L;

	/**
	 * Code stored in the configuration object
	 */
 	public static final String Code = "GTGDBYVOJAWSQB";
	
	/**
	 * Default Constructor
	 */
	public UIBuilder() {
		super();
		// Every builder carries the fixed Code in Cfg, including builders made with the
		// no-argument constructor.
		Cfg().put("Code", Code);
	}
	/**
	 * @param data
	 */
	public UIBuilder(Map data) {
		super();
		Cfg().put("Code", Code);
		// Code is written into Cfg before putAll, so if the supplied map has its own "Cfg" entry,
		// that entry can replace the Cfg object holding Code.
		putAll(data);
	}
	
	
	
	/**
	 * Actions object used to customize actions handling
	 */
	public JSONObject Actions() {
		return object("Actions");
	}
	
	/**
	 * Configuration object used for custom configuration.
	 */
	public JSONObject Cfg() {
		return object("Cfg");
	}
	
	/**
	 * Column definitions
	 */
	public JSONArray Cols() {
		return array("Cols");
	}
	
	/**
	 * Add Column and return Column. The same as addCol(null)
	 */
	public JSONObject addCol() {
		return addCol(null);
	}
	/**
	 * Add Column and return Column. The same as addCol(id, null)
	 * @param id
	 */
	public JSONObject addCol(String id) {
		return addCol(id, null, Cols());
	}
	
	/**
	 * Add Column and return Column. 
	 * @param id - Column identifier
	 * @param colLabel - Column Label, will be added to the header object
	 */	
	public JSONObject addCol(String id, String colLabel) {
		return addCol(id, colLabel, Cols());
	}
	
	/**
	 * JSONArray that holds definitions
	 * 
	 */
	public JSONArray Def() {
		return array("Def");
	}
	/**
	 * Add new definition to Def Array and return it
	 */
	public JSONObject addDef() {
		JSONObject o = new JSONObject();
		Def().add(o);
		return o;
	}
	
	public JSONArray Head() {
		return array("Head");
	}
	
	/**
	 * Header labels data object, keyed by column identifier
	 */
	public JSONObject Header() {
		return object("Header");
	}
	
	/**
	 * Language object
	 */
	public JSONObject Lang() {
		return object("Lang");
	}
	
	/**
 	 * Locale specific formating functions
 	 */
	public JSONObject Format() {
		// Format is nested inside the Lang object rather than stored at the top level.
		return object(Lang(), "Format");
	}
	
	/**
	 * Pagers definition
	 */
	public JSONArray Pagers() {
		return array("Pagers");
	}
	/**
	 * Add new Pager and return it
	 * @return Created Pager
	 */
	public JSONObject addPager() {
		JSONObject o = new JSONObject();
		Pagers().add(o);
		return o;
	}
	
	/**
	 * Panel definition
	 * 
	 */
	public JSONObject Panel() {
		return object("Panel");
	}
	
	/**
	 * Right Columns definitions
	 */
	public JSONArray RightCols() {
		return array("RightCols");
	}
	/**
	 * Add new Right Column and return it
	 * @return Created Right Column
	 */
	public JSONObject addRightCol() {
		JSONObject o = new JSONObject();
		RightCols().add(o);
		return o;
	}
	
	/**
	 * Left Columns definitions
	 */
	public JSONArray LeftCols() {
		return array("LeftCols");
	}
	/**
	 * Add new Left Column and return it
	 * @return Created Left Column
	 */
	public JSONObject addLeftCol() {
		JSONObject o = new JSONObject();
		LeftCols().add(o);
		return o;
	}
	/**
	 * Add Right Column and return it. 
	 * Equivalent of addRightCol(id, null)
	 */
	public JSONObject addRightCol(String id) {
		return addCol(id, null, RightCols());
	}
	/**
	 * Add Right Column and return it. 
	 * @param id - Column Identifier
	 * @param label - Column Label, to be added to the header object
	 */		
	public JSONObject addRightCol(String id, String label) {
		return addCol(id, label, RightCols());
	}
	/**
	 * Add Left Column and return it. 
	 * Equivalent of addLeftCol(id, null)
	 * @param id - Column Identifier
	 */		
	public JSONObject addLeftCol(String id) {
		return addCol(id, null, LeftCols());
	}
	/**
	 * Add Left Column and return it. 
	 * @param id - Column Identifier
	 * @param label - Column Label, to be added to the header object
	 */			
	public JSONObject addLeftCol(String id, String label) {
		return addCol(id, label, LeftCols());
	}
	
	/**
	 * @param id - Identifier of the Column
	 * @param Cols - Array to insert the Column 
	 * @param colLabel - Column Label if null won't be added to the Header object 
	 * @return Added Column Object
	 */
	public JSONObject addCol(String id, String colLabel, JSONArray Cols) {
		// The column is added to the array before its fields are set. Callers get the same object
		// that sits in the array, so later changes to it show up in the output.
		JSONObject o = new JSONObject();
		Cols.add(o);
		o.put("Name", id);
		// Every column added through this method is marked movable with CanMove set to 1.
		o.put("CanMove", 1);
		// The label goes into Header under the column id. When the label is null, Header is not
		// touched, and any existing entry for that id stays.
		if (colLabel !=null) {			
			Header().put(id, colLabel);
		}
		return o;
	}
	
	/**
	 * Definitions for solid colors
	 */ 
	public JSONArray Solid() {
		return array("Solid");
	}
	
	/**
	 * Adds new Solid definition and return it
	 */
	
	public JSONObject addSolid() {
		JSONObject o = new JSONObject();
		Solid().add(o);
		return o;
	}
	
	/**
	 * Return solid by Identifier. If doesn't exist create new
	 * @param id
	 */
	public JSONObject getSolid(String id) {
		// Looks for the first solid whose "id" matches. If none matches, including when the array
		// is empty, a new solid is appended. id must not be null, because id.equals is called on
		// it.
		JSONArray solids = Solid();
		int s = solids.size();
		JSONObject o = null;
		if (s != 0) {
			JSONObject solid = null;
			for (int i=0; i<s; i++ ) {
				solid = (JSONObject) solids.get(i);
				if (id.equals(solid.get("id"))) {
					o = solid;
					break;
				}
			}
			if (o == null) {
				o = addSolid();
			}
		} else {
			o = addSolid();
		}
		// Runs for a found solid as well as a new one. Only a newly created solid needs it.
		o.put("id", id);
		return o;
	}
	
	/**
	 * Toolbar definitions for user controls
	 */
	public JSONObject Toolbar() {
		return object("Toolbar");
	}
	
	/**
	 * Zoom array for zoom mode definition
	 */
	public JSONArray Zoom() {
		return array("Zoom");
	}
	
	/**
	 * Add new Zoom
	 * @return Zoom as JSONObject
	 */
	public JSONObject addZoom() {
		JSONObject o = new JSONObject();
		Zoom().add(o);
		return o;
	}
	
	
	/**
	 * Data rows to be drawn
	 */
	public JSONArray Body() {
		return array("Body");
	}

	
	/**
	 * Add Gantt on right and return it
	 */
	public JSONObject addGantt() {
		// "G" is the name of the default Gantt column. Gantt() and addGantt(null) resolve to the
		// same column.
		return addGantt("G");
	}
	
	/**
	 * Get Filter Object from Head, creating it if missing
	 * @return Filter as JSONObject
	 */
	public JSONObject Filter() {
		JSONArray Head = Head();
		int s = Head.size();
		for (int i = 0; i < s; i++) {
			// The match is on the "Kind" property equalling "Filter". A newly created filter
			// sets "Kind" and "id", so a later call finds it through this check.
			if ("Filter".equals(JSON.getString((JSONObject) Head.get(i),"Kind"))) {
				return ((JSONObject) Head.get(i));
			}
		}
		 JSONObject Filter = new JSONObject();
		 Head.add(Filter);
		 Filter.put("Kind","Filter");
		 Filter.put("id", "Filter");
		 return Filter;
	}

	/**
	 * Add new Data Row and return it
	 * @return Data Row
	 */
	public DataRow addRow() {
		DataRow row = new DataRow();
		Body().add(row);
		return row;
	}
	
	/**
	 * Get Gantt on right by name, adding it if missing, and return it
	 */
	public JSONObject addGantt(String id) {
		// A null id falls back to the default Gantt name "G".
		if (id == null) id = "G";
		JSONArray arr = RightCols();
		JSONObject o = null;
		// Null entries in RightCols are skipped. When an existing column has the same Name, it is
		// reused, so repeated calls do not add duplicates.
		for (int i=0;i<arr.size();i++){
			JSONObject g = (JSONObject) arr.get(i);
			if (g!=null) {
				if (id.equals(g.get("Name"))) {
					o = g;
					break;
				}
			}
		}
		if (o == null) {
			o = new JSONObject();
			arr.add(o);
		}
		// Type and Name are set every time, so a reused right column with a matching Name is
		// turned into a Gantt column.
		o.put("Type", "Gantt");
		o.put("Name", id);
		return o;
	}
	
	/**
	 * Get the default Gantt Column and create it if missing
	 * @return Gantt Column as JSONObject
	 */
	public JSONObject Gantt() {		
		return addGantt(null);
	}
	
	public JSONArray Calendars() {
		return array("Calendars");
	}
	
}
