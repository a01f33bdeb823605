package com.vmware.cis.component.service;

import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.client.exception.BindingsException;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;
import com.vmware.vapi.std.LocalizableMessage;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Groups the binding structures of the configuration service. Each structure keeps its declared
 * fields in Java fields and anything else in a backing StructValue.
 */
public interface ConfigurationTypes {


    /**
     * The <code>Info</code> structures specifies the parameters for a
     * resource.
     * <p>
     * This structure has dynamic fields.
     *
     * @see Info.Builder
     */
    public final static class Info implements Serializable,
             StaticStructure {
        private static final long serialVersionUID = 1L;

        /**
         * Parameters for the resource key.
         */
        private Map<String, String> parameters;

        /**
         * Backing value for fields not declared on the type. The constructor guarantees it is
         * never null. Its name is what _getCanonicalName and toString report.
         */
        protected final StructValue __dynamicStructureFields;

        /**
         * Constructor for Info.
         * <p>
         * This constructor is recommended to be used for implementations. To build the
         * structure value, use the builder.
         *
         * @see Info.Builder
         */
        public Info() {
            // Starts from an empty value named after the info type. A fresh instance has no
            // dynamic fields and a null parameters map.
            this(createEmptyStructValue());
        }

        /**
         * The given value is stored as is, and the Java fields are not filled from it. parameters
         * stays null until it is set, even when structValue holds a parameters entry.
         */
        protected Info(StructValue dynStructFields) {
            Validate.notNull(dynStructFields);
            this.__dynamicStructureFields = dynStructFields;
        }

            /**
             * Getter for parameters.
             *
             * @return Map<String, String> Parameters for the resource key.
             */
            public Map<String, String> getParameters() {
                return parameters;
            }

            /**
             * Setter for parameters.
             *
             * @param parameters The value to be set.
             */
            public void setParameters(Map<String, String> parameters) {
                // Stores the caller's map by reference. Later changes to that map show up in the
                // next _getDataValue.
                this.parameters = parameters;
            }




        /**
         * Return underlying {@link com.vmware.vapi.data.DataValue}
         * for the structure.
         *
         * @return the underlying data value that represents
         * Info.
         */
        @Override
        public StructValue _getDataValue() {
            // The result is rebuilt on every call. The backing fields come first and the static
            // fields are written over them, so a same-named entry in the backing value is replaced
            // by the Java field.
            StructValue structValue = __dynamicStructureFields.copy();
            _updateDataValue(structValue);
            return structValue;
        }

        /**
         * Updates the underlying {@link com.vmware.vapi.data.DataValue}
         * for the structure.
         * <p>
         * Called by {@link #_getDataValue()} to set the static fields on the result.
         * Override this method to handle custom transformations to the
         * {@link com.vmware.vapi.data.StructValue} before return.
         *
         * @param structValue that represents Info
         */
        protected void _updateDataValue(StructValue structValue) {
            // The string must match the field name in the info definition, because getField looks
            // the type up by that name.
            structValue.setField("parameters", BindingsUtil.toDataValue(this.parameters,
                _getType().getField("parameters")));
        }

        /**
         * Validates the structure value that is represented by this instance with
         * respect to its type. Performs {@link com.vmware.vapi.bindings.type.StructType#validate(DataValue)}
         * with the associated {@link com.vmware.vapi.bindings.type.StructType} and
         * {@link com.vmware.vapi.data.StructValue}.
         */
        @Override
        public void _validate() {
            // Validates the combined value from _getDataValue, so the current Java fields and the
            // dynamic fields are checked together.
            _getType().validate(_getDataValue());
        }

        /**
         * Compares the <code>this</code> object with the specified <code>object</code>.
         *
         * @param obj Object to compare with this
         */
        @Override
        public boolean equals(Object obj) {
            // Equality and hash code both go through BindingsUtil, which keeps them consistent
            // with each other.
            return BindingsUtil.areEqual(this, obj);
        }

        /**
         * Returns hash code value of this object.
         *
         * @return hash code value of this object
         */
        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Returns a string representation of this JAVA object and the
         * underlying {@link com.vmware.vapi.data.StructValue}.
         *
         * @return a string representation of this object.
         */
        @Override
        public String toString() {
            // The string is built from the backing value, not from _getDataValue. Java field
            // values shown here depend on BindingsUtil.
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * Checks if the type name of the underlying
         * {@link com.vmware.vapi.data.StructValue} matches that of the
         * <code>clazz</code>.
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * Returns the current value as a given
         * {@link com.vmware.vapi.bindings.Structure} class.
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            // The actual class of the result is whatever
            // BindingsUtil.convertTo returns.
            return BindingsUtil.convertTo(this, clazz);
        }

        /**
         * Sets a dynamic field with the given <code>fieldName</code> and
         * <code>value</code>.
         *
         * @param fieldName The name of the dynamic field to set.
         * @param value The dynamic field value.
         * @throws BindingsException
         * If the fieldname is a statically defined field.
         */
        @Override
        public void _setDynamicField(String fieldName, DataValue value) {
            // Names declared on the type are refused, here "parameters". This keeps a dynamic
            // field set through this method from clashing with a static one.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure contains static field with name "
                    + fieldName);
            }
            __dynamicStructureFields.setField(fieldName, value);
        }

        /**
         * Check if the struct value contains the given field name and return
         * the dynamic field with the given <code>fieldName</code>.
         *
         * @param fieldName The name of the dynamic field required.
         * @return The field value
         * @throws BindingsException
         * If the fieldname is not present in the struct value
         */
        public DataValue _getDynamicField(String fieldName) {
            // Lookup is against the backing value only. A missing name throws BindingsException
            // instead of returning null.
            if (! __dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException(
                    "The structure doesn't contain dynamic field with name "
                        + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        @Override
        public Set<String> _getDynamicFieldNames() {
            // Returns the backing value's names. For an instance made by _newInstance these can
            // include names that are also static fields.
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * @return Type representing this structure.
         */
        public static StructType _getClassType() {
            return ConfigurationDefinitions.info;
        }

        @Override
        public StructType _getType() {
            // Same definition as _getClassType, reachable through an instance so callers need not
            // know the concrete class.
            return ConfigurationDefinitions.info;
        }

        @Override
        public String _getCanonicalName() {
            // The name comes from the backing value. An instance from _newInstance reports the
            // name of the value it was given rather than the info type name.
            return __dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Creates a structure instance backed by the given struct value.
         *
         * @param structValue that represents the structure.
         *
         * @return the structure instance
         */
        public static Info _newInstance(StructValue structValue) {
            // No copy is made here. The instance uses structValue as its backing value, and later
            // _setDynamicField calls write into it.
            return new Info(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ConfigurationDefinitions.info.getName());
        }

        /**
         * Builder class for <code>Info</code> structure type.
         */
        public static final class Builder {

            private Map<String, String> parameters;

            /**
             * Builder for Info.
             *
             * @param parameters Parameters for the resource key.
             */
            public Builder(final Map<String, String> parameters) {
                this.parameters = parameters;
            }

            /**
             * Build the structure value.
             *
             * @return The {@link ConfigurationTypes.Info} instance
             * created from the builder.
             */
            public Info build() {
                // Goes through the public constructor, so every built Info has an empty backing
                // value. All instances built from one builder share the same parameters map.
                Info ret = new Info();
                ret.setParameters(this.parameters);
                return ret;
            }
        }
    }


    /**
     * The <code>UpdateSpec</code> structure captures the information required to
     * update the config data for a resource key.
     *
     * @see UpdateSpec.Builder
     */
    public final static class UpdateSpec implements Serializable,
             StaticStructure {
        private static final long serialVersionUID = 1L;

        /**
         * Resource key whose parameter will be updated.
         */
        private String resourceKey;

        /**
         * Map of parameters which are required to be added.
         */
        private Map<String, String> add;

        /**
         * Map of parameter key and value which are required to be updated.
         */
        private Map<String, String> update;

        protected final StructValue __dynamicStructureFields;

        /**
         * Constructor for UpdateSpec.
         * <p>
         * This constructor is recommended to be used for implementations. To build the
         * structure value, use the builder.
         *
         * @see UpdateSpec.Builder
         */
        public UpdateSpec() {
            this(createEmptyStructValue());
        }

        /**
         * Stores the value as is. resourceKey, add and update stay null until set, whatever the
         * value contains.
         */
        protected UpdateSpec(StructValue dynStructFields) {
            Validate.notNull(dynStructFields);
            this.__dynamicStructureFields = dynStructFields;
        }

            /**
             * Getter for resourceKey.
             *
             * @return String Resource key whose parameter will be updated.
             */
            public String getResourceKey() {
                return resourceKey;
            }

            /**
             * Setter for resourceKey.
             *
             * @param resourceKey The value to be set.
             */
            public void setResourceKey(String resourceKey) {
                this.resourceKey = resourceKey;
            }

            /**
             * Getter for add.
             *
             * @return Map<String, String> Map of parameters which are required to
             *  be added.
             */
            public Map<String, String> getAdd() {
                return add;
            }

            /**
             * Setter for add.
             *
             * @param add The value to be set.
             */
            public void setAdd(Map<String, String> add) {
                this.add = add;
            }

            /**
             * Getter for update.
             *
             * @return Map<String, String> Map of parameter key and value which are
             *  required to be updated.
             */
            public Map<String, String> getUpdate() {
                return update;
            }

            /**
             * Setter for update.
             *
             * @param update The value to be set.
             */
            public void setUpdate(Map<String, String> update) {
                this.update = update;
            }




        /**
         * Return underlying {@link com.vmware.vapi.data.DataValue}
         * for the structure.
         *
         * @return the underlying data value that represents
         * UpdateSpec.
         */
        @Override
        public StructValue _getDataValue() {
            // Rebuilt on each call. The Java fields for resource_key, add and update always win
            // over same-named backing entries.
            StructValue structValue = __dynamicStructureFields.copy();
            _updateDataValue(structValue);
            return structValue;
        }

        /**
         * Updates the underlying {@link com.vmware.vapi.data.DataValue}
         * for the structure.
         * <p>
         * Called by {@link #_getDataValue()} to set the static fields on the result.
         * Override this method to handle custom transformations to the
         * {@link com.vmware.vapi.data.StructValue} before return.
         *
         * @param structValue that represents UpdateSpec
         */
        protected void _updateDataValue(StructValue structValue) {
            // Three static fields are written under the snake_case names of the updateSpec
            // definition: resource_key, add and update. Adding a Java field means adding a line
            // here, or it never reaches the data value.
            structValue.setField("resource_key", BindingsUtil.toDataValue(this.resourceKey,
                _getType().getField("resource_key")));
            structValue.setField("add", BindingsUtil.toDataValue(this.add,
                _getType().getField("add")));
            structValue.setField("update", BindingsUtil.toDataValue(this.update,
                _getType().getField("update")));
        }

        /**
         * Validates the structure value that is represented by this instance with
         * respect to its type. Performs {@link com.vmware.vapi.bindings.type.StructType#validate(DataValue)}
         * with the associated {@link com.vmware.vapi.bindings.type.StructType} and
         * {@link com.vmware.vapi.data.StructValue}.
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Compares the <code>this</code> object with the specified <code>object</code>.
         *
         * @param obj Object to compare with this
         */
        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        /**
         * Returns hash code value of this object.
         *
         * @return hash code value of this object
         */
        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Returns a string representation of this JAVA object and the
         * underlying {@link com.vmware.vapi.data.StructValue}.
         *
         * @return a string representation of this object.
         */
        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * Checks if the type name of the underlying
         * {@link com.vmware.vapi.data.StructValue} matches that of the
         * <code>clazz</code>.
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * Returns the current value as a given
         * {@link com.vmware.vapi.bindings.Structure} class.
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        /**
         * Sets a dynamic field with the given <code>fieldName</code> and
         * <code>value</code>.
         *
         * @param fieldName The name of the dynamic field to set.
         * @param value The dynamic field value.
         * @throws BindingsException
         * If the fieldname is a statically defined field.
         */
        @Override
        public void _setDynamicField(String fieldName, DataValue value) {
            // Refuses resource_key, add and update. Any other name goes into the backing value.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure contains static field with name "
                    + fieldName);
            }
            __dynamicStructureFields.setField(fieldName, value);
        }

        /**
         * Check if the struct value contains the given field name and return
         * the dynamic field with the given <code>fieldName</code>.
         *
         * @param fieldName The name of the dynamic field required.
         * @return The field value
         * @throws BindingsException
         * If the fieldname is not present in the struct value
         */
        public DataValue _getDynamicField(String fieldName) {
            if (! __dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException(
                    "The structure doesn't contain dynamic field with name "
                        + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        @Override
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * @return Type representing this structure.
         */
        public static StructType _getClassType() {
            return ConfigurationDefinitions.updateSpec;
        }

        @Override
        public StructType _getType() {
            return ConfigurationDefinitions.updateSpec;
        }

        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Creates a structure instance backed by the given struct value.
         *
         * @param structValue that represents the structure.
         *
         * @return the structure instance
         */
        public static UpdateSpec _newInstance(StructValue structValue) {
            // Backed directly by structValue, with no copy and no reading of its static fields.
            return new UpdateSpec(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ConfigurationDefinitions.updateSpec.getName());
        }

        /**
         * Builder class for <code>UpdateSpec</code> structure type.
         */
        public static final class Builder {

            private String resourceKey;

            private Map<String, String> add;

            private Map<String, String> update;

            /**
             * Builder for UpdateSpec.
             *
             * @param resourceKey Resource key whose parameter will be updated.
             * @param add Map of parameters which are required to be added.
             * @param update Map of parameter key and value which are required to be
             *  updated.
             */
            public Builder(final String resourceKey, final Map<String, String> add, final Map<String, String> update) {
                // No argument is checked. A null key or null maps pass straight into the built
                // spec, and the maps are shared by reference.
                this.resourceKey = resourceKey;
                this.add = add;
                this.update = update;
            }

            /**
             * Build the structure value.
             *
             * @return The {@link ConfigurationTypes.UpdateSpec}
             * instance created from the builder.
             */
            public UpdateSpec build() {
                // Each call makes a new spec with an empty backing value, so dynamic fields must
                // be added after build.
                UpdateSpec ret = new UpdateSpec();
                ret.setResourceKey(this.resourceKey);
                ret.setAdd(this.add);
                ret.setUpdate(this.update);
                return ret;
            }
        }
    }


    /**
     * Class that defines the response from configuration APIs.
     * <p>
     * This structure has dynamic fields.
     *
     * @see Response.Builder
     */
    public final static class Response implements Serializable,
             StaticStructure {
        private static final long serialVersionUID = 1L;

        /**
         * Whether a save to registry was successful
         */
        private boolean success;

        /**
         * List of errors in update
         */
        private List<ResponseError> errors;

        protected final StructValue __dynamicStructureFields;

        /**
         * Constructor for Response.
         * <p>
         * This constructor is recommended to be used for implementations. To build the
         * structure value, use the builder.
         *
         * @see Response.Builder
         */
        public Response() {
            this(createEmptyStructValue());
        }

        /**
         * Stores the value without reading it. success starts false and errors null.
         */
        protected Response(StructValue dynStructFields) {
            Validate.notNull(dynStructFields);
            this.__dynamicStructureFields = dynStructFields;
        }

            /**
             * Getter for success.
             *
             * @return boolean Whether a save to registry was successful
             */
            public boolean getSuccess() {
                // success is a primitive, so it reads false until set. It is always present in
                // _getDataValue, unlike the nullable errors list.
                return success;
            }

            /**
             * Setter for success.
             *
             * @param success The value to be set.
             */
            public void setSuccess(boolean success) {
                this.success = success;
            }

            /**
             * Getter for errors.
             *
             * @return List<ResponseError> List of errors in update
             */
            public List<ResponseError> getErrors() {
                return errors;
            }

            /**
             * Setter for errors.
             *
             * @param errors The value to be set.
             */
            public void setErrors(List<ResponseError> errors) {
                this.errors = errors;
            }




        /**
         * Return underlying {@link com.vmware.vapi.data.DataValue}
         * for the structure.
         *
         * @return the underlying data value that represents
         * Response.
         */
        @Override
        public StructValue _getDataValue() {
            StructValue structValue = __dynamicStructureFields.copy();
            _updateDataValue(structValue);
            return structValue;
        }

        /**
         * Updates the underlying {@link com.vmware.vapi.data.DataValue}
         * for the structure.
         * <p>
         * Called by {@link #_getDataValue()} to set the static fields on the result.
         * Override this method to handle custom transformations to the
         * {@link com.vmware.vapi.data.StructValue} before return.
         *
         * @param structValue that represents Response
         */
        protected void _updateDataValue(StructValue structValue) {
            // The primitive success is boxed on its way into toDataValue. errors is passed by
            // reference as held.
            structValue.setField("success", BindingsUtil.toDataValue(this.success,
                _getType().getField("success")));
            structValue.setField("errors", BindingsUtil.toDataValue(this.errors,
                _getType().getField("errors")));
        }

        /**
         * Validates the structure value that is represented by this instance with
         * respect to its type. Performs {@link com.vmware.vapi.bindings.type.StructType#validate(DataValue)}
         * with the associated {@link com.vmware.vapi.bindings.type.StructType} and
         * {@link com.vmware.vapi.data.StructValue}.
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Compares the <code>this</code> object with the specified <code>object</code>.
         *
         * @param obj Object to compare with this
         */
        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        /**
         * Returns hash code value of this object.
         *
         * @return hash code value of this object
         */
        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Returns a string representation of this JAVA object and the
         * underlying {@link com.vmware.vapi.data.StructValue}.
         *
         * @return a string representation of this object.
         */
        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * Checks if the type name of the underlying
         * {@link com.vmware.vapi.data.StructValue} matches that of the
         * <code>clazz</code>.
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * Returns the current value as a given
         * {@link com.vmware.vapi.bindings.Structure} class.
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        /**
         * Sets a dynamic field with the given <code>fieldName</code> and
         * <code>value</code>.
         *
         * @param fieldName The name of the dynamic field to set.
         * @param value The dynamic field value.
         * @throws BindingsException
         * If the fieldname is a statically defined field.
         */
        @Override
        public void _setDynamicField(String fieldName, DataValue value) {
            // Refuses success and errors. Other names are stored in the backing value.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure contains static field with name "
                    + fieldName);
            }
            __dynamicStructureFields.setField(fieldName, value);
        }

        /**
         * Check if the struct value contains the given field name and return
         * the dynamic field with the given <code>fieldName</code>.
         *
         * @param fieldName The name of the dynamic field required.
         * @return The field value
         * @throws BindingsException
         * If the fieldname is not present in the struct value
         */
        public DataValue _getDynamicField(String fieldName) {
            if (! __dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException(
                    "The structure doesn't contain dynamic field with name "
                        + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        @Override
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * @return Type representing this structure.
         */
        public static StructType _getClassType() {
            return ConfigurationDefinitions.response;
        }

        @Override
        public StructType _getType() {
            return ConfigurationDefinitions.response;
        }

        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Creates a structure instance backed by the given struct value.
         *
         * @param structValue that represents the structure.
         *
         * @return the structure instance
         */
        public static Response _newInstance(StructValue structValue) {
            // The given value becomes the backing value directly.
            return new Response(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ConfigurationDefinitions.response.getName());
        }

        /**
         * Builder class for <code>Response</code> structure type.
         */
        public static final class Builder {

            private boolean success;

            private List<ResponseError> errors;

            /**
             * Builder for Response.
             *
             * @param success Whether a save to registry was successful.
             * @param errors List of errors in update.
             */
            public Builder(final boolean success, final List<ResponseError> errors) {
                // Both fields are required by the constructor, but neither is checked. A null
                // errors list is accepted.
                this.success = success;
                this.errors = errors;
            }

            /**
             * Build the structure value.
             *
             * @return The {@link ConfigurationTypes.Response} instance
             * created from the builder.
             */
            public Response build() {
                // Builds a new Response each call. The errors list is shared with the builder, not
                // copied.
                Response ret = new Response();
                ret.setSuccess(this.success);
                ret.setErrors(this.errors);
                return ret;
            }
        }
    }


    /**
     * Error in update
     * <p>
     * This structure has dynamic fields.
     *
     * @see ResponseError.Builder
     */
    public final static class ResponseError implements Serializable,
             StaticStructure {
        private static final long serialVersionUID = 1L;

        /**
         * Name of the configuration parameter.
         */
        private String name;

        /**
         * Error object.
         */
        private LocalizableMessage error;

        /**
         * Resource bundle id.
         */
        private String resourceBundleId;

        protected final StructValue __dynamicStructureFields;

        /**
         * Constructor for ResponseError.
         * <p>
         * This constructor is recommended to be used for implementations. To build the
         * structure value, use the builder.
         *
         * @see ResponseError.Builder
         */
        public ResponseError() {
            this(createEmptyStructValue());
        }

        /**
         * Stores the value without reading it. name, error and resourceBundleId start null.
         */
        protected ResponseError(StructValue dynStructFields) {
            Validate.notNull(dynStructFields);
            this.__dynamicStructureFields = dynStructFields;
        }

            /**
             * Getter for name.
             *
             * @return String Name of the configuration parameter.
             */
            public String getName() {
                return name;
            }

            /**
             * Setter for name.
             *
             * @param name The value to be set.
             */
            public void setName(String name) {
                this.name = name;
            }

            /**
             * Getter for error.
             *
             * @return LocalizableMessage Error object.
             */
            public LocalizableMessage getError() {
                return error;
            }

            /**
             * Setter for error.
             *
             * @param error The value to be set.
             */
            public void setError(LocalizableMessage error) {
                this.error = error;
            }

            /**
             * Getter for resourceBundleId.
             *
             * @return String Resource bundle id.
             */
            public String getResourceBundleId() {
                return resourceBundleId;
            }

            /**
             * Setter for resourceBundleId.
             *
             * @param resourceBundleId The value to be set.
             */
            public void setResourceBundleId(String resourceBundleId) {
                this.resourceBundleId = resourceBundleId;
            }




        /**
         * Return underlying {@link com.vmware.vapi.data.DataValue}
         * for the structure.
         *
         * @return the underlying data value that represents
         * ResponseError.
         */
        @Override
        public StructValue _getDataValue() {
            StructValue structValue = __dynamicStructureFields.copy();
            _updateDataValue(structValue);
            return structValue;
        }

        /**
         * Updates the underlying {@link com.vmware.vapi.data.DataValue}
         * for the structure.
         * <p>
         * Called by {@link #_getDataValue()} to set the static fields on the result.
         * Override this method to handle custom transformations to the
         * {@link com.vmware.vapi.data.StructValue} before return.
         *
         * @param structValue that represents ResponseError
         */
        protected void _updateDataValue(StructValue structValue) {
            structValue.setField("name", BindingsUtil.toDataValue(this.name,
                _getType().getField("name")));
            structValue.setField("error", BindingsUtil.toDataValue(this.error,
                _getType().getField("error")));
            // The Java field resourceBundleId maps to resource_bundle_id in the responseError
            // definition. The same name-matching rule as the other fields applies.
            structValue.setField("resource_bundle_id", BindingsUtil.toDataValue(this.resourceBundleId,
                _getType().getField("resource_bundle_id")));
        }

        /**
         * Validates the structure value that is represented by this instance with
         * respect to its type. Performs {@link com.vmware.vapi.bindings.type.StructType#validate(DataValue)}
         * with the associated {@link com.vmware.vapi.bindings.type.StructType} and
         * {@link com.vmware.vapi.data.StructValue}.
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Compares the <code>this</code> object with the specified <code>object</code>.
         *
         * @param obj Object to compare with this
         */
        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        /**
         * Returns hash code value of this object.
         *
         * @return hash code value of this object
         */
        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Returns a string representation of this JAVA object and the
         * underlying {@link com.vmware.vapi.data.StructValue}.
         *
         * @return a string representation of this object.
         */
        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * Checks if the type name of the underlying
         * {@link com.vmware.vapi.data.StructValue} matches that of the
         * <code>clazz</code>.
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * Returns the current value as a given
         * {@link com.vmware.vapi.bindings.Structure} class.
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        /**
         * Sets a dynamic field with the given <code>fieldName</code> and
         * <code>value</code>.
         *
         * @param fieldName The name of the dynamic field to set.
         * @param value The dynamic field value.
         * @throws BindingsException
         * If the fieldname is a statically defined field.
         */
        @Override
        public void _setDynamicField(String fieldName, DataValue value) {
            // Refuses name, error and resource_bundle_id.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure contains static field with name "
                    + fieldName);
            }
            __dynamicStructureFields.setField(fieldName, value);
        }

        /**
         * Check if the struct value contains the given field name and return
         * the dynamic field with the given <code>fieldName</code>.
         *
         * @param fieldName The name of the dynamic field required.
         * @return The field value
         * @throws BindingsException
         * If the fieldname is not present in the struct value
         */
        public DataValue _getDynamicField(String fieldName) {
            if (! __dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException(
                    "The structure doesn't contain dynamic field with name "
                        + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        @Override
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * @return Type representing this structure.
         */
        public static StructType _getClassType() {
            return ConfigurationDefinitions.responseError;
        }

        @Override
        public StructType _getType() {
            return ConfigurationDefinitions.responseError;
        }

        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Creates a structure instance backed by the given struct value.
         *
         * @param structValue that represents the structure.
         *
         * @return the structure instance
         */
        public static ResponseError _newInstance(StructValue structValue) {
            // Backed directly by structValue, with no copy made.
            return new ResponseError(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ConfigurationDefinitions.responseError.getName());
        }

        /**
         * Builder class for <code>ResponseError</code> structure type.
         */
        public static final class Builder {

            private String name;

            private LocalizableMessage error;

            private String resourceBundleId;

            /**
             * Builder for ResponseError.
             *
             * @param error Error object.
             * @param resourceBundleId Resource bundle id.
             */
            public Builder(final LocalizableMessage error, final String resourceBundleId) {
                // error and resourceBundleId are the constructor arguments. name is optional and
                // stays null unless setName is called.
                this.error = error;
                this.resourceBundleId = resourceBundleId;
            }

            /**
             * Setter for name.
             *
             * @param name The value to be set.
             * @return The builder instance.
             */
            public Builder setName(final String name) {
                // Returns this so setName can be chained before build.
                this.name = name;
            return this;
            }

            /**
             * Build the structure value.
             *
             * @return The {@link ConfigurationTypes.ResponseError}
             * instance created from the builder.
             */
            public ResponseError build() {
                // name is copied into the result even when it was never set, leaving it null.
                ResponseError ret = new ResponseError();
                ret.setName(this.name);
                ret.setError(this.error);
                ret.setResourceBundleId(this.resourceBundleId);
                return ret;
            }
        }
    }

}
