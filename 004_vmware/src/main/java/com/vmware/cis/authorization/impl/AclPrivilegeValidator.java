/*
 * Answers authorization queries by adapting a VcAuthorizationManager and several caches to the
 * binding types of the access-control service. Permission and privilege checks are sent to the
 * manager, and any AuthorizationException is logged and rethrown as SecurityError. Session-based
 * checks take the principal from the session's auth data, while name-based checks build one from a
 * user name and a group set. Roles, privileges and all permissions are read from the shared Caches
 * and converted. AuthInfo, implied system-view privilege data and permission deltas are read from
 * versioned caches, filtered by the caller's provider and product sets, and returned with the
 * cache's version and delta flag.
 */
package com.vmware.cis.authorization.impl;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.vmware.cis.authorization.VcAuthorizationManager;
import com.vmware.cis.authorization.client.DocHierarchyPlugin;
import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.AclMapping;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthInfoData;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthInfoDetail;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.PermissionsDetail;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.PrincipalDocMapping;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.SysViewPrivilegeData;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.SysViewPrivilegeDetail;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.AclMappingImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.PrivilegeImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.RoleImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.AuthInfoDataImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.AuthInfoDetailImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.PermissionsDetailImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.PrincipalDocMappingImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.SysViewPrivilegeDataImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.SysViewPrivilegeDetailImpl;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.cis.core.AuthInfoProvider;
import com.vmware.cis.core.Permission;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.PrivilegeChecker;
import com.vmware.cis.core.PrivilegeData;
import com.vmware.cis.core.RoleData;
import com.vmware.cis.core.exception.AuthorizationException;
import com.vmware.cis.core.util.AccessControlList;
import com.vmware.cis.core.util.GenerationalCache;
import com.vmware.cis.core.util.Helper;
import com.vmware.cis.core.util.ImmutableUtils;
import com.vmware.cis.core.util.TransformerHelper;
import com.vmware.vim.vmomi.server.session.Session;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements both the privilege-checking and the auth-info-providing contracts over one
 * authorization manager, so checks and data reads share the same manager and caches.
 */
public class AclPrivilegeValidator implements PrivilegeChecker, AuthInfoProvider {

    private final static Log _log =
        LogFactory.getLog(AclPrivilegeValidator.class);

    /**
     * Source of effective privileges and per-object permissions; every check method delegates
     * here.
     */
    private final VcAuthorizationManager _authManager;
    /**
     * Versioned AuthInfo cache. getAuthInfoDetail reads from it, and the permission delta reads it
     * to decide each object's provider and product.
     */
    private final AuthInfoDetailsProvider _memCache;
    /**
     * Versioned cache of implied system-view privileges. Only the four-argument constructor sets
     * it; the three-argument constructor leaves it null, so getImpliedSystemViewPrivilegeDetail
     * depends on the four-argument form.
     */
    private final SysViewPrivilegeDetailsProvider _sysViewPrivilegeCache;
    /**
     * Holds the roles, privileges and permissions caches that getRoles, getPrivileges,
     * getAllPermissions and the delta methods read.
     */
    private final Caches _caches;

    /**
     * Percent-encoded colon. In object ids it separates the resource path from a trailing provider
     * id, as in the example inside getPermissionsDeltaInternal.
     */
    private static final String COLON = "%3A";

    /**
     * Builds a validator without a system-view privilege cache.
     */
    public AclPrivilegeValidator(
        VcAuthorizationManager authManager,
        Caches caches,
        AuthInfoDetailsProvider memCache) {
        _authManager = authManager;
        _caches = caches;
        _memCache = memCache;
        _sysViewPrivilegeCache = null;
    }

    /**
     * Builds a validator that can also serve implied system-view privilege data.
     */
    public AclPrivilegeValidator(
        VcAuthorizationManager authManager,
        Caches caches,
        AuthInfoDetailsProvider memCache, SysViewPrivilegeDetailsProvider sysViewPrivilegeCache) {
        _authManager = authManager;
        _caches = caches;
        _memCache = memCache;
        _sysViewPrivilegeCache = sysViewPrivilegeCache;
    }

