/*
 * Connects related-property resolution to ComputedPropertyQuery. A property is handled when the
 * repository has a descriptor for it, no source properties are asked of the provider below, and
 * compute passes the base result to resolve. For each property, resolve keeps a map from every
 * base key to the keys reached so far and replaces it step by step: followHop and compose for each
 * relationship, then readTarget and compose for the target, then toValue per key. readValues and
 * the reverse branch of followHop send their queries through the connection supplier. union
 * removes duplicate keys before each of those queries.
 */
package com.vmware.cis.data.internal.provider.ext.relationship;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ArrayOperator;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.ext.ComputedPropertyQuery;
import com.vmware.cis.data.internal.provider.ext.ConnectionSupplier;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.provider.DataProvider;

import java.lang.reflect.Array;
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
 * Resolves related properties (see {@link RelatedPropertyDescriptor}). The
 * query goes to the provider without them; then each relationship hop is
 * followed for all resulting resources at once, with one query per hop
 * through the supplied connection, and the target property is read on the
 * resources reached. A single-valued related property takes the first value
 * reached, a multi-valued one all of them. Filtering and sorting on related
 * properties are done in memory (see {@link ComputedPropertyQuery}).
 */
public final class RelatedPropertyProviderConnection implements DataProvider {

   private final DataProvider _provider;
   private final ConnectionSupplier _connectionSupplier;
   private final RelatedPropertyRepository _repository;

   public RelatedPropertyProviderConnection(DataProvider provider,
         ConnectionSupplier connectionSupplier, RelatedPropertyRepository repository) {
      Validate.notNull(provider);
      Validate.notNull(connectionSupplier);
      Validate.notNull(repository);
      _provider = provider;
      _connectionSupplier = connectionSupplier;
      _repository = repository;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      return ComputedPropertyQuery.execute(_provider, query,
            p -> _repository.getRelatedPropertyDescriptor(p) != null,
            new ComputedPropertyQuery.Computation() {
               @Override
               public Collection<String> getSourceProperties(String computedProperty) {
                  // Nothing is needed from the base row except each item's model key; all other
                  // values are read by separate queries.
                  return Collections.emptyList();
               }

               @Override
               public Map<String, List<Object>> compute(Collection<String> properties,
                     ResultSet baseResult) {
                  return resolve(properties, baseResult);
               }
            });
   }

