/*
 * ResourceItem carries one resource's property values as a list of OptionalDynamicValue, mirrored
 * into a backing StructValue under the field name property_values. The Java list is what the
 * getter and setter work on. _getDataValue pushes that list into the struct, and _validate checks
 * the struct after that push. BindingsUtil supplies equality, hashing, text form and conversion to
 * other Structure classes.
 */
package com.vmware.cis.data;

import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;
import com.vmware.vapi.std.OptionalDynamicValue;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * {@code ResourceItem} contains the property values of a resource.
 */


public final class ResourceItem
    implements
        Serializable,
        StaticStructure {

    private static final long serialVersionUID = 1L;
    /**
     * Stored as the reference passed to setPropertyValues. It is null after either constructor,
     * even when _newInstance wraps a struct that already holds values.
     */
    private java.util.List<OptionalDynamicValue> propertyValues;

    protected final StructValue __origStructValue;

    public ResourceItem() {
        // Create a default struct value.
        this(createEmptyStructValue());
    }

    /**
     * A null struct is rejected by Validate.notNull with an IllegalArgumentException.
     */
    protected ResourceItem(final StructValue __origStructValue) {
        Validate.notNull(__origStructValue);
        this.__origStructValue = __origStructValue;
    }

    public java.util.List<OptionalDynamicValue> getPropertyValues() {
        return this.propertyValues;
    }

    public void setPropertyValues(final List<OptionalDynamicValue> propertyValues) {
        this.propertyValues = propertyValues;
    }

    @Override
    public StructType _getType() {
        return com.vmware.cis.data.StructDefinitions.resourceItem;
    }

    /**
     * Syncs the list into the struct before returning it, so callers always get the same backing
     * instance with current contents.
     */
    public StructValue _getDataValue() {
        _updateDataValue();
        return this.__origStructValue;
    }

    // Copies the Java fields into the backing struct value.
    protected void _updateDataValue() {
        this.__origStructValue.setField(
            "property_values",
            BindingsUtil.toDataValue(this.propertyValues, this._getType(), "property_values"));
    }

    /**
     * Validation runs on the struct returned by _getDataValue, so an unsynced list cannot slip
     * past it.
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
        return com.vmware.cis.data.StructDefinitions.resourceItem;
    }

    public String _getCanonicalName() {
        return __origStructValue.getName();
    }

    public static String _getCanonicalTypeName() {
        return _getClassType().getName();
    }

    public static ResourceItem _newInstance(StructValue __origStructValue) {
        return new ResourceItem(__origStructValue);
    }

    /**
     * Builds an empty struct named after the resourceItem type for the default constructor; its
     * property_values field is filled only by _updateDataValue.
     */
    private static StructValue createEmptyStructValue() {
        return new StructValue(
            com.vmware.cis.data.StructDefinitions.resourceItem.getName());
    }
}
