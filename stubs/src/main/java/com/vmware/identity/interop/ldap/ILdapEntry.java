// Stand-in for the directory interop interface com.vmware.identity.interop.ldap.ILdapEntry (outside code).
package com.vmware.identity.interop.ldap;

/** One entry of a search result. */
public interface ILdapEntry {

   String getDN();

   String[] getAttributeNames();

   /**
    * The values of the attribute (none when the search asked for names only).
    * @throws NoSuchAttributeLdapException if the entry does not hold the attribute
    */
   LdapValue[] getAttributeValues(String attributeName);
}
