package com.vmware.cis.data.api.typed;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.api.SortCriterion.SortDirection;
import com.vmware.cis.data.internal.provider.typed.TypedQueryModelDescriptor;
import com.vmware.cis.data.internal.provider.typed.TypedQueryModelMapper;
import com.vmware.cis.data.internal.provider.util.QueryQualifier;
import com.vmware.cis.data.provider.DataProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * {@link TypedQuery} enables constructing fluent query constructs against
 * model provided by a custom data transfer object.
 *
 * @param <T> the type of the data transfer object.
 */
public final class TypedQuery<T> {
   /**
    * The descriptor supplies the selected property list for every query, and the mapper turns each
    * result set back into instances of T.
    */
   private final TypedQueryModelDescriptor<T> _descriptor;
   private final TypedQueryModelMapper<T> _mapper;
   private final DataProvider _dataProvider;

   /**
    * A null filter means no filter. Every where overload replaces this value, so only the last
    * where call takes effect.
    */
   private Filter _filter = null;
   /**
    * Starts empty so that totalCount passes its no-sorting check until orderBy is called.
    */
   private List<SortCriterion> _sortCriteria = Collections.emptyList();

   /**
    * Package-private, so instances come from TypedQueryFactory.selectFrom. The asserts only run
    * with assertions enabled.
    */
   TypedQuery(TypedQueryModelDescriptor<T> descriptor,
           DataProvider dataProvider) {
      assert descriptor != null;
      assert dataProvider != null;

      _descriptor = descriptor;
      _mapper = new TypedQueryModelMapper<>(descriptor);
      _dataProvider = dataProvider;
   }

   /**
    * Specifies the filter predicate for the {@link Filter} to be applied on
    * the queried resources
    *
    * <p>Example:
    * <pre>
    * {@code TypedQuery<Fruit> query = queryFactory.selectFrom(Fruit.class);
    * query.where(
    *    and(
    *       or("color",
    *          CONTAINS,
    *          "red"),
    *       and("color",
    *           CONTAINS,
    *           "black")
    *    ));
    * }
    * </pre>
    *
    * @param filter valid filer predicate.
    * @return {@link TypedQuery} instance - other properties of this query
    *         are applied through the same instance.
    */
   public TypedQuery<T> where(Filter filter) {
      // Stored as given and replaces any earlier filter, including one built from predicates.
      _filter = filter;
      return this;
   }

   /**
    * Specifies the {@link PropertyPredicate}s for the {@link Filter} to be
    * applied on the queried resources
    *
    * <p>Example:
    * <pre>
    * {@code
    * TypedQuery<Fruit> query = queryFactory.selectFrom(Fruit.class);
    * query.where(
    *    property("color", CONTAINS, "red"),
    *    property("length", GREATER, 2));
    * }
    * </pre>
    *
    * @param criteria valid {@link PropertyPredicate}.
    * @return {@link TypedQuery} instance - other properties of this query
    *         are applied through the same instance.
    */
   public TypedQuery<T> where(PropertyPredicate... criteria) {
      // Arrays.asList wraps the varargs array rather than copying it.
      _filter = new Filter(Arrays.asList(criteria));
      return this;
   }

   /**
    * Specifies a filter with a logical operator
    *
    * <p>Example:
    * <pre>
    * {@code
    * TypedQuery<Fruit> query = queryFactory.selectFrom(Fruit.class);
    * query.where(AND, property(EQUALS, "Fruit"));
    * query.where(OR, property("color", CONTAINS, "red"),
    *    property("color", CONTAINS, "green");
    *    property("color", CONTAINS, "black");
    * </pre>
    */
   public TypedQuery<T> where(LogicalOperator operator,
         PropertyPredicate... criteria) {
      _filter = new Filter(Arrays.asList(criteria), operator);
      return this;
   }

   /**
    * Specifies a filter with a logical operator
    *
    * <p>Example:
    * <pre>
    * {@code
    * TypedQuery<Fruit> query = queryFactory.selectFrom(Fruit.class);
    * query.where(OR,
    *    property("color", CONTAINS, "red"),
    *    property("color", CONTAINS, "green"),
    *    property("color", CONTAINS, "black"));
    * </pre>
    */
   public TypedQuery<T> where(LogicalOperator operator,
         List<PropertyPredicate> criteria) {
      _filter = new Filter(criteria, operator);
      return this;
   }

   /**
    * Sets the filter criteria to a single predicate, replacing any previous
    * filter. The predicate is evaluated in a case-sensitive manner.
    *
    * <p>Example:
    * <pre>
    * {@code
    * TypedQuery<Fruit> query = queryFactory.selectFrom(Fruit.class);
    * query.where("color", CONTAINS, "red");
    * }
    * </pre>
    *
    * @param property property in filter.
    * @param operator operator to evaluate the  predicate.
    * @param comparableValue value to evaluate the predicate.
    * @return {@link TypedQuery} instance - other properties of this query
    *         are applied through the same instance.
    */
   public TypedQuery<T> where(String property,
                                  ComparisonOperator operator,
                                  Object comparableValue) {
      // Delegates with ignoreCase false, so the predicate is case-sensitive.
      return where(property, operator, comparableValue, false);
   }

   /**
    * Sets the filter criteria to a single predicate, replacing any previous
    * filter.
    *
    * <p>Example:
    * <pre>
    * {@code
    * TypedQuery<Fruit> query = queryFactory.selectFrom(Fruit.class);
    * query.where("color", CONTAINS, "red", true);
    * }
    * </pre>
    *
    * @param property property in filter.
    * @param operator operator to evaluate the  predicate.
    * @param comparableValue value to evaluate the predicate.
    * @param ignoreCase if true predicate evaluation is case-insensive.
    *
    * @return {@link TypedQuery} instance - other properties of this query
    *         are applied through the same instance.
    */
   public TypedQuery<T> where(String property,
                                  ComparisonOperator operator,
                                  Object comparableValue,
                                  boolean ignoreCase) {

      PropertyPredicate predicate = new PropertyPredicate(property,
            operator, comparableValue, ignoreCase);

      // Goes through the varargs overload, so the resulting filter holds exactly one predicate.
      return where(predicate);
   }

