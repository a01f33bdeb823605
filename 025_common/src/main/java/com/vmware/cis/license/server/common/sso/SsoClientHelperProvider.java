package com.vmware.cis.license.server.common.sso;

/** 
 * Abstract provider for a ClientHelper. 
 * The aim of such provider is to hide any logic done for acquiring SAML tokens.
 */
public interface SsoClientHelperProvider {

   /****
    * Gets a client helper, ready to use for token-acquisition.
    * 
    * @return The acquired ClientHelper.
    * @throws SsoException If the ClientHelper cannot be created
    */
   public ClientHelper getClientHelper() throws SsoException;
}
