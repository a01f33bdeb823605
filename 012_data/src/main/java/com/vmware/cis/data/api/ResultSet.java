package com.vmware.cis.data.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Result of a {@link Query}: the selected properties, one {@link ResourceItem}
 * per resource, the total count of matching resources (null when not asked
 * for) and the cursor of the next page (null when there is none).
 */
public final class ResultSet {

   private static final String MODEL_KEY = "@modelKey";

   public static final ResultSet EMPTY_RESULT = Builder.properties().build();

   private final List<String> _properties;
   private final List<ResourceItem> _items;
   private final Integer _totalCount;
   private final Object _nextCursor;

   public ResultSet(List<String> properties, List<ResourceItem> items,
         Integer totalCount, Object nextCursor) {
      Validate.notNull(properties);
      Validate.notNull(items);
      _properties = Collections.unmodifiableList(properties);
      _items = Collections.unmodifiableList(items);
      _totalCount = totalCount;
      _nextCursor = nextCursor;
   }

   public List<String> getProperties() {
      return _properties;
   }

   public List<ResourceItem> getItems() {
      return _items;
   }

   /**
    * @return the number of all resources matching the query, regardless of
    *         limit and offset; null when the query did not ask for it.
    */
   public Integer getTotalCount() {
      return _totalCount;
   }

   public Object getNextCursor() {
      return _nextCursor;
   }

   /**
    * @return the value of the selected model key property of the item, or the
    *         item key when the model key is not selected.
    */
   public Object getModelKey(ResourceItem item) {
      int index = _properties.indexOf(MODEL_KEY);
      return index < 0 ? item.getKey() : item.get(index);
   }

   @Override
   public String toString() {
      return "ResultSet" + _properties + " items=" + _items + " totalCount=" + _totalCount;
   }

   public static final class Builder {

      private final List<String> _properties;
      private final List<ResourceItem> _items = new ArrayList<>();
      private Integer _totalCount;

      private Builder(Collection<String> properties) {
         Validate.notNull(properties);
         _properties = Collections.unmodifiableList(new ArrayList<>(properties));
      }

      public static Builder properties(String... properties) {
         return new Builder(Arrays.asList(properties));
      }

      public static Builder properties(Collection<String> properties) {
         return new Builder(properties);
      }

      /**
       * Adds an item; values follow the order of the properties.
       */
      public Builder item(Object key, List<?> values) {
         Validate.notNull(values);
         _items.add(new ResourceItem(_properties, key, new ArrayList<Object>(values)));
         return this;
      }

      /**
       * Sorts the items added so far (stable: equal items keep their order).
       */
      public Builder sortItems(Comparator<? super ResourceItem> comparator) {
         _items.sort(comparator);
         return this;
      }

      public Builder totalCount(Integer totalCount) {
         _totalCount = totalCount;
         return this;
      }

      public ResultSet build() {
         return new ResultSet(_properties, new ArrayList<>(_items), _totalCount, null);
      }
   }
}
