package com.vmware.cis.license.embedded.server.core.management.exception;

/**
 * Exception thrown when the IDs of entities from a request are invalid.
 */
public class InvalidIdException extends ManagementException {
   private static final long serialVersionUID = 1L;

   /**
    * Reasons why the id is invalid
    */
   public enum ReasonType {
      /**
       * Invalid asset ids.
       */
      ASSET_ID_ERROR,

      /**
       * Invalid license ids.
       */
      LICENSE_ID_ERROR,

      /**
       * Invalid license description ids.
       */
      LICENSE_DESCRIPTION_ID_ERROR,

      /**
       * Invalid product ids.
       */
      PRODUCT_ID_ERROR
   }

   /**
    * The reason type says which kind of entity the IDs in _entityIds belong to, so read the two
    * together.
    */
   private ReasonType _reasonType;

   private String[] _entityIds;

   /**
    * Neither argument is checked. A null reason type is stored as given, and the IDs array is kept
    * without a copy.
    */
   public InvalidIdException(ReasonType reasonType, String msg, String... entityIds) {
      super(msg);
      this._reasonType = reasonType;
      this._entityIds = entityIds;
   }

   /**
    * Returns the reason why the id is invalid.
    */
   public ReasonType getReasonType() {
      return _reasonType;
   }

   /**
    * Returns the invalid ids.
    */
   public String[] getEntityIds() {
      return _entityIds;
   }
}
