/*
 * Maps the inventoryservice:InventoryServiceCategory model onto
 * com.vmware.cis.tagging.CategoryModel in three directions: property names for queries, filter
 * operands sent to the native side, and native result values returned to the caller. The three
 * translate methods switch on the same derived property names and throw IllegalArgumentException
 * for any name they do not list, so a new property needs a case in each switch plus a schema
 * entry. Value conversions use static helpers that turn ManagedObjectReference values into tagging
 * string ids and back, a cardinality Boolean into a MULTIPLE or SINGLE string, and collections
 * into arrays. The class holds no state.
 */
package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.api.QuerySchema;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link TaggingPropertyDerivation} for the <code>inventoryservice:InventoryServiceCategory</code> model.
 * InvSvc Category data is derived from the categories of the native Tagging API.
 */
final class InvSvcCategoryPropertyDerivation implements TaggingPropertyDerivation {
   @Override public String getNativeModel() {
      return "com.vmware.cis.tagging.CategoryModel";
   }

   /**
    * Meta properties pass through unchanged, multipleCardinality is read from the native
    * cardinality, and both associable entity type properties map to the same native
    * associableTypes property.
    */
   @Override public String translateQueryProperty(String derivedProperty) {
      // With assertions disabled a null name reaches the string switch, which throws
      // NullPointerException.
      assert derivedProperty != null;

      switch (derivedProperty) {
      case "@modelKey" :
         return "@modelKey";
      case "@type" :
         return "@type";
      case "inventoryservice:InventoryServiceCategory/name" :
         return "com.vmware.cis.tagging.CategoryModel/name";
      case "inventoryservice:InventoryServiceCategory/description" :
         return "com.vmware.cis.tagging.CategoryModel/description";
      case "inventoryservice:InventoryServiceCategory/multipleCardinality" :
         return "com.vmware.cis.tagging.CategoryModel/cardinality";
      case "inventoryservice:InventoryServiceCategory/associableEntityType" :
      case "inventoryservice:InventoryServiceCategory/associableEntityTypeName" :
         return "com.vmware.cis.tagging.CategoryModel/associableTypes";
      case "inventoryservice:InventoryServiceCategory/associableWithAllEntityTypes" :
         return "com.vmware.cis.tagging.CategoryModel/associableWithAllTypes";
      case "inventoryservice:InventoryServiceCategory/childTags" :
         return "com.vmware.cis.tagging.CategoryModel/tags";
      default :
         throw new IllegalArgumentException("Unrecognized property : " + derivedProperty);
      }
   }

   /**
    * Converts a filter operand given for a derived property into the form the native property
    * compares with; only the properties listed below are accepted.
    */
   @Override public Object translateComparableValue(String derivedProperty, Object comparableValue) {
      assert derivedProperty != null;

      switch (derivedProperty) {
      case "@modelKey" :
         // A ManagedObjectReference key becomes its tagging string id, and a null operand stays
         // null.
         return morToId(derivedProperty, comparableValue);
      case "inventoryservice:InventoryServiceCategory/name" :
         // no change
         return comparableValue;
      case "inventoryservice:InventoryServiceCategory/description" :
         // no change
         return comparableValue;
      case "inventoryservice:InventoryServiceCategory/multipleCardinality" :
         // Boolean to String transformation is required
         return getCategoryModelCardinality(comparableValue);
      case "inventoryservice:InventoryServiceCategory/associableEntityType" :
      case "inventoryservice:InventoryServiceCategory/associableEntityTypeName" :
         // no change
         return comparableValue;
      case "inventoryservice:InventoryServiceCategory/associableWithAllEntityTypes" :
         // no change
         return comparableValue;
      case "inventoryservice:InventoryServiceCategory/childTags" :
         // ManagedObjectReference to String id transformation is required
         return morToId(derivedProperty, comparableValue);
      default :
         throw new IllegalArgumentException("Unrecognized property : " + derivedProperty);
      }
   }

   /**
    * Converts a native value fetched for the translated property back into the type the derived
    * model exposes.
    */
   @Override public Object translateResultValue(String derivedProperty, Object nativeValue) {
      assert derivedProperty != null;

      switch (derivedProperty) {
      case "@modelKey" :
         // A string id becomes a ManagedObjectReference, null stays null, and any other type
         // throws.
         return idToMor("@modelKey", nativeValue);
      case "@type" :
         // fixed type value
         return "inventoryservice:InventoryServiceCategory";
      case "inventoryservice:InventoryServiceCategory/name" :
         // no change
         return nativeValue;
      case "inventoryservice:InventoryServiceCategory/description" :
         // no change
         return nativeValue;
      case "inventoryservice:InventoryServiceCategory/multipleCardinality" :
         // String to Boolean transformation is required
         return "MULTIPLE".equals(nativeValue);
      case "inventoryservice:InventoryServiceCategory/associableEntityType" :
      case "inventoryservice:InventoryServiceCategory/associableEntityTypeName" :
         // Collection<String> -> Object[] transformation is required
         return getAssociableEntityType(nativeValue);
      case "inventoryservice:InventoryServiceCategory/associableWithAllEntityTypes" :
         // no change
         return nativeValue;
      case "inventoryservice:InventoryServiceCategory/childTags" :
         // Collection<String> to ManagedObjectReference[] transformation is required
         return getChildTags(nativeValue);
      default :
         throw new IllegalArgumentException("Unrecognized property : " + derivedProperty);
      }
   }

