package com.ibm.tivoli.maximo.miniapps.linear;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;
import com.ibm.tivoli.maximo.miniapps.control.ResetListener;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEvent;
import com.ibm.tivoli.maximo.miniapps.treegrid.DataBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.DataRow;
import com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import psdi.util.HTML;
import psdi.util.MXException;
import psdi.webclient.beans.linear.LinearClientSession;
import psdi.webclient.controls.Tab;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

public class LinearMiniAppBean extends CommonLinearMiniAppBean implements ResetListener
{
	private LinearClientSession lcSession;
	DataBean appBean = this;
	Map<String, String> lvcLayers = null;
	Set<String> initChildDataRetrieved = null;
	final String keySeperator = "--";
	final String keyUniqueIDSeperator = "--KeepUnique";

	public LinearMiniAppBean()
	{
		super();
		// Maps a data bean id to the nav link path it feeds; children of the "work" node are
		// stored as "work--<child id>", so the value matches the row ids built in buildChildItems.
		lvcLayers = new HashMap<String, String>();		//Map of {data bean id, nav link id}
		// The same listener instance is registered on every layer bean in setupBean, so a reset on
		// any of them routes to onReset here.
		listener = new ResetListener()
		{
			@Override
			public void onReset()
			{
				LinearMiniAppBean.this.onReset();
			}
		};
	}

