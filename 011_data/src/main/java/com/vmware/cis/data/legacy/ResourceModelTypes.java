package com.vmware.cis.data.legacy;

/**
 * Types of the <code>com.vmware.cis.data.legacy.resource_model</code> interface. Its query takes
 * and returns the same structures as <code>com.vmware.cis.data.svc.resource_model</code>.
 */
public interface ResourceModelTypes extends com.vmware.cis.data.svc.ResourceModelTypes {
}
