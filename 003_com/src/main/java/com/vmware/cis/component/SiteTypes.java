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

/**
 * Structure types used by the site service.
 */
public interface SiteTypes {

    /**
     * The ``SiteTypes.Info`` class contains static information about the
     * site.
     */
    public static final class Info implements Serializable, StaticStructure {

        /**
         * A fixed serialVersionUID of 1; changing it makes Info streams written before the change
         * fail to deserialize.
         */
        private static final long serialVersionUID = 1L;

        /**
         *  The site identifier. 
         *
         */
        private String id;
        /**
         *  The display name of the site. 
         *
         */
        private String displayName;

        /**
         * Holds the dynamic fields of the structure.
         */
        protected final StructValue __dynamicStructureFields;

        /**
         * Constructor for Info
         *
         */
        public Info() {
            // Starts from an empty StructValue named after SiteDefinitions.info, so the new object
            // has no dynamic fields and _getCanonicalName returns the type's own name.
            this(createEmptyStructValue());
        }

        /**
         * Constructor for Info
         *
         * @param __dynamicStructureFields The structure value 
         */
        protected Info(StructValue __dynamicStructureFields) {
            // Validate.notNull throws IllegalArgumentException on null, so every method below can
            // use __dynamicStructureFields without a null check.
            Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * Accessors store and return values as given, null included; the type's rules are checked
         * only in _validate.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public StructType _getType() {
            // Must return the same type as _getClassType; the field lookups in _updateDataValue
            // depend on it.
            return SiteDefinitions.info;
        }

        @Override
        public StructValue _getDataValue() {
            // Static fields go into the copy, not into __dynamicStructureFields, so the held value
            // keeps only dynamic fields and repeated calls leave it unchanged.
            StructValue dataValue = __dynamicStructureFields.copy(); // copy preserves dynamic fields
            _updateDataValue(dataValue);
            return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // The wire names ("id", "display_name") differ from the Java names and must match the
            // field names in SiteDefinitions.info. They are set after the copy, so they take the
            // place of any same-named entry in the bound value.
            structValue.setField("id", BindingsUtil.toDataValue(id, _getType().getField("id")));
            structValue.setField("display_name", BindingsUtil.toDataValue(displayName, _getType().getField("display_name")));
        }

        @Override
        public void _validate() {
            // Checks a freshly built value, dynamic fields included, on every call.
            _getType().validate(_getDataValue());
        }
        
        @Override
        public boolean equals(Object obj) {
            // equals and hashCode both delegate to BindingsUtil; change them together so that
            // equal objects keep equal hash codes.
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

        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            // Uses the name of the bound StructValue rather than _getType, so an instance made by
            // _newInstance answers by the name of the value it was given.
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }


        @Override
        public void _setDynamicField(String fieldName, DataValue fieldValue) {
            // A dynamic field may not reuse a static name, because _updateDataValue would
            // overwrite it; such a name throws BindingsException.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure contains static field" + " with name " + fieldName);
            }
            __dynamicStructureFields.setField(fieldName, fieldValue);
        }

