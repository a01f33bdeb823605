package com.vmware.cis.data.service;

import com.vmware.vim.sso.client.SecurityTokenService;

import java.security.PrivateKey;

/**
 * Gives the client of the security token service and the key that confirms the service's
 * holder-of-key tokens.
 */
public interface StsClientFactory {

   SecurityTokenService getStsClient();

   PrivateKey getConfirmationKey();
}
