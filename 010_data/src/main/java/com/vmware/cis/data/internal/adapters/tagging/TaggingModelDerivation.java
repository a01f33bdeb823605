package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.util.QueryCopy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A helper class for translating tagging-based models, such as Category or Tag, to internal model
 * names.
 */
final class TaggingModelDerivation {
   /** The derivation for the Category model */
   static final TaggingModelDerivation INVSVC_CATEGORY_DERIVATION =
      new TaggingModelDerivation(new InvSvcCategoryPropertyDerivation());
   /** The derivation for the Tag model */
   static final TaggingModelDerivation INVSVC_TAG_DERIVATION =
      new TaggingModelDerivation(new InvSvcTagPropertyDerivation());

   private final TaggingPropertyDerivation _propertyDerivation;

   TaggingModelDerivation(TaggingPropertyDerivation propertyDerivation) {
      assert(propertyDerivation != null);
      this._propertyDerivation = propertyDerivation;
   }

   /**
    * Converts a query against the public model names to a query against the internal model names.
    *
    * @param derivedQuery
    *           the public query to transform, not {@code null}
    * @return the internal query, not {@code null}
    */
   Query translateQuery(Query derivedQuery) {
      assert(derivedQuery != null);

      List<String> derivedSelect = derivedQuery.getProperties();
      Filter derivedFilter = derivedQuery.getFilter();
      List<SortCriterion> derivedOrder = derivedQuery.getSortCriteria();

      // Selection order is kept one-to-one, because translateResult pairs native values with the
      // derived property names by position.
      List<String> nativeSelect = translateSelect(derivedSelect);
      Filter nativeFilter = translateFilter(derivedFilter);
      List<SortCriterion> nativeOrder = translateOrder(derivedOrder);

      // The model, filter, sort order and selection are replaced here; any other setting comes
      // from the copy of the derived query.
      Query nativeQuery = QueryCopy.copyAndSelect(derivedQuery, nativeSelect)
                              .from(_propertyDerivation.getNativeModel())
                              .where(nativeFilter)
                              .orderBy(nativeOrder)
                              .build();

      return nativeQuery;
   }

   /**
    * Converts a query result, for which the query was calculated via {@link #translateQuery(Query)}
    * to result with public property names.
    *
    * @param nativeResult
    *           the internal result to transform, not {@code null}
    * @param derivedQuery
    *           the original query against the public property names, not null
    * @return a non null {@link ResultSet} instance derived using the input result & query
    * @throws AssertionError
    *            when derivedQuery does not match the internal result
    */
   ResultSet translateResult(ResultSet nativeResult, Query derivedQuery) {
      assert(nativeResult != null);
      assert(derivedQuery != null);

      // The total count is passed on unchanged, since the translation maps items one-to-one and
      // never drops any.
      final ResultSet.Builder builder =
         ResultSet.Builder.properties(derivedQuery.getProperties())
                          .totalCount(nativeResult.getTotalCount());

      final List<String> derivedProps = derivedQuery.getProperties();
      // Each value is matched to a derived property by position. If assertions are off and there
      // are more values than properties, derivedIt.next() throws NoSuchElementException.
      for (ResourceItem nativeItem : nativeResult.getItems()) {
         // TODO: improve validation with some custom exception (e.g. runtime)
         assert(nativeItem.getPropertyValues().size() == derivedProps.size());

         final Iterator<String> derivedIt = derivedProps.iterator();
         final List<Object> derivedValues = new ArrayList<>(derivedProps.size());
         for (Object nativeValue : nativeItem.getPropertyValues()) {
            final String derivedProp = derivedIt.next();
            final Object val = _propertyDerivation.translateResultValue(derivedProp, nativeValue);
            derivedValues.add(val);
         }

         // The item key goes through the "@modelKey" pseudo-property, so the derivation maps
         // native keys as well as property values.
         final Object derivedKey =
            _propertyDerivation.translateResultValue("@modelKey", nativeItem.getKey());
         builder.item(derivedKey, derivedValues);
      }

      return builder.build();
   }