    /**
     * Returns the permissions that apply to an object, keyed by the URI of the object that carries
     * each permission set. The manager's map may hold several object ids, and each key is decoded
     * before it becomes a URI.
     */
    public LinkedHashMap<URI, Collection<AccessControl>> getPermissions(
            String objId) {
        Map<String, Collection<Permission>> permissions;
        // A failure from the manager is logged and rethrown as SecurityError, so callers see only
        // that one exception type.
        try {
            permissions = _authManager.getPermission(objId);
        } catch (AuthorizationException e) {
            _log.info("Error occured get permissions for an the object "
                      + objId, e);
            throw new SecurityError();
        }
        // A LinkedHashMap keeps the entries in the order the manager's map returned them.
        LinkedHashMap<URI, Collection<AccessControl>> result =
            new LinkedHashMap<>();

        for (Map.Entry<String, Collection<Permission>> entry : permissions
             .entrySet()) {
            AccessControlList set = new AccessControlList();
            for (Permission p : entry.getValue()) {
                AccessControl permissionImpl =
                    TransformerHelper.getAccessControl(p);
                set.add(permissionImpl);
            }
            // Object ids whose permissions convert to no access-control entries are left out of
            // the result instead of being mapped to an empty set.
            if (set.isEmpty()) {
                continue;
            }
            // Keys are stored encoded and are decoded before parsing. A key that still fails to
            // parse is logged and skipped, so one bad id does not fail the whole call.
            try {
                result.put(new URI(Helper.decode(entry.getKey())), set);
            } catch (URISyntaxException e) {
                _log.warn("Invalid doc URI ", e);
            }
        }
        return result;
    }


    /**
     * Returns the access-control entry that a single principal holds directly on objId, or null
     * when there is none.
     */
    @Override
    public AccessControl getAccessControl(String objId, String userName, boolean isGroup) {

        Map<String, Collection<Permission>> permissions;
        try {
            permissions = _authManager.getPermission(objId);
        } catch (AuthorizationException e) {
            _log.info("Error occured get permissions for an the object "
                      + objId, e);
            throw new SecurityError();
        }

        // Only the entry under objId itself is searched, even if the manager also returned entries
        // for other object ids. If that entry is absent, the result is null.
        Collection<Permission> perms = permissions.get(objId);
        if(perms == null)
            return null;

        // A match needs both the same name and the same group flag, so a user and a group with the
        // same name are kept apart. The first match in iteration order wins.
        for(Permission p: perms) {
            if(p.getPrincipal().getName().equals(userName) &&
                p.getPrincipal().isGroup() == isGroup) {
                return TransformerHelper.getAccessControl(p);
            }
        }
        return null;
    }

    /**
     * Returns true only when the user, counted together with the given groups, holds every
     * requested privilege on docId. An empty privileges collection always yields true.
     */
    @Override
    public boolean isAllowed(String docId, String userName, Set<String> groups,
        Collection<String> privileges) {
        Principal principal = getPrincipal(userName, groups);
        Set<String> userPrivileges;
        try {
            userPrivileges =
                _authManager.getUserPrivileges(principal, docId);
        } catch (AuthorizationException e) {
            _log.info("Error occured checking privileges for the user", e);
            throw new SecurityError();
        }
        // System.Anonymous is added to the computed privileges, so a request that asks only for it
        // passes whatever the user's grants are.
        userPrivileges.add("System.Anonymous");
        return userPrivileges.containsAll(privileges);
    }

    /**
     * Checks the privileges against the root for the session's principal and returns normally only
     * when all are held. Denial and manager errors both surface as SecurityError.
     */
    @Override
    public void privilegeCheck(Session session, Collection<String> privileges) {

        Principal principal = getPrincipal(session);
        try {
            if (!_authManager.isAllowedOnRoot(principal, privileges)) {
                if (_log.isDebugEnabled()) {
                    _log.debug("User does not have privileges "
                                                    + privileges + " on root");
                }
                throw new SecurityError();
            }
        } catch (AuthorizationException e) {
            _log.info("Error occured checking privileges for the user", e);
            throw new SecurityError();
        }
    }

