// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.server.mob.impl.UnblockingResponder (outside code).
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.server.mob.Responder;

/** Writes MOB pages on the thread that holds the HTTP request (blocking servers). */
public class UnblockingResponder extends com.vmware.vim.vmomi.server.http.impl.UnblockingResponder
      implements Responder {
}