   /**
    * Get the {@link QuerySchema} used by these derivations
    *
    * @return a non null {@link QuerySchema} instance
    */
   QuerySchema getSchema() {
      return this._propertyDerivation.getSchema();
   }

   private List<String> translateSelect(List<String> derivedSelect) {
      assert(derivedSelect != null);

      // An empty selection is returned as the same list, with no property translation.
      if (derivedSelect.isEmpty()) {
         return derivedSelect;
      }
      final List<String> nativeSelect = new ArrayList<>(derivedSelect.size());
      for (String derivedProp : derivedSelect) {
         final String nativeProp = _propertyDerivation.translateQueryProperty(derivedProp);
         nativeSelect.add(nativeProp);
      }

      return nativeSelect;
   }

   private Filter translateFilter(Filter derivedFilter) {
      // A null filter means no filter, and the native query gets none either.
      if (derivedFilter == null) {
         return null;
      }

      final List<PropertyPredicate> nativePredicates =
         new ArrayList<>(derivedFilter.getCriteria().size());
      for (PropertyPredicate derivedPred : derivedFilter.getCriteria()) {
         final PropertyPredicate nativePred = translate(derivedPred);
         nativePredicates.add(nativePred);
      }

      return new Filter(nativePredicates, derivedFilter.getOperator());
   }

   private List<SortCriterion> translateOrder(List<SortCriterion> derivedOrder) {
      // Unlike the filter, the sort list must not be null; an empty list is returned as is.
      assert(derivedOrder != null);

      if (derivedOrder.isEmpty()) {
         return derivedOrder;
      }
      final List<SortCriterion> nativeOrder = new ArrayList<>(derivedOrder.size());
      for (SortCriterion derivedCriterion : derivedOrder) {
         final SortCriterion nativeCriterion = translate(derivedCriterion);
         nativeOrder.add(nativeCriterion);
      }

      return nativeOrder;
   }

   private PropertyPredicate translate(PropertyPredicate derivedPredicate) {
      assert(derivedPredicate != null);

      final String derivedProp = derivedPredicate.getProperty();
      // Values are translated using the derived property name, not the native one.
      final String nativeProp = _propertyDerivation.translateQueryProperty(derivedProp);
      final PropertyPredicate.ComparisonOperator op = derivedPredicate.getOperator();
      final Object derivedVal = derivedPredicate.getComparableValue();
      final Object nativeVal;
      // For IN and NOT_IN the value must be a Collection, otherwise the cast throws
      // ClassCastException. Each element is translated on its own into an ArrayList, so a Set
      // input becomes a list.
      if (PropertyPredicate.ComparisonOperator.IN.equals(op)
            || PropertyPredicate.ComparisonOperator.NOT_IN.equals(op)) {
         final Collection<?> derivedCol = (Collection<?>) derivedVal;
         final Collection<Object> nativeCol = new ArrayList<>(derivedCol.size());
         for (Object derivedElem : derivedCol) {
            final Object nativeElem =
               _propertyDerivation.translateComparableValue(derivedProp, derivedElem);
            nativeCol.add(nativeElem);
         }
         nativeVal = nativeCol;
      } else {
         // TODO: improve validation with some custom exception (e.g. runtime)
         assert(!(derivedVal instanceof Collection));
         // Any other operator compares against one value, which is translated directly.
         nativeVal = _propertyDerivation.translateComparableValue(derivedProp, derivedVal);
      }

      // Only the property and value change; the array operator, operator and ignore-case flag
      // carry over.
      final PropertyPredicate nativePredicate = new PropertyPredicate(nativeProp,
         derivedPredicate.getArrayOperator(), derivedPredicate.getOperator(), nativeVal,
         derivedPredicate.isIgnoreCase());
      return nativePredicate;
   }

   private SortCriterion translate(SortCriterion derivedSort) {
      assert(derivedSort != null);

      final String derivedProp = derivedSort.getProperty();
      // Direction and ignore-case are kept; only the property name is mapped.
      final String nativeProp = _propertyDerivation.translateQueryProperty(derivedProp);
      final SortCriterion nativeSort = new SortCriterion(nativeProp,
         derivedSort.getSortDirection(), derivedSort.isIgnoreCase());
      return nativeSort;
   }
}
