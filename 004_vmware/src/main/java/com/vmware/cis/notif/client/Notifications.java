package com.vmware.cis.notif.client;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Subscribes listeners to object changes.
 */
public interface Notifications {
   /**
    * Polls the subscription's provider and hands the changes to the listener.
    *
    * @param executor runs the polls; null for a daemon thread of this subscription
    */
   void subscribe(SubscriptionSpec spec, ChangeListener listener, ScheduledExecutorService executor)
      throws NotificationException;

   /** Stops the polls of every subscription. */
   void close();
}
