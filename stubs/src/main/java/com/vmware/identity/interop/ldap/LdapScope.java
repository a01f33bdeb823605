// Stand-in for the directory interop enum com.vmware.identity.interop.ldap.LdapScope (outside code).
package com.vmware.identity.interop.ldap;

public enum LdapScope {
   SCOPE_BASE,
   SCOPE_ONE_LEVEL,
   SCOPE_SUBTREE
}
