/*
 * Query model that adds to library items a cached flag, properties of the owning library reached
 * through the libraryId relationship, and predicates on the item type. Each predicate method
 * returns a condition on ItemModel/type built from the type constants. Callers can then filter on
 * template or ISO kind by naming one predicate property instead of writing the comparison.
 */
package com.vmware.cis.data.internal.adapters.cl.model;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.model.PredicateProperty;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

@QueryModel("com.vmware.content.library.ItemModel")
public class LibraryItemExtendedDataModel {
   /**
    * Values compared with ItemModel/type by the predicates below; changing one changes what each
    * predicate that uses it matches.
    */
   private static final String OVF = "ovf";
   private static final String VMTX = "vm-template";
   private static final String ISO = "iso";

   public @Property("com.vmware.content.library.ItemModel/cached") boolean isCached;

   /**
    * This and the following relationship fields each follow libraryId from the item to its library
    * and read one library property.
    */
   public @Relationship("com.vmware.content.library.ItemModel/libraryId") @Property(
         "com.vmware.content.LibraryModel/name") String libraryName;

   public @Relationship("com.vmware.content.library.ItemModel/libraryId") @Property(
         "com.vmware.content.LibraryModel/@modelKey") URI library;

   public @Relationship("com.vmware.content.library.ItemModel/libraryId") @Property(
         "com.vmware.content.LibraryModel/publishInfo/published") boolean isPublished;

   public @Relationship("com.vmware.content.library.ItemModel/libraryId") @Property(
         "com.vmware.content.LibraryModel/subscriptionInfo/automaticSyncEnabled") boolean isSyncOn;
   public @Relationship("com.vmware.content.library.ItemModel/libraryId") @Property(
         "com.vmware.content.LibraryModel/subscriptionInfo/onDemand") boolean isOnDemand;
 
   public @Relationship("com.vmware.content.library.ItemModel/libraryId") @Property(
      "com.vmware.content.LibraryModel/optimizationInfo/optimizeRemotePublishing") boolean isStreamOptimized;

   @PredicateProperty("com.vmware.content.library.ItemModel/isOVFTemplate")
   public static PropertyPredicate getIsOVFTemplate() {
      return new PropertyPredicate("com.vmware.content.library.ItemModel/type", ComparisonOperator.EQUAL, OVF);
   }

   @PredicateProperty("com.vmware.content.library.ItemModel/isVmtxTemplate")
   public static PropertyPredicate getIsVmtxTemplate() {
      return new PropertyPredicate("com.vmware.content.library.ItemModel/type", ComparisonOperator.EQUAL, VMTX);
   }

   @PredicateProperty("com.vmware.content.library.ItemModel/isOvfOrVmtxTemplate")
   public static PropertyPredicate getIsOvfOrVmtxTemplate() {
      // One IN comparison matches an item whose type is either value, so no OR of two equality
      // predicates is needed.
      final List<String> itms = Arrays.asList(VMTX, OVF);
      return new PropertyPredicate("com.vmware.content.library.ItemModel/type", ComparisonOperator.IN, itms);
   }

   @PredicateProperty("com.vmware.content.library.ItemModel/isNotOvfOrVmtxTemplate")
   public static Filter getIsNotOvfOrVmtxTemplate() {
      // NOT_EQUAL compares with a single value, so excluding both template types takes two
      // predicates; they are returned inside a Filter, which is why this method's return type
      // differs from the other predicate methods.
      final PropertyPredicate isVmtx = new PropertyPredicate("com.vmware.content.library.ItemModel/type",
            ComparisonOperator.NOT_EQUAL, VMTX);
      final PropertyPredicate isOvf = new PropertyPredicate("com.vmware.content.library.ItemModel/type",
            ComparisonOperator.NOT_EQUAL, OVF);
      final List<PropertyPredicate> predicateList = Arrays.asList(isVmtx, isOvf);
      return new Filter(predicateList);
   }

   @PredicateProperty("com.vmware.content.library.ItemModel/isIsoImageType")
   public static PropertyPredicate getIsIsoImageType() {
      // ISO items are matched by exact equality on the type value.
      return new PropertyPredicate("com.vmware.content.library.ItemModel/type", ComparisonOperator.EQUAL, ISO);
   }

}
