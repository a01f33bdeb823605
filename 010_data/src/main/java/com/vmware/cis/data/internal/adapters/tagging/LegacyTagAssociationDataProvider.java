/*
 * On each query, fetches every tag with its attached objects through one batch call and flattens
 * them into (tagId, object) rows keyed by a composite string. The rows go to
 * LegacyTaggingClient.evaluate for filtering, sorting and paging in memory. The query's model is
 * not checked.
 */
package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.ModelInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyType;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.cis.tagging.BatchDefinitions;
import com.vmware.cis.tagging.BatchTypes;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.std.DynamicID;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the tag association model from the tagging batch API of servers without a tagging data
 * provider: one item per tag and attached object.
 */
public final class LegacyTagAssociationDataProvider implements DataProvider {

   /**
    * This order must match the value order of each row built in executeQuery, since evaluate reads
    * values by their index in this list.
    */
   private static final List<String> PROPERTIES = Arrays.asList("tagId", "objectId");

   private static final QuerySchema SCHEMA;
   static {
      Map<String, PropertyInfo> properties = new LinkedHashMap<>();
      properties.put("tagId", PropertyInfo.forFilterableProperty(PropertyType.ID));
      properties.put("objectId", PropertyInfo.forFilterableProperty(PropertyType.ID));
      SCHEMA = QuerySchema.forModels(Collections.singletonMap(
            TagAssociationModels.MODEL_TAG_ASSOCIATION, new ModelInfo(properties)));
   }

   private final LegacyTaggingClient _client;

   public LegacyTagAssociationDataProvider(ApiProvider apiProvider, URI endpointUri) {
      _client = new LegacyTaggingClient(apiProvider, endpointUri);
   }

   @Override
   public ResultSet executeQuery(Query query) {
      Map<String, List<Object>> rows = new LinkedHashMap<>();
      for (BatchTypes.TagToObjects tag : _client.<List<BatchTypes.TagToObjects>>invoke(
            "list_all_attached_objects_on_tags",
            BatchDefinitions.__listAllAttachedObjectsOnTagsOutput)) {
         for (DynamicID object : tag.getObjectIds()) {
            // The key joins tag id, object type and object id, e.g. tag T on VirtualMachine vm-1
            // gives "T:VirtualMachine:vm-1"; a pair reported twice keeps one row, at its first
            // position.
            rows.put(tag.getTagId() + ":" + object.getType() + ":" + object.getId(),
                  Arrays.<Object>asList(tag.getTagId(), object));
         }
      }
      return LegacyTaggingClient.evaluate(query, TagAssociationModels.TYPE_TAG_ASSOCIATION,
            PROPERTIES, rows);
   }

   @Override
   public QuerySchema getSchema() {
      // A fixed schema built once in the static block; both properties are filterable IDs.
      return SCHEMA;
   }

   @Override
   public String toString() {
      return "LegacyTagAssociationDataProvider(" + _client + ")";
   }
}
