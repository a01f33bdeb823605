package com.vmware.cis.component.service.configuration;

import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.client.exception.BindingsException;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;

import java.io.Serializable;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Holds the bindings structures of this package. Each keeps declared fields in Java fields and any
 * other fields in a separate struct value.
 */
public interface DefinitionTypes {

    /**
     * Specification holding a resource key and its configuration metadata.
     */
    public static final class SetSpec
            implements
                Serializable,
                com.vmware.vapi.bindings.StaticStructure {

        private static final long serialVersionUID = 1;

        private String resourceKey;
        private String metadata;
        /**
         * Holds only fields the type does not declare. Declared fields live in the Java fields
         * above and are merged in by _getDataValue.
         */
        protected final StructValue __dynamicStructureFields;

        /**
         * Default constructor. Creates a structure with no field values
         * specified.
         */
        public SetSpec() {
            this(createEmptyStructValue());
        }

        /**
         * Internal constructor - for use by backing bindings classes.
         *
         * @param __dynamicStructureFields the dynamic fields of the structure.
         */
        protected SetSpec(StructValue __dynamicStructureFields) {
            // A null here throws IllegalArgumentException, so every instance has a struct value to
            // hold dynamic fields.
            Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        public String getResourceKey() {
            return resourceKey;
        }

        public void setResourceKey(String resourceKey) {
            this.resourceKey = resourceKey;
        }

        public String getMetadata() {
            return metadata;
        }

        public void setMetadata(String metadata) {
            this.metadata = metadata;
        }

        /**
         * @return The type of this data holder, the structure represents.
         */
        public StructType _getType() {
            return DefinitionDefinitions.setSpec;
        }

        /**
         * @return Data value representation of this data holder.
         */
        public StructValue _getDataValue() {
            // Static fields are written into the copy rather than into __dynamicStructureFields,
            // so that store keeps only dynamic fields across calls.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        /**
         * Initializes the field values of this holder in the specified data
         * value.
         *
         * @param structValue Data value to be initialized.
         */
        protected void _updateDataValue(StructValue structValue) {
            // The wire names "resource_key" and "metadata" must match the field names in the
            // StructType. getField supplies the type used to convert each Java value.
            structValue.setField("resource_key", BindingsUtil.toDataValue(resourceKey,
                    _getType().getField("resource_key")));
            structValue.setField("metadata", BindingsUtil.toDataValue(metadata,
                    _getType().getField("metadata")));
        }

        /**
         * Validates this data holder according to the associated
         * {@link StructType}.
         */
        public void _validate() {
            // Validates a freshly built data value, so dynamic fields are checked along with the
            // declared ones.
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean equals(Object obj) {
            // Equality and hashCode are both computed by BindingsUtil from the same structure,
            // which keeps them consistent.
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        public <T extends Structure> T _convertTo(Class<T> clazz) {
            // The caller's class argument decides the result type.
            return BindingsUtil.convertTo(this, clazz);
        }

        public void _setDynamicField(String fieldName, DataValue fieldValue) {
            // Declared names are refused because _getDataValue writes static fields after copying.
            // A dynamic value under such a name would be silently overwritten.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException(
                        "The structure contains static field with name " +
                        fieldName);
            }
            __dynamicStructureFields.setField(fieldName, fieldValue);
        }

        public DataValue _getDynamicField(String fieldName) {
            // An unknown name throws BindingsException rather than returning null.
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException(
                     "The structure doesn't contain dynamic field with name " +
                     fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * @return The binding type of the structure representing this
         *         information.
         */
        public static StructType _getClassType() {
            return DefinitionDefinitions.setSpec;
        }

        /**
         * @return The binding or canonical name of this data holder.
         */
        public String _getCanonicalName() {
            // Comes from the wrapped struct value's name. That is the setSpec type name for the
            // default constructor, but whatever name the value given to _newInstance carries.
            return __dynamicStructureFields.getName();
        }

        /**
         * @return The binding or canonical name of the type represented by this
         *         data holder.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        public static SetSpec _newInstance(StructValue structValue) {
            // Wraps the given struct value without copying it, so later _setDynamicField calls
            // change that same value.
            return new SetSpec(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(DefinitionDefinitions.setSpec.getName());
        }

        /**
         * Builder class for {@link SetSpec} instances.
         */
        public static final class Builder {

            private String resourceKey;
            private String metadata;

            /**
             * Creates a new instance of the class with mandatory field(s) of
             * the structure.
             *
             * @param resourceKey the resource key
             */
            public Builder(String resourceKey) {
                 // The mandatory field is stored as given; null is not checked here.
                 this.resourceKey = resourceKey;
            }

            /**
            * Sets the metadata.
            *
            * @param metadata the metadata
            * @return The builder object.
            */
            public Builder setMetadata(String metadata) {
                this.metadata = metadata;
                return this;
            }

            /**
             * Builds the instance of {@link SetSpec} class using the properties
             * set on this Builder instance.
             *
             * @return The {@link SetSpec} instance.
             *
             */
            public SetSpec build() {
                // Each build makes a new instance with its own empty dynamic fields, so one
                // builder can be reused without instances sharing state.
                SetSpec result = new SetSpec();
                result.setResourceKey(this.resourceKey);
                result.setMetadata(this.metadata);
                return result;
            }

        }
    }

    /**
     * Configuration information holding metadata.
     */
    public static final class Info
            implements
                Serializable,
                com.vmware.vapi.bindings.StaticStructure {

        private static final long serialVersionUID = 1;

        private String metadata;
        protected final StructValue __dynamicStructureFields;

        /**
         * Default constructor. Creates a structure with no field values
         * specified.
         */
        public Info() {
            this(createEmptyStructValue());
        }

        /**
         * Internal constructor - for use by backing bindings classes.
         *
         * @param __dynamicStructureFields the dynamic fields of the structure.
         */
        protected Info(StructValue __dynamicStructureFields) {
            // A null here throws IllegalArgumentException, so every Info has a struct value to
            // hold dynamic fields.
            Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        public String getMetadata() {
            return metadata;
        }

        public void setMetadata(String metadata) {
            this.metadata = metadata;
        }

        /**
         * @return The type of this data holder, the structure represents.
         */
        public StructType _getType() {
            return DefinitionDefinitions.info;
        }

        /**
         * @return Data value representation of this data holder.
         */
        public StructValue _getDataValue() {
            // Static fields go into the copy, leaving __dynamicStructureFields with only dynamic
            // fields.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        /**
         * Initializes the field values of this holder in the specified data
         * value.
         *
         * @param structValue Data value to be initialized.
         */
        protected void _updateDataValue(StructValue structValue) {
            structValue.setField("metadata", BindingsUtil.toDataValue(metadata,
                    _getType().getField("metadata")));
        }

        /**
         * Validates this data holder according to the associated
         * {@link StructType}.
         */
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
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        public void _setDynamicField(String fieldName, DataValue fieldValue) {
            // Declared names are refused, because _getDataValue would overwrite them with the
            // static field value.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException(
                        "The structure contains static field with name " +
                        fieldName);
            }
            __dynamicStructureFields.setField(fieldName, fieldValue);
        }

        public DataValue _getDynamicField(String fieldName) {
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException(
                "The structure doesn't contain dynamic field with name " +
                fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * @return The binding type of the structure representing this
         *         information.
         */
        public static StructType _getClassType() {
            return DefinitionDefinitions.info;
        }

        /**
         * @return The binding or canonical name of this data holder.
         */
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        /**
         * @return The binding or canonical name of the type represented by this
         *         data holder.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        public static Info _newInstance(StructValue structValue) {
            // Wraps the given struct value without copying it.
            return new Info(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(DefinitionDefinitions.info.getName());
        }

        /**
         * Builder class for {@link Info} instances.
         */
        public static final class Builder {

            private String metadata;

            /**
             * Creates a new instance of the class with mandatory field(s) of
             * the structure.
             *
             * @param metadata the metadata
             */
            public Builder(String metadata) {
                 // The metadata is mandatory for Info; null is still accepted here.
                 this.metadata = metadata;
            }

            /**
             * Builds the instance of {@link Info} class using the properties
             * set on this Builder instance.
             *
             * @return The {@link Info} instance.
             *
             */
            public Info build() {
                // Each build returns a new instance with its own dynamic fields.
                Info result = new Info();
                result.setMetadata(this.metadata);
                return result;
            }

        }
    }
}
