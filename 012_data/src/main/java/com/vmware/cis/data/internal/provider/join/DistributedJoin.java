package com.vmware.cis.data.internal.provider.join;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.provider.QueryClauseAnalyzer;
import com.vmware.cis.data.internal.provider.QueryExecutor;
import com.vmware.cis.data.internal.provider.merge.DefaultItemComparator;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Answers a query whose properties are served by several providers, joining
 * their results on the model key.
 *
 * <p>Per model of the FROM clause: the criteria of the filter are grouped by
 * the provider of their property and each group is asked for the keys it
 * matches; the key sets are intersected (AND) or united (OR). Without a
 * filter the first provider of the model lists the keys. A predicate on a
 * property of another model matches no resource of this model. The keys of
 * all models make the total count. When the query sorts, the sort properties
 * of every key are fetched and the keys sorted in memory; the page
 * (offset, limit) is then cut and the selected properties of the page are
 * fetched from their providers by key.
 */
public final class DistributedJoin {

   private static final String MODEL_KEY = PropertyUtil.MODEL_KEY;

   private final QueryClauseAnalyzer _analyzer;
   private final QueryExecutor _executor;

   private DistributedJoin(QueryClauseAnalyzer analyzer, QueryExecutor executor) {
      _analyzer = analyzer;
      _executor = executor;
   }

   public static DistributedJoin createDistributedJoin(QueryClauseAnalyzer analyzer,
         QueryExecutor executor) {
      Validate.notNull(analyzer);
      Validate.notNull(executor);
      return new DistributedJoin(analyzer, executor);
   }

   public ResultSet executeDistributedQuery(Query query) {
      Validate.notNull(query);
      // The model of each key, in the order the providers returned them.
      Map<Object, String> modelByKey = new LinkedHashMap<>();
      for (String model : query.getResourceModels()) {
         for (Object key : findKeys(query, model)) {
            modelByKey.putIfAbsent(key, model);
         }
      }
      List<Object> keys = new ArrayList<>(modelByKey.keySet());
      Integer totalCount = query.getWithTotalCount() ? keys.size() : null;

      if (!query.getSortCriteria().isEmpty() && keys.size() > 1) {
         keys = sortKeys(query, modelByKey);
      }
      int from = Math.min(query.getOffset(), keys.size());
      int to = query.getLimit() < 0 ? keys.size()
            : (int) Math.min((long) from + query.getLimit(), keys.size());
      List<Object> page = keys.subList(from, to);

      Map<Object, Map<String, Object>> values =
            fetchValues(query.getProperties(), page, modelByKey);
      ResultSet.Builder builder = ResultSet.Builder.properties(query.getProperties());
      for (Object key : page) {
         Map<String, Object> itemValues = values.get(key);
         List<Object> row = new ArrayList<>(query.getProperties().size());
         for (String property : query.getProperties()) {
            row.add(PropertyUtil.isModelKey(property) ? key
                  : itemValues == null ? null : itemValues.get(property));
         }
         builder.item(key, row);
      }
      return builder.totalCount(totalCount).build();
   }

   /**
    * @return the keys of the resources of the model that match the filter
    */
   private Collection<Object> findKeys(Query query, String model) {
      Filter filter = query.getFilter();
      if (filter == null) {
         return keysOf(_executor.executeQuery(_analyzer.getPrimaryProvider(model),
               keyQuery(model, null)));
      }
      boolean and = filter.getOperator() == LogicalOperator.AND;
      Map<DataProvider, List<PropertyPredicate>> criteriaByProvider = new LinkedHashMap<>();
      for (PropertyPredicate predicate : filter.getCriteria()) {
         if (!isOfModel(predicate.getProperty(), model)) {
            if (and) {
               return Collections.emptyList();
            }
            continue;
         }
         DataProvider provider = _analyzer.getProviderForProperty(model, predicate.getProperty());
         criteriaByProvider.computeIfAbsent(provider, p -> new ArrayList<>()).add(predicate);
      }
      if (criteriaByProvider.isEmpty()) {
         return Collections.emptyList();
      }
      List<DataProvider> providers = new ArrayList<>(criteriaByProvider.keySet());
      List<Query> queries = new ArrayList<>();
      for (List<PropertyPredicate> criteria : criteriaByProvider.values()) {
         queries.add(keyQuery(model, new Filter(criteria, filter.getOperator())));
      }
      Set<Object> keys = null;
      for (ResultSet result : _executor.executeQueries(providers, queries)) {
         List<Object> found = keysOf(result);
         if (keys == null) {
            keys = new LinkedHashSet<>(found);
         } else if (and) {
            keys.retainAll(new LinkedHashSet<>(found));
         } else {
            keys.addAll(found);
         }
      }
      return keys;
   }

