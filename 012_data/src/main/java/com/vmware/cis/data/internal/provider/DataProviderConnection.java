package com.vmware.cis.data.internal.provider;

import com.vmware.cis.data.provider.DataProvider;

/**
 * A {@link DataProvider} bound to the resources (sessions, clients) that
 * {@link #close()} releases.
 */
public interface DataProviderConnection extends AutoCloseable {

   DataProvider getDataProvider();
}
