package com.vmware.cis.authorization;

import com.vmware.cis.core.Principal;
import com.vmware.cis.core.exception.AuthorizationException;

/**
 * The PrincipalLifecycleManager provides methods for handling principal
 * creation and deletion events.
 */
public interface PrincipalLifecycleManager {

   /**
    * The method is responsible for registering the principal which is used
    * for authorization.
    *
    * @param principal
    *           The principal which is about to be registered
    * @param createInStore
    *           A flag indicating whether the principal should be created
    *           if it does not exist in the store.
    */
   void notifyAdd(Principal principal, boolean createInStore)
         throws AuthorizationException;

   /**
    * The method is responsible for removing the user with the specified
    * principal information.
    *
    * @param principal
    *           The principal which is about to be deleted
    */
   void notifyRemove(Principal principal);
}
