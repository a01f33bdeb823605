/*
 * Turns repository names and attributes into LDAP modification lists and LDAP filter strings, with
 * each repo name or attribute translated to an LDAP name/value pair by the
 * LdapSchemaRepositoryMapper passed to every method. The add and modify builders produce LdapMod
 * lists, and getSpecialLdapAttributesForAdd supplies the rdn and objectClass mods that an add
 * needs. The two filter builders return null when they have no criteria, and buildFilter combines
 * whichever of them are non-null. All methods are static and keep no state between calls.
 */
package com.vmware.cis.license.server.common.repository.impl;

import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.repository.Attribute;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.server.common.ldap.LdapUtil;
import com.vmware.identity.interop.ldap.LdapMod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Provides utility functions for use in Ldap repositories */
public class LdapRepositoryUtil {
   /**
    * Create a List of LdapMods for the new attributes
    *
    * @param modifiedAttributes new attributes
    */
   public static List<LdapMod> getLdapAttributesForAdd(Attributes modifiedAttributes,
         LdapSchemaRepositoryMapper mapper) {
      List<LdapMod> ldapMods = new ArrayList<LdapMod>();

      for (Attribute attribute : modifiedAttributes.getAll()) {
         // Attributes with a null or empty value are skipped, so no ADD carries an empty value; an
         // empty Attributes gives an empty list.
         if (!Util.isNullOrEmpty(attribute.getValue())) {
            Pair<String, String> ldapAttributePair = mapper.getLdapAttribute(attribute);
            LdapMod ldapMod = new LdapMod(LdapMod.LdapModOperation.ADD, ldapAttributePair.getFirst(),
                  ldapAttributePair.getSecond());
            ldapMods.add(ldapMod);
         }
      }
      return ldapMods;
   }

   /**
    * Create a List of LdapMods for the diff between the old and new attributes
    *
    * @param oldAttributes old attributes
    * @param newAttributes new attributes
    */
   public static List<LdapMod> getLdapAttributesForModify(Attributes oldAttributes,
         Attributes newAttributes, LdapSchemaRepositoryMapper mapper) {
      List<LdapMod> ldapMods = new ArrayList<LdapMod>();

      for (Attribute attribute : newAttributes.getAll()) {
         // Each new attribute is paired by id with its old counterpart. A missing old one with a
         // non-empty value gives ADD, an existing one with an empty new value gives DELETE, and
         // otherwise REPLACE is emitted even when the value is unchanged. For example, old
         // {a=1,b=2} and new {a=1,b="",c=3} give REPLACE a=1, DELETE b=2, ADD c=3.
         Attribute oldAttribute = oldAttributes.get(attribute.getId());
         if (oldAttribute == null) {
            if (!Util.isNullOrEmpty(attribute.getValue())) {
               Pair<String, String> ldapAttributePair = mapper.getLdapAttribute(attribute);
               LdapMod ldapMod = new LdapMod(LdapMod.LdapModOperation.ADD, ldapAttributePair.getFirst(),
                     ldapAttributePair.getSecond());
               ldapMods.add(ldapMod);
            }
         } else {
            // The DELETE is built from oldAttribute, so the mod carries the currently stored value
            // rather than the empty new one.
            if (Util.isNullOrEmpty(attribute.getValue())) {
               Pair<String, String> ldapAttributePair = mapper.getLdapAttribute(oldAttribute);
               LdapMod ldapMod = new LdapMod(LdapMod.LdapModOperation.DELETE, ldapAttributePair.getFirst(),
                     ldapAttributePair.getSecond());
               ldapMods.add(ldapMod);
            } else {
               Pair<String, String> ldapAttributePair = mapper.getLdapAttribute(attribute);
               LdapMod ldapMod = new LdapMod(LdapMod.LdapModOperation.REPLACE, ldapAttributePair.getFirst(),
                     ldapAttributePair.getSecond());
               ldapMods.add(ldapMod);
            }
         }
      }

      // old attributes no longer present in the new attributes get a replace with their old value
      for (Attribute oldAttribute : oldAttributes.getAll()) {
         // This second pass only catches ids present in the old set but absent from the new one,
         // and its mods are appended after all mods from the first loop.
         Attribute newAttribute = newAttributes.get(oldAttribute.getId());
         if (newAttribute == null) {
            Pair<String, String> ldapAttributePair = mapper.getLdapAttribute(oldAttribute);
            LdapMod ldapMod = new LdapMod(LdapMod.LdapModOperation.REPLACE, ldapAttributePair.getFirst(),
                  ldapAttributePair.getSecond());
            ldapMods.add(ldapMod);
         }
      }

      return ldapMods;
   }

