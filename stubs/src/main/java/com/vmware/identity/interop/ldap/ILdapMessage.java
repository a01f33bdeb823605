// Stand-in for the directory interop interface com.vmware.identity.interop.ldap.ILdapMessage (outside code).
package com.vmware.identity.interop.ldap;

/** The entries of one search result (or one page of a paged search). */
public interface ILdapMessage {

   ILdapEntry[] getEntries();

   void close();
}
