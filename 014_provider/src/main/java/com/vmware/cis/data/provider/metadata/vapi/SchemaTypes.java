package com.vmware.cis.data.provider.metadata.vapi;

/**
 * Structures of the <code>com.vmware.cis.data.provider.metadata.schema</code> interface: the same
 * structures as the older bindings in <code>com.vmware.cis.data.provider.metadata</code>.
 */
public interface SchemaTypes extends com.vmware.cis.data.provider.metadata.SchemaTypes {
}
