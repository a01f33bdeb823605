/*
 * Exposes a service instance's identity as its UUID, version and build, each a string.
 */
package com.vmware.cis.data.internal.adapters.federation;

public interface IdentifiableServiceInstance {

   String getServiceInstanceUuid();

   String getVersion();

   /** The build number */
   String getBuild();
}
