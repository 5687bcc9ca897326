/*
 * Streams tree-grid rows for a resource-assignment comparison, writing a row for every node the
 * walker visits, with no filtering. Colours and tooltips follow the same rules and constants as
 * CompareModelTGEmitter. Resource nodes are written as resource rows, and all other nodes are
 * encoded as activities. The walker brackets child rows with beginChildren/endChildren and closes
 * each row with endNode.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.compare;

import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.ILogModelToTreeGridBuilder;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIOptions;
import com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.ResourceHoursViewModelHelper;
import com.ibm.tivoli.maximo.miniapps.treegrid.StreamingDataBuilder;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvResource;

import java.io.IOException;

import psdi.security.UserInfo;

public class CompareResourceAssignmentsModelTGEmitter implements CompareModelHelper.NodeEmitter
{
	StreamingDataBuilder out = null;
	
	UserInfo userInfo;
	UIOptions options;
	
	public CompareResourceAssignmentsModelTGEmitter( StreamingDataBuilder out, UserInfo userInfo, UIOptions options ) {
		this.out = out;
		this.userInfo = userInfo;
		this.options = options;
	}

	public Result beginNode(int modelIndex, IlvGanttModel model, IlvHierarchyNode node, boolean hasChildren, boolean modified ) throws IOException {
		
		// Every node opens a row here, so endNode's endRow always has a matching beginRow.
		out.beginRow();
		if (modified) {
			out.set("GGanttClass", CompareUtil.getCompareClass(modelIndex));
			if (modelIndex==0) {
				out.set("Color",CompareModelTGEmitter.COLOR_MODIFIED_PARENT);
			}
			else {				
				out.set("Color",modelIndex==1 ? CompareModelTGEmitter.COLOR_MODIFIED_LEFT : CompareModelTGEmitter.COLOR_MODIFIED_RIGHT );
				out.set("GGanttTip", "*name* - *__scenarioname*");
			}
		} 
		else {
			if (modelIndex==1) {
				out.set("Color",CompareModelTGEmitter.COLOR_ONLY_IN_LEFT);
			} else if (modelIndex!=0) {
				out.set("Color",CompareModelTGEmitter.COLOR_ONLY_IN_RIGHT);
			}
		}
		out.set("__midx", modelIndex );
		if ( modelIndex > 0 )
			out.set("__scenarioname", ((MXGanttModel)model).getScenarioName());
		
		if (node instanceof IlvResource) {
			//add resource data
			if ( (!hasChildren) && (modelIndex != 0 || !modified) ) {
				// Resource IDs come from the resource-hours emitter's generators, while activity
				// IDs below use the activity emitter's generators.
				GanttUtil.IDGenerator idg = CompareResourceHoursModelTGEmitter.IDGENERATORS[modelIndex];
				GanttUtil.writeIDFields(out, (IlvResource) node, idg);
				
				out.set("Def", "CRAFT");
				ResourceHoursViewModelHelper.applyResourceProperties( out, (MXResource)node, out, false);
			}
			else {
				ResourceHoursViewModelHelper.applyResourceProperties( out, (MXResource)node, out, true);
			}
		}
		else {
			// Any node that is not a resource is cast to MXActivity, so another node type would
			// throw ClassCastException.
			ILogModelToTreeGridBuilder.encodeActivityColumnValues(out, (MXGanttModel) model, (MXActivity)node, false, out, CompareModelTGEmitter.IDGENERATORS[modelIndex]);
		}
		
		return Result.Continue;
	}

	/**
	 * Closes the row begun in beginNode.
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