   /*
    * The rdn attribute and objClass attributes are needed for add.
    */
   public static Collection<LdapMod> getSpecialLdapAttributesForAdd(Name repoName,
         LdapSchemaRepositoryMapper mapper) {
      Collection<LdapMod> ldapMods = new ArrayList<>();

      // Both mods are ADD operations derived only from the repo name, so the result always holds
      // exactly these two entries, rdn first and objectClass second.
      Pair<String, String> rdnAttribute = mapper.getLdapRdnAttribute(repoName);
      LdapMod rdnLdapAttribute = new LdapMod(LdapMod.LdapModOperation.ADD,
            rdnAttribute.getFirst(), rdnAttribute.getSecond());
      ldapMods.add(rdnLdapAttribute);

      LdapMod objectClassLdapAttribute = new LdapMod(LdapMod.LdapModOperation.ADD, "objectClass",
            mapper.getLdapObjectClassAttributeValue(repoName));
      ldapMods.add(objectClassLdapAttribute);

      return ldapMods;
   }

   /** Builds Ldap filter for matching repo names */
   public static String buildFilterForMatchingRepoIds(Name[] matchingRepoNames,
         LdapSchemaRepositoryMapper mapper) {
      String matchingRepoIdsFilter = null;
      // A null or empty array yields null, which buildFilter reads as no name criterion rather
      // than as a filter matching nothing.
      if (!Util.isNullOrEmpty(matchingRepoNames)) {
         StringBuilder matchingRepoIdsFilterBuilder = new StringBuilder();
         // The per-name expressions are OR-ed, giving "(|" + expr1 + expr2 + ")"; a single name is
         // still wrapped in the OR.
         matchingRepoIdsFilterBuilder.append("(|");

         for (Name matchingRepoName : matchingRepoNames) {
            Pair<String, String> rdnAttribute = mapper.getLdapRdnAttribute(matchingRepoName);
            String matchingNameFilter = LdapUtil.createFilterExpressionForAttribute(
               rdnAttribute.getFirst(),
               rdnAttribute.getSecond());
            matchingRepoIdsFilterBuilder.append(matchingNameFilter);
         }

         matchingRepoIdsFilterBuilder.append(')');

         matchingRepoIdsFilter = matchingRepoIdsFilterBuilder.toString();
      }

      return matchingRepoIdsFilter;
   }

   /** Builds Ldap filter for matching repo attributes */
   public static String buildFilterForMatchingRepoAttributes(Attributes matchingRepoAttributes,
         LdapSchemaRepositoryMapper mapper) {
      String matchingAttributesFilter = null;

      // A null or empty Attributes yields null. Unlike the add path, values are not checked for
      // emptiness here, so every attribute contributes a term.
      if ((matchingRepoAttributes != null) && (matchingRepoAttributes.getAll().size() > 0)) {
         StringBuilder matchingAttributesFilterBuilder = new StringBuilder();
         // All attribute expressions are AND-ed, so an entry must match every given attribute.
         matchingAttributesFilterBuilder.append("(&");

         for (Attribute matchingRepoAttribute : matchingRepoAttributes.getAll()) {
            Pair<String, String> ldapAttributePair = mapper.getLdapAttribute(matchingRepoAttribute);
            String ldapAttributeName = ldapAttributePair.getFirst();
            String ldapAttributeValue = ldapAttributePair.getSecond();

            String matchingAttributeFilter = LdapUtil.createFilterExpressionForAttribute(
                  ldapAttributeName,
                  ldapAttributeValue);
            matchingAttributesFilterBuilder.append(matchingAttributeFilter);
         }

         matchingAttributesFilterBuilder.append(')');

         matchingAttributesFilter = matchingAttributesFilterBuilder.toString();
      }

      return matchingAttributesFilter;
   }

   /** Builds Ldap filter with given criteria*/
   public static String buildFilter(Name[] matchingRepoNames, Attributes matchingRepoAttributes,
         LdapSchemaRepositoryMapper mapper) {
      String matchingRepoIdsFilter = buildFilterForMatchingRepoIds(matchingRepoNames, mapper);
      String matchingAttributesFilter = buildFilterForMatchingRepoAttributes(matchingRepoAttributes,
         mapper);

      String filter = null;

      // With both criteria the name OR and the attribute AND are themselves AND-ed. For example,
      // "(|(cn=a))" and "(&(x=1))" give "(&(|(cn=a))(&(x=1)))". With one criterion that filter is
      // used alone.
      if ((matchingRepoIdsFilter != null) && (matchingAttributesFilter != null)) {
         filter = "(&" + matchingRepoIdsFilter + matchingAttributesFilter + ")";
      } else if (matchingRepoIdsFilter != null) {
         filter = matchingRepoIdsFilter;
      } else if (matchingAttributesFilter != null) {
         filter = matchingAttributesFilter;
      } else {
         // With neither criterion, a presence filter on vmwLicSvcObjectClass is returned, so any
         // entry carrying that attribute matches.
         filter = "(vmwLicSvcObjectClass=*)";
      }

      return filter;
   }
}
