/*
 * A Serializable bean for one option in a flat list, holding an id, a name, an order value and a
 * deletion flag stored as an int.
 */
package com.melneza.model;

import java.io.Serializable;

/**
 * 单级选项（民族、学历，gzoa.db）
 */
public class OneLevel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int order;
	private int isDeleted;

	public OneLevel() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}
}
