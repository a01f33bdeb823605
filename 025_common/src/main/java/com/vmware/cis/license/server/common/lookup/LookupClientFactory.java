/*
 * Creates a lookup client connected to a given lookup service URI.
 */
package com.vmware.cis.license.server.common.lookup;

import java.net.URI;

public interface LookupClientFactory {

   LookupClient createLookupClient(URI lsUri);
}
