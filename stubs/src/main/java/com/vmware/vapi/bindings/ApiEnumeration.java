// Stand-in for the vAPI bindings enumeration base class com.vmware.vapi.bindings.ApiEnumeration (outside code).
package com.vmware.vapi.bindings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the generated enumeration classes: a named value that may be unknown to this version of
 * the bindings.
 */
public abstract class ApiEnumeration<T extends ApiEnumeration<T>> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;

    protected ApiEnumeration(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public abstract boolean isUnknown();

    public abstract Enum<?> getEnumValue();

    protected static <T extends ApiEnumeration<T>> Map<String, T> buildNameMap(T[] values) {
        Map<String, T> map = new HashMap<>();
        for (T value : values) {
            map.put(value.name(), value);
        }
        return map;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && name.equals(((ApiEnumeration<?>) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
