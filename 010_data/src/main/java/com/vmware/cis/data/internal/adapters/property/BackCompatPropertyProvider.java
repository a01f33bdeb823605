package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.vmomi.client.Client;

import java.util.Collection;
import java.util.List;

/**
 * Represents a provider that can fetch the value of a particular property. Property providers are
 * used by the {@link BackCompatPropertyProviderConnection} in order to fetch the value of a
 * property.
 *
 *
 */
public interface BackCompatPropertyProvider extends BackCompatProvider {
   /**
    * For each property path in propertyPaths collection returns a collection containing the
    * property instances for that path for each of the objects.
    *
    * @param propertyPaths
    *           {@link List} of required property paths.
    * @param objects
    *           {@link Collection} of required objects.
    * @param vimDataProvider
    *           is the {@link DataProvider} instance used to execute sub-queries for fetching
    *           property values.
    * @param vlsiClient
    *           the VLSI {@link Client}.
    * 
    * @return {@link List} for each property path corresponds a {@link Collection} containing all
    *       property values for the whole set of objects.
    */
   List<Collection<?>> fetchPropertyValues(List<String> propertyPaths,
         Collection<Object> objects, DataProvider vimDataProvider,
         Client vlsiClient);
}
