package com.vmware.cis.data.internal.provider;

/**
 * Opens connections to a data provider for a user.
 */
public interface DataProviderConnector {

   /**
    * @param authn credentials of the user
    * @return a new connection; the caller closes it
    */
   DataProviderConnection getConnection(AuthenticationTokenSource authn);
}
