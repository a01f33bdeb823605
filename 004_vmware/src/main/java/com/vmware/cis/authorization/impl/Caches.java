package com.vmware.cis.authorization.impl;

import com.vmware.cis.core.Permission;
import com.vmware.cis.core.PrivilegeData;
import com.vmware.cis.core.RoleData;

import java.util.Collection;
import java.util.Map;

/**
 * This interface illustrates the caches
 * required for implementing DataProvider.
 * The classes implementing the DataProvider interface
 * could, for instance, have external providers
 * broadcast changes that would result in the caches getting 
 * updated or the caches could be updated by scraping the info
 * directly from the source (e.g VC)
 * 
 */
public interface Caches {
   /**
    * Each get() yields the current map. Permissions are keyed by object id, roles by role id and
    * privileges by privilege id.
    */
   public StoreCache<Map<String,Collection<Permission>>> getPermissionsCache();
   public StoreCache<Map<Long,RoleData>> getRolesCache();
   public StoreCache<Map<String,PrivilegeData>> getPrivilegesCache();
   /**
    * AuthorizationProvider passes its invalidation callback here.
    */
   public void setInvalidationCallback(InvalidationCallback cb);
   /**
    * Lifecycle hooks for filling and releasing the caches.
    */
   public void init() throws Exception;
   public void shutdown() throws Exception;
}
