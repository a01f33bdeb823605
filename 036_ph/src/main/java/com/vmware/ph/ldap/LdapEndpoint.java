package com.vmware.ph.ldap;

import com.vmware.identity.interop.PlatformUtils;
import com.vmware.identity.interop.ldap.DirectoryStoreProtocol;

import java.net.URI;

/** Encapsulates LDAP endpoint - scheme, host and port. */
public class LdapEndpoint
{
   /** Scheme/protocol of the LDAP server */
   private final String _scheme;

   /** Host name of the LDAP server */
   private final String _host;

   /** Port of the LDAP server */
   private final int _port;

   /**
    * Constructs a server and uses LDAP as a default scheme/protocol
    *
    * @param host host name of the LDAP server
    * @param port port of the LDAP server
    */
   public LdapEndpoint(final String host, final int port) {
      // Uses the name of DirectoryStoreProtocol.LDAP as the scheme.
      this(DirectoryStoreProtocol.LDAP.getName(), host, port);
   }

   /**
    * Constructs a server with the given scheme/protocol
    *
    * @param scheme scheme/protocol of the LDAP server
    * @param host host name of the LDAP server
    * @param port port of the LDAP server
    */
   public LdapEndpoint(final String scheme, final String host, final int port) {
      _scheme = scheme;
      _host = host;
      _port = port;
   }

   /**
    * Built by PlatformUtils, separately from toString, so the two strings need not match.
    */
   public URI getUri() {
      return PlatformUtils.getConnectionUri(_scheme, _host, _port);
   }

   @Override
   public String toString() {
      return _scheme + "://" + _host + ":" + _port;
   }
}
