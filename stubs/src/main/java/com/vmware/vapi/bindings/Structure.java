// Stand-in for the vAPI bindings interface com.vmware.vapi.bindings.Structure (outside code).
package com.vmware.vapi.bindings;

import com.vmware.vapi.client.exception.BindingsException;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StructValue;

import java.util.Collections;
import java.util.Set;

/**
 * A binding class for a vAPI structure, convertible to and from its StructValue.
 */
public interface Structure {

    StructValue _getDataValue();

    void _validate();

    boolean _hasTypeNameOf(Class<? extends Structure> clazz);

    <T extends Structure> T _convertTo(Class<T> clazz);

    /**
     * Structures of older generated bindings keep no dynamic fields and lack this member.
     */
    default void _setDynamicField(String fieldName, DataValue fieldValue) {
        throw new BindingsException("The structure " + _getCanonicalName() + " takes no dynamic fields");
    }

    default DataValue _getDynamicField(String fieldName) {
        throw new BindingsException("The structure doesn't contain dynamic field with name " + fieldName);
    }

    default Set<String> _getDynamicFieldNames() {
        return Collections.emptySet();
    }

    String _getCanonicalName();
}
