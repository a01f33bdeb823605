// Stand-in for the directory interop enum com.vmware.identity.interop.ldap.LdapBindMethod (outside code).
package com.vmware.identity.interop.ldap;

public enum LdapBindMethod {
   LDAP_BIND_SIMPLE
}
