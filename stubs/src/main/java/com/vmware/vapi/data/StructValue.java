// Stand-in for the vAPI data value com.vmware.vapi.data.StructValue (outside code).
package com.vmware.vapi.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A named structure: an ordered map of field names to data values.
 */
public class StructValue implements DataValue {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Map<String, DataValue> fields = new LinkedHashMap<>();

    public StructValue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setField(String field, DataValue value) {
        fields.put(field, value);
    }

    /**
     * @return the value of the field, or null if the structure has no such field
     */
    public DataValue getField(String field) {
        return fields.get(field);
    }

    public OptionalValue getOptional(String field) {
        DataValue value = fields.get(field);
        return value instanceof OptionalValue ? (OptionalValue) value : new OptionalValue(value);
    }

    public Set<String> getFieldNames() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(fields.keySet()));
    }

    /**
     * @return a new structure of the same name holding the same field values
     */
    public StructValue copy() {
        StructValue copy = newInstance(name);
        copy.fields.putAll(fields);
        return copy;
    }

    StructValue newInstance(String structName) {
        return new StructValue(structName);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        StructValue other = (StructValue) obj;
        return Objects.equals(name, other.name) && fields.equals(other.fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, fields);
    }

    @Override
    public String toString() {
        return name + fields;
    }
}
