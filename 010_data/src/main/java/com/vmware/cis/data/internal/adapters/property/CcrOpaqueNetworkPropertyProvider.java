/*
 * Supplies ClusterComputeResource/opaquenetwork by delegating to the shared network lookup of
 * CcrStandardNetworkPropertyProvider with the type name "OpaqueNetwork".
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.vmomi.client.Client;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Serves ClusterComputeResource/opaquenetwork by reading ClusterComputeResource/network and
 * keeping only the opaque networks.
 */
public class CcrOpaqueNetworkPropertyProvider implements BackCompatPropertyProvider {

   private static final String PROPERTY = "ClusterComputeResource/opaquenetwork";

   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties, Collection<Object> keys,
                                                  DataProvider provider, Client vlsiClient) {
      assert properties != null;
      // Only this one property may be requested, and the delegate's result is returned unchanged
      // as its values.
      assert properties.size() == 1;
      assert properties.contains(PROPERTY);
      // Callers must not pass an empty key set; the connection skips providers when a result has
      // no keys.
      assert !keys.isEmpty();

      return CcrStandardNetworkPropertyProvider.fetchNetworksOfType(keys, provider, "OpaqueNetwork");
   }

   @Override
   public Collection<String> getProperties() {
      return Collections.singletonList(PROPERTY);
   }
}
