package com.vmware.cis.localkeyvalue.client;

import com.vmware.cis.localkeyvalue.client.exception.KvAuthException;
import com.vmware.vim.binding.cis.kvlocal.Manager;
import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * A client to connect to the Local Keyvalue Service.
 * A {@link KVClient} is to be used for ONLY one server and username combination.
 * It is not thread-safe.
 */
public interface KVClient {
   /**
    * Get an instance of Local Key value manager
    * @return Manager - Local Key value manager instance
    */
   Manager getKeyValueManager();
   
   /**
    * Get an instance of client manager
    */
   KVClientManager getKeyValueClientManager();
   
   
   /**
    * Login by saml token.
    * @throws KvAuthException
    */
   void loginBySamlToken(SamlToken samlToken, PrivateKey privateKey)
         throws KvAuthException;
  
   /**
    * Login with user name and password
    * @param userName user name
    */
   void login(String userName, String password)
         throws KvAuthException;
   
   /**
    * Log out.
    */
   boolean logout();
   
   /**
    * Close the {@link KVClient}. No operations are allowed after .close() method is called
    */
   void close();
}