   private List<Object> sortKeys(Query query, Map<Object, String> modelByKey) {
      List<String> sortProperties = new ArrayList<>();
      for (SortCriterion criterion : query.getSortCriteria()) {
         sortProperties.add(criterion.getProperty());
      }
      List<Object> keys = new ArrayList<>(modelByKey.keySet());
      Map<Object, Map<String, Object>> values = fetchValues(sortProperties, keys, modelByKey);
      ResultSet.Builder builder = ResultSet.Builder.properties(sortProperties);
      for (Object key : keys) {
         Map<String, Object> itemValues = values.get(key);
         List<Object> row = new ArrayList<>();
         for (String property : sortProperties) {
            row.add(PropertyUtil.isModelKey(property) ? key
                  : itemValues == null ? null : itemValues.get(property));
         }
         builder.item(key, row);
      }
      List<ResourceItem> items = new ArrayList<>(builder.build().getItems());
      items.sort(new DefaultItemComparator(sortProperties, query.getSortCriteria()));
      List<Object> sorted = new ArrayList<>(items.size());
      for (ResourceItem item : items) {
         sorted.add(item.getKey());
      }
      return sorted;
   }

   /**
    * Fetches the properties of the keys, one query per model and provider.
    *
    * @return property values by key and property
    */
   private Map<Object, Map<String, Object>> fetchValues(List<String> properties,
         List<Object> keys, Map<Object, String> modelByKey) {
      Map<Object, Map<String, Object>> values = new HashMap<>();
      if (keys.isEmpty()) {
         return values;
      }
      Map<String, List<Object>> keysByModel = new LinkedHashMap<>();
      for (Object key : keys) {
         keysByModel.computeIfAbsent(modelByKey.get(key), m -> new ArrayList<>()).add(key);
      }
      List<DataProvider> providers = new ArrayList<>();
      List<Query> queries = new ArrayList<>();
      for (Map.Entry<String, List<Object>> entry : keysByModel.entrySet()) {
         String model = entry.getKey();
         Map<DataProvider, Set<String>> propertiesByProvider = new LinkedHashMap<>();
         for (String property : properties) {
            if (PropertyUtil.isModelKey(property) || !isOfModel(property, model)) {
               continue;
            }
            propertiesByProvider.computeIfAbsent(
                  _analyzer.getProviderForProperty(model, property),
                  p -> new LinkedHashSet<>()).add(property);
         }
         for (Map.Entry<DataProvider, Set<String>> byProvider : propertiesByProvider.entrySet()) {
            List<String> select = new ArrayList<>();
            select.add(MODEL_KEY);
            select.addAll(byProvider.getValue());
            providers.add(byProvider.getKey());
            queries.add(Query.Builder.select(select).from(model)
                  .where(new Filter(Collections.singletonList(new PropertyPredicate(
                        MODEL_KEY, ComparisonOperator.IN, entry.getValue()))))
                  .build());
         }
      }
      if (queries.isEmpty()) {
         return values;
      }
      List<ResultSet> results = _executor.executeQueries(providers, queries);
      for (int i = 0; i < results.size(); i++) {
         ResultSet result = results.get(i);
         List<String> selected = queries.get(i).getProperties();
         for (ResourceItem item : result.getItems()) {
            Map<String, Object> itemValues =
                  values.computeIfAbsent(result.getModelKey(item), k -> new HashMap<>());
            for (int p = 1; p < selected.size(); p++) {
               itemValues.put(selected.get(p), item.get(result.getProperties().indexOf(selected.get(p))));
            }
         }
      }
      return values;
   }

   /**
    * A special property applies to every model; a qualified one to its own.
    */
   private static boolean isOfModel(String property, String model) {
      if (!QualifiedProperty.isSyntacticallyQualified(property)) {
         return PropertyUtil.isSpecialProperty(property);
      }
      return QualifiedProperty.forQualifiedName(property).getResourceModel().equals(model);
   }

   private static Query keyQuery(String model, Filter filter) {
      return Query.Builder.select(MODEL_KEY).from(model).where(filter).build();
   }

   private static List<Object> keysOf(ResultSet result) {
      List<Object> keys = new ArrayList<>(result.getItems().size());
      for (ResourceItem item : result.getItems()) {
         keys.add(result.getModelKey(item));
      }
      return keys;
   }
}
