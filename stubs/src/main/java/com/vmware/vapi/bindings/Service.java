// Stand-in for the vAPI bindings marker interface com.vmware.vapi.bindings.Service (outside code).
package com.vmware.vapi.bindings;

/**
 * Implemented by the client and provider interfaces of every vAPI service.
 */
public interface Service {
}
