package com.vmware.cis.ol.client;

/**
 * A service that holds an object.
 */
public interface ServiceRef {
   String getServiceUUID();
}
