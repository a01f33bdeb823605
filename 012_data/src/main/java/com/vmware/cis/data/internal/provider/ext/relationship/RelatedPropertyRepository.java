/*
 * Holds the related properties by name in a read-only map. The map is built either by scanning the
 * @Relationship fields of @QueryModel classes or by copying a given map. The length and
 * related-property connections look up descriptors by name and iterate over all of them to build
 * their schemas.
 */
package com.vmware.cis.data.internal.provider.ext.relationship;

import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * The related properties an extension resolves, by property name.
 */
public final class RelatedPropertyRepository {

   private final Map<String, RelatedPropertyDescriptor> _descriptorByProperty;

   /**
    * @param modelClasses classes annotated with {@link QueryModel} whose
    *        {@link Relationship} fields declare related properties
    */
   public RelatedPropertyRepository(Collection<Class<?>> modelClasses) {
      Validate.notNull(modelClasses);
      // Insertion order is kept, and getRelatedPropertyDescriptors returns descriptors in that
      // order. A later descriptor with the same name replaces the earlier one.
      Map<String, RelatedPropertyDescriptor> descriptors = new LinkedHashMap<>();
      for (Class<?> modelClass : modelClasses) {
         QueryModel model = modelClass.getAnnotation(QueryModel.class);
         // A class without @QueryModel fails the constructor, since its model name is needed to
         // qualify the field names.
         Validate.notNull(model, "The class " + modelClass.getName()
               + " is not annotated with @QueryModel");
         for (RelatedPropertyDescriptor descriptor :
               collectRelatedPropertyDescriptors(model.value(), modelClass)) {
            descriptors.put(descriptor.getName(), descriptor);
         }
      }
      _descriptorByProperty = Collections.unmodifiableMap(descriptors);
   }

   public RelatedPropertyRepository(Map<String, RelatedPropertyDescriptor> descriptorByProperty) {
      Validate.notNull(descriptorByProperty);
      // Copying the map means later changes to the caller's map do not reach the repository.
      _descriptorByProperty =
            Collections.unmodifiableMap(new LinkedHashMap<>(descriptorByProperty));
   }

   /**
    * @return the descriptor, null when the property is not related
    */
   public RelatedPropertyDescriptor getRelatedPropertyDescriptor(String property) {
      return _descriptorByProperty.get(property);
   }

   public Collection<RelatedPropertyDescriptor> getRelatedPropertyDescriptors() {
      // This is a view of the read-only map, so callers cannot add or remove descriptors through
      // it.
      return _descriptorByProperty.values();
   }

   /**
    * @return the related properties declared by the fields of the class that
    *         carry {@link Relationship}, named "resourceModel/field"
    */
   public static List<RelatedPropertyDescriptor> collectRelatedPropertyDescriptors(
         String resourceModel, Class<?> modelClass) {
      Validate.notEmpty(resourceModel);
      Validate.notNull(modelClass);
      List<RelatedPropertyDescriptor> descriptors = new ArrayList<>();
      for (Field field : modelClass.getDeclaredFields()) {
         // Fields without @Relationship are skipped. A field that has @Relationship but no
         // @Property fails in fromField.
         if (!field.isAnnotationPresent(Relationship.class)) {
            continue;
         }
         try {
            descriptors.add(RelatedPropertyDescriptor.fromField(resourceModel, field));
         } catch (RuntimeException ex) {
            // Any validation failure of a field is rethrown with the field and class names, and
            // the original exception is kept as the cause.
            throw new IllegalArgumentException(String.format(
                  "Invalid related property declaration '%s' in class '%s'",
                  field.getName(), modelClass.getName()), ex);
         }
      }
      return descriptors;
   }
}
