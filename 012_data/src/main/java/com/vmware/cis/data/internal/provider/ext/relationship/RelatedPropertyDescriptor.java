package com.vmware.cis.data.internal.provider.ext.relationship;

import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.Relationship;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * A property of a model ("Model/field") whose value is read on related
 * resources: starting from the resource's key, each relationship hop leads
 * to the keys of the next resources, and the target property is read on the
 * last ones.
 *
 * <p>A hop is one of: "@modelKey" (the same key, seen as the key of another
 * model); "Model/property" (the values of the property of the current
 * resources are the next keys); "Model/property~" (the next resources are
 * those of Model whose property holds a current key); "Model/property[]~"
 * (the same for an array property, holding a current key among its
 * elements).
 */
public final class RelatedPropertyDescriptor {

   private final String _name;
   private final List<String> _relationships;
   private final String _targetProperty;
   private final Class<?> _valueType;

   public RelatedPropertyDescriptor(String name, List<String> relationships,
         String targetProperty, Class<?> valueType) {
      Validate.notEmpty(name);
      Validate.notEmpty(relationships, "A related property needs at least one relationship");
      Validate.isTrue(QualifiedProperty.isSyntacticallyQualified(targetProperty),
            "Target property is not qualified: " + targetProperty);
      _name = name;
      _relationships = Collections.unmodifiableList(relationships);
      _targetProperty = targetProperty;
      _valueType = valueType == null ? Object.class : valueType;
   }

   /**
    * Describes the field of a model class that carries {@link Relationship}
    * and {@link Property}.
    */
   public static RelatedPropertyDescriptor fromField(String resourceModel, Field field) {
      Relationship relationship = field.getAnnotation(Relationship.class);
      Property property = field.getAnnotation(Property.class);
      Validate.notNull(relationship, "Field has no @Relationship: " + field);
      Validate.notNull(property, "Field has no @Property: " + field);
      String name = QualifiedProperty.forModelAndSimpleProperty(resourceModel, field.getName())
            .toString();
      return new RelatedPropertyDescriptor(name, Arrays.asList(relationship.value()),
            property.value(), field.getType());
   }

   public String getName() {
      return _name;
   }

   public List<String> getRelationships() {
      return _relationships;
   }

   public String getTargetProperty() {
      return _targetProperty;
   }

   /**
    * @return whether the property holds the values of every related resource
    *         (an array or collection) rather than one value
    */
   public boolean isMultiValued() {
      return _valueType.isArray() || Collection.class.isAssignableFrom(_valueType);
   }

   public Class<?> getValueType() {
      return _valueType;
   }

   @Override
   public String toString() {
      return _name + " = " + _relationships + " -> " + _targetProperty;
   }
}
