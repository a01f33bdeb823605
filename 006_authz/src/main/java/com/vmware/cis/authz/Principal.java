/*
 * Carries the identity that a permission names: a name string, plus a flag telling a group from a
 * single user. Like the permission structures, it maps itself to StructDefinitions.principal
 * through _getDataValue, which the validation and type-name methods rebuild on every call.
 */
package com.vmware.cis.authz;

import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;

import java.io.Serializable;

/**
 * A user or group that permissions are given to.
 */
public final class Principal
        implements Serializable, StaticStructure {

    private final static long serialVersionUID = 1L;

    /**
     * Name of the user or group, in the form name@domain.
     */
    private String name;

    /**
     * Whether the principal is a group.
     */
    private boolean group;

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * A primitive, so an unset Principal reads false and is treated as not a group.
     */
    public boolean getGroup() {
        return this.group;
    }

    public void setGroup(final boolean group) {
        this.group = group;
    }

    @Override
    public StructType _getType() {
        return StructDefinitions.principal;
    }

    public static StructType _getClassType() {
        return StructDefinitions.principal;
    }

    @Override
    public StructValue _getDataValue() {
        // Two entries, name and group. Each key also looks up the field's declared type, so it
        // must match the name in StructDefinitions.principal.
        StructValue dataValue = new StructValue(_getType().getName());
        dataValue.setField("name", BindingsUtil.toDataValue(this.name, _getType().getField("name")));
        dataValue.setField("group", BindingsUtil.toDataValue(this.group, _getType().getField("group")));
        return dataValue;
    }

    @Override
    public void _validate() {
        // Checks the freshly converted value, not the Java fields.
        _getType().validate(_getDataValue());
    }

    @Override
    public boolean _hasTypeNameOf(Class<? extends Structure> typeName) {
        return BindingsUtil.hasTypeNameOf(_getDataValue(), typeName);
    }

    @Override
    public <T extends Structure> T _convertTo(Class<T> obj) {
        return BindingsUtil.convertTo(this, obj);
    }

    @Override
    public String _getCanonicalName() {
        return _getType().getName();
    }

    @Override
    public boolean equals(final Object obj) {
        // Decided by BindingsUtil rather than by reference; hashCode uses the same helper.
        return BindingsUtil.areEqual(this, obj);
    }

    @Override
    public int hashCode() {
        return BindingsUtil.computeHashCode(this);
    }

    @Override
    public String toString() {
        return BindingsUtil.convertToString(this, null);
    }
}

