/*
 * Collects a template's local flag, category path and directory through setters; only
 * getDisplayName reads any of them back.
 */
package com.velronia.sradef.template;

import java.io.File;

/**
 * A site template, local or on the template sync server.
 */
public class TemplateInfo {

	private boolean local;
	private String category;
	private String subcategory;
	private String name;
	private File directory;

	public void setLocal(boolean local) {
		this.local = local;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDirectory(File directory) {
		this.directory = directory;
	}

	/**
	 * @return "category / subcategory / name"
	 */
	public String getDisplayName() {
		// Unset parts show as "null": with no subcategory, "Shop" and "Basic" give "Shop / null /
		// Basic".
		return category + " / " + subcategory + " / " + name;
	}
}
