// Stand-in for the management server's inventory and its query engine (outside code), shared by the VcServer query API and the vAPI data provider stand-in.
package com.vmware.vim.query.server;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * A small in-memory inventory: objects of models (e.g. "VirtualMachine"), each with a key and
 * property values by path ("runtime/host"). Queries select properties ("@modelKey" is the key,
 * "@type" the model), filter by conditions joined by AND or OR ("*" is the wildcard of LIKE),
 * sort, page and count.
 * References compare by type and value (not server GUID).
 */
public final class VcInventory {

   /** The operators, named as the data service names them (e.g. "GREATER_OR_EQUAL"). */
   public enum Operator {
      EQUAL, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL, IN, NOT_IN, LIKE,
      NOT_LIKE, UNSET
   }

   /** A condition on a property; {@code values} for IN and NOT_IN. */
   public static final class Condition {
      public final String property;
      public final Operator operator;
      public final Object value;
      public final boolean ignoreCase;
      /** "ANY" or "ALL" element of an array value; arrays match on any element when null. */
      public final String arrayOperator;

      public Condition(String property, Operator operator, Object value, boolean ignoreCase,
            String arrayOperator) {
         this.property = property;
         this.operator = operator;
         this.value = value;
         this.ignoreCase = ignoreCase;
         this.arrayOperator = arrayOperator;
      }
   }

   /** Sort by a property. */
   public static final class Sort {
      public final String property;
      public final boolean descending;
      public final boolean ignoreCase;

      public Sort(String property, boolean descending, boolean ignoreCase) {
         this.property = property;
         this.descending = descending;
         this.ignoreCase = ignoreCase;
      }
   }

   /** The items of a query (key and values in property order) and the count if asked. */
   public static final class Result {
      public final List<Object> keys = new ArrayList<>();
      public final List<Object[]> values = new ArrayList<>();
      public Integer totalCount;
   }

   private final Map<String, Map<Object, Map<String, Object>>> _objects = new ConcurrentHashMap<>();

   /** Adds (or replaces) an object of the model and wakes the threads waiting on the inventory. */
   public void add(String model, Object key, Map<String, Object> properties) {
      synchronized (this) {
         _objects.computeIfAbsent(model, m -> Collections.synchronizedMap(new LinkedHashMap<>()))
               .put(key, new LinkedHashMap<>(properties));
         notifyAll();
      }
   }

   /** The models and the names of their properties. */
   public Map<String, Set<String>> getModels() {
      Map<String, Set<String>> models = new LinkedHashMap<>();
      for (Map.Entry<String, Map<Object, Map<String, Object>>> model : _objects.entrySet()) {
         Set<String> properties = new LinkedHashSet<>();
         synchronized (model.getValue()) {
            for (Map<String, Object> object : model.getValue().values()) {
               properties.addAll(object.keySet());
            }
         }
         models.put(model.getKey(), properties);
      }
      return models;
   }

   /** The value of a property of an object, null if it has none. */
   public Object get(Object key, String property) {
      for (Map<Object, Map<String, Object>> objects : _objects.values()) {
         for (Map.Entry<Object, Map<String, Object>> object : entries(objects)) {
            if (same(object.getKey(), key)) {
               return object.getValue().get(property);
            }
         }
      }
      return null;
   }

