/*
 * Subclasses describe their declared fields through _getType and write them with _updateDataValue,
 * and this base keeps the undeclared wire fields and builds every other StaticStructure member
 * from those two hooks. _getDataValue is the hub: it copies the dynamic fields and lets the
 * subclass write its static fields over them, and _validate and _hasTypeNameOf rebuild the value
 * through it on each call. Dynamic fields are set and read through _setDynamicField and
 * _getDynamicField, and the setter keeps names the type declares out of the dynamic store.
 */
package com.vmware.cis.license.subscription;

import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.client.exception.BindingsException;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;

import java.io.Serializable;
import java.util.Set;

/**
 * Common part of the AssignmentTypes structures: the dynamic fields (those of the wire value that
 * the type does not declare) and the StaticStructure members built on _getType and
 * _updateDataValue.
 */
abstract class SubscriptionStructure implements Serializable, StaticStructure {
    private static final long serialVersionUID = 1L;

    /**
     * Never null; named after the structure type.
     */
    protected final StructValue __dynamicStructureFields;

    /**
     * Naming the value after the type is what _getCanonicalName returns later; a null type throws
     * NullPointerException here.
     */
    protected SubscriptionStructure(StructType type) {
        __dynamicStructureFields = new StructValue(type.getName());
    }

    /**
     * Writes the static fields into the given value.
     */
    protected abstract void _updateDataValue(StructValue structValue);

    @Override
    public StructValue _getDataValue() {
        // Static fields are written over the copy of the dynamic ones.
        StructValue dataValue = __dynamicStructureFields.copy();
        // Writing after the copy sets the static fields last, over any dynamic field of the same
        // name.
        _updateDataValue(dataValue);
        return dataValue;
    }

    @Override
    public void _validate() {
        // Validation checks the rebuilt wire value, dynamic fields included.
        _getType().validate(_getDataValue());
    }

    @Override
    public boolean equals(Object obj) {
        return BindingsUtil.areEqual(this, obj);
    }

    @Override
    public int hashCode() {
        return BindingsUtil.computeHashCode(this);
    }

    @Override
    public String toString() {
        return BindingsUtil.convertToString(this, __dynamicStructureFields);
    }

    @Override
    public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
        return BindingsUtil.hasTypeNameOf(_getDataValue(), clazz);
    }

    @Override
    public <T extends Structure> T _convertTo(Class<T> clazz) {
        return BindingsUtil.convertTo(this, clazz);
    }

    @Override
    public void _setDynamicField(String fieldName, DataValue fieldValue) {
        // A declared name is refused so it cannot also sit among the dynamic fields, where the
        // static write in _getDataValue would overwrite it.
        if (_getType().getFieldNames().contains(fieldName)) {
            throw new BindingsException("The structure contains static field with name " + fieldName);
        }
        __dynamicStructureFields.setField(fieldName, fieldValue);
    }

    @Override
    public DataValue _getDynamicField(String fieldName) {
        // An unknown name throws rather than returning null.
        if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
            throw new BindingsException("The structure doesn't contain dynamic field with name " + fieldName);
        }
        return __dynamicStructureFields.getField(fieldName);
    }

    @Override
    public Set<String> _getDynamicFieldNames() {
        return __dynamicStructureFields.getFieldNames();
    }

    @Override
    public String _getCanonicalName() {
        return __dynamicStructureFields.getName();
    }
}
