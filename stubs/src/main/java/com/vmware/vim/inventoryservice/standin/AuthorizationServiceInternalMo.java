// Stand-in for the inventory service's AuthorizationServiceInternal managed object (outside code), over the engine's AclPrivilegeValidator.
package com.vmware.vim.inventoryservice.standin;

import com.vmware.cis.authorization.impl.AclPrivilegeValidator;
import com.vmware.cis.core.util.TransformerHelper;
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

   @Override
   public void getCacheSyncPermissions(String[] providers, String[] products, String version,
         Future<PermissionsDetail> result) {
      result.set(_validator.getCacheSyncPermissionsDelta(AuthorizationServiceMo.set(providers), AuthorizationServiceMo.set(products), version));
   }

   @Override
   public void getAuthInfoDetail(String[] providers, String[] products, String version,
         Future<AuthInfoDetail> result) {
      result.set(_validator.getAuthInfoDetail(AuthorizationServiceMo.set(providers), AuthorizationServiceMo.set(products), version));
   }

   @Override
   public void getImpliedSystemViewPrivilegeDetail(String[] providers, String[] products,
         String version, Future<SysViewPrivilegeDetail> result) {
      result.set(_validator.getImpliedSystemViewPrivilegeDetail(AuthorizationServiceMo.set(providers), AuthorizationServiceMo.set(products), version));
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
         _store.putPrivilege(TransformerHelper.PRIVILEGE_TO_PRIVILEGEDATA_TRANSFORMER.apply(p));
      }
      result.set();
   }

   @Override
   public void addSolutionRole(long id, String name, String description, String[] privilegeIds,
         Future<Role> result) {
      Role role = new RoleImpl();
      role.setId(id);
      role.setName(name);
      role.setDescription(description);
      role.setPrivilegeId(privilegeIds);
      _store.putRole(TransformerHelper.ROLE_TO_ROLEDATA_TRANSFORMER.apply(role));
      result.set(role);
   }
}
