package com.vmware.cis.license.server.common.ldap;

/**
 * Represents an LDAPEntry that represents a container object. The entry has
 * class "objectClassAttributeValue" and has RDN attribute
 * "rdnAttributeName=rdnAttributeValue" and DN "dn".
 */
public class ContainerEntry {

   private final String _objectClassAttributeValue;
   private final String _rdnAttributeName;
   private final String _rdnAttributeValue;

   private final String _dn;

   /**
    * Constructs an instance of this class that represents an LDAP Entry with
    * objectClass "objectClassAttributeValue" and RDN attribute
    * "rdnAttributeName=rdnAttributeValue" located in "baseDn".
    */
   public ContainerEntry(String baseDn, String objectClassAttributeValue,
         String rdnAttributeName, String rdnAttributeValue) {

      _objectClassAttributeValue = objectClassAttributeValue;
      _rdnAttributeName = rdnAttributeName;
      _rdnAttributeValue = rdnAttributeValue;

      // The DN is fixed at construction and values are not escaped, e.g. base "O=company" with RDN
      // "OU"/"abc" gives "OU=abc,O=company".
      _dn = LdapUtil.composeDn(rdnAttributeName, rdnAttributeValue, baseDn);
   }

   public String getObjectClassAttributeValue() {
      return _objectClassAttributeValue;
   }

   public String getRdnAttributeName() {
      return _rdnAttributeName;
   }

   public String getRdnAttributeValue() {
      return _rdnAttributeValue;
   }

   public String getDn() {
      return _dn;
   }
}
