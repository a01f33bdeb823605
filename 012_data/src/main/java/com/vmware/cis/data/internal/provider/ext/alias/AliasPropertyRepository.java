package com.vmware.cis.data.internal.provider.ext.alias;

import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.Relationship;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * The alias properties an extension knows, by alias name.
 */
public final class AliasPropertyRepository {

   private final Map<String, AliasPropertyDescriptor> _descriptorByAlias;

   public AliasPropertyRepository(Map<String, AliasPropertyDescriptor> descriptorByAlias) {
      Validate.notNull(descriptorByAlias);
      _descriptorByAlias = Collections.unmodifiableMap(new HashMap<>(descriptorByAlias));
   }

   /**
    * @return the descriptor of the alias, null when the name is no alias
    */
   public AliasPropertyDescriptor getAliasPropertyDescriptor(String property) {
      return _descriptorByAlias.get(property);
   }

   public java.util.Collection<AliasPropertyDescriptor> getAliasPropertyDescriptors() {
      return _descriptorByAlias.values();
   }

   /**
    * Collects the aliases a model class declares: each non-static field
    * with {@link Property} and without {@link Relationship} makes the alias
    * "model/field" of the property named by the annotation (qualified with
    * the model when the name is not qualified).
    */
   public static List<AliasPropertyDescriptor> collectAliasPropertyDescriptors(
         String resourceModel, Class<?> modelClass) {
      Validate.notEmpty(resourceModel);
      Validate.notNull(modelClass);
      List<AliasPropertyDescriptor> descriptors = new ArrayList<>();
      for (Field field : modelClass.getDeclaredFields()) {
         Property property = field.getAnnotation(Property.class);
         if (property == null || field.isAnnotationPresent(Relationship.class)
               || Modifier.isStatic(field.getModifiers())) {
            continue;
         }
         String target = property.value();
         if (!QualifiedProperty.isSyntacticallyQualified(target)) {
            target = QualifiedProperty.forModelAndSimpleProperty(resourceModel, target).toString();
         }
         String name = QualifiedProperty.forModelAndSimpleProperty(resourceModel,
               field.getName()).toString();
         descriptors.add(new AliasPropertyDescriptor(name, target));
      }
      return descriptors;
   }
}
