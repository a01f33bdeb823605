package com.vmware.cis.license.server.common.ldap;

import com.vmware.identity.interop.ldap.ILdapConnection;

/**
 * Provides facilities for communication with an LDAP server.
 * 
 * It is expected that instances of this interface will hold a resource (e.g. a
 * connection) for a certain period of time and will require an explicit release
 * of that resource. The latter is reflected in the contract defined by this
 * interface.
 * 
 * The implementation is expected to be thread safe to provide seamless transfer
 * of instances between different threads (e.g. support thread pool and similar
 * usage scenarios).
 */
public interface LdapClientStub {

   /**
    * Gets an instance of the underlying interop ldap service.
    * 
    * @pre This stub hasn't been disconnected.
    * @post The returned service is not null.
    */
   public ILdapConnection getLdapService();

   /**
    * Disconnects the connection to the server. Use this call to release any
    * resources acquired for the connection.
    * 
    * @pre Connection hasn't been disconnected.
    * @post Subsequent calls to {@link #getLdapService()} will throw
    *       {@link IllegalStateException}.
    * @post All system and network resources are released.
    */
   public void disconnect();
}
