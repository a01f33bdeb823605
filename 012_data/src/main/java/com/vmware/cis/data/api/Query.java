package com.vmware.cis.data.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;

import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;

/**
 * Immutable query: SELECT properties FROM resource models WHERE filter
 * ORDER BY sort criteria, with limit (-1 for none), offset and an optional
 * total count of the matching resources. Built with {@link Builder}.
 */
public final class Query {

   private static final String MODEL_KEY = "@modelKey";

   private final List<String> _properties;
   private final List<String> _resourceModels;
   private final Filter _filter;
   private final List<SortCriterion> _sortCriteria;
   private final int _limit;
   private final int _offset;
   private final boolean _withTotalCount;
   private final String _cursor;

   private Query(Builder builder) {
      _properties = Collections.unmodifiableList(new ArrayList<>(builder._properties));
      _resourceModels = Collections.unmodifiableList(new ArrayList<>(builder._resourceModels));
      _filter = builder._filter;
      _sortCriteria = Collections.unmodifiableList(new ArrayList<>(builder._sortCriteria));
      _limit = builder._limit;
      _offset = builder._offset;
      _withTotalCount = builder._withTotalCount;
      _cursor = builder._cursor;
   }

   public List<String> getProperties() {
      return _properties;
   }

   public List<String> getResourceModels() {
      return _resourceModels;
   }

   /**
    * @return the filter, or null when every resource matches.
    */
   public Filter getFilter() {
      return _filter;
   }

   public List<SortCriterion> getSortCriteria() {
      return _sortCriteria;
   }

   /**
    * @return the maximum number of items to return, -1 for no limit.
    */
   public int getLimit() {
      return _limit;
   }

   public int getOffset() {
      return _offset;
   }

   public boolean getWithTotalCount() {
      return _withTotalCount;
   }

   /**
    * @return the cursor of the page to fetch ("" for the first page), or null
    *         when the query is not cursored.
    */
   public String getCursor() {
      return _cursor;
   }

   /**
    * @return whether the caller selected the model key property.
    */
   public boolean getReturnModelKey() {
      return _properties.contains(MODEL_KEY);
   }

   @Override
   public String toString() {
      return "SELECT " + _properties + " FROM " + _resourceModels
            + (_filter != null ? " WHERE " + _filter : "")
            + (_sortCriteria.isEmpty() ? "" : " ORDER BY " + _sortCriteria)
            + " LIMIT " + _limit + " OFFSET " + _offset
            + (_withTotalCount ? " WITH TOTAL COUNT" : "")
            + (_cursor != null ? " CURSOR '" + _cursor + "'" : "");
   }

   public static final class Builder {

      private List<String> _properties;
      private List<String> _resourceModels = Collections.emptyList();
      private Filter _filter;
      private List<SortCriterion> _sortCriteria = Collections.emptyList();
      private int _limit = -1;
      private int _offset = 0;
      private boolean _withTotalCount = false;
      private String _cursor;

      private Builder(Collection<String> properties) {
         Validate.notNull(properties);
         Validate.noNullElements(properties, "Selected properties must not be null.");
         _properties = new ArrayList<>(properties);
      }

      public static Builder select(String... properties) {
         return new Builder(Arrays.asList(properties));
      }

      public static Builder select(Collection<String> properties) {
         return new Builder(properties);
      }

      /**
       * @return a builder holding every clause of the query.
       */
      public static Builder copy(Query query) {
         return copyAndSelect(query, query.getProperties());
      }

      /**
       * @return a builder holding every clause of the query but the selected
       *         properties, which are replaced.
       */
      public static Builder copyAndSelect(Query query, Collection<String> properties) {
         Validate.notNull(query);
         Builder builder = new Builder(properties);
         builder._resourceModels = query.getResourceModels();
         builder._filter = query.getFilter();
         builder._sortCriteria = query.getSortCriteria();
         builder._limit = query.getLimit();
         builder._offset = query.getOffset();
         builder._withTotalCount = query.getWithTotalCount();
         builder._cursor = query.getCursor();
         return builder;
      }

      public Builder from(String... resourceModels) {
         return from(Arrays.asList(resourceModels));
      }

      public Builder from(Collection<String> resourceModels) {
         Validate.notNull(resourceModels);
         _resourceModels = new ArrayList<>(resourceModels);
         return this;
      }

      /**
       * @param filter the filter, null for none.
       */
      public Builder where(Filter filter) {
         _filter = filter;
         return this;
      }

      public Builder where(String property, ComparisonOperator operator,
            Object comparableValue) {
         return where(new Filter(Arrays.asList(
               new PropertyPredicate(property, operator, comparableValue))));
      }

      /**
       * Filters with all the criteria (AND).
       */
      public Builder where(PropertyPredicate... criteria) {
         return where(new Filter(Arrays.asList(criteria)));
      }

      /**
       * @param sortCriteria the sort criteria, null or empty for none.
       */
      public Builder orderBy(List<SortCriterion> sortCriteria) {
         _sortCriteria = sortCriteria == null
               ? Collections.<SortCriterion>emptyList() : sortCriteria;
         return this;
      }

      public Builder limit(int limit) {
         _limit = limit;
         return this;
      }

      public Builder offset(int offset) {
         _offset = offset;
         return this;
      }

      public Builder withTotalCount(boolean withTotalCount) {
         _withTotalCount = withTotalCount;
         return this;
      }

      public Builder cursor(String cursor) {
         _cursor = cursor;
         return this;
      }

      public Query build() {
         Validate.notEmpty(_resourceModels, "Query must name at least one resource model.");
         Validate.noNullElements(_resourceModels, "Resource models must not be null.");
         Validate.noNullElements(_sortCriteria, "Sort criteria must not be null.");
         Validate.isTrue(_limit >= -1, "Limit must be -1 (no limit) or more: " + _limit);
         Validate.isTrue(_offset >= 0, "Offset must not be negative: " + _offset);
         return new Query(this);
      }
   }
}
