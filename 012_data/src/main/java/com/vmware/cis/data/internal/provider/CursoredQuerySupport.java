/*
 * Turns a query that carries a cursor into a page query keyed on "@modelKey" and derives the next
 * cursor from its result. decorate returns null when there is no cursor; otherwise the caller runs
 * getQuery and passes that result to getResultSet. The model key is added to the selection when
 * the caller did not ask for it and removed again from the returned result.
 */
package com.vmware.cis.data.internal.provider;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Cursor specific implementation of {@link QueryDecorator}.
 *
 */
public final class CursoredQuerySupport
      implements QueryDecorator {
   /**
    * An empty cursor marks the first page, which is run with no key filter.
    */
   private static final String INITITAL_CURSOR = "";

   private static List<SortCriterion> CURSOR_SORT_CRITERIA =
         Arrays.asList(
               new SortCriterion("@modelKey"));

   @Override
   public Decorated decorate(Query query) {

      Validate.notNull(query);
      if (query.getCursor() == null) {
         return null;
      }
      // A positive limit is required because a full page of exactly this size is what triggers a
      // next cursor.
      assert query.getLimit() > 0;
      // Filter and sort belong to the decorator here, since the cursored query replaces both with
      // its own.
      Validate.isTrue(query.getFilter() == null,
            "Cannot set filter when using cursor.");
      Validate.isTrue(query.getSortCriteria().isEmpty(),
            "Cannot set sorting criteria when using cursor.");
      Query.Builder queryBuilder = toQueryWithModelKey(query);
      final Query cursoredQuery = queryBuilder
            .where(getCursoredFilter(query))
            .orderBy(CURSOR_SORT_CRITERIA)
            .limit(query.getLimit())
            .build();
      return new Decorated() {
         @Override
         public Query getQuery() {
            return cursoredQuery;
         }

         @Override
         public ResultSet getResultSet(ResultSet decoratedQueryResult) {
            Validate.notNull(decoratedQueryResult);
            ResultSet cursoredResult =
                  toCursoredResult(cursoredQuery, decoratedQueryResult);
            if (query.getReturnModelKey()) {
               return cursoredResult;
            }
            // The key was selected only to compute the cursor, so it is dropped unless the caller
            // asked for it.
            return ResultSetUtil.removePropertyFromResultSet(cursoredResult,
                  "@modelKey");
         }
      };
   }

   private Query.Builder toQueryWithModelKey(Query query) {
      if (query.getReturnModelKey()) {
         return Query.Builder.copy(query);
      }

      // The selection is copied so adding "@modelKey" leaves the original query's list untouched.
      List<String> selectedProperties = new ArrayList<String>(query.getProperties());
      selectedProperties.add("@modelKey");
      return Query.Builder.copyAndSelect(query, selectedProperties);
   }

   private Filter getCursoredFilter(Query query) {
      // For example, cursor "" gives no filter, while a cursor value c gives "@modelKey" GREATER
      // c.
      if (query.getCursor().equals(INITITAL_CURSOR)) {
         return null;
      }

      PropertyPredicate cursorPredicate =
            new PropertyPredicate("@modelKey",
                  PropertyPredicate.ComparisonOperator.GREATER,
                  query.getCursor());
      Filter result = new Filter(Arrays.asList(cursorPredicate));
      return result;
   }

   private ResultSet toCursoredResult(Query query, ResultSet resultSet) {
      List<ResourceItem> items = resultSet.getItems();
      // A short page is the last one and is returned unchanged; with limit 10, seven items come
      // back as they are, while ten items produce a cursor.
      if (items.isEmpty() || items.size() < query.getLimit()) {
         return resultSet;
      }
      assert items.size() == query.getLimit();
      ResourceItem lastItem = items.get(items.size() - 1);
      // The next cursor is the model key of the last item, which the GREATER filter then skips
      // past on the following call.
      Object cursor = resultSet.getModelKey(lastItem);
      return new ResultSet(resultSet.getProperties(),
            resultSet.getItems(),
            resultSet.getTotalCount(),
            cursor);
   }
}
