/*
 * Translates between inventory-service category properties and the tagging CategoryModel in three
 * directions: derived property names to native ones, filter comparable values into native form,
 * and native result values back into derived form. Every switch covers the same set of derived
 * property names and rejects any other name with IllegalArgumentException; the one gap is that
 * translateComparableValue has no "@type" case. Identifiers move between tagging id strings and
 * ManagedObjectReference through InvSvcTaggingIdConverter, and the boolean multipleCardinality
 * flag moves to and from the "MULTIPLE"/"SINGLE" strings. The class keeps no state, so one
 * instance can serve any number of calls.
 */
package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.internal.adapters.vapi.impl.VapiValueConverter;
import com.vmware.vapi.data.ListValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class derives property values from the underlying tagging category model instance.
 */
final class InvSvcCategoryPropertyDerivation implements TaggingPropertyDerivation {

   @Override
   public String getNativeModel() {
      return "com.vmware.cis.tagging.CategoryModel";
   }

   @Override
   public String translateQueryProperty(String derivedProperty) {
      assert derivedProperty != null;

      String retValue;
      // "@modelKey" and "@type" keep their names, and two derived names, associableEntityType and
      // associableEntityTypeName, both map onto the single native associableTypes property, so the
      // mapping cannot be inverted by name alone.
      switch(derivedProperty) {
      case "@modelKey":
         retValue = "@modelKey";
         break;
      case "@type":
         retValue = "@type";
         break;
      case "inventoryservice:InventoryServiceCategory/name":
         retValue = "com.vmware.cis.tagging.CategoryModel/name";
         break;
      case "inventoryservice:InventoryServiceCategory/description":
         retValue = "com.vmware.cis.tagging.CategoryModel/description";
         break;
      case "inventoryservice:InventoryServiceCategory/multipleCardinality":
         retValue = "com.vmware.cis.tagging.CategoryModel/cardinality";
         break;
      case "inventoryservice:InventoryServiceCategory/associableEntityType":
      case "inventoryservice:InventoryServiceCategory/associableEntityTypeName":
         retValue = "com.vmware.cis.tagging.CategoryModel/associableTypes";
         break;
      case "inventoryservice:InventoryServiceCategory/associableWithAllEntityTypes":
         retValue = "com.vmware.cis.tagging.CategoryModel/associableWithAllTypes";
         break;
      case "inventoryservice:InventoryServiceCategory/childTags":
         retValue = "com.vmware.cis.tagging.CategoryModel/tags";
         break;
      default:
         throw new IllegalArgumentException("Unrecognized property : " + derivedProperty);
      }

      return retValue;
   }

   @Override
   public Object translateComparableValue(String derivedProperty, Object comparableValue) {
      assert derivedProperty != null;

      Object retValue;
      // There is no "@type" case here, so a filter on "@type" reaches the default branch and
      // throws, even though translateQueryProperty accepts that name.
      switch(derivedProperty) {
      case "@modelKey":
         // A key filter value must be null or a ManagedObjectReference; morToId turns it into the
         // tagging id string that the native "@modelKey" holds.
         retValue = morToId(derivedProperty, comparableValue);
         break;
      case "inventoryservice:InventoryServiceCategory/name":
         retValue = comparableValue;
         break;
      case "inventoryservice:InventoryServiceCategory/description":
         retValue = comparableValue;
         break;
      case "inventoryservice:InventoryServiceCategory/multipleCardinality":
         // The flag is turned into the native cardinality string: true gives "MULTIPLE" and false
         // gives "SINGLE"; null or a non-Boolean throws.
         retValue = getCategoryModelCardinality(comparableValue);
         break;
      case "inventoryservice:InventoryServiceCategory/associableEntityType":
      case "inventoryservice:InventoryServiceCategory/associableEntityTypeName":
         retValue = comparableValue;
         break;
      case "inventoryservice:InventoryServiceCategory/associableWithAllEntityTypes":
         retValue = comparableValue;
         break;
      case "inventoryservice:InventoryServiceCategory/childTags":
         // A childTags filter takes a single ManagedObjectReference, matched against the ids in
         // the native tags collection.
         retValue = morToId(derivedProperty, comparableValue);
         break;
      default:
         throw new IllegalArgumentException("Unrecognized property : " + derivedProperty);
      }
      return retValue;
   }

   @Override
   public Object translateResultValue(String derivedProperty, Object nativeValue) {
      assert derivedProperty != null;

      Object retValue;
      switch(derivedProperty) {
      // Native keys are id strings; idToMor turns them back into ManagedObjectReference, and null
      // stays null.
      case "@modelKey":
         retValue = idToMor("@modelKey", nativeValue);
         break;
      case "@type":
         // The type is a constant, so the native value is ignored.
         retValue = "inventoryservice:InventoryServiceCategory";
         break;
      case "inventoryservice:InventoryServiceCategory/name":
         retValue = nativeValue;
         break;
      case "inventoryservice:InventoryServiceCategory/description":
         retValue = nativeValue;
         break;
      case "inventoryservice:InventoryServiceCategory/multipleCardinality":
         // Comparing with the constant first makes a null native value give false, and so does any
         // other string, such as "SINGLE".
         retValue = "MULTIPLE".equals(nativeValue);
         break;
      case "inventoryservice:InventoryServiceCategory/associableEntityType":
      case "inventoryservice:InventoryServiceCategory/associableEntityTypeName":
         // The result is an Object[] of the associable types, or null when the native value is
         // null or an empty collection.
         retValue = getAssociableEntityType(nativeValue);
         break;
      case "inventoryservice:InventoryServiceCategory/associableWithAllEntityTypes":
         retValue = nativeValue;
         break;
      case "inventoryservice:InventoryServiceCategory/childTags":
         retValue = getChildTags(nativeValue);
         break;
      default:
         throw new IllegalArgumentException("Unrecognized property : " + derivedProperty);
      }
      return retValue;
   }

