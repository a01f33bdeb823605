package com.vmware.cis.data.internal.adapters.vcenter.keyexists;

import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.model.KeyExistsIn;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.Relationship;
import com.vmware.vapi.internal.util.Validate;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Data container used to describe a resource model property which is defined to have values which
 * are keys of a different property [which is specified via a {@link KeyExistsIn} annotation].
 *
 * @see KeyExistsIn
 */
public final class KeyExistsInPropertyDescriptor {

    private final String _propertyName;
    private final String[] _targetPropertyNames;

    /**
     * Construct the {@link KeyExistsInPropertyDescriptor} of the property defined by the given
     * resource model and <code>propertyField</code>.
     * <p>
     * NOTE: The <code>propertyField</code> needs to have a {@link KeyExistsIn} annotation
     * (from which the target property names are retrieved).
     *
     * @param resourceModel The name of the model being processed - must not be null
     * @param propertyField The {@link Field} describing a (resource model) property for which
     *   the {@link KeyExistsInPropertyDescriptor} is constructed - assumed to be a boolean
     *   resource model property & have a {@link KeyExistsIn} annotation
     */
    public static KeyExistsInPropertyDescriptor fromField(final String resourceModel,
                                                          final Field propertyField) {
        Validate.notNull(resourceModel, "Model name must not be empty!");
        Validate.notNull(propertyField, "KeyExistsIn field must not be null!");
        validatePropertyField(propertyField);

        // Every target name must be qualified with its resource model; the first unqualified one
        // aborts with IllegalArgumentException.
        String[] targetPropertyNamesFromField = propertyField.getAnnotation(KeyExistsIn.class).value();

        for (String targetPropertyName : targetPropertyNamesFromField) {
            if (!QualifiedProperty.isSyntacticallyQualified(targetPropertyName)) {
                throw new IllegalArgumentException(
                        String.format("Expected a qualified property but got: %s",
                        targetPropertyName));
            }
        }

        final String unqualifiedProperty = propertyField.getName();
        // The described property is qualified with the given model plus the Java field name, so
        // the field name must match the resource model property name.
        final String propertyName = QualifiedProperty.forModelAndSimpleProperty(resourceModel, unqualifiedProperty).toString();
        return new KeyExistsInPropertyDescriptor(propertyName, targetPropertyNamesFromField);
    }

    /**
     * Construct the {@link KeyExistsInPropertyDescriptor} with the fully qualified
     * <code>propertyName</code> and the given <code>targetPropertyNames</code>.
     *
     * @param propertyName The fully qualified name of the property for which the
     *   descriptor is constructed - must not be null
     * @param targetPropertyNames The (fully qualified) names of the properties
     *   whose keys are checked by <code>propertyName</code>.
     *   This array needs to have at least one element.
     */
    private KeyExistsInPropertyDescriptor(final String propertyName,
                                             final String[] targetPropertyNames) {
        Validate.notNull(propertyName, "Property name must not be null!");
        // An annotation with no target names passes the loop above but is rejected here.
        Validate.notEmpty(targetPropertyNames);

        this._propertyName = propertyName;
        this._targetPropertyNames = targetPropertyNames;
    }

    /**
     * @return The (fully qualified) name of the described property.
     */
    public String getPropertyName() {
        return _propertyName;
    }

    /**
     * @return The (fully qualified) names of the target properties.
     */
    public String[] getTargetPropertyNames() {
        // This is the stored array itself, not a copy; changing it alters equals and hashCode of
        // this descriptor.
        return _targetPropertyNames;
    }

    /**
     * Provides a mapping of the <code>targetPropertyNames</code> to only retain the properties
     * which are present in the given <code>querySchema</code>, grouped by resource model. The
     * returned value is never null and contains no empty {@link Collection} values.
     *
     * @param querySchema {@link QuerySchema} which may contain information regarding some of the
     * <code>targetPropertyNames</code> - must not be null.
     * @return Map where the keys are resource model names and the values are
     * collections of (qualified) property names - never null
     */
    public Map<String, Collection<String>> getSchemaCompatiblePropertiesByResourceModel(
            final QuerySchema querySchema) {
        Validate.notNull(querySchema, "Query schema must not be null!");

        final Map<String, Collection<String>> propertiesByResourceModel =
                new HashMap<String, Collection<String>>();

        // Targets absent from the schema are skipped, so a model appears only once at least one of
        // its properties is found, and no collection is ever empty.
        for (final String targetPropertyName : _targetPropertyNames) {
            final QualifiedProperty qualifiedProperty =
                    QualifiedProperty.forQualifiedName(targetPropertyName);
            final String resourceModel = qualifiedProperty.getResourceModel();
            if (SchemaUtil.getPropertyInfoForQualifiedName(querySchema, qualifiedProperty) != null) {
                Collection<String> properties = propertiesByResourceModel.get(resourceModel);
                if (properties == null) {
                    // The set drops repeated target names and keeps their annotation order; the
                    // order of models in the HashMap is unspecified.
                    properties = new LinkedHashSet<String>();
                    propertiesByResourceModel.put(resourceModel, properties);
                }
                properties.add(targetPropertyName);
            }
        }

        return propertiesByResourceModel;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof KeyExistsInPropertyDescriptor)) {
            return false;
        }

        KeyExistsInPropertyDescriptor other = (KeyExistsInPropertyDescriptor) obj;

        // Target arrays are equal only with the same names in the same order.
        return _propertyName.equals(other._propertyName)
                && Arrays.equals(_targetPropertyNames, other._targetPropertyNames);
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + _propertyName.hashCode();
        hash = 31 * hash + Arrays.hashCode(_targetPropertyNames);
        return hash;
    }

    @Override
    public String toString() {
        return "KeyExistsInPropertyDescriptor [_propertyName=" + _propertyName
                + ", _targetPropertyNames=" + Arrays.toString(_targetPropertyNames) + "]";
    }

    // Asserts that the given <code>propertyField</code> is a boolean property with a
    // KeyExistsIn annotation and neither a Relationship nor a Property annotation.
    private static void validatePropertyField(Field propertyField) {
        assert propertyField.isAnnotationPresent(KeyExistsIn.class);
        assert !propertyField.isAnnotationPresent(Relationship.class);
        assert !propertyField.isAnnotationPresent(Property.class);
        // The type must be primitive boolean, because Boolean and Object are not assignable from a
        // primitive. All these checks run only with assertions enabled.
        assert propertyField.getType().isAssignableFrom(boolean.class);
    }
}
