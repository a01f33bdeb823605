// Stand-in for the vAPI bindings error base class com.vmware.vapi.bindings.ApiError (outside code).
package com.vmware.vapi.bindings;

/**
 * Base of the errors an operation reports: an exception that is also a structure, so it can be
 * sent as an ErrorValue and rebuilt on the other side.
 */
public abstract class ApiError extends RuntimeException implements StaticStructure {
    private static final long serialVersionUID = 1L;

    protected ApiError() {
    }
}
