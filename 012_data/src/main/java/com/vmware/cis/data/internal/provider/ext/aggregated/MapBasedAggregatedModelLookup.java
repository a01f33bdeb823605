/*
 * Copies the given map in the constructor into unmodifiable, order-preserving sets and an
 * unmodifiable map. Later changes to the caller's map or sets therefore never reach lookups, and
 * both methods answer from the copy.
 */
package com.vmware.cis.data.internal.provider.ext.aggregated;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * {@link AggregatedModelLookup} over a map of child models by aggregated
 * model.
 */
public final class MapBasedAggregatedModelLookup implements AggregatedModelLookup {

   private final Map<String, Set<String>> _childrenByModel;

   public MapBasedAggregatedModelLookup(Map<String, Set<String>> childrenByModel) {
      Validate.notNull(childrenByModel);
      Map<String, Set<String>> copy = new LinkedHashMap<>();
      for (Map.Entry<String, Set<String>> entry : childrenByModel.entrySet()) {
         // Every aggregated model needs at least one child, so a null or empty set makes
         // construction fail.
         Validate.notEmpty(entry.getValue(), "Aggregated model without children: " + entry.getKey());
         copy.put(entry.getKey(), Collections.unmodifiableSet(new LinkedHashSet<>(entry.getValue())));
      }
      _childrenByModel = Collections.unmodifiableMap(copy);
   }

   @Override
   public Set<String> getChildrenOfAggregatedModel(String resourceModel) {
      Set<String> children = _childrenByModel.get(resourceModel);
      // Any model that is not a key, children included, gets the shared empty set and never null.
      return children == null ? Collections.<String>emptySet() : children;
   }

   @Override
   public Set<String> getAllAggregatedModels() {
      return _childrenByModel.keySet();
   }
}
