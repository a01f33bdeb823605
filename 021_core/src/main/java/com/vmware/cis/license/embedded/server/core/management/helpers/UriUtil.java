/*
 * Builds typed URIs for licenses, assets and license descriptions, and checks that incoming URIs
 * carry the expected type and a usable id. Building and parsing are left to DefaultUriSchemeUtil,
 * and the type constants below tell the three kinds apart. Each single-URI validator rejects null,
 * reads the type and compares it with the expected constant, then reads the id and rejects a null
 * or empty one. Asset ids must also pass IdUtil.isWellFormattedAssetInstanceId. The array
 * validators accept a null or empty array; otherwise they stop at the first URI that fails,
 * because the error is thrown rather than collected.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidIdException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidIdException.ReasonType;
import com.vmware.cis.license.embedded.server.core.misc.DefaultUriSchemeUtil;

import java.net.URI;

public class UriUtil {
   /**
    * Type strings passed to DefaultUriSchemeUtil; only the license type is public, and the other
    * two are visible only within this package.
    */
   public static final String LICENSE_URI_TYPE = "com.vmware.license.license";
   static final String ASSET_URI_TYPE = "com.vmware.license.asset";
   static final String LICENSE_DESC_URI_TYPE = "com.vmware.license.licensedesc";

   public static URI createLicenseUri(String id) {
      return DefaultUriSchemeUtil.createUri(id, LICENSE_URI_TYPE);
   }

   /**
    * The evaluation license uses the fixed id "Evaluation" under the license type, so it is built
    * the same way as createLicenseUri("Evaluation").
    */
   public static URI getEvaluationLicenseUri() {
      return DefaultUriSchemeUtil.createUri("Evaluation",
            LICENSE_URI_TYPE);
   }

   public static URI createAssetUri(String id) {
      return DefaultUriSchemeUtil.createUri(id, ASSET_URI_TYPE);
   }

   public static URI createLicenseDescriptionUri(String id) {
      return DefaultUriSchemeUtil.createUri(id, LICENSE_DESC_URI_TYPE);
   }

   /**
    * A null or empty array has nothing to check; otherwise each element is validated in order, and
    * the first failure ends the loop by throwing.
    */
   public static void validateAssetUris(URI[] assetUris) throws InvalidIdException {
      if (Util.isNullOrEmpty(assetUris)) {
         return;
      }
      for (URI assetUri : assetUris) {
         validateAssetUri(assetUri);
      }
   }

   public static void validateAssetUri(URI assetUri) throws InvalidIdException {
      // A null URI fails with the two-argument exception, since there is no URI text to attach.
      if (assetUri == null) {
         throw new InvalidIdException(ReasonType.ASSET_ID_ERROR, "Invalid asset URI");
      } else {
         final String type;
         // Parsing errors from DefaultUriSchemeUtil arrive as IllegalArgumentException and are
         // rethrown as InvalidIdException with the asset reason, keeping the parser's message and
         // the offending URI text.
         try {
            type = DefaultUriSchemeUtil.getType(assetUri);
         } catch (IllegalArgumentException e) {
            throw new InvalidIdException(ReasonType.ASSET_ID_ERROR, e.getMessage(), assetUri
                  .toString());
         }
         // Comparing from the constant side means a null type fails this check instead of throwing
         // NullPointerException.
         if (!ASSET_URI_TYPE.equals(type)) {
            throw new InvalidIdException(ReasonType.ASSET_ID_ERROR, "Invalid asset URI type",
                  assetUri.toString());
         }

         final String id;
         try {
            id = DefaultUriSchemeUtil.getId(assetUri);
         } catch (IllegalArgumentException e) {
            throw new InvalidIdException(ReasonType.ASSET_ID_ERROR, e.getMessage(), assetUri
                  .toString());
         }

         // An asset id must be present and also well formatted according to IdUtil; license and
         // description ids below only need to be non-empty.
         if (Util.isNullOrEmpty(id)) {
            throw new InvalidIdException(ReasonType.ASSET_ID_ERROR, "Invalid asset id", assetUri
                  .toString());
         } else if (!IdUtil.isWellFormattedAssetInstanceId(id)) {
            throw new InvalidIdException(ReasonType.ASSET_ID_ERROR, String.format(
                  "Illegal asset id: %s", id), assetUri.toString());
         }
      }
   }

   /**
    * Same array rule as validateAssetUris, applied to license URIs.
    */
   public static void validateLicenseUris(URI[] licenseUris) throws InvalidIdException {
      if (Util.isNullOrEmpty(licenseUris)) {
         return;
      }
      for (URI licenseUri : licenseUris) {
         validateLicenseUri(licenseUri);
      }
   }

   /**
    * Same steps as validateAssetUri, with the license type and the LICENSE_ID_ERROR reason, but
    * with no format check on the id beyond being non-empty.
    */
   public static void validateLicenseUri(URI licenseUri) throws InvalidIdException {
      if (licenseUri == null) {
         throw new InvalidIdException(ReasonType.LICENSE_ID_ERROR, "Invalid license URI");
      } else {
         final String type;
         try {
            type = DefaultUriSchemeUtil.getType(licenseUri);
         } catch (IllegalArgumentException e) {
            throw new InvalidIdException(ReasonType.LICENSE_ID_ERROR, e.getMessage(), licenseUri
                  .toString());
         }
         if (!LICENSE_URI_TYPE.equals(type)) {
            throw new InvalidIdException(ReasonType.LICENSE_ID_ERROR,
                  "Invalid license URI type", licenseUri.toString());
         }

         final String id;
         try {
            id = DefaultUriSchemeUtil.getId(licenseUri);
         } catch (IllegalArgumentException e) {
            throw new InvalidIdException(ReasonType.LICENSE_ID_ERROR, e.getMessage(), licenseUri
                  .toString());
         }

         if (Util.isNullOrEmpty(id)) {
            throw new InvalidIdException(ReasonType.LICENSE_ID_ERROR, "Invalid license id",
                  licenseUri.toString());
         }
      }
   }

   public static void validateLicenseDescriptionUris(URI[] licenseDescriptionUris)
         throws InvalidIdException {
      if (Util.isNullOrEmpty(licenseDescriptionUris)) {
         return;
      }
      for (URI licenseDescriptionUri : licenseDescriptionUris) {
         validateLicenseDescriptionUri(licenseDescriptionUri);
      }
   }

   /**
    * Same steps again for license descriptions, reporting LICENSE_DESCRIPTION_ID_ERROR at every
    * failure point.
    */
   public static void validateLicenseDescriptionUri(URI licenseDescUri)
         throws InvalidIdException {
      if (licenseDescUri == null) {
         throw new InvalidIdException(ReasonType.LICENSE_DESCRIPTION_ID_ERROR,
               "Invalid license description URI");
      } else {
         final String type;
         try {
            type = DefaultUriSchemeUtil.getType(licenseDescUri);
         } catch (IllegalArgumentException e) {
            throw new InvalidIdException(ReasonType.LICENSE_DESCRIPTION_ID_ERROR,
                  e.getMessage(), licenseDescUri.toString());
         }

         if (!LICENSE_DESC_URI_TYPE.equals(type)) {
            throw new InvalidIdException(ReasonType.LICENSE_DESCRIPTION_ID_ERROR,
                  "Invalid license description URI type", licenseDescUri.toString());
         }

         final String id;
         try {
            id = DefaultUriSchemeUtil.getId(licenseDescUri);
         } catch (IllegalArgumentException e) {
            throw new InvalidIdException(ReasonType.LICENSE_DESCRIPTION_ID_ERROR,
                  e.getMessage(), licenseDescUri.toString());
         }

         if (Util.isNullOrEmpty(id)) {
            throw new InvalidIdException(ReasonType.LICENSE_DESCRIPTION_ID_ERROR,
                  "Invalid license description id", licenseDescUri.toString());
         }
      }
   }

   /**
    * Converts array of URIs to array of strings
    * 
    * @param uris
    *           input array of URIs to be converted to strings
    * @return converted array of strings
    */
   public static String[] uriArrToStringArr(URI[] uris) {
      // A null input gives an empty array rather than null, so callers can loop over the result
      // directly.
      if (uris == null) {
         return new String[0];
      }
      // The output keeps the input's length and order; for example two URIs give two strings at
      // the same positions.
      String[] strArr = new String[uris.length];
      for (int i = 0; i < uris.length; i++) {
         strArr[i] = uris[i].toString();
      }
      return strArr;
   }

}
