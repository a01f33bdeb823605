/*
 * Wraps a provider so that queries can use properties computed by static model-class methods.
 * collectMethods scans the model classes and builds the property-to-method map that the
 * constructor takes. getSchema advertises each entry of that map. executeQuery passes the query to
 * ComputedPropertyQuery with a callback that names the source properties each computed property
 * reads, then computes the values from a result set that holds those sources. A derived method is
 * called once per row, while a predicate method's result is either repeated as a constant or
 * evaluated as a filter on each row.
 */
package com.vmware.cis.data.internal.provider.ext;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyType;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.internal.provider.util.filter.FilterEvaluator;
import com.vmware.cis.data.model.DerivedProperty;
import com.vmware.cis.data.model.PredicateProperty;
import com.vmware.cis.data.model.SourceProperty;
import com.vmware.cis.data.provider.DataProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Computes the derived and predicate properties that model classes declare
 * with static methods:
 * <ul>
 * <li>{@link DerivedProperty}: the method's value for the values of its
 * {@link SourceProperty} parameters;</li>
 * <li>{@link PredicateProperty}: a boolean, either the method's constant or
 * whether the resource matches the {@link PropertyPredicate} or
 * {@link Filter} the method gives.</li>
 * </ul>
 * Filtering and sorting on them are done in memory.
 */
public final class DerivedPropertyProviderConnection implements DataProvider {

   private final DataProvider _provider;
   /**
    * Maps each computed property name to its method. The given map itself is kept, not a copy, and
    * its key set decides which query properties are treated as computed.
    */
   private final Map<String, Method> _methodByProperty;

   public DerivedPropertyProviderConnection(DataProvider provider,
         Map<String, Method> methodByProperty) {
      Validate.notNull(provider);
      Validate.notNull(methodByProperty);
      _provider = provider;
      _methodByProperty = methodByProperty;
   }

   /**
    * @return the derived and predicate property methods the classes declare,
    *         by property name
    */
   public static Map<String, Method> collectMethods(Collection<Class<?>> modelClasses) {
      // Insertion-ordered, so getSchema lists properties in scan order. A later method with the
      // same property name replaces the earlier method but keeps the earlier position.
      Map<String, Method> methods = new LinkedHashMap<>();
      for (Class<?> modelClass : modelClasses) {
         for (Method method : modelClass.getDeclaredMethods()) {
            DerivedProperty derived = method.getAnnotation(DerivedProperty.class);
            PredicateProperty predicate = method.getAnnotation(PredicateProperty.class);
            if (derived == null && predicate == null) {
               continue;
            }
            // invoke always passes a null target, so instance methods are rejected here, when the
            // classes are scanned, instead of failing at query time.
            Validate.isTrue(Modifier.isStatic(method.getModifiers()),
                  "Derived property method must be static: " + method);
            // A method with both annotations is checked and keyed as derived.
            if (derived != null) {
               for (Parameter parameter : method.getParameters()) {
                  // sourcesOf maps parameters to source properties one to one and in order, so
                  // every parameter must name its source.
                  Validate.isTrue(parameter.isAnnotationPresent(SourceProperty.class),
                        "Parameter without @SourceProperty in " + method);
               }
            } else {
               // Predicate methods are invoked with no arguments, both to read their sources and
               // to compute their values.
               Validate.isTrue(method.getParameterCount() == 0,
                     "Predicate property method must take no parameter: " + method);
            }
            // Lets invoke call non-public methods without an IllegalAccessException.
            method.setAccessible(true);
            methods.put(derived != null ? derived.value() : predicate.value(), method);
         }
      }
      return methods;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      return ComputedPropertyQuery.execute(_provider, query, _methodByProperty::containsKey,
            new ComputedPropertyQuery.Computation() {
               @Override
               public Collection<String> getSourceProperties(String property) {
                  // For a predicate property, this invokes the method to read its filter.
                  return sourcesOf(_methodByProperty.get(property));
               }

               @Override
               public Map<String, List<Object>> compute(Collection<String> properties,
                     ResultSet base) {
                  // Each list holds one value per item of base, in the same order as base's items.
                  Map<String, List<Object>> values = new HashMap<>();
                  for (String property : properties) {
                     values.put(property, computeValues(_methodByProperty.get(property), base));
                  }
                  return values;
               }
            });
   }

   /**
    * The schema below plus the derived (non-filterable) and predicate
    * (boolean) properties.
    */
   @Override
   public QuerySchema getSchema() {
      QuerySchema schema = _provider.getSchema();
      Map<String, PropertyInfo> computed = new LinkedHashMap<>();
      for (Map.Entry<String, Method> entry : _methodByProperty.entrySet()) {
         boolean predicate = entry.getValue().isAnnotationPresent(PredicateProperty.class);
         // Only predicate properties are declared filterable, with a boolean type; derived
         // properties are declared non-filterable and get no type.
         computed.put(entry.getKey(), predicate
               ? PropertyInfo.forFilterableProperty(PropertyType.BOOLEAN)
               : PropertyInfo.forNonFilterableProperty());
      }
      // If no method is configured, the provider's schema is returned unchanged, without a merge.
      return computed.isEmpty() ? schema : SchemaUtil.merge(schema, QuerySchema.forProperties(computed));
   }

