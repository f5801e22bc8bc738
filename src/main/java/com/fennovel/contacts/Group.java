/*
 * Serializable holder for a contacts group's id, title and version; version can be set but has no
 * getter here.
 */
package com.fennovel.contacts;

import java.io.Serializable;

/**
 * A contacts group.
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private int version;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
