package com.vmware.cis.notif.client;

import java.util.Iterator;

/**
 * The changes of one poll.
 */
public interface ObjectChangeIterator extends Iterator<ObjectChange> {
   ObjectChange nextChange() throws NotificationException;

   /** The version the subscription reaches with these changes. */
   Version getCurrentVersion();
}
