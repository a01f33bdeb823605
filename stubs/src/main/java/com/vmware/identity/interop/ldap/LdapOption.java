// Stand-in for the directory interop enum com.vmware.identity.interop.ldap.LdapOption (outside code).
package com.vmware.identity.interop.ldap;

/** Connection options: protocol version (Integer, only 3), referral chasing (Boolean), network timeout in seconds (Long). */
public enum LdapOption {
   LDAP_OPT_PROTOCOL_VERSION,
   LDAP_OPT_REFERRALS,
   LDAP_OPT_NETWORK_TIMEOUT
}
