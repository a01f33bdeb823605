// Stand-in for the directory interop interface com.vmware.identity.interop.ldap.ILdapConnectionExWithGetConnectionString (outside code).
package com.vmware.identity.interop.ldap;

/** A connection that can also bind with a user principal name (user@domain) and password. */
public interface ILdapConnectionExWithGetConnectionString extends ILdapConnection {

   void bindSaslSrpConnection(String upn, String password);
}
