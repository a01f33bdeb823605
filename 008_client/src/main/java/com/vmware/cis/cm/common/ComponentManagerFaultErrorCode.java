package com.vmware.cis.cm.common;

/**
 * Error codes of ComponentManagerFault. The code of a constant is its ordinal, so new codes go at
 * the end.
 */
public enum ComponentManagerFaultErrorCode {
   UNKNOWN,
   OBJECT_NOT_FOUND,
   ID_NOT_UNIQUE,
   INVALID_GROUP_OR_SITE_ID,
   SERVER_BUSY,
   SERVICE_CONFIGURATION_ERROR,
   SCA_ENDPOINT_NOT_FOUND,
   SCA_SCRIPT_FILE_MISSING,
   SCA_SCRIPT_TIMEDOUT,
   SCA_SCRIPT_EXECUTION_FAILURE;

   public int errorCode() {
      return ordinal();
   }
}
