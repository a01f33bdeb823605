/*
 * Wraps a DataProvider and rewrites only queries that name the inventory service model. It
 * translates property names, filter values and sort properties into the tag association model,
 * then runs the query on the wrapped provider. Each returned value is converted back according to
 * its position in the selection list. All other queries, and toString, go straight to the wrapped
 * provider, and getSchema lists the extra model beside the wrapped provider's models.
 */
package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.ModelInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyType;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.TypeConverterImpl;
import com.vmware.vapi.std.DynamicID;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds the inventory service tag association model ("entity", "tag") over the tag association
 * model of the tagging service ("objectId", "tagId"): tags are managed object references of
 * their tagging ids ({@link InvSvcTaggingIdConverter}), entities the references the converter
 * makes of the tagged objects, with the vCenter's GUID.
 */
public final class InvSvcTagAssociationDataProviderConnection implements DataProvider {

   static final String INVSVC_MODEL = "inventoryservice:InventoryServiceTagAssociation";
   private static final String ENTITY = "entity";
   private static final String TAG = "tag";
   private static final String OBJECT_ID = "objectId";
   private static final String TAG_ID = "tagId";

   private final DataProvider _provider;
   private final TaggableEntityReferenceConverter _entityConverter;
   /**
    * May be null; entity references are then returned exactly as the converter builds them.
    */
   private final String _serverGuid;

   public InvSvcTagAssociationDataProviderConnection(DataProvider provider,
         TaggableEntityReferenceConverter entityConverter, String serverGuid) {
      assert provider != null;
      assert entityConverter != null;
      _provider = provider;
      _entityConverter = entityConverter;
      _serverGuid = serverGuid;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      // Any query whose models include the inventory model is rewritten, and its from clause is
      // replaced by the tag association model alone.
      if (!query.getResourceModels().contains(INVSVC_MODEL)) {
         return _provider.executeQuery(query);
      }
      List<String> nativeProperties = new ArrayList<>();
      for (String property : query.getProperties()) {
         nativeProperties.add(toNative(property));
      }
      Filter filter = null;
      if (query.getFilter() != null) {
         List<PropertyPredicate> criteria = new ArrayList<>();
         for (PropertyPredicate predicate : query.getFilter().getCriteria()) {
            // The value conversion is chosen by the original property name, before translation, so
            // both "entity" and "<model>/entity" are recognised.
            criteria.add(new PropertyPredicate(toNative(predicate.getProperty()),
                  predicate.getArrayOperator(), predicate.getOperator(),
                  toNativeValue(predicate.getProperty(), predicate.getComparableValue()),
                  predicate.isIgnoreCase()));
         }
         filter = new Filter(criteria, query.getFilter().getOperator());
      }
      List<SortCriterion> sort = new ArrayList<>();
      for (SortCriterion criterion : query.getSortCriteria()) {
         sort.add(new SortCriterion(toNative(criterion.getProperty()),
               criterion.getSortDirection(), criterion.isIgnoreCase()));
      }
      // The native query selects nativeProperties in the same order as query.getProperties(),
      // which lets the loop below read item values by index i.
      ResultSet nativeResult = _provider.executeQuery(Query.Builder.copyAndSelect(query,
            nativeProperties).from(TagAssociationModels.MODEL_TAG_ASSOCIATION).where(filter)
            .orderBy(sort).build());

      ResultSet.Builder builder = ResultSet.Builder.properties(query.getProperties());
      for (ResourceItem item : nativeResult.getItems()) {
         List<Object> values = new ArrayList<>(query.getProperties().size());
         for (int i = 0; i < query.getProperties().size(); i++) {
            values.add(fromNativeValue(query.getProperties().get(i), item.get(i)));
         }
         builder.item(item.getKey(), values);
      }
      // The total count is passed on as the wrapped provider computed it.
      return builder.totalCount(nativeResult.getTotalCount()).build();
   }

   @Override
   public QuerySchema getSchema() {
      // Rebuilt on each call from the wrapped provider's current schema; a wrapped model with the
      // same name would be replaced.
      Map<String, ModelInfo> models = new LinkedHashMap<>(_provider.getSchema().getModels());
      Map<String, PropertyInfo> properties = new LinkedHashMap<>();
      properties.put(ENTITY, PropertyInfo.forFilterableProperty(PropertyType.ID));
      properties.put(TAG, PropertyInfo.forFilterableProperty(PropertyType.ID));
      models.put(INVSVC_MODEL, new ModelInfo(properties));
      return QuerySchema.forModels(models);
   }

   private static String toNative(String property) {
      // Example: "inventoryservice:InventoryServiceTagAssociation/tag" loses its prefix to become
      // "tag", then maps to the tag association model's tagId.
      String simple = property.startsWith(INVSVC_MODEL + "/")
            ? property.substring(INVSVC_MODEL.length() + 1) : property;
      String model = TagAssociationModels.MODEL_TAG_ASSOCIATION + "/";
      switch (simple) {
      case ENTITY:
         return model + OBJECT_ID;
      case TAG:
         return model + TAG_ID;
      default:
         // Properties that PropertyUtil treats as special stay unqualified; any other name is
         // qualified with the tag association model and otherwise unchanged.
         return PropertyUtil.isSpecialProperty(simple) ? simple : model + simple;
      }
   }

   private Object toNativeValue(String property, Object value) {
      // Collection values, such as the list of an IN predicate, are converted element by element.
      if (value instanceof Collection) {
         List<Object> values = new ArrayList<>();
         for (Object element : (Collection<?>) value) {
            values.add(toNativeValue(property, element));
         }
         return values;
      }
      if (property.endsWith("/" + TAG) || property.equals(TAG)) {
         // A tag reference becomes the global id string stored in tagId, built with the
         // reference's own server GUID.
         return InvSvcTaggingIdConverter.taggingMorToId((ManagedObjectReference) value);
      }
      if (property.endsWith("/" + ENTITY) || property.equals(ENTITY)) {
         // Entity values go through the entity converter to a DynamicID, which is then converted
         // to its vAPI struct value before being sent.
         DynamicID id = _entityConverter.convertComparableValue(value);
         return new TypeConverterImpl().convertToVapi(id, DynamicID._getClassType());
      }
      return value;
   }

   private Object fromNativeValue(String property, Object value) {
      // Nulls pass through, so unset values are never cast.
      if (value == null) {
         return null;
      }
      if (property.endsWith("/" + TAG) || property.equals(TAG)) {
         // A tagId string is parsed back into a reference; an id that is not global raises
         // IllegalArgumentException.
         return InvSvcTaggingIdConverter.taggingIdToMor((String) value);
      }
      if (property.endsWith("/" + ENTITY) || property.equals(ENTITY)) {
         // The native value may arrive as a DynamicID or as its vAPI struct; both are turned into
         // a DynamicID first.
         DynamicID id = value instanceof DynamicID ? (DynamicID) value
               : new TypeConverterImpl().<DynamicID>convertToJava((StructValue) value,
                     (StructType) DynamicID._getClassType());
         Object entity = _entityConverter.convertPropertyValue(id,
               ManagedObjectReference.class.getName());
         // When a server GUID is set, a new reference with the same type and value carries it;
         // results that are not references are returned unchanged.
         if (entity instanceof ManagedObjectReference && _serverGuid != null) {
            ManagedObjectReference ref = (ManagedObjectReference) entity;
            return new ManagedObjectReference(ref.getType(), ref.getValue(), _serverGuid);
         }
         return entity;
      }
      return value;
   }

   @Override
   public String toString() {
      return _provider.toString();
   }
}
