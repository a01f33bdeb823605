/*
 * Serves one model per query and rebuilds all rows from batch calls every time. Categories are
 * always fetched, and tags are fetched for either model. The rows, keyed by id, go to
 * LegacyTaggingClient.evaluate with the model's property list and type name. Category rows carry
 * the ids of their tags, grouped from the tag list; tag rows carry their category's name, looked
 * up in the category list.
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
import com.vmware.cis.tagging.CategoryModel;
import com.vmware.cis.tagging.TagModel;
import com.vmware.vapi.core.ApiProvider;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the category and tag models from the tagging batch API of servers without a tagging
 * data provider: all categories and tags are read and the query is run over them.
 */
public final class LegacyTagDataProvider implements DataProvider {

   private static final String CATEGORY_MODEL = "com.vmware.cis.tagging.CategoryModel";
   private static final String TAG_MODEL = "com.vmware.cis.tagging.TagModel";

   /**
    * Each list fixes the order of values in that model's rows, and evaluate finds a value by its
    * index here, e.g. categoryName is index 3 of a tag row.
    */
   private static final List<String> CATEGORY_PROPERTIES =
         Arrays.asList("name", "description", "cardinality", "associableTypes", "tags");
   private static final List<String> TAG_PROPERTIES =
         Arrays.asList("name", "description", "categoryId", "categoryName");

   static final QuerySchema SCHEMA;
   static {
      Map<String, ModelInfo> models = new LinkedHashMap<>();
      models.put(CATEGORY_MODEL, modelInfo(CATEGORY_PROPERTIES));
      models.put(TAG_MODEL, modelInfo(TAG_PROPERTIES));
      SCHEMA = QuerySchema.forModels(models);
   }

   private final LegacyTaggingClient _client;

   public LegacyTagDataProvider(ApiProvider apiProvider, URI endpointUri) {
      _client = new LegacyTaggingClient(apiProvider, endpointUri);
   }

   @Override
   public ResultSet executeQuery(Query query) {
      // Queries naming no model or several models are rejected before any remote call.
      if (query.getResourceModels().size() != 1) {
         throw new IllegalArgumentException("One model per query: " + query.getResourceModels());
      }
      String model = query.getResourceModels().get(0);
      // Fetched before the model is checked, so an unknown model still costs this call before the
      // exception below.
      List<CategoryModel> categories =
            _client.invoke("get_all_categories", BatchDefinitions.__getAllCategoriesOutput);
      Map<String, List<Object>> rows = new LinkedHashMap<>();
      if (CATEGORY_MODEL.equals(model)) {
         Map<String, List<String>> tagsByCategory = new HashMap<>();
         for (TagModel tag : _client.<List<TagModel>>invoke("get_all_tags",
               BatchDefinitions.__getAllTagsOutput)) {
            // Groups tag ids by category id, e.g. tags t1 and t2 of category c1 give c1 → [t1,
            // t2].
            tagsByCategory.computeIfAbsent(tag.getCategoryId(), c -> new ArrayList<>())
                  .add(tag.getId());
         }
         for (CategoryModel category : categories) {
            rows.put(category.getId(), Arrays.<Object>asList(category.getName(),
                  category.getDescription(), category.getCardinality(),
                  category.getAssociableTypes(),
                  tagsByCategory.getOrDefault(category.getId(), new ArrayList<String>())));
         }
         return LegacyTaggingClient.evaluate(query, "com.vmware.cis.tagging.Category",
               CATEGORY_PROPERTIES, rows);
      }
      if (TAG_MODEL.equals(model)) {
         Map<String, String> categoryNames = new HashMap<>();
         for (CategoryModel category : categories) {
            categoryNames.put(category.getId(), category.getName());
         }
         for (TagModel tag : _client.<List<TagModel>>invoke("get_all_tags",
               BatchDefinitions.__getAllTagsOutput)) {
            rows.put(tag.getId(), Arrays.<Object>asList(tag.getName(), tag.getDescription(),
                  tag.getCategoryId(), categoryNames.get(tag.getCategoryId())));
         }
         return LegacyTaggingClient.evaluate(query, "com.vmware.cis.tagging.Tag", TAG_PROPERTIES,
               rows);
      }
      throw new IllegalArgumentException("Unknown model: " + model);
   }

   /**
    * Every property is declared as a filterable STRING, including cardinality, associableTypes and
    * tags.
    */
   private static ModelInfo modelInfo(List<String> properties) {
      Map<String, PropertyInfo> infos = new LinkedHashMap<>();
      for (String property : properties) {
         infos.put(property, PropertyInfo.forFilterableProperty(PropertyType.STRING));
      }
      return new ModelInfo(infos);
   }

   @Override
   public QuerySchema getSchema() {
      return SCHEMA;
   }

   @Override
   public String toString() {
      return "LegacyTagDataProvider(" + _client + ")";
   }
}
