// Stand-in for the management server's authorization data (outside code): the permissions, roles and privileges the authorization engine reads, in memory.
package com.vmware.vim.inventoryservice.standin;

import com.vmware.cis.authorization.impl.Caches;
import com.vmware.cis.authorization.impl.InvalidationCallback;
import com.vmware.cis.authorization.impl.StoreCache;
import com.vmware.cis.authorization.impl.provider.InMemoryAuthCache;
import com.vmware.cis.core.Permission;
import com.vmware.cis.core.PrivilegeData;
import com.vmware.cis.core.RoleData;
import com.vmware.cis.core.util.AclConstants;
import com.vmware.cis.core.util.GenerationalCache;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthUpdateVersion;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.AuthUpdateVersionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Permissions (keyed by encoded object id, see {@link com.vmware.cis.core.util.Helper#encode}),
 * roles and privileges held in memory: the engine's {@link Caches}. It counts versions of each
 * part (with those of the auth info cache it is given) and tells the invalidation callback of
 * every change.
 */
public class AuthzStore implements Caches {
   private final InMemoryAuthCache _authCache;
   private final GenerationalCache<String, Collection<Permission>> _permissions =
         new GenerationalCache<String, Collection<Permission>>();
   private final Map<Long, RoleData> _roles = new LinkedHashMap<Long, RoleData>();
   private final Map<String, PrivilegeData> _privileges = new LinkedHashMap<String, PrivilegeData>();
   private volatile InvalidationCallback _callback;
   private long _globalPermissionVersion;
   private long _permissionVersion;
   private long _privilegeVersion;
   private long _roleVersion;

   public AuthzStore(InMemoryAuthCache authCache) {
      _authCache = authCache;
   }

   public InMemoryAuthCache getAuthCache() {
      return _authCache;
   }

   /** Replaces the permissions on an object (none when empty). */
   public void setPermissions(String objectId, Collection<Permission> permissions) {
      synchronized (this) {
         if (permissions.isEmpty()) {
            _permissions.remove(objectId);
         } else {
            _permissions.put(objectId, Collections.unmodifiableList(new ArrayList<Permission>(permissions)));
         }
         if (AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED.equals(objectId)) {
            _globalPermissionVersion++;
         } else {
            _permissionVersion++;
         }
      }
      changed();
   }

   public Collection<Permission> getPermissionsOf(String objectId) {
      Collection<Permission> permissions = _permissions.get(objectId);
      return permissions == null ? Collections.<Permission>emptyList() : permissions;
   }

   public Map<String, Collection<Permission>> getAllPermissions() {
      return new HashMap<String, Collection<Permission>>(_permissions.getUpdates(null).getMap());
   }

   public void putRole(RoleData role) {
      synchronized (this) {
         _roles.put(role.getId(), role);
         _roleVersion++;
      }
      changed();
   }

   public boolean removeRole(long id) {
      boolean removed;
      synchronized (this) {
         removed = _roles.remove(id) != null;
         _roleVersion++;
      }
      changed();
      return removed;
   }

   public synchronized RoleData getRole(long id) {
      return _roles.get(id);
   }

   public void putPrivilege(PrivilegeData privilege) {
      synchronized (this) {
         _privileges.put(privilege.getName(), privilege);
         _privilegeVersion++;
      }
      changed();
   }

   public boolean removePrivilege(String id) {
      boolean removed;
      synchronized (this) {
         removed = _privileges.remove(id) != null;
         _privilegeVersion++;
      }
      changed();
      return removed;
   }

   /** The versions of each part of the data. */
   public synchronized AuthUpdateVersion getVersion() {
      AuthUpdateVersion v = new AuthUpdateVersionImpl();
      v.setGlobalPermissionVersion(_globalPermissionVersion);
      v.setPermissionVersion(_permissionVersion);
      v.setPrivilegeVersion(_privilegeVersion);
      v.setRoleVersion(_roleVersion);
      v.setAuthInfoVersion(_authCache.getAuthInfoVersion());
      v.setSysViewPrivilegesVersion(_authCache.getSysViewPrivilegesVersion());
      return v;
   }

   private void changed() {
      InvalidationCallback callback = _callback;
      if (callback != null) {
         callback.invalidateAll();
      }
   }

   @Override
   public StoreCache<Map<String, Collection<Permission>>> getPermissionsCache() {
      return new Cache<Map<String, Collection<Permission>>>() {
         @Override
         public Map<String, Collection<Permission>> get() {
            return _permissions.getUpdates(null).getMap();
         }

         @Override
         public Delta<Map<String, Collection<Permission>>> getDelta(String version) {
            final GenerationalCache.Update<String, Collection<Permission>> update =
                  _permissions.getUpdates(version);
            return new Delta<Map<String, Collection<Permission>>>() {
               @Override
               public Map<String, Collection<Permission>> get() {
                  return update.getMap();
               }

               @Override
               public String getVersion() {
                  return update.getVersion();
               }

               @Override
               public boolean isDelta() {
                  return update.isDelta();
               }
            };
         }
      };
   }

   @Override
   public StoreCache<Map<Long, RoleData>> getRolesCache() {
      return new Cache<Map<Long, RoleData>>() {
         @Override
         public Map<Long, RoleData> get() {
            synchronized (AuthzStore.this) {
               return Collections.unmodifiableMap(new LinkedHashMap<Long, RoleData>(_roles));
            }
         }
      };
   }

   @Override
   public StoreCache<Map<String, PrivilegeData>> getPrivilegesCache() {
      return new Cache<Map<String, PrivilegeData>>() {
         @Override
         public Map<String, PrivilegeData> get() {
            synchronized (AuthzStore.this) {
               return Collections.unmodifiableMap(new LinkedHashMap<String, PrivilegeData>(_privileges));
            }
         }
      };
   }

   @Override
   public void setInvalidationCallback(InvalidationCallback cb) {
      _callback = cb;
   }

   @Override
   public void init() {
   }

   @Override
   public void shutdown() {
   }

   /** A cache over this store: its data is always current, and it has no lifecycle of its own. */
   private abstract class Cache<T> implements StoreCache<T> {
      @Override
      public void init() {
      }

      @Override
      public void setInvalidationCallback(InvalidationCallback callback) {
         _callback = callback;
      }

      @Override
      public Delta<T> getDelta(String version) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void shutdown() {
      }
   }
}
