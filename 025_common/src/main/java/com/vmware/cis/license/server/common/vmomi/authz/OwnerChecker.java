/*
 * Decides whether a session owns the object with the given id.
 */
package com.vmware.cis.license.server.common.vmomi.authz;

import com.vmware.vim.vmomi.server.session.Session;

public interface OwnerChecker
{
   boolean isOwner(Session session, String contextObjectId);
}