    /**
     * Same as the root check, but the check runs against docId. The principal's name is logged at
     * debug level on denial.
     */
    @Override
    public void privilegeCheck(String docId, Session session,
        Collection<String> privileges) {
        Principal principal = getPrincipal(session);
        try {
            if (!_authManager.isAllowed(principal, docId, privileges)) {
                if (_log.isDebugEnabled()) {
                    _log.debug("User " + principal.getName()
                                    + " does not have privileges "
                                    + privileges + " on object " + docId);
                }
                throw new SecurityError();
            }
        } catch (AuthorizationException e) {
            _log.info("Error occured checking privileges for the user", e);
            throw new SecurityError();
        }
    }

    /**
     * Takes the principal from the session's auth data. The cast means the session must carry a
     * SessionAuthDataImpl, otherwise a ClassCastException is thrown. A missing auth data object
     * leads to SecurityError.
     */
    private Principal getPrincipal(Session session) {
        SessionAuthDataImpl authData =
            (SessionAuthDataImpl)session.getAuthData();
        if (authData == null) {
            if (_log.isInfoEnabled()) {
                _log.info("Auth data null in session. Returning false");
            }
            throw new SecurityError();
        }
        Principal principal = authData.getPrincipal();
        return principal;
    }

    /**
     * Builds a principal for a user name and a group set, used by the name-based checks.
     */
    private Principal getPrincipal(String userName, Set<String> groups) {
        return new PrincipalImpl(userName, groups);
    }

    /**
     * Returns implied system-view privilege data changed since fromVersion, as one record per
     * document with the principals and their counts.
     */
    @Override
    public SysViewPrivilegeDetail getImpliedSystemViewPrivilegeDetail(final Set<String> providers,
                                                                      final Set<String> products,
                                                                      String fromVersion) {
        GenerationalCache.Update<String, UserPrivilegeData> updates =
            _sysViewPrivilegeCache.getImpliedSystemViewPrivilege(fromVersion);

        // The filter is applied to the update's entry set. Null values always pass, and the
        // UserPrivilegeData overload of the filter also always returns true, so providers and
        // products do not narrow this result.
        Collection<Map.Entry<String, UserPrivilegeData>> filter
            = Collections2.filter(updates.getMap().entrySet(),
                              new Predicate<Map.Entry<String, UserPrivilegeData>>() {
                                  @Override
                                  public boolean apply(Map.Entry<String, UserPrivilegeData> entry) {
                                      UserPrivilegeData userData = entry.getValue();
                                      if (userData == null) {
                                          return true;
                                      }
                                      return filterBasedOnProviderAndProducts(providers, products, userData);
                                  }
                              });

        Collection<SysViewPrivilegeData> list =
                ImmutableUtils.tranformCollection(
                    filter,
                    new ImmutableUtils.TransformFunc<Map.Entry<String, UserPrivilegeData>, SysViewPrivilegeData>() {
                    @Override
                    public SysViewPrivilegeData apply(Map.Entry<String, UserPrivilegeData> entry) {
                        // A null value or an empty principal map yields a record that carries only
                        // the decoded document id.
                        SysViewPrivilegeData data = new SysViewPrivilegeDataImpl();
                        data.setDocId(URI.create(Helper.decode(entry.getKey())));
                        UserPrivilegeData info = entry.getValue();
                        if (info == null || info._map.isEmpty()) {
                            return data;
                        }
                        Collection<PrincipalDocMapping> principalRefCountList = new ArrayList<>();
                        // Each principal and its integer count becomes one PrincipalDocMapping.
                        // For example, a map {groupA(group) -> 3} gives one mapping of groupA with
                        // isGroup true and count 3.
                        for (Map.Entry<Principal, Integer> infoEntry :
                                                info._map.entrySet()) {
                            principalRefCountList
                                .add(new PrincipalDocMappingImpl(
                                         new com.vmware.vim.binding.impl.dataservice.accesscontrol.PrincipalImpl(
                                             infoEntry.getKey().getName(),
                                             infoEntry.getKey().isGroup()),
                                             infoEntry.getValue()));
                        }
                        data.setChildrenWithPermission(principalRefCountList
                            .toArray(new PrincipalDocMapping[principalRefCountList
                                .size()]));
                        return data;
                    }
                });
        // The version and delta flag come from the same cache update as the data, so the record
        // set and its version stay consistent with each other.
        SysViewPrivilegeDetail result = new SysViewPrivilegeDetailImpl();
        result.setPrivilegeData(list.toArray(new SysViewPrivilegeData[list.size()]));
        result.setVersion(updates.getVersion());
        result.setIsDelta(updates.isDelta());
        return result;
    }

