package com.vmware.cis.license.server.common.sso;

import com.vmware.cis.license.common.misc.InvalidationCallback;

/**
 * Abstract provider of SSO admin operations.
 */
public interface SsoAdminProvider extends StsCertManager, InvalidationCallback {

   /**
    * @return This SSO system domain name.
    * @throws SsoProviderException in case that the system domain cannot be obtained.
    */
   public String getSystemDomain() throws SsoProviderException;

   /**
    * Cleans any resources held by this instance.
    */
   public void destroy();
}
