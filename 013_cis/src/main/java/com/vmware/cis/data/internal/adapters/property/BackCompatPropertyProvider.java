package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.vmomi.client.Client;

import java.util.Collection;
import java.util.List;

/**
 * Adapts (vmomi client, data provider) to fetch property values.
 */
public interface BackCompatPropertyProvider {

   /**
    * Returns the properties this provider handles
    */
   Collection<String> getProperties();

   /**
    * Gets the values for the properties given the moRefs. Each list of values corresponds to the
    * moRef in the same index
    */
   List<Collection<?>> fetchPropertyValues(List<String> properties,
      Collection<Object> moRefs, DataProvider dataProvider, Client vmomiClient);

}
