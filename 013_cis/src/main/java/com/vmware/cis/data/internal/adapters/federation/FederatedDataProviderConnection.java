/*
 * A data provider connection that also returns a FederationConnection from getDataProvider.
 */
package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.internal.provider.DataProviderConnection;

public interface FederatedDataProviderConnection extends DataProviderConnection {

   FederationConnection getDataProvider();

}
