package com.vmware.cis.license.server.common.repository.impl;

import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.embedded.server.common.repository.Attribute;
import com.vmware.cis.license.embedded.server.common.repository.Name;

import java.util.List;

/**
 * Translates between repository names and attributes and LDAP attribute names and values. Pairs
 * are ordered as (name, value). getRepoObjClassAndId must stay the inverse of
 * getLdapObjectClassAttributeValue, and getRepoAttribute must reverse getLdapAttribute.
 */
public interface LdapSchemaRepositoryMapper {

   /** Returns the Ldap rdn attribute name and value for the given repository name */
   public Pair<String, String> getLdapRdnAttribute(Name repoName);

   /** Gets the objectClass attribute value for the given repository name. */
   public String getLdapObjectClassAttributeValue(Name repoName);

   /**
    * Inverse of getLdapObjectClassAttributeValue(). Parses objectClass and id from repoObjClassAndId
    */
   public Pair<String, String> getRepoObjClassAndId(String repoObjClassAndId);

   /** Check if LDAP attribute is a special attribute that should not be mapped to Repo attribute */
   public boolean isSpecialLdapAttribute(String ldapAttributeName);

   /**  Check if LDAP attribute is unique but is only applicable to some objects (i.e. Optional) */
   public boolean isOptionalLdapAttribute(String ldapAttributeName);


   /** Returns the Ldap attribute name and value for the given repository attribute */
   public Pair<String, String> getLdapAttribute(Attribute repoAttribute);

   /** Returns a list of LDAP names for the given repo names */
   public List<String> getLdapAttributeNames(String[] repoAttributesNames);

   /** Returns the LDAP name for the given repo name */
   public String getLdapAttributeName(String repoAttributeName);

   /** Returns the repo attribute name and value for the given LDAP attribute and
    * LDAP objectClass */
   public Pair<String, String> getRepoAttribute(String ldapObjectClass, String ldapRepoAttribute);
}
