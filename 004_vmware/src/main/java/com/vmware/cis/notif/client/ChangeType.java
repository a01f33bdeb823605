package com.vmware.cis.notif.client;

/**
 * How an object changed.
 */
public enum ChangeType {
   CREATE, EDIT, DELETE
}
