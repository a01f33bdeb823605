package com.vmware.cis.component;

import com.vmware.vapi.bindings.ApiEnumeration;
import com.vmware.vapi.data.StructValue;

import java.io.Serializable;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * This interface groups the structures whose type definitions are held in ServiceDefinitions<br>
 *
 */
public interface ServiceTypes {

    /**
     * Service information common for create, set, and get operations.<br>
     *
     */
    final public static class CommonServiceInfo implements Serializable, com.vmware.vapi.bindings.StaticStructure {
        /**
         * Field values live in the Java fields. __dynamicStructureFields holds only the struct
         * name and extra named values outside the type definition. serialVersionUID is fixed at 1;
         * changing it stops instances serialized with the current value from being read back.
         */
        private static final long serialVersionUID = 1L;
        private String serviceVersion;
        private List<ServiceTypes.Endpoint> serviceEndpoints;
        private Map<String,String> serviceAttributes;
        private String serviceNameResourceKey;
        private String serviceDescriptionResourceKey;
        private String serviceGroupResourceKey;
        private String serviceGroupInternalId;
        private String hostId;
        private String controlScriptPath;
        /**
         * Assigned once in the constructor and never replaced. It is the only state the
         * dynamic-field methods touch.
         */
        protected final StructValue __dynamicStructureFields;

        /**
         * Returns version of this service.<br>
         *
         * @see String
         */
        public String getServiceVersion() {
            return this.serviceVersion;
        }

        /**
         * @param serviceVersion
         * @see String
         */
        public void setServiceVersion(String serviceVersion) {
            this.serviceVersion = serviceVersion;
        }

        /**
         * Returns list of supported endpoints.<br>
         *
         * The parameter will contain a non-empty <tt>List</tt>.
         * @see ServiceTypes.Endpoint
         */
        public List<ServiceTypes.Endpoint> getServiceEndpoints() {
            return this.serviceEndpoints;
        }

        /**
         * @param serviceEndpoints
         * @see ServiceTypes.Endpoint
         */
        public void setServiceEndpoints(List<ServiceTypes.Endpoint> serviceEndpoints) {
            // Stores the caller's list itself, not a copy; later changes to that list show through
            // this object.
            this.serviceEndpoints = serviceEndpoints;
        }

        /**
         * Returns attributes specified by this service. Example of such attributes may
         * provide some conditions, which will be used by the clients to take a
         * decision about whether the service will be used.<br>
         *
         * The parameter will contain a non-empty <tt>Map</tt>. All key elements of this
         * <tt>Map</tt> will be non-null.
         * @see String
         * @see String
         */
        public Map<String,String> getServiceAttributes() {
            return this.serviceAttributes;
        }

        /**
         * @param serviceAttributes
         * @see String
         * @see String
         */
        public void setServiceAttributes(Map<String,String> serviceAttributes) {
            // Stores the caller's map itself, not a copy; later changes to that map show through
            // this object.
            this.serviceAttributes = serviceAttributes;
        }

        /**
         * Returns service name resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceNameResourceKey() {
            return this.serviceNameResourceKey;
        }

        /**
         * @param serviceNameResourceKey
         * @see String
         */
        public void setServiceNameResourceKey(String serviceNameResourceKey) {
            this.serviceNameResourceKey = serviceNameResourceKey;
        }

        /**
         * Returns service description resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceDescriptionResourceKey() {
            return this.serviceDescriptionResourceKey;
        }

        /**
         * @param serviceDescriptionResourceKey
         * @see String
         */
        public void setServiceDescriptionResourceKey(String serviceDescriptionResourceKey) {
            this.serviceDescriptionResourceKey = serviceDescriptionResourceKey;
        }

        /**
         * Return service group name resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceGroupResourceKey() {
            return this.serviceGroupResourceKey;
        }

        /**
         * @param serviceGroupResourceKey
         * @see String
         */
        public void setServiceGroupResourceKey(String serviceGroupResourceKey) {
            this.serviceGroupResourceKey = serviceGroupResourceKey;
        }

        /**
         * Returns Service group internal id. Services with the same host_id,
         * service_type and owner_id will belong to one service group.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceGroupInternalId() {
            return this.serviceGroupInternalId;
        }

        /**
         * @param serviceGroupInternalId
         * @see String
         */
        public void setServiceGroupInternalId(String serviceGroupInternalId) {
            this.serviceGroupInternalId = serviceGroupInternalId;
        }

        /**
         * Returns ID of a host within a site of the LDU. For services registered at site level this field is not populated.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getHostId() {
            return this.hostId;
        }

        /**
         * @param hostId
         * @see String
         */
        public void setHostId(String hostId) {
            this.hostId = hostId;
        }

        /**
         * Returns path to the start-up script of this service.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getControlScriptPath() {
            return this.controlScriptPath;
        }

        /**
         * @param controlScriptPath
         * @see String
         */
        public void setControlScriptPath(String controlScriptPath) {
            this.controlScriptPath = controlScriptPath;
        }

        /**
         * Returns the type definition for this class
         */
        @Override
        public com.vmware.vapi.bindings.type.StructType _getType() {
            return ServiceDefinitions.commonServiceInfo;
        }

