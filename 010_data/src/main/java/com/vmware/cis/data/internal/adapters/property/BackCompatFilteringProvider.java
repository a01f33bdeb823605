package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.QuerySchema;

import java.util.Collection;
import java.util.Collections;

/**
 * Represents a provider that can convert predicates for particular property to back-compat
 * predicates. Filtering providers are used by the
 * {@link FilteringBackCompatDataProvider} in order to convert filter predicates.
 * 
 * 
 */
public interface BackCompatFilteringProvider extends BackCompatProvider
{
   /**
    * Value of the filtering predicate that leads to a result set with no items.
    */
   final PropertyPredicate PREDICATE_MATCH_NONE = new PropertyPredicate(
         "@modelKey", PropertyPredicate.ComparisonOperator.EQUAL, "match-none");

   /**
    * Value of the filtering predicate that leads to a result set with all items.
    */
   final PropertyPredicate PREDICATE_MATCH_ALL = new PropertyPredicate(
         "@modelKey", PropertyPredicate.ComparisonOperator.EQUAL, "match-all");

   /**
    * Value of the filtering attribute that leads to a result set with no items.
    */
   final Filter FILTER_MATCH_NONE = new Filter(Collections.singletonList(BackCompatFilteringProvider.PREDICATE_MATCH_NONE));

   /**
    * Return the {@link QuerySchema.PropertyInfo} of the property targeted by this
    * filtering provider.
    *
    * @return {@link QuerySchema.PropertyInfo} the {@link QuerySchema.PropertyInfo} instance of the
    * property targeted by this filtering provider.
    */
   QuerySchema.PropertyInfo getPropertyInfo();

   /**
    * Converts a collection of predicates into a collection of predicates with filtering that is
    * supported by vCenter. This could be used for predicates with unsupported for vCenter property
    * paths, operators and values.
    * 
    * @param predicates
    *           to be converted.
    * @param context
    *           with the properties of the predicates.
    */
   Collection<PropertyPredicate> toBackCompatPredicates(
         Collection<PropertyPredicate> predicates, BackCompatProvidersContext context);

}
