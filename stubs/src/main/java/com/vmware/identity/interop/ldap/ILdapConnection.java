// Stand-in for the directory interop interface com.vmware.identity.interop.ldap.ILdapConnection (outside code).
package com.vmware.identity.interop.ldap;

import java.util.Collection;
import java.util.List;

/**
 * A connection to an LDAP server. Failures throw {@link LdapException} or one of its subclasses.
 * A null attribute list (or null items in it) asks for all user attributes; a null filter matches
 * every entry.
 */
public interface ILdapConnection extends AutoCloseable {

   void setOption(LdapOption option, int value);

   void bindConnection(String userName, String password, LdapBindMethod method);

   ILdapMessage search(String base, LdapScope scope, String filter, String[] attributes, boolean attributesOnly);

   ILdapMessage search(String base, LdapScope scope, String filter, List<String> attributes, boolean attributesOnly);

   /** Searches page by page; each page of at most pageSize entries is one message. */
   Collection<ILdapMessage> paged_search(String base, LdapScope scope, String filter, List<String> attributes,
         int pageSize);

   void addObject(String dn, LdapMod[] attributes);

   void addObject(String dn, List<LdapMod> attributes);

   void modifyObject(String dn, LdapMod[] attributes);

   void modifyObject(String dn, List<LdapMod> attributes);

   void deleteObject(String dn);

   /** Deletes the entry and everything below it. */
   void deleteObjectTree(String dn);

   @Override
   void close();
}