   /**
    * Sets the ordering criteria to be based on the given property in
    * ascending order.
    *
    * @param property property to order by.
    * @return {@link TypedQuery} instance - other properties of this query
    *         are applied through the same instance.
    */
   public TypedQuery<T> orderBy(String property) {
      // Ascending and case-sensitive.
      return orderBy(property, SortDirection.ASCENDING, false);
   }

   /**
    * Sets the ordering criteria to be based on the given property and and a
    * sort direction.
    *
    * @param property property to order by.
    * @param sortDirection direction of the sorting, ASCENDING or DESCENDING.
    * @param ignoreCase if true the sorting is performed in a case-insensive
    *        manner.
    * @return {@link TypedQuery} instance - other properties of this query
    *         are applied through the same instance.
    */
   public TypedQuery<T> orderBy(String property,
                                SortDirection sortDirection,
                                boolean ignoreCase) {
      SortCriterion criterion = new SortCriterion(property, sortDirection,
            ignoreCase);

      // The one-element list replaces any earlier sort criteria rather than adding to them.
      orderBy(Arrays.asList(criterion));

      return this;
   }

   /**
    * Sets the ordering criteria.
    *
    * @param sortCriteria sorting criterias.
    * @return {@link TypedQuery} instance - other properties of this query
    *         are applied through the same instance.
    */
   public TypedQuery<T> orderBy(List<SortCriterion> sortCriteria) {
      Validate.notNull(sortCriteria);
      // A null list is rejected with IllegalArgumentException. unmodifiableList is a view, not a
      // copy, so later changes the caller makes to the list still show through.
      _sortCriteria = Collections.unmodifiableList(sortCriteria);
      return this;
   }

   /**
    * Executes the query without a limit. Returns all items.
    *
    * @return list of items
    */
   public List<T> list() {
      // -1 is passed to the builder as the no-limit value.
      return list(-1);
   }

   /**
    * Executes the query limiting the number of returned items.
    *
    * @param limit limit of the returned items
    * @return returned list of items
    */
   public List<T> list(int limit) {
      List<String> selectedProperties = _descriptor.getProperties();
      // The from clause is derived from the selected properties, the filter and the sort criteria,
      // so models referenced only in the filter or ordering are included too.
      List<String> resourceModels = QueryQualifier.getFromClause(
         selectedProperties, _filter, _sortCriteria);

      Query query = Query.Builder
         .select(selectedProperties)
         .from(resourceModels)
         .where(_filter)
         .orderBy(_sortCriteria)
         .limit(limit).build();

      // This provider is the alias and related-property chain built by the factory, not the raw
      // query service.
      ResultSet resultSet = _dataProvider.executeQuery(query);
      List<T> results = _mapper.map(resultSet);

      return results;
   }

   /**
    * Returns the total count of the query.
    *
    * <p> No sorting criteria may be set; the query is executed with no
    * items returned.
    *
    * @return total count of the query
    */
   public int totalCount() {
      // Sorting is rejected with IllegalArgumentException rather than silently ignored.
      Validate.isTrue(_sortCriteria.isEmpty(),
              "Cannot set sorting criteria when using count.");

      List<String> selectedProperties = _descriptor.getProperties();
      // Null sort criteria because the count query never orders.
      List<String> resourceModels = QueryQualifier.getFromClause(
              selectedProperties, _filter, null);

      // No properties and a limit of 0, so no items are fetched; only the total count is
      // requested.
      Query query = Query.Builder
         .select()
         .from(resourceModels)
         .where(_filter)
         .limit(0)
         .withTotalCount(true)
         .build();

      ResultSet resultSet = _dataProvider.executeQuery(query);
      return resultSet.getTotalCount();
   }

   /**
    * Returns list of items and the total count of the query.
    *
    * @param limit limit of the returned items.
    * @return CountedResult with list and total count stored inside.
    */
   public CountedResult<T> listWithTotalCount(int limit) {
      // Must be positive. Unlike list, there is no -1 no-limit form, and 0 is rejected; use
      // totalCount for a count alone.
      Validate.isTrue(limit > 0);

      List<String> selectedProperties = _descriptor.getProperties();
      List<String> resourceModels = QueryQualifier.getFromClause(
              selectedProperties, _filter, _sortCriteria);

      Query query = Query.Builder
         .select(selectedProperties)
         .from(resourceModels)
         .where(_filter)
         .orderBy(_sortCriteria)
         .limit(limit)
         .withTotalCount(true)
         .build();

      ResultSet resultSet = _dataProvider.executeQuery(query);
      List<T> results = _mapper.map(resultSet);

      // The total count covers every match, not just the returned items. For example, a limit of
      // 10 with 37 matches would give 10 items and a total count of 37.
      return new CountedResult<T>(results, resultSet.getTotalCount());
   }

   /**
    * Bucket for the list of items and total count.
    *
    * @param <T> type of the items.
    */
   public static class CountedResult<T> {
      private final List<T> _items;
      private final int _totalCount;

      /**
       * Private, so only TypedQuery creates results. The items list is kept and returned as is.
       */
      private CountedResult(List<T> items, int totalCount) {
         assert items != null;

         _items = items;
         _totalCount = totalCount;
      }

      public List<T> getItems() {
         return _items;
      }

      public int getTotalCount() {
         return _totalCount;
      }
   }
}
