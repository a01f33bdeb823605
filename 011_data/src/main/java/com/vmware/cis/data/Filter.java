/*
 * Filter holds a list of PropertyPredicate criteria and the LogicalOperator that joins them,
 * mirrored by a backing StructValue for the bindings runtime. Setters change only the Java fields.
 * _getDataValue, which _validate also calls, copies those fields into the backing struct.
 * Equality, hashing, text form and type conversion are handed to BindingsUtil.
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
 * Defines property based filter criteria, combined by a logical operator.
 */


public final class Filter
    implements
        Serializable,
        StaticStructure {

    private static final long serialVersionUID = 1L;
    /**
     * Kept as the very reference passed to setCriteria, and null until that setter runs.
     */
    private List<PropertyPredicate> criteria;

    private LogicalOperator operator;

    protected final StructValue __origStructValue;

    public Filter() {
        // Create a default struct value.
        this(createEmptyStructValue());
    }

    /**
     * Wraps the given struct as is, without reading its fields into criteria or operator.
     * Validate.notNull rejects a null struct with an IllegalArgumentException.
     */
    protected Filter(final StructValue __origStructValue) {
        Validate.notNull(__origStructValue);
        this.__origStructValue = __origStructValue;
    }

    public List<PropertyPredicate> getCriteria() {
        return this.criteria;
    }

    public void setCriteria(final List<PropertyPredicate> criteria) {
        this.criteria = criteria;
    }

    public LogicalOperator getOperator() {
        return this.operator;
    }

    public void setOperator(final LogicalOperator operator) {
        this.operator = operator;
    }

    @Override
    public StructType _getType() {
        return com.vmware.cis.data.StructDefinitions.filter;
    }

    /**
     * Refreshes the struct from the fields first, so each call returns the same backing instance,
     * now holding the current criteria and operator.
     */
    public StructValue _getDataValue() {
        _updateDataValue();
        return this.__origStructValue;
    }

    // Copies the Java fields into the backing struct value.
    protected void _updateDataValue() {
        // These string literals are the only link between the Java fields and the field names of
        // the struct type from _getType.
        this.__origStructValue.setField(
            "criteria",
            BindingsUtil.toDataValue(this.criteria, this._getType(), "criteria"));
        this.__origStructValue.setField(
            "operator",
            BindingsUtil.toDataValue(this.operator, this._getType(), "operator"));
    }

    /**
     * Goes through _getDataValue so validation sees the current field values rather than what the
     * struct last held.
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
        return com.vmware.cis.data.StructDefinitions.filter;
    }

    public String _getCanonicalName() {
        return __origStructValue.getName();
    }

    public static String _getCanonicalTypeName() {
        return _getClassType().getName();
    }

    public static Filter _newInstance(StructValue __origStructValue) {
        return new Filter(__origStructValue);
    }

    private static StructValue createEmptyStructValue() {
        return new StructValue(
            com.vmware.cis.data.StructDefinitions.filter.getName());
    }
}
