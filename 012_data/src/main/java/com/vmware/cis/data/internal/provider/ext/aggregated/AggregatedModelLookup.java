package com.vmware.cis.data.internal.provider.ext.aggregated;

import java.util.Set;

/**
 * Knows the aggregated models: models whose resources are those of their
 * child models (for example "AnyNetwork" of "Network" and
 * "DistributedVirtualPortgroup").
 */
public interface AggregatedModelLookup {

   /**
    * @return the child models, empty (never null) for a model that is not
    *         aggregated
    */
   Set<String> getChildrenOfAggregatedModel(String resourceModel);

   Set<String> getAllAggregatedModels();
}
