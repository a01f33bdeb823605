package com.vmware.cis.data.internal.provider.merge;

import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.api.SortCriterion.SortDirection;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Orders {@link ResourceItem}s by sort criteria on their selected properties.
 * A missing (null) value sorts before any value in ascending order. Numbers
 * compare by value, strings by characters (optionally ignoring case), other
 * {@link Comparable}s naturally and anything else by its string form.
 */
public final class DefaultItemComparator implements Comparator<ResourceItem> {

   private final int[] _indexes;
   private final List<SortCriterion> _sortCriteria;

   /**
    * @param properties the properties of the items, in value order
    * @param sortCriteria the criteria; each property must be among properties
    */
   public DefaultItemComparator(List<String> properties, List<SortCriterion> sortCriteria) {
      Validate.notNull(properties);
      Validate.notNull(sortCriteria);
      _sortCriteria = sortCriteria;
      _indexes = new int[sortCriteria.size()];
      for (int i = 0; i < sortCriteria.size(); i++) {
         int index = properties.indexOf(sortCriteria.get(i).getProperty());
         Validate.isTrue(index >= 0,
               "Sort property is not selected: " + sortCriteria.get(i).getProperty());
         _indexes[i] = index;
      }
   }

   @Override
   public int compare(ResourceItem left, ResourceItem right) {
      for (int i = 0; i < _indexes.length; i++) {
         SortCriterion criterion = _sortCriteria.get(i);
         int result = compareValues(left.get(_indexes[i]), right.get(_indexes[i]),
               criterion.isIgnoreCase());
         if (result != 0) {
            return criterion.getSortDirection() == SortDirection.DESCENDING ? -result : result;
         }
      }
      return 0;
   }

   /**
    * Compares two property values; null is less than any value.
    */
   @SuppressWarnings({ "unchecked", "rawtypes" })
   public static int compareValues(Object left, Object right, boolean ignoreCase) {
      if (left == right) {
         return 0;
      }
      if (left == null) {
         return -1;
      }
      if (right == null) {
         return 1;
      }
      if (left instanceof Number && right instanceof Number) {
         return compareNumbers((Number) left, (Number) right);
      }
      if (left instanceof String && right instanceof String) {
         return ignoreCase ? ((String) left).compareToIgnoreCase((String) right)
               : ((String) left).compareTo((String) right);
      }
      if (left instanceof Comparable && left.getClass().isInstance(right)) {
         return ((Comparable) left).compareTo(right);
      }
      String l = String.valueOf(left);
      String r = String.valueOf(right);
      return ignoreCase ? l.compareToIgnoreCase(r) : l.compareTo(r);
   }

   private static int compareNumbers(Number left, Number right) {
      if (isIntegral(left) && isIntegral(right)) {
         return Long.compare(left.longValue(), right.longValue());
      }
      return Double.compare(left.doubleValue(), right.doubleValue());
   }

   private static boolean isIntegral(Number n) {
      return n instanceof Long || n instanceof Integer || n instanceof Short
            || n instanceof Byte;
   }
}
