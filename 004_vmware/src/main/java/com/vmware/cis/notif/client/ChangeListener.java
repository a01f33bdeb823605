package com.vmware.cis.notif.client;

/**
 * Receives the changes of a subscription.
 */
public interface ChangeListener {
   /** All objects, when the subscription starts over from the beginning. */
   void onResync(ObjectChangeIterator changes);

   void onChanges(ObjectChangeIterator changes);

   void onError(NotificationException e);
}
