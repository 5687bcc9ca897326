package psdi.iface.app.intobject;

import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboRemote;

/** A detail of an object structure with its child details, for numbering the process order. */
class StructTree {
	private final MboRemote structMbo;
	/**
	 * Children stay in the order they were added. getChildren returns this list itself, so changes
	 * made through it change this node.
	 */
	private final List<StructTree> children = new ArrayList<StructTree>();

	StructTree(MboRemote structMbo) {
		this.structMbo = structMbo;
	}

	MboRemote getStructMbo() {
		return structMbo;
	}

	void addChildren(StructTree child) {
		children.add(child);
	}

	List<StructTree> getChildren() {
		return children;
	}
}