        /**
         * Returns the dataValue representation of this class
         */
        @Override
        public com.vmware.vapi.data.StructValue _getDataValue() {
            // Builds the wire form from a copy of the dynamic fields, then writes every static
            // field on top of the copy. The copy keeps static values out of
            // __dynamicStructureFields; without it, _getDynamicFieldNames would list static names
            // after the first call. Static fields are written last, so they win over a same-named
            // entry that a StructValue passed to the constructor may already carry.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        /**
         * Each key string appears twice, once as the field name and once in the getField lookup.
         * Both must match the field names of ServiceDefinitions.commonServiceInfo. Every static
         * field is written on each call, whether or not its setter was ever called.
         */
        protected void _updateDataValue(StructValue structValue) {
            structValue.setField("service_version",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceVersion, _getType().getField("service_version")));
            structValue.setField("service_endpoints",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceEndpoints, _getType().getField("service_endpoints")));
            structValue.setField("service_attributes",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceAttributes, _getType().getField("service_attributes")));
            structValue.setField("service_name_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceNameResourceKey, _getType().getField("service_name_resource_key")));
            structValue.setField("service_description_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceDescriptionResourceKey, _getType().getField("service_description_resource_key")));
            structValue.setField("service_group_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceGroupResourceKey, _getType().getField("service_group_resource_key")));
            structValue.setField("service_group_internal_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceGroupInternalId, _getType().getField("service_group_internal_id")));
            structValue.setField("host_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.hostId, _getType().getField("host_id")));
            structValue.setField("control_script_path",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.controlScriptPath, _getType().getField("control_script_path")));
        }

        /**
         * Validates this object
         */
        @Override
        public void _validate() {
            // Checks a freshly built data value, so it sees the current Java fields together with
            // the dynamic fields. Setters and the Builder do no checking of their own; any check
            // against the type definition happens here.
            _getType().validate(_getDataValue());
        }

        /**
         * Checks the equality of the argument and this object
         */
        @Override
        public boolean equals(Object obj) {
            // equals and hashCode both delegate to BindingsUtil. Keep the two paired so that equal
            // objects keep equal hash codes.
            return  com.vmware.vapi.internal.bindings.BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this object
         */
        @Override
        public int hashCode() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.computeHashCode(this);
        }

        /**
         * String representation of the object
         */
        @Override public String toString() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return true if this object is assignable to the specified class type
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends com.vmware.vapi.bindings.Structure> clazz) {
            // Answered from the name carried by __dynamicStructureFields, not from the Java class.
            // An instance built by _newInstance from a struct with another name answers by that
            // name.
            return com.vmware.vapi.internal.bindings.BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return this object converted to a subclass type
         */
        @Override
        public <T extends com.vmware.vapi.bindings.Structure> T _convertTo(Class<T> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertTo(this, clazz);
        }

        /**
         * @param fieldName the name of the dynamic field to set
         * @param fieldValue the field value to set
         */
        @Override
        public void _setDynamicField(String fieldName, com.vmware.vapi.data.DataValue fieldValue) {
            // Names that belong to the static type are refused with BindingsException. Such values
            // must go through their setters, because _getDataValue would overwrite a same-named
            // dynamic entry anyway.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure contains static field with name " + fieldName);
            } else {
                // Writes into the held struct, so a caller that passed its own StructValue to the
                // constructor sees this change as well.
                __dynamicStructureFields.setField(fieldName, fieldValue);
            }
        }

        /**
         * @param fieldName the name of the dynamic field whose value is required
         * @return the value of the required field
         */
        @Override
        public com.vmware.vapi.data.DataValue _getDynamicField(String fieldName) {
            // A missing name throws BindingsException instead of returning null. When a dynamic
            // field may be absent, check _getDynamicFieldNames first.
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure doesn't contain dynamic field with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        /**
         * @return the set of all field names whose values are populated
         */
        @Override
        public java.util.Set<String> _getDynamicFieldNames() {
            // Static field names appear here only if the StructValue given to the constructor
            // already held them, since _getDataValue writes into a copy and _setDynamicField
            // refuses them.
            return __dynamicStructureFields.getFieldNames();
        }


        /**
         * Static twin of _getType; both must return the same definition.
         */
        public static com.vmware.vapi.bindings.type.StructType _getClassType() {
            return ServiceDefinitions.commonServiceInfo;
        }

        /**
         * Returns the name held by the dynamic struct. For the public constructor this equals
         * _getCanonicalTypeName(); for _newInstance it is whatever name the supplied struct
         * carries.
         */
        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        /**
         * Name of the type definition, independent of any instance; compare with
         * _getCanonicalName.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Special worker method used by static standalone structure to create instances of
         * ServiceTypes.CommonServiceInfo
         */
        public static CommonServiceInfo _newInstance(StructValue structValue) {
            // Wraps the supplied struct as the dynamic store only. The static fields are not read
            // out of it, so every getter returns null until its setter is called.
            return new CommonServiceInfo(structValue);
        }

        /**
         * Protected constructor to be used during creation of StructValue
         */
        protected CommonServiceInfo (StructValue __dynamicStructureFields) {
            // Validate.notNull throws IllegalArgumentException on null, so a null struct fails at
            // construction rather than at the first dynamic-field access.
            org.apache.commons.lang.Validate.notNull(__dynamicStructureFields);
            // Kept by reference, not copied. Later changes to the caller's StructValue show up as
            // dynamic fields here, and dynamic fields set here show up in the caller's struct.
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * Public constructor used to initialize an instance of the static structure
         * ServiceTypes.CommonServiceInfo with an empty StructValue
         */
        public CommonServiceInfo() {
            // Starts from an empty struct named after the type definition, so the set of dynamic
            // field names starts empty.
            this(createEmptyStructValue());
        }

        private static StructValue createEmptyStructValue() {
            // A new struct per instance; sharing one would let dynamic fields set on one instance
            // appear in every other.
            return new StructValue(ServiceDefinitions.commonServiceInfo.getName());
        }

        /**
         * Holder for static {@link CommonServiceInfo} structure.<br>
         *
         */
        public final static class Builder {
            /**
             * The three constructor arguments are the fields marked required, but none is checked
             * for null. Optional values come through the chained setters.
             */
            private String serviceVersion;
            private List<ServiceTypes.Endpoint> serviceEndpoints;
            private Map<String,String> serviceAttributes;
            private String serviceNameResourceKey;
            private String serviceDescriptionResourceKey;
            private String serviceGroupResourceKey;
            private String serviceGroupInternalId;
            private String hostId;
            private String controlScriptPath;

            /**
             * @param serviceVersion serviceVersion (required)
             * @param serviceEndpoints serviceEndpoints (required)
             * @param serviceAttributes serviceAttributes (required)
             * @see String
             * @see java.util.List
             * @see String
             * @see String
             */
            public Builder(String serviceVersion, List<ServiceTypes.Endpoint> serviceEndpoints, Map<String,String> serviceAttributes) {
                // Lists and maps are held by reference and handed on to every instance built. A
                // later change to them shows in all of those instances.
                this.serviceVersion = serviceVersion;
                this.serviceEndpoints = serviceEndpoints;
                this.serviceAttributes = serviceAttributes;
            }

            /**
             * @param serviceNameResourceKey serviceNameResourceKey
             * @see String
             */
            public Builder setServiceNameResourceKey(String serviceNameResourceKey) {
                this.serviceNameResourceKey = serviceNameResourceKey;
                return this;
            }

            /**
             * @param serviceDescriptionResourceKey serviceDescriptionResourceKey
             * @see String
             */
            public Builder setServiceDescriptionResourceKey(String serviceDescriptionResourceKey) {
                this.serviceDescriptionResourceKey = serviceDescriptionResourceKey;
                return this;
            }

            /**
             * @param serviceGroupResourceKey serviceGroupResourceKey
             * @see String
             */
            public Builder setServiceGroupResourceKey(String serviceGroupResourceKey) {
                this.serviceGroupResourceKey = serviceGroupResourceKey;
                return this;
            }

            /**
             * @param serviceGroupInternalId serviceGroupInternalId
             * @see String
             */
            public Builder setServiceGroupInternalId(String serviceGroupInternalId) {
                this.serviceGroupInternalId = serviceGroupInternalId;
                return this;
            }

            /**
             * @param hostId hostId
             * @see String
             */
            public Builder setHostId(String hostId) {
                this.hostId = hostId;
                return this;
            }

            /**
             * @param controlScriptPath controlScriptPath
             * @see String
             */
            public Builder setControlScriptPath(String controlScriptPath) {
                this.controlScriptPath = controlScriptPath;
                return this;
            }

            /**
             * Builds an instance of {@link CommonServiceInfo}
             */
            public CommonServiceInfo build() {
                // Each call makes a new CommonServiceInfo but shares the builder's list and map.
                // The setters are independent, so their order here carries no meaning.
                CommonServiceInfo result = new CommonServiceInfo();
                result.setServiceVersion(this.serviceVersion);
                result.setServiceEndpoints(this.serviceEndpoints);
                result.setServiceAttributes(this.serviceAttributes);
                result.setServiceNameResourceKey(this.serviceNameResourceKey);
                result.setServiceDescriptionResourceKey(this.serviceDescriptionResourceKey);
                result.setServiceGroupResourceKey(this.serviceGroupResourceKey);
                result.setServiceGroupInternalId(this.serviceGroupInternalId);
                result.setHostId(this.hostId);
                result.setControlScriptPath(this.controlScriptPath);
                return result;
            }
        }
    }

    /**
     * Service attributes that are used to provide metadata for the registration purposes.
     * These will be used by Lookup Service to perform search and filter operations.<br>
     *
     */
    final public static class NonUpdateableInfo implements Serializable, com.vmware.vapi.bindings.StaticStructure {
        /**
         * Holds owner_id and service_type, the two fields kept apart from CommonServiceInfo.
         * CreateSpec, Info and SearchResult carry both groups side by side, and SetSpec carries
         * neither of the two.
         */
        private static final long serialVersionUID = 1L;
        private String ownerId;
        private ServiceTypes.ServiceType serviceType;
        protected final StructValue __dynamicStructureFields;

        /**
         * Returns owner ID.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getOwnerId() {
            return this.ownerId;
        }

        /**
         * @param ownerId
         * @see String
         */
        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        /**
         * Returns type of this service.<br>
         *
         * @see ServiceTypes.ServiceType
         */
        public ServiceTypes.ServiceType getServiceType() {
            return this.serviceType;
        }

        /**
         * @param serviceType
         * @see ServiceTypes.ServiceType
         */
        public void setServiceType(ServiceTypes.ServiceType serviceType) {
            this.serviceType = serviceType;
        }

        /**
         * Returns the type definition for this class
         */
        @Override
        public com.vmware.vapi.bindings.type.StructType _getType() {
            return ServiceDefinitions.nonUpdateableInfo;
        }

        /**
         * Returns the dataValue representation of this class
         */
        @Override
        public com.vmware.vapi.data.StructValue _getDataValue() {
            // Same scheme as in CommonServiceInfo: copy of the dynamic fields, with static fields
            // written over it.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // Keys must match the field names of ServiceDefinitions.nonUpdateableInfo.
            structValue.setField("owner_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.ownerId, _getType().getField("owner_id")));
            structValue.setField("service_type",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceType, _getType().getField("service_type")));
        }

        /**
         * Validates this object
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Checks the equality of the argument and this object
         */
        @Override
        public boolean equals(Object obj) {
            return  com.vmware.vapi.internal.bindings.BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this object
         */
        @Override
        public int hashCode() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.computeHashCode(this);
        }

        /**
         * String representation of the object
         */
        @Override public String toString() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return true if this object is assignable to the specified class type
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends com.vmware.vapi.bindings.Structure> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return this object converted to a subclass type
         */
        @Override
        public <T extends com.vmware.vapi.bindings.Structure> T _convertTo(Class<T> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertTo(this, clazz);
        }

        /**
         * @param fieldName the name of the dynamic field to set
         * @param fieldValue the field value to set
         */
        @Override
        public void _setDynamicField(String fieldName, com.vmware.vapi.data.DataValue fieldValue) {
            // Static field names are refused so that they cannot shadow the setters' values.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure contains static field with name " + fieldName);
            } else {
                __dynamicStructureFields.setField(fieldName, fieldValue);
            }
        }

        /**
         * @param fieldName the name of the dynamic field whose value is required
         * @return the value of the required field
         */
        @Override
        public com.vmware.vapi.data.DataValue _getDynamicField(String fieldName) {
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure doesn't contain dynamic field with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        /**
         * @return the set of all field names whose values are populated
         */
        @Override
        public java.util.Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }


        public static com.vmware.vapi.bindings.type.StructType _getClassType() {
            return ServiceDefinitions.nonUpdateableInfo;
        }

        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Special worker method used by static standalone structure to create instances of
         * ServiceTypes.NonUpdateableInfo
         */
        public static NonUpdateableInfo _newInstance(StructValue structValue) {
            // The static fields are not read from the struct; the getters return null until set.
            return new NonUpdateableInfo(structValue);
        }

        /**
         * Protected constructor to be used during creation of StructValue
         */
        protected NonUpdateableInfo (StructValue __dynamicStructureFields) {
            // Null is rejected with IllegalArgumentException; a non-null struct is kept by
            // reference.
            org.apache.commons.lang.Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * Public constructor used to initialize an instance of the static structure
         * ServiceTypes.NonUpdateableInfo with an empty StructValue
         */
        public NonUpdateableInfo() {
            this(createEmptyStructValue());
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ServiceDefinitions.nonUpdateableInfo.getName());
        }

        /**
         * Holder for static {@link NonUpdateableInfo} structure.<br>
         *
         */
        public final static class Builder {
            private String ownerId;
            private ServiceTypes.ServiceType serviceType;

            /**
             * @param ownerId ownerId (required)
             * @param serviceType serviceType (required)
             * @see String
             * @see ServiceTypes.ServiceType
             */
            public Builder(String ownerId, ServiceTypes.ServiceType serviceType) {
                // Neither required argument is checked for null.
                this.ownerId = ownerId;
                this.serviceType = serviceType;
            }

            /**
             * Builds an instance of {@link NonUpdateableInfo}
             */
            public NonUpdateableInfo build() {
                NonUpdateableInfo result = new NonUpdateableInfo();
                result.setOwnerId(this.ownerId);
                result.setServiceType(this.serviceType);
                return result;
            }
        }
    }

    /**
     * Information used when creating a service.<br>
     *
     */
    final public static class CreateSpec implements Serializable, com.vmware.vapi.bindings.StaticStructure {
        /**
         * A flat union of the CommonServiceInfo and NonUpdateableInfo fields plus one extra string
         * field. The fields are repeated, not nested, so a change to either of those types has to
         * be repeated here, in the Builder and in _updateDataValue.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The Java name drops the underscores that its key in _updateDataValue keeps. Both
         * spellings must stay as they are: the Java one for the accessors and the key for the type
         * definition.
         */
        private String WORKAROUNDBUG1051473;

        private String serviceVersion;
        private List<ServiceTypes.Endpoint> serviceEndpoints;
        private Map<String,String> serviceAttributes;
        private String serviceNameResourceKey;
        private String serviceDescriptionResourceKey;
        private String serviceGroupResourceKey;
        private String serviceGroupInternalId;
        private String hostId;
        private String controlScriptPath;
        private String ownerId;
        private ServiceTypes.ServiceType serviceType;
        protected final StructValue __dynamicStructureFields;

        /**
         * Returns the client compatibility workaround field.<br>
         *
         * @see String
         */
        public String getWORKAROUNDBUG1051473() {
            return this.WORKAROUNDBUG1051473;
        }

        /**
         * @param WORKAROUNDBUG1051473
         * @see String
         */
        public void setWORKAROUNDBUG1051473(String WORKAROUNDBUG1051473) {
            this.WORKAROUNDBUG1051473 = WORKAROUNDBUG1051473;
        }

        /**
         * Returns version of this service.<br>
         *
         * @see String
         */
        public String getServiceVersion() {
            return this.serviceVersion;
        }

        /**
         * @param serviceVersion
         * @see String
         */
        public void setServiceVersion(String serviceVersion) {
            this.serviceVersion = serviceVersion;
        }

        /**
         * Returns list of supported endpoints.<br>
         *
         * The parameter will contain a non-empty <tt>List</tt>.
         * @see ServiceTypes.Endpoint
         */
        public List<ServiceTypes.Endpoint> getServiceEndpoints() {
            return this.serviceEndpoints;
        }

        /**
         * @param serviceEndpoints
         * @see ServiceTypes.Endpoint
         */
        public void setServiceEndpoints(List<ServiceTypes.Endpoint> serviceEndpoints) {
            this.serviceEndpoints = serviceEndpoints;
        }

        /**
         * Returns attributes specified by this service. Example of such attributes may
         * provide some conditions, which will be used by the clients to take a
         * decision about whether the service will be used.<br>
         *
         * The parameter will contain a non-empty <tt>Map</tt>. All key elements of this
         * <tt>Map</tt> will be non-null.
         * @see String
         * @see String
         */
        public Map<String,String> getServiceAttributes() {
            return this.serviceAttributes;
        }

        /**
         * @param serviceAttributes
         * @see String
         * @see String
         */
        public void setServiceAttributes(Map<String,String> serviceAttributes) {
            this.serviceAttributes = serviceAttributes;
        }

        /**
         * Returns service name resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceNameResourceKey() {
            return this.serviceNameResourceKey;
        }

        /**
         * @param serviceNameResourceKey
         * @see String
         */
        public void setServiceNameResourceKey(String serviceNameResourceKey) {
            this.serviceNameResourceKey = serviceNameResourceKey;
        }

        /**
         * Returns service description resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceDescriptionResourceKey() {
            return this.serviceDescriptionResourceKey;
        }

        /**
         * @param serviceDescriptionResourceKey
         * @see String
         */
        public void setServiceDescriptionResourceKey(String serviceDescriptionResourceKey) {
            this.serviceDescriptionResourceKey = serviceDescriptionResourceKey;
        }

        /**
         * Return service group name resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceGroupResourceKey() {
            return this.serviceGroupResourceKey;
        }

        /**
         * @param serviceGroupResourceKey
         * @see String
         */
        public void setServiceGroupResourceKey(String serviceGroupResourceKey) {
            this.serviceGroupResourceKey = serviceGroupResourceKey;
        }

        /**
         * Returns Service group internal id. Services with the same host_id,
         * service_type and owner_id will belong to one service group.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceGroupInternalId() {
            return this.serviceGroupInternalId;
        }

        /**
         * @param serviceGroupInternalId
         * @see String
         */
        public void setServiceGroupInternalId(String serviceGroupInternalId) {
            this.serviceGroupInternalId = serviceGroupInternalId;
        }

        /**
         * Returns ID of a host within a site of the LDU. For services registered at site level this field is not populated.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getHostId() {
            return this.hostId;
        }

        /**
         * @param hostId
         * @see String
         */
        public void setHostId(String hostId) {
            this.hostId = hostId;
        }

        /**
         * Returns path to the start-up script of this service.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getControlScriptPath() {
            return this.controlScriptPath;
        }

        /**
         * @param controlScriptPath
         * @see String
         */
        public void setControlScriptPath(String controlScriptPath) {
            this.controlScriptPath = controlScriptPath;
        }

        /**
         * Returns owner ID.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getOwnerId() {
            return this.ownerId;
        }

        /**
         * @param ownerId
         * @see String
         */
        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        /**
         * Returns type of this service.<br>
         *
         * @see ServiceTypes.ServiceType
         */
        public ServiceTypes.ServiceType getServiceType() {
            return this.serviceType;
        }

        /**
         * @param serviceType
         * @see ServiceTypes.ServiceType
         */
        public void setServiceType(ServiceTypes.ServiceType serviceType) {
            this.serviceType = serviceType;
        }
        /**
         * Returns the type definition for this class
         */
        @Override
        public com.vmware.vapi.bindings.type.StructType _getType() {
            return ServiceDefinitions.createSpec;
        }

        /**
         * Returns the dataValue representation of this class
         */
        @Override
        public com.vmware.vapi.data.StructValue _getDataValue() {
            // Same scheme as in CommonServiceInfo: copy of the dynamic fields, with static fields
            // written over it.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // This key keeps the underscores that the Java field name drops, and it must match
            // ServiceDefinitions.createSpec. Like every other field it is written even when never
            // set.
            structValue.setField("WORKAROUND_BUG_1051473",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.WORKAROUNDBUG1051473, _getType().getField("WORKAROUND_BUG_1051473")));
            structValue.setField("service_version",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceVersion, _getType().getField("service_version")));
            structValue.setField("service_endpoints",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceEndpoints, _getType().getField("service_endpoints")));
            structValue.setField("service_attributes",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceAttributes, _getType().getField("service_attributes")));
            structValue.setField("service_name_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceNameResourceKey, _getType().getField("service_name_resource_key")));
            structValue.setField("service_description_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceDescriptionResourceKey, _getType().getField("service_description_resource_key")));
            structValue.setField("service_group_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceGroupResourceKey, _getType().getField("service_group_resource_key")));
            structValue.setField("service_group_internal_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceGroupInternalId, _getType().getField("service_group_internal_id")));
            structValue.setField("host_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.hostId, _getType().getField("host_id")));
            structValue.setField("control_script_path",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.controlScriptPath, _getType().getField("control_script_path")));
            structValue.setField("owner_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.ownerId, _getType().getField("owner_id")));
            structValue.setField("service_type",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceType, _getType().getField("service_type")));
        }

        /**
         * Validates this object
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Checks the equality of the argument and this object
         */
        @Override
        public boolean equals(Object obj) {
            return  com.vmware.vapi.internal.bindings.BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this object
         */
        @Override
        public int hashCode() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.computeHashCode(this);
        }

        /**
         * String representation of the object
         */
        @Override public String toString() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return true if this object is assignable to the specified class type
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends com.vmware.vapi.bindings.Structure> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return this object converted to a subclass type
         */
        @Override
        public <T extends com.vmware.vapi.bindings.Structure> T _convertTo(Class<T> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertTo(this, clazz);
        }

        /**
         * @param fieldName the name of the dynamic field to set
         * @param fieldValue the field value to set
         */
        @Override
        public void _setDynamicField(String fieldName, com.vmware.vapi.data.DataValue fieldValue) {
            // Static field names are refused so that they cannot shadow the setters' values.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure contains static field with name " + fieldName);
            } else {
                __dynamicStructureFields.setField(fieldName, fieldValue);
            }
        }

        /**
         * @param fieldName the name of the dynamic field whose value is required
         * @return the value of the required field
         */
        @Override
        public com.vmware.vapi.data.DataValue _getDynamicField(String fieldName) {
            // A missing dynamic name throws BindingsException rather than returning null.
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure doesn't contain dynamic field with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        /**
         * @return the set of all field names whose values are populated
         */
        @Override
        public java.util.Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }


        public static com.vmware.vapi.bindings.type.StructType _getClassType() {
            return ServiceDefinitions.createSpec;
        }

        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Special worker method used by static standalone structure to create instances of
         * ServiceTypes.CreateSpec
         */
        public static CreateSpec _newInstance(StructValue structValue) {
            // The static fields are not read from the struct; the getters return null until set.
            return new CreateSpec(structValue);
        }

        /**
         * Protected constructor to be used during creation of StructValue
         */
        protected CreateSpec (StructValue __dynamicStructureFields) {
            // Null is rejected with IllegalArgumentException; a non-null struct is kept by
            // reference.
            org.apache.commons.lang.Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * Public constructor used to initialize an instance of the static structure
         * ServiceTypes.CreateSpec with an empty StructValue
         */
        public CreateSpec() {
            this(createEmptyStructValue());
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ServiceDefinitions.createSpec.getName());
        }

        /**
         * Holder for static {@link CreateSpec} structure.<br>
         *
         */
        public final static class Builder {

            /**
             * The extra string field is the only optional field without its own constructor
             * argument, and it is never required.
             */
            private String WORKAROUNDBUG1051473;

            private String serviceVersion;
            private List<ServiceTypes.Endpoint> serviceEndpoints;
            private Map<String,String> serviceAttributes;
            private String serviceNameResourceKey;
            private String serviceDescriptionResourceKey;
            private String serviceGroupResourceKey;
            private String serviceGroupInternalId;
            private String hostId;
            private String controlScriptPath;
            private String ownerId;
            private ServiceTypes.ServiceType serviceType;

            /**
             * @param serviceVersion serviceVersion (required)
             * @param serviceEndpoints serviceEndpoints (required)
             * @param serviceAttributes serviceAttributes (required)
             * @param ownerId ownerId (required)
             * @param serviceType serviceType (required)
             * @see String
             * @see java.util.List
             * @see String
             * @see String
             * @see ServiceTypes.ServiceType
             */
            public Builder(String serviceVersion, List<ServiceTypes.Endpoint> serviceEndpoints, Map<String,String> serviceAttributes, String ownerId, ServiceTypes.ServiceType serviceType) {
                // Five required values, none checked for null; list and map are held by reference.
                this.serviceVersion = serviceVersion;
                this.serviceEndpoints = serviceEndpoints;
                this.serviceAttributes = serviceAttributes;
                this.ownerId = ownerId;
                this.serviceType = serviceType;
            }

            /**
             * @param WORKAROUNDBUG1051473 client compatibility workaround field (optional)
             * @see String
             */
            public Builder setWORKAROUNDBUG1051473(String WORKAROUNDBUG1051473) {
                this.WORKAROUNDBUG1051473 = WORKAROUNDBUG1051473;
                return this;
            }

            /**
             * @param serviceNameResourceKey serviceNameResourceKey (optional)
             * @see String
             */
            public Builder setServiceNameResourceKey(String serviceNameResourceKey) {
                this.serviceNameResourceKey = serviceNameResourceKey;
                return this;
            }

            /**
             * @param serviceDescriptionResourceKey serviceDescriptionResourceKey (optional)
             * @see String
             */
            public Builder setServiceDescriptionResourceKey(String serviceDescriptionResourceKey) {
                this.serviceDescriptionResourceKey = serviceDescriptionResourceKey;
                return this;
            }

            /**
             * @param serviceGroupResourceKey serviceGroupResourceKey (optional)
             * @see String
             */
            public Builder setServiceGroupResourceKey(String serviceGroupResourceKey) {
                this.serviceGroupResourceKey = serviceGroupResourceKey;
                return this;
            }

            /**
             * @param serviceGroupInternalId serviceGroupInternalId (optional)
             * @see String
             */
            public Builder setServiceGroupInternalId(String serviceGroupInternalId) {
                this.serviceGroupInternalId = serviceGroupInternalId;
                return this;
            }

            /**
             * @param hostId hostId (optional)
             * @see String
             */
            public Builder setHostId(String hostId) {
                this.hostId = hostId;
                return this;
            }

            /**
             * @param controlScriptPath controlScriptPath (optional)
             * @see String
             */
            public Builder setControlScriptPath(String controlScriptPath) {
                this.controlScriptPath = controlScriptPath;
                return this;
            }

            /**
             * Builds an instance of {@link CreateSpec}
             */
            public CreateSpec build() {
                // Each call makes a new CreateSpec sharing the builder's list and map. The order
                // of the setters does not matter.
                CreateSpec result = new CreateSpec();
                result.setWORKAROUNDBUG1051473(this.WORKAROUNDBUG1051473);
                result.setServiceVersion(this.serviceVersion);
                result.setServiceEndpoints(this.serviceEndpoints);
                result.setServiceAttributes(this.serviceAttributes);
                result.setServiceNameResourceKey(this.serviceNameResourceKey);
                result.setServiceDescriptionResourceKey(this.serviceDescriptionResourceKey);
                result.setServiceGroupResourceKey(this.serviceGroupResourceKey);
                result.setServiceGroupInternalId(this.serviceGroupInternalId);
                result.setHostId(this.hostId);
                result.setControlScriptPath(this.controlScriptPath);
                result.setOwnerId(this.ownerId);
                result.setServiceType(this.serviceType);
                return result;
            }
        }
    }

    /**
     * Specification used when setting service. All fields are specified as optional.
     * Only the fields which are set will be modified.<br>
     *
     */
    final public static class SetSpec implements Serializable, com.vmware.vapi.bindings.StaticStructure {
        /**
         * The CommonServiceInfo fields plus the extra string field; it has no owner_id or
         * service_type.
         */
        private static final long serialVersionUID = 1L;

        private String WORKAROUNDBUG1051473;

        private String serviceVersion;
        private List<ServiceTypes.Endpoint> serviceEndpoints;
        private Map<String,String> serviceAttributes;
        private String serviceNameResourceKey;
        private String serviceDescriptionResourceKey;
        private String serviceGroupResourceKey;
        private String serviceGroupInternalId;
        private String hostId;
        private String controlScriptPath;
        protected final StructValue __dynamicStructureFields;

        /**
         * Returns the client compatibility workaround field.<br>
         *
         * @see String
         */
        public String getWORKAROUNDBUG1051473() {
            return this.WORKAROUNDBUG1051473;
        }

        /**
         * @param WORKAROUNDBUG1051473
         * @see String
         */
        public void setWORKAROUNDBUG1051473(String WORKAROUNDBUG1051473) {
            this.WORKAROUNDBUG1051473 = WORKAROUNDBUG1051473;
        }

        /**
         * Returns version of this service.<br>
         *
         * @see String
         */
        public String getServiceVersion() {
            return this.serviceVersion;
        }

        /**
         * @param serviceVersion
         * @see String
         */
        public void setServiceVersion(String serviceVersion) {
            this.serviceVersion = serviceVersion;
        }

        /**
         * Returns list of supported endpoints.<br>
         *
         * The parameter will contain a non-empty <tt>List</tt>.
         * @see ServiceTypes.Endpoint
         */
        public List<ServiceTypes.Endpoint> getServiceEndpoints() {
            return this.serviceEndpoints;
        }

        /**
         * @param serviceEndpoints
         * @see ServiceTypes.Endpoint
         */
        public void setServiceEndpoints(List<ServiceTypes.Endpoint> serviceEndpoints) {
            this.serviceEndpoints = serviceEndpoints;
        }

        /**
         * Returns attributes specified by this service. Example of such attributes may
         * provide some conditions, which will be used by the clients to take a
         * decision about whether the service will be used.<br>
         *
         * The parameter will contain a non-empty <tt>Map</tt>. All key elements of this
         * <tt>Map</tt> will be non-null.
         * @see String
         * @see String
         */
        public Map<String,String> getServiceAttributes() {
            return this.serviceAttributes;
        }

        /**
         * @param serviceAttributes
         * @see String
         * @see String
         */
        public void setServiceAttributes(Map<String,String> serviceAttributes) {
            this.serviceAttributes = serviceAttributes;
        }

        /**
         * Returns service name resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceNameResourceKey() {
            return this.serviceNameResourceKey;
        }

        /**
         * @param serviceNameResourceKey
         * @see String
         */
        public void setServiceNameResourceKey(String serviceNameResourceKey) {
            this.serviceNameResourceKey = serviceNameResourceKey;
        }

        /**
         * Returns service description resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceDescriptionResourceKey() {
            return this.serviceDescriptionResourceKey;
        }

        /**
         * @param serviceDescriptionResourceKey
         * @see String
         */
        public void setServiceDescriptionResourceKey(String serviceDescriptionResourceKey) {
            this.serviceDescriptionResourceKey = serviceDescriptionResourceKey;
        }

        /**
         * Return service group name resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceGroupResourceKey() {
            return this.serviceGroupResourceKey;
        }

        /**
         * @param serviceGroupResourceKey
         * @see String
         */
        public void setServiceGroupResourceKey(String serviceGroupResourceKey) {
            this.serviceGroupResourceKey = serviceGroupResourceKey;
        }

        /**
         * Returns Service group internal id. Services with the same host_id,
         * service_type and owner_id will belong to one service group.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceGroupInternalId() {
            return this.serviceGroupInternalId;
        }

        /**
         * @param serviceGroupInternalId
         * @see String
         */
        public void setServiceGroupInternalId(String serviceGroupInternalId) {
            this.serviceGroupInternalId = serviceGroupInternalId;
        }

        /**
         * Returns ID of a host within a site of the LDU. For services registered at site level this field is not populated.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getHostId() {
            return this.hostId;
        }

        /**
         * @param hostId
         * @see String
         */
        public void setHostId(String hostId) {
            this.hostId = hostId;
        }

        /**
         * Returns path to the start-up script of this service.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getControlScriptPath() {
            return this.controlScriptPath;
        }

        /**
         * @param controlScriptPath
         * @see String
         */
        public void setControlScriptPath(String controlScriptPath) {
            this.controlScriptPath = controlScriptPath;
        }
        /**
         * Returns the type definition for this class
         */
        @Override
        public com.vmware.vapi.bindings.type.StructType _getType() {
            return ServiceDefinitions.setSpec;
        }

        /**
         * Returns the dataValue representation of this class
         */
        @Override
        public com.vmware.vapi.data.StructValue _getDataValue() {
            // Same scheme as in CommonServiceInfo: copy of the dynamic fields, with static fields
            // written over it.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // Key keeps the underscores that the Java field name drops, and it must match
            // ServiceDefinitions.setSpec. Every field is written on each call, set or not.
            structValue.setField("WORKAROUND_BUG_1051473",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.WORKAROUNDBUG1051473, _getType().getField("WORKAROUND_BUG_1051473")));
            structValue.setField("service_version",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceVersion, _getType().getField("service_version")));
            structValue.setField("service_endpoints",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceEndpoints, _getType().getField("service_endpoints")));
            structValue.setField("service_attributes",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceAttributes, _getType().getField("service_attributes")));
            structValue.setField("service_name_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceNameResourceKey, _getType().getField("service_name_resource_key")));
            structValue.setField("service_description_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceDescriptionResourceKey, _getType().getField("service_description_resource_key")));
            structValue.setField("service_group_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceGroupResourceKey, _getType().getField("service_group_resource_key")));
            structValue.setField("service_group_internal_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceGroupInternalId, _getType().getField("service_group_internal_id")));
            structValue.setField("host_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.hostId, _getType().getField("host_id")));
            structValue.setField("control_script_path",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.controlScriptPath, _getType().getField("control_script_path")));
        }

        /**
         * Validates this object
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Checks the equality of the argument and this object
         */
        @Override
        public boolean equals(Object obj) {
            return  com.vmware.vapi.internal.bindings.BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this object
         */
        @Override
        public int hashCode() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.computeHashCode(this);
        }

        /**
         * String representation of the object
         */
        @Override public String toString() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return true if this object is assignable to the specified class type
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends com.vmware.vapi.bindings.Structure> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return this object converted to a subclass type
         */
        @Override
        public <T extends com.vmware.vapi.bindings.Structure> T _convertTo(Class<T> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertTo(this, clazz);
        }

        /**
         * @param fieldName the name of the dynamic field to set
         * @param fieldValue the field value to set
         */
        @Override
        public void _setDynamicField(String fieldName, com.vmware.vapi.data.DataValue fieldValue) {
            // Static field names are refused so that they cannot shadow the setters' values.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure contains static field with name " + fieldName);
            } else {
                __dynamicStructureFields.setField(fieldName, fieldValue);
            }
        }

        /**
         * @param fieldName the name of the dynamic field whose value is required
         * @return the value of the required field
         */
        @Override
        public com.vmware.vapi.data.DataValue _getDynamicField(String fieldName) {
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure doesn't contain dynamic field with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        /**
         * @return the set of all field names whose values are populated
         */
        @Override
        public java.util.Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }


        public static com.vmware.vapi.bindings.type.StructType _getClassType() {
            return ServiceDefinitions.setSpec;
        }

        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Special worker method used by static standalone structure to create instances of
         * ServiceTypes.SetSpec
         */
        public static SetSpec _newInstance(StructValue structValue) {
            // The static fields are not read from the struct; the getters return null until set.
            return new SetSpec(structValue);
        }

        /**
         * Protected constructor to be used during creation of StructValue
         */
        protected SetSpec (StructValue __dynamicStructureFields) {
            // Null is rejected with IllegalArgumentException; a non-null struct is kept by
            // reference.
            org.apache.commons.lang.Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * Public constructor used to initialize an instance of the static structure
         * ServiceTypes.SetSpec with an empty StructValue
         */
        public SetSpec() {
            this(createEmptyStructValue());
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ServiceDefinitions.setSpec.getName());
        }

        /**
         * Holder for static {@link SetSpec} structure.<br>
         *
         */
        public final static class Builder {

            private String WORKAROUNDBUG1051473;

            private String serviceVersion;
            private List<ServiceTypes.Endpoint> serviceEndpoints;
            private Map<String,String> serviceAttributes;
            private String serviceNameResourceKey;
            private String serviceDescriptionResourceKey;
            private String serviceGroupResourceKey;
            private String serviceGroupInternalId;
            private String hostId;
            private String controlScriptPath;

            /**
             * @param serviceVersion serviceVersion (required)
             * @param serviceEndpoints serviceEndpoints (required)
             * @param serviceAttributes serviceAttributes (required)
             * @see String
             * @see java.util.List
             * @see String
             * @see String
             */
            public Builder(String serviceVersion, List<ServiceTypes.Endpoint> serviceEndpoints, Map<String,String> serviceAttributes) {
                // The three constructor values are stored as given, with no null check, and the
                // list and map are held by reference.
                this.serviceVersion = serviceVersion;
                this.serviceEndpoints = serviceEndpoints;
                this.serviceAttributes = serviceAttributes;
            }

            /**
             * @param WORKAROUNDBUG1051473 client compatibility workaround field (optional)
             * @see String
             */
            public Builder setWORKAROUNDBUG1051473(String WORKAROUNDBUG1051473) {
                this.WORKAROUNDBUG1051473 = WORKAROUNDBUG1051473;
                return this;
            }

            /**
             * @param serviceNameResourceKey serviceNameResourceKey (optional)
             * @see String
             */
            public Builder setServiceNameResourceKey(String serviceNameResourceKey) {
                this.serviceNameResourceKey = serviceNameResourceKey;
                return this;
            }

            /**
             * @param serviceDescriptionResourceKey serviceDescriptionResourceKey (optional)
             * @see String
             */
            public Builder setServiceDescriptionResourceKey(String serviceDescriptionResourceKey) {
                this.serviceDescriptionResourceKey = serviceDescriptionResourceKey;
                return this;
            }

            /**
             * @param serviceGroupResourceKey serviceGroupResourceKey (optional)
             * @see String
             */
            public Builder setServiceGroupResourceKey(String serviceGroupResourceKey) {
                this.serviceGroupResourceKey = serviceGroupResourceKey;
                return this;
            }

            /**
             * @param serviceGroupInternalId serviceGroupInternalId (optional)
             * @see String
             */
            public Builder setServiceGroupInternalId(String serviceGroupInternalId) {
                this.serviceGroupInternalId = serviceGroupInternalId;
                return this;
            }

            /**
             * @param hostId hostId (optional)
             * @see String
             */
            public Builder setHostId(String hostId) {
                this.hostId = hostId;
                return this;
            }

            /**
             * @param controlScriptPath controlScriptPath (optional)
             * @see String
             */
            public Builder setControlScriptPath(String controlScriptPath) {
                this.controlScriptPath = controlScriptPath;
                return this;
            }

            /**
             * Builds an instance of {@link SetSpec}
             */
            public SetSpec build() {
                // Each call makes a new SetSpec sharing the builder's list and map.
                SetSpec result = new SetSpec();
                result.setWORKAROUNDBUG1051473(this.WORKAROUNDBUG1051473);
                result.setServiceVersion(this.serviceVersion);
                result.setServiceEndpoints(this.serviceEndpoints);
                result.setServiceAttributes(this.serviceAttributes);
                result.setServiceNameResourceKey(this.serviceNameResourceKey);
                result.setServiceDescriptionResourceKey(this.serviceDescriptionResourceKey);
                result.setServiceGroupResourceKey(this.serviceGroupResourceKey);
                result.setServiceGroupInternalId(this.serviceGroupInternalId);
                result.setHostId(this.hostId);
                result.setControlScriptPath(this.controlScriptPath);
                return result;
            }
        }
    }

    /**
     * Service Information.<br>
     *
     */
    final public static class Info implements Serializable, com.vmware.vapi.bindings.StaticStructure {
        /**
         * The CreateSpec fields without the extra string field, plus container_type and
         * container_id in front.
         */
        private static final long serialVersionUID = 1L;
        /**
         * An open enumeration: besides SITE and LDU it may carry any other name, for which
         * isUnknown() is true.
         */
        private ServiceTypes.Info.ContainerType containerType;
        private String containerId;
        private String serviceVersion;
        private List<ServiceTypes.Endpoint> serviceEndpoints;
        private Map<String,String> serviceAttributes;
        private String serviceNameResourceKey;
        private String serviceDescriptionResourceKey;
        private String serviceGroupResourceKey;
        private String serviceGroupInternalId;
        private String hostId;
        private String controlScriptPath;
        private String ownerId;
        private ServiceTypes.ServiceType serviceType;
        protected final StructValue __dynamicStructureFields;

        /**
         * Returns container type.<br>
         *
         * @see ServiceTypes.Info.ContainerType
         */
        public ServiceTypes.Info.ContainerType getContainerType() {
            return this.containerType;
        }

        /**
         * @param containerType
         * @see ServiceTypes.Info.ContainerType
         */
        public void setContainerType(ServiceTypes.Info.ContainerType containerType) {
            this.containerType = containerType;
        }

        /**
         * Returns container id.<br>
         *
         * @see String
         */
        public String getContainerId() {
            return this.containerId;
        }

        /**
         * @param containerId
         * @see String
         */
        public void setContainerId(String containerId) {
            this.containerId = containerId;
        }

        /**
         * Returns version of this service.<br>
         *
         * @see String
         */
        public String getServiceVersion() {
            return this.serviceVersion;
        }

        /**
         * @param serviceVersion
         * @see String
         */
        public void setServiceVersion(String serviceVersion) {
            this.serviceVersion = serviceVersion;
        }

        /**
         * Returns list of supported endpoints.<br>
         *
         * The parameter will contain a non-empty <tt>List</tt>.
         * @see ServiceTypes.Endpoint
         */
        public List<ServiceTypes.Endpoint> getServiceEndpoints() {
            return this.serviceEndpoints;
        }

        /**
         * @param serviceEndpoints
         * @see ServiceTypes.Endpoint
         */
        public void setServiceEndpoints(List<ServiceTypes.Endpoint> serviceEndpoints) {
            this.serviceEndpoints = serviceEndpoints;
        }

        /**
         * Returns attributes specified by this service. Example of such attributes may
         * provide some conditions, which will be used by the clients to take a
         * decision about whether the service will be used.<br>
         *
         * The parameter will contain a non-empty <tt>Map</tt>. All key elements of this
         * <tt>Map</tt> will be non-null.
         * @see String
         * @see String
         */
        public Map<String,String> getServiceAttributes() {
            return this.serviceAttributes;
        }

        /**
         * @param serviceAttributes
         * @see String
         * @see String
         */
        public void setServiceAttributes(Map<String,String> serviceAttributes) {
            this.serviceAttributes = serviceAttributes;
        }

        /**
         * Returns service name resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceNameResourceKey() {
            return this.serviceNameResourceKey;
        }

        /**
         * @param serviceNameResourceKey
         * @see String
         */
        public void setServiceNameResourceKey(String serviceNameResourceKey) {
            this.serviceNameResourceKey = serviceNameResourceKey;
        }

        /**
         * Returns service description resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceDescriptionResourceKey() {
            return this.serviceDescriptionResourceKey;
        }

        /**
         * @param serviceDescriptionResourceKey
         * @see String
         */
        public void setServiceDescriptionResourceKey(String serviceDescriptionResourceKey) {
            this.serviceDescriptionResourceKey = serviceDescriptionResourceKey;
        }

        /**
         * Return service group name resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceGroupResourceKey() {
            return this.serviceGroupResourceKey;
        }

        /**
         * @param serviceGroupResourceKey
         * @see String
         */
        public void setServiceGroupResourceKey(String serviceGroupResourceKey) {
            this.serviceGroupResourceKey = serviceGroupResourceKey;
        }

        /**
         * Returns Service group internal id. Services with the same host_id,
         * service_type and owner_id will belong to one service group.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceGroupInternalId() {
            return this.serviceGroupInternalId;
        }

        /**
         * @param serviceGroupInternalId
         * @see String
         */
        public void setServiceGroupInternalId(String serviceGroupInternalId) {
            this.serviceGroupInternalId = serviceGroupInternalId;
        }

        /**
         * Returns ID of a host within a site of the LDU. For services registered at site level this field is not populated.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getHostId() {
            return this.hostId;
        }

        /**
         * @param hostId
         * @see String
         */
        public void setHostId(String hostId) {
            this.hostId = hostId;
        }

        /**
         * Returns path to the start-up script of this service.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getControlScriptPath() {
            return this.controlScriptPath;
        }

        /**
         * @param controlScriptPath
         * @see String
         */
        public void setControlScriptPath(String controlScriptPath) {
            this.controlScriptPath = controlScriptPath;
        }

        /**
         * Returns owner ID.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getOwnerId() {
            return this.ownerId;
        }

        /**
         * @param ownerId
         * @see String
         */
        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        /**
         * Returns type of this service.<br>
         *
         * @see ServiceTypes.ServiceType
         */
        public ServiceTypes.ServiceType getServiceType() {
            return this.serviceType;
        }

        /**
         * @param serviceType
         * @see ServiceTypes.ServiceType
         */
        public void setServiceType(ServiceTypes.ServiceType serviceType) {
            this.serviceType = serviceType;
        }
        /**
         * Returns the type definition for this class
         */
        @Override
        public com.vmware.vapi.bindings.type.StructType _getType() {
            return ServiceDefinitions.info;
        }

        /**
         * Returns the dataValue representation of this class
         */
        @Override
        public com.vmware.vapi.data.StructValue _getDataValue() {
            // Same scheme as in CommonServiceInfo: copy of the dynamic fields, with static fields
            // written over it.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // Keys must match the field names of ServiceDefinitions.info.
            structValue.setField("container_type",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.containerType, _getType().getField("container_type")));
            structValue.setField("container_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.containerId, _getType().getField("container_id")));
            structValue.setField("service_version",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceVersion, _getType().getField("service_version")));
            structValue.setField("service_endpoints",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceEndpoints, _getType().getField("service_endpoints")));
            structValue.setField("service_attributes",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceAttributes, _getType().getField("service_attributes")));
            structValue.setField("service_name_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceNameResourceKey, _getType().getField("service_name_resource_key")));
            structValue.setField("service_description_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceDescriptionResourceKey, _getType().getField("service_description_resource_key")));
            structValue.setField("service_group_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceGroupResourceKey, _getType().getField("service_group_resource_key")));
            structValue.setField("service_group_internal_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceGroupInternalId, _getType().getField("service_group_internal_id")));
            structValue.setField("host_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.hostId, _getType().getField("host_id")));
            structValue.setField("control_script_path",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.controlScriptPath, _getType().getField("control_script_path")));
            structValue.setField("owner_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.ownerId, _getType().getField("owner_id")));
            structValue.setField("service_type",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceType, _getType().getField("service_type")));
        }

        /**
         * Validates this object
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Checks the equality of the argument and this object
         */
        @Override
        public boolean equals(Object obj) {
            return  com.vmware.vapi.internal.bindings.BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this object
         */
        @Override
        public int hashCode() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.computeHashCode(this);
        }

        /**
         * String representation of the object
         */
        @Override public String toString() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return true if this object is assignable to the specified class type
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends com.vmware.vapi.bindings.Structure> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return this object converted to a subclass type
         */
        @Override
        public <T extends com.vmware.vapi.bindings.Structure> T _convertTo(Class<T> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertTo(this, clazz);
        }

        /**
         * @param fieldName the name of the dynamic field to set
         * @param fieldValue the field value to set
         */
        @Override
        public void _setDynamicField(String fieldName, com.vmware.vapi.data.DataValue fieldValue) {
            // Static field names are refused so that they cannot shadow the setters' values.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure contains static field with name " + fieldName);
            } else {
                __dynamicStructureFields.setField(fieldName, fieldValue);
            }
        }

        /**
         * @param fieldName the name of the dynamic field whose value is required
         * @return the value of the required field
         */
        @Override
        public com.vmware.vapi.data.DataValue _getDynamicField(String fieldName) {
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure doesn't contain dynamic field with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        /**
         * @return the set of all field names whose values are populated
         */
        @Override
        public java.util.Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }


        public static com.vmware.vapi.bindings.type.StructType _getClassType() {
            return ServiceDefinitions.info;
        }

        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Special worker method used by static standalone structure to create instances of
         * ServiceTypes.Info
         */
        public static Info _newInstance(StructValue structValue) {
            // The static fields are not read from the struct; the getters return null until set.
            return new Info(structValue);
        }

        /**
         * Protected constructor to be used during creation of StructValue
         */
        protected Info (StructValue __dynamicStructureFields) {
            // Null is rejected with IllegalArgumentException; a non-null struct is kept by
            // reference.
            org.apache.commons.lang.Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * Public constructor used to initialize an instance of the static structure
         * ServiceTypes.Info with an empty StructValue
         */
        public Info() {
            this(createEmptyStructValue());
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ServiceDefinitions.info.getName());
        }

        /**
         * Possible values of the {@link Info} structure's container_type field.<br>
         *
         */
        final public static class ContainerType extends ApiEnumeration<ContainerType> {
            /**
             * Values mirrors the predefined constants plus _UNKNOWN, for use in switch statements.
             * A new constant needs an entry here, a static field and a place in $VALUES, or
             * valueOf and getEnumValue will disagree about it.
             */
            public enum Values {
                SITE, 
                LDU, 
                _UNKNOWN
            }
            public static final ContainerType SITE = new ContainerType("SITE");
            public static final ContainerType LDU = new ContainerType("LDU");
            /**
             * Fixed at 1; changing it stops instances serialized with the current value from being
             * read back.
             */
            private static final long serialVersionUID = 1L;
    
            /**
             * Static initializers run in source order, so SITE and LDU must stay declared above
             * this array. Moved below it, the array and the name map built from it would hold
             * nulls.
             */
            private static final ContainerType[] $VALUES = { ContainerType.SITE, ContainerType.LDU };
            private static final java.util.Map<String, ContainerType> $NAME_TO_VALUE_MAP =
                ApiEnumeration.buildNameMap(ContainerType.$VALUES);
    
            private ContainerType() {
                super(Values._UNKNOWN.name());
            }
    
            private ContainerType(String name) {
                super(name);
            }

            /**
             * Returns a clone, so callers cannot overwrite the shared constants array. Unknown
             * values made by valueOf never appear in it.
             */
            public static ContainerType[] values() {
                return $VALUES.clone();
            }

            /**
             * Open enumeration: a name outside the predefined set does not fail but yields a value
             * carrying that name. For example, valueOf("SITE") returns the SITE constant itself,
             * while valueOf("OTHER") returns a new ContainerType named "OTHER" whose
             * getEnumValue() is _UNKNOWN. Identity with == holds only for SITE and LDU.
             */
            public static ContainerType valueOf(String name) {
                // A null name is rejected here with NullPointerException rather than being wrapped
                // as an unknown value.
                if (name == null) {
                    throw new NullPointerException();
                }
                final ContainerType predefined = $NAME_TO_VALUE_MAP.get(name);
                if (predefined != null) {
                    return predefined;
                }
                // No caching: two calls with the same unknown name give two distinct objects.
                return new ContainerType(name);
            }
    
            /**
             * True for every name other than SITE and LDU, including names that differ only in
             * case, because the Values lookup below is case-sensitive.
             */
            public boolean isUnknown() {
                return getEnumValue() == Values._UNKNOWN;
            }
    
            public Values getEnumValue() {
                // Values.valueOf throws IllegalArgumentException for a name it does not know. That
                // exception is caught and mapped to _UNKNOWN, so callers never see it.
                try {
                    return Values.valueOf(this.name());
                }
                catch (IllegalArgumentException ex) {
                    return Values._UNKNOWN;
                }
            }
    
            /**
             * Java serialization calls this after reading an instance. It swaps a deserialized
             * SITE or LDU for the shared constant so that == against the constants keeps working.
             * Any other name comes back as a new instance.
             */
            private Object readResolve() {
                return valueOf(this.name());
            }
        }
    
        /**
         * Holder for static {@link Info} structure.<br>
         *
         */
        public final static class Builder {
            private ServiceTypes.Info.ContainerType containerType;
            private String containerId;
            private String serviceVersion;
            private List<ServiceTypes.Endpoint> serviceEndpoints;
            private Map<String,String> serviceAttributes;
            private String serviceNameResourceKey;
            private String serviceDescriptionResourceKey;
            private String serviceGroupResourceKey;
            private String serviceGroupInternalId;
            private String hostId;
            private String controlScriptPath;
            private String ownerId;
            private ServiceTypes.ServiceType serviceType;

            /**
             * @param containerType containerType (required)
             * @param containerId containerId (required)
             * @param serviceVersion serviceVersion (required)
             * @param serviceEndpoints serviceEndpoints (required)
             * @param serviceAttributes serviceAttributes (required)
             * @param ownerId ownerId (required)
             * @param serviceType serviceType (required)
             * @see ServiceTypes.Info.ContainerType
             * @see String
             * @see String
             * @see java.util.List
             * @see String
             * @see String
             * @see ServiceTypes.ServiceType
             */
            public Builder(ServiceTypes.Info.ContainerType containerType, String containerId, String serviceVersion, List<ServiceTypes.Endpoint> serviceEndpoints, Map<String,String> serviceAttributes, String ownerId, ServiceTypes.ServiceType serviceType) {
                // Seven required values, none checked for null; the list and map are held by
                // reference.
                this.containerType = containerType;
                this.containerId = containerId;
                this.serviceVersion = serviceVersion;
                this.serviceEndpoints = serviceEndpoints;
                this.serviceAttributes = serviceAttributes;
                this.ownerId = ownerId;
                this.serviceType = serviceType;
            }

            /**
             * @param serviceNameResourceKey serviceNameResourceKey (optional)
             * @see String
             */
            public Builder setServiceNameResourceKey(String serviceNameResourceKey) {
                this.serviceNameResourceKey = serviceNameResourceKey;
                return this;
            }

            /**
             * @param serviceDescriptionResourceKey serviceDescriptionResourceKey (optional)
             * @see String
             */
            public Builder setServiceDescriptionResourceKey(String serviceDescriptionResourceKey) {
                this.serviceDescriptionResourceKey = serviceDescriptionResourceKey;
                return this;
            }

            /**
             * @param serviceGroupResourceKey serviceGroupResourceKey (optional)
             * @see String
             */
            public Builder setServiceGroupResourceKey(String serviceGroupResourceKey) {
                this.serviceGroupResourceKey = serviceGroupResourceKey;
                return this;
            }

            /**
             * @param serviceGroupInternalId serviceGroupInternalId (optional)
             * @see String
             */
            public Builder setServiceGroupInternalId(String serviceGroupInternalId) {
                this.serviceGroupInternalId = serviceGroupInternalId;
                return this;
            }

            /**
             * @param hostId hostId (optional)
             * @see String
             */
            public Builder setHostId(String hostId) {
                this.hostId = hostId;
                return this;
            }

            /**
             * @param controlScriptPath controlScriptPath (optional)
             * @see String
             */
            public Builder setControlScriptPath(String controlScriptPath) {
                this.controlScriptPath = controlScriptPath;
                return this;
            }

            /**
             * Builds an instance of {@link Info}
             */
            public Info build() {
                // Each call makes a new Info sharing the builder's list and map.
                Info result = new Info();
                result.setContainerType(this.containerType);
                result.setContainerId(this.containerId);
                result.setServiceVersion(this.serviceVersion);
                result.setServiceEndpoints(this.serviceEndpoints);
                result.setServiceAttributes(this.serviceAttributes);
                result.setServiceNameResourceKey(this.serviceNameResourceKey);
                result.setServiceDescriptionResourceKey(this.serviceDescriptionResourceKey);
                result.setServiceGroupResourceKey(this.serviceGroupResourceKey);
                result.setServiceGroupInternalId(this.serviceGroupInternalId);
                result.setHostId(this.hostId);
                result.setControlScriptPath(this.controlScriptPath);
                result.setOwnerId(this.ownerId);
                result.setServiceType(this.serviceType);
                return result;
            }
        }
    }

    /**
     * Search result structure.<br>
     *
     */
    final public static class SearchResult implements Serializable, com.vmware.vapi.bindings.StaticStructure {
        /**
         * The Info fields with service_id in front.
         */
        private static final long serialVersionUID = 1L;
        private String serviceId;
        private ServiceTypes.Info.ContainerType containerType;
        private String containerId;
        private String serviceVersion;
        private List<ServiceTypes.Endpoint> serviceEndpoints;
        private Map<String,String> serviceAttributes;
        private String serviceNameResourceKey;
        private String serviceDescriptionResourceKey;
        private String serviceGroupResourceKey;
        private String serviceGroupInternalId;
        private String hostId;
        private String controlScriptPath;
        private String ownerId;
        private ServiceTypes.ServiceType serviceType;
        protected final StructValue __dynamicStructureFields;

        /**
         * Returns Service ID.<br>
         *
         * @see String
         */
        public String getServiceId() {
            return this.serviceId;
        }

        /**
         * @param serviceId
         * @see String
         */
        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        /**
         * Returns Container type.<br>
         *
         * @see ServiceTypes.Info.ContainerType
         */
        public ServiceTypes.Info.ContainerType getContainerType() {
            return this.containerType;
        }

        /**
         * @param containerType
         * @see ServiceTypes.Info.ContainerType
         */
        public void setContainerType(ServiceTypes.Info.ContainerType containerType) {
            this.containerType = containerType;
        }

        /**
         * Returns Container ID.<br>
         *
         * @see String
         */
        public String getContainerId() {
            return this.containerId;
        }

        /**
         * @param containerId
         * @see String
         */
        public void setContainerId(String containerId) {
            this.containerId = containerId;
        }

        /**
         * Returns version of this service.<br>
         *
         * @see String
         */
        public String getServiceVersion() {
            return this.serviceVersion;
        }

        /**
         * @param serviceVersion
         * @see String
         */
        public void setServiceVersion(String serviceVersion) {
            this.serviceVersion = serviceVersion;
        }

        /**
         * Returns list of supported endpoints.<br>
         *
         * The parameter will contain a non-empty <tt>List</tt>.
         * @see ServiceTypes.Endpoint
         */
        public List<ServiceTypes.Endpoint> getServiceEndpoints() {
            return this.serviceEndpoints;
        }

        /**
         * @param serviceEndpoints
         * @see ServiceTypes.Endpoint
         */
        public void setServiceEndpoints(List<ServiceTypes.Endpoint> serviceEndpoints) {
            this.serviceEndpoints = serviceEndpoints;
        }

        /**
         * Returns attributes specified by this service. Example of such attributes may
         * provide some conditions, which will be used by the clients to take a
         * decision about whether the service will be used.<br>
         *
         * The parameter will contain a non-empty <tt>Map</tt>. All key elements of this
         * <tt>Map</tt> will be non-null.
         * @see String
         * @see String
         */
        public Map<String,String> getServiceAttributes() {
            return this.serviceAttributes;
        }

        /**
         * @param serviceAttributes
         * @see String
         * @see String
         */
        public void setServiceAttributes(Map<String,String> serviceAttributes) {
            this.serviceAttributes = serviceAttributes;
        }

        /**
         * Returns service name resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceNameResourceKey() {
            return this.serviceNameResourceKey;
        }

        /**
         * @param serviceNameResourceKey
         * @see String
         */
        public void setServiceNameResourceKey(String serviceNameResourceKey) {
            this.serviceNameResourceKey = serviceNameResourceKey;
        }

        /**
         * Returns service description resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceDescriptionResourceKey() {
            return this.serviceDescriptionResourceKey;
        }

        /**
         * @param serviceDescriptionResourceKey
         * @see String
         */
        public void setServiceDescriptionResourceKey(String serviceDescriptionResourceKey) {
            this.serviceDescriptionResourceKey = serviceDescriptionResourceKey;
        }

        /**
         * Return service group name resource key.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceGroupResourceKey() {
            return this.serviceGroupResourceKey;
        }

        /**
         * @param serviceGroupResourceKey
         * @see String
         */
        public void setServiceGroupResourceKey(String serviceGroupResourceKey) {
            this.serviceGroupResourceKey = serviceGroupResourceKey;
        }

        /**
         * Returns Service group internal id. Services with the same host_id,
         * service_type and owner_id will belong to one service group.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getServiceGroupInternalId() {
            return this.serviceGroupInternalId;
        }

        /**
         * @param serviceGroupInternalId
         * @see String
         */
        public void setServiceGroupInternalId(String serviceGroupInternalId) {
            this.serviceGroupInternalId = serviceGroupInternalId;
        }

        /**
         * Returns ID of a host within a site of the LDU. For services registered at site level this field is not populated.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getHostId() {
            return this.hostId;
        }

        /**
         * @param hostId
         * @see String
         */
        public void setHostId(String hostId) {
            this.hostId = hostId;
        }

        /**
         * Returns path to the start-up script of this service.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getControlScriptPath() {
            return this.controlScriptPath;
        }

        /**
         * @param controlScriptPath
         * @see String
         */
        public void setControlScriptPath(String controlScriptPath) {
            this.controlScriptPath = controlScriptPath;
        }

        /**
         * Returns owner ID.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getOwnerId() {
            return this.ownerId;
        }

        /**
         * @param ownerId
         * @see String
         */
        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        /**
         * Returns type of this service.<br>
         *
         * @see ServiceTypes.ServiceType
         */
        public ServiceTypes.ServiceType getServiceType() {
            return this.serviceType;
        }

        /**
         * @param serviceType
         * @see ServiceTypes.ServiceType
         */
        public void setServiceType(ServiceTypes.ServiceType serviceType) {
            this.serviceType = serviceType;
        }
        /**
         * Returns the type definition for this class
         */
        @Override
        public com.vmware.vapi.bindings.type.StructType _getType() {
            return ServiceDefinitions.searchResult;
        }

        /**
         * Returns the dataValue representation of this class
         */
        @Override
        public com.vmware.vapi.data.StructValue _getDataValue() {
            // Same scheme as in CommonServiceInfo: copy of the dynamic fields, with static fields
            // written over it.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // Keys must match the field names of ServiceDefinitions.searchResult.
            structValue.setField("service_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceId, _getType().getField("service_id")));
            structValue.setField("container_type",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.containerType, _getType().getField("container_type")));
            structValue.setField("container_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.containerId, _getType().getField("container_id")));
            structValue.setField("service_version",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceVersion, _getType().getField("service_version")));
            structValue.setField("service_endpoints",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceEndpoints, _getType().getField("service_endpoints")));
            structValue.setField("service_attributes",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceAttributes, _getType().getField("service_attributes")));
            structValue.setField("service_name_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceNameResourceKey, _getType().getField("service_name_resource_key")));
            structValue.setField("service_description_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceDescriptionResourceKey, _getType().getField("service_description_resource_key")));
            structValue.setField("service_group_resource_key",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceGroupResourceKey, _getType().getField("service_group_resource_key")));
            structValue.setField("service_group_internal_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceGroupInternalId, _getType().getField("service_group_internal_id")));
            structValue.setField("host_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.hostId, _getType().getField("host_id")));
            structValue.setField("control_script_path",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.controlScriptPath, _getType().getField("control_script_path")));
            structValue.setField("owner_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.ownerId, _getType().getField("owner_id")));
            structValue.setField("service_type",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceType, _getType().getField("service_type")));
        }

        /**
         * Validates this object
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Checks the equality of the argument and this object
         */
        @Override
        public boolean equals(Object obj) {
            return  com.vmware.vapi.internal.bindings.BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this object
         */
        @Override
        public int hashCode() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.computeHashCode(this);
        }

        /**
         * String representation of the object
         */
        @Override public String toString() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return true if this object is assignable to the specified class type
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends com.vmware.vapi.bindings.Structure> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return this object converted to a subclass type
         */
        @Override
        public <T extends com.vmware.vapi.bindings.Structure> T _convertTo(Class<T> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertTo(this, clazz);
        }

        /**
         * @param fieldName the name of the dynamic field to set
         * @param fieldValue the field value to set
         */
        @Override
        public void _setDynamicField(String fieldName, com.vmware.vapi.data.DataValue fieldValue) {
            // Static field names are refused so that they cannot shadow the setters' values.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure contains static field with name " + fieldName);
            } else {
                __dynamicStructureFields.setField(fieldName, fieldValue);
            }
        }

        /**
         * @param fieldName the name of the dynamic field whose value is required
         * @return the value of the required field
         */
        @Override
        public com.vmware.vapi.data.DataValue _getDynamicField(String fieldName) {
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure doesn't contain dynamic field with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        /**
         * @return the set of all field names whose values are populated
         */
        @Override
        public java.util.Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }


        public static com.vmware.vapi.bindings.type.StructType _getClassType() {
            return ServiceDefinitions.searchResult;
        }

        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Special worker method used by static standalone structure to create instances of
         * ServiceTypes.SearchResult
         */
        public static SearchResult _newInstance(StructValue structValue) {
            // The static fields are not read from the struct; the getters return null until set.
            return new SearchResult(structValue);
        }

        /**
         * Protected constructor to be used during creation of StructValue
         */
        protected SearchResult (StructValue __dynamicStructureFields) {
            // Null is rejected with IllegalArgumentException; a non-null struct is kept by
            // reference.
            org.apache.commons.lang.Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * Public constructor used to initialize an instance of the static structure
         * ServiceTypes.SearchResult with an empty StructValue
         */
        public SearchResult() {
            this(createEmptyStructValue());
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ServiceDefinitions.searchResult.getName());
        }

        /**
         * Holder for static {@link SearchResult} structure.<br>
         *
         */
        public final static class Builder {
            private String serviceId;
            private ServiceTypes.Info.ContainerType containerType;
            private String containerId;
            private String serviceVersion;
            private List<ServiceTypes.Endpoint> serviceEndpoints;
            private Map<String,String> serviceAttributes;
            private String serviceNameResourceKey;
            private String serviceDescriptionResourceKey;
            private String serviceGroupResourceKey;
            private String serviceGroupInternalId;
            private String hostId;
            private String controlScriptPath;
            private String ownerId;
            private ServiceTypes.ServiceType serviceType;

            /**
             * @param serviceId serviceId (required)
             * @param containerType containerType (required)
             * @param containerId containerId (required)
             * @param serviceVersion serviceVersion (required)
             * @param serviceEndpoints serviceEndpoints (required)
             * @param serviceAttributes serviceAttributes (required)
             * @param ownerId ownerId (required)
             * @param serviceType serviceType (required)
             * @see String
             * @see ServiceTypes.Info.ContainerType
             * @see String
             * @see String
             * @see java.util.List
             * @see String
             * @see String
             * @see ServiceTypes.ServiceType
             */
            public Builder(String serviceId, ServiceTypes.Info.ContainerType containerType, String containerId, String serviceVersion, List<ServiceTypes.Endpoint> serviceEndpoints, Map<String,String> serviceAttributes, String ownerId, ServiceTypes.ServiceType serviceType) {
                // Eight required values, none checked for null; the list and map are held by
                // reference.
                this.serviceId = serviceId;
                this.containerType = containerType;
                this.containerId = containerId;
                this.serviceVersion = serviceVersion;
                this.serviceEndpoints = serviceEndpoints;
                this.serviceAttributes = serviceAttributes;
                this.ownerId = ownerId;
                this.serviceType = serviceType;
            }

            /**
             * @param serviceNameResourceKey serviceNameResourceKey (optional)
             * @see String
             */
            public Builder setServiceNameResourceKey(String serviceNameResourceKey) {
                this.serviceNameResourceKey = serviceNameResourceKey;
                return this;
            }

            /**
             * @param serviceDescriptionResourceKey serviceDescriptionResourceKey (optional)
             * @see String
             */
            public Builder setServiceDescriptionResourceKey(String serviceDescriptionResourceKey) {
                this.serviceDescriptionResourceKey = serviceDescriptionResourceKey;
                return this;
            }

            /**
             * @param serviceGroupResourceKey serviceGroupResourceKey (optional)
             * @see String
             */
            public Builder setServiceGroupResourceKey(String serviceGroupResourceKey) {
                this.serviceGroupResourceKey = serviceGroupResourceKey;
                return this;
            }

            /**
             * @param serviceGroupInternalId serviceGroupInternalId (optional)
             * @see String
             */
            public Builder setServiceGroupInternalId(String serviceGroupInternalId) {
                this.serviceGroupInternalId = serviceGroupInternalId;
                return this;
            }

            /**
             * @param hostId hostId (optional)
             * @see String
             */
            public Builder setHostId(String hostId) {
                this.hostId = hostId;
                return this;
            }

            /**
             * @param controlScriptPath controlScriptPath (optional)
             * @see String
             */
            public Builder setControlScriptPath(String controlScriptPath) {
                this.controlScriptPath = controlScriptPath;
                return this;
            }

            /**
             * Builds an instance of {@link SearchResult}
             */
            public SearchResult build() {
                // Each call makes a new SearchResult sharing the builder's list and map.
                SearchResult result = new SearchResult();
                result.setServiceId(this.serviceId);
                result.setContainerType(this.containerType);
                result.setContainerId(this.containerId);
                result.setServiceVersion(this.serviceVersion);
                result.setServiceEndpoints(this.serviceEndpoints);
                result.setServiceAttributes(this.serviceAttributes);
                result.setServiceNameResourceKey(this.serviceNameResourceKey);
                result.setServiceDescriptionResourceKey(this.serviceDescriptionResourceKey);
                result.setServiceGroupResourceKey(this.serviceGroupResourceKey);
                result.setServiceGroupInternalId(this.serviceGroupInternalId);
                result.setHostId(this.hostId);
                result.setControlScriptPath(this.controlScriptPath);
                result.setOwnerId(this.ownerId);
                result.setServiceType(this.serviceType);
                return result;
            }
        }
    }

    /**
     * Type representing a service instance.<br>
     *
     */
    final public static class ServiceType implements Serializable, com.vmware.vapi.bindings.StaticStructure {
        /**
         * A product and type pair nested inside the service structures and used by Filter as a
         * search criterion. Both parts are free strings.
         */
        private static final long serialVersionUID = 1L;
        private String product;
        private String type;
        protected final StructValue __dynamicStructureFields;

        /**
         * Returns product, example: com.vmware.cs
         *
         * @see String
         */
        public String getProduct() {
            return this.product;
        }

        /**
         * @param product
         * @see String
         */
        public void setProduct(String product) {
            this.product = product;
        }

        /**
         * Returns Service type (Discovery or Platform Service). Example: pbm
         *
         * @see String
         */
        public String getType() {
            return this.type;
        }

        /**
         * @param type
         * @see String
         */
        public void setType(String type) {
            this.type = type;
        }
        /**
         * Returns the type definition for this class
         */
        @Override
        public com.vmware.vapi.bindings.type.StructType _getType() {
            return ServiceDefinitions.serviceType;
        }

        /**
         * Returns the dataValue representation of this class
         */
        @Override
        public com.vmware.vapi.data.StructValue _getDataValue() {
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // Keys must match the field names of ServiceDefinitions.serviceType.
            structValue.setField("product",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.product, _getType().getField("product")));
            structValue.setField("type",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.type, _getType().getField("type")));
        }

        /**
         * Validates this object
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Checks the equality of the argument and this object
         */
        @Override
        public boolean equals(Object obj) {
            return  com.vmware.vapi.internal.bindings.BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this object
         */
        @Override
        public int hashCode() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.computeHashCode(this);
        }

        /**
         * String representation of the object
         */
        @Override public String toString() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return true if this object is assignable to the specified class type
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends com.vmware.vapi.bindings.Structure> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return this object converted to a subclass type
         */
        @Override
        public <T extends com.vmware.vapi.bindings.Structure> T _convertTo(Class<T> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertTo(this, clazz);
        }

        /**
         * @param fieldName the name of the dynamic field to set
         * @param fieldValue the field value to set
         */
        @Override
        public void _setDynamicField(String fieldName, com.vmware.vapi.data.DataValue fieldValue) {
            // Static field names are refused so that they cannot shadow the setters' values.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure contains static field with name " + fieldName);
            } else {
                __dynamicStructureFields.setField(fieldName, fieldValue);
            }
        }

        /**
         * @param fieldName the name of the dynamic field whose value is required
         * @return the value of the required field
         */
        @Override
        public com.vmware.vapi.data.DataValue _getDynamicField(String fieldName) {
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure doesn't contain dynamic field with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        /**
         * @return the set of all field names whose values are populated
         */
        @Override
        public java.util.Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }


        public static com.vmware.vapi.bindings.type.StructType _getClassType() {
            return ServiceDefinitions.serviceType;
        }

        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Special worker method used by static standalone structure to create instances of
         * ServiceTypes.ServiceType
         */
        public static ServiceType _newInstance(StructValue structValue) {
            // The static fields are not read from the struct; the getters return null until set.
            return new ServiceType(structValue);
        }

        /**
         * Protected constructor to be used during creation of StructValue
         */
        protected ServiceType (StructValue __dynamicStructureFields) {
            // Null is rejected with IllegalArgumentException; a non-null struct is kept by
            // reference.
            org.apache.commons.lang.Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * Public constructor used to initialize an instance of the static structure
         * ServiceTypes.ServiceType with an empty StructValue
         */
        public ServiceType() {
            this(createEmptyStructValue());
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ServiceDefinitions.serviceType.getName());
        }

        /**
         * Holder for static {@link ServiceType} structure.<br>
         *
         */
        public final static class Builder {
            private String product;
            private String type;

            /**
             * @param product product (required)
             * @param type type (required)
             * @see String
             * @see String
             */
            public Builder(String product, String type) {
                // Both values are required, yet neither is checked for null.
                this.product = product;
                this.type = type;
            }

            /**
             * Builds an instance of {@link ServiceType}
             */
            public ServiceType build() {
                ServiceType result = new ServiceType();
                result.setProduct(this.product);
                result.setType(this.type);
                return result;
            }
        }
    }

    /**
     * An endpoint is a URL with an associated protocol descriptor: vmomi, http,
     * wsTrust, ssl.<br>
     *
     */
    final public static class Endpoint implements Serializable, com.vmware.vapi.bindings.StaticStructure {
        /**
         * A single endpoint of a service. The url is a java.net.URI, so a malformed address fails
         * when the URI is built, before it reaches this object.
         */
        private static final long serialVersionUID = 1L;
        private URI url;
        private ServiceTypes.EndpointType endpointType;
        /**
         * Each certificate is a raw byte array. The list and its arrays are held by reference, so
         * changing them after setSslTrust changes this endpoint.
         */
        private List<byte[]> sslTrust;
        private Map<String,String> endpointAttributes;
        protected final StructValue __dynamicStructureFields;

        /**
         * Returns endpoint resource URL.<br>
         *
         * @see URI
         */
        public URI getUrl() {
            return this.url;
        }

        /**
         * @param url
         * @see URI
         */
        public void setUrl(URI url) {
            this.url = url;
        }

        /**
         * Returns endpoint protocol/type descriptor<br>
         *
         * @see ServiceTypes.EndpointType
         */
        public ServiceTypes.EndpointType getEndpointType() {
            return this.endpointType;
        }

        /**
         * @param endpointType
         * @see ServiceTypes.EndpointType
         */
        public void setEndpointType(ServiceTypes.EndpointType endpointType) {
            this.endpointType = endpointType;
        }

        /**
         * Returns For SSL protocol: Repository of the server certificate. For
         * wsTrust protocol: Repository of trusted certificates.<br>
         *
         * For more information you can check the SSL specifications.<br>
         *
         * The parameter will contain a non-empty <tt>List</tt>.
         * @see byte
         */
        public List<byte[]> getSslTrust() {
            return this.sslTrust;
        }

        /**
         * @param sslTrust
         * @see byte
         */
        public void setSslTrust(List<byte[]> sslTrust) {
            // Stores the caller's list itself, not a copy.
            this.sslTrust = sslTrust;
        }

        /**
         * Returns attributes specified by this service. Example of such attributes may
         * provide some conditions, which will be used by the clients to take a
         * decision about whether the service will be used.<br>
         *
         * The parameter will contain a non-empty <tt>Map</tt>. All key elements of this
         * <tt>Map</tt> will be non-null.
         * @see String
         * @see String
         */
        public Map<String,String> getEndpointAttributes() {
            return this.endpointAttributes;
        }

        /**
         * @param endpointAttributes
         * @see String
         * @see String
         */
        public void setEndpointAttributes(Map<String,String> endpointAttributes) {
            this.endpointAttributes = endpointAttributes;
        }
        /**
         * Returns the type definition for this class
         */
        @Override
        public com.vmware.vapi.bindings.type.StructType _getType() {
            return ServiceDefinitions.endpoint;
        }

        /**
         * Returns the dataValue representation of this class
         */
        @Override
        public com.vmware.vapi.data.StructValue _getDataValue() {
            // Same scheme as in CommonServiceInfo: copy of the dynamic fields, with static fields
            // written over it.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // Keys must match the field names of ServiceDefinitions.endpoint.
            structValue.setField("url",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.url, _getType().getField("url")));
            structValue.setField("endpoint_type",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.endpointType, _getType().getField("endpoint_type")));
            structValue.setField("ssl_trust",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.sslTrust, _getType().getField("ssl_trust")));
            structValue.setField("endpoint_attributes",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.endpointAttributes, _getType().getField("endpoint_attributes")));
        }

        /**
         * Validates this object
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Checks the equality of the argument and this object
         */
        @Override
        public boolean equals(Object obj) {
            return  com.vmware.vapi.internal.bindings.BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this object
         */
        @Override
        public int hashCode() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.computeHashCode(this);
        }

        /**
         * String representation of the object
         */
        @Override public String toString() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return true if this object is assignable to the specified class type
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends com.vmware.vapi.bindings.Structure> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return this object converted to a subclass type
         */
        @Override
        public <T extends com.vmware.vapi.bindings.Structure> T _convertTo(Class<T> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertTo(this, clazz);
        }

        /**
         * @param fieldName the name of the dynamic field to set
         * @param fieldValue the field value to set
         */
        @Override
        public void _setDynamicField(String fieldName, com.vmware.vapi.data.DataValue fieldValue) {
            // Static field names are refused so that they cannot shadow the setters' values.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure contains static field with name " + fieldName);
            } else {
                __dynamicStructureFields.setField(fieldName, fieldValue);
            }
        }

        /**
         * @param fieldName the name of the dynamic field whose value is required
         * @return the value of the required field
         */
        @Override
        public com.vmware.vapi.data.DataValue _getDynamicField(String fieldName) {
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure doesn't contain dynamic field with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        /**
         * @return the set of all field names whose values are populated
         */
        @Override
        public java.util.Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }


        public static com.vmware.vapi.bindings.type.StructType _getClassType() {
            return ServiceDefinitions.endpoint;
        }

        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Special worker method used by static standalone structure to create instances of
         * ServiceTypes.Endpoint
         */
        public static Endpoint _newInstance(StructValue structValue) {
            // The static fields are not read from the struct; the getters return null until set.
            return new Endpoint(structValue);
        }

        /**
         * Protected constructor to be used during creation of StructValue
         */
        protected Endpoint (StructValue __dynamicStructureFields) {
            // Null is rejected with IllegalArgumentException; a non-null struct is kept by
            // reference.
            org.apache.commons.lang.Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * Public constructor used to initialize an instance of the static structure
         * ServiceTypes.Endpoint with an empty StructValue
         */
        public Endpoint() {
            this(createEmptyStructValue());
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ServiceDefinitions.endpoint.getName());
        }

        /**
         * Holder for static {@link Endpoint} structure.<br>
         *
         */
        public final static class Builder {
            private URI url;
            private ServiceTypes.EndpointType endpointType;
            private List<byte[]> sslTrust;
            private Map<String,String> endpointAttributes;

            /**
             * @param url url (required)
             * @param endpointType endpointType (required)
             * @param sslTrust sslTrust (required)
             * @param endpointAttributes endpointAttributes (required)
             * @see URI
             * @see ServiceTypes.EndpointType
             * @see java.util.List
             * @see byte
             * @see String
             * @see String
             */
            public Builder(URI url, ServiceTypes.EndpointType endpointType, List<byte[]> sslTrust, Map<String,String> endpointAttributes) {
                // All four values are required, none is checked for null, and the list and map are
                // held by reference.
                this.url = url;
                this.endpointType = endpointType;
                this.sslTrust = sslTrust;
                this.endpointAttributes = endpointAttributes;
            }

            /**
             * Builds an instance of {@link Endpoint}
             */
            public Endpoint build() {
                Endpoint result = new Endpoint();
                result.setUrl(this.url);
                result.setEndpointType(this.endpointType);
                result.setSslTrust(this.sslTrust);
                result.setEndpointAttributes(this.endpointAttributes);
                return result;
            }
        }
    }

    /**
     * Type representing an endpoint.<br>
     *
     */
    final public static class EndpointType implements Serializable, com.vmware.vapi.bindings.StaticStructure {
        /**
         * Despite its name this is a structure, not an enumeration: protocol and type are free
         * strings. The constants below are known protocol values, but setProtocol accepts any
         * string; compare against them with equals, not ==.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Vsphere service discovery protocol.
         *
         */
        public static final String VMOMI_PROTOCOL = "vmomi";

        /**
         * WS-Trust protocol.
         *
         */
        public static final String WSTRUST_PROTOCOL = "wsTrust";

        /**
         * REST protocol.
         *
         */
        public static final String REST_PROTOCOL = "rest";

        /**
         * HTTP protocol.
         *
         */
        public static final String HTTP_PROTOCOL = "http";

        /**
         * vAPI Http Json protocol.
         *
         */
        public static final String VAPI_PROTOCOL = "vapi.json.http";

        /**
         * File protocol that specifies that service resource is stored on a file system.
         *
         */
        public static final String FILE_PROTOCOL = "file";
        /**
         * Its value matches the 'unknown' that the type documentation asks for when no extra type
         * information is needed.
         */
        public static final String UNKNOWN_PROTOCOL = "unknown";
        private String protocol;
        private String type;
        protected final StructValue __dynamicStructureFields;

        /**
         * Returns Protocol. Example: vmomi, http, wstrust, rest, etc.<br>
         *
         * @see String
         */
        public String getProtocol() {
            return this.protocol;
        }

        /**
         * @param protocol
         * @see String
         */
        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        /**
         * Returns Endpoint type. This type is used to distinguish between multiple
         * instances of endpoint supported by the same protocol. For example, service
         * provides 2 different endpoints using 'vmomi' protocol: one for querying provider, and one for
         * managing provider. If there is no additional type information needed, this
         * attribute must be set to 'unknown'.<br>
         *
         * @see String
         */
        public String getType() {
            return this.type;
        }

        /**
         * @param type
         * @see String
         */
        public void setType(String type) {
            this.type = type;
        }
        /**
         * Returns the type definition for this class
         */
        @Override
        public com.vmware.vapi.bindings.type.StructType _getType() {
            return ServiceDefinitions.endpointType;
        }

        /**
         * Returns the dataValue representation of this class
         */
        @Override
        public com.vmware.vapi.data.StructValue _getDataValue() {
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // Keys must match the field names of ServiceDefinitions.endpointType.
            structValue.setField("protocol",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.protocol, _getType().getField("protocol")));
            structValue.setField("type",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.type, _getType().getField("type")));
        }

        /**
         * Validates this object
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Checks the equality of the argument and this object
         */
        @Override
        public boolean equals(Object obj) {
            return  com.vmware.vapi.internal.bindings.BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this object
         */
        @Override
        public int hashCode() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.computeHashCode(this);
        }

        /**
         * String representation of the object
         */
        @Override public String toString() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return true if this object is assignable to the specified class type
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends com.vmware.vapi.bindings.Structure> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return this object converted to a subclass type
         */
        @Override
        public <T extends com.vmware.vapi.bindings.Structure> T _convertTo(Class<T> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertTo(this, clazz);
        }

        /**
         * @param fieldName the name of the dynamic field to set
         * @param fieldValue the field value to set
         */
        @Override
        public void _setDynamicField(String fieldName, com.vmware.vapi.data.DataValue fieldValue) {
            // Static field names are refused so that they cannot shadow the setters' values.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure contains static field with name " + fieldName);
            } else {
                __dynamicStructureFields.setField(fieldName, fieldValue);
            }
        }

        /**
         * @param fieldName the name of the dynamic field whose value is required
         * @return the value of the required field
         */
        @Override
        public com.vmware.vapi.data.DataValue _getDynamicField(String fieldName) {
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure doesn't contain dynamic field with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        /**
         * @return the set of all field names whose values are populated
         */
        @Override
        public java.util.Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }


        public static com.vmware.vapi.bindings.type.StructType _getClassType() {
            return ServiceDefinitions.endpointType;
        }

        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Special worker method used by static standalone structure to create instances of
         * ServiceTypes.EndpointType
         */
        public static EndpointType _newInstance(StructValue structValue) {
            // The static fields are not read from the struct; the getters return null until set.
            return new EndpointType(structValue);
        }

        /**
         * Protected constructor to be used during creation of StructValue
         */
        protected EndpointType (StructValue __dynamicStructureFields) {
            // Null is rejected with IllegalArgumentException; a non-null struct is kept by
            // reference.
            org.apache.commons.lang.Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * Public constructor used to initialize an instance of the static structure
         * ServiceTypes.EndpointType with an empty StructValue
         */
        public EndpointType() {
            this(createEmptyStructValue());
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ServiceDefinitions.endpointType.getName());
        }

        /**
         * Holder for static {@link EndpointType} structure.<br>
         *
         */
        public final static class Builder {
            /**
             * No required arguments; a field whose setter is never called stays null in the built
             * EndpointType.
             */
            private String protocol;
            private String type;

            /**
             * @param protocol protocol
             * @see String
             */
            public Builder setProtocol(String protocol) {
                this.protocol = protocol;
                return this;
            }

            /**
             * @param type type
             * @see String
             */
            public Builder setType(String type) {
                this.type = type;
                return this;
            }

            /**
             * Builds an instance of {@link EndpointType}
             */
            public EndpointType build() {
                EndpointType result = new EndpointType();
                result.setProtocol(this.protocol);
                result.setType(this.type);
                return result;
            }
        }
    }

    /**
     * A structure containing fields to filter the registered services.<br>
     *
     */
    final public static class Filter implements Serializable, com.vmware.vapi.bindings.StaticStructure {
        /**
         * All four criteria are optional. The Builder has no required arguments, so building it
         * without setters gives a Filter with every field null.
         */
        private static final long serialVersionUID = 1L;
        private String siteId;
        private String lduId;
        private ServiceTypes.ServiceType serviceType;
        private ServiceTypes.EndpointType endpointType;
        protected final StructValue __dynamicStructureFields;

        /**
         * Returns ID of the site.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getSiteId() {
            return this.siteId;
        }

        /**
         * @param siteId
         * @see String
         */
        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }

        /**
         * Returns ID of the LDU.<br>
         *
         * The parameter will have a value if present.
         * @see String
         */
        public String getLduId() {
            return this.lduId;
        }

        /**
         * @param lduId
         * @see String
         */
        public void setLduId(String lduId) {
            this.lduId = lduId;
        }

        /**
         * Returns Service type.<br>
         *
         * The parameter will have a value if present.
         * @see ServiceTypes.ServiceType
         */
        public ServiceTypes.ServiceType getServiceType() {
            return this.serviceType;
        }

        /**
         * @param serviceType
         * @see ServiceTypes.ServiceType
         */
        public void setServiceType(ServiceTypes.ServiceType serviceType) {
            this.serviceType = serviceType;
        }

        /**
         * Returns Endpoint type.<br>
         *
         * The parameter will have a value if present.
         * @see ServiceTypes.EndpointType
         */
        public ServiceTypes.EndpointType getEndpointType() {
            return this.endpointType;
        }

        /**
         * @param endpointType
         * @see ServiceTypes.EndpointType
         */
        public void setEndpointType(ServiceTypes.EndpointType endpointType) {
            this.endpointType = endpointType;
        }
        /**
         * Returns the type definition for this class
         */
        @Override
        public com.vmware.vapi.bindings.type.StructType _getType() {
            return ServiceDefinitions.filter;
        }

        /**
         * Returns the dataValue representation of this class
         */
        @Override
        public com.vmware.vapi.data.StructValue _getDataValue() {
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // Keys must match the field names of ServiceDefinitions.filter.
            structValue.setField("site_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.siteId, _getType().getField("site_id")));
            structValue.setField("ldu_id",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.lduId, _getType().getField("ldu_id")));
            structValue.setField("service_type",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.serviceType, _getType().getField("service_type")));
            structValue.setField("endpoint_type",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(
                            this.endpointType, _getType().getField("endpoint_type")));
        }

        /**
         * Validates this object
         */
        @Override
        public void _validate() {
            _getType().validate(_getDataValue());
        }

        /**
         * Checks the equality of the argument and this object
         */
        @Override
        public boolean equals(Object obj) {
            return  com.vmware.vapi.internal.bindings.BindingsUtil.areEqual(this, obj);
        }

        /**
         * Computes the hash code of this object
         */
        @Override
        public int hashCode() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.computeHashCode(this);
        }

        /**
         * String representation of the object
         */
        @Override public String toString() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return true if this object is assignable to the specified class type
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends com.vmware.vapi.bindings.Structure> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return this object converted to a subclass type
         */
        @Override
        public <T extends com.vmware.vapi.bindings.Structure> T _convertTo(Class<T> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertTo(this, clazz);
        }

        /**
         * @param fieldName the name of the dynamic field to set
         * @param fieldValue the field value to set
         */
        @Override
        public void _setDynamicField(String fieldName, com.vmware.vapi.data.DataValue fieldValue) {
            // Static field names are refused so that they cannot shadow the setters' values.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure contains static field with name " + fieldName);
            } else {
                __dynamicStructureFields.setField(fieldName, fieldValue);
            }
        }

        /**
         * @param fieldName the name of the dynamic field whose value is required
         * @return the value of the required field
         */
        @Override
        public com.vmware.vapi.data.DataValue _getDynamicField(String fieldName) {
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                    "The structure doesn't contain dynamic field with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        /**
         * @return the set of all field names whose values are populated
         */
        @Override
        public java.util.Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }


        public static com.vmware.vapi.bindings.type.StructType _getClassType() {
            return ServiceDefinitions.filter;
        }

        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Special worker method used by static standalone structure to create instances of
         * ServiceTypes.Filter
         */
        public static Filter _newInstance(StructValue structValue) {
            // The static fields are not read from the struct; the getters return null until set.
            return new Filter(structValue);
        }

        /**
         * Protected constructor to be used during creation of StructValue
         */
        protected Filter (StructValue __dynamicStructureFields) {
            // Null is rejected with IllegalArgumentException; a non-null struct is kept by
            // reference.
            org.apache.commons.lang.Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * Public constructor used to initialize an instance of the static structure
         * ServiceTypes.Filter with an empty StructValue
         */
        public Filter() {
            this(createEmptyStructValue());
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ServiceDefinitions.filter.getName());
        }

        /**
         * Holder for static {@link Filter} structure.<br>
         *
         */
        public final static class Builder {
            private String siteId;
            private String lduId;
            private ServiceTypes.ServiceType serviceType;
            private ServiceTypes.EndpointType endpointType;

            /**
             * @param siteId siteId
             * @see String
             */
            public Builder setSiteId(String siteId) {
                this.siteId = siteId;
                return this;
            }

            /**
             * @param lduId lduId
             * @see String
             */
            public Builder setLduId(String lduId) {
                this.lduId = lduId;
                return this;
            }

            /**
             * @param serviceType serviceType
             * @see ServiceTypes.ServiceType
             */
            public Builder setServiceType(ServiceTypes.ServiceType serviceType) {
                this.serviceType = serviceType;
                return this;
            }

            /**
             * @param endpointType endpointType
             * @see ServiceTypes.EndpointType
             */
            public Builder setEndpointType(ServiceTypes.EndpointType endpointType) {
                this.endpointType = endpointType;
                return this;
            }

            /**
             * Builds an instance of {@link Filter}
             */
            public Filter build() {
                // Unset criteria are passed on as null. Nested ServiceType and EndpointType
                // objects are shared with the builder, not copied.
                Filter result = new Filter();
                result.setSiteId(this.siteId);
                result.setLduId(this.lduId);
                result.setServiceType(this.serviceType);
                result.setEndpointType(this.endpointType);
                return result;
            }
        }
    }

}
