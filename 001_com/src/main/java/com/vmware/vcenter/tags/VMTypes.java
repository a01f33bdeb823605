/*
 * Holds the nested structures of the VM tags interface, each a structure whose _getType returns
 * its shared descriptor from VMDefinitions. Calling _getType therefore loads VMDefinitions, which
 * in turn names these classes as binding classes.
 */
package com.vmware.vcenter.tags;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.internal.bindings.StaticStructureBase;

/**
 * Structures of the <code>com.vmware.vcenter.tags.VM</code> interface.
 */
public interface VMTypes {

    /** Which tag associations {@link VM#list} returns. */
    public static final class FilterSpec extends StaticStructureBase {
        /**
         * Declared explicitly so serialization does not compute an id from the class shape.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public StructType _getType() {
            // Returns the same shared instance on every call, so all FilterSpec objects report one
            // descriptor.
            return VMDefinitions.filterSpec;
        }
    }

    /** What {@link VM#list} returns. */
    public static final class ListResult extends StaticStructureBase {
        private static final long serialVersionUID = 1L;

        @Override
        public StructType _getType() {
            // The list result descriptor is likewise one shared instance.
            return VMDefinitions.listResult;
        }
    }
}
