package com.vmware.cis.authz;

import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.client.exception.BindingsException;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;
import com.vmware.vapi.std.DynamicID;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Enclosing interface for the privilege structures.
 */
public interface PrivilegeTypes {

    /**
     * Class representing Privilege information
     * 
     */
    public final static class Info
            implements Serializable, StaticStructure {

        /**
         * Changing this value makes instances serialized under the old value fail to deserialize.
         */
        private final static long serialVersionUID = 1L;

        /**
         * Identifier for this privilege. Format depends on resource type. Type
         * can be found using type of resource corresponding to this privilege.
         */
        private String id;

        /**
         * Description for this privilege.
         */
        private String description;

        /**
         * Mapping of this privilege to the parent resource. Indicates if the
         * permissions of this privilege can also be applied to the parent
         * resource.
         */
        private boolean isOnParent;

        /**
         * Stores the runtime value of this structure.
         */
        protected final StructValue __dynamicStructureFields;

        /**
         * Constructs a default instance of {@link Info}.
         * 
         */
        public Info() {
            // The empty struct value is named after the Info type, so for instances made this way
            // _getCanonicalName returns the same name as _getCanonicalTypeName.
            this(createEmptyStructValue());
        }

        /**
         * Creates an instance of {@link Info} with the provided struct value.
         * This constructor is intended for vAPI runtime use only.
         * 
         * @param fields
         *            The struct value fields.
         */
        protected Info(final StructValue fields) {
            // A null struct value is refused here with IllegalArgumentException from commons-lang
            // Validate. Every other method dereferences __dynamicStructureFields and relies on
            // this check.
            Validate.notNull(fields);
            // The struct value is kept by reference, not copied, so later changes the caller makes
            // to it show up as dynamic fields of this object. id, description and isOnParent are
            // not read from it; they keep their Java defaults (null, null, false) until the
            // setters run.
            this.__dynamicStructureFields = fields;
        }

        /**
         * Identifier for this privilege. Format depends on resource type. Type
         * can be found using type of resource corresponding to this privilege.
         * 
         * 
         * @return String
         */
        public String getId() {
            return this.id;
        }

        /**
         * Identifier for this privilege. Format depends on resource type. Type
         * can be found using type of resource corresponding to this privilege.
         * 
         * 
         * @param id
         *            String
         */
        public void setId(final String id) {
            this.id = id;
        }

        /**
         * Description for this privilege.
         * 
         * 
         * @return String
         */
        public String getDescription() {
            return this.description;
        }

        /**
         * Description for this privilege.
         * 
         * 
         * @param description
         *            String
         */
        public void setDescription(final String description) {
            this.description = description;
        }

        /**
         * Mapping of this privilege to the parent resource. Indicates if the
         * permissions of this privilege can also be applied to the parent
         * resource.
         * 
         * 
         * @return boolean
         */
        public boolean getIsOnParent() {
            return this.isOnParent;
        }

        /**
         * Mapping of this privilege to the parent resource. Indicates if the
         * permissions of this privilege can also be applied to the parent
         * resource.
         * 
         * 
         * @param isOnParent
         *            boolean
         */
        public void setIsOnParent(final boolean isOnParent) {
            this.isOnParent = isOnParent;
        }

        /**
         * Return the {@link StructType} representing this structure.
         * 
         * @return the type object of this structure.
         */
        @Override
        public StructType _getType() {
            return PrivilegeDefinitions.info;
        }

        /**
         * Return the {@link StructValue} corresponding to this structure.
         * 
         * @return the struct value corresponding to this structure.
         */
        @Override
        public StructValue _getDataValue() {
            // Serialization starts from a copy of the dynamic store. The setField calls in
            // _updateDataValue therefore land on the returned value and not on
            // __dynamicStructureFields, so calling this more than once leaves the stored dynamic
            // fields as they were.
            StructValue dataValue = __dynamicStructureFields.copy();
            // Order matters here. The static fields are written after the dynamic entries are
            // copied, so if the store holds an entry named "id", "description" or "is_on_parent",
            // the value of the Java field replaces it in the output.
            _updateDataValue(dataValue);
            return dataValue;
        }

        /**
         * Updates the struct value with this structure.
         * 
         * @param dataValue
         *            The struct value to update.
         */
        protected void _updateDataValue(final StructValue dataValue) {
            // The string keys are the wire names in snake_case, not the Java field names. Each key
            // is used both to look up the field type in PrivilegeDefinitions.info and to set the
            // value, so it must match a field declared there.
            dataValue.setField(
                    "id",
                    BindingsUtil.toDataValue(this.id,
                            _getType().getField("id")));
            dataValue.setField(
                    "description",
                    BindingsUtil.toDataValue(this.description,
                            _getType().getField("description")));
            // isOnParent is a primitive boolean, so this field is always emitted as true or false.
            // An Info cannot carry an unset value here, unlike CreateSpec and UpdateSpec where the
            // field is a nullable Boolean.
            dataValue.setField(
                    "is_on_parent",
                    BindingsUtil.toDataValue(this.isOnParent,
                            _getType().getField("is_on_parent")));
        }

        /**
         * Validates this structure.
         * 
         * <p>
         * This method validates if the structure corresponds to its
         * {@link StructType} definition.
         * <p>
         */
        @Override
        public void _validate() {
            // Validation runs on the serialized form from _getDataValue. It therefore checks the
            // static fields and any dynamic fields together against the Info type definition.
            _getType().validate(_getDataValue());
        }

        /**
         * Checks if this structure is equal to the provided structure.
         * 
         * @param obj
         *            The provided object for equality check.
         */
        @Override
        public boolean equals(final Object obj) {
            // Equality is delegated to BindingsUtil; keep it paired with hashCode so that equal
            // structures also hash alike when used as map or set keys.
            return BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this structure.
         * 
         * @return the hash code of this structure.
         */
        @Override
        public int hashCode() {
            // Must stay consistent with equals; both go through BindingsUtil on the same object.
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Generates the string representation of this structure.
         * 
         * @return The string representation of this structure.
         */
        @Override
        public String toString() {
            // The dynamic store is passed in next to this object so the text can show dynamic
            // fields as well as the static ones.
            return BindingsUtil.convertToString(this,
                    __dynamicStructureFields);
        }

        /**
         * Checks if the provided type name matches the canonical name of the
         * structure contained in this object.
         * 
         * @param typeName
         *            The name to match.
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> typeName) {
            // The match uses the name stored in the dynamic struct value. For instances built by
            // _newInstance that is the name of the supplied value, which need not equal
            // _getCanonicalTypeName.
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields,
                    typeName);
        }

        /**
         * Converts this structure to the corresponding bindings structure
         * associated with the provided class.
         * 
         * <p>
         * Check can be made using _hasTypeNameOf before attempting this
         * conversion.
         * <p>
         * 
         * @see _hasTypeNameOf
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> obj) {
            // The type of the returned object rests on what
            // BindingsUtil.convertTo produces for the requested class.
            return BindingsUtil.convertTo(this, obj);
        }

        /**
         * Attempts to set a field in this structure with the provided
         * data-value. If the field contains a value, it will be replaced or
         * else a new value is inserted.
         * 
         * <p>
         * If the field being set corresponds to a field defined in the
         * structure this method throws an exception. If a field corresponding
         * to the provided name is already present in this dynamic structure,
         * then it will be replaced with the provided value. Otherwise, a new
         * field is created and inserted in the dynamic structure.
         * <p>
         * 
         * @param s
         *            The name of field to be inserted.
         * @param value
         *            The data-value to be inserted.
         * @throws com.vmware.vapi.client.exception.BindingsException
         *             if any of the defined fields are being set.
         */
        @Override
        public void _setDynamicField(String s, DataValue value) {
            // Names of static fields are rejected because _updateDataValue overwrites any dynamic
            // entry with the same name during serialization. Without this check the value would be
            // dropped without notice; the exception makes the clash visible to the caller.
            if (_getType().getFieldNames().contains(s)) {
                throw new BindingsException(
                        "The structure contains static field with name " + s);
            }
            // For a name that is not static, this adds the entry or replaces one already stored
            // under that name; the earlier value is not kept.
            __dynamicStructureFields.setField(s, value);
        }

        /**
         * Gets a dynamic field in this structure with the provided name.
         * 
         * @param s
         *            The name of the field to be retrieved.
         * @return the corresponding data-value.
         * @throws com.vmware.vapi.client.exception.BindingsException
         *             if no dynamic field with this name is present.
         */
        @Override
        public DataValue _getDynamicField(String s) {
            // An absent name raises BindingsException instead of returning null. Callers that only
            // want to test for a field should check _getDynamicFieldNames first.
            if (!__dynamicStructureFields.getFieldNames().contains(s)) {
                throw new BindingsException(
                        "The structure doesn't contain dynamic field with name "
                                + s);
            }
            return __dynamicStructureFields.getField(s);
        }

        /**
         * Gets a set of field-names of dynamic fields of this structure.
         * 
         * @return the set of field-names corresponding to dynamic fields.
         */
        @Override
        public Set<String> _getDynamicFieldNames() {
            // Returns whatever names the dynamic store holds. The store starts empty for
            // default-constructed instances, while instances made through _newInstance report the
            // names of the supplied struct value.
            return this.__dynamicStructureFields.getFieldNames();
        }

        /**
         * Return the {@link StructType} representing this structure.
         * 
         * @return the type object of this structure.
         */
        public static StructType _getClassType() {
            // Returns the same definition as _getType, but is usable without an instance.
            return PrivilegeDefinitions.info;
        }

        /**
         * Gets the canonical name of this structure.
         * 
         * @return the canonical name of the structure.
         */
        @Override
        public String _getCanonicalName() {
            // Read from the stored struct value rather than from _getType, so it reflects the
            // value supplied at construction.
            return this.__dynamicStructureFields.getName();
        }

        /**
         * Gets the canonical name of this structure type.
         * 
         * @return the canonical name of the structure type.
         */
        public static String _getCanonicalTypeName() {
            // The static counterpart of _getCanonicalName always answers from
            // PrivilegeDefinitions.info, whatever any instance holds.
            return _getClassType().getName();
        }

        /**
         * Creates an instance of {@link Info} with the provided struct value.
         * This method is intended for vAPI runtime use only.
         * 
         * 
         * @param fields
         *            The struct value fields.
         * 
         * @return created instance.
         */
        public static Info _newInstance(StructValue fields) {
            // Exposes the protected constructor. The same rules apply: fields must not be null,
            // and they are held by reference.
            return new Info(fields);
        }

        private static StructValue createEmptyStructValue() {
            // Each call builds a new struct value, so default-constructed instances never share a
            // dynamic store.
            return new StructValue(PrivilegeDefinitions.info.getName());
        }

        /**
         * Builder class for constructing instances of {@link Info}. The
         * required fields are given to the constructor.
         */
        public final static class Builder {

            /**
             * Identifier for this privilege.
             */
            private String id;

            /**
             * Description for this privilege.
             */
            private String description;

            /**
             * Mapping of this privilege to the parent resource.
             */
            private boolean isOnParent;

            /**
             * Builder constructor method.
             * 
             * @param id
             *            Identifier for this privilege. Format depends on
             *            resource type. (required)
             * @param description
             *            Description for this privilege. (required)
             * @param isOnParent
             *            Mapping of this privilege to the parent resource.
             *            Indicates if the permissions of this privilege can
             *            also be applied to the parent resource. (required)
             */
            public Builder(
                    final String id,
                    final String description,
                    final boolean isOnParent) {
                // The parameters are documented as required, but nothing here rejects a null id or
                // description; they are stored as given.
                this.id = id;
                this.description = description;
                this.isOnParent = isOnParent;
            }

            /**
             * Builds an instance of {@link Info} with the fields set on
             * this builder.
             * 
             * 
             * @return built instance of {@link Info}.
             */
            public Info build() {
                // Every call starts from a new Info with its own empty dynamic store. The builder
                // can be reused, and each result is independent apart from any shared field
                // references.
                Info structValue = new Info();
                structValue.setId(this.id);
                structValue.setDescription(this.description);
                structValue.setIsOnParent(this.isOnParent);
                return structValue;
            }

        }

    }

    /**
     * Create Spec
     * 
     */
    public final static class CreateSpec
            implements Serializable, StaticStructure {

        private final static long serialVersionUID = 1L;

        /**
         * Description for this privilege.
         */
        private String description;

        /**
         * Mapping of this privilege to the parent resource. Indicates if the
         * permissions of this privilege can also be applied to the parent
         * resource.
         */
        private Boolean isOnParent;

        /**
         * Stores the runtime value of this structure.
         */
        protected final StructValue __dynamicStructureFields;

        /**
         * Constructs a default instance of {@link CreateSpec}.
         * 
         */
        public CreateSpec() {
            this(createEmptyStructValue());
        }

        /**
         * Creates an instance of {@link CreateSpec} with the provided struct
         * value. This constructor is intended for vAPI runtime use only.
         * 
         * @param fields
         *            The struct value fields.
         */
        protected CreateSpec(final StructValue fields) {
            // Rejects a null struct value with IllegalArgumentException, as every other method
            // dereferences it.
            Validate.notNull(fields);
            // Held by reference; the static fields are not populated from it.
            this.__dynamicStructureFields = fields;
        }

        /**
         * Description for this privilege.
         * 
         * 
         * @return String
         */
        public String getDescription() {
            return this.description;
        }

        /**
         * Description for this privilege.
         * 
         * 
         * @param description
         *            String
         */
        public void setDescription(final String description) {
            this.description = description;
        }

        /**
         * Mapping of this privilege to the parent resource. Indicates if the
         * permissions of this privilege can also be applied to the parent
         * resource.
         * 
         * 
         * @return Boolean
         */
        public Boolean getIsOnParent() {
            return this.isOnParent;
        }

        /**
         * Mapping of this privilege to the parent resource. Indicates if the
         * permissions of this privilege can also be applied to the parent
         * resource.
         * 
         * 
         * @param isOnParent
         *            Boolean
         */
        public void setIsOnParent(final Boolean isOnParent) {
            // null is accepted and stays null; it is not defaulted to false the way Info's
            // primitive field is.
            this.isOnParent = isOnParent;
        }

        /**
         * Return the {@link StructType} representing this structure.
         * 
         * @return the type object of this structure.
         */
        @Override
        public StructType _getType() {
            return PrivilegeDefinitions.createSpec;
        }

        /**
         * Return the {@link StructValue} corresponding to this structure.
         * 
         * @return the struct value corresponding to this structure.
         */
        @Override
        public StructValue _getDataValue() {
            // Works on a copy of the dynamic store, as in Info. The static fields written next end
            // up in the returned value and overwrite any dynamic entry with the same name.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        /**
         * Updates the struct value with this structure.
         * 
         * @param dataValue
         *            The struct value to update.
         */
        protected void _updateDataValue(final StructValue dataValue) {
            // The keys must match field names declared in PrivilegeDefinitions.createSpec, which
            // has no "id" field.
            dataValue.setField(
                    "description",
                    BindingsUtil.toDataValue(this.description,
                            _getType().getField("description")));
            // isOnParent is a Boolean here and may be null. The null is passed to
            // BindingsUtil.toDataValue as it is, rather than being turned into false.
            dataValue.setField(
                    "is_on_parent",
                    BindingsUtil.toDataValue(this.isOnParent,
                            _getType().getField("is_on_parent")));
        }

        /**
         * Validates this structure.
         * 
         * <p>
         * This method validates if the structure corresponds to its
         * {@link StructType} definition.
         * <p>
         */
        @Override
        public void _validate() {
            // Validates the serialized form, including any dynamic fields, against the CreateSpec
            // definition.
            _getType().validate(_getDataValue());
        }

        /**
         * Checks if this structure is equal to the provided structure.
         * 
         * @param obj
         *            The provided object for equality check.
         */
        @Override
        public boolean equals(final Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this structure.
         * 
         * @return the hash code of this structure.
         */
        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Generates the string representation of this structure.
         * 
         * @return The string representation of this structure.
         */
        @Override
        public String toString() {
            return BindingsUtil.convertToString(this,
                    __dynamicStructureFields);
        }

        /**
         * Checks if the provided type name matches the canonical name of the
         * structure contained in this object.
         * 
         * @param typeName
         *            The name to match.
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> typeName) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields,
                    typeName);
        }

        /**
         * Converts this structure to the corresponding bindings structure
         * associated with the provided class.
         * 
         * <p>
         * Check can be made using _hasTypeNameOf before attempting this
         * conversion.
         * <p>
         * 
         * @see _hasTypeNameOf
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> obj) {
            return BindingsUtil.convertTo(this, obj);
        }

        /**
         * Attempts to set a field in this structure with the provided
         * data-value. If the field contains a value, it will be replaced or
         * else a new value is inserted.
         * 
         * <p>
         * If the field being set corresponds to a field defined in the
         * structure this method throws an exception. If a field corresponding
         * to the provided name is already present in this dynamic structure,
         * then it will be replaced with the provided value. Otherwise, a new
         * field is created and inserted in the dynamic structure.
         * <p>
         * 
         * @param s
         *            The name of field to be inserted.
         * @param value
         *            The data-value to be inserted.
         * @throws com.vmware.vapi.client.exception.BindingsException
         *             if any of the defined fields are being set.
         */
        @Override
        public void _setDynamicField(String s, DataValue value) {
            // Rejected for the same reason as in Info: _updateDataValue would overwrite a dynamic
            // "description" or "is_on_parent" on serialization.
            if (_getType().getFieldNames().contains(s)) {
                throw new BindingsException(
                        "The structure contains static field with name " + s);
            }
            __dynamicStructureFields.setField(s, value);
        }

        /**
         * Gets a dynamic field in this structure with the provided name.
         * 
         * @param s
         *            The name of the field to be retrieved.
         * @return the corresponding data-value.
         * @throws com.vmware.vapi.client.exception.BindingsException
         *             if no dynamic field with this name is present.
         */
        @Override
        public DataValue _getDynamicField(String s) {
            // Throws rather than returning null for a missing name.
            if (!__dynamicStructureFields.getFieldNames().contains(s)) {
                throw new BindingsException(
                        "The structure doesn't contain dynamic field with name "
                                + s);
            }
            return __dynamicStructureFields.getField(s);
        }

        /**
         * Gets a set of field-names of dynamic fields of this structure.
         * 
         * @return the set of field-names corresponding to dynamic fields.
         */
        @Override
        public Set<String> _getDynamicFieldNames() {
            return this.__dynamicStructureFields.getFieldNames();
        }

        /**
         * Return the {@link StructType} representing this structure.
         * 
         * @return the type object of this structure.
         */
        public static StructType _getClassType() {
            return PrivilegeDefinitions.createSpec;
        }

        /**
         * Gets the canonical name of this structure.
         * 
         * @return the canonical name of the structure.
         */
        @Override
        public String _getCanonicalName() {
            return this.__dynamicStructureFields.getName();
        }

        /**
         * Gets the canonical name of this structure type.
         * 
         * @return the canonical name of the structure type.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Creates an instance of {@link CreateSpec} with the provided struct
         * value. This method is intended for vAPI runtime use only.
         * 
         * 
         * @param fields
         *            The struct value fields.
         * 
         * @return created instance.
         */
        public static CreateSpec _newInstance(StructValue fields) {
            return new CreateSpec(fields);
        }

        private static StructValue createEmptyStructValue() {
            // A fresh struct value named after the CreateSpec type, one per instance.
            return new StructValue(PrivilegeDefinitions.createSpec.getName());
        }

        /**
         * Builder class for constructing instances of {@link CreateSpec}.
         * The required field is given to the constructor; optional fields
         * can be added through the setters.
         */
        public final static class Builder {

            /**
             * Description for this privilege.
             */
            private String description;

            /**
             * Mapping of this privilege to the parent resource.
             */
            private Boolean isOnParent;

            /**
             * Builder constructor method.
             * 
             * @param description
             *            Description for this privilege. (required)
             */
            public Builder(final String description) {
                // Only description is set here; isOnParent stays null unless setIsOnParent is
                // called.
                this.description = description;
            }

            /**
             * Setter for isOnParent.
             * 
             * <p>
             * <em>Mapping of this privilege to the parent resource. Indicates
             * if the permissions of this privilege can also be applied to the
             * parent resource.</em>
             * <p>
             * 
             * @param isOnParent
             *            Boolean
             * @return Builder instance.
             */
            public Builder setIsOnParent(final Boolean isOnParent) {
                this.isOnParent = isOnParent;
                // Returns the same builder so calls can be chained.
                return this;
            }

            /**
             * Builds an instance of {@link CreateSpec} with the fields set
             * on this builder.
             * 
             * 
             * @return built instance of {@link CreateSpec}.
             */
            public CreateSpec build() {
                // Each build creates a new CreateSpec; an isOnParent never set on the builder is
                // passed on as null.
                CreateSpec structValue = new CreateSpec();
                structValue.setDescription(this.description);
                structValue.setIsOnParent(this.isOnParent);
                return structValue;
            }

        }

    }

    /**
     * Update Spec
     * 
     */
    public final static class UpdateSpec
            implements Serializable, StaticStructure {

        private final static long serialVersionUID = 1L;

        /**
         * Description for this privilege.
         */
        private String description;

        /**
         * Mapping of this privilege to the parent resource. Indicates if the
         * permissions of this privilege can also be applied to the parent
         * resource.
         */
        private Boolean isOnParent;

        /**
         * Stores the runtime value of this structure.
         */
        protected final StructValue __dynamicStructureFields;

        /**
         * Constructs a default instance of {@link UpdateSpec}.
         * 
         */
        public UpdateSpec() {
            this(createEmptyStructValue());
        }

        /**
         * Creates an instance of {@link UpdateSpec} with the provided struct
         * value. This constructor is intended for vAPI runtime use only.
         * 
         * @param fields
         *            The struct value fields.
         */
        protected UpdateSpec(final StructValue fields) {
            // Null struct values are refused with IllegalArgumentException.
            Validate.notNull(fields);
            // Stored by reference; description and isOnParent start as null regardless of what it
            // holds.
            this.__dynamicStructureFields = fields;
        }

        /**
         * Description for this privilege.
         * 
         * 
         * @return String
         */
        public String getDescription() {
            return this.description;
        }

        /**
         * Description for this privilege.
         * 
         * 
         * @param description
         *            String
         */
        public void setDescription(final String description) {
            this.description = description;
        }

        /**
         * Mapping of this privilege to the parent resource. Indicates if the
         * permissions of this privilege can also be applied to the parent
         * resource.
         * 
         * 
         * @return Boolean
         */
        public Boolean getIsOnParent() {
            return this.isOnParent;
        }

        /**
         * Mapping of this privilege to the parent resource. Indicates if the
         * permissions of this privilege can also be applied to the parent
         * resource.
         * 
         * 
         * @param isOnParent
         *            Boolean
         */
        public void setIsOnParent(final Boolean isOnParent) {
            this.isOnParent = isOnParent;
        }

        /**
         * Return the {@link StructType} representing this structure.
         * 
         * @return the type object of this structure.
         */
        @Override
        public StructType _getType() {
            return PrivilegeDefinitions.updateSpec;
        }

        /**
         * Return the {@link StructValue} corresponding to this structure.
         * 
         * @return the struct value corresponding to this structure.
         */
        @Override
        public StructValue _getDataValue() {
            // Same copy-then-overwrite order as the other structures; the stored dynamic fields
            // are not touched.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        /**
         * Updates the struct value with this structure.
         * 
         * @param dataValue
         *            The struct value to update.
         */
        protected void _updateDataValue(final StructValue dataValue) {
            // Both fields may be null here. An UpdateSpec built without calling any setter passes
            // two nulls to BindingsUtil.toDataValue.
            dataValue.setField(
                    "description",
                    BindingsUtil.toDataValue(this.description,
                            _getType().getField("description")));
            // A null isOnParent is passed through as is and kept distinct from false.
            dataValue.setField(
                    "is_on_parent",
                    BindingsUtil.toDataValue(this.isOnParent,
                            _getType().getField("is_on_parent")));
        }

        /**
         * Validates this structure.
         * 
         * <p>
         * This method validates if the structure corresponds to its
         * {@link StructType} definition.
         * <p>
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Checks if this structure is equal to the provided structure.
         * 
         * @param obj
         *            The provided object for equality check.
         */
        @Override
        public boolean equals(final Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this structure.
         * 
         * @return the hash code of this structure.
         */
        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Generates the string representation of this structure.
         * 
         * @return The string representation of this structure.
         */
        @Override
        public String toString() {
            return BindingsUtil.convertToString(this,
                    __dynamicStructureFields);
        }

        /**
         * Checks if the provided type name matches the canonical name of the
         * structure contained in this object.
         * 
         * @param typeName
         *            The name to match.
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> typeName) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields,
                    typeName);
        }

        /**
         * Converts this structure to the corresponding bindings structure
         * associated with the provided class.
         * 
         * <p>
         * Check can be made using _hasTypeNameOf before attempting this
         * conversion.
         * <p>
         * 
         * @see _hasTypeNameOf
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> obj) {
            return BindingsUtil.convertTo(this, obj);
        }

        /**
         * Attempts to set a field in this structure with the provided
         * data-value. If the field contains a value, it will be replaced or
         * else a new value is inserted.
         * 
         * <p>
         * If the field being set corresponds to a field defined in the
         * structure this method throws an exception. If a field corresponding
         * to the provided name is already present in this dynamic structure,
         * then it will be replaced with the provided value. Otherwise, a new
         * field is created and inserted in the dynamic structure.
         * <p>
         * 
         * @param s
         *            The name of field to be inserted.
         * @param value
         *            The data-value to be inserted.
         * @throws com.vmware.vapi.client.exception.BindingsException
         *             if any of the defined fields are being set.
         */
        @Override
        public void _setDynamicField(String s, DataValue value) {
            // Static names are refused so a dynamic value cannot be silently replaced by
            // _updateDataValue.
            if (_getType().getFieldNames().contains(s)) {
                throw new BindingsException(
                        "The structure contains static field with name " + s);
            }
            __dynamicStructureFields.setField(s, value);
        }

        /**
         * Gets a dynamic field in this structure with the provided name.
         * 
         * @param s
         *            The name of the field to be retrieved.
         * @return the corresponding data-value.
         * @throws com.vmware.vapi.client.exception.BindingsException
         *             if no dynamic field with this name is present.
         */
        @Override
        public DataValue _getDynamicField(String s) {
            // A missing name raises BindingsException; nothing is returned as null.
            if (!__dynamicStructureFields.getFieldNames().contains(s)) {
                throw new BindingsException(
                        "The structure doesn't contain dynamic field with name "
                                + s);
            }
            return __dynamicStructureFields.getField(s);
        }

        /**
         * Gets a set of field-names of dynamic fields of this structure.
         * 
         * @return the set of field-names corresponding to dynamic fields.
         */
        @Override
        public Set<String> _getDynamicFieldNames() {
            return this.__dynamicStructureFields.getFieldNames();
        }

        /**
         * Return the {@link StructType} representing this structure.
         * 
         * @return the type object of this structure.
         */
        public static StructType _getClassType() {
            return PrivilegeDefinitions.updateSpec;
        }

        /**
         * Gets the canonical name of this structure.
         * 
         * @return the canonical name of the structure.
         */
        @Override
        public String _getCanonicalName() {
            return this.__dynamicStructureFields.getName();
        }

        /**
         * Gets the canonical name of this structure type.
         * 
         * @return the canonical name of the structure type.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Creates an instance of {@link UpdateSpec} with the provided
         * struct value. This method is intended for vAPI runtime use only.
         * 
         * 
         * @param fields
         *            The struct value fields.
         * 
         * @return created instance.
         */
        public static UpdateSpec _newInstance(StructValue fields) {
            return new UpdateSpec(fields);
        }

        private static StructValue createEmptyStructValue() {
            // One new, empty struct value per default-constructed UpdateSpec.
            return new StructValue(PrivilegeDefinitions.updateSpec.getName());
        }

        /**
         * Builder class for constructing instances of {@link UpdateSpec}.
         * All fields are optional and can be added through the setters.
         */
        public final static class Builder {

            /**
             * Description for this privilege.
             */
            private String description;

            /**
             * Mapping of this privilege to the parent resource.
             */
            private Boolean isOnParent;

            /**
             * Builder constructor method.
             */
            public Builder() {
            }

            /**
             * Setter for description.
             * 
             * <p>
             * <em>Description for this privilege.</em>
             * <p>
             * 
             * @param description
             *            String
             * @return Builder instance.
             */
            public Builder setDescription(final String description) {
                this.description = description;
                // Returns this for chaining; a later call replaces the earlier value.
                return this;
            }

            /**
             * Setter for isOnParent.
             * 
             * <p>
             * <em>Mapping of this privilege to the parent resource. Indicates
             * if the permissions of this privilege can also be applied to the
             * parent resource.</em>
             * <p>
             * 
             * @param isOnParent
             *            Boolean
             * @return Builder instance.
             */
            public Builder setIsOnParent(final Boolean isOnParent) {
                this.isOnParent = isOnParent;
                return this;
            }

            /**
             * Builds an instance of {@link UpdateSpec} with the fields set
             * on this builder.
             * 
             * 
             * @return built instance of {@link UpdateSpec}.
             */
            public UpdateSpec build() {
                // With no setter called, the result has description and isOnParent both null.
                UpdateSpec structValue = new UpdateSpec();
                structValue.setDescription(this.description);
                structValue.setIsOnParent(this.isOnParent);
                return structValue;
            }

        }

    }

    /**
     * Query Spec
     * 
     */
    public final static class QuerySpec
            implements Serializable, StaticStructure {

        private final static long serialVersionUID = 1L;

        /**
         * Resource identifier.
         */
        private DynamicID resourceId;

        /**
         * User identifier (user@domain).
         */
        private String userName;

        /**
         * List of currently active groups to which the user belongs.
         */
        private List<String> groupName;

        /**
         * Stores the runtime value of this structure.
         */
        protected final StructValue __dynamicStructureFields;

        /**
         * Constructs a default instance of {@link QuerySpec}.
         * 
         */
        public QuerySpec() {
            this(createEmptyStructValue());
        }

        /**
         * Creates an instance of {@link QuerySpec} with the provided struct
         * value. This constructor is intended for vAPI runtime use only.
         * 
         * @param fields
         *            The struct value fields.
         */
        protected QuerySpec(final StructValue fields) {
            // A null struct value is refused with IllegalArgumentException.
            Validate.notNull(fields);
            // Kept by reference; resourceId, userName and groupName are not read from it and start
            // as null.
            this.__dynamicStructureFields = fields;
        }

        /**
         * Resource identifier.
         * 
         * 
         * @return com.vmware.vapi.std.DynamicID
         */
        public DynamicID getResourceId() {
            return this.resourceId;
        }

        /**
         * Resource identifier.
         * 
         * 
         * @param resourceId
         *            com.vmware.vapi.std.DynamicID
         */
        public void setResourceId(final DynamicID resourceId) {
            // The DynamicID reference is stored as given; null is not rejected here.
            this.resourceId = resourceId;
        }

        /**
         * User identifier (user@domain).
         * 
         * 
         * @return String
         */
        public String getUserName() {
            return this.userName;
        }

        /**
         * User identifier (user@domain).
         * 
         * 
         * @param userName
         *            String
         */
        public void setUserName(final String userName) {
            this.userName = userName;
        }

        /**
         * List of currently active groups to which the user belongs.
         * 
         * 
         * @return List
         */
        public List<String> getGroupName() {
            // Returns the stored list itself, not a copy; changes made through it alter this
            // structure.
            return this.groupName;
        }

        /**
         * List of currently active groups to which the user belongs.
         * 
         * 
         * @param groupName
         *            List
         */
        public void setGroupName(final List<String> groupName) {
            // Keeps the caller's list by reference, so the caller and this object share it.
            this.groupName = groupName;
        }

        /**
         * Return the {@link StructType} representing this structure.
         * 
         * @return the type object of this structure.
         */
        @Override
        public StructType _getType() {
            // Returns the querySpec definition, where resource_id is a single DynamicID.
            return PrivilegeDefinitions.querySpec;
        }

        /**
         * Return the {@link StructValue} corresponding to this structure.
         * 
         * @return the struct value corresponding to this structure.
         */
        @Override
        public StructValue _getDataValue() {
            // Copies the dynamic store and then writes the three static fields over it, so the
            // static values win on a name clash.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        /**
         * Updates the struct value with this structure.
         * 
         * @param dataValue
         *            The struct value to update.
         */
        protected void _updateDataValue(final StructValue dataValue) {
            // Here resource_id holds one DynamicID. BatchQuerySpec uses the same wire name for a
            // list of them, so the two structures are not interchangeable.
            dataValue.setField(
                    "resource_id",
                    BindingsUtil.toDataValue(this.resourceId,
                            _getType().getField("resource_id")));
            dataValue.setField(
                    "user_name",
                    BindingsUtil.toDataValue(this.userName,
                            _getType().getField("user_name")));
            // The list is converted using the field type from PrivilegeDefinitions.querySpec, and
            // the conversion happens on each _getDataValue call. Changes made to the list after
            // setGroupName are therefore included.
            dataValue.setField(
                    "group_name",
                    BindingsUtil.toDataValue(this.groupName,
                            _getType().getField("group_name")));
        }

        /**
         * Validates this structure.
         * 
         * <p>
         * This method validates if the structure corresponds to its
         * {@link StructType} definition.
         * <p>
         */
        @Override
        public void _validate() {
            // Checks the serialized form, including any dynamic fields, against the querySpec
            // definition.
            _getType().validate(_getDataValue());
        }

        /**
         * Checks if this structure is equal to the provided structure.
         * 
         * @param obj
         *            The provided object for equality check.
         */
        @Override
        public boolean equals(final Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this structure.
         * 
         * @return the hash code of this structure.
         */
        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Generates the string representation of this structure.
         * 
         * @return The string representation of this structure.
         */
        @Override
        public String toString() {
            return BindingsUtil.convertToString(this,
                    __dynamicStructureFields);
        }

        /**
         * Checks if the provided type name matches the canonical name of the
         * structure contained in this object.
         * 
         * @param typeName
         *            The name to match.
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> typeName) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields,
                    typeName);
        }

        /**
         * Converts this structure to the corresponding bindings structure
         * associated with the provided class.
         * 
         * <p>
         * Check can be made using _hasTypeNameOf before attempting this
         * conversion.
         * <p>
         * 
         * @see _hasTypeNameOf
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> obj) {
            return BindingsUtil.convertTo(this, obj);
        }

        /**
         * Attempts to set a field in this structure with the provided
         * data-value. If the field contains a value, it will be replaced or
         * else a new value is inserted.
         * 
         * <p>
         * If the field being set corresponds to a field defined in the
         * structure this method throws an exception. If a field corresponding
         * to the provided name is already present in this dynamic structure,
         * then it will be replaced with the provided value. Otherwise, a new
         * field is created and inserted in the dynamic structure.
         * <p>
         * 
         * @param s
         *            The name of field to be inserted.
         * @param value
         *            The data-value to be inserted.
         * @throws com.vmware.vapi.client.exception.BindingsException
         *             if any of the defined fields are being set.
         */
        @Override
        public void _setDynamicField(String s, DataValue value) {
            // Refused because _updateDataValue would overwrite a dynamic entry named
            // "resource_id", "user_name" or "group_name".
            if (_getType().getFieldNames().contains(s)) {
                throw new BindingsException(
                        "The structure contains static field with name " + s);
            }
            __dynamicStructureFields.setField(s, value);
        }

        /**
         * Gets a dynamic field in this structure with the provided name.
         * 
         * @param s
         *            The name of the field to be retrieved.
         * @return the corresponding data-value.
         * @throws com.vmware.vapi.client.exception.BindingsException
         *             if no dynamic field with this name is present.
         */
        @Override
        public DataValue _getDynamicField(String s) {
            if (!__dynamicStructureFields.getFieldNames().contains(s)) {
                throw new BindingsException(
                        "The structure doesn't contain dynamic field with name "
                                + s);
            }
            return __dynamicStructureFields.getField(s);
        }

        /**
         * Gets a set of field-names of dynamic fields of this structure.
         * 
         * @return the set of field-names corresponding to dynamic fields.
         */
        @Override
        public Set<String> _getDynamicFieldNames() {
            return this.__dynamicStructureFields.getFieldNames();
        }

        /**
         * Return the {@link StructType} representing this structure.
         * 
         * @return the type object of this structure.
         */
        public static StructType _getClassType() {
            return PrivilegeDefinitions.querySpec;
        }

        /**
         * Gets the canonical name of this structure.
         * 
         * @return the canonical name of the structure.
         */
        @Override
        public String _getCanonicalName() {
            return this.__dynamicStructureFields.getName();
        }

        /**
         * Gets the canonical name of this structure type.
         * 
         * @return the canonical name of the structure type.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Creates an instance of {@link QuerySpec} with the provided struct
         * value. This method is intended for vAPI runtime use only.
         * 
         * 
         * @param fields
         *            The struct value fields.
         * 
         * @return created instance.
         */
        public static QuerySpec _newInstance(StructValue fields) {
            return new QuerySpec(fields);
        }

        private static StructValue createEmptyStructValue() {
            // One new struct value per default-constructed QuerySpec.
            return new StructValue(PrivilegeDefinitions.querySpec.getName());
        }

        /**
         * Builder class for constructing instances of {@link QuerySpec}.
         * The required fields are given to the constructor.
         */
        public final static class Builder {

            /**
             * Resource identifier.
             */
            private DynamicID resourceId;

            /**
             * User identifier (user@domain).
             */
            private String userName;

            /**
             * List of currently active groups to which the user belongs.
             */
            private List<String> groupName;

            /**
             * Builder constructor method.
             * 
             * @param resourceId
             *            Resource identifier. (required)
             * @param userName
             *            User identifier (user@domain). (required)
             * @param groupName
             *            List of currently active groups to which the user
             *            belongs. (required)
             */
            public Builder(
                    final DynamicID resourceId,
                    final String userName,
                    final List<String> groupName) {
                // The required arguments are stored without null checks.
                this.resourceId = resourceId;
                this.userName = userName;
                // The list reference is kept, so later changes to the caller's list reach every
                // QuerySpec built afterwards.
                this.groupName = groupName;
            }

            /**
             * Builds an instance of {@link QuerySpec} with the fields set
             * on this builder.
             * 
             * 
             * @return built instance of {@link QuerySpec}.
             */
            public QuerySpec build() {
                // Each build makes a new QuerySpec, but the groupName list is shared with the
                // builder and with the other results it produced.
                QuerySpec structValue = new QuerySpec();
                structValue.setResourceId(this.resourceId);
                structValue.setUserName(this.userName);
                structValue.setGroupName(this.groupName);
                return structValue;
            }

        }

    }

    /**
     * Batch Query Spec
     * 
     */
    public final static class BatchQuerySpec
            implements Serializable, StaticStructure {

        private final static long serialVersionUID = 1L;

        /**
         * List of Resource identifiers.
         */
        private List<DynamicID> resourceId;

        /**
         * User identifier (user@domain).
         */
        private String userName;

        /**
         * List of currently active groups to which the user belongs.
         */
        private List<String> groupName;

        /**
         * Stores the runtime value of this structure.
         */
        protected final StructValue __dynamicStructureFields;

        /**
         * Constructs a default instance of {@link BatchQuerySpec}.
         * 
         */
        public BatchQuerySpec() {
            this(createEmptyStructValue());
        }

        /**
         * Creates an instance of {@link BatchQuerySpec} with the provided
         * struct value. This constructor is intended for vAPI runtime use
         * only.
         * 
         * @param fields
         *            The struct value fields.
         */
        protected BatchQuerySpec(final StructValue fields) {
            // Null struct values are refused with IllegalArgumentException.
            Validate.notNull(fields);
            // Kept by reference; the three static fields start as null and are not filled from it.
            this.__dynamicStructureFields = fields;
        }

        /**
         * List of Resource identifiers.
         * 
         * 
         * @return List<com.vmware.vapi.std.DynamicID>
         */
        public List<DynamicID> getResourceId() {
            // Returns the stored list itself, not a copy.
            return this.resourceId;
        }

        /**
         * List of Resource identifiers.
         * 
         * 
         * @param resourceId
         *            List<com.vmware.vapi.std.DynamicID>
         */
        public void setResourceId(final List<DynamicID> resourceId) {
            // Stores the caller's list by reference; later additions or removals show up in
            // _getDataValue.
            this.resourceId = resourceId;
        }

        /**
         * User identifier (user@domain).
         * 
         * 
         * @return String
         */
        public String getUserName() {
            return this.userName;
        }

        /**
         * User identifier (user@domain).
         * 
         * 
         * @param userName
         *            String
         */
        public void setUserName(final String userName) {
            this.userName = userName;
        }

        /**
         * List of currently active groups to which the user belongs.
         * 
         * 
         * @return List
         */
        public List<String> getGroupName() {
            return this.groupName;
        }

        /**
         * List of currently active groups to which the user belongs.
         * 
         * 
         * @param groupName
         *            List
         */
        public void setGroupName(final List<String> groupName) {
            // Same sharing rule as setResourceId: the list is not copied.
            this.groupName = groupName;
        }

        /**
         * Return the {@link StructType} representing this structure.
         * 
         * @return the type object of this structure.
         */
        @Override
        public StructType _getType() {
            // Returns the batchQuerySpec definition, where resource_id is a list.
            return PrivilegeDefinitions.batchQuerySpec;
        }

        /**
         * Return the {@link StructValue} corresponding to this structure.
         * 
         * @return the struct value corresponding to this structure.
         */
        @Override
        public StructValue _getDataValue() {
            // Copy first, then overwrite with the static fields, so repeated calls leave the
            // stored dynamic fields unchanged.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        /**
         * Updates the struct value with this structure.
         * 
         * @param dataValue
         *            The struct value to update.
         */
        protected void _updateDataValue(final StructValue dataValue) {
            // resource_id is a list of DynamicID here, unlike the single value in QuerySpec, and
            // it is converted with the list field type from batchQuerySpec.
            dataValue.setField(
                    "resource_id",
                    BindingsUtil.toDataValue(this.resourceId,
                            _getType().getField("resource_id")));
            dataValue.setField(
                    "user_name",
                    BindingsUtil.toDataValue(this.userName,
                            _getType().getField("user_name")));
            // The list is converted at serialization time, so its content at that moment is what
            // is sent.
            dataValue.setField(
                    "group_name",
                    BindingsUtil.toDataValue(this.groupName,
                            _getType().getField("group_name")));
        }

        /**
         * Validates this structure.
         * 
         * <p>
         * This method validates if the structure corresponds to its
         * {@link StructType} definition.
         * <p>
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Checks if this structure is equal to the provided structure.
         * 
         * @param obj
         *            The provided object for equality check.
         */
        @Override
        public boolean equals(final Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this structure.
         * 
         * @return the hash code of this structure.
         */
        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Generates the string representation of this structure.
         * 
         * @return The string representation of this structure.
         */
        @Override
        public String toString() {
            return BindingsUtil.convertToString(this,
                    __dynamicStructureFields);
        }

        /**
         * Checks if the provided type name matches the canonical name of the
         * structure contained in this object.
         * 
         * @param typeName
         *            The name to match.
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> typeName) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields,
                    typeName);
        }

        /**
         * Converts this structure to the corresponding bindings structure
         * associated with the provided class.
         * 
         * <p>
         * Check can be made using _hasTypeNameOf before attempting this
         * conversion.
         * <p>
         * 
         * @see _hasTypeNameOf
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> obj) {
            return BindingsUtil.convertTo(this, obj);
        }

        /**
         * Attempts to set a field in this structure with the provided
         * data-value. If the field contains a value, it will be replaced or
         * else a new value is inserted.
         * 
         * <p>
         * If the field being set corresponds to a field defined in the
         * structure this method throws an exception. If a field corresponding
         * to the provided name is already present in this dynamic structure,
         * then it will be replaced with the provided value. Otherwise, a new
         * field is created and inserted in the dynamic structure.
         * <p>
         * 
         * @param s
         *            The name of field to be inserted.
         * @param value
         *            The data-value to be inserted.
         * @throws com.vmware.vapi.client.exception.BindingsException
         *             if any of the defined fields are being set.
         */
        @Override
        public void _setDynamicField(String s, DataValue value) {
            // Static names are rejected so they cannot be shadowed and then silently overwritten
            // on serialization.
            if (_getType().getFieldNames().contains(s)) {
                throw new BindingsException(
                        "The structure contains static field with name " + s);
            }
            __dynamicStructureFields.setField(s, value);
        }

        /**
         * Gets a dynamic field in this structure with the provided name.
         * 
         * @param s
         *            The name of the field to be retrieved.
         * @return the corresponding data-value.
         * @throws com.vmware.vapi.client.exception.BindingsException
         *             if no dynamic field with this name is present.
         */
        @Override
        public DataValue _getDynamicField(String s) {
            // A missing dynamic field raises BindingsException rather than returning null.
            if (!__dynamicStructureFields.getFieldNames().contains(s)) {
                throw new BindingsException(
                        "The structure doesn't contain dynamic field with name "
                                + s);
            }
            return __dynamicStructureFields.getField(s);
        }

        /**
         * Gets a set of field-names of dynamic fields of this structure.
         * 
         * @return the set of field-names corresponding to dynamic fields.
         */
        @Override
        public Set<String> _getDynamicFieldNames() {
            return this.__dynamicStructureFields.getFieldNames();
        }

        /**
         * Return the {@link StructType} representing this structure.
         * 
         * @return the type object of this structure.
         */
        public static StructType _getClassType() {
            return PrivilegeDefinitions.batchQuerySpec;
        }

        /**
         * Gets the canonical name of this structure.
         * 
         * @return the canonical name of the structure.
         */
        @Override
        public String _getCanonicalName() {
            return this.__dynamicStructureFields.getName();
        }

        /**
         * Gets the canonical name of this structure type.
         * 
         * @return the canonical name of the structure type.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Creates an instance of {@link BatchQuerySpec} with the provided
         * struct value. This method is intended for vAPI runtime use only.
         * 
         * 
         * @param fields
         *            The struct value fields.
         * 
         * @return created instance.
         */
        public static BatchQuerySpec _newInstance(StructValue fields) {
            return new BatchQuerySpec(fields);
        }

        private static StructValue createEmptyStructValue() {
            // Builds a new empty struct value named after the BatchQuerySpec type for each default
            // instance.
            return new StructValue(
                    PrivilegeDefinitions.batchQuerySpec.getName());
        }

        /**
         * Builder class for constructing instances of {@link BatchQuerySpec}.
         * The required fields are given to the constructor.
         */
        public final static class Builder {

            /**
             * List of Resource identifiers.
             */
            private List<DynamicID> resourceId;

            /**
             * User identifier (user@domain).
             */
            private String userName;

            /**
             * List of currently active groups to which the user belongs.
             */
            private List<String> groupName;

            /**
             * Builder constructor method.
             * 
             * @param resourceId
             *            List of Resource identifiers. (required)
             * @param userName
             *            User identifier (user@domain). (required)
             * @param groupName
             *            List of currently active groups to which the user
             *            belongs. (required)
             */
            public Builder(
                    final List<DynamicID> resourceId,
                    final String userName,
                    final List<String> groupName) {
                // The arguments are stored as given; the lists are not copied and nulls are not
                // rejected.
                this.resourceId = resourceId;
                this.userName = userName;
                this.groupName = groupName;
            }

            /**
             * Builds an instance of {@link BatchQuerySpec} with the fields
             * set on this builder.
             * 
             * 
             * @return built instance of {@link BatchQuerySpec}.
             */
            public BatchQuerySpec build() {
                // Every build makes a new BatchQuerySpec, but both lists are shared with the
                // builder and with any other results built from it.
                BatchQuerySpec structValue = new BatchQuerySpec();
                structValue.setResourceId(this.resourceId);
                structValue.setUserName(this.userName);
                structValue.setGroupName(this.groupName);
                return structValue;
            }

        }

    }

}
