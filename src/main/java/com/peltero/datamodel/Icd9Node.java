/*
 * Models a tree node that stores its parent's id. Its more specific child nodes go in an
 * Icd9NodeList, which is created on the first addMoreSpecific call.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

public class Icd9Node extends PKSyncObject {
	private long parentId;
	private Icd9NodeList children = null;
	
	public Icd9Node() {  }
	
	public Icd9Node(long nomenId) {
		super(nomenId);
	}
	
	public long getParentId() {
		return parentId;
	}
	
	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	
	/**
	 * Returns null, not an empty array, until a child has been added; after that it returns the
	 * child list converted by toLongArray.
	 */
	public long[] getChildren() throws PelteRoException {
		return children==null ? null : children.toLongArray();
	}
	
	/**
	 * Adds a more specific child node, creating the child list on first use.
	 */
	public void addMoreSpecific(Icd9Node child) throws PelteRoException {
	  	if(children == null) {
	  		children = new Icd9NodeList();
	  	}

	  	children.add(child);
	}
	
}
