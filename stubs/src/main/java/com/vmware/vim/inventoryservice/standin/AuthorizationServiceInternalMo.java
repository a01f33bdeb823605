// Stand-in for the inventory service's AuthorizationServiceInternal managed object (outside code), over the engine's AclPrivilegeValidator.
package com.vmware.vim.inventoryservice.standin;

import com.vmware.cis.authorization.impl.AclPrivilegeValidator;
import com.vmware.cis.core.PrivilegeData;
import com.vmware.cis.core.RoleData;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthInfoDetail;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthUpdateVersion;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthorizationServiceInternal;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.PermissionsDetail;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.SysViewPrivilegeDetail;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.RoleImpl;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What client caches sync from, the long poll for the next change of the {@link AuthzStore}, and
 * bulk loads.
 */
public class AuthorizationServiceInternalMo extends ManagedObjectBase implements AuthorizationServiceInternal {
   /** How long a poll waits for a change before it answers with the unchanged version. */
   private static final long POLL_MS = 5000;

   private final AuthzStore _store;
   private final AclPrivilegeValidator _validator;

   /** Registered as "authorizationServiceInternal", the id the query client asks for. */
   public AuthorizationServiceInternalMo(String serverGuid, AuthzStore store, AclPrivilegeValidator validator) {
      super("authorizationServiceInternal", serverGuid);
      _store = store;
      _validator = validator;
   }

   private static Set<String> set(String[] values) {
      return values == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(values));
   }

   @Override
   public void getCacheSyncPermissions(String[] providers, String[] products, String version,
         Future<PermissionsDetail> result) {
      result.set(_validator.getCacheSyncPermissionsDelta(set(providers), set(products), version));
   }

   @Override
   public void getAuthInfoDetail(String[] providers, String[] products, String version,
         Future<AuthInfoDetail> result) {
      result.set(_validator.getAuthInfoDetail(set(providers), set(products), version));
   }

   @Override
   public void getImpliedSystemViewPrivilegeDetail(String[] providers, String[] products,
         String version, Future<SysViewPrivilegeDetail> result) {
      result.set(_validator.getImpliedSystemViewPrivilegeDetail(set(providers), set(products), version));
   }

   @Override
   public void waitForNextUpdate(AuthUpdateVersion version, Future<AuthUpdateVersion> result) {
      long end = System.currentTimeMillis() + POLL_MS;
      AuthUpdateVersion current = _store.getVersion();
      while (version != null && same(version, current) && System.currentTimeMillis() < end) {
         try {
            Thread.sleep(50);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            break;
         }
         current = _store.getVersion();
      }
      result.set(current);
   }

   private static boolean same(AuthUpdateVersion a, AuthUpdateVersion b) {
      return a.getGlobalPermissionVersion() == b.getGlobalPermissionVersion()
            && a.getPermissionVersion() == b.getPermissionVersion()
            && a.getPrivilegeVersion() == b.getPrivilegeVersion()
            && a.getRoleVersion() == b.getRoleVersion()
            && a.getAuthInfoVersion() == b.getAuthInfoVersion()
            && a.getSysViewPrivilegesVersion() == b.getSysViewPrivilegesVersion();
   }

   @Override
   public void addOrUpdatePrivileges(Privilege[] privileges, Future<Void> result) {
      for (Privilege p : privileges) {
         _store.putPrivilege(new PrivilegeData(p.getId(), p.getDescription(), p.getGroup(),
               p.getIsOnParent(), p.getVersion()));
      }
      result.set();
   }

   @Override
   public void addSolutionRole(long id, String name, String description, String[] privilegeIds,
         Future<Role> result) {
      RoleData data = new RoleData(id, name, description,
            new LinkedHashSet<String>(Arrays.asList(privilegeIds)), 0, null);
      _store.putRole(data);
      Role role = new RoleImpl();
      role.setId(id);
      role.setName(name);
      role.setDescription(description);
      role.setPrivilegeId(privilegeIds);
      result.set(role);
   }
}
