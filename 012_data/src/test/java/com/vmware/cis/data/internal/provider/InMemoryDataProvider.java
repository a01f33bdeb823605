/*
 * Serves queries from rows held in memory, so tests can check both what a provider receives and
 * the results the engine builds over it. The builder methods model, nonFilterable and row fill a
 * schema map and a row map keyed by model. model must be called for a model before nonFilterable
 * or row, because those two look the model up and fail with NullPointerException otherwise.
 * executeQuery records each query and then builds every row of the queried models over the
 * selected, filter and sort properties. It keeps the rows the filter matches, sorts them, trims
 * them back to the selected properties, sets the total count and finally applies limit and offset.
 */
package com.vmware.cis.data.internal.provider;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.ModelInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyType;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.merge.DefaultItemComparator;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.filter.FilterEvaluator;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test data provider over rows held in memory: answers filter, sort, paging
 * and total count itself and records the queries it gets.
 */
public final class InMemoryDataProvider implements DataProvider {

   public final String name;
   /**
    * Each query is appended before the failure check, so tests can assert what reached this
    * provider even when it throws.
    */
   public final List<Query> queries = new ArrayList<>();
   /** When set, every query fails with it. */
   public RuntimeException failure;
   /**
    * Maps each model to its property infos; both levels are LinkedHashMaps, so getSchema reports
    * models and properties in declaration order.
    */
   private final Map<String, Map<String, PropertyInfo>> _schema = new LinkedHashMap<>();
   /**
    * Maps each model to its rows; a row maps MODEL_KEY to the resource key and simple property
    * names to their values.
    */
   private final Map<String, List<Map<String, Object>>> _rows = new HashMap<>();

   public InMemoryDataProvider(String name) {
      this.name = name;
   }

   /** Declares a model with filterable string properties. */
   public InMemoryDataProvider model(String model, String... properties) {
      // Calling model again for the same model adds to its existing property map, and a repeated
      // property is reset to filterable string.
      Map<String, PropertyInfo> infos = _schema.computeIfAbsent(model, m -> new LinkedHashMap<>());
      for (String property : properties) {
         infos.put(property, PropertyInfo.forFilterableProperty(PropertyType.STRING));
      }
      // Creates the row list that row appends to.
      _rows.computeIfAbsent(model, m -> new ArrayList<>());
      return this;
   }

   public InMemoryDataProvider nonFilterable(String model, String property) {
      // Replaces any entry for the property, so nonFilterable must come after model has declared
      // it.
      _schema.get(model).put(property, PropertyInfo.forNonFilterableProperty());
      return this;
   }

   /** Adds a resource: key, then property/value pairs. */
   public InMemoryDataProvider row(String model, Object key, Object... propertiesAndValues) {
      Map<String, Object> row = new HashMap<>();
      row.put(PropertyUtil.MODEL_KEY, key);
      // Pairs are read two at a time, so row(VM, "vm-1", "name", "web-1") stores MODEL_KEY to vm-1
      // and name to web-1; an odd count reads past the end and throws
      // ArrayIndexOutOfBoundsException.
      for (int i = 0; i < propertiesAndValues.length; i += 2) {
         row.put((String) propertiesAndValues[i], propertiesAndValues[i + 1]);
      }
      _rows.get(model).add(row);
      return this;
   }

   /**
    * Synchronized, so the query list and rows are used by one caller at a time when the engine
    * calls from pool threads.
    */
   @Override
   public synchronized ResultSet executeQuery(Query query) {
      queries.add(query);
      if (failure != null) {
         throw failure;
      }
      // Filter and sort properties go after the selected ones, so the evaluator and comparator can
      // read them while the selected ones stay a prefix for the trim below.
      List<String> properties = new ArrayList<>(query.getProperties());
      if (query.getFilter() != null) {
         query.getFilter().getCriteria().forEach(p -> properties.add(p.getProperty()));
      }
      query.getSortCriteria().forEach(s -> properties.add(s.getProperty()));
      ResultSet.Builder all = ResultSet.Builder.properties(properties);
      for (String model : query.getResourceModels()) {
         // A queried model that was never declared yields no items instead of failing.
         for (Map<String, Object> row : _rows.getOrDefault(model, new ArrayList<>())) {
            List<Object> values = new ArrayList<>();
            for (String property : properties) {
               values.add(value(model, row, property));
            }
            all.item(row.get(PropertyUtil.MODEL_KEY), values);
         }
      }
      List<ResourceItem> items = new ArrayList<>();
      for (ResourceItem item : all.build().getItems()) {
         if (FilterEvaluator.matches(query.getFilter(), properties, item)) {
            items.add(item);
         }
      }
      // Without sort criteria, items keep model order and then row insertion order.
      if (!query.getSortCriteria().isEmpty()) {
         items.sort(new DefaultItemComparator(properties, query.getSortCriteria()));
      }
      ResultSet.Builder result = ResultSet.Builder.properties(query.getProperties());
      for (ResourceItem item : items) {
         // The prefix of length getProperties().size() drops the filter and sort values appended
         // above.
         result.item(item.getKey(),
               item.getPropertyValues().subList(0, query.getProperties().size()));
      }
      // The count is taken after filtering but before paging: two matching rows with limit 1 give
      // total 2 and one item.
      result.totalCount(query.getWithTotalCount() ? items.size() : null);
      return ResultSetUtil.applyLimitAndOffset(result.build(), query.getLimit(), query.getOffset());
   }

   /**
    * Resolves the key and type properties from the row and the model; a qualified name gives the
    * row value only when its model matches, so for VirtualMachine rows HostSystem/name gives null.
    */
   private static Object value(String model, Map<String, Object> row, String property) {
      if (PropertyUtil.isModelKey(property)) {
         return row.get(PropertyUtil.MODEL_KEY);
      }
      if (PropertyUtil.isType(property)) {
         return model;
      }
      QualifiedProperty qualified = QualifiedProperty.forQualifiedName(property);
      return qualified.getResourceModel().equals(model) ? row.get(qualified.getSimpleProperty())
            : null;
   }

   @Override
   public QuerySchema getSchema() {
      Map<String, ModelInfo> models = new LinkedHashMap<>();
      // Each model's property infos are wrapped in a ModelInfo, and declaration order is kept.
      _schema.forEach((model, infos) -> models.put(model, new ModelInfo(infos)));
      return QuerySchema.forModels(models);
   }

   @Override
   public String toString() {
      return name;
   }
}