   /**
    * The schema below plus each related property whose target it describes.
    */
   @Override
   public QuerySchema getSchema() {
      QuerySchema schema = _provider.getSchema();
      Map<String, PropertyInfo> related = new LinkedHashMap<>();
      for (RelatedPropertyDescriptor descriptor : _repository.getRelatedPropertyDescriptors()) {
         QualifiedProperty target =
               QualifiedProperty.forQualifiedName(descriptor.getTargetProperty());
         // A model-key target is typed ID and offered only when its model is in the schema. Any
         // other target's own description is reused for the related property.
         PropertyInfo info = PropertyUtil.isModelKey(descriptor.getTargetProperty())
               ? (schema.getModels().containsKey(target.getResourceModel())
                     ? PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.ID) : null)
               : SchemaUtil.getPropertyInfoForQualifiedName(schema, target);
         // A related property whose target the schema below does not describe is left out of the
         // schema.
         if (info != null) {
            related.put(descriptor.getName(), info);
         }
      }
      return related.isEmpty() ? schema : SchemaUtil.merge(schema, QuerySchema.forProperties(related));
   }

   private Map<String, List<Object>> resolve(Collection<String> properties, ResultSet base) {
      // The value lists built below follow this same order, with one entry per base item.
      List<Object> keys = new ArrayList<>(base.getItems().size());
      for (ResourceItem item : base.getItems()) {
         keys.add(base.getModelKey(item));
      }
      Map<String, List<Object>> valuesByProperty = new HashMap<>();
      for (String property : properties) {
         RelatedPropertyDescriptor descriptor = _repository.getRelatedPropertyDescriptor(property);
         // The keys reached from each resource, hop after hop.
         Map<Object, List<Object>> reached = new LinkedHashMap<>();
         for (Object key : keys) {
            // At the start each key reaches only itself, e.g. {vm1:[vm1], vm2:[vm2]}.
            reached.put(key, Collections.singletonList(key));
         }
         for (String hop : descriptor.getRelationships()) {
            // Each hop is followed for all keys at once. If vm1 and vm2 both reach host1, host1 is
            // queried only once. compose then maps the result back: vm1:[host1] with host1:[c1]
            // gives vm1:[c1].
            Map<Object, List<Object>> next = followHop(hop, union(reached.values()));
            reached = compose(reached, next);
         }
         Map<Object, List<Object>> targetValues = readTarget(
               descriptor.getTargetProperty(), union(reached.values()));
         reached = compose(reached, targetValues);
         List<Object> values = new ArrayList<>(keys.size());
         for (Object key : keys) {
            values.add(toValue(descriptor, reached.get(key)));
         }
         valuesByProperty.put(property, values);
      }
      return valuesByProperty;
   }

   /**
    * @return the keys reached from each of the given keys
    */
   private Map<Object, List<Object>> followHop(String hop, Set<Object> keys) {
      Map<Object, List<Object>> next = new HashMap<>();
      // With no keys, no query is sent; the empty map means nothing is reached.
      if (keys.isEmpty()) {
         return next;
      }
      // A "@modelKey" hop keeps each key as it is.
      if (PropertyUtil.MODEL_KEY.equals(hop)) {
         for (Object key : keys) {
            next.put(key, Collections.singletonList(key));
         }
         return next;
      }
      boolean reverse = hop.endsWith("~");
      boolean array = hop.endsWith("[]~");
      // "Host/vm[]~" ends with both "~" and "[]~"; the array case is checked first and cuts 3
      // characters, giving "Host/vm". "Host/vm~" cuts 1 and a forward hop cuts none.
      String property = hop.substring(0, hop.length() - (array ? 3 : reverse ? 1 : 0));
      String model = QualifiedProperty.forQualifiedName(property).getResourceModel();
      if (!reverse) {
         return readValues(model, property, keys);
      }
      // A reverse hop looks in the hop's model for resources whose property, or any element of it
      // for an array, is one of the current keys.
      PropertyPredicate predicate = array
            ? new PropertyPredicate(property, ArrayOperator.ANY, ComparisonOperator.IN,
                  new ArrayList<>(keys))
            : new PropertyPredicate(property, ComparisonOperator.IN, new ArrayList<>(keys));
      Query query = Query.Builder.select(PropertyUtil.MODEL_KEY, property).from(model)
            .where(new Filter(Collections.singletonList(predicate))).build();
      ResultSet result = _connectionSupplier.getConnection().executeQuery(query);
      for (ResourceItem item : result.getItems()) {
         Object relatedKey = result.getModelKey(item);
         for (Object value : ResultSetUtil.flatten(item.get(property))) {
            // An array can hold elements that were not asked about, so only current keys are
            // recorded. A resource matched by several current keys is added under each of them.
            if (keys.contains(value)) {
               next.computeIfAbsent(value, k -> new ArrayList<>()).add(relatedKey);
            }
         }
      }
      return next;
   }

   private Map<Object, List<Object>> readTarget(String target, Set<Object> keys) {
      // For a model-key target, the reached keys themselves are the values and no query is sent.
      if (PropertyUtil.isModelKey(target)) {
         Map<Object, List<Object>> same = new HashMap<>();
         for (Object key : keys) {
            same.put(key, Collections.singletonList(key));
         }
         return same;
      }
      Map<Object, List<Object>> values = readValues(
            QualifiedProperty.forQualifiedName(target).getResourceModel(), target, keys);
      return values;
   }

   /**
    * @return the (flattened) values of the property of the resources with the
    *         given keys
    */
   private Map<Object, List<Object>> readValues(String model, String property, Set<Object> keys) {
      Map<Object, List<Object>> values = new HashMap<>();
      if (keys.isEmpty()) {
         return values;
      }
      // A single query selects the key and the property for every requested key. Resources missing
      // from the result get no entry, so compose adds nothing for them.
      Query query = Query.Builder.select(PropertyUtil.MODEL_KEY, property).from(model)
            .where(new Filter(Collections.singletonList(new PropertyPredicate(
                  PropertyUtil.MODEL_KEY, ComparisonOperator.IN, new ArrayList<>(keys)))))
            .build();
      ResultSet result = _connectionSupplier.getConnection().executeQuery(query);
      for (ResourceItem item : result.getItems()) {
         // Flattening lets an array-valued target add each of its elements to the reached list.
         values.put(result.getModelKey(item), ResultSetUtil.flatten(item.get(property)));
      }
      return values;
   }

   /**
    * For each start key, joins the next lists of every key it reached, in order and keeping
    * duplicates. For example, a:[x,y] with x:[1] and y:[2,3] gives a:[1,2,3]. A start key that
    * reaches nothing maps to an empty list, so every start key stays in the map.
    */
   private static Map<Object, List<Object>> compose(Map<Object, List<Object>> reached,
         Map<Object, List<Object>> next) {
      Map<Object, List<Object>> composed = new LinkedHashMap<>();
      for (Map.Entry<Object, List<Object>> entry : reached.entrySet()) {
         List<Object> values = new ArrayList<>();
         for (Object key : entry.getValue()) {
            List<Object> nextValues = next.get(key);
            if (nextValues != null) {
               values.addAll(nextValues);
            }
         }
         composed.put(entry.getKey(), values);
      }
      return composed;
   }

   private static Set<Object> union(Collection<List<Object>> lists) {
      // The LinkedHashSet drops repeated keys and keeps the order in which they were first seen.
      Set<Object> union = new LinkedHashSet<>();
      for (List<Object> list : lists) {
         union.addAll(list);
      }
      return union;
   }

   private static Object toValue(RelatedPropertyDescriptor descriptor, List<Object> values) {
      // A single-valued property takes the first value reached, or null when none was reached.
      if (!descriptor.isMultiValued()) {
         return values == null || values.isEmpty() ? null : values.get(0);
      }
      List<Object> all = values == null ? Collections.emptyList() : values;
      Class<?> type = descriptor.getValueType();
      if (!type.isArray()) {
         // For a collection type, the values are returned in a new ArrayList.
         return new ArrayList<>(all);
      }
      Class<?> component = type.getComponentType();
      Object array = Array.newInstance(component, all.size());
      for (int i = 0; i < all.size(); i++) {
         Object value = all.get(i);
         // Array.set unboxes values into a primitive component. For example, a String[] field
         // holding "a" and "b" gives String[]{"a","b"}. If any value is not an instance of the
         // component type, an Object[] of all the values is returned instead.
         if (component.isPrimitive() || component.isInstance(value)) {
            Array.set(array, i, value);
         } else {
            return all.toArray();
         }
      }
      return array;
   }
}
