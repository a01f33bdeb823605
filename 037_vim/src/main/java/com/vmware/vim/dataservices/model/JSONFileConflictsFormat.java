/*
 * Jackson-bound model of a conflicts JSON document with a "global" section, a declared
 * "conflicts-count" and a "conflicts-list" map keyed by string.
 */
package com.vmware.vim.dataservices.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class JSONFileConflictsFormat {

	@JsonProperty("global")
	GlobalJSON global;

	@JsonProperty("conflicts-count")
	private int actionsCount;

	@JsonProperty("conflicts-list")
	private Map<String, ConflictDetails> actions;
	
	public GlobalJSON getGlobal() {
		return global;
	}

	public void setGlobal(GlobalJSON global) {
		this.global = global;
	}
	
	public Map<String, ConflictDetails> getActions() {
		return actions;
	}

	public void setActions(Map<String, ConflictDetails> actions) {
		this.actions = actions;
	}
	
	/**
	 * When the list is present, its size overrides the deserialized count. For example, a count of
	 * 5 with a three-entry map returns 3; the stored count is used only when the map is null.
	 */
	public int getActionsCount() {
		return actions == null ? actionsCount : actions.size();
	}

	@Override
	public String toString() {
		// Prints the raw stored count, which can differ from what getActionsCount returns.
		return "JSON Contents \n[\n global=" + global + ",\n actionsCount=" + actionsCount + ",\n actions=" + actions
				+ "\n]\n";
	}
	
}
