/*
 * Wraps a provider and gives each plain property name in a query the query's single resource model
 * before passing it on. executeQuery runs every selected, filtered and sorted property through
 * qualify and tracks whether any name changed. When none did, it forwards the original query
 * untouched. Otherwise it builds a copy with the rewritten clauses and labels the result with the
 * caller's original property list. getSchema is passed straight through.
 */
package com.vmware.cis.data.internal.provider;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Qualifies the property names of a query with its resource model before
 * passing it on: with a single model in the FROM clause, "name" becomes
 * "VirtualMachine/name" in the selection, the filter and the sort criteria.
 * The special properties ("@modelKey", ...) stay as written. The result names
 * the properties as the caller wrote them. With several models an
 * unqualified property is an {@link IllegalArgumentException}.
 */
public final class QueryQualifyingConnection implements DataProvider {

   private final DataProvider _provider;

   public QueryQualifyingConnection(DataProvider provider) {
      Validate.notNull(provider);
      _provider = provider;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      Validate.notNull(query);
      List<String> properties = new ArrayList<>();
      // Lets an unchanged query go to the provider as is, with no rebuild and no relabelling of
      // the result.
      boolean changed = false;
      for (String property : query.getProperties()) {
         String qualified = qualify(query, property);
         // Example: with FROM VirtualMachine, "name" becomes "VirtualMachine/name" and sets the
         // flag; "@modelKey" stays as written and leaves it unset.
         changed |= !qualified.equals(property);
         properties.add(qualified);
      }
      Filter filter = query.getFilter();
      if (filter != null) {
         List<PropertyPredicate> criteria = new ArrayList<>();
         for (PropertyPredicate p : filter.getCriteria()) {
            String qualified = qualify(query, p.getProperty());
            // Predicates that are already qualified are reused. The others are rebuilt with the
            // same array operator, operator, comparable value and ignore-case flag.
            if (qualified.equals(p.getProperty())) {
               criteria.add(p);
            } else {
               changed = true;
               criteria.add(new PropertyPredicate(qualified, p.getArrayOperator(),
                     p.getOperator(), p.getComparableValue(), p.isIgnoreCase()));
            }
         }
         // The filter keeps its logical operator. The rebuilt filter is used only when some name
         // changed.
         filter = new Filter(criteria, filter.getOperator());
      }
      List<SortCriterion> sortCriteria = new ArrayList<>();
      for (SortCriterion s : query.getSortCriteria()) {
         String qualified = qualify(query, s.getProperty());
         changed |= !qualified.equals(s.getProperty());
         // Every sort criterion is rebuilt, keeping its direction and ignore-case flag.
         sortCriteria.add(new SortCriterion(qualified, s.getSortDirection(), s.isIgnoreCase()));
      }
      if (!changed) {
         return _provider.executeQuery(query);
      }
      Query qualifiedQuery = Query.Builder.copyAndSelect(query, properties)
            .where(filter).orderBy(sortCriteria).build();
      ResultSet result = _provider.executeQuery(qualifiedQuery);
      // The provider answers with qualified names in the same positions as the caller's selection,
      // so the result is relabelled one to one with query.getProperties().
      return ResultSetUtil.withProperties(result, query.getProperties());
   }

   @Override
   public QuerySchema getSchema() {
      return _provider.getSchema();
   }

   private static String qualify(Query query, String property) {
      // Already-qualified and special names pass through unchanged. A query with several models is
      // therefore accepted when all its names are qualified.
      if (QualifiedProperty.isSyntacticallyQualified(property)
            || PropertyUtil.isSpecialProperty(property)) {
         return property;
      }
      // With zero or several models the model to add is ambiguous, so an unqualified name fails,
      // and the message gives the model count.
      if (query.getResourceModels().size() != 1) {
         throw new IllegalArgumentException("Property '" + property
               + "' must be qualified with a resource model when the query has "
               + query.getResourceModels().size() + " models");
      }
      return QualifiedProperty.forModelAndSimpleProperty(
            query.getResourceModels().get(0), property).toString();
   }
}
