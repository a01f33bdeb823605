package com.vmware.cis.data.internal.adapters.vmomi;

import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;

/**
 * Vmomi authenticator.
 */
public interface VmomiAuthenticator {

   /**
    * Creates vmomi session.
    *
    * @param authn Authentication token source.
    * @return Vmomi session.
    */
   VmomiSession login(AuthenticationTokenSource authn);

}
