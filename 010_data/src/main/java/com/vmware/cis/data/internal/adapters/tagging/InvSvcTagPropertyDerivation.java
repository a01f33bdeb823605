/*
 * Translates queries and results between the inventoryservice tag model and the native tagging
 * TagModel. translateQueryProperty renames a derived property to its native property,
 * translateComparableValue converts the filter value that goes with it, and translateResultValue
 * turns a native value back into the derived form. Comparisons on "@modelKey" and category go
 * through InvSvcCategoryPropertyDerivation.morToId, and their results come back through idToMor.
 * getSchema lists the derived properties a caller may filter on.
 */
package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.api.QuerySchema;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides property derivation between the inventoryservice tag model and the
 * tagging native data provider.
 */
final class InvSvcTagPropertyDerivation implements TaggingPropertyDerivation {

   @Override
   public String getNativeModel() {
      return "com.vmware.cis.tagging.TagModel";
   }

   @Override
   public String translateQueryProperty(String derivedProperty) {
      // The assert only runs when assertions are enabled; otherwise a null reaches the String
      // switch, which throws NullPointerException.
      assert derivedProperty != null;

      // "@modelKey" and "@type" keep their names. The category property maps to categoryId, so a
      // filter on category is evaluated against the native identifier.
      switch (derivedProperty) {
      case "@modelKey":
         return "@modelKey";
      case "@type":
         return "@type";
      case "inventoryservice:InventoryServiceTag/name":
         return "com.vmware.cis.tagging.TagModel/name";
      case "inventoryservice:InventoryServiceTag/description":
         return "com.vmware.cis.tagging.TagModel/description";
      case "inventoryservice:InventoryServiceTag/category":
         return "com.vmware.cis.tagging.TagModel/categoryId";
      case "inventoryservice:InventoryServiceTag/categoryName":
         return "com.vmware.cis.tagging.TagModel/categoryName";
      default:
         throw new IllegalArgumentException("Unrecognized property : " + derivedProperty);
      }
   }

   @Override
   public Object translateComparableValue(String derivedProperty, Object comparableValue) {
      assert derivedProperty != null;

      // There is no "@type" case here, so comparing on "@type" falls to the default and throws,
      // even though translateQueryProperty accepts it.
      switch (derivedProperty) {
      case "@modelKey":
         // Passes the derived property name as the first argument, while the category result path
         // below passes the native categoryId name.
         return InvSvcCategoryPropertyDerivation.morToId(derivedProperty,
                                                         comparableValue);
      case "inventoryservice:InventoryServiceTag/name":
         return comparableValue;
      case "inventoryservice:InventoryServiceTag/description":
         return comparableValue;
      case "inventoryservice:InventoryServiceTag/category":
         return InvSvcCategoryPropertyDerivation.morToId(derivedProperty,
                                                         comparableValue);
      case "inventoryservice:InventoryServiceTag/categoryName":
         return comparableValue;
      default:
         throw new IllegalArgumentException("Unrecognized property : " + derivedProperty);
      }
   }

   @Override
   public Object translateResultValue(String derivedProperty, Object nativeValue) {
      assert derivedProperty != null;

      // Each case must produce the value in the derived form, because callers read it under the
      // derived property name.
      switch (derivedProperty) {
      case "@modelKey":
         return InvSvcCategoryPropertyDerivation.idToMor(
            "@modelKey", nativeValue);
      case "@type":
         // Ignores nativeValue, so every row reports the same model name as its type.
         return "inventoryservice:InventoryServiceTag";
      case "inventoryservice:InventoryServiceTag/name":
         return nativeValue;
      case "inventoryservice:InventoryServiceTag/description":
         return nativeValue;
      case "inventoryservice:InventoryServiceTag/category":
         return InvSvcCategoryPropertyDerivation.idToMor("com.vmware.cis.tagging.TagModel/categoryId", nativeValue);
      case "inventoryservice:InventoryServiceTag/categoryName":
         return nativeValue;
      default:
         throw new IllegalArgumentException("Unrecognized property : " + derivedProperty);
      }
   }

   @Override
   public QuerySchema getSchema() {
      // LinkedHashMap keeps the insertion order of the properties. "@modelKey" and "@type" are
      // handled by the translators but are not listed in this schema.
      final Map<String, QuerySchema.PropertyInfo> props = new LinkedHashMap<>();

      props.put("inventoryservice:InventoryServiceTag/name",
                QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING));
      props.put("inventoryservice:InventoryServiceTag/description",
                QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING));
      props.put("inventoryservice:InventoryServiceTag/category",
                QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.ID));
      props.put("inventoryservice:InventoryServiceTag/categoryName",
                QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING));

      return QuerySchema.forProperties(props);
   }
}
