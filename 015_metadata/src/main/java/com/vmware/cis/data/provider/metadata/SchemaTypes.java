/*
 * Java bindings for the three schema structures and the property type enumeration. Each structure
 * keeps its declared fields in Java fields and keeps any extra, dynamic fields in a StructValue
 * named after its struct type. _getDataValue copies that StructValue and writes the declared
 * fields onto the copy; validation and toString start from that value or from the same store, and
 * equality and hashing are delegated to BindingsUtil. Builders create an instance with the
 * no-argument constructor and then call its setters. PropertyType is an open enumeration: valueOf
 * returns one of six shared constants for a known name and a new instance for any other name.
 */
package com.vmware.cis.data.provider.metadata;

import com.vmware.vapi.bindings.ApiEnumeration;
import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.client.exception.BindingsException;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Metadata service
 */
public interface SchemaTypes {


    /**
     * Complete information about all the models supported by the query
     * service
     */
    final public static class SchemaInfo implements Serializable, StaticStructure {

        /**
         * Fixed at 1, so the serialized form stays compatible only while the fields stay
         * unchanged.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Map of models where the key is the model name
         */
        private Map<String, ModelInfo> models;

        /**
         * Store for dynamic fields only; its name serves as the instance's canonical name. It is
         * never null, because the constructor rejects null.
         */
        protected final StructValue __dynamicStructureFields;

        public SchemaInfo() {
            // Starts with an empty StructValue named after the schema_info type, so
            // _getCanonicalName returns that type's name.
            this(createEmptyStructValue());
        }

        protected SchemaInfo(StructValue __dynamicStructureFields) {
            // Validate.notNull throws IllegalArgumentException for null.
            Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * @return Map of models where the key is the model name
         */
        public Map<String, ModelInfo> getModels() {
            // Returns the stored map itself, not a copy, so changes made through it appear in
            // later data values.
            return this.models;
        }

        /**
         * @param models Map of models where the key is the model name
         */
        public void setModels(Map<String, ModelInfo> models) {
            this.models = models;
        }


        @Override
        public StructType _getType() {
            return SchemaDefinitions.schemaInfo;
        }

        @Override
        public StructValue _getDataValue() {
            // Works on a copy so that writing "models" never puts a declared field into the
            // dynamic store. Without the copy, "models" would show up in _getDynamicFieldNames
            // after the first call.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
             return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // The declared field type (an identifier-keyed map of model_info) controls how the
            // Java map is converted.
            structValue.setField("models", BindingsUtil.toDataValue(this.models, _getType().getField("models")));
        }

        @Override
        public void _validate() {
           // Validates the whole data value, dynamic fields included, against schema_info.
           _getType().validate(_getDataValue());
        }

        @Override
        public boolean equals(Object obj) {
            // equals and hashCode both delegate to BindingsUtil, which keeps them consistent with
            // each other.
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, this.__dynamicStructureFields);
        }

        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(this.__dynamicStructureFields, clazz);
        }

        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        @Override
        public void _setDynamicField(String fieldName, DataValue fieldValue) {
            // Declared field names such as "models" are rejected with BindingsException, so
            // declared fields can be set only through their setters.
            if (this._getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure contains static field" + " with name " + fieldName);
            }
            this.__dynamicStructureFields.setField(fieldName, fieldValue);
        }

        @Override
        public DataValue _getDynamicField(String fieldName) {
            // A name missing from the dynamic store throws BindingsException instead of returning
            // null.
            if (!this.__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure doesn't contain" + " dynamic field with name " + fieldName);
            }
            return this.__dynamicStructureFields.getField(fieldName);
        }

        @Override
        public Set<String> _getDynamicFieldNames() {
            return this.__dynamicStructureFields.getFieldNames();
        }

        public static StructType _getClassType() {
            return SchemaDefinitions.schemaInfo;
        }

