/*
 * Decides in memory whether a resource item satisfies a filter. The filter-level method finds each
 * predicate's property by its position in the given property list and reads the item's value at
 * that index. It passes that value to the predicate-level method, which walks collection and array
 * values element by element and sends all other values to a per-operator switch. Equality, IN and
 * the ordering operators first turn an enum or boolean value into its string form when it is
 * compared with a string. Every method is static and no state is kept.
 */
package com.vmware.cis.data.internal.provider.util.filter;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ArrayOperator;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.internal.provider.merge.DefaultItemComparator;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Evaluates {@link Filter}s on property values in memory, for the parts of
 * a query that the engine answers itself.
 *
 * <p>An array or collection value matches when any of its elements matches
 * ({@link ArrayOperator#ALL}: when every element matches). A missing value
 * (null) matches only UNSET and the negative operators NOT_EQUAL, NOT_IN and
 * NOT_LIKE. LIKE patterns use '*' for any run of characters.
 */
public final class FilterEvaluator {

   private FilterEvaluator() {
   }

   /**
    * @param filter the filter, null matches everything
    * @param properties the properties of the item, in value order; each
    *        filtered property must be among them
    */
   public static boolean matches(Filter filter, List<String> properties, ResourceItem item) {
      if (filter == null) {
         return true;
      }
      // Any operator other than OR counts as a conjunction. The loop stops on the first false for
      // AND and on the first true for OR.
      boolean and = filter.getOperator() != LogicalOperator.OR;
      for (PropertyPredicate predicate : filter.getCriteria()) {
         int index = properties.indexOf(predicate.getProperty());
         // A property missing from the list would give index -1 and a bad read, so it fails here
         // with the property named instead.
         if (index < 0) {
            throw new IllegalArgumentException(
                  "Filter property is not available: " + predicate.getProperty());
         }
         boolean match = matches(predicate, item.get(index));
         if (and && !match) {
            return false;
         }
         if (!and && match) {
            return true;
         }
      }
      // No predicate decided early: for AND every one matched, for OR none did. An empty criteria
      // list gives true for AND and false for OR.
      return and;
   }

   /**
    * @return whether the value satisfies the predicate
    */
   public static boolean matches(PropertyPredicate predicate, Object value) {
      ComparisonOperator op = predicate.getOperator();
      if (op == ComparisonOperator.UNSET) {
         // UNSET tests whether the flattened value is empty. A comparable value of Boolean.FALSE
         // inverts the test, so the predicate then asks for a value that is set.
         boolean unset = ResultSetUtil.flatten(value).isEmpty();
         return Boolean.FALSE.equals(predicate.getComparableValue()) ? !unset : unset;
      }
      if (value != null && (value instanceof Collection || value.getClass().isArray())) {
         List<Object> elements = ResultSetUtil.flatten(value);
         // With ALL, an empty collection passes because the loop never fails. For example, ALL
         // GREATER 5 is true on [6, 7] and false on [6, 4].
         if (predicate.getArrayOperator() == ArrayOperator.ALL) {
            for (Object element : elements) {
               if (!matchesScalar(predicate, element)) {
                  return false;
               }
            }
            return true;
         }
         for (Object element : elements) {
            if (matchesScalar(predicate, element)) {
               return true;
            }
         }
         // No element matched. An empty collection still satisfies a negative operator: NOT_EQUAL
         // "x" on [] is true, while EQUAL "x" on [] is false.
         return elements.isEmpty() && isNegative(op);
      }
      return matchesScalar(predicate, value);
   }

   private static boolean isNegative(ComparisonOperator op) {
      return op == ComparisonOperator.NOT_EQUAL || op == ComparisonOperator.NOT_IN
            || op == ComparisonOperator.NOT_LIKE;
   }

   private static boolean matchesScalar(PropertyPredicate predicate, Object value) {
      ComparisonOperator op = predicate.getOperator();
      Object comparable = predicate.getComparableValue();
      boolean ignoreCase = predicate.isIgnoreCase();
      switch (op) {
      case EQUAL:
         return valueEquals(value, comparable, ignoreCase);
      case NOT_EQUAL:
         return !valueEquals(value, comparable, ignoreCase);
      case IN:
         return in(value, comparable, ignoreCase);
      case NOT_IN:
         return !in(value, comparable, ignoreCase);
      case LIKE:
         return like(value, comparable, ignoreCase);
      case NOT_LIKE:
         return !like(value, comparable, ignoreCase);
      case GREATER:
         // Each ordering operator rejects a null value before any comparison is made.
         return value != null && compare(value, comparable, ignoreCase) > 0;
      case GREATER_OR_EQUAL:
         return value != null && compare(value, comparable, ignoreCase) >= 0;
      case LESS:
         return value != null && compare(value, comparable, ignoreCase) < 0;
      case LESS_OR_EQUAL:
         return value != null && compare(value, comparable, ignoreCase) <= 0;
      default:
         throw new UnsupportedOperationException("Unsupported operator: " + op);
      }
   }

   private static int compare(Object value, Object comparable, boolean ignoreCase) {
      // A null bound for GREATER, LESS or their variants is reported as a caller error rather than
      // treated as a non-match.
      if (comparable == null) {
         throw new IllegalArgumentException("Cannot compare with a null value");
      }
      return DefaultItemComparator.compareValues(normalize(value, comparable), comparable,
            ignoreCase);
   }

   /**
    * Values equal when equal as objects, as numbers, or (for a string
    * compared with an enum or boolean) by their string form.
    */
   public static boolean valueEquals(Object value, Object comparable, boolean ignoreCase) {
      if (value == null || comparable == null) {
         return value == comparable;
      }
      // A pair of numbers goes to the comparator instead of Objects.equals, which is false for an
      // Integer and a Long holding the same value.
      if (value instanceof Number && comparable instanceof Number) {
         return DefaultItemComparator.compareValues(value, comparable, false) == 0;
      }
      value = normalize(value, comparable);
      if (ignoreCase && value instanceof String && comparable instanceof String) {
         return ((String) value).equalsIgnoreCase((String) comparable);
      }
      return Objects.equals(value, comparable);
   }

   private static Object normalize(Object value, Object comparable) {
      // Only the value side is converted: Boolean true against the string "true" becomes "true"
      // and matches. A string value against a Boolean comparable stays unconverted and unequal.
      if (comparable instanceof String && (value instanceof Enum || value instanceof Boolean)) {
         return value.toString();
      }
      return value;
   }

   private static boolean in(Object value, Object comparable, boolean ignoreCase) {
      for (Object candidate : toCollection(comparable)) {
         if (valueEquals(value, candidate, ignoreCase)) {
            return true;
         }
      }
      return false;
   }

   private static Collection<?> toCollection(Object comparable) {
      // IN and NOT_IN need a Collection; a single value or an array given as the comparable is
      // rejected.
      if (comparable instanceof Collection) {
         return (Collection<?>) comparable;
      }
      throw new IllegalArgumentException("IN and NOT_IN need a collection of values");
   }

   private static boolean like(Object value, Object pattern, boolean ignoreCase) {
      if (value == null || pattern == null) {
         return false;
      }
      StringBuilder regex = new StringBuilder();
      // The limit of -1 keeps empty trailing parts, so "web*" splits into "web" and "" and becomes
      // \Qweb\E.*\Q\E. Each literal part is quoted so that '.' or '?' match only themselves.
      String[] parts = String.valueOf(pattern).split("\\*", -1);
      for (int i = 0; i < parts.length; i++) {
         regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
      }
      // UNICODE_CASE extends case folding beyond ASCII letters.
      int flags = ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
      // matches() requires the whole string to fit, and DOTALL lets '*' span line breaks. So
      // "web*" matches "web-1" but not "my-web".
      return Pattern.compile(regex.toString(), flags | Pattern.DOTALL)
            .matcher(String.valueOf(value)).matches();
   }
}