    /**
     * Returns AuthInfo records changed since fromVersion, kept only if they match the provider and
     * product filters.
     */
    @Override
    public AuthInfoDetail getAuthInfoDetail(final Set<String> providers,
        final Set<String> products, String fromVersion) {

        GenerationalCache.Update<String, AuthInfo> updates =
            _memCache.getAuthInfos(fromVersion);

        Collection<Map.Entry<String, AuthInfo>> filter =
            Collections2.filter(updates.getMap().entrySet(),
                                new Predicate<Map.Entry<String, AuthInfo>>() {
                                    @Override
                                    public boolean apply(Map.Entry<String, AuthInfo> entry) {
                                        // Null values pass the filter, so they are never dropped
                                        // by provider or product.
                                        AuthInfo authInfo = entry.getValue();
                                        if (authInfo == null) {
                                            return true;
                                        }
                                        return filterBasedOnProviderAndProducts(providers, products, authInfo);
                                    }
                                });

        Collection<AuthInfoData> list =
            ImmutableUtils.tranformCollection(
                filter,
                new ImmutableUtils.TransformFunc<Map.Entry<String, AuthInfo>, AuthInfoData>() {
                    @Override
                    public AuthInfoData apply(Map.Entry<String, AuthInfo> entry) {
                        AuthInfoData data = new AuthInfoDataImpl();
                        data.setId(Helper.decode(entry.getKey()));
                        AuthInfo info = entry.getValue();
                        // A null AuthInfo becomes a record with only the decoded id and isDeleted
                        // set.
                        if (info == null) {
                            data.setIsDeleted(true);
                            return data;
                        }
                        data.setAltParent(Helper.decode(info.getAltParent()));
                        data.setIsDeleted(info.isDeleted());
                        // Only the owner depends on the null check, because the if has no braces;
                        // parent and product are set for every non-null AuthInfo.
                        if(info.getOwner() != null)
                            data.setOwner(createPrincipal(info));
                            data.setParent(Helper.decode(info.getParent()));
                            data.setProduct(info.getProduct());
                        data.setProviderUuid(info.getProviderUuid());
                        data.setResolvedId(Helper.decode(info.getResolvedId()));
                        return data;
                    }

                });

        AuthInfoDetail result = new AuthInfoDetailImpl();
        result.setVersion(updates.getVersion());
        result.setIsDelta(updates.isDelta());
        // The record set, version and delta flag come from one cache update.
        result.setAuthInfoData(list.toArray(new AuthInfoData[0]));
        return result;
    }


    /**
     * Converts every cached RoleData into a binding Role, copying id, name, version, privilege
     * ids, description and tenant.
     */
    @Override
    public Collection<com.vmware.vim.binding.dataservice.accesscontrol.Role> getRoles() {

        return ImmutableUtils
            .tranformCollection(_caches.getRolesCache().get().values(),
                                new ImmutableUtils.TransformFunc<RoleData, com.vmware.vim.binding.dataservice.accesscontrol.Role>() {
                                    @Override
                                    public com.vmware.vim.binding.dataservice.accesscontrol.Role apply(RoleData data) {
                                        com.vmware.vim.binding.dataservice.accesscontrol.Role role = new RoleImpl();
                                        role.setId(data.getId());
                                        role.setName(data.getName());
                                        role.setVersion(data.getVersion());
                                        role.setPrivilegeId(data
                                            .getPrivilegeIds()
                                            .toArray(new String[0]));
                                        role.setDescription(data.getDesciption());
                                        role.setTenant(data.getTenant());
                                        return role;
                                    }
                                });
    }

    /**
     * Converts every cached PrivilegeData into a binding Privilege. The privilege id is taken from
     * the data's name.
     */
    @Override
    public Collection<com.vmware.vim.binding.dataservice.accesscontrol.Privilege> getPrivileges() {
        return ImmutableUtils
            .tranformCollection(
                _caches.getPrivilegesCache().get().values(),
                new ImmutableUtils.TransformFunc<PrivilegeData, com.vmware.vim.binding.dataservice.accesscontrol.Privilege>() {
                    @Override
                    public com.vmware.vim.binding.dataservice.accesscontrol.Privilege apply(
                                                                                            PrivilegeData data) {
                        com.vmware.vim.binding.dataservice.accesscontrol.Privilege p =
                            new PrivilegeImpl();
                        p.setId(data.getName());
                        p.setDescription(data.getDesciption());
                        p.setGroup(data.getGroupId());
                        p.setIsOnParent(data.isOnParent());
                        p.setVersion(data.getVersion());
                        return p;
                    }
                });

    }

