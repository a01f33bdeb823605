/*
 * A mutable holder for one tag: its TagInfo, its managed object reference, its category's name,
 * the URIs of the objects it is attached to and a flag for whether an association is present. It
 * has no logic. The no-argument constructor leaves every field null or false for the setters to
 * fill. Nothing ties the flag to the array, so callers keep the two consistent. The array is
 * handed in and out as is, without a copy.
 */
package com.vmware.vim.dataservices.model;

import com.vmware.vim.binding.dataservice.tagging.TagInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.net.URI;

/**
 * An exported tag: its settings, its reference, its category's name and the objects it is
 * attached to.
 */
public class TagDetails {

	private TagInfo tagInfo;

	private ManagedObjectReference tagMoref;

	private String categoryName;

	private URI[] objectUri;

	private boolean tagAssociationPresent;

	public TagDetails() {
	}

	public TagDetails(TagInfo tagInfo, ManagedObjectReference tagMoref, String categoryName,
			URI[] objectUri, boolean tagAssociationPresent) {
		this.tagInfo = tagInfo;
		this.tagMoref = tagMoref;
		this.categoryName = categoryName;
		this.objectUri = objectUri;
		this.tagAssociationPresent = tagAssociationPresent;
	}

	public TagInfo getTagInfo() {
		return tagInfo;
	}

	public void setTagInfo(TagInfo tagInfo) {
		this.tagInfo = tagInfo;
	}

	public ManagedObjectReference getTagMoref() {
		return tagMoref;
	}

	public void setTagMoref(ManagedObjectReference tagMoref) {
		this.tagMoref = tagMoref;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public URI[] getObjectUri() {
		return objectUri;
	}

	public void setObjectUri(URI[] objectUri) {
		this.objectUri = objectUri;
	}

	public boolean isTagAssociationPresent() {
		return tagAssociationPresent;
	}

	public void setTagAssociationPresent(boolean tagAssociationPresent) {
		this.tagAssociationPresent = tagAssociationPresent;
	}
}
