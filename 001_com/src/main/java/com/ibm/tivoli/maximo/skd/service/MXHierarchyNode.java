package com.ibm.tivoli.maximo.skd.service;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A node of the activity tree being built while a model loads: an element with its children,
 * kept until the tree is attached to the model.
 */
public class MXHierarchyNode {

	/** The element a node holds. */
	public static class NodeElement {
		private final Object element;

		public NodeElement(Object element) {
			this.element = element;
		}

		public Object getElement() {
			return element;
		}
	}

	private final String id;
	private final NodeElement nodeElement;
	private final ArrayList<MXHierarchyNode> children = new ArrayList<MXHierarchyNode>();
	private final String parentId;
	/**
	 * Null until the node is joined under another through addChild.
	 */
	private MXHierarchyNode parent;

	public MXHierarchyNode(String id, String parentId, Object element) {
		this.id = id;
		this.parentId = parentId;
		this.nodeElement = new NodeElement(element);
	}

	public String getParentId() {
		return parentId;
	}

	public String getId() {
		return id;
	}

	public NodeElement getNodeElement() {
		return nodeElement;
	}

	public MXHierarchyNode getParent() {
		return parent;
	}

	public void addChild(MXHierarchyNode child) {
		// Only sets the back link; the child stays in any earlier parent's list, and adding it
		// twice lists it twice.
		child.parent = this;
		children.add(child);
	}

	public int getChildCount() {
		return children.size();
	}

	public MXHierarchyNode getChild(int index) {
		return children.get(index);
	}

	/**
	 * SKDAppService.attach adds children in list order, so this reverses their order in the model.
	 */
	public void reverseChildOrder() {
		Collections.reverse(children);
	}
}
