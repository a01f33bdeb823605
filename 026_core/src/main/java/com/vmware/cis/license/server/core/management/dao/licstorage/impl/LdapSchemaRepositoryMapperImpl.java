/*
 * Translates between repository objects and LDAP entries. Repository class names and attribute ids
 * become LDAP names by adding a fixed prefix in front. LDAP names become repository names again by
 * stripping that prefix. Each entry is named by a cn RDN that joins the object class and id with
 * an underscore, and getRepoObjClassAndId splits it apart again. The three name lists mark which
 * prefixed attributes an entry may lack. The class holds only constants, so one instance can be
 * shared.
 */
package com.vmware.cis.license.server.core.management.dao.licstorage.impl;

import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.repository.Attribute;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.server.common.ldap.LdapUtil;
import com.vmware.cis.license.server.common.repository.impl.LdapSchemaRepositoryMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Concrete implementation of the {@link LdapSchemaRepositoryMapper} interface
 */
public class LdapSchemaRepositoryMapperImpl implements LdapSchemaRepositoryMapper {
   // A common/special repository attribute prefix for mapping LDAP attribute names
   private static final String LDAP_ATTRIBUTE_PREFIX = "vmwLicSvc";
   /**
    * Kept as a constant so getRepoAttribute can skip past the prefix without measuring it again.
    */
   private static final int LDAP_ATTRIBUTE_PREFIX_LENGTH = LDAP_ATTRIBUTE_PREFIX.length();

   // LDAP attribute names which are optional for the License Repository.
   private static final List<String> LICENSE_OPTIONAL_ATTRIBUTE_NAMES = Arrays.asList(
         "vmwLicSvcLicenseSerialKeys",
         "vmwLicSvcLicenseProperties"
         );
   /**
    * Like the license list above, these are full LDAP names with the prefix already included. They
    * are compared against prefixed names, not against repository ids.
    */
   private static final List<String> DLF_OPTIONAL_ATTRIBUTE_NAMES = Arrays.asList(
         "vmwLicSvcLicenseDescriptionName",
         "vmwLicSvcLicenseDescriptionContent",
         "vmwLicSvcLicenseDescriptionProperties"
         );

   private static final List<String> ASSET_OPTIONAL_ATTRIBUTE_NAMES = Arrays.asList(
         "vmwLicSvcAssetIsInEvaluation",
         "vmwLicSvcAssetScopeId",
         "vmwLicSvcAssetOwnerId",
         "vmwLicSvcAssetVersion",
         "vmwLicSvcAssetEvalExpiry",
         "vmwLicSvcAssetEvalType",
         "vmwLicSvcAssetEvalSerialKey",
         "vmwLicSvcAssetLicenseId",
         "vmwLicSvcAssetCostUnitUsageList",
         "vmwLicSvcAssetFeaturesInUseList",
         "vmwLicSvcAssetPropertiesList"
         );

   /**
    * Builds the RDN as a (name, value) pair. For class License and id 42, the result is (cn,
    * License_42).
    */
   public Pair<String, String> getLdapRdnAttribute(Name repoName) {
      String rdnAttributeName = "cn";
      String rdnAttributeValue = repoName.getObjClass() + "_" + repoName.getObjId();

      return new Pair<String, String>(rdnAttributeName, rdnAttributeValue);
   }

   /**
    * The LDAP object class is the repository class with the prefix added in front, so Asset
    * becomes vmwLicSvcAsset.
    */
   public String getLdapObjectClassAttributeValue(Name repoName) {
      String objClass = repoName.getObjClass();
      return LDAP_ATTRIBUTE_PREFIX + objClass;
   }

   public Pair<String, String> getRepoObjClassAndId(String rdn) {
      String rdnAttributeValue = LdapUtil.extractRdnAttributeValue(rdn);

      // The RDN value has the form 'objClass_objId'
      int sep = rdnAttributeValue.indexOf("_");

      // Splits at the first underscore, so the class part cannot contain one but the id can:
      // License_a_b gives (License, a_b). The value must contain an underscore, because otherwise
      // indexOf returns -1 and substring(0, -1) throws.
      String repoObjectClass = rdnAttributeValue.substring(0, sep);
      String repoObjectId = rdnAttributeValue.substring(sep + 1);
      return new Pair<String, String>(repoObjectClass, repoObjectId);
   }

   public boolean isSpecialLdapAttribute(String ldapAttributeName) {
      // Any name that does not start with the prefix, such as cn, counts as special. Only prefixed
      // names come from repository attributes through getLdapAttribute.
      return !ldapAttributeName.startsWith(LDAP_ATTRIBUTE_PREFIX);
   }

   public boolean isOptionalLdapAttribute(String ldapAttributeName) {
      // Membership is an exact, case-sensitive match against the three lists of prefixed names.
      if (LICENSE_OPTIONAL_ATTRIBUTE_NAMES.contains(ldapAttributeName)
            || DLF_OPTIONAL_ATTRIBUTE_NAMES.contains(ldapAttributeName)
            || ASSET_OPTIONAL_ATTRIBUTE_NAMES.contains(ldapAttributeName)) {
         return true;
      }

      return false;
   }

   public Pair<String, String> getLdapAttribute(Attribute repoAttribute) {
      String repoAttributeName = repoAttribute.getId();
      String repoAttributeValue = repoAttribute.getValue();

      // Only the name gains the prefix; the value passes through unchanged.
      String ldapAttributeName = LDAP_ATTRIBUTE_PREFIX + repoAttributeName;
      String ldapAttributeValue = repoAttributeValue;

      Pair<String, String> ldapAttribute = new Pair<String, String>(
            ldapAttributeName, ldapAttributeValue);
      return ldapAttribute;
   }

   public List<String> getLdapAttributeNames(String[] repoAttributeNames) {
      // Null or empty input returns the shared immutable empty list, so callers must not add to
      // the result.
      if (Util.isNullOrEmpty(repoAttributeNames)) {
         return Collections.<String> emptyList();
      }

      List<String> ldapAttributeNames = new ArrayList<String>();
      for (String repoAttributeName : repoAttributeNames) {
         // The result keeps the order of the input array, and duplicates are kept.
         ldapAttributeNames.add(getLdapAttributeName(repoAttributeName));
      }

      return ldapAttributeNames;
   }

   public String getLdapAttributeName(String repoAttributeName) {
      return LDAP_ATTRIBUTE_PREFIX + repoAttributeName;
   }

   public Pair<String, String> getRepoAttribute(String ldapAttributeName, String ldapAttributeValue) {
      // The prefix is searched for anywhere in the name, and everything up to its end is dropped,
      // so vmwLicSvcAssetScopeId gives AssetScopeId. A name without the prefix, such as cn, is
      // returned whole.
      int index = ldapAttributeName.indexOf(LDAP_ATTRIBUTE_PREFIX);
      if (index < 0) {
         index = 0;
      } else {
         // skip LDAP_ATTRIBUTE_PREFIX
         index += LDAP_ATTRIBUTE_PREFIX_LENGTH;
      }

      String repoAttributeName = ldapAttributeName.substring(index);
      String repoAttributeValue = ldapAttributeValue;

      Pair<String, String> repoAttribute = new Pair<String, String>(
            repoAttributeName, repoAttributeValue);
      return repoAttribute;
   }
}
