package com.vmware.cis.license.server.common.ldap;

import com.vmware.identity.interop.PlatformUtils;
import com.vmware.identity.interop.ldap.DirectoryStoreProtocol;

import java.net.URI;

/**
 * Provides a simple mechanism for specifying an LDAP server endpoint.
 */
public class LdapEndpoint {


   private final String _scheme;
   private final String _host;
   private final int _port;

  
   public LdapEndpoint(String host, int port) {
      // Defaults the scheme to the name of the plain LDAP protocol.
      this(DirectoryStoreProtocol.LDAP.getName(), host, port);
   }

   /**
    * Constructs an instance of this class.
    * 
    * @param scheme
    *           not null or empty. The scheme of the URI of the LDAP endpoint.
    * @param host
    *           not null or empty. The hostname of the LDAP endpoint.
    * @param port
    *           the port of the LDAP endpoint.
    */
   public LdapEndpoint(String scheme, String host, int port) {
      this._scheme = scheme;
      this._host = host;
      this._port = port;
   }

   /**
    * The URI is rebuilt on every call; scheme, host and port are not checked when the object is
    * constructed.
    */
   public URI getUri() {
      return PlatformUtils.getConnectionUri(this._scheme, this._host,
            this._port);
   }

}