	@Override
	public void setupBean(WebClientSession wcs)
	{
		super.setupBean(wcs);
		initChildDataRetrieved = new HashSet<String>();

		try
		{
			//Pull in the setInfo
			lcSession = LinearClientSession.getInstance(wcs);
			JSONObject setInfo = lcSession.getSetInfo(wcs);

			//Find nav links
			@SuppressWarnings("rawtypes")
			JSONArray childArray = (JSONArray) setInfo.get("children");
			@SuppressWarnings("rawtypes")
			Iterator iterator = childArray.iterator();
			while (iterator.hasNext())
			{
				JSONObject object = (JSONObject) iterator.next();
				// The "work" node is a group: its own children carry the data beans, one level
				// deeper than the other nav links.
				if(object.get("id").toString().equalsIgnoreCase("work")){
					@SuppressWarnings("rawtypes")
					JSONArray workChildArray = (JSONArray) object.get("children");
					@SuppressWarnings("rawtypes")
					Iterator workIterator = workChildArray.iterator();
					while(workIterator.hasNext()){
						JSONObject workObject = (JSONObject) workIterator.next();
						String dataBeanId = (String) workObject.get("dataBeanId");
						// Only layers whose data bean exists in the current app get a listener;
						// links without a dataBeanId are skipped.
						if(dataBeanId != null && lcSession.getCurrentApp().getDataBean(dataBeanId)!= null){
							lcSession.getCurrentApp().getDataBean(dataBeanId).addListener(listener);
							lvcLayers.put(dataBeanId, object.get("id").toString() + keySeperator + workObject.get("id").toString());
						}
					}
				}else{
					String dataBeanId = (String) object.get("dataBeanId");
					if(dataBeanId != null && lcSession.getCurrentApp().getDataBean(dataBeanId)!= null){
						lcSession.getCurrentApp().getDataBean(dataBeanId).addListener(listener);
						lvcLayers.put(dataBeanId, object.get("id").toString());
					}
				}
			}

		}
		catch (IOException e)
		{
			linearLogger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	public void onReset()
	{
		// Only reset the treeGrid if it is currently visible.
		if (((MiniAppControl) creator).isMiniAppVisible())
		{
			linearLogger.debug("LinearMiniAppBean is OnRest");
			// Reprocess the whole object.
			String[] tokenReset = { "reset" };
			getRefreshedData(tokenReset);
			send_client_treegrid_reset();
		}
	}

	// Loads the json data for labels (if any) and sends it to the minapp
	// client
	@MXEvent("load_labels")
	public JSONObject loadLocalizedData()
	{
		return TreeGridUtil.loadTreeGridLocalizedText(clientSession, (MiniAppControl) creator);
	}

	@MXEvent("create_ui")
	public JSONObject createUI()
	{
		try
		{
			JSONObject jo = JSONObject.parse(loadResource("ui.json"));
			// Without a parent record the layout from ui.json is returned unchanged, with no
			// measures or localized labels.
			if(getParent() != null && getParent().getMbo() != null){
				Double fromMeasure = getParent().getMbo().getDouble("FROMMEASURE");
				Double toMeasure = getParent().getMbo().getDouble("TOMEASURE");
				long mboUniqueIdValue = getParent().getMbo().getLong(getParent().getUniqueIdName());

				JSONObject configuration = (JSONObject) jo.get("Cfg");
				// The config id combines user name and record unique id, so grid settings the
				// client saves are kept per user and per record.
				configuration.put("CfgId", clientSession.getUserInfo().getUserName() + "_UID" + mboUniqueIdValue + "_Linear");

				JSONArray rightCols = (JSONArray) jo.get("RightCols");
				for(int i = 0; i < rightCols.size(); i++){
					JSONObject child = (JSONObject) rightCols.get(i);
					if(child.get("Type").toString().equalsIgnoreCase("Gantt")){
						// The Gantt axis spans the parent record's FROMMEASURE to TOMEASURE.
						child.put("GanttBase", fromMeasure);
						child.put("GanttFinish", toMeasure);
						child.put("MenuName", label("gantt_chartMenuName"));
						break;
					}
				}

				JSONObject header = (JSONObject) jo.get("Header");
				@SuppressWarnings("rawtypes")
				Iterator itrKeys = header.keySet().iterator();
				while (itrKeys.hasNext()){
					String headerKey = (String) itrKeys.next();
					String headerValue = (String) header.get(headerKey);
					// Only header entries with a non-empty value in ui.json get a localized label;
					// empty ones stay blank.
					if(!headerValue.isEmpty()){
						header.put(headerKey, label("gantt_header_" + headerKey));
					}
				}

				//Update Toolbar
				JSONObject toolbar = (JSONObject) jo.get("Toolbar");
				toolbar.put("ZoomHtmlPrefix", "<b>" + label("gantt_zoomTo") + " <span style=\"color:blue;\">");

				//Update Zoom
				JSONArray zoomArray = (JSONArray) jo.get("Zoom");
				for(int i = 0; i < zoomArray.size(); i++){
					JSONObject zoomObject = (JSONObject) zoomArray.get(i);
					String zoomName = (String) zoomObject.get("Name");
					if(zoomName != null && !zoomName.isEmpty()){
						zoomObject.put("Name", label("gantt_zoom_" + zoomName));
					}
				}

				//don't add the debug button if we're not in debug mode
				if (linearLogger.isDebugEnabled()) {
					String cells = (String) toolbar.get("Cells");
					toolbar.put("Cells", cells + ",Debug");
				}
			}
			return jo;
		}
		catch (IOException | MXException e)
		{
			linearLogger.error(e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	// Collects the data the first time treeGrid requests data.
	@MXEvent("get_root_data")
	public JSONObject getRootData() throws MXException
	{
		// start by getting the data...
		WebClientSession wcs = this.clientSession;
		LinearClientSession restSession = LinearClientSession.getInstance(wcs);
		lcSession = restSession;
		String[] tokenAsset = { "asset" };
		String[] tokenReset = { "reset" };
		JSONObject jsonObject = null;

		// Reprocess the whole object.
		getRefreshedData(tokenReset);
		try
		{
			jsonObject = restSession.handleRequest(tokenAsset);
		}
		catch (ServletException | IOException e1)
		{
			linearLogger.error(e1.getMessage());
			e1.printStackTrace();
			return ReplyBuilder.OK_INSTANCE_READONLY;
		}

		String rootId = (String) jsonObject.get("id");

		// When the session returns no root id, a fixed sample tree is used so the grid still
		// renders.
		if (rootId == null)
		{
			String sample = "{\"id\":\"UsingSampleData\",\"items\":[{\"id\":\"work\",\"items\":[{\"id\":\"workorders\",\"items\":\"deferred\",\"label\":\"Work Orders\",\"tooltip\":\"\"},{\"id\":\"tickets\",\"items\":\"deferred\",\"label\":\"Tickets\",\"tooltip\":\"\"}],\"label\":\"Work\",\"tooltip\":\"\"},{\"id\":\"features\",\"items\":\"deferred\",\"label\":\"Features\",\"tooltip\":\"\"},{\"id\":\"relationships\",\"items\":\"deferred\",\"label\":\"Relationships\",\"tooltip\":\"\"},{\"id\":\"specifications\",\"items\":\"deferred\",\"label\":\"Specifications\",\"tooltip\":\"\"}],\"endM\":109.7,\"startM\":0.0}";
			try
			{
				JSONObject jObj = JSONObject.parse(sample);
				jsonObject = jObj;
				rootId = (String) jsonObject.get("id");
			}
			catch (IOException e)
			{
				linearLogger.error(e.getMessage());
				e.printStackTrace();
			}
		}
		@SuppressWarnings("rawtypes")
		JSONArray rootArray = (JSONArray) jsonObject.get("items");
		DataBuilder builder = new DataBuilder(); // use builder to populate
		DataRow root = builder.addRow();
		root.put("id", rootId);
		root.put("name", rootId);
		// The root call passes no attribute labels and an empty label attribute; children supply
		// their own.
		buildChildItems(root, rootArray, null, "");
		return builder;
	}

	// Gets the data called on load and expand.
	@SuppressWarnings("unused")
	@MXEvent("get_child_data")
	public JSONObject getChildData() throws MXException
	{
		/**
		 * For logging purposes only. Prints out all the parameters.
		 */
		HttpServletRequest req = this.clientSession.getRequest();
		Enumeration<?> e = req.getParameterNames();
		while (e.hasMoreElements()) {
			String s = (String) e.nextElement();
			linearLogger.debug("REQUEST: " + s + " = " + req.getParameter(s));
		}

		String data = this.clientSession.getRequest().getParameter("Data");

		// The Data parameter arrives HTML-encoded and must be decoded before JSON parsing.
		data = HTML.decode(data);
		linearLogger.debug("Retrieved Data from clientSession.getRequest().getParameter(\"Data\"): " + data);
		if (data != null)
		{
			try
			{
				JSONObject o = JSONObject.parse(data);
				JSONArray Body = (JSONArray) o.get("Body");
				JSONObject row = (JSONObject) Body.get(0);
				String id = (String) row.get("id");
				// Row ids are built as "<root id>--<child id>--...", so splitting on the separator
				// recovers the request path.
				String[] tokens = id.split(keySeperator);
				// grab the assets from this data
				if (tokens.length > 1)
				{
					// The first token is the root id and is not part of the request path sent to
					// the linear session.
					tokens = Arrays.copyOfRange(tokens, 1, tokens.length);
					if(tokens[tokens.length - 1].contains(keyUniqueIDSeperator)){
						tokens = Arrays.copyOf(tokens, tokens.length - 1);
					}
				}
				WebClientSession wcs = this.clientSession;
				LinearClientSession restSession = LinearClientSession.getInstance(wcs);
				 //Keep track of what's been retrieved
				String rowRefreshToken = tokens[0];
				for(int t = 1; t < tokens.length; t++){
					rowRefreshToken = rowRefreshToken + keySeperator + tokens[t];
				}
				initChildDataRetrieved.add(rowRefreshToken);

				JSONObject jsonObject = restSession.handleRequest(tokens);
				DataRow root = new DataRow();
				root.put("id", id);
				@SuppressWarnings("rawtypes")
				JSONArray rootArray = (JSONArray) jsonObject.get("items");
				String defaultElementLabelAttribute = "";
				if(jsonObject.get("elementLabelAttribute") != null){
					defaultElementLabelAttribute = jsonObject.get("elementLabelAttribute").toString();
				}
				buildChildItems(root, rootArray, (JSONObject) jsonObject.get("attributeLabels"), defaultElementLabelAttribute);
				DataBuilder builder = new DataBuilder(); // use builder to populate
				builder.Body().add(root);
				linearLogger.debug(builder.serialize());
				initChildDataRetrieved.remove(rowRefreshToken);
				return builder;
			}
			catch (IOException | ServletException e1)
			{
				linearLogger.error(e1.getMessage());
				e1.printStackTrace();
			}
		}
		// Reached when no Data parameter was sent or the request failed; the grid receives a
		// read-only OK reply.
		return ReplyBuilder.OK_INSTANCE_READONLY;
	}

	/**
	 * Returns null when the request fails; the error is only logged.
	 */
	public JSONObject getRefreshedData(String[] tokens)
	{
		try
		{
			JSONObject jo = lcSession.handleRequest(tokens);
			return jo;
		}
		catch (MXException | IOException | ServletException e)
		{
			linearLogger.error(e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	//Loads a resource file in MiniApp directory, must have correct path to file
	public String loadResource(String path)
	{
		return ((MiniAppControl) creator).loadMiniAppResource(path);
	}

	//Used to create the assets and their childs. Called both on root build and on node expansions.
	@SuppressWarnings("rawtypes")
	public void buildChildItems(DataRow root, JSONArray rootArray, JSONObject defaultAttLabels, String defaultElementLabelAttribute)
	{
		// Every child row id is prefixed with this id, which keeps ids unique across branches and
		// lets getChildData rebuild the path.
		String rootID = root.get("id").toString(); //ID used to represent first token in request
		if (rootArray == null)
		{
			linearLogger.debug("buildChildItems rootArray is null");
			return;
		}

		Tab currentTab = ((MiniAppControl) creator).getCurrentTab();
		//Builds all child rows for root and then the elements for those child rows.
		for (int i = 0; i < rootArray.size(); i++)
		{
			JSONObject child = (JSONObject) rootArray.get(i);
			DataRow child1 = root.addRow();
			String childID = child.get("id").toString();
			child1.put("id", rootID + keySeperator + childID);
			child1.put("name", child.get("label").toString());

			//if there is a more the latest attributeLabels use that otherwise default to the one the parent set
			if((JSONObject) child.get("attributeLabels") != null) {
				defaultAttLabels = (JSONObject) child.get("attributeLabels");
			}
			//Adding the Elements.
			if (child.get("elements") != null)
			{
				buildChildElements(child1, child, defaultAttLabels, defaultElementLabelAttribute);
			}

			if (child.get("items") != null) {
				// Count 1 marks the row as expandable even when its items are deferred and loaded
				// later through get_child_data.
				child1.put("Count", 1);

				//Expand the rows belonging to the current tab
				if((currentTab != null) && ((childID.contains(currentTab.getId())) ||
						((child1.get("id").toString().contains("--" + currentTab.getId() + "--") && !(child1.get("id").toString().contains("--features--")))))) {
					child1.put("Expanded", 1);
				} else {
					child1.put("Expanded", 0);	//Default to collapsed
				}

				//build the nested items right away unless they are deferred
				if(!"deferred".equalsIgnoreCase(child.get("items").toString())) {
					buildChildItems(child1, (JSONArray) child.get("items"), defaultAttLabels, defaultElementLabelAttribute);
				}
			} else {
				//leaves get a unique row id
				String id = child1.get("id").toString();
				child1.remove("id");			//remove the old one
				child1.put("id", id + keyUniqueIDSeperator + i);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public void buildChildElements(DataRow childRow, JSONObject rootChild, JSONObject defaultAttLabels, String defaultElementLabelAttribute){
		JSONArray childArray = (JSONArray) rootChild.get("elements");
		// Elements are placed in start order so each element only needs to be checked against
		// those before it.
		childArray = sortData(childArray);
		JSONArray runData = new JSONArray();
		// Vertical offset, in grid units, between stacked elements that overlap on the measure
		// axis.
		int topSpaceDefault = 17;
		for (int i = 0; i < childArray.size(); i++)	//Go through all the elements
		{
			ArrayList<Integer> topArrConflictList = new ArrayList<Integer>();
			int top = 0;
			JSONObject child = (JSONObject) childArray.get(i);
			DataRow child1 = new DataRow();

			//swap reversed measures, or use endM when there is no startM
			Double[] childMeasures = testStartEndMeausreSwap(child);
			Double startM = childMeasures[0];
			Double endM = childMeasures[1];

			// Elements with no start measure, even after the swap, are left out of the run.
			if(!startM.isNaN()){
				child1.put("Start", startM);		//offset start
				String measureUnitId = "measureUnitId";
				// Elements of the target asset take their unit from measureUnitId2 instead of
				// measureUnitId.
				if ((child.get("currentasset")) != null && ((child.get("currentasset").toString()).equals("target"))) {	//what asset this one belongs to
					measureUnitId = "measureUnitId2";
				}
				if ((child.get(measureUnitId)) != null) {
					child1.put("measureUnitId", child.get(measureUnitId).toString());
				}
				child1.put("Id",child.get("GRAPHICID").toString());		//Set the Id as the Guid to identify the asset

				//conflict treatment against the earlier elements
				for (int j = 0; ((j < childArray.size()) && (j < i)); j++)
				{
					JSONObject lfcmol = (JSONObject) childArray.get(j);		//create a jsonObject from childArray at index j
					Double[] Measure = testStartEndMeausreSwap(lfcmol);
					Double lfcmol_start = Measure[0];
					Double lfcmol_end = Measure[1];

					if ((!(lfcmol_start.isNaN())) && (
							((lfcmol_start >= startM) && ((lfcmol_start < endM))) || 					//lfcmol startM between startM and endM
							((lfcmol_end > startM) && (lfcmol_end < endM)) || 							//lfcmol endM between startM and endM
							((lfcmol_start.doubleValue() == startM.doubleValue()) && (lfcmol_end.doubleValue() == endM.doubleValue())) || 						//same point
							((lfcmol_start < startM) && (lfcmol_end > endM)) || 						//Occupies same space
							((lfcmol_start > endM) && (lfcmol_end < startM)) ||							//occupies same space, reverse
							((startM > lfcmol_start) && (startM < lfcmol_end)) ||						//enters the range
							(lfcmol_end.isNaN() && endM.isNaN() && (lfcmol_start.doubleValue() == startM.doubleValue())) ||			//equal single points
							((startM.doubleValue() == endM.doubleValue()) && (lfcmol_start.doubleValue() == lfcmol_end.doubleValue()) && (lfcmol_start.doubleValue() == startM.doubleValue())) ||	//double point overlap
							((startM.doubleValue() == endM.doubleValue() || Double.isNaN(endM)) && ((startM.doubleValue() == lfcmol_start.doubleValue()) || 				//asset start or endM equals the other start or endM
									(startM.doubleValue() == lfcmol_end.doubleValue()))) ||
							((lfcmol_start.doubleValue() == lfcmol_end.doubleValue() || Double.isNaN(lfcmol_end)) && ((lfcmol_start.doubleValue() == startM.doubleValue()) || //single point overlaps with the other start ro end
									(lfcmol_start.doubleValue() == endM.doubleValue())))

							)) {


						top += topSpaceDefault;
						if (!(lfcmol.containsKey("Top"))) {
							// An overlapping element without a Top sits on lane 0.
							topArrConflictList.add(0); //If there is a conflict but no top there's an asset with an existing conflict check against that
						} else {
							topArrConflictList.add((int) lfcmol.get("Top"));
						}
					}
				}

				// Picks the lowest free lane. Example: earlier overlaps at Top 0 and 34 give top
				// 34, which is taken, so the search from 0 returns 17. With overlaps at 0 and 17,
				// top 34 is free and the scan below finds no lower free lane, so 34 stays.
				if (top != 0) {
					if ((!(topArrConflictList.isEmpty())) && (topArrConflictList.contains(top))) {
						boolean nonConflictValueFound = false;
						int number = 0;
						while (!nonConflictValueFound) {
							if (topArrConflictList.contains(number)) {
								number += topSpaceDefault;
							} else {
								nonConflictValueFound = true;
								top = number;
							}
						}
					} else {

						for (int newTop = 0; newTop < top; newTop += topSpaceDefault) {
							if ((topArrConflictList.isEmpty()) || (!(topArrConflictList.contains(newTop)))) {
								top = newTop;
								break;
							}
						}
					}
					child1.put("Top", top);
					// Written back to the source element so later elements see which lane it
					// occupies.
					child.put("Top", top);
				}

				//Fall back to the default attribute labels
				JSONObject attLabelObj = (JSONObject) childRow.get("attributeLabels");
				if(attLabelObj == null) {
					attLabelObj = defaultAttLabels;
				}
				if(attLabelObj != null){
					buildChildInfo(attLabelObj, defaultElementLabelAttribute, rootChild, child, child1);
				}

				// Single points and elements with no end measure get a duration of 0.
				if(!endM.isNaN() && !startM.isNaN() && endM > startM){
					child1.put("Duration", endM - startM);			//offset duration
				}else{
					child1.put("Duration", 0);			//offset duration
				}

				if (!(child.get("cssClass").toString().isEmpty())) {
					child1.put("Class",child.get("cssClass").toString());    //Add class name from elements in the run
				}
				runData.add(child1);
			}


		}
		try {
			childRow.put("run", runData.serialize(false));
			childRow.put("GGanttRunSave",        "7");
			childRow.put("GGanttRunErrors",      "0");
			childRow.put("GGanttRunError",		 "sort");
			childRow.put("GGanttRunAdjust",      "error");

		} catch (IOException e) {
			linearLogger.error(e.getMessage());
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unused")
	public void buildChildInfo(JSONObject attLabelObj, String defaultElementLabelAttribute, JSONObject rootChild, JSONObject child, DataRow child1){
		String tipMsg = "";
		if( child.get("elementTooltip") != null ){
			tipMsg = (String) child.get("elementTooltip");
		}
		child1.put("Tip", tipMsg);
		if( child.get("elementLabel") != null ){
			child1.put("Text", child.get("elementLabel"));
		}
	}

	public JSONArray sortData(JSONArray runData){
		JSONArray sortedRunData = new JSONArray();
		// Elements with no start measure come first in the result, followed by the rest ordered by
		// start.
		if (!(runData.isEmpty())) {
			Object[][] unsortedRundata = new Object[runData.size()][2];
			int initalSRD = 0; //initialize counter var
			for (int rd = 0; rd < runData.size(); rd++) {
				JSONObject rdObject = (JSONObject) runData.get(rd);

				//swap reversed measures, or use endM when there is no startM
				Double[] childMeasures = testStartEndMeausreSwap(rdObject);
				Double startM = childMeasures[0];

				if (!(startM.isNaN())) {
					Double rd_start = startM;
					unsortedRundata[initalSRD][0] = rd_start;
					unsortedRundata[initalSRD++][1] = rdObject;
				} else {
					sortedRunData.add(rdObject);
				}
			}
			// The array is sized for all elements; unused trailing entries stay null and are
			// skipped when copying back.
			if (unsortedRundata.length > 0) {
				Arrays.sort(unsortedRundata, new Comparator<Object[]>() { //Sort by STARTM ONLY
					@Override
					public int compare(final Object[] entry1, final Object[] entry2) {
						final Double dp1 = (Double)entry1[0];
						final Double dp2 = (Double)entry2[0];
						if ((dp1 != null) && (dp2 != null)) {
							return dp1.compareTo(dp2);
						} else {
							return 0;
						}
					}
				});
				for (int srd = 0; srd < unsortedRundata.length; srd++) {
					if (unsortedRundata[srd][1] != null) { sortedRunData.add(unsortedRundata[srd][1]); }
				}
			}

			// An empty result can only come from an empty input, in which case the input is
			// returned as is.
			if (!(sortedRunData.isEmpty())) {
				return sortedRunData;
			}
		}
		return runData;
	}

	//testStartEndMeausreSwap(JSONObject) will test for a case where startM > endM and where there is an endM instead of a startM
			private Double[] testStartEndMeausreSwap(JSONObject lfcmol) {
				Double[] resultArray = new Double[2];

				Double lfcmol_start = (Double)lfcmol.get("startM");
				Double lfcmol_end = (Double)lfcmol.get("endM");

				if(!(lfcmol_end.isNaN()) && !(lfcmol_start.isNaN()) && lfcmol_start > lfcmol_end){				//where endM < startM swap them
					lfcmol_start = (Double)lfcmol.get("endM");
					lfcmol_end = (Double)lfcmol.get("startM");
				}else if (!(lfcmol_end.isNaN()) && lfcmol_start.isNaN()){					//only endM given: use it as startM and clear endM
					lfcmol_start = (Double)lfcmol.get("endM");
					lfcmol_end = Double.NaN;
				}
				resultArray[0] = lfcmol_start;
				resultArray[1] = lfcmol_end;
				return resultArray;
			}
}
