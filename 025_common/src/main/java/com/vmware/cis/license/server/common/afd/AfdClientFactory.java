/*
 * Supplies VmAfClient instances through one method, hiding how each is built.
 */
package com.vmware.cis.license.server.common.afd;

import com.vmware.af.VmAfClient;

public interface AfdClientFactory {

   VmAfClient createAfdClient();
}
