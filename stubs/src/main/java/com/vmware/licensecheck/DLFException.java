// Stand-in for the licence checker exception com.vmware.licensecheck.DLFException (outside code).
package com.vmware.licensecheck;

/** A licence description file (DLF) could not be used. Error code 3: the input holds no licence description. */
public class DLFException extends Exception {

   private static final long serialVersionUID = 1L;

   private final long _errorCode;

   public DLFException(long errorCode, String message) {
      super(message);
      _errorCode = errorCode;
   }

   public long getErrorCode() {
      return _errorCode;
   }
}
