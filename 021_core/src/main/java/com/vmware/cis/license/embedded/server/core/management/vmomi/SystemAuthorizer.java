package com.vmware.cis.license.embedded.server.core.management.vmomi;

import com.vmware.vim.vmomi.core.Future;

/**
 * Decides, per call future, whether the calling user holds system administrator privileges.
 */
public interface SystemAuthorizer {

   /**
    * Return true if the user making the call has system administrator
    * privileges, false otherwise.
    *
    * @param future call future
    * @return true if the user making the call has system administrator
    *         privileges, false otherwise
    */
   boolean hasAdminPrivilege(Future<?> future);

}
