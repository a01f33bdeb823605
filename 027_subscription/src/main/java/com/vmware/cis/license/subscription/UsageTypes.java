/*
 * Holds the constants and data type of the usage service: the service id that the skeletons and
 * stub use to identify it, a resource type name for usage records, and the Summary structure.
 * Summary keeps two static string fields and an optional StructValue of extra dynamic fields, and
 * turns itself into the generic data model by copying the dynamic struct and writing the static
 * fields over it. Equality, hashing, printing and type conversion all go through BindingsUtil
 * using that data value. A nested Builder creates instances from both static fields.
 */
package com.vmware.cis.license.subscription;

import com.vmware.vapi.bindings.StaticStructure;

import java.io.Serializable;

/**
 * Interface class to be used for type alias declarations.
 *
 * @see Usage
 */
public interface UsageTypes {
    /**
     * Base for every method identifier on both client and server.
     */
    public static final String _VAPI_SERVICE_ID = "com.vmware.cis.license.subscription.usage";

    /**
     * Resource type for usage records.
     */
    public static final String USAGE_RECORD = "com.vmware.cis.license.subscription.usage_record";

    /**
     * Usage summary structure.
     */
    public final static class Summary implements Serializable, StaticStructure {
        
    
        private static final long serialVersionUID = 1L;
    
    
        /**
         * Usage record ID.
         */
        private String usageRecord;

        /**
         * Usage data.
         */
        private String data;

        /**
         * Fields not in the static definition; null until a dynamic field is set or an instance is
         * created from a struct value.
         */
        protected com.vmware.vapi.data.StructValue __dynamicStructureFields;

        /**
         * Default constructor
         */
        public Summary() {
        }

        
        /**
         * Only stores the given struct; usageRecord and data stay null, so values the struct holds
         * under those names are not copied into the getters.
         */
        protected Summary(com.vmware.vapi.data.StructValue __dynamicStructureFields) {
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        public String getUsageRecord() {
            return usageRecord;
        }

        public void setUsageRecord(String usageRecord) {
            this.usageRecord = usageRecord;
        }
        
        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        @Override
        public com.vmware.vapi.bindings.type.StructType _getType() {
            // Both the instance and static type accessors return the same summary definition.
            return UsageDefinitions.summary;
        }
    
        @Override
        public com.vmware.vapi.data.StructValue _getDataValue() {
            final com.vmware.vapi.data.StructValue dataValue;    
            // Starts from a copy of the dynamic fields so that writing the static fields below
            // does not change the stored struct.
            if (__dynamicStructureFields != null) {
                dataValue = __dynamicStructureFields.copy();
            } else {    
                // With no dynamic fields, an empty struct named after the summary type is used.
                dataValue = createEmptyStructValue();    
            }
            // Example: dynamic fields {x} plus usage_record "r1" and data "d" give a struct
            // holding x, usage_record and data.
            _updateDataValue(dataValue);    
            return dataValue;
        }
    
        protected void _updateDataValue(final com.vmware.vapi.data.StructValue structValue) {
            // Static values overwrite any same-named entries taken from the dynamic struct; each
            // is converted using the type of its field.
            structValue.setField("usage_record",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(usageRecord,
                            _getType().getField("usage_record")));
            structValue.setField("data",
                    com.vmware.vapi.internal.bindings.BindingsUtil.toDataValue(data,
                            _getType().getField("data")));
        }

        
        @Override
        public void _validate() {
            // Validates the full data value, so dynamic fields are checked against the type along
            // with the static ones.
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean equals(Object obj) {
            // Compares through BindingsUtil, so two instances are equal by their data rather than
            // by identity.
            return com.vmware.vapi.internal.bindings.BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return com.vmware.vapi.internal.bindings.BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            // The dynamic struct is passed along so its fields can appear in the text.
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        @Override
        public boolean _hasTypeNameOf(Class<? extends com.vmware.vapi.bindings.Structure> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.hasTypeNameOf(_getDataValue(), clazz);
        }

        @Override
        public <T extends com.vmware.vapi.bindings.Structure> T _convertTo(Class<T> clazz) {
            return com.vmware.vapi.internal.bindings.BindingsUtil.convertTo(this, clazz);
        }

        @Override
        public void _setDynamicField(String fieldName, com.vmware.vapi.data.DataValue fieldValue) {
            // A name owned by the static definition, such as "usage_record" or "data", is rejected
            // so it cannot shadow the typed field.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException("The structure contains static field with name " + fieldName);
            }
            // The dynamic struct is created on first use, named after the summary type.
            if (__dynamicStructureFields == null) {
                __dynamicStructureFields = createEmptyStructValue();
            }
            __dynamicStructureFields.setField(fieldName, fieldValue);
        }

        @Override
        public com.vmware.vapi.data.DataValue _getDynamicField(String fieldName) {
            // Throws both when no dynamic struct exists and when the name is absent from it.
            if (__dynamicStructureFields == null || !__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException("The structure doesn't contain dynamic field with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        @Override
        public java.util.Set<String> _getDynamicFieldNames() {
            if (__dynamicStructureFields == null) {
                // Returns an empty set rather than null when no dynamic fields were ever set.
                return java.util.Collections.emptySet();
            }
            return __dynamicStructureFields.getFieldNames();
        }

        public static com.vmware.vapi.bindings.type.StructType _getClassType() {
            return UsageDefinitions.summary;
        }

        @Override
        public String _getCanonicalName() {
            // When a dynamic struct exists, its name wins, so an instance wrapping another
            // struct's value reports that struct's name.
            if (__dynamicStructureFields != null) {
                return __dynamicStructureFields.getName();
            }
            return UsageDefinitions.summary.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }


    
        private static com.vmware.vapi.data.StructValue createEmptyStructValue() {
            return new com.vmware.vapi.data.StructValue(_getCanonicalTypeName());
        }

        /**
         * Both factory methods return an instance backed by the given struct, with static fields
         * unset.
         */
        public static Summary _newInstance(com.vmware.vapi.data.StructValue structValue) {
            return new Summary(structValue);
        }

    
        /**
         * Factory method creating an instance backed by the given struct value.
         */
        public static Summary _newInstance2(
                com.vmware.vapi.data.StructValue dataValue) {
            return new Summary(dataValue);
        }
 
        /**
         * Builder for Summary.
         */
        public static final class Builder {
    
        /**
         * The builder takes both fields up front; neither is checked for null here.
         */
        public Builder(
            String usageRecord,
            String data) {
            
            this.usageRecord = usageRecord;
            this.data = data;
        }
    
            /**
             * ID of the usage record.
             */
            private String usageRecord;

            /**
             * Usage data.
             */
            private String data;

       /**
        * Creates an instance of Summary.
        */
        public Summary build() {
            // Uses the default constructor, so a built Summary has no dynamic fields.
            Summary result = new Summary();
            result.setUsageRecord(this.usageRecord);
            result.setData(this.data);
            return result;
        }
    }
}

}