   @Override public QuerySchema getSchema() {
      final Map<String, QuerySchema.PropertyInfo> infoByName = new LinkedHashMap<>();
      infoByName.put("inventoryservice:InventoryServiceCategory/name",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING));
      infoByName.put(
            "inventoryservice:InventoryServiceCategory/description",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING));
      infoByName.put(
            "inventoryservice:InventoryServiceCategory/multipleCardinality",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.BOOLEAN));
      infoByName.put(
            "inventoryservice:InventoryServiceCategory/associableEntityType",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING));
      infoByName.put(
            "inventoryservice:InventoryServiceCategory/associableEntityTypeName",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING));
      infoByName.put(
            "inventoryservice:InventoryServiceCategory/associableWithAllEntityTypes",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.BOOLEAN));
      infoByName.put(
            "inventoryservice:InventoryServiceCategory/childTags",
            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.ID));
      return QuerySchema.forProperties(infoByName);
   }

   /**
    * Converts the supplied {@link ManagedObjectReference} into its string ID
    */
   final static String morToId(String property, Object value) {
      assert property != null;

      // Null means no value and is returned as null instead of being converted.
      if (value == null) {
         return null;
      }
      if (!(value instanceof ManagedObjectReference)) {
         // Any other type, such as a String id given for @modelKey, throws with the property name
         // and the actual class.
         throw new IllegalArgumentException(String.format("Expected ManagedObjectReference for property '%s' but found %s", property, value.getClass().getCanonicalName()));
      }
      final ManagedObjectReference ref = (ManagedObjectReference) value;
      // The reference to id conversion itself is delegated to the shared tagging id converter.
      return InvSvcTaggingIdConverter.taggingMorToId(ref);
   }

   /**
    * Converts the supplied String id into its {@link ManagedObjectReference}.
    */
   final static ManagedObjectReference idToMor(String property, Object value) {
      assert property != null;

      // Mirrors morToId: null passes through and only String ids are accepted.
      if (value == null) {
         return null;
      }
      if (!(value instanceof String)) {
         throw new IllegalArgumentException(String.format("Expected String for property '%s' but found %s", property, value.getClass().getCanonicalName()));
      }
      final String id = (String) value;
      return InvSvcTaggingIdConverter.taggingIdToMor(id);
   }

   /**
    * Translates the Boolean comparable value to a category model cardinality - MULTIPLE/SINGLE.
    * Used for /inventoryservice:InventoryServiceCategory/multipleCardinality
    */
   private static String getCategoryModelCardinality(final Object comparableValue) {
      // A null operand for multipleCardinality fails here instead of reaching the native query.
      if (comparableValue == null) {
         throw new IllegalArgumentException(String.format("Expected Boolean comparable value for property '%s' but found null", "inventoryservice:InventoryServiceCategory/multipleCardinality"));
      }
      if (!(comparableValue instanceof Boolean)) {
         throw new IllegalArgumentException(String.format("Expected Boolean comparable value for property '%s' but found %s", "inventoryservice:InventoryServiceCategory/multipleCardinality", comparableValue.getClass().getCanonicalName()));
      }
      final Boolean multipleCardinality = (Boolean) comparableValue;
      // true gives "MULTIPLE" and false gives "SINGLE"; unboxing cannot throw because null was
      // rejected above.
      return multipleCardinality ? "MULTIPLE" : "SINGLE";
   }

   /**
    * Translates the native value (associable types) to an Object[].
    * Used for /inventoryservice:InventoryServiceCategory/associableEntityType
    * Returns null in case no associable entity types are defined.
    */
   private static Object[] getAssociableEntityType(final Object nativeValue) {
      if (nativeValue == null) {
         return null;
      }
      if (!(nativeValue instanceof Collection)) {
         throw new IllegalArgumentException(String.format("Expected Collection<String> value for property '%s' but found %s", "com.vmware.cis.tagging.CategoryModel/associableTypes", nativeValue.getClass().getCanonicalName()));
      }
      final Collection<?> associableTypes = (Collection<?>) nativeValue;
      // An empty collection yields null rather than an empty array, so no types and a missing
      // value look the same to callers.
      final Object[] associableTypesArray = associableTypes.isEmpty() ? null : associableTypes.toArray();
      return associableTypesArray;
   }

   /**
    * Translates the native value (child tag ids) to a ManagedObjectReference array.
    * Used for /inventoryservice:InventoryServiceCategory/childTags
    */
   private static ManagedObjectReference[] getChildTags(final Object nativeValue) {
      if (nativeValue == null) {
         return null;
      }
      if (!(nativeValue instanceof Collection)) {
         throw new IllegalArgumentException(String.format("Expected Collection<String> value for property '%s' but found %s", "com.vmware.cis.tagging.CategoryModel/tags", nativeValue.getClass().getCanonicalName()));
      }
      // Element types are not checked here; the collection is handed to the converter as is.
      @SuppressWarnings("unchecked")
      final Collection<String> ids = (Collection<String>) nativeValue;
      return InvSvcTaggingIdConverter.taggingIdsToMorArray(ids);
   }
}
