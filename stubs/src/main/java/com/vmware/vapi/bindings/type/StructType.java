// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.StructType (outside code).
package com.vmware.vapi.bindings.type;

import com.vmware.vapi.CoreException;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.OptionalValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.data.ConstraintValidator;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Type of a structure (StructValue; Java: the generated binding class, or StructValue itself for
 * operation inputs). Field names are the wire (canonical) names; FieldNameDetails give the Java
 * accessors of each field.
 */
public class StructType implements Type {

    /**
     * Wire name of a field with the Java property name and accessor names.
     */
    public static final class FieldNameDetails {
        private final String canonicalName;
        private final String getterName;
        private final String setterName;

        public FieldNameDetails(String canonicalName, String mixedCaseName, String getterName,
                String setterName) {
            this.canonicalName = canonicalName;
            this.getterName = getterName;
            this.setterName = setterName;
        }

        public String getCanonicalName() {
            return canonicalName;
        }

        public String getGetterName() {
            return getterName;
        }

        public String getSetterName() {
            return setterName;
        }
    }

    private final String name;
    private final Map<String, Type> fields;
    private final Class<?> bindingClass;
    private final List<ConstraintValidator> validators;
    private final Map<String, FieldNameDetails> fieldNameDetails;

    public StructType(String name, Map<String, Type> fields, Class<?> bindingClass,
            List<ConstraintValidator> validators, boolean isModel, List<String> modelKeyFields,
            Map<String, FieldNameDetails> fieldNameDetails) {
        this.name = name;
        this.fields = fields;
        this.bindingClass = bindingClass;
        this.validators = validators != null ? validators : Collections.<ConstraintValidator>emptyList();
        this.fieldNameDetails = fieldNameDetails != null ? fieldNameDetails
                : Collections.<String, FieldNameDetails>emptyMap();
    }

    /**
     * The form of newer generated definitions; the two trailing arguments they pass are always
     * null and carry nothing this runtime uses.
     */
    public StructType(String name, Map<String, Type> fields, Class<?> bindingClass,
            List<ConstraintValidator> validators, boolean isModel, List<String> modelKeyFields,
            Map<String, FieldNameDetails> fieldNameDetails, Object unused1, Object unused2) {
        this(name, fields, bindingClass, validators, isModel, modelKeyFields, fieldNameDetails);
    }

    public String getName() {
        return name;
    }

    public Type getField(String fieldName) {
        return fields.get(fieldName);
    }

    public Set<String> getFieldNames() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(fields.keySet()));
    }

    public Class<?> getBindingClass() {
        return bindingClass;
    }

    public FieldNameDetails getFieldNameDetails(String fieldName) {
        return fieldNameDetails.get(fieldName);
    }

    /**
     * Checks that every field that is not optional is present in the value, recursing into
     * nested structures, then runs the constraint validators.
     *
     * @throws CoreException if the value does not fit this type
     */
    public void validate(DataValue value) {
        if (!(value instanceof StructValue)) {
            throw new CoreException("Expected a structure of type " + name + ", got " + value);
        }
        StructValue struct = (StructValue) value;
        for (Map.Entry<String, Type> field : fields.entrySet()) {
            Type type = resolve(field.getValue());
            DataValue fieldValue = struct.getField(field.getKey());
            if (type instanceof OptionalType) {
                type = resolve(((OptionalType) type).getElementType());
                fieldValue = fieldValue instanceof OptionalValue ? ((OptionalValue) fieldValue).getValue() : fieldValue;
            } else if (fieldValue == null || fieldValue instanceof OptionalValue && !((OptionalValue) fieldValue).isSet()) {
                throw new CoreException("Field " + field.getKey() + " of structure " + name + " is not set");
            }
            if (type instanceof StructType && fieldValue != null) {
                ((StructType) type).validate(fieldValue);
            }
        }
        for (ConstraintValidator validator : validators) {
            validator.validate(struct);
        }
    }

    private static Type resolve(Type type) {
        while (type instanceof TypeReference) {
            type = ((TypeReference<?>) type).resolve();
        }
        return type;
    }
}
