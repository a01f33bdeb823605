// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.core.RequestContext (outside code).
package com.vmware.vim.vmomi.core;

import java.util.Map;

/** Values a stub sends along with each of its calls (e.g. "operationID"); the server sees them on the request. */
public interface RequestContext extends Map<String, Object> {
}
