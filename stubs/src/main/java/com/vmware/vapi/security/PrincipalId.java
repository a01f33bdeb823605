// Stand-in for the vAPI principal interface com.vmware.vapi.security.PrincipalId (outside code).
package com.vmware.vapi.security;

/**
 * A user or group: name and domain.
 */
public interface PrincipalId {

    String getName();

    String getDomain();
}
