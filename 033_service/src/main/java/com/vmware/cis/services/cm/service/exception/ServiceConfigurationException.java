/*
 * Exception for a failed service configuration step; only the message-and-code constructor sets
 * the error code and appends it to the message, so every other constructor leaves getErrorCode at
 * 0.
 */
package com.vmware.cis.services.cm.service.exception;

public class ServiceConfigurationException extends Exception {
   public static final long serialVersionUID = 1L;
   private int _errorCode;

   public ServiceConfigurationException() {
      super();
   }

   public ServiceConfigurationException(String message) {
      super(message);
   }

  public ServiceConfigurationException(String message, int errorCode) {
     super(message + " (Error Code: " + errorCode + ")");
     _errorCode = errorCode;
  }

  public ServiceConfigurationException(Throwable cause) {
      super(cause);
   }

   public ServiceConfigurationException(String message, Throwable cause) {
      super(message, cause);
   }

   public int getErrorCode() {
      return _errorCode;
   }
}
