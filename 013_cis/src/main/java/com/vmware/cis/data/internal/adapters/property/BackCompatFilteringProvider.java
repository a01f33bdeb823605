package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.QuerySchema;

import java.util.Collection;
import java.util.Set;

/**
 * Interface for getting resource keys that match a predicate on certain resource property which is
 * filterable and is not present in data model.
 *
 */
public interface BackCompatFilteringProvider extends BackCompatProvider {
   /**
    * @return info for the property this provider filters by.
    */
   public QuerySchema.PropertyInfo getPropertyInfo();

   /**
    * Returns the keys of the resources that satisfies the predicates by applying the predicates to
    * the property they refer to.
    *
    * @param predicates
    *           Predicates on a property from the BackCompatProperty(s) provided by this provider
    * @param logicalOperator
    *           how to combine the predicates. Either AND or OR.
    * @param dataProviders
    *           utility object containing instances of {@link com.vmware.cis.data.provider.DataProvider
    *           DataProviders} that can be used for building the predicate execution logic
    *
    * @return Keys of the resources that apply for the predicates
    */
   public Set<Object> fetchKeys(Collection<PropertyPredicate> predicates,
         LogicalOperator logicalOperator,
         BackCompatProvidersContext dataProviders);
}