        @Override
        public DataValue _getDynamicField(String fieldName) {
            // An unknown name throws BindingsException instead of returning null.
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure doesn't contain dynamic field" + " with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        @Override
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * Return the class which corresponds to the structure type defining this
         * class.
         *
         * @return StructType type for the structure defined by this class
         */
        public static StructType _getClassType() {
            return SiteDefinitions.info;
        }

        /**
         * Return the canonical name for the structure type defining this class.
         *
         * @return The structure name
         */
        @Override
        public String _getCanonicalName() {
            // Reads the bound value's name. This can differ from _getCanonicalTypeName when the
            // instance came from _newInstance.
            return __dynamicStructureFields.getName();
        }

        /**
         * Return the canonical name for the structure type defining this class.
         *
         * @return The structure name
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Return an instance of the defining structure class which is bound to
         * the structValue passed
         *
         * @param structValue The structure which the returned class should be
         *     bound to
        * @return Instance of Info
         */
        public static Info _newInstance(StructValue structValue) {
            // Keeps the caller's StructValue itself, so later _setDynamicField calls write into
            // it. id and displayName are not read from it and start as null.
            return new Info(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(SiteDefinitions.info.getName());
        }

        /**
         * Builder class for structure {@link Info}
         */
        public final static class Builder {

            private String id;
            private String displayName;

            /**
             * Builder class for structure {@link Info}
             *
             * @param id Corresponding structure field, see documentation of the
             *     structure for details
             */
            public Builder(String id) {
                // id is the only constructor argument; displayName stays null unless it is set.
                this.id = id;
            }

            /**
             * Builder class for structure {@link Info}
             *
             * @param displayName Corresponding structure field, see
             *     documentation of the structure for details
             *
             * @return This builder instance
             */
            public Builder setDisplayName(String displayName) {
                this.displayName = displayName;
                return this;
            }

            /**
             * Build and return a new instance of {@link Info}
             *
             * @return A new instance of Info
             */
            public Info build() {
                // Each build call makes a new Info with no dynamic fields, so the builder can be
                // reused.
                Info result = new Info();
                result.setId(id);
                result.setDisplayName(displayName);
                return result;
            }
        }
    }

    /**
     * The ``SiteTypes.CreateSpec`` class contains the specification for
     * creating the site.
     */
    public static final class CreateSpec implements Serializable, StaticStructure {

        /**
         * A fixed serialVersionUID of 1; changing it breaks deserialization of CreateSpec streams
         * written before the change.
         */
        private static final long serialVersionUID = 1L;

        private String WORKAROUNDBUG1051473;
        private String displayName;

        /**
         * Holds the dynamic fields of the structure.
         */
        protected final StructValue __dynamicStructureFields;

        /**
         * Constructor for CreateSpec
         *
         */
        public CreateSpec() {
            // Starts with no dynamic fields and the name of SiteDefinitions.createSpec.
            this(createEmptyStructValue());
        }

        /**
         * Constructor for CreateSpec
         *
         * @param __dynamicStructureFields The structure value 
         */
        protected CreateSpec(StructValue __dynamicStructureFields) {
            // Rejects null with IllegalArgumentException, so __dynamicStructureFields is never
            // null.
            Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        public String getWORKAROUNDBUG1051473() {
            return WORKAROUNDBUG1051473;
        }

        public void setWORKAROUNDBUG1051473(String WORKAROUNDBUG1051473) {
            this.WORKAROUNDBUG1051473 = WORKAROUNDBUG1051473;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public StructType _getType() {
            return SiteDefinitions.createSpec;
        }

        @Override
        public StructValue _getDataValue() {
            // Static fields are written into the copy only, so __dynamicStructureFields keeps only
            // dynamic fields.
            StructValue dataValue = __dynamicStructureFields.copy(); // copy preserves dynamic fields
            _updateDataValue(dataValue);
            return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // The Java name WORKAROUNDBUG1051473 maps to the wire name "WORKAROUND_BUG_1051473".
            // Both wire names must match SiteDefinitions.createSpec.
            structValue.setField("WORKAROUND_BUG_1051473", BindingsUtil.toDataValue(WORKAROUNDBUG1051473, _getType().getField("WORKAROUND_BUG_1051473")));
            structValue.setField("display_name", BindingsUtil.toDataValue(displayName, _getType().getField("display_name")));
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

        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }


        @Override
        public void _setDynamicField(String fieldName, DataValue fieldValue) {
            // Static names are refused so that a dynamic value cannot be silently replaced by
            // _updateDataValue.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure contains static field" + " with name " + fieldName);
            }
            __dynamicStructureFields.setField(fieldName, fieldValue);
        }

        @Override
        public DataValue _getDynamicField(String fieldName) {
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure doesn't contain dynamic field" + " with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        @Override
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * Return the class which corresponds to the structure type defining this
         * class.
         *
         * @return StructType type for the structure defined by this class
         */
        public static StructType _getClassType() {
            return SiteDefinitions.createSpec;
        }

        /**
         * Return the canonical name for the structure type defining this class.
         *
         * @return The structure name
         */
        @Override
        public String _getCanonicalName() {
            // The bound value's name, which may differ from _getCanonicalTypeName after
            // _newInstance.
            return __dynamicStructureFields.getName();
        }

        /**
         * Return the canonical name for the structure type defining this class.
         *
         * @return The structure name
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Return an instance of the defining structure class which is bound to
         * the structValue passed
         *
         * @param structValue The structure which the returned class should be
         *     bound to
        * @return Instance of CreateSpec
         */
        public static CreateSpec _newInstance(StructValue structValue) {
            // Binds the given value as is; both static fields start as null.
            return new CreateSpec(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(SiteDefinitions.createSpec.getName());
        }

        /**
         * Builder class for structure {@link CreateSpec}
         */
        public final static class Builder {

            private String WORKAROUNDBUG1051473;
            private String displayName;


            /**
             * Builder class for structure {@link CreateSpec}
             *
             * @param WORKAROUNDBUG1051473 Corresponding structure field, see
             *     documentation of the structure for details
             *
             * @return This builder instance
             */
            public Builder setWORKAROUNDBUG1051473(String WORKAROUNDBUG1051473) {
                this.WORKAROUNDBUG1051473 = WORKAROUNDBUG1051473;
                return this;
            }

            /**
             * Builder class for structure {@link CreateSpec}
             *
             * @param displayName Corresponding structure field, see
             *     documentation of the structure for details
             *
             * @return This builder instance
             */
            public Builder setDisplayName(String displayName) {
                this.displayName = displayName;
                return this;
            }

            /**
             * Build and return a new instance of {@link CreateSpec}
             *
             * @return A new instance of CreateSpec
             */
            public CreateSpec build() {
                // Both fields are optional, and any field that was never set is passed on as null.
                CreateSpec result = new CreateSpec();
                result.setWORKAROUNDBUG1051473(WORKAROUNDBUG1051473);
                result.setDisplayName(displayName);
                return result;
            }
        }
    }

    /**
     * The ``SiteTypes.UpdateSpec`` class contains the specification for
     * updating the site.
     */
    public static final class UpdateSpec implements Serializable, StaticStructure {

        /**
         * A fixed serialVersionUID of 1; changing it breaks deserialization of UpdateSpec streams
         * written before the change.
         */
        private static final long serialVersionUID = 1L;

        /**
         *  New displayName of the site. 
         *
         */
        private String displayName;

        /**
         * Holds the dynamic fields of the structure.
         */
        protected final StructValue __dynamicStructureFields;

        /**
         * Constructor for UpdateSpec
         *
         */
        public UpdateSpec() {
            this(createEmptyStructValue());
        }

        /**
         * Constructor for UpdateSpec
         *
         * @param __dynamicStructureFields The structure value 
         */
        protected UpdateSpec(StructValue __dynamicStructureFields) {
            Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public StructType _getType() {
            return SiteDefinitions.updateSpec;
        }

        @Override
        public StructValue _getDataValue() {
            // Only display_name is added to the copy; the held value is left untouched.
            StructValue dataValue = __dynamicStructureFields.copy(); // copy preserves dynamic fields
            _updateDataValue(dataValue);
            return dataValue;
        }

        protected void _updateDataValue(StructValue structValue) {
            // "display_name" must match the field name in SiteDefinitions.updateSpec.
            structValue.setField("display_name", BindingsUtil.toDataValue(displayName, _getType().getField("display_name")));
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

        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }


        @Override
        public void _setDynamicField(String fieldName, DataValue fieldValue) {
            // Rejects "display_name" or any other static name with BindingsException.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure contains static field" + " with name " + fieldName);
            }
            __dynamicStructureFields.setField(fieldName, fieldValue);
        }

        @Override
        public DataValue _getDynamicField(String fieldName) {
            if (!__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure doesn't contain dynamic field" + " with name " + fieldName);
            }
            return __dynamicStructureFields.getField(fieldName);
        }

        @Override
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * Return the class which corresponds to the structure type defining this
         * class.
         *
         * @return StructType type for the structure defined by this class
         */
        public static StructType _getClassType() {
            return SiteDefinitions.updateSpec;
        }

        /**
         * Return the canonical name for the structure type defining this class.
         *
         * @return The structure name
         */
        @Override
        public String _getCanonicalName() {
            return __dynamicStructureFields.getName();
        }

        /**
         * Return the canonical name for the structure type defining this class.
         *
         * @return The structure name
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Return an instance of the defining structure class which is bound to
         * the structValue passed
         *
         * @param structValue The structure which the returned class should be
         *     bound to
        * @return Instance of UpdateSpec
         */
        public static UpdateSpec _newInstance(StructValue structValue) {
            // Binds the given value as is; displayName starts as null.
            return new UpdateSpec(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(SiteDefinitions.updateSpec.getName());
        }

        /**
         * Builder class for structure {@link UpdateSpec}
         */
        public final static class Builder {

            private String displayName;


            /**
             * Builder class for structure {@link UpdateSpec}
             *
             * @param displayName Corresponding structure field, see
             *     documentation of the structure for details
             *
             * @return This builder instance
             */
            public Builder setDisplayName(String displayName) {
                this.displayName = displayName;
                return this;
            }

            /**
             * Build and return a new instance of {@link UpdateSpec}
             *
             * @return A new instance of UpdateSpec
             */
            public UpdateSpec build() {
                // A new UpdateSpec on every call, with no dynamic fields.
                UpdateSpec result = new UpdateSpec();
                result.setDisplayName(displayName);
                return result;
            }
        }
    }


}
