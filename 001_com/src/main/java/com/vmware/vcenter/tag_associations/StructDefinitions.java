package com.vmware.vcenter.tag_associations;

/**
 * {@link com.vmware.vapi.bindings.type.StructType} definitions for the
 * classes in the <tt>com.vmware.vcenter.tag_associations</tt> package and
 * its sub-packages.
 */
public class StructDefinitions {
}
