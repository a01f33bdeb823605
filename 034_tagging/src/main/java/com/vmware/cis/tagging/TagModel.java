/*
 * A binding class for one tag in batch results. Its accessors match the names derived for the
 * tag_model fields, and fields stay null until set.
 */
package com.vmware.cis.tagging;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.internal.bindings.StaticStructureBase;

/**
 * A tag as the batch tagging API returns it.
 */
public final class TagModel extends StaticStructureBase {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Bound to the category_id field of tag_model.
     */
    private String categoryId;
    private String name;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Both type methods return the shared BatchDefinitions.tagModel descriptor.
     */
    @Override
    public StructType _getType() {
        return BatchDefinitions.tagModel;
    }

    public static StructType _getClassType() {
        return BatchDefinitions.tagModel;
    }
}
