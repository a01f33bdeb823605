package com.vmware.cis.data.internal.provider.util;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Operations on {@link ResultSet}s that providers and the engine share.
 */
public final class ResultSetUtil {

   private ResultSetUtil() {
   }

   /**
    * @return a result with the properties the query selects, no items and,
    *         when the query asks for it, a total count of 0
    */
   public static ResultSet emptyResult(Query query) {
      Validate.notNull(query);
      return ResultSet.Builder.properties(query.getProperties())
            .totalCount(query.getWithTotalCount() ? 0 : null)
            .build();
   }

   /**
    * Cuts the page [offset, offset + limit) from the items; a limit of -1
    * (or any negative) keeps every item from the offset on. The total count
    * stays as it is.
    */
   public static ResultSet applyLimitAndOffset(ResultSet result, int limit, int offset) {
      Validate.notNull(result);
      Validate.isTrue(offset >= 0, "Offset must not be negative");
      List<ResourceItem> items = result.getItems();
      int from = Math.min(offset, items.size());
      int to = limit < 0 ? items.size() : (int) Math.min((long) from + limit, items.size());
      if (from == 0 && to == items.size()) {
         return result;
      }
      return new ResultSet(result.getProperties(),
            new ArrayList<>(items.subList(from, to)), result.getTotalCount(),
            result.getNextCursor());
   }

   /**
    * @return the keys of the items, in item order
    */
   public static List<Object> getKeys(ResultSet result) {
      Validate.notNull(result);
      List<Object> keys = new ArrayList<>(result.getItems().size());
      for (ResourceItem item : result.getItems()) {
         keys.add(item.getKey());
      }
      return keys;
   }

   /**
    * @return the values of one selected property, in item order (nulls
    *         included)
    */
   public static List<Object> getPropertyValues(ResultSet result, String property) {
      Validate.notNull(result);
      int index = result.getProperties().indexOf(property);
      Validate.isTrue(index >= 0, "Property not in result: " + property);
      List<Object> values = new ArrayList<>(result.getItems().size());
      for (ResourceItem item : result.getItems()) {
         values.add(item.get(index));
      }
      return values;
   }

   /**
    * @return the values of the given selected properties of every item, with
    *         array and collection values spread into their elements and nulls
    *         left out
    */
   public static Collection<Object> getFlatPropertiesValues(ResultSet result,
         Collection<String> properties) {
      Validate.notNull(result);
      Validate.notNull(properties);
      List<Object> values = new ArrayList<>();
      for (String property : properties) {
         for (Object value : getPropertyValues(result, property)) {
            values.addAll(flatten(value));
         }
      }
      return values;
   }

   /**
    * @return a copy of the result without the given property; the result
    *         itself when it does not hold the property
    */
   public static ResultSet removePropertyFromResultSet(ResultSet result, String property) {
      Validate.notNull(result);
      int index = result.getProperties().indexOf(property);
      if (index < 0) {
         return result;
      }
      List<String> properties = new ArrayList<>(result.getProperties());
      properties.remove(index);
      ResultSet.Builder builder = ResultSet.Builder.properties(properties);
      for (ResourceItem item : result.getItems()) {
         List<Object> values = new ArrayList<>(item.getPropertyValues());
         values.remove(index);
         builder.item(item.getKey(), values);
      }
      ResultSet trimmed = builder.totalCount(result.getTotalCount()).build();
      return new ResultSet(trimmed.getProperties(), trimmed.getItems(),
            trimmed.getTotalCount(), result.getNextCursor());
   }

   /**
    * @return the result with its properties renamed to the given names (same
    *         count, same order) and everything else kept
    */
   public static ResultSet withProperties(ResultSet result, List<String> properties) {
      Validate.isTrue(properties.size() == result.getProperties().size());
      ResultSet.Builder builder = ResultSet.Builder.properties(properties);
      for (ResourceItem item : result.getItems()) {
         builder.item(item.getKey(), item.getPropertyValues());
      }
      ResultSet renamed = builder.totalCount(result.getTotalCount()).build();
      return new ResultSet(renamed.getProperties(), renamed.getItems(),
            renamed.getTotalCount(), result.getNextCursor());
   }

   /**
    * @return the elements of an array or collection value, the value itself
    *         otherwise; empty for null
    */
   public static List<Object> flatten(Object value) {
      if (value == null) {
         return Collections.emptyList();
      }
      if (value instanceof Collection) {
         List<Object> elements = new ArrayList<>();
         for (Object element : (Collection<?>) value) {
            if (element != null) {
               elements.add(element);
            }
         }
         return elements;
      }
      if (value.getClass().isArray()) {
         int length = Array.getLength(value);
         List<Object> elements = new ArrayList<>(length);
         for (int i = 0; i < length; i++) {
            Object element = Array.get(value, i);
            if (element != null) {
               elements.add(element);
            }
         }
         return elements;
      }
      return Collections.singletonList(value);
   }
}
