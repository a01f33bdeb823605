/*
 * A checked exception, so every method that lets it escape must declare it; its constructors pass
 * the message and cause straight to Exception.
 */
package com.vmware.cis.authorization.client.exception;

/**
 * An authorization client call failed.
 */
public class AuthorizationClientException extends Exception {
   /**
    * Declared explicitly so serialization does not derive an id from the class shape.
    */
   private static final long serialVersionUID = 1L;

   public AuthorizationClientException(String message) {
      super(message);
   }

   public AuthorizationClientException(String message, Throwable cause) {
      super(message, cause);
   }

   public AuthorizationClientException(Throwable cause) {
      // With only a cause, Exception takes its message from the cause's toString.
      super(cause);
   }
}
