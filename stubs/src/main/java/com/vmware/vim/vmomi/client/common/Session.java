// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.client.common.Session (outside code).
package com.vmware.vim.vmomi.client.common;

/** The server session a client binding works in (the vmomi session cookie). */
public interface Session {
   String getId();
}
