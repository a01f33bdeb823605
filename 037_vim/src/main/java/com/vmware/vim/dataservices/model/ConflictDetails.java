/*
 * One conflicting object in a conflicts file: its settings on the source and on the target as
 * string maps, plus the chosen resolution. ExportAuthzData keys these by role name.
 */
package com.vmware.vim.dataservices.model;

import java.util.Map;

public class ConflictDetails {

	private Map<String, String> source;

	private Map<String, String> target;

	private String resolution;

	public Map<String, String> getSource() {
		return source;
	}

	public void setSource(Map<String, String> source) {
		this.source = source;
	}

	public Map<String, String> getTarget() {
		return target;
	}

	public void setTarget(Map<String, String> target) {
		this.target = target;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	@Override
	public String toString() {
		// Maps are printed through their own toString, so an unset map shows as null.
		return "{source=" + source + ", target=" + target + ", resolution=" + resolution + "}";
	}
}
