// Stand-in for the vAPI type converter interface com.vmware.vapi.internal.bindings.TypeConverter (outside code).
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.data.DataValue;

/**
 * Converts between binding Java objects and data values, as described by a binding type.
 */
public interface TypeConverter {

    DataValue convertToVapi(Object value, Type type);

    DataValue convertToVapi(Object value, Type type, ConversionContext context);

    <T> T convertToJava(DataValue value, Type type);

    /**
     * The call a conversion is made for; the stand-in's conversions do not depend on it.
     */
    final class ConversionContext {

        public ConversionContext(ExecutionContext executionContext) {
        }
    }
}
