package com.vmware.cis.license.embedded.server.core.management.exception;

/**
 * Exception thrown when a serial key cannot be decoded.
 */
public class DecodeSerialKeyException extends ManagementException {
   private static final long serialVersionUID = 1L;

   private String[] _serialKeys;

   /**
    * The keys array is stored as passed. A call with no keys stores an empty array.
    */
   public DecodeSerialKeyException(String msg, String... serialKeys) {
      super(msg);
      this._serialKeys = serialKeys;
   }

   public DecodeSerialKeyException(String msg, Throwable cause, String... serialKeys) {
      super(msg, cause);
      this._serialKeys = serialKeys;
   }

   /**
    * Returns the serial keys that cannot be decoded.
    */
   public String[] getSerialKeys() {
      // Returns the stored array, not a copy.
      return _serialKeys;
   }
}
