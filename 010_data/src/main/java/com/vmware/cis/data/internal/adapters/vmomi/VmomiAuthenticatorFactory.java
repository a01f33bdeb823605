package com.vmware.cis.data.internal.adapters.vmomi;

import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;

/**
 * Vmomi Authenticator factory.
 *
 * User could supply authenticator factory, so it could be injected into
 * data provider.
 */
public interface VmomiAuthenticatorFactory {
   /**
    * Creates authenticator for {@code serviceInfo}.
    * @param serviceInfo Service endpoint details.
    * @return Authenticator for {@code serviceInfo}.
    */
   VmomiAuthenticator getAuthenticator(ServiceEndpointInfo serviceInfo);

}
