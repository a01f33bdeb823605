// Stand-in for the vAPI union constraint com.vmware.vapi.internal.data.UnionValidator (outside code).
package com.vmware.vapi.internal.data;

import com.vmware.vapi.CoreException;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.OptionalValue;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.data.StructValue;

import java.util.List;
import java.util.Map;

/**
 * A tagged union inside a structure: the enumeration field {@code discriminant} selects the case;
 * the fields listed for that case must be set unless marked optional, and the fields listed only
 * for other cases must be unset.
 */
public class UnionValidator implements ConstraintValidator {
    private final String discriminant;
    private final Map<String, List<FieldData>> caseFields;

    public UnionValidator(String discriminant, Map<String, List<FieldData>> caseFields) {
        this.discriminant = discriminant;
        this.caseFields = caseFields;
    }

    @Override
    public void validate(DataValue value) {
        StructValue struct = (StructValue) value;
        DataValue tag = unwrap(struct.getField(discriminant));
        String selected = tag instanceof StringValue ? ((StringValue) tag).getValue() : null;
        for (Map.Entry<String, List<FieldData>> entry : caseFields.entrySet()) {
            boolean active = entry.getKey().equals(selected);
            for (FieldData field : entry.getValue()) {
                boolean set = unwrap(struct.getField(field.getName())) != null;
                if (active && !set && !field.isOptional()) {
                    throw new CoreException("Field " + field.getName() + " of " + struct.getName()
                            + " must be set when " + discriminant + " is " + selected);
                }
                if (!active && set && !isListedFor(selected, field.getName())) {
                    throw new CoreException("Field " + field.getName() + " of " + struct.getName()
                            + " must be unset when " + discriminant + " is " + selected);
                }
            }
        }
    }

    private boolean isListedFor(String selected, String fieldName) {
        List<FieldData> fields = selected != null ? caseFields.get(selected) : null;
        if (fields != null) {
            for (FieldData field : fields) {
                if (field.getName().equals(fieldName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static DataValue unwrap(DataValue value) {
        return value instanceof OptionalValue ? ((OptionalValue) value).getValue() : value;
    }

    /**
     * A field of a union case and whether it may stay unset in that case.
     */
    public static final class FieldData {
        private final String name;
        private final boolean optional;

        public FieldData(String name, boolean optional) {
            this.name = name;
            this.optional = optional;
        }

        public String getName() {
            return name;
        }

        public boolean isOptional() {
            return optional;
        }
    }
}
