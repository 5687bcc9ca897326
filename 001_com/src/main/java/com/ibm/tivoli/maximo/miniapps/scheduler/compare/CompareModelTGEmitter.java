/*
 * Streams a tree-grid row for each visible scheduler activity while a comparison walk visits the
 * parent model (index 0) and two scenario models (1 and 2). The walker calls beginNode, then
 * beginChildren/endChildren around the child rows, then endNode. Rows are coloured by whether they
 * were modified or appear in only one scenario. Each row's column values and IDs use a generator
 * chosen by model index. Skipped nodes return ContinueChildrenOnly, and shown rows return
 * Continue.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.compare;

import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.ILogModelToTreeGridBuilder;
import com.ibm.tivoli.maximo.miniapps.scheduler.util.ColorUtil;
import com.ibm.tivoli.maximo.miniapps.treegrid.StreamingDataBuilder;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.util.GanttModelUtil;
import com.ibm.tivoli.maximo.skd.util.Log;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;

import java.io.IOException;

public class CompareModelTGEmitter implements CompareModelHelper.NodeEmitter
{
	final static String COLOR_MODIFIED_LEFT = "#A0C8FF";
	final static String COLOR_MODIFIED_RIGHT = "#A0C8FF";
	/**
	 * Computed from the right-hand modified colour when the class loads, so changing that constant
	 * also changes this one.
	 */
	final static String COLOR_MODIFIED_PARENT = ColorUtil.toDarkerColor(COLOR_MODIFIED_RIGHT );
	final static String COLOR_ONLY_IN_LEFT = "#FFA0B4"; //pink-ish
	final static String COLOR_ONLY_IN_RIGHT = "#B4FFB4"; //green-ish

	/**
	 * Indexed directly by modelIndex, so an index outside 0..2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	final static GanttUtil.IDGenerator[] IDGENERATORS = new GanttUtil.IDGenerator[] {
			new ModelNumIDGenerator(0),
			new ModelNumIDGenerator(1),
			new ModelNumIDGenerator(2)
	};
	
	StreamingDataBuilder out = null;
	
	public CompareModelTGEmitter( StreamingDataBuilder out ) {
		this.out = out;
	}

	public Result beginNode(int modelIndex, IlvGanttModel model, IlvHierarchyNode node, boolean hasChildren, boolean modified ) throws IOException {
		
		if ( node instanceof MXActivity) {
			MXActivity mxa = (MXActivity) node;
			// Assignment dummies never get their own row; only their children are visited.
			if (GanttModelUtil.isAssignmentDummy(node)) {
				return CompareModelHelper.NodeEmitter.Result.ContinueChildrenOnly;
			}

			String objectName = (String) GanttModelUtil.getProperty(node, "_OBJECTNAME", "" );
			boolean isASSETLOCATION = "ASSET".equals(objectName) || "LOCATIONS".equals(objectName); 
			// An ASSET or LOCATIONS row is shown only when it has children; for example, a leaf
			// location is skipped.
			boolean hideassetlocation = isASSETLOCATION && !hasChildren;
			
			// No row is begun in this branch's else case, which returns ContinueChildrenOnly
			// rather than Continue.
			if ( !GanttModelUtil.isHidden(node) && !"MODAVAIL".equals(objectName) && !hideassetlocation ) {
				out.beginRow();
				
				boolean isPM = GanttModelUtil.isPM(node);
				if ( ! ( isPM || "PM".equals( GanttModelUtil.getProperty(node,"_DATAGROUPNAME") )) ) {
					if (modified) {
						out.set("GGanttClass", CompareUtil.getCompareClass(modelIndex));
						// Model 0 holds the merged parent of a modified pair; the other indexes
						// get a scenario colour and a tooltip.
						if (modelIndex==0) {
							out.set("Color",COLOR_MODIFIED_PARENT);
						}
						else {
							out.set("Color",modelIndex==1 ? COLOR_MODIFIED_LEFT : COLOR_MODIFIED_RIGHT );
							out.set("GGanttTip", "*name* - *__scenarioname*");
						}
					} else  {
						if (modelIndex==1) {
							out.set("Color",COLOR_ONLY_IN_LEFT);
						} else if (modelIndex!=0) {
							out.set("Color",COLOR_ONLY_IN_RIGHT);
						}
					}
					out.set("__midx", modelIndex );
					
					// The cast to MXGanttModel is only made for scenario models, which supply the
					// name used in the tooltip.
					if ( modelIndex > 0 )
						out.set("__scenarioname", ((MXGanttModel)model).getScenarioName());
					
					GanttUtil.IDGenerator idg = IDGENERATORS[modelIndex];
					ILogModelToTreeGridBuilder.encodeActivityColumnValues(out, (MXGanttModel) model, mxa, false, out, idg);
					ILogModelToTreeGridBuilder.writeJsonActivityResources(out, (MXGanttModel) model, mxa);

					// A modified node in model 0 is always written as a summary, even without
					// children. For example, a modified leaf work order in model 0 gets Def SUM,
					// in model 1 it gets Def WO, and as a parent in model 2 it gets WO_SUM.
					if (!hasChildren && (!modified || modelIndex!=0) ) {
						//child activities
						if (GanttUtil.isWorkorder(mxa)) {
							// A leaf that is neither a work order, task nor assignment gets no Def
							// value.
							GanttUtil.write(out, "Def", "WO", null);
						} 
						else if (GanttUtil.isTask(mxa)) {
							GanttUtil.write(out, "Def", "TASK", null);
						} 
						else if (GanttUtil.isAssignment(mxa)) {
							GanttUtil.write(out, "Def", "ASSIGN", null);
						}
					}
					else {
						//parent activity
						out.set("IsSummary", true);
						if (GanttUtil.isWorkorder(mxa) && (!modified || modelIndex!=0)) {
							out.set("Def", "WO_SUM");
						}
						else {
							out.set("Def", "SUM");
						}
					}		
				} else {
					// Hide rows that are PMs or have _DATAGROUPNAME=PM.
					out.set("Visible", false);
					// PM rows are still emitted so the tree structure stays intact, but they are
					// hidden and excluded from filtering.
					out.set("CanFilter", false);
				}
				return CompareModelHelper.NodeEmitter.Result.Continue;
			}
			else {
				return CompareModelHelper.NodeEmitter.Result.ContinueChildrenOnly;
			}
		}
		else {
			// Non-MXActivity nodes produce no row, but their children are still offered to the
			// walker.
			Log.warn("Can only work on MXActivity nodes. Node: {}", node);
			return CompareModelHelper.NodeEmitter.Result.ContinueChildrenOnly;
		}
	}

	/**
	 * Closes the row opened in beginNode.
	 */
	public void endNode(int modelIndex, IlvGanttModel model, IlvHierarchyNode node ) throws IOException {
		out.endRow();
	}

	public void beginChildren() throws IOException {
		out.beginItems();
	}

	public void endChildren() throws IOException {
		out.endItems();
	}
}
