/*
 * Holds the data structures of the role API: the full record of a role, the input for creating
 * one, and a partial change to one. Each class is a mutable bean bound to a StructType in
 * RoleDefinitions. _getDataValue copies the fields into a fresh StructValue under snake_case keys,
 * and validation and type-name checks run on that built value. Info adds id and the system flag,
 * which CreateSpec lacks, while UpdateSpec carries only name, description and privilege list.
 */
package com.vmware.cis.authz;

import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;

import java.io.Serializable;
import java.net.URI;
import java.util.List;

/**
 * Enclosing interface for the role structures.
 */
public interface RoleTypes {

    /**
     * Properties of a role.
     */
    public final static class Info
            implements Serializable, StaticStructure {

        /**
         * Fixed at 1. Changing it stops Java serialization from reading back instances written
         * earlier.
         */
        private final static long serialVersionUID = 1L;

        /**
         * Identifier of the role.
         */
        private String id;

        /**
         * Name of the role.
         */
        private String name;

        /**
         * Description of the role.
         */
        private String description;

        /**
         * Identifiers of the privileges the role grants.
         */
        private List<String> privilegeId;

        /**
         * Tenant the role belongs to; null for a role of the whole system.
         */
        private URI tenant;

        /**
         * Whether the role is one of the built-in roles.
         */
        private boolean system;

        public String getId() {
            return this.id;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public String getName() {
            return this.name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(final String description) {
            this.description = description;
        }

        /**
         * Returns the stored list, not a copy, so edits through it change this Info.
         */
        public List<String> getPrivilegeId() {
            return this.privilegeId;
        }

        public void setPrivilegeId(final List<String> privilegeId) {
            this.privilegeId = privilegeId;
        }

        /**
         * May be null, which the field comment ties to a role of the whole system.
         */
        public URI getTenant() {
            return this.tenant;
        }

        public void setTenant(final URI tenant) {
            this.tenant = tenant;
        }

        /**
         * A primitive, so it reads false until setSystem is called.
         */
        public boolean getSystem() {
            return this.system;
        }

        public void setSystem(final boolean system) {
            this.system = system;
        }

        @Override
        public StructType _getType() {
            // Shared definition; the type name and every field lookup below go through it.
            return RoleDefinitions.info;
        }

        /**
         * Static counterpart of _getType, usable without an instance.
         */
        public static StructType _getClassType() {
            return RoleDefinitions.info;
        }

        @Override
        public StructValue _getDataValue() {
            // Six entries, one per field, each key matching the definition's field name. For
            // example, privilegeId goes under privilege_id. The tenant URI is handed to
            // toDataValue as is, to be converted according to the tenant field's declared type.
            StructValue dataValue = new StructValue(_getType().getName());
            dataValue.setField("id", BindingsUtil.toDataValue(this.id, _getType().getField("id")));
            dataValue.setField("name", BindingsUtil.toDataValue(this.name, _getType().getField("name")));
            dataValue.setField("description", BindingsUtil.toDataValue(this.description, _getType().getField("description")));
            dataValue.setField("privilege_id", BindingsUtil.toDataValue(this.privilegeId, _getType().getField("privilege_id")));
            dataValue.setField("tenant", BindingsUtil.toDataValue(this.tenant, _getType().getField("tenant")));
            dataValue.setField("system", BindingsUtil.toDataValue(this.system, _getType().getField("system")));
            return dataValue;
        }

        @Override
        public void _validate() {
            // Validates the converted value rather than the Java fields.
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> typeName) {
            // Rebuilds the whole data value on every call, only to compare type names.
            return BindingsUtil.hasTypeNameOf(_getDataValue(), typeName);
        }

        @Override
        public <T extends Structure> T _convertTo(Class<T> obj) {
            return BindingsUtil.convertTo(this, obj);
        }

        @Override
        public String _getCanonicalName() {
            return _getType().getName();
        }

        @Override
        public boolean equals(final Object obj) {
            // Equality goes through BindingsUtil rather than references. hashCode below uses the
            // same helper, and both must change together for hash-based collections to work.
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, null);
        }
    }

    /**
     * Specification of a new role.
     */
    public final static class CreateSpec
            implements Serializable, StaticStructure {

        /**
         * Fixed serialization version, as in Info. This class has neither id nor system.
         */
        private final static long serialVersionUID = 1L;

        /**
         * Name of the new role.
         */
        private String name;

        /**
         * Description of the new role.
         */
        private String description;

        /**
         * Identifiers of the privileges the role grants.
         */
        private List<String> privilegeId;

        /**
         * Tenant of the new role; null for a role of the whole system.
         */
        private URI tenant;

        public String getName() {
            return this.name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(final String description) {
            this.description = description;
        }

        /**
         * Live list reference; the setter below stores the caller's list as is.
         */
        public List<String> getPrivilegeId() {
            return this.privilegeId;
        }

        public void setPrivilegeId(final List<String> privilegeId) {
            this.privilegeId = privilegeId;
        }

        public URI getTenant() {
            return this.tenant;
        }

        public void setTenant(final URI tenant) {
            this.tenant = tenant;
        }

        @Override
        public StructType _getType() {
            return RoleDefinitions.createSpec;
        }

        public static StructType _getClassType() {
            return RoleDefinitions.createSpec;
        }

        @Override
        public StructValue _getDataValue() {
            // Four entries, name, description, privilege_id and tenant; a null tenant is passed to
            // toDataValue like any other value.
            StructValue dataValue = new StructValue(_getType().getName());
            dataValue.setField("name", BindingsUtil.toDataValue(this.name, _getType().getField("name")));
            dataValue.setField("description", BindingsUtil.toDataValue(this.description, _getType().getField("description")));
            dataValue.setField("privilege_id", BindingsUtil.toDataValue(this.privilegeId, _getType().getField("privilege_id")));
            dataValue.setField("tenant", BindingsUtil.toDataValue(this.tenant, _getType().getField("tenant")));
            return dataValue;
        }

        @Override
        public void _validate() {
            // Checks the freshly converted value against the createSpec definition.
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> typeName) {
            return BindingsUtil.hasTypeNameOf(_getDataValue(), typeName);
        }

        @Override
        public <T extends Structure> T _convertTo(Class<T> obj) {
            return BindingsUtil.convertTo(this, obj);
        }

        @Override
        public String _getCanonicalName() {
            return _getType().getName();
        }

        @Override
        public boolean equals(final Object obj) {
            // Delegated to BindingsUtil, paired with hashCode.
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, null);
        }
    }

    /**
     * Changes to a role.
     */
    public final static class UpdateSpec
            implements Serializable, StaticStructure {

        /**
         * Fixed serialization version, as above.
         */
        private final static long serialVersionUID = 1L;

        /**
         * New name, or null to keep the name.
         */
        private String name;

        /**
         * New description, or null to keep the description.
         */
        private String description;

        /**
         * New privilege identifiers, or null to keep the privileges.
         */
        private List<String> privilegeId;

        public String getName() {
            return this.name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(final String description) {
            this.description = description;
        }

        /**
         * Returns null when the spec leaves the privileges unchanged, so callers must handle null.
         */
        public List<String> getPrivilegeId() {
            return this.privilegeId;
        }

        public void setPrivilegeId(final List<String> privilegeId) {
            this.privilegeId = privilegeId;
        }

        @Override
        public StructType _getType() {
            return RoleDefinitions.updateSpec;
        }

        public static StructType _getClassType() {
            return RoleDefinitions.updateSpec;
        }

        @Override
        public StructValue _getDataValue() {
            // Three entries; this spec has no tenant or system field, so neither key is written.
            // setField runs for each key even when its field is null.
            StructValue dataValue = new StructValue(_getType().getName());
            dataValue.setField("name", BindingsUtil.toDataValue(this.name, _getType().getField("name")));
            dataValue.setField("description", BindingsUtil.toDataValue(this.description, _getType().getField("description")));
            dataValue.setField("privilege_id", BindingsUtil.toDataValue(this.privilegeId, _getType().getField("privilege_id")));
            return dataValue;
        }

        @Override
        public void _validate() {
            // Validates the converted value, so null fields are checked as toDataValue renders
            // them.
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> typeName) {
            return BindingsUtil.hasTypeNameOf(_getDataValue(), typeName);
        }

        @Override
        public <T extends Structure> T _convertTo(Class<T> obj) {
            return BindingsUtil.convertTo(this, obj);
        }

        @Override
        public String _getCanonicalName() {
            return _getType().getName();
        }

        @Override
        public boolean equals(final Object obj) {
            // Equality and hashing both go through BindingsUtil.
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, null);
        }
    }
}
