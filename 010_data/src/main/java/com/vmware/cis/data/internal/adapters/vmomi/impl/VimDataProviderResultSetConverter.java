/*
 * Pairs the vim.dp results with the data service queries by position, skipping specs that other
 * specs use as sub-queries. Each result item becomes a row in the query's property order. Keys and
 * reference values get the server GUID when they lack one, and every other value goes through the
 * property value converter.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiPropertyValueConverter;
import com.vmware.cis.data.internal.adapters.vmomi.util.VmomiProperty;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.vim.binding.vim.dp.PropertyPredicate;
import com.vmware.vim.binding.vim.dp.QuerySpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Converts the results of a vim.dp query batch back to data service results. The batch holds the
 * converted queries in order, with the sub-queries their predicates refer to ("@&lt;index&gt;/...")
 * in between; only the results of the queries themselves are returned.
 */
final class VimDataProviderResultSetConverter {

   private final VmomiPropertyValueConverter _propertyValueConverter;
   private final String _serverGuid;

   VimDataProviderResultSetConverter(VmomiPropertyValueConverter propertyValueConverter,
         String serverGuid) {
      assert propertyValueConverter != null;
      _propertyValueConverter = propertyValueConverter;
      _serverGuid = serverGuid;
   }

   List<ResultSet> convertResultSets(com.vmware.vim.binding.vim.dp.ResultSet[] vmomiResults,
         QuerySpec[] vmomiQueries, List<Query> queries) {
      // A missing or miscounted result array is rejected before anything is converted, since
      // positional pairing would be wrong.
      if (vmomiResults == null || vmomiResults.length != vmomiQueries.length) {
         throw new IllegalStateException("Expected " + vmomiQueries.length + " results from vCenter");
      }
      Set<Integer> subQueries = subQueryIndices(vmomiQueries);
      List<ResultSet> results = new ArrayList<>(queries.size());
      int next = 0;
      for (int i = 0; i < vmomiQueries.length; i++) {
         if (!subQueries.contains(i)) {
            results.add(convertResultSet(vmomiResults[i], queries.get(next++)));
         }
      }
      return results;
   }

   private ResultSet convertResultSet(com.vmware.vim.binding.vim.dp.ResultSet vmomiResult,
         Query query) {
      // Null properties become an empty list, so every lookup misses and each value becomes null.
      List<String> vmomiProperties = vmomiResult.getProperties() != null
            ? Arrays.asList(vmomiResult.getProperties()) : new ArrayList<String>();
      ResultSet.Builder builder = ResultSet.Builder.properties(query.getProperties());
      if (vmomiResult.getItems() != null) {
         for (com.vmware.vim.binding.vim.dp.ResultSet.ResourceItem item : vmomiResult.getItems()) {
            // The key gets the GUID once and serves both as the item key and as the value of model
            // key columns.
            Object key = withServerGuid(item.getKey());
            List<Object> values = new ArrayList<>(query.getProperties().size());
            for (String property : query.getProperties()) {
               if (PropertyUtil.isModelKey(property)) {
                  values.add(key);
                  continue;
               }
               // The result names the property in its vmomi form. A property the result lacks
               // gives null, which is still passed to the value converter.
               int index = vmomiProperties.indexOf(VmomiProperty.toVmomiProperty(property));
               Object value = index < 0 ? null : item.getPropertyValues()[index];
               values.add(_propertyValueConverter.fromVmomiResultValue(property,
                     withServerGuid(value), _serverGuid));
            }
            builder.item(key, values);
         }
      }
      // The total count is copied only when the query asks for it.
      if (query.getWithTotalCount()) {
         builder.totalCount(vmomiResult.getTotalCount());
      }
      return builder.build();
   }

   /** References from vCenter carry its GUID, so that they route back to it. */
   private Object withServerGuid(Object value) {
      // A reference that already has a GUID, or any reference when no server GUID is set, is
      // returned unchanged; otherwise a copy carrying the GUID is returned.
      if (value instanceof ManagedObjectReference
            && ((ManagedObjectReference) value).getServerGuid() == null && _serverGuid != null) {
         ManagedObjectReference ref = (ManagedObjectReference) value;
         return new ManagedObjectReference(ref.getType(), ref.getValue(), _serverGuid);
      }
      if (value instanceof ManagedObjectReference[]) {
         // The array is cloned, so the array in the vim.dp result is not modified.
         ManagedObjectReference[] refs = ((ManagedObjectReference[]) value).clone();
         for (int i = 0; i < refs.length; i++) {
            refs[i] = (ManagedObjectReference) withServerGuid(refs[i]);
         }
         return refs;
      }
      return value;
   }

   /**
    * Collects the indices that predicates name as comparable queries. Specs without a filter or
    * criteria, and predicates without such an index, add nothing.
    */
   private static Set<Integer> subQueryIndices(QuerySpec[] vmomiQueries) {
      Set<Integer> indices = new HashSet<>();
      for (QuerySpec spec : vmomiQueries) {
         if (spec.getFilter() == null || spec.getFilter().getCriteria() == null) {
            continue;
         }
         for (PropertyPredicate predicate : spec.getFilter().getCriteria()) {
            String ref = predicate.getComparableQueryIndex();
            if (ref != null) {
               // The index is the text between the first character and the first '/'; for example,
               // "@2/name" gives 2.
               indices.add(Integer.parseInt(ref.substring(1, ref.indexOf('/'))));
            }
         }
      }
      return indices;
   }
}
