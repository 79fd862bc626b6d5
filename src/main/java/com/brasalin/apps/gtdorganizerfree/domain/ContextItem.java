/*
 * Holds a context's name and database id; toString returns the name, so an ArrayAdapter of these
 * items shows the names directly.
 */
package com.brasalin.apps.gtdorganizerfree.domain;

/**
 * A context such as "at home". A null id means it is not stored yet.
 */
public class ContextItem {
	private Long id;
	private String name;

	/**
	 * The id stays null until it is set after the item is stored.
	 */
	public ContextItem(String name) {
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The spinner's ArrayAdapter shows this.
	 */
	@Override
	public String toString() {
		return name;
	}
}