   /**
    * Runs a query over the objects of the models.
    *
    * @param limit the most items returned, -1 for all
    */
   public Result query(Collection<String> models, List<String> properties,
         List<Condition> conditions, boolean or, List<Sort> sort, int offset, int limit,
         boolean withTotalCount) {
      List<Map.Entry<Object, Map<String, Object>>> matching = new ArrayList<>();
      List<String> modelOfMatch = new ArrayList<>();
      for (String model : models) {
         Map<Object, Map<String, Object>> objects = _objects.get(model);
         if (objects == null) {
            continue;
         }
         for (Map.Entry<Object, Map<String, Object>> object : entries(objects)) {
            if (matches(model, object, conditions, or)) {
               matching.add(object);
               modelOfMatch.add(model);
            }
         }
      }
      List<Integer> order = new ArrayList<>();
      for (int i = 0; i < matching.size(); i++) {
         order.add(i);
      }
      if (sort != null && !sort.isEmpty()) {
         order.sort(new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
               for (Sort s : sort) {
                  int c = compareValues(
                        value(modelOfMatch.get(a), matching.get(a), s.property),
                        value(modelOfMatch.get(b), matching.get(b), s.property), s.ignoreCase);
                  if (c != 0) {
                     return s.descending ? -c : c;
                  }
               }
               return 0;
            }
         });
      }
      Result result = new Result();
      int end = limit < 0 ? order.size() : Math.min(order.size(), offset + limit);
      for (int i = Math.min(offset, order.size()); i < end; i++) {
         int index = order.get(i);
         result.keys.add(matching.get(index).getKey());
         Object[] values = new Object[properties.size()];
         for (int p = 0; p < values.length; p++) {
            values[p] = value(modelOfMatch.get(index), matching.get(index), properties.get(p));
         }
         result.values.add(values);
      }
      if (withTotalCount) {
         result.totalCount = matching.size();
      }
      return result;
   }

   private static List<Map.Entry<Object, Map<String, Object>>> entries(
         Map<Object, Map<String, Object>> objects) {
      synchronized (objects) {
         return new ArrayList<>(objects.entrySet());
      }
   }

   private static Object value(String model, Map.Entry<Object, Map<String, Object>> object,
         String property) {
      String simple = property.startsWith(model + "/") ? property.substring(model.length() + 1)
            : property;
      if (simple.equals("@modelKey")) {
         return object.getKey();
      }
      if (simple.equals("@type")) {
         return model;
      }
      return object.getValue().get(simple);
   }

   private static boolean matches(String model, Map.Entry<Object, Map<String, Object>> object,
         List<Condition> conditions, boolean or) {
      if (conditions == null || conditions.isEmpty()) {
         return true;
      }
      for (Condition condition : conditions) {
         boolean match = matches(condition, value(model, object, condition.property));
         if (or && match) {
            return true;
         }
         if (!or && !match) {
            return false;
         }
      }
      return !or;
   }

   private static boolean matches(Condition condition, Object value) {
      if (condition.operator == Operator.UNSET) {
         return value == null || (value.getClass().isArray() && Array.getLength(value) == 0);
      }
      if (value != null && value.getClass().isArray()) {
         int length = Array.getLength(value);
         boolean all = "ALL".equals(condition.arrayOperator);
         for (int i = 0; i < length; i++) {
            boolean match = matchesScalar(condition, Array.get(value, i));
            if (all && !match) {
               return false;
            }
            if (!all && match) {
               return true;
            }
         }
         return all;
      }
      return matchesScalar(condition, value);
   }

   private static boolean matchesScalar(Condition condition, Object value) {
      switch (condition.operator) {
      case EQUAL:
         return equal(value, condition.value, condition.ignoreCase);
      case NOT_EQUAL:
         return !equal(value, condition.value, condition.ignoreCase);
      case IN:
         return in(value, (Collection<?>) condition.value, condition.ignoreCase);
      case NOT_IN:
         return !in(value, (Collection<?>) condition.value, condition.ignoreCase);
      case LIKE:
         return like(value, condition.value, condition.ignoreCase);
      case NOT_LIKE:
         return !like(value, condition.value, condition.ignoreCase);
      default:
         if (value == null) {
            return false;
         }
         int c = compareValues(value, condition.value, condition.ignoreCase);
         switch (condition.operator) {
         case GREATER:
            return c > 0;
         case GREATER_OR_EQUAL:
            return c >= 0;
         case LESS:
            return c < 0;
         default:
            return c <= 0;
         }
      }
   }

   private static boolean in(Object value, Collection<?> values, boolean ignoreCase) {
      for (Object candidate : values) {
         if (equal(value, candidate, ignoreCase)) {
            return true;
         }
      }
      return false;
   }

   private static boolean like(Object value, Object pattern, boolean ignoreCase) {
      if (value == null || pattern == null) {
         return false;
      }
      String[] parts = pattern.toString().split("\\*", -1);
      StringBuilder regex = new StringBuilder();
      for (int i = 0; i < parts.length; i++) {
         regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
      }
      return Pattern.compile(regex.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.DOTALL : Pattern.DOTALL)
            .matcher(value.toString()).matches();
   }

   private static boolean equal(Object value, Object other, boolean ignoreCase) {
      return compareValues(value, other, ignoreCase) == 0;
   }

   /** Whether two keys name the same object (references: by type and value). */
   static boolean same(Object a, Object b) {
      return compareValues(a, b, false) == 0;
   }

   private static int compareValues(Object a, Object b, boolean ignoreCase) {
      if (a == null || b == null) {
         return a == null ? (b == null ? 0 : -1) : 1;
      }
      if (a instanceof ManagedObjectReference && b instanceof ManagedObjectReference) {
         ManagedObjectReference x = (ManagedObjectReference) a;
         ManagedObjectReference y = (ManagedObjectReference) b;
         int c = x.getType().compareTo(y.getType());
         return c != 0 ? c : x.getValue().compareTo(y.getValue());
      }
      if (a instanceof Number && b instanceof Number) {
         return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
      }
      if (a instanceof Boolean && b instanceof Boolean) {
         return Boolean.compare((Boolean) a, (Boolean) b);
      }
      String x = a.toString();
      String y = b.toString();
      return ignoreCase ? x.toLowerCase(Locale.ROOT).compareTo(y.toLowerCase(Locale.ROOT))
            : x.compareTo(y);
   }
}
