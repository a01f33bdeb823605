// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.server.mob.impl.AsyncCompleteResponder (outside code).
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.server.mob.Responder;

/** Writes MOB pages and completes HTTP requests running in asynchronous mode. */
public class AsyncCompleteResponder extends com.vmware.vim.vmomi.server.http.impl.AsyncCompleteResponder
      implements Responder {
}
