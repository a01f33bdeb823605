/*
 * Resolution and description that apply to every entry of a conflicts file; ExportAuthzData sets
 * the resolution to MERGE|SKIP|COPY and fills the description from Constants.
 */
package com.vmware.vim.dataservices.model;

public class GlobalJSON {

	private String description;

	private String resolution;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	@Override
	public String toString() {
		return "{description=" + description + ", resolution=" + resolution + "}";
	}
}
