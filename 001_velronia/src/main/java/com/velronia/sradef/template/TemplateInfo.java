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

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public File getDirectory() {
		return directory;
	}

	public void setDirectory(File directory) {
		this.directory = directory;
	}

	/**
	 * @return "category / subcategory / name"
	 */
	public String getDisplayName() {
		return category + " / " + subcategory + " / " + name;
	}
}
