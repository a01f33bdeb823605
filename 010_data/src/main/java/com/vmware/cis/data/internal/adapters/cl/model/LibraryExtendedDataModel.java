/*
 * Query model that adds to the content library model a library's type, the keys of its items, a
 * local-library predicate and two properties derived from library source properties. The
 * annotations drive it: fields map to model properties, the predicate method stands for a
 * condition on type, and each derived method receives its annotated source value and returns the
 * computed one.
 */
package com.vmware.cis.data.internal.adapters.cl.model;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.model.DerivedProperty;
import com.vmware.cis.data.model.PredicateProperty;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;
import com.vmware.cis.data.model.SourceProperty;
import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.data.OptionalValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.cis.CisIdConverter;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

@QueryModel("com.vmware.content.LibraryModel")
public class LibraryExtendedDataModel {
   /**
    * Zero-length arrays cannot be changed, so this one instance can be returned for every library
    * without storage backings.
    */
   private static final String[] EMPTY_DATASTORE_IDS = new String[0];

   public @Property("com.vmware.content.LibraryModel/type") String libraryType;

   public @Relationship("com.vmware.content.library.ItemModel/libraryId~")
   @Property("com.vmware.content.library.ItemModel/@modelKey") URI[] libraryItem;

   @PredicateProperty("com.vmware.content.LibraryModel/isLocalLibrary")
   public static PropertyPredicate getIsLocalLibrary() {
      return new PropertyPredicate("com.vmware.content.LibraryModel/type", ComparisonOperator.EQUAL, "LOCAL");
   }

   @DerivedProperty("com.vmware.content.LibraryModel/vcenter")
   public static ManagedObjectReference getVcenter(
         @SourceProperty("com.vmware.content.LibraryModel/vcenter") String vcenterId) {
      // The global id string is turned into a managed object reference whose type is always
      // Folder.
      return CisIdConverter.fromGlobalCisId(vcenterId, "Folder");
   }

   @DerivedProperty("com.vmware.content.LibraryModel/datastoreIds")
   public static String[] getDatastoreIds(
         @SourceProperty("com.vmware.content.LibraryModel/storageBackings") List<StaticStructure> storages)
         throws Exception {
      // A null or empty backing list returns the shared empty array instead of building a new one.
      if (storages != null && !storages.isEmpty()) {
         List<String> datastoreIds = new ArrayList<>(storages.size());
         for (StaticStructure storage : storages) {
            StructValue struct = storage._getDataValue();
            OptionalValue optional = struct.getOptional("datastore_id");
            // Backings without datastore_id are skipped, so three backings with two ids set yield
            // an array of those two ids in list order.
            if (optional.isSet()) {
               datastoreIds.add(optional.getString());
            }
         }
         return datastoreIds.toArray(new String[datastoreIds.size()]);
      } else {
         return EMPTY_DATASTORE_IDS;
      }
   }
}
