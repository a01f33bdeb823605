package com.vmware.cis.data;

import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * The <code>ResultSet</code> structure represents query results.
 */
public final class ResultSet implements Serializable, StaticStructure {

    private static final long serialVersionUID = 1L;

    /**
     * These fields are kept apart from __origStructValue and are written into it only by
     * _updateDataValue.
     */
    private List<String> properties;
    private List<ResourceItem> items;
    private Long totalCount;

    /**
     * This holds the caller's StructValue by reference, not a copy; changes made through it are
     * seen by anyone else holding it.
     */
    protected final StructValue __origStructValue;

    /**
     * Initialize the typed structure with empty <code>StructValue</code>.
     *
     */
    public ResultSet() {
        // Only the type name is set on the new value; all three fields stay null until a setter is
        // called.
        this(createEmptyStructValue());
    }

    /**
     * Initialize the typed structure from a <code>StructValue</code>. It does not
     * make a copy of the StructValue, instead it will hold a reference to the
     * StructValue.
     *
     * @param structValue a <code>StructValue</code> representing the
     *      <code>ResultSet</code>
     */
    protected ResultSet(StructValue structValue) {
        super();
        Validate.notNull(structValue);
        // The constructor does not read fields out of structValue; the Java fields start null
        // whatever the struct holds.
        __origStructValue = structValue;
    }

    /**
     * Get the properties of the resources in {@link #items}.
     *
     * @return the field value.
     */
    public List<String> getProperties() {
        // The list itself is returned, not a copy.
        return properties;
    }

    /**
     * Set the properties of the resources in {@link #items}.
     *
     *
     * @param properties the field value.
     */
    public void setProperties(List<String> properties) {
        this.properties = properties;
    }

    /**
     * Get the resources matching the query.
     *
     * @return the field value.
     */
    public List<ResourceItem> getItems() {
        return items;
    }

    /**
     * Set the resources matching the query.
     *
     *
     * @param items the field value.
     */
    public void setItems(List<ResourceItem> items) {
        this.items = items;
    }

    /**
     * Get the total count of items matching the query.
     *
     * @return the field value.
     */
    public Long getTotalCount() {
        return totalCount;
    }

    /**
     * Set the total count of items matching the query.
     *
     *
     * @param totalCount the field value.
     */
    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Return the type of the structure.
     *
     * @return {@link StructType} representing the binding type of the structure.
     */
    public StructType _getType() {
        return StructDefinitions.resultSet;
    }

    /**
     * Return the runtime value of the structure. The returned
     * <code>StructValue</code> will be the original
     * <code>StructValue</code> which was passed to the constructor of this
     * instance or an equivalent one, if no <code>StructValue</code> was
     * passed to the constructor.
     *
     * @return StructValue representing the runtime value of the
     *     <code>ResultSet</code>.
     */
    public StructValue _getDataValue() {
        // Despite its name, this getter first overwrites the struct's fields with the current Java
        // field values, including nulls.
        _updateDataValue();
        return __origStructValue;
    }

    /**
     * Update the original <code>StructValue</code> of this instance to reflect
     * the changes made to the fields of this instance.
     */
    protected void _updateDataValue() {

        // These are the wire field names in snake_case, for example "total_count", and they must
        // match StructDefinitions.resultSet.
        __origStructValue.setField("properties", BindingsUtil.toDataValue(this.properties,
                                           _getType(), "properties"));
        __origStructValue.setField("items", BindingsUtil.toDataValue(this.items,
                                           _getType(), "items"));
        __origStructValue.setField("total_count", BindingsUtil.toDataValue(this.totalCount,
                                           _getType(), "total_count"));
    }

    /**
     * Validate this <code>ResultSet</code> instance.
     */
    public void _validate() {
        // The struct value is refreshed before validation, so the check covers the values set
        // through the setters.
        _getType().validate(_getDataValue());
    }

    /**
     * Compares this structure instance with the specified object. The result is
     * {@code true} if and only if the argument is not {@code null} and is a
     * <code>ResultSet</code> structure instance with identical member values.
     *
     * @param obj the object to compare
     */
    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both go through BindingsUtil, so equal instances keep equal hash
        // codes.
        return BindingsUtil.areEqual(this, obj);
    }

    /**
     * Generate hash code for this structure.
     */
    @Override
    public int hashCode() {
        return BindingsUtil.computeHashCode(this);
    }

    /**
     * Return the {@link String} representation of this structure instance.
     *
     * @return the {@link String} representation of this structure.
     */
    @Override
    public String toString() {
        // The struct value is passed as is, without the refresh that _getDataValue performs.
        return BindingsUtil.convertToString(this, __origStructValue);
    }

    /**
     * Check if the specified class can be used to get the typed representation
     * of this instance.
     *
     * @param clazz typed structure class
     *
     * @return {@code true} if the specified class can be used to get the typed
     *     representation of this instance, {@code false} otherwise.
     */
    public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
        return BindingsUtil.hasTypeNameOf(__origStructValue, clazz);
    }

    /**
     * Converts this structure instance to the specified typed structure
     * representation.
     *
     * @param clazz typed structure class
     * @param <T> typed structure representation of this instance
     *
     * @return the typed structure representation of this structure instance
     */
    public <T extends Structure> T _convertTo(Class<T> clazz) {
        return BindingsUtil.convertTo(this, clazz);
    }

    /**
     * Return the type of the structure.
     *
     * @return {@link StructType} representing the binding type of the structure.
     */
    public static StructType _getClassType() {
        return StructDefinitions.resultSet;
    }

    /**
     * Return the canonical name of this structure.
     *
     * @return the canonical name of this structure.
     */
    public String _getCanonicalName() {
        // The name comes from the bound StructValue, which may differ from _getCanonicalTypeName
        // when the instance was built from another value.
        return __origStructValue.getName();
    }

    /**
     * Return the canonical type name of the <code>ResultSet</code>.
     *
     * @return the canonical name for the {@link ResultSet} structure.
     */
    public static String _getCanonicalTypeName() {
        return _getClassType().getName();
    }

    /**
     * Create an instance of <code>ResultSet</code> bound to a
     * <code>StructValue</code>.
     *
     * @param structValue structure value that this structure is bound to
     *
     * @return the created instance of <code>ResultSet</code>
     */
    public static ResultSet _newInstance(StructValue structValue) {
        // The instance is bound to structValue without copying it, and a null value is rejected.
        return new ResultSet(structValue);
    }

    /**
     * Create an empty <code>StructValue</code> for
     * <code>ResultSet</code>.
     *
     * @return created empty <code>StructValue</code>
     */
    private static StructValue createEmptyStructValue() {
        return new StructValue(StructDefinitions.resultSet.getName());
    }
}
