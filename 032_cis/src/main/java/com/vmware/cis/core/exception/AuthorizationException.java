package com.vmware.cis.core.exception;

/**
 * An authorization check or the bookkeeping it rests on failed.
 */
public class AuthorizationException extends Exception {
   private static final long serialVersionUID = 1L;

   public AuthorizationException(String message) {
      super(message);
   }
}
