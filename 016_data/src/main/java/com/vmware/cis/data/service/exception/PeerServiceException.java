package com.vmware.cis.data.service.exception;

/**
 * A service the data service relies on (lookup, SSO) failed or answered with unusable data.
 */
public class PeerServiceException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public PeerServiceException(String message) {
      super(message);
   }

   public PeerServiceException(String message, Throwable cause) {
      super(message, cause);
   }
}
