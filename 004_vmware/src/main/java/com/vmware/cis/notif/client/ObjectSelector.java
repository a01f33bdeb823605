package com.vmware.cis.notif.client;

import java.net.URI;
import java.util.Set;

/**
 * Selects objects by id.
 */
public interface ObjectSelector {
   Set<URI> getObjectIds();
}
