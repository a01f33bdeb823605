package com.vmware.cis.license.embedded.server.core.management.helpers;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.misc.DefaultUriSchemeUtil;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Utility class for various operations over asset ids.
 */
public class IdUtil {
   /**
    * Used with String.matches, so the whole string must match: ASCII letters, digits and '-' only.
    * For example "host-42" passes, while "host_42" and "host 42" fail.
    */
   private static final String VALID_ASSET_INSTANCE_ID_REGEX = "([a-z]|[A-Z]|[0-9]|[-])+";

   /**
    * Returns true if the ID of the asset instance is well
    * formed (non-empty string with only letters, numbers and dashes).
    */
   public static boolean isWellFormattedAssetInstanceId(String id) {
      // matches() would throw on null, and an empty id is rejected outright.
      if (Util.isNullOrEmpty(id)) {
         return false;
      }

      return id.matches(VALID_ASSET_INSTANCE_ID_REGEX);
   }

   /**
    * Returns true if the scope identifier is well formed (i.e.
    * combines letters, numbers, and dashes only).
    */
   public static boolean isWellFormattedAssetScopeId(String scopeId) {
      // Same logic for instance IDs and for scope
      return isWellFormattedAssetInstanceId(scopeId);
   }

   /**
    * Builds the ID of the asset, based on asset instance id
    * and the optional scope id.
    */
   public static String buildAssetId(String instanceId, String scopeId) {
      // Enforced only when assertions are enabled.
      assert !Util.isNullOrEmpty(instanceId);

      StringBuilder assetId = new StringBuilder();
      assetId.append(instanceId);

      // Append scope, if provided
      if (!Util.isNullOrEmpty(scopeId)) {
         // Both parts may themselves contain dashes, so the result is not reversible: ("a-b", "c")
         // and ("a", "b-c") both give "a-b-c".
         assetId.append('-');
         assetId.append(scopeId);
      }

      return assetId.toString();
   }

   /**
    * Generates a new unique license id.
    */
   public static String generateUniqueLicenseId() {
      // A random type-4 UUID in its 36-character text form, for example 8-4-4-4-12 hex digits.
      return UUID.randomUUID().toString();
   }

   /**
    * Returns the id part of the given URI.
    */
   public static String getIdFromUri(URI uri) {
      return DefaultUriSchemeUtil.getId(uri);
   }

   /**
    * Returns the ids from the corresponding URIs.
    * The ordering of ids in the returned List matches the ordering of uris in the given array.
    */
   public static List<String> getIdsFromUris(URI[] uris) {
      String[] ids = DefaultUriSchemeUtil.getIds(uris);
      // Arrays.asList returns a fixed-size list backed by ids; add or remove throws
      // UnsupportedOperationException.
      return Arrays.asList(ids);
   }
}
