// Stand-in helper of the vAPI runtime (outside code): common base of the runtime's own structures
// (std LocalizableMessage, DynamicID, task Info/Progress).
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.data.StructValue;

import java.io.Serializable;

/**
 * A static structure whose data value is read through the getters its StructType names. It holds
 * no dynamic fields.
 */
public abstract class StaticStructureBase implements StaticStructure, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public StructValue _getDataValue() {
        return BindingsUtil.fillDataValue(this, new StructValue(_getType().getName()));
    }

    @Override
    public void _validate() {
        _getType().validate(_getDataValue());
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
    public String _getCanonicalName() {
        return _getType().getName();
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
        return BindingsUtil.convertToString(this, null);
    }
}
