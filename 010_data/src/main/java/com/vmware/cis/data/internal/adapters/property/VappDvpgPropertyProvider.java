/*
 * Passes the vApp keys and a one-element type list, "DistributedVirtualPortgroup", to
 * VappHostNetworkPropertyProvider.fetchNetworksOfType and returns its result unchanged; nothing is
 * queried here.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.vmomi.client.Client;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Serves VirtualApp/dvpg by reading VirtualApp/network and keeping only the distributed port
 * groups.
 */
public class VappDvpgPropertyProvider implements BackCompatPropertyProvider {

   private static final String PROPERTY = "VirtualApp/dvpg";

   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties, Collection<Object> keys,
                                                  DataProvider provider, Client vlsiClient) {
      // The assertions run only with -ea; the property list is not read after them.
      assert properties != null;
      assert properties.size() == 1;
      assert properties.contains(PROPERTY);
      assert !keys.isEmpty();

      return VappHostNetworkPropertyProvider.fetchNetworksOfType(keys, provider,
            Collections.singletonList("DistributedVirtualPortgroup"));
   }

   @Override
   public Collection<String> getProperties() {
      return Collections.singletonList(PROPERTY);
   }
}
