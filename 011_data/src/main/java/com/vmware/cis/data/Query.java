/*
 * Query gathers the inputs of a data query in Java fields: requested property names, a Filter, a
 * SortCriterion list, an offset, a limit and a total-count flag. A backing StructValue mirrors
 * these fields. Setter values reach that struct only when _getDataValue runs _updateDataValue, and
 * _validate depends on that same refresh. Comparison, hashing, text form and conversion are handed
 * to BindingsUtil.
 */
package com.vmware.cis.data;

import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * The {@code Query} structure defines the search criteria for querying data:
 * the properties to return, a filter, sort criteria, offset and limit, and
 * whether to include the total count of matches.
 */


public final class Query
    implements
        Serializable,
        StaticStructure {

    private static final long serialVersionUID = 1L;
    private java.util.List<String> properties;

    private Filter filter;

    private java.util.List<SortCriterion> sortCriteria;

    /**
     * The offset, the limit and the count flag use wrapper types, so each can be null, and each
     * stays null until its setter is called.
     */
    private Long offset;

    private Long limit;

    private Boolean includeTotalCount;

    protected final StructValue __origStructValue;

    public Query() {
        // Create a default struct value.
        this(createEmptyStructValue());
    }

    /**
     * Takes over an existing struct without copying its values into the Java fields. A null struct
     * fails Validate.notNull with an IllegalArgumentException.
     */
    protected Query(final StructValue __origStructValue) {
        Validate.notNull(__origStructValue);
        this.__origStructValue = __origStructValue;
    }

    public java.util.List<String> getProperties() {
        return this.properties;
    }

    public void setProperties(final List<String> properties) {
        this.properties = properties;
    }

    public Filter getFilter() {
        return this.filter;
    }

    public void setFilter(final Filter filter) {
        this.filter = filter;
    }

    public java.util.List<SortCriterion> getSortCriteria() {
        return this.sortCriteria;
    }

    public void setSortCriteria(final List<SortCriterion> sortCriteria) {
        this.sortCriteria = sortCriteria;
    }

    public Long getOffset() {
        return this.offset;
    }

    public void setOffset(final Long offset) {
        this.offset = offset;
    }

    public Long getLimit() {
        return this.limit;
    }

    public void setLimit(final Long limit) {
        this.limit = limit;
    }

    public Boolean getIncludeTotalCount() {
        return this.includeTotalCount;
    }

    public void setIncludeTotalCount(final Boolean includeTotalCount) {
        this.includeTotalCount = includeTotalCount;
    }

    @Override
    public StructType _getType() {
        return com.vmware.cis.data.StructDefinitions.query;
    }

    /**
     * Each call rewrites all six struct fields from the Java fields, then returns the one backing
     * struct this object keeps.
     */
    public StructValue _getDataValue() {
        _updateDataValue();
        return this.__origStructValue;
    }

    // Copies the Java fields into the backing struct value.
    protected void _updateDataValue() {
        // The wire names differ from the Java names for two fields: sortCriteria is written as
        // sort_criteria and includeTotalCount as include_total_count. These literals must match
        // the fields of the query struct type.
        this.__origStructValue.setField(
            "properties",
            BindingsUtil.toDataValue(this.properties, this._getType(), "properties"));
        this.__origStructValue.setField(
            "filter",
            BindingsUtil.toDataValue(this.filter, this._getType(), "filter"));
        this.__origStructValue.setField(
            "sort_criteria",
            BindingsUtil.toDataValue(this.sortCriteria, this._getType(), "sort_criteria"));
        this.__origStructValue.setField(
            "offset",
            BindingsUtil.toDataValue(this.offset, this._getType(), "offset"));
        this.__origStructValue.setField(
            "limit",
            BindingsUtil.toDataValue(this.limit, this._getType(), "limit"));
        this.__origStructValue.setField(
            "include_total_count",
            BindingsUtil.toDataValue(this.includeTotalCount, this._getType(), "include_total_count"));
    }

    /**
     * Goes through _getDataValue so validation checks the values set through the setters, not
     * stale struct contents.
     */
    public void _validate() {
        this._getType().validate(this._getDataValue());
    }

    @Override
    public boolean equals(Object o) {
        return BindingsUtil.areEqual(this, o);
    }

    @Override
    public int hashCode() {
        return BindingsUtil.computeHashCode(this);
    }

    @Override
    public String toString() {
        return BindingsUtil.convertToString(this, this.__origStructValue);
    }

    @Override
    public boolean _hasTypeNameOf(Class<? extends Structure> s) {
        return BindingsUtil.hasTypeNameOf(this.__origStructValue, s);
    }

    @Override
    public <T extends Structure> T _convertTo(Class<T> cls) {
        return BindingsUtil.convertTo(this, cls);
    }

    public static StructType _getClassType() {
        return com.vmware.cis.data.StructDefinitions.query;
    }

    /**
     * Reads the name stored on the backing struct, which for an instance built by _newInstance
     * comes from the struct passed in. The static _getCanonicalTypeName reads the name of the
     * query type instead.
     */
    public String _getCanonicalName() {
        return __origStructValue.getName();
    }

    public static String _getCanonicalTypeName() {
        return _getClassType().getName();
    }

    /**
     * Wraps the struct without loading its values, so every getter returns null until the matching
     * setter runs.
     */
    public static Query _newInstance(StructValue __origStructValue) {
        return new Query(__origStructValue);
    }

    private static StructValue createEmptyStructValue() {
        return new StructValue(
            com.vmware.cis.data.StructDefinitions.query.getName());
    }
}