        public String _getCanonicalName() {
            // Read from the dynamic store's name, so an instance made by _newInstance reports the
            // name of the StructValue it was given.
            return this.__dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * The given StructValue becomes the dynamic store directly, without a copy; null is
         * rejected by the constructor.
         */
        public static SchemaInfo _newInstance(StructValue structValue) {
            return new SchemaInfo(structValue);
        }

        private static StructValue createEmptyStructValue() {
            // Reads SchemaDefinitions.schemaInfo, so it relies on SchemaDefinitions being
            // initialized.
            return new StructValue(SchemaDefinitions.schemaInfo.getName());
        }

        /**
         * models is the only field, and the constructor requires it; each build call returns a new
         * SchemaInfo that holds the same map reference.
         */
        public final static class Builder {

            private java.util.Map<java.lang.String, ModelInfo> models;

            /**
             * Constructor for SchemaInfo instances.
             *
             * @param models Map of models where the key is the model name(required field)
             */
            public Builder(java.util.Map<java.lang.String, SchemaTypes.ModelInfo> models) {
                this.models = models;
            }

            public SchemaInfo build() {
                SchemaInfo result = new SchemaInfo();
                result.setModels(this.models);
                return result;
            }
        }
    }

    /**
     * Complete information about all the properties of a model supported by
     * the query service
     */
    final public static class ModelInfo implements Serializable, StaticStructure {

        private static final long serialVersionUID = 1L;

        /**
         * Map of properties where the key is the property name
         */
        private Map<String, PropertyInfo> properties;

        /**
         * Same role as in SchemaInfo: dynamic fields only, named after model_info by default.
         */
        protected final StructValue __dynamicStructureFields;

        public ModelInfo() {
            this(createEmptyStructValue());
        }

        /**
         * Used by _newInstance; null is rejected.
         */
        protected ModelInfo(StructValue __dynamicStructureFields) {
            Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * @return Map of properties where the key is the property name
         */
        public Map<String, PropertyInfo> getProperties() {
            // Returns the stored map reference, so the caller and this instance share it.
            return this.properties;
        }

        /**
         * @param properties Map of properties where the key is the property name
         */
        public void setProperties(Map<String, PropertyInfo> properties) {
            this.properties = properties;
        }


        @Override
        public StructType _getType() {
            return SchemaDefinitions.modelInfo;
        }

        @Override
        public StructValue _getDataValue() {
            // The copy keeps "properties" out of the dynamic store, in the same way as SchemaInfo.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
             return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // Converts the string-keyed map of PropertyInfo using the declared field type.
            structValue.setField("properties", BindingsUtil.toDataValue(this.properties, _getType().getField("properties")));
        }

        @Override
        public void _validate() {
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
            return BindingsUtil.convertToString(this, this.__dynamicStructureFields);
        }

        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(this.__dynamicStructureFields, clazz);
        }

        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        @Override
        public void _setDynamicField(String fieldName, DataValue fieldValue) {
            // Declared names such as "properties" throw BindingsException.
            if (this._getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure contains static field" + " with name " + fieldName);
            }
            this.__dynamicStructureFields.setField(fieldName, fieldValue);
        }

        @Override
        public DataValue _getDynamicField(String fieldName) {
            // Only names already present in the dynamic store are accepted; any other name throws.
            if (!this.__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure doesn't contain" + " dynamic field with name " + fieldName);
            }
            return this.__dynamicStructureFields.getField(fieldName);
        }

        @Override
        public Set<String> _getDynamicFieldNames() {
            return this.__dynamicStructureFields.getFieldNames();
        }

        public static StructType _getClassType() {
            return SchemaDefinitions.modelInfo;
        }

