// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.core.Stub (outside code).
package com.vmware.vim.vmomi.core;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/** Implemented by the client stubs of managed objects, next to their binding interface. */
public interface Stub {
   ManagedObjectReference _getRef();

   RequestContext _getRequestContext();

   void _setRequestContext(RequestContext requestContext);
}
