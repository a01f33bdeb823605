package com.vmware.cis.ol.client;

import com.vmware.cis.ol.client.exception.LookupException;

import java.net.URI;
import java.util.Collection;

/**
 * Finds the services (providers) that hold an object.
 */
public interface ObjectServiceLocator {
   Collection<ServiceRef> getService(URI objectID) throws LookupException;

   void invalidate(URI objectID);
}