    /**
     * Converts the whole permissions cache map with the shared permission-to-ACL transformer.
     */
    @Override
    public Map<URI, Collection<AccessControl>> getAllPermissions() {
        return ImmutableUtils.transformMap(_caches.getPermissionsCache()
            .get(), TransformerHelper.PERMISSION_TO_ACL_TRANFORMER);
   }

    /**
     * Copies the owner's name and group flag into a binding principal. Callers must first check
     * that the owner is not null.
     */
    private com.vmware.vim.binding.impl.dataservice.accesscontrol.PrincipalImpl createPrincipal(AuthInfo info) {
        return new com.vmware.vim.binding.impl.dataservice.accesscontrol.PrincipalImpl(info.getOwner().getName(), info.getOwner()
            .isGroup());
    }


    /**
     * Returns the user's effective privileges on docId as computed by the manager, without adding
     * System.Anonymous as isAllowed does.
     */
    @Override
    public Set<String> getUserPrivileges(String docId, String userName,
        Set<String> groups) {
        Principal principal = getPrincipal(userName, groups);
        try {
            return _authManager.getUserPrivileges(principal, docId);
        } catch (AuthorizationException e) {
            _log.info("Error occured calculating effective user privileges", e);
            throw new SecurityError();
        }
    }

    /**
     * Permission delta for a client that gives provider and product filters. Entries with no
     * AuthInfo are kept only if the id's provider suffix matches.
     */
    @Override
    public PermissionsDetail getPermissionsDelta(final Set<String> providers,
        final Set<String> products, String version) {
        return getPermissionsDeltaInternal(providers, products, version, false);
    }

    /**
     * Permission delta for the client cache. Entries with no AuthInfo are always kept.
     */
    @Override
    public PermissionsDetail getCacheSyncPermissionsDelta(final Set<String> providers,
        final Set<String> products, String version) {
        return getPermissionsDeltaInternal(providers, products, version, true);
    }

