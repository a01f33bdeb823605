package com.vmware.cis.component;

import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.client.exception.BindingsException;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;

import java.io.Serializable;
import java.util.Set;

import org.apache.commons.lang.Validate;

public interface LDUTypes {

    final static public class Info
        implements Serializable, StaticStructure {
    
       private static final long serialVersionUID = 1L;

       
        private String id;
        private String siteId;
        private String displayName;
    
    
        final protected StructValue __dynamicStructureFields;
    
    
        /**
         * Default constructor. Creates an instance with default field values.
         */
        public Info() {
            // Starts from an empty struct named after the info type, so each instance owns a
            // separate dynamic struct.
            this(createEmptyStructValue());
        }
    
        /**
         * Constructor with dynamic structure fields.
         * @param __dynamicStructureFields Dynamic fields of the instance.
         */
        protected Info(StructValue __dynamicStructureFields) {
            // A null struct fails here at construction rather than on the first copy or lookup.
            Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }
    
        /**
         * Returns id
         */
        public String getId() {
            return id;
        }
    
        /**
         * Sets id.
         * @param id New value of the field
         */
        public void setId(String id) {
            this.id = id;
        }
    
        /**
         * Returns site_id
         */
        public String getSiteId() {
            return siteId;
        }
    
        /**
         * Sets site_id.
         * @param siteId New value of the field
         */
        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }
    
        /**
         * Returns display_name
         */
        public String getDisplayName() {
            return displayName;
        }
    
        /**
         * Sets display_name.
         * @param displayName New value of the field
         */
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    
        @Override
        public StructType _getType() {
            return LDUDefinitions.info;
        }
    
        @Override
        public StructValue _getDataValue() {
            // The dynamic fields are copied so that writing the static fields below never changes
            // this instance's own struct. Static fields are written after the copy, so a
            // same-named entry carried in by a wrapped struct is overwritten by the static value.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }
    
        protected void _updateDataValue(StructValue structValue) {
            // These wire names use underscores (site_id, display_name) and must match the field
            // names of the type from _getType. The Java fields are camelCase.
            structValue.setField("id", BindingsUtil.toDataValue(this.id, _getType().getField("id")));
            structValue.setField("site_id",
                                 BindingsUtil.toDataValue(this.siteId, _getType().getField("site_id")));
            structValue.setField("display_name",
                                 BindingsUtil.toDataValue(this.displayName, _getType().getField("display_name")));
        }
    
        @Override
        public void _validate() {
            // Validation runs on the merged value, so static and dynamic fields are both checked
            // by the type. The setters check nothing, so invalid values surface only here.
            _getType().validate(_getDataValue());
        }
    
        @Override
        public boolean equals(Object obj) {
            // Equality and hashing both go through BindingsUtil, which keeps them consistent with
            // each other.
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
    
        /**
         * Returns a boolean value indicating whether this instance is of given type.
         * @param clazz Class of one of the subclasses of the present instance's type
         */
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }
    
        /**
         * Converts this instance to a corresponding instance of the given subclass.
         * @param clazz Class of one of the subclasses of the present instance's type
         */
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            T retval = BindingsUtil.convertTo(this, clazz);
            return retval;
        }
    
