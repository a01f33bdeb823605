/*
 * Jackson-serialized wrapper of an export file. Under NON_NULL, fields left null are omitted from
 * the JSON, while empty strings are still written.
 */
package com.vmware.vim.dataservices.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * An export file: what was exported (component, folder) and the exported objects (actions).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class JSONFileFormat<T> {

	private String component;

	private String exportFolder;

	private String conflictResolveAll;

	private String warnings;

	/**
	 * ExportAuthzData leaves this null, so it doesn't appear in All_Privileges.json or
	 * All_Roles.json.
	 */
	private GlobalJSON global;

	/**
	 * The exported objects, serialized in list order; the setter keeps the list it is given rather
	 * than a copy.
	 */
	private List<T> actions;

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getExportFolder() {
		return exportFolder;
	}

	public void setExportFolder(String exportFolder) {
		this.exportFolder = exportFolder;
	}

	public String getConflictResolveAll() {
		return conflictResolveAll;
	}

	public void setConflictResolveAll(String conflictResolveAll) {
		this.conflictResolveAll = conflictResolveAll;
	}

	public String getWarnings() {
		return warnings;
	}

	public void setWarnings(String warnings) {
		this.warnings = warnings;
	}

	public GlobalJSON getGlobal() {
		return global;
	}

	public void setGlobal(GlobalJSON global) {
		this.global = global;
	}

	public List<T> getActions() {
		return actions;
	}

	public void setActions(List<T> actions) {
		this.actions = actions;
	}
}
