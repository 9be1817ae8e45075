/*
 * A Serializable bean for one region record, holding ids, a name, a child count and a joined name,
 * with plain accessors and no checks.
 */
package com.melneza.model;

import java.io.Serializable;

/**
 * 地区（gzoa.db的dztyz_category_area）
 */
public class Area implements Serializable {
	/**
	 * Java serialization matches classes by this fixed id, so instances written earlier still
	 * deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int topid;
	private int parentid;
	private String name;
	private int childCount;
	// "父级名-名称"
	private String absName;

	public Area() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTopid(int topid) {
		this.topid = topid;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public void setAbsName(String absName) {
		this.absName = absName;
	}
}
