// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.EnumType (outside code).
package com.vmware.vapi.bindings.type;

import com.vmware.vapi.bindings.ApiEnumeration;

/**
 * Type of an enumeration value (StringValue holding the name, Java: the generated ApiEnumeration
 * class, rebuilt through its static valueOf(String)).
 */
public class EnumType implements Type {
    private final Class<? extends ApiEnumeration<?>> bindingClass;

    public EnumType(String name, Class<? extends ApiEnumeration<?>> bindingClass) {
        this.bindingClass = bindingClass;
    }

    public Class<? extends ApiEnumeration<?>> getBindingClass() {
        return bindingClass;
    }
}
