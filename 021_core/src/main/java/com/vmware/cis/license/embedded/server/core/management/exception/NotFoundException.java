/*
 * Signals that requested IDs were not found, tagging the failure with a reason that tells whether
 * an asset, license, license description or product was missing, and keeping the IDs that were
 * looked up.
 */
package com.vmware.cis.license.embedded.server.core.management.exception;

/**
 * Exception is thrown when a provided id is not found in the storage.
 */
public class NotFoundException extends ManagementException {
   private static final long serialVersionUID = 1L;

   public static enum ReasonType {
      ASSET_NOT_FOUND_ERROR,
      LICENSE_NOT_FOUND_ERROR,
      LICENSE_DESCRIPTION_NOT_FOUND,
      PRODUCT_NOT_FOUND_ERROR
   }

   private ReasonType _reasonType;
   private String[] _entityIds;

   public NotFoundException(ReasonType reasonType, String message,
         String... entityIds) {
      super(message);
      _reasonType = reasonType;
      // Keeps the varargs array as passed; calling without IDs yields an empty array.
      _entityIds = entityIds;
   }

   public NotFoundException(ReasonType reasonType, String message,
         Throwable cause, String... entityIds) {
      super(message, cause);
      _reasonType = reasonType;
      _entityIds = entityIds;
   }

   public ReasonType getReasonType() {
      return _reasonType;
   }

   public String[] getEntityIds() {
      return _entityIds;
   }

}
