/*
 * A binding class for one category in batch results. Its accessor names equal those that
 * BatchDefinitions derives for the category_model fields. Nothing is validated, and every field
 * stays null until set.
 */
package com.vmware.cis.tagging;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.internal.bindings.StaticStructureBase;

import java.util.List;

/**
 * A tag category as the batch tagging API returns it.
 */
public final class CategoryModel extends StaticStructureBase {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    /**
     * Cardinality is held as a plain string, as the descriptor types it with StringType.
     */
    private String cardinality;
    /**
     * Bound to associable_types, a list of strings in the descriptor.
     */
    private List<String> associableTypes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCardinality() {
        return cardinality;
    }

    public void setCardinality(String cardinality) {
        this.cardinality = cardinality;
    }

    public List<String> getAssociableTypes() {
        return associableTypes;
    }

    public void setAssociableTypes(List<String> associableTypes) {
        this.associableTypes = associableTypes;
    }

    /**
     * The instance and static type methods both return BatchDefinitions.categoryModel.
     */
    @Override
    public StructType _getType() {
        return BatchDefinitions.categoryModel;
    }

    public static StructType _getClassType() {
        return BatchDefinitions.categoryModel;
    }
}
