// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.mob.Responder (outside code).
package com.vmware.vim.vmomi.server.mob;

/** Writes the pages of the managed object browser (MOB) to their HTTP responses. */
public interface Responder extends com.vmware.vim.vmomi.server.http.Responder {
}