   private static Collection<String> sourcesOf(Method method) {
      // Parameter order is kept because computeValues pairs the a-th source column with the a-th
      // parameter type.
      if (method.isAnnotationPresent(DerivedProperty.class)) {
         List<String> sources = new ArrayList<>();
         for (Parameter parameter : method.getParameters()) {
            sources.add(parameter.getAnnotation(SourceProperty.class).value());
         }
         return sources;
      }
      // The predicate method is invoked on every call. A result that is neither a Filter nor a
      // PropertyPredicate is a constant and reads no source.
      Filter filter = toFilter(invoke(method));
      if (filter == null) {
         return Collections.emptyList();
      }
      // Duplicates are dropped and first-seen order is kept: criteria on VM/name, VM/host and
      // VM/name give [VM/name, VM/host].
      Set<String> sources = new LinkedHashSet<>();
      for (PropertyPredicate p : filter.getCriteria()) {
         sources.add(p.getProperty());
      }
      return sources;
   }

   /**
    * Base must hold every source of the method as a column.
    */
   private static List<Object> computeValues(Method method, ResultSet base) {
      int size = base.getItems().size();
      List<Object> values = new ArrayList<>(size);
      if (method.isAnnotationPresent(DerivedProperty.class)) {
         // Holds one column of values per source parameter. For m(@SourceProperty("VM/a") int a,
         // @SourceProperty("VM/b") String b) over two items, args is [[1, 2], ["x", "y"]] and row
         // 0 calls m(1, "x").
         List<List<Object>> args = new ArrayList<>();
         for (String source : sourcesOf(method)) {
            args.add(ResultSetUtil.getPropertyValues(base, source));
         }
         Class<?>[] types = method.getParameterTypes();
         for (int i = 0; i < size; i++) {
            Object[] arguments = new Object[args.size()];
            for (int a = 0; a < arguments.length; a++) {
               arguments[a] = convert(args.get(a).get(i), types[a]);
            }
            values.add(invoke(method, arguments));
         }
         return values;
      }
      // A constant result, such as a Boolean, is repeated for every item. Otherwise the filter is
      // matched per item against only its source columns.
      Object result = invoke(method);
      Filter filter = toFilter(result);
      List<String> sources = new ArrayList<>(sourcesOf(method));
      for (int i = 0; i < size; i++) {
         values.add(filter == null ? result
               : FilterEvaluator.matches(filter, sources, subItem(base, sources, i)));
      }
      return values;
   }

   /**
    * Builds a keyless one-row item that holds only the source values of item index, in the same
    * order as sources, which is the property list passed next to it to FilterEvaluator.matches.
    */
   private static com.vmware.cis.data.api.ResourceItem subItem(ResultSet base,
         List<String> sources, int index) {
      List<Object> row = new ArrayList<>();
      for (String source : sources) {
         row.add(base.getItems().get(index).get(base.getProperties().indexOf(source)));
      }
      return ResultSet.Builder.properties(sources).item(null, row).build().getItems().get(0);
   }

   private static Filter toFilter(Object predicate) {
      if (predicate instanceof Filter) {
         return (Filter) predicate;
      }
      if (predicate instanceof PropertyPredicate) {
         // A single predicate is wrapped so callers handle one shape. Null from this method means
         // the result is a constant.
         return new Filter(Arrays.asList((PropertyPredicate) predicate));
      }
      return null;
   }

   /**
    * Fits a list value to an array parameter; other values pass as they are.
    */
   private static Object convert(Object value, Class<?> type) {
      // Array.set unboxes each element into a primitive component type, and an element of the
      // wrong type throws IllegalArgumentException.
      if (value instanceof Collection && type.isArray()) {
         Collection<?> collection = (Collection<?>) value;
         Object array = java.lang.reflect.Array.newInstance(type.getComponentType(), collection.size());
         int i = 0;
         for (Object element : collection) {
            java.lang.reflect.Array.set(array, i++, element);
         }
         return array;
      }
      // Reflection cannot pass null to a primitive parameter, so null becomes false for boolean
      // and the boxed integer 0 for any other primitive.
      if (value == null && type.isPrimitive()) {
         return type == boolean.class ? Boolean.FALSE : Integer.valueOf(0);
      }
      return value;
   }

   /**
    * Runtime exceptions from the method surface unchanged, and any other throwable is wrapped with
    * the method name. Access and argument mismatches, such as a source value of the wrong type,
    * become IllegalStateException.
    */
   private static Object invoke(Method method, Object... arguments) {
      try {
         return method.invoke(null, arguments);
      } catch (InvocationTargetException ex) {
         Throwable cause = ex.getCause();
         throw cause instanceof RuntimeException ? (RuntimeException) cause
               : new RuntimeException("Failed to compute " + method.getName(), cause);
      } catch (IllegalAccessException | IllegalArgumentException ex) {
         throw new IllegalStateException("Cannot compute property with " + method, ex);
      }
   }
}
