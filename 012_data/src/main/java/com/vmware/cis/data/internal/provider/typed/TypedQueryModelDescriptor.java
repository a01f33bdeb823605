/*
 * Checks that a result class can be used as a typed query model and indexes its alias and related
 * property descriptors by property name. The constructor validates the class first, then reads the
 * model name from its TypedQueryModel annotation and passes it, with the class, to both descriptor
 * repositories. Each name-keyed map is wrapped read-only before it is stored. A class yielding
 * neither kind of descriptor is rejected, so a built instance always exposes at least one
 * property. Any failed check throws IllegalArgumentException from Validate.
 */
package com.vmware.cis.data.internal.provider.typed;

import com.vmware.cis.data.internal.provider.ext.alias.AliasPropertyDescriptor;
import com.vmware.cis.data.internal.provider.ext.alias.AliasPropertyRepository;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedPropertyDescriptor;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedPropertyRepository;
import com.vmware.cis.data.internal.util.ReflectionUtil;
import com.vmware.cis.data.model.TypedQueryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public final class TypedQueryModelDescriptor<T> {

   private final Class<T> _resultType;
   private final Map<String, AliasPropertyDescriptor> _descriptorByAliasProperty;
   private final Map<String, RelatedPropertyDescriptor> _descriptorByRelatedProperty;

   public TypedQueryModelDescriptor(Class<T> resultType) {
      assert resultType != null;

      // This must run before getAnnotation below, whose result is dereferenced; for an unannotated
      // class it fails with a clear message instead of a null dereference.
      validateTypedClass(resultType);

      _resultType = resultType;
      TypedQueryModel queryModel = resultType.getAnnotation(TypedQueryModel.class);

      _descriptorByAliasProperty = Collections.unmodifiableMap(mapByAliasProperty(
            AliasPropertyRepository.collectAliasPropertyDescriptors(queryModel.value(), resultType)));

      _descriptorByRelatedProperty = Collections.unmodifiableMap(mapByRelatedProperty(
            RelatedPropertyRepository.collectRelatedPropertyDescriptors(queryModel.value(), resultType)));

      // Both maps are keyed by descriptor name, so they are empty only when neither repository
      // found any descriptor for the class.
      boolean noAnnotatedMembers = _descriptorByAliasProperty.isEmpty() &&
            _descriptorByRelatedProperty.isEmpty();
      Validate.isTrue(!noAnnotatedMembers,
            String.format("The provided class '%s' has no annotated fields.", resultType.getSimpleName()));
   }

   public Class<T> getResultType() {
      return _resultType;
   }

   /**
    * Builds a new list on each call: alias names first, then related names. Within each group the
    * order follows HashMap iteration, not declaration order, and a name found in both maps appears
    * twice.
    */
   public List<String> getProperties() {
      Set<String> aliasProperties = _descriptorByAliasProperty.keySet();
      Set<String> relatedProperties = _descriptorByRelatedProperty.keySet();

      List<String> properties = new ArrayList<>(aliasProperties.size() + relatedProperties.size());
      properties.addAll(aliasProperties);
      properties.addAll(relatedProperties);

      return properties;
   }

   public Map<String, AliasPropertyDescriptor> getAliasDescriptorByAliasProperty() {
      return _descriptorByAliasProperty;
   }

   public Map<String, RelatedPropertyDescriptor> getRelatedDescriptorByRelatedProperty() {
      return _descriptorByRelatedProperty;
   }

   /**
    * Keys each descriptor by its name; when two descriptors share a name, the later one replaces
    * the earlier, so two descriptors named "x" leave one entry.
    */
   private Map<String, AliasPropertyDescriptor> mapByAliasProperty(
         List<AliasPropertyDescriptor> descriptors) {
      Map<String, AliasPropertyDescriptor> descriptorByAliasProperty = new HashMap<>();
      for (AliasPropertyDescriptor descriptor : descriptors) {
         descriptorByAliasProperty.put(descriptor.getName(), descriptor);
      }

      return descriptorByAliasProperty;
   }

   private Map<String, RelatedPropertyDescriptor> mapByRelatedProperty(
         List<RelatedPropertyDescriptor> descriptors) {
      Map<String, RelatedPropertyDescriptor> descriptorByRelatedProperty = new HashMap<>();
      for (RelatedPropertyDescriptor descriptor : descriptors) {
         descriptorByRelatedProperty.put(descriptor.getName(), descriptor);
      }

      return descriptorByRelatedProperty;
   }

   /**
    * The checks run in order, and the first failure stops construction: the annotation must be
    * present, its model name must be non-null and non-empty, and the class needs a default
    * constructor for instances to be created later.
    */
   private void validateTypedClass(Class<T> resultType) {
      Validate.isTrue(resultType.isAnnotationPresent(TypedQueryModel.class),
            "The provided class '" + resultType.getSimpleName() +
            "' is not annotated with " +
            "@TypedQueryModel annotation.");

      TypedQueryModel queryModel = resultType.getAnnotation(TypedQueryModel.class);
      Validate.isTrue(!StringUtils.isEmpty(queryModel.value()),
            "The provided class '" + resultType.getSimpleName() + "' has an empty resource model definition.");

      Validate.isTrue(ReflectionUtil.hasDefaultConstructor(resultType),
            "The provided class '" + resultType.getSimpleName() + "' has no default constructor.");
   }

}
