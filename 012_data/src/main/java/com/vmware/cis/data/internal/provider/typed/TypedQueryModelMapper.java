/*
 * Turns a ResultSet into a list of instances of the descriptor's result class. Each result-set
 * property is matched to a declared field of that class by its simple name, once per call. For
 * each item, a new instance is made through the default constructor, and each matched field is set
 * from the item value at that property's column index.
 */
package com.vmware.cis.data.internal.provider.typed;

import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.internal.util.ReflectionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TypedQueryModelMapper<T> {

   private final TypedQueryModelDescriptor<T> _descriptor;

   public TypedQueryModelMapper(TypedQueryModelDescriptor<T> descriptor) {
      assert descriptor != null;

      _descriptor = descriptor;
   }

   public List<T> map(ResultSet resultSet) {
      assert resultSet != null;

      // The field mapping is built before the empty check, so it is computed even when no items
      // follow.
      Map<String, MappedField> mappedFields =
            mapFieldsTo(_descriptor.getResultType(), resultSet.getProperties());
      // If the result set has no items, the result is an empty list.
      if (resultSet.getItems().isEmpty()) {
         return Collections.emptyList();
      }

      List<T> mappedResults = new ArrayList<>(resultSet.getItems().size());
      for (ResourceItem item : resultSet.getItems()) {
         T instance = ReflectionUtil.newInstance(_descriptor.getResultType());

         // Properties with no matching field never enter mappedFields, so those fields keep the
         // values the default constructor gave them.
         for (String propertyName : mappedFields.keySet()) {
            MappedField mappedField = mappedFields.get(propertyName);
            // Values are read by position, so a property at index 2 of the result set supplies
            // item value 2.
            Object value = item.get(mappedField.propertyIndex);
            ReflectionUtil.setField(instance, mappedField.field, value);
         }

         mappedResults.add(instance);
      }

      return mappedResults;
   }

   /**
    * Only properties that are syntactically qualified are mapped; unqualified ones, and those
    * whose simple name matches no declared field, are skipped. Each key is the full qualified
    * property, and its index is its position in the list.
    */
   private Map<String, MappedField> mapFieldsTo(Class<?> resultType, List<String> properties) {
      Map<String, MappedField> mappedFields = new HashMap<>();

      for (int propertyIndex = 0; propertyIndex < properties.size(); propertyIndex++) {
         String property = properties.get(propertyIndex);

         if (QualifiedProperty.isSyntacticallyQualified(property)) {
            String simpleProperty = QualifiedProperty.forQualifiedName(property).getSimpleProperty();
            Field field = ReflectionUtil.getDeclaredField(resultType, simpleProperty);

            if (field != null) {
               mappedFields.put(property, new MappedField(field, propertyIndex));
            }
         }
      }

      return mappedFields;
   }

   /**
    * Pairs a target field with the result-set column that fills it.
    */
   private static final class MappedField {

      final Field field;
      final int propertyIndex;

      MappedField(Field field, int propertyIndex) {
         assert field != null;
         assert propertyIndex >= 0;

         this.field = field;
         this.propertyIndex = propertyIndex;
      }

   }

}
