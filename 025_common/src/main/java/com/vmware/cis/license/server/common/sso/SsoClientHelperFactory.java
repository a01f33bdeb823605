package com.vmware.cis.license.server.common.sso;

import java.net.URI;

/**
 * Factory interface for creating instances of {@link ClientHelper}.
 */
public interface SsoClientHelperFactory {

   /** 
    * Creates an instance of {@link ClientHelper} for the given STS and admin endpoints.
    *
    * @throws SsoException if the instance of {@link ClientHelper} cannot be created by this {@link SsoClientHelperFactory}
    */
   public ClientHelper createClientHelper(URI stsEndpoint, URI adminEndpoint) throws SsoException;
}
