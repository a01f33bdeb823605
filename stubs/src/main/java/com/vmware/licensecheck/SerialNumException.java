// Stand-in for the licence checker exception com.vmware.licensecheck.SerialNumException (outside code).
package com.vmware.licensecheck;

/** A serial number (licence key) was refused. */
public class SerialNumException extends Exception {

   private static final long serialVersionUID = 1L;

   public SerialNumException(String message) {
      super(message);
   }
}
