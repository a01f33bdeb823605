package com.vmware.cis.notif.client;

/**
 * Changes could not be fetched or turned into object changes.
 */
public class NotificationException extends Exception {
   private static final long serialVersionUID = 1L;

   public NotificationException(String message) {
      super(message);
   }

   public NotificationException(Throwable cause) {
      super(cause);
   }
}
