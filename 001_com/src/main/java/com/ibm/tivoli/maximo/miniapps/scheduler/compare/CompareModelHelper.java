package com.ibm.tivoli.maximo.miniapps.scheduler.compare;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;

import java.io.IOException;

/** The compare views' walk over the nodes of the compared models (model 0: the merged parent, 1: left, 2: right). */
public class CompareModelHelper {

	/** Told of each node of a model as the walk meets it, and of the start and end of each node's children. */
	public interface NodeEmitter {
		/** What the walk does after a node: its row and children, only its children, or skip it. */
		enum Result {
			/**
			 * ContinueChildrenOnly writes no row for the node but still walks below it. Skip
			 * leaves out the node and everything under it.
			 */
			Continue, ContinueChildrenOnly, Skip
		}

		/**
		 * The answer decides how far the walk goes below this node.
		 */
		Result beginNode(int modelIndex, IlvGanttModel model, IlvHierarchyNode node, boolean hasChildren, boolean modified) throws IOException;

		void endNode(int modelIndex, IlvGanttModel model, IlvHierarchyNode node) throws IOException;

		void beginChildren() throws IOException;

		void endChildren() throws IOException;
	}
}
