/*
 * Builds a side table that shows a schedule chart's cost resources as a tree of their own, and
 * passes a row pick back to the chart. setGanttModel hands the chart's model to getCostModel.
 * getCostModel copies the cost resources into a new model, grouped under root, compare, estimated
 * and actual headers. It also records each copied id against its original resource and lists the
 * estimated and actual category ids. A selection listener then calls selectCostCategory, which
 * uses that map and those lists to select the matching originals in the chart. Each change to the
 * chart table's selection is wrapped in the view's disable and enable listener calls.
 */
package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.MXResource;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.property.IlvResourceNameProperty;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvJTreeStringRenderPolicy;
import ilog.views.gantt.swing.IlvTreeColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CostCategoryTable extends IlvJTable {

	private IlvScheduleChart originalScheduleChart = null;

	private IlvJTable originalResourceTable = null;

	private IlvGanttConfiguration ganttConfiguration = null;

	/**
	 * Keys are ids copied into the cost model and values are the chart's original resources; the
	 * root and the compare header are never put here, so picking them leaves the chart cleared.
	 */
	private HashMap<String, IlvResource> originalResourceMap = new HashMap<String, IlvResource>();

	/**
	 * Category ids only, filled and then sorted by getCostModel, so a header pick in
	 * selectCostCategory selects its members in id order.
	 */
	List<String> estimatedCosts = new ArrayList<String>();
	List<String> actualCosts = new ArrayList<String>();
	
	private ScheduleCostView scheduleCostView;  
	/**
	 * Creates a table that shows resources but without time representation.
	 */
	public CostCategoryTable(IlvScheduleChart scheduleChart,
			ScheduleCostView scheduleCostView) {
		this.originalScheduleChart = scheduleChart;
		// Kept so its selection can be cleared each time this table's selection changes.
		originalResourceTable = scheduleChart.getTable();
		
		this.scheduleCostView=scheduleCostView;
		//editable state initialized to false
		SKDUtility skdu = SKDUtility.getSKDUtility();
		String descString = skdu.getMessage("descTitle");
		IlvTreeColumn descColumn = new IlvTreeColumn(descString);
		
		 // Shows each resource's name in a tree column; isEditable returns false for every row,
		 // which keeps the descriptions read-only.
		 descColumn.setRenderPolicy(new IlvJTreeStringRenderPolicy(
				 new IlvResourceNameProperty()){  
			 public boolean isEditable(IlvHierarchyNode row) {
			        return false;
			    } 
			 
		 });
		
		addColumn(descColumn);
		

	}

	/**
	 * Sets the Gantt model of this table.
	 * 
	 * @param ganttModel
	 *            a new model.
	 */
	public void setGanttModel(IlvGanttModel ganttModel) {
		// A null model detaches this table from its configuration; any exception from the removal
		// is swallowed, so the configuration is still dropped.
		if (ganttModel == null) {
			if (ganttConfiguration != null) {
				try {
					ganttConfiguration.removeVerticalExpandable(this);
				} catch (Exception ex) {
					// ignore exception
				}
			}
			ganttConfiguration = null;

			return;
		}

		// The configuration is built on the copied cost model rather than the chart's model, so
		// this table's rows come only from cost resources.
		IlvGanttModel newModel = getCostModel(ganttModel);
		ganttConfiguration = new IlvGanttConfiguration(newModel,
				1);
		ganttConfiguration.addVerticalExpandable(this);
		ganttConfiguration.expandAllRows();
		ganttConfiguration.addSelectable(this);

		ganttConfiguration.addSelectionListener(new CostCategorySelectionListener());
		// The same disable, clear, enable pairing that selectCostCategory uses.
		this.scheduleCostView.disableResourceSelectionListener();
		originalResourceTable.clearSelection();
		this.scheduleCostView.enableResourceSelectionListener();
		
	}

	
	/**
	 * With one row picked, a header row selects every original in its group, a category row
	 * selects its own original, and an unmapped row leaves the chart cleared. With two or more
	 * rows nothing is selected, because the chart table was cleared first. With none, the loop
	 * does nothing.
	 */
	private void selectCostCategory() {
		this.scheduleCostView.disableResourceSelectionListener();
		originalResourceTable.clearSelection();
		IlvHierarchyNode[] nodes = ganttConfiguration.getSelectedRows();
		
		// Re-enables before the early return so the listener is not left off.
		if (nodes.length > 1) {
			this.scheduleCostView.enableResourceSelectionListener();
			return;
		}

		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof IlvResource) {
				IlvResource res = (IlvResource) nodes[i];
				String id = (String) res.getID();
				if (originalResourceMap.get(id) != null) {
					// if estimated then select all estimated cost categories
					if (id.equalsIgnoreCase("COSTTYPE_ESTIMATED")) {
						// also select all the cost category resource
						for (int jj =0; jj < estimatedCosts.size(); jj++) {
							// estimatedCosts holds only ids that getCostModel also put in the map,
							// so each lookup finds an original.
							originalScheduleChart.select(originalResourceMap.get(estimatedCosts.get(jj)),
									true);
						}
						
					}
					else
							// if actual then select all actual cost categories
							if (id.equalsIgnoreCase("COSTTYPE_ACTUAL")) {
								for (int jj =0; jj < actualCosts.size(); jj++) {
									originalScheduleChart.select(originalResourceMap.get(actualCosts.get(jj)),
											true);
								}
						
							} 
					else {
						originalScheduleChart.select(originalResourceMap.get(id),
								true);
					}
				} else {
					originalResourceTable.clearSelection();
					
				}
			}
		}	
		this.scheduleCostView.enableResourceSelectionListener();
	}

	class CostCategorySelectionListener implements SelectionListener {
		public void selectionChanged(SelectionEvent event) {
			selectCostCategory();
		}
	}
	/**
	 * Walks the originals in preorder, so each header is met before its categories and the saved
	 * parent variable is set when they are added. Tests run in order and the first match wins: any
	 * id containing ROOT becomes the root, and an id containing both _COMPARE_ and _ESTIMATED_
	 * lands under the compare header. Ids that match no rule are left out.
	 */
	public IlvGanttModel getCostModel(IlvGanttModel ganttModel){
		IlvGanttModel newGanttModel = new IlvDefaultGanttModel();
		Iterator<IlvResource> resourceIterator = IlvGanttModelUtil
				.resourcePreorderIterator(ganttModel);

		MXResource rootResource = null, compareCostResource = null, estimatedCostResource = null, actualCostResource = null;
		MXResource mxResource=null;
		

		while (resourceIterator.hasNext()) {
			IlvResource ilvResource = resourceIterator.next();
			String resourceId = (String) ilvResource.getID();
			String resourceName = (String) ilvResource.getName();

			// if root
			if (resourceId.indexOf("ROOT") > -1) {
				mxResource = new MXResource(resourceId, resourceName);
				newGanttModel.setRootResource(mxResource);
				// save root resource
				rootResource = mxResource;
				continue;
			}

			if (resourceId.equals("COSTTYPE_COMPARE")) {
				mxResource = new MXResource(resourceId, resourceName);
				// if compare cost category add to root
				newGanttModel.addResource(mxResource, rootResource);
				// save compare cost resource
				compareCostResource = mxResource;
				continue;
			}
			// if compare cost category add to compare
			if (resourceId.indexOf("COSTTYPE_") > -1
					&& resourceId.indexOf("_COMPARE_") > -1) {
				// Example: COSTTYPE_COMPARE_X contains both markers, so it goes under the compare
				// header and is mapped to its original.
				mxResource = new MXResource(resourceId, resourceName);
				newGanttModel.addResource(mxResource, compareCostResource);
				originalResourceMap.put(resourceId, ilvResource);
				continue;
			}

			if (resourceId.equals("COSTTYPE_ESTIMATED")) {
				// add this one to root
				mxResource = new MXResource(resourceId, resourceName);
				newGanttModel.addResource(mxResource, rootResource);
				originalResourceMap.put(resourceId, ilvResource);
				estimatedCostResource = mxResource;
				continue;
			}

			if (resourceId.equals("COSTTYPE_ACTUAL")) {
				// add this one to root
				mxResource = new MXResource(resourceId, resourceName);
				newGanttModel.addResource(mxResource, rootResource);
				originalResourceMap.put(resourceId, ilvResource);
				actualCostResource = mxResource;
				continue;
			}

			// if estimated cost category add to estimated cost category
			if (resourceId.indexOf("COSTTYPE_") > -1
					&& resourceId.indexOf("_ESTIMATED_") > -1) {
				mxResource = new MXResource(resourceId, resourceName);
				newGanttModel.addResource(mxResource, estimatedCostResource);
				originalResourceMap.put(resourceId, ilvResource);
				// Headers are left out of these lists; they hold only the categories that a header
				// pick selects.
				estimatedCosts.add(resourceId);
				continue;
			}

			// if actual cost category add to actual cost category
			if (resourceId.indexOf("COSTTYPE_") > -1
					&& resourceId.indexOf("_ACTUAL_") > -1) {
				mxResource = new MXResource(resourceId, resourceName);
				newGanttModel.addResource(mxResource, actualCostResource);
				originalResourceMap.put(resourceId, ilvResource);
				actualCosts.add(resourceId);
			}

		}
         //sort resource cost category
		 Collections.sort(estimatedCosts);
		 Collections.sort(actualCosts);
		 return newGanttModel;
	}

}