   @Override
   public QuerySchema getSchema() {
      // Only the seven domain properties are listed, each marked filterable; "@modelKey" and
      // "@type" are not entered in this map.
      Map<String, QuerySchema.PropertyInfo> infoByName = new LinkedHashMap<String, QuerySchema.PropertyInfo>();
      infoByName.put("inventoryservice:InventoryServiceCategory/name",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING));
      infoByName.put("inventoryservice:InventoryServiceCategory/description",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING));
      infoByName.put("inventoryservice:InventoryServiceCategory/multipleCardinality",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.BOOLEAN));
      infoByName.put("inventoryservice:InventoryServiceCategory/associableEntityType",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING));
      infoByName.put("inventoryservice:InventoryServiceCategory/associableEntityTypeName",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING));
      infoByName.put("inventoryservice:InventoryServiceCategory/associableWithAllEntityTypes",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.BOOLEAN));
      infoByName.put("inventoryservice:InventoryServiceCategory/childTags",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.ID));
      return QuerySchema.forProperties(infoByName);
   }

   /**
    * Shared with other code in the package. A null value passes through as null, and any type
    * other than ManagedObjectReference throws with the actual class name in the message.
    */
   static String morToId(String property, Object value) {
      assert property != null;

      if (value == null) {
         return null;
      }

      if (!(value instanceof ManagedObjectReference)) {
         throw new IllegalArgumentException(String.format(
               "Expected ManagedObjectReference for property '%s' but found %s",
               property, value.getClass().getCanonicalName()));
      }

      ManagedObjectReference ref = (ManagedObjectReference) value;

      return InvSvcTaggingIdConverter.taggingMorToId(ref);
   }

   /**
    * Mirror of morToId: a null value gives null, a non-String throws, and a String id goes to the
    * converter to become a ManagedObjectReference.
    */
   static ManagedObjectReference idToMor(String property, Object value) {
      assert property != null;

      if (value == null) {
         return null;
      }

      if (!(value instanceof String)) {
         throw new IllegalArgumentException(String.format(
               "Expected String for property '%s' but found %s",
               property, value.getClass().getCanonicalName()));
      }

      String id = (String)value;

      return InvSvcTaggingIdConverter.taggingIdToMor(id);
   }

   /**
    * Only a non-null Boolean is accepted, since the native cardinality property compares against a
    * string and a missing flag has no string to map to.
    */
   private static String getCategoryModelCardinality(Object comparableValue) {
      if (comparableValue == null) {
         throw new IllegalArgumentException(String.format(
               "Expected Boolean comparable value for property '%s' but found null",
               "inventoryservice:InventoryServiceCategory/multipleCardinality"));
      }
      if (!(comparableValue instanceof Boolean)) {
         throw new IllegalArgumentException(String.format(
               "Expected Boolean comparable value for property '%s' but found %s",
               "inventoryservice:InventoryServiceCategory/multipleCardinality",
               comparableValue.getClass().getCanonicalName()));
      }

      Boolean multipleCardinality = (Boolean) comparableValue;

      return multipleCardinality ? "MULTIPLE" : "SINGLE";
   }

   /**
    * Native values come either as a plain Collection or as a vAPI ListValue; both shapes end in
    * the Collection branch.
    */
   private static Object[] getAssociableEntityType(Object nativeValue) {
      Object[] associableTypesArray = null;
      if (nativeValue == null) {
         return associableTypesArray;
      }

      if (nativeValue instanceof Collection) {
         Collection<?> associableTypes = (Collection<?>) nativeValue;
         // An empty collection is reported as null rather than an empty array, so callers see the
         // same result for "no types" and "no value".
         associableTypesArray = associableTypes.isEmpty() ? null : associableTypes.toArray();
      } else if (nativeValue instanceof ListValue) {
         // The ListValue is first converted to Java values, then passed back through this method;
         // if that conversion yields something other than a Collection, the recursive call throws.
         return getAssociableEntityType(VapiValueConverter.fromListValue((ListValue) nativeValue));
      } else {
         throw new IllegalArgumentException(String.format(
               "Expected Collection<String> value for property '%s' but found %s",
               "com.vmware.cis.tagging.CategoryModel/associableTypes",
               nativeValue.getClass().getCanonicalName()));
      }

      return associableTypesArray;
   }

   /**
    * Turns the native collection of tag id strings into an array of ManagedObjectReference, with
    * null in giving null out.
    */
   private static ManagedObjectReference[] getChildTags(Object nativeValue) {
      ManagedObjectReference[] retValue = null;
      if (nativeValue == null) {
         return retValue;
      }

      if (nativeValue instanceof Collection) {

         // The elements are taken to be id strings without checking each one; the converter
         // receives the collection as it is.
         @SuppressWarnings("unchecked")
         Collection<String> ids = (Collection<String>) nativeValue;

         // Unlike getAssociableEntityType, an empty collection is not mapped to null here; the
         // converter's output is returned as it is.
         retValue = InvSvcTaggingIdConverter.taggingIdsToMorArray(ids);

         return retValue;
      } else if (nativeValue instanceof ListValue) {
         // As with associable types, a ListValue is converted to Java values and run through this
         // method once more.
         return getChildTags(VapiValueConverter.fromListValue((ListValue) nativeValue));
      } else {
         throw new IllegalArgumentException(String.format(
               "Expected Collection<String> value for property '%s' but found %s",
               "com.vmware.cis.tagging.CategoryModel/tags",
               nativeValue.getClass().getCanonicalName()));
      }
   }
}
