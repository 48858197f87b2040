package com.ti.uniflash.views;

import java.util.ArrayList;

/**
 * A node of the main view's tree with its children and the number of the core it belongs to
 * (-1 for the invisible root, 0 for the nodes of a debugger-less session).
 */
class TreeParent extends TreeObject {
	private ArrayList<TreeObject> children = new ArrayList<TreeObject>();
	private int coreNum;

	public TreeParent(String name, int coreNum) {
		super(name);
		this.coreNum = coreNum;
	}

	public int getCoreNum() {
		return coreNum;
	}

	public void addChild(TreeObject child) {
		children.add(child);
		child.setParent(this);
	}

	public TreeObject[] getChildren() {
		return children.toArray(new TreeObject[children.size()]);
	}

	public boolean hasChildren() {
		return children.size() > 0;
	}
}