        /**
         * Sets a given field name to a given field value.
         * @param fieldName Name of the field
         * @param fieldValue New value of the field
         */
        public void _setDynamicField(String fieldName, DataValue fieldValue) {
            // Static field names are refused. Otherwise _getDataValue would silently overwrite the
            // dynamic value with the static one, and the two views would disagree.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure contains static field with name " + fieldName);
            }
            __dynamicStructureFields.setField(fieldName, fieldValue);
        }
    
        /**
         * Returns the field value for a given field name.
         * @param fieldName Name of the field
         */
        public DataValue _getDynamicField(String fieldName) {
            // A name absent from the dynamic struct raises BindingsException instead of returning
            // null. Read static fields through their getters.
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure doesn't contain dynamic field with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }
    
        /**
         * Returns a set of dynamic field names.
         */
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }
    
        /**
         * Returns the {@link StructType} for this class
         */
        public static StructType _getClassType() {
            return LDUDefinitions.info;
        }
        
        @Override
        public String _getCanonicalName() {
            // This is the name of the wrapped struct. After _newInstance it is whatever name the
            // caller's struct carried, which need not equal _getCanonicalTypeName.
            return __dynamicStructureFields.getName();
        }
         
        /**
         * Returns the canonical type name for this class. Canonical type names uniquely
         * identify type definitions.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }
    
        /**
         * Creates an instance of this class wrapping the given struct value.
         */
        public static Info _newInstance(StructValue structValue) {
            // The given struct is kept by reference, not copied, so later _setDynamicField calls
            // write into the caller's struct. The static fields start null and are not read from
            // it.
            return new Info(structValue);
        }
    
        private static StructValue createEmptyStructValue() {
            return new StructValue(LDUDefinitions.info.getName());
        }
    
    
        /**
         * Builder class for Info class.
         */
        public static final class Builder {
            private String id;
            private String siteId;
            private String displayName;
            
            /**
             * All three fields are required by the constructor but not checked. A null stays null
             * until _validate is called.
             */
            public Builder(String id, String siteId, String displayName) {
                this.id = id;
                this.siteId = siteId;
                this.displayName = displayName;
            }
            
            
            /** 
            * Creates Info instance
            */
            public Info build() {
                // The default constructor gives every built instance its own empty dynamic struct,
                // so builds never share one.
                Info result = new Info();
    
                result.setId(this.id);
                result.setSiteId(this.siteId);
                result.setDisplayName(this.displayName);
                
    
                return result;
            }
        }
    }
    
    final static public class UpdateSpec
        implements Serializable, StaticStructure {
    
       private static final long serialVersionUID = 1L;

       
        private String displayName;
    
    
        final protected StructValue __dynamicStructureFields;
    
    
        /**
         * Default constructor. Creates an instance with default field values.
         */
        public UpdateSpec() {
            this(createEmptyStructValue());
        }
    
        /**
         * Constructor with dynamic structure fields.
         * @param __dynamicStructureFields Dynamic fields of the instance.
         */
        protected UpdateSpec(StructValue __dynamicStructureFields) {
            Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }
    
        /**
         * Returns display_name
         */
        public String getDisplayName() {
            return displayName;
        }
    
        /**
         * Sets display_name.
         * @param displayName New value of the field
         */
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    
        @Override
        public StructType _getType() {
            return LDUDefinitions.updateSpec;
        }
    
        @Override
        public StructValue _getDataValue() {
            // A copy is taken so the static display name is written onto a fresh struct and the
            // stored dynamic fields stay untouched.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }
    
        protected void _updateDataValue(StructValue structValue) {
            structValue.setField("display_name",
                                 BindingsUtil.toDataValue(this.displayName, _getType().getField("display_name")));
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
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        
        }
    
        /**
         * Returns a boolean value indicating whether this instance is of given type.
         * @param clazz Class of one of the subclasses of the present instance's type
         */
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }
    
        /**
         * Converts this instance to a corresponding instance of the given subclass.
         * @param clazz Class of one of the subclasses of the present instance's type
         */
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            T retval = BindingsUtil.convertTo(this, clazz);
            return retval;
        }
    
        /**
         * Sets a given field name to a given field value.
         * @param fieldName Name of the field
         * @param fieldValue New value of the field
         */
        public void _setDynamicField(String fieldName, DataValue fieldValue) {
            // Same rule as in Info: a static name here would be overwritten by displayName when
            // the data value is built.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure contains static field with name " + fieldName);
            }
            __dynamicStructureFields.setField(fieldName, fieldValue);
        }
    
        /**
         * Returns the field value for a given field name.
         * @param fieldName Name of the field
         */
        public DataValue _getDynamicField(String fieldName) {
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure doesn't contain dynamic field with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }
    
        /**
         * Returns a set of dynamic field names.
         */
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }
    
        /**
         * Returns the {@link StructType} for this class
         */
        public static StructType _getClassType() {
            return LDUDefinitions.updateSpec;
        }
        
        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }
         
        /**
         * Returns the canonical type name for this class. Canonical type names uniquely
         * identify type definitions.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }
    
        /**
         * Creates an instance of this class wrapping the given struct value.
         */
        public static UpdateSpec _newInstance(StructValue structValue) {
            // Wraps the struct by reference; displayName starts null and is not read from it.
            return new UpdateSpec(structValue);
        }
    
        private static StructValue createEmptyStructValue() {
            return new StructValue(LDUDefinitions.updateSpec.getName());
        }
    
    
        /**
         * Builder class for UpdateSpec class.
         */
        public static final class Builder {
            private String displayName;
            
            /**
             * No field is required. A builder that never calls setDisplayName builds a spec whose
             * display name is null.
             */
            public Builder() {
            }
            
            
            /** 
             * Fluent setter for the field displayName
             * 
             * @param displayName New value of the field
             * @return the same builder instance
             */
            
            public Builder setDisplayName(String displayName) {
                this.displayName = displayName;
                return this;
            }
            /** 
            * Creates UpdateSpec instance
            */
            public UpdateSpec build() {
                UpdateSpec result = new UpdateSpec();
    
                result.setDisplayName(this.displayName);
                
    
                return result;
            }
        }
    }
    
}