        public String _getCanonicalName() {
            return this.__dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        public static ModelInfo _newInstance(StructValue structValue) {
            // Wraps the given StructValue as is, without copying it.
            return new ModelInfo(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(SchemaDefinitions.modelInfo.getName());
        }

        /**
         * properties is required in the constructor, and build copies the reference into a new
         * ModelInfo on every call.
         */
        public final static class Builder {

            private java.util.Map<java.lang.String, PropertyInfo> properties;

            /**
             * Constructor for ModelInfo instances.
             *
             * @param properties Map of properties where the key is the property name(required field)
             */
            public Builder(java.util.Map<java.lang.String, SchemaTypes.PropertyInfo> properties) {
                this.properties = properties;
            }

            public ModelInfo build() {
                ModelInfo result = new ModelInfo();
                result.setProperties(this.properties);
                return result;
            }
        }
    }

    /**
     * Information about the property
     */
    final public static class PropertyInfo implements Serializable, StaticStructure {

        private static final long serialVersionUID = 1L;

        /**
         * Property filterable or not
         */
        private Boolean filterable;

        /**
         * Property can be filtered only for unset or not
         */
        private Boolean filterableByUnset;

        /**
         * Property type
         */
        private PropertyType type;

        /**
         * Dynamic field store for property_info; declared fields live in the three Java fields
         * above.
         */
        protected final StructValue __dynamicStructureFields;

        public PropertyInfo() {
            this(createEmptyStructValue());
        }

        protected PropertyInfo(StructValue __dynamicStructureFields) {
            Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * @return Property filterable or not
         */
        public Boolean getFilterable() {
            // null means the value is unset; the schema declares this field optional.
            return this.filterable;
        }

        /**
         * @param filterable Property filterable or not
         */
        public void setFilterable(Boolean filterable) {
            this.filterable = filterable;
        }

        /**
         * @return Property can be filtered only for unset or not
         */
        public Boolean getFilterableByUnset() {
            return this.filterableByUnset;
        }

        /**
         * @param filterableByUnset Property can be filtered only for unset or not
         */
        public void setFilterableByUnset(Boolean filterableByUnset) {
            this.filterableByUnset = filterableByUnset;
        }

        /**
         * @return Property type
         */
        public PropertyType getType() {
            return this.type;
        }

        /**
         * @param type Property type
         */
        public void setType(PropertyType type) {
            this.type = type;
        }


        @Override
        public StructType _getType() {
            return SchemaDefinitions.propertyInfo;
        }

        @Override
        public StructValue _getDataValue() {
            // The copy receives all three declared fields and the dynamic store stays unchanged.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
             return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // Each declared field is converted with its own optional type, so a null Java value
            // stands for an unset optional.
            structValue.setField("filterable", BindingsUtil.toDataValue(this.filterable, _getType().getField("filterable")));
            structValue.setField("filterable_by_unset", BindingsUtil.toDataValue(this.filterableByUnset, _getType().getField("filterable_by_unset")));
            // The enum is converted through the EnumType bound to PropertyType.
            structValue.setField("type", BindingsUtil.toDataValue(this.type, _getType().getField("type")));
        }

        @Override
        public void _validate() {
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
            return BindingsUtil.convertToString(this, this.__dynamicStructureFields);
        }

        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(this.__dynamicStructureFields, clazz);
        }

        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        @Override
        public void _setDynamicField(String fieldName, DataValue fieldValue) {
            // filterable, filterable_by_unset and type are reserved names and throw
            // BindingsException here.
            if (this._getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure contains static field" + " with name " + fieldName);
            }
            this.__dynamicStructureFields.setField(fieldName, fieldValue);
        }

        @Override
        public DataValue _getDynamicField(String fieldName) {
            // An absent dynamic field throws instead of returning null.
            if (!this.__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure doesn't contain" + " dynamic field with name " + fieldName);
            }
            return this.__dynamicStructureFields.getField(fieldName);
        }

        @Override
        public Set<String> _getDynamicFieldNames() {
            return this.__dynamicStructureFields.getFieldNames();
        }

        public static StructType _getClassType() {
            return SchemaDefinitions.propertyInfo;
        }

        public String _getCanonicalName() {
            return this.__dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        public static PropertyInfo _newInstance(StructValue structValue) {
            // The given StructValue is used as the dynamic store without copying.
            return new PropertyInfo(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(SchemaDefinitions.propertyInfo.getName());
        }

        /**
         * Every field is optional. The setters return the builder so calls can be chained, and
         * unset fields stay null in the built instance.
         */
        public final static class Builder {

            private Boolean filterable;
            private Boolean filterableByUnset;
            private PropertyType type;

            /**
             * Property filterable or not
             *
             * @param filterable Property filterable or not
             */
            public Builder setFilterable(Boolean filterable) {
                this.filterable = filterable;
                return this;
            }

            /**
             * Property can be filtered only for unset or not
             *
             * @param filterableByUnset Property can be filtered only for unset or not
             */
            public Builder setFilterableByUnset(Boolean filterableByUnset) {
                this.filterableByUnset = filterableByUnset;
                return this;
            }

            /**
             * Property type
             *
             * @param type Property type
             */
            public Builder setType(PropertyType type) {
                this.type = type;
                return this;
            }

            /**
             * Each call returns a new PropertyInfo that holds the builder's current values.
             */
            public PropertyInfo build() {
                PropertyInfo result = new PropertyInfo();
                result.setFilterable(this.filterable);
                result.setFilterableByUnset(this.filterableByUnset);
                result.setType(this.type);
                return result;
            }
        }


        /**
         * Property type
         */
        final static public class PropertyType extends ApiEnumeration<PropertyType> {

            /**
             * _UNKNOWN has no matching public constant; getEnumValue maps unrecognized names to
             * it.
             */
            public enum Values {
                /**
                 * String.
                 */
                STRING,
                /**
                 * Long.
                 */
                LONG,
                /**
                 * Double.
                 */
                DOUBLE,
                /**
                 * Boolean.
                 */
                BOOLEAN,
                /**
                 * Identifier.
                 */
                ID,
                /**
                 * Enumeration.
                 */
                ENUM,
                _UNKNOWN
            }

            /**
             * String.
             */
            public final static PropertyType STRING = new PropertyType("STRING");

            /**
             * Long.
             */
            public final static PropertyType LONG = new PropertyType("LONG");

            /**
             * Double.
             */
            public final static PropertyType DOUBLE = new PropertyType("DOUBLE");

            /**
             * Boolean.
             */
            public final static PropertyType BOOLEAN = new PropertyType("BOOLEAN");

            /**
             * Identifier.
             */
            public final static PropertyType ID = new PropertyType("ID");

            /**
             * Enumeration.
             */
            public final static PropertyType ENUM = new PropertyType("ENUM");

            private final static long serialVersionUID = 1L;

            /**
             * Lists the six shared constants in declaration order; values() returns copies of this
             * array.
             */
            private final static PropertyType[] $VALUES = { STRING, LONG, DOUBLE, BOOLEAN, ID, ENUM };

            /**
             * Built after the constants it reads, because static fields initialize in order; it
             * gives valueOf its name-to-constant lookup.
             */
            private final static Map<String,PropertyType> $NAME_TO_VALUE_MAP = buildNameMap($VALUES);

            private PropertyType() {
                // The private no-argument constructor uses the name "_UNKNOWN".
                super(Values._UNKNOWN.name());
            }

            private PropertyType(String value) {
                super(value);
            }

            public static PropertyType[] values() {
                // Returns a clone so that callers cannot reorder or replace the shared array.
                return $VALUES.clone();
            }

            /**
             * null throws NullPointerException. A known name such as "LONG" returns the shared
             * constant LONG. Any other name, such as "FLOAT", builds a new instance on each call,
             * so two such results are different objects.
             */
            public static PropertyType valueOf(String value) {
                        if (value == null) {
                            throw new NullPointerException();
                        }
                        PropertyType result = $NAME_TO_VALUE_MAP.get(value);
                        if (result != null) {
                            return result;
                        }
                        return new PropertyType(value);
            }

            public boolean isUnknown() {
                // For example, valueOf("FLOAT").isUnknown() is true, while LONG.isUnknown() is
                // false.
                return getEnumValue() == Values._UNKNOWN;
            }

            public Values getEnumValue() {
                Values result;
                try {
                    // Values.valueOf is case-sensitive, so a name such as "long" throws
                    // IllegalArgumentException, which is caught below and gives _UNKNOWN.
                    result = Values.valueOf(this.name());
                } catch (IllegalArgumentException ex) {
                    result = Values._UNKNOWN;
                }
                return result;
            }

            private Object readResolve() {
                // On deserialization, a known name maps back to its shared constant, so identity
                // checks like == LONG still hold afterwards.
                return valueOf(this.name());
            }
        }
    }

}