    /**
     * Builds a permissions delta since version. Each entry is kept or dropped by looking up its
     * AuthInfo, then the kept entries are converted to AclMappings and returned with the delta's
     * version and delta flag.
     */
    private PermissionsDetail getPermissionsDeltaInternal(final Set<String> providers,
        final Set<String> products, String version, boolean callByClientCache) {

        if (_log.isDebugEnabled()) {
            _log.debug("Calling getPermissionsDeltaInternal: providers = "
                       + providers + " products = " + products
                       + " callByClientCache = " + callByClientCache);
        }
        // First, get a snapshot of the latest AuthInfo
        final Map<String, AuthInfo> authInfos =
            _memCache.getAuthInfos(null).getMap();

        // The delta and its version come from the permissions cache. The AuthInfo map is fetched
        // once, before filtering, so every entry is checked against the same map.
        StoreCache.Delta<Map<String, Collection<Permission>>> delta =
            _caches.getPermissionsCache().getDelta(version);


        Map<String, Collection<Permission>> filteredMap =
            ImmutableUtils
                .filteredMap(
                    delta.get(),
                    new Predicate<Map.Entry<String, Collection<Permission>>>() {
                        @Override
                        public boolean apply(
                            Map.Entry<String, Collection<Permission>> entry) {
                            // Entries with a null key are always dropped.
                            String objId = entry.getKey();
                            if(objId == null){
                                return false;
                            }
                            AuthInfo authInfo = authInfos.get(objId);
                            if (authInfo == null) {
                                if (_log.isDebugEnabled()) {
                                    _log.debug("getPermissionsDeltaInternal: "
                                        + " AuthInfo is null for " + objId);
                                }

                                // When calling from client cache, pass through anything, that has an
                                // AuthInfo missing
                                if (callByClientCache) {
                                    return true;
                                }

                                // No ProviderUUID to add to the list
                                // and no Filtering list is provided.
                                // So pass it through
                                if (providers.isEmpty()) {
                                    return true;
                                }

                                // Try to extract the provider UUID.
                                // ex: /mockResourceGroup/mockResource/mockResourceInstance%3Aprovider-ID

                                int index = objId.lastIndexOf(COLON);
                                if (index == -1) {
                                    return false;
                                }
                                String providerId =
                                    objId.substring(
                                        index + COLON.length()).trim();
                                if (_log.isDebugEnabled()) {
                                    _log.debug("getPermissionsDeltaInternal:"
                                        + " providerUUID = "
                                        + providerId + " for " + objId);
                                }
                                // Make sure that it is registered for this provider
                                return providers.contains(providerId);
                            }
                            // Filter based on the provider and products
                            return filterBasedOnProviderAndProducts(providers, products,
                                authInfo);
                        }
                    });

        // The kept entries are converted with the same transformer as getAllPermissions, so deltas
        // and full reads share one ACL form.
        Map<URI, Collection<AccessControl>> transformMap =
            ImmutableUtils.transformMap(filteredMap,
                                        TransformerHelper.PERMISSION_TO_ACL_TRANFORMER);

        // The debug dump handles null ACL collections explicitly, because the conversion below
        // allows them.
        if (_log.isDebugEnabled()) {
            _log.debug("getPermissionsDeltaInternal results:");
            for (URI uri : transformMap.keySet()) {
                StringBuilder str = new StringBuilder();
                str.append(" key = "+uri.toString()).append(" value = ");
                Collection<AccessControl> acls =  transformMap.get(uri);
                if(acls == null) {
                    str.append("null");
                } else {
                    for(AccessControl acl: acls) {
                    str.append("( ").append(acl.getPrincipal())
                    .append(",").append(acl.getRoles())
                    .append(",").append(acl.getVersion())
                    .append(",").append(acl.isPropagate()).append(" )");
                    }
                }
                _log.debug(str.toString());
            }
        }

        Collection<AclMapping> aclMappings =
            ImmutableUtils
                .tranformCollection(
                    transformMap.entrySet(),
                    new ImmutableUtils.TransformFunc<Map.Entry<URI, Collection<AccessControl>>, AclMapping>() {
                        @Override
                        public AclMapping apply(
                            Map.Entry<URI, Collection<AccessControl>> entry) {
                            // A null ACL collection becomes an AclMapping with a null array rather
                            // than an empty one.
                            return new AclMappingImpl(
                                entry.getKey(),
                                entry.getValue() == null ? null : entry
                                    .getValue().toArray(new AccessControl[0]));
                        }
                    });

        if (_log.isDebugEnabled()) {
            _log.debug("getPermissionsDeltaInternal results:"
                + " DeltaVersion = " + delta.getVersion()
                + " isDelta = " + delta.isDelta());
        }
        return new PermissionsDetailImpl(delta.getVersion(), delta.isDelta(),
            aclMappings.toArray(new AclMapping[0]));
    }

    /**
     * Forwards the hierarchy plugin to the manager; this validator keeps no reference to it.
     */
    public void setHierarchyPlugin(DocHierarchyPlugin plugin) {
        _authManager.setHierarchyPlugin(plugin);
    }

    /**
     * Returns false only when the entry has both a provider and a product and one of them fails a
     * non-empty filter set. Example: providers {p1}, products empty, entry provider p2 and product
     * x gives false; with provider p1 it gives true.
     */
    private boolean filterBasedOnProviderAndProducts(final Set<String> providers, final Set<String> products,
        AuthInfo authInfo) {
        // Entries without provider or product info pass through
        if(authInfo._providerUuid == null || authInfo._product== null) {
            return true;
        }
        // Filter out the data whose provider is not in the requested list.
        if (!providers.isEmpty() && !providers.contains(authInfo._providerUuid)) {
            return false;
        }
        // Filter out the products which are not registered for this
        // client
        if (!products.isEmpty() && !products.contains(authInfo._product)) {
            return false;
        }
        return true;
    }

    /**
     * Always returns true, so implied system-view entries are never filtered by provider or
     * product.
     */
    private boolean filterBasedOnProviderAndProducts(final Set<String> providers, final Set<String> products,
        UserPrivilegeData data) {
        // No info about provider is cached.
        return true;
    }
}
