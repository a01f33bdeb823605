package com.vmware.cis.license.embedded.server.core.management.helpers;

/**
 * Contains constants for licenses.
 */
public interface LicenseConstants {
   /**
    * Indicates evaluation licenses.
    */
   String EVALUATION_ID = "Evaluation";
   /**
    * Same text as EVALUATION_ID. Compare ids against the ID constant and names against the NAME
    * constant so either can change alone.
    */
   String EVALUATION_NAME = "Evaluation";
   /**
    * Indicates unlicensed state of an asset.
    */
   String UNLICENSED_NAME = "Unlicensed";

   /**
    * Name indicating decode errors. Used by only error license for decode failed error.
    */
   String ERROR_LICENSE_DECODE_FAILED_ID = "DecodeError";
   /**
    * Same text as ERROR_LICENSE_DECODE_FAILED_ID. Keep id and name comparisons on their own
    * constants.
    */
   String ERROR_LICENSE_DECODE_FAILED_NAME = "DecodeError";

   /**
    * Name indicating not found errors.
    * Used by only error license for not found error.
    */
   String ERROR_LICENSE_NOT_FOUND_NAME = "NotFoundError";

   /**
    * Default capability version of error license for decode failed errors
    * and license not found errors.
    */
   String ERROR_CAPABILITY_VERSION = "0.0.0.0";

   /**
    * Name of the license metadata property
    */
   String LICENSE_METADATA_PROPERTY = "myVMwareLicenseDetails";
}
