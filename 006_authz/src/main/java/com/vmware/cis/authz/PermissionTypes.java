/*
 * Holds the four data structures of the permission API: the full record of a permission, the input
 * for creating one, a partial change to one, and the criteria for looking permissions up. Each
 * class is a mutable bean whose setters assign plain fields, and whose underscore methods bind it
 * to a StructType held in PermissionDefinitions. _getDataValue is the hub. It copies every field
 * into a new StructValue, and validation and type-name checks both run on that freshly built
 * value. No state is cached, so a setter call shows up at the very next underscore call.
 */
package com.vmware.cis.authz;

import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;
import com.vmware.vapi.std.DynamicID;

import java.io.Serializable;
import java.util.List;

/**
 * Enclosing interface for the permission structures.
 */
public interface PermissionTypes {

    /**
     * Properties of a permission.
     */
    public final static class Info
            implements Serializable, StaticStructure {

        /**
         * Fixed at 1. Java serialization refuses to read back Info objects written under a
         * different value, so changing it breaks any stored or transmitted instances.
         */
        private final static long serialVersionUID = 1L;

        /**
         * Identifier of the permission.
         */
        private String id;

        /**
         * Resource the permission is set on.
         */
        private DynamicID resourceId;

        /**
         * User or group the permission is given to.
         */
        private Principal principal;

        /**
         * Identifiers of the roles the principal holds on the resource.
         */
        private List<String> roleId;

        /**
         * Whether the permission also applies to the resource's descendants.
         */
        private boolean propagate;

        public String getId() {
            return this.id;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public DynamicID getResourceId() {
            return this.resourceId;
        }

        public void setResourceId(final DynamicID resourceId) {
            this.resourceId = resourceId;
        }

        public Principal getPrincipal() {
            return this.principal;
        }

        public void setPrincipal(final Principal principal) {
            this.principal = principal;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made through it alter this Info
         * and whatever _getDataValue builds next.
         */
        public List<String> getRoleId() {
            return this.roleId;
        }

        /**
         * Keeps the caller's reference as is; a null argument leaves the field null.
         */
        public void setRoleId(final List<String> roleId) {
            this.roleId = roleId;
        }

        /**
         * A primitive, so it is never null and reads false until setPropagate is called.
         */
        public boolean getPropagate() {
            return this.propagate;
        }

        public void setPropagate(final boolean propagate) {
            this.propagate = propagate;
        }

        @Override
        public StructType _getType() {
            // Returns the shared definition object; every underscore method below reads the type
            // name and the field types through this call.
            return PermissionDefinitions.info;
        }

        /**
         * Static counterpart of _getType that returns the same definition, for code that has the
         * class but no instance.
         */
        public static StructType _getClassType() {
            return PermissionDefinitions.info;
        }

        @Override
        public StructValue _getDataValue() {
            // Builds a new StructValue on each call, named after the type. Each key is used twice:
            // once as the entry name and once to look up the field's declared type for
            // toDataValue. The key must therefore match the definition's snake_case name; for
            // example, resourceId goes under resource_id.
            StructValue dataValue = new StructValue(_getType().getName());
            dataValue.setField("id", BindingsUtil.toDataValue(this.id, _getType().getField("id")));
            dataValue.setField("resource_id", BindingsUtil.toDataValue(this.resourceId, _getType().getField("resource_id")));
            dataValue.setField("principal", BindingsUtil.toDataValue(this.principal, _getType().getField("principal")));
            dataValue.setField("role_id", BindingsUtil.toDataValue(this.roleId, _getType().getField("role_id")));
            dataValue.setField("propagate", BindingsUtil.toDataValue(this.propagate, _getType().getField("propagate")));
            return dataValue;
        }

        @Override
        public void _validate() {
            // Checks the converted data value against the definition rather than the Java fields,
            // so the check sees the result of toDataValue and whatever setters were last called.
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> typeName) {
            // Rebuilds the whole data value on every call, only to compare its type name with the
            // given class.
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
            // Equality is decided by BindingsUtil rather than by reference. hashCode below uses
            // the same helper, and the two must change together or equal objects may land in
            // different hash buckets.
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
     * Specification of a new permission.
     */
    public final static class CreateSpec
            implements Serializable, StaticStructure {

        /**
         * Same serialization rule as Info. This class has no id field, so its data value carries
         * four entries instead of five.
         */
        private final static long serialVersionUID = 1L;

        /**
         * Resource the permission is set on.
         */
        private DynamicID resourceId;

        /**
         * User or group the permission is given to.
         */
        private Principal principal;

        /**
         * Identifiers of the roles the principal holds on the resource.
         */
        private List<String> roleId;

        /**
         * Whether the permission also applies to the resource's descendants.
         */
        private boolean propagate;

        public DynamicID getResourceId() {
            return this.resourceId;
        }

        public void setResourceId(final DynamicID resourceId) {
            this.resourceId = resourceId;
        }

        public Principal getPrincipal() {
            return this.principal;
        }

        public void setPrincipal(final Principal principal) {
            this.principal = principal;
        }

        /**
         * Returns the live list reference, as in Info.
         */
        public List<String> getRoleId() {
            return this.roleId;
        }

        public void setRoleId(final List<String> roleId) {
            this.roleId = roleId;
        }

        /**
         * Reads false when never set, so a spec built without setPropagate sends false.
         */
        public boolean getPropagate() {
            return this.propagate;
        }

        public void setPropagate(final boolean propagate) {
            this.propagate = propagate;
        }

        @Override
        public StructType _getType() {
            return PermissionDefinitions.createSpec;
        }

        public static StructType _getClassType() {
            return PermissionDefinitions.createSpec;
        }

        @Override
        public StructValue _getDataValue() {
            // Writes resource_id, principal, role_id and propagate; no id entry is written,
            // because the definition for this type is looked up by those four keys only.
            StructValue dataValue = new StructValue(_getType().getName());
            dataValue.setField("resource_id", BindingsUtil.toDataValue(this.resourceId, _getType().getField("resource_id")));
            dataValue.setField("principal", BindingsUtil.toDataValue(this.principal, _getType().getField("principal")));
            dataValue.setField("role_id", BindingsUtil.toDataValue(this.roleId, _getType().getField("role_id")));
            dataValue.setField("propagate", BindingsUtil.toDataValue(this.propagate, _getType().getField("propagate")));
            return dataValue;
        }

        @Override
        public void _validate() {
            // Validation runs on a freshly converted value, as in Info.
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
            // Delegated to BindingsUtil, paired with hashCode below.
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
     * Changes to a permission.
     */
    public final static class UpdateSpec
            implements Serializable, StaticStructure {

        /**
         * Fixed serialization version, as in the other structures.
         */
        private final static long serialVersionUID = 1L;

        /**
         * New role identifiers, or null to keep the roles.
         */
        private List<String> roleId;

        /**
         * New propagation flag, or null to keep it.
         */
        private Boolean propagate;

        public List<String> getRoleId() {
            return this.roleId;
        }

        public void setRoleId(final List<String> roleId) {
            this.roleId = roleId;
        }

        /**
         * Boxed Boolean, unlike the primitive in Info and CreateSpec, so it can be null; assigning
         * a null result to a primitive boolean throws NullPointerException.
         */
        public Boolean getPropagate() {
            return this.propagate;
        }

        /**
         * Passing null clears a value set earlier.
         */
        public void setPropagate(final Boolean propagate) {
            this.propagate = propagate;
        }

        @Override
        public StructType _getType() {
            return PermissionDefinitions.updateSpec;
        }

        public static StructType _getClassType() {
            return PermissionDefinitions.updateSpec;
        }

        @Override
        public StructValue _getDataValue() {
            // setField is called for both keys whether or not the Java field is null, so the built
            // value always names role_id and propagate.
            StructValue dataValue = new StructValue(_getType().getName());
            dataValue.setField("role_id", BindingsUtil.toDataValue(this.roleId, _getType().getField("role_id")));
            dataValue.setField("propagate", BindingsUtil.toDataValue(this.propagate, _getType().getField("propagate")));
            return dataValue;
        }

        @Override
        public void _validate() {
            // Runs on the converted value, so what is checked reflects null fields as toDataValue
            // renders them.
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

    /**
     * Search criteria of the permission queries.
     */
    public final static class QuerySpec
            implements Serializable, StaticStructure {

        /**
         * Fixed serialization version, as above.
         */
        private final static long serialVersionUID = 1L;

        /**
         * Resource whose permissions are asked for.
         */
        private DynamicID resourceId;

        /**
         * Whether permissions inherited from the resource's ancestors are included.
         */
        private boolean inheritance;

        public DynamicID getResourceId() {
            return this.resourceId;
        }

        public void setResourceId(final DynamicID resourceId) {
            this.resourceId = resourceId;
        }

        /**
         * A primitive, so it reads false until setInheritance is called.
         */
        public boolean getInheritance() {
            return this.inheritance;
        }

        public void setInheritance(final boolean inheritance) {
            this.inheritance = inheritance;
        }

        @Override
        public StructType _getType() {
            return PermissionDefinitions.querySpec;
        }

        public static StructType _getClassType() {
            return PermissionDefinitions.querySpec;
        }

        @Override
        public StructValue _getDataValue() {
            // Two entries, resource_id and inheritance, matched by name to the querySpec
            // definition.
            StructValue dataValue = new StructValue(_getType().getName());
            dataValue.setField("resource_id", BindingsUtil.toDataValue(this.resourceId, _getType().getField("resource_id")));
            dataValue.setField("inheritance", BindingsUtil.toDataValue(this.inheritance, _getType().getField("inheritance")));
            return dataValue;
        }

        @Override
        public void _validate() {
            // Validates the rebuilt data value, not the Java fields.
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
            // Delegated to BindingsUtil, like hashCode below.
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
