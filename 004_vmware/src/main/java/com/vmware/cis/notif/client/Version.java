package com.vmware.cis.notif.client;

/**
 * The point in a provider's change stream a subscriber has reached; a subscription may start from one.
 */
public interface Version {
   long getGeneration();
}
