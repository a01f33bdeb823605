package com.vmware.cis.authorization.client;

import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;

import java.util.Map;

/**
 * Told of the permissions the client cache fetches, keyed by document id.
 */
public interface ClientCacheListener {
   /**
    * A full fetch completed with these permissions.
    */
   void notifyInitComplete(Map<String, AccessControl[]> permissions);

   /**
    * A delta changed these documents' permissions from the before values to the after values.
    */
   void notifyCacheUpdate(Map<String, AccessControl[]> before, Map<String, AccessControl[]> after);
}
