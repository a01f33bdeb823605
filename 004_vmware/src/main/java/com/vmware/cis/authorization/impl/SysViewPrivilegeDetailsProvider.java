package com.vmware.cis.authorization.impl;

import com.vmware.cis.core.util.GenerationalCache;

/**
 * This interface provides the users that have an implied System.View
 * privilege for a given object.
 */
public interface SysViewPrivilegeDetailsProvider {
   
   /**
    * Returns an update for one object id, whose value counts the users holding an implied
    * System.View privilege there.
    */
   public GenerationalCache.Update<String, UserPrivilegeData> getImpliedSystemViewPrivilege(final String objectId);

}
