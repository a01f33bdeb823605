/*
 * Keeps a local copy of the authorization state: roles, privileges, per-document permission lists,
 * per-document auth info with parent links, and per-document System.View data. Each copy lives in
 * a StoreBackedMap that a named refresh task fills from the authorization service; the tasks are
 * kept in _taskTable. init runs every task once on the calling thread and then starts a background
 * thread that waits for version changes and submits to a five-thread pool only the tasks whose
 * part of the version moved. Lookups read these maps through views built once in the constructor.
 * Local mutators write straight into the maps and report the change through one ChangeListenerImpl
 * per cache, which forwards it to the registered InvalidationCallback.
 */
package com.vmware.cis.authorization.client.impl;

import com.google.common.base.Predicate;
import com.vmware.cis.authorization.client.ClientCacheListener;
import com.vmware.cis.authorization.impl.AuthCache;
import com.vmware.cis.authorization.impl.Caches;
import com.vmware.cis.authorization.impl.InvalidationCallback;
import com.vmware.cis.authorization.impl.ProviderInfo;
import com.vmware.cis.authorization.impl.RuntimePrivilegeCache;
import com.vmware.cis.authorization.impl.StoreCache;
import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.AclMapping;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthInfoData;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthInfoDetail;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthUpdateVersion;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthorizationServiceInternal;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.PermissionsDetail;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.PrincipalDocMapping;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.SysViewPrivilegeData;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.SysViewPrivilegeDetail;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.PrincipalImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.AuthInfoDataImpl;
import com.vmware.vim.query.client.Client;
import com.vmware.vim.query.core.AuthFilterInfo;
import com.vmware.cis.core.Permission;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.PrivilegeData;
import com.vmware.cis.core.RoleData;
import com.vmware.cis.core.SimplePrincipal;
import com.vmware.cis.core.util.AbstractStoreBackedMap;
import com.vmware.cis.core.util.AccessControlList;
import com.vmware.cis.core.util.AclConstants;
import com.vmware.cis.core.util.CompositeKeyRef;
import com.vmware.cis.core.util.ImmutablePrivilege;
import com.vmware.cis.core.util.ImmutableRole;
import com.vmware.cis.core.util.ImmutableUtils;
import com.vmware.cis.core.util.KeyBasedSet;
import com.vmware.cis.core.util.StoreBackedMap;
import com.vmware.cis.core.util.TransformerHelper;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One object serves as all three cache types, so the StoreCache getters, the parent-chain and
 * filter-info lookups, and hasPrivilege all read the same underlying maps.
 */
public class ClientSideCache implements Caches, AuthCache,
            RuntimePrivilegeCache {
    /**
     * These names are the keys under which registerTask stores each refresh task in _taskTable,
     * and SubmitTask prints them in its debug and warn messages.
     */
    private static final String STR_CACHE_UPDATES_RUNNER =
            "Cache-Updates-Runner";
    private static final String STR_ROLES_CACHE_REFRESH =
            "Roles-Cache-Refresh";
    private static final String STR_PRIVILEGES_CACHE_REFRESH =
            "Privileges-Cache-Refresh";
    private static final String STR_PERMISSIONS_CACHE_REFRESH =
            "Permissions-Cache-Refresh";
    private static final String STR_AUTHINFO_CACHE_REFRESH = "AuthInfo-Cache-Refresh";
    private static final String STR_SYSVIEW_PRIVILEGES_CACHE_REFRESH = "SysViewPrivilege-Cache-Refresh";
    private static final Log _log = LogFactory.getLog(ClientSideCache.class);

    /**
     * Keyed by role id; a refresh stores ImmutableRole copies, while updateRole stores the Role
     * object it is given.
     */
    private final StoreBackedMap<Long, Role> _rolesCache;
    private final StoreBackedMap<String, Privilege> _privilegesCache;
    private final StoreBackedMap<String, AccessControlList> _permissionsCache;
    private final StoreBackedMap<String, AuthInfoData> _authInfoCache;
    /**
     * Maps a role id that was merged away to the role that absorbed it, together with the
     * permissions cache sync sequence at the time of the merge; the roles listener prunes entries
     * once a later roles update completes.
     */
    private final ConcurrentMap<Long, MergedRole> _mergedRoles =
                new ConcurrentHashMap<Long, MergedRole>();
    // All roles other than those which have been merged.
    private final Map<Long, Role> _allRoles;
    /**
     * The auth info cache's map; getAuthInfo reads it for every parent-chain and filter-info
     * lookup.
     */
    private final Map<String, AuthInfoData> _authInfo;
    /**
     * Handed out by getPermissionsCache; its get returns the permission map after
     * ACL-to-Permission conversion and merged-role filtering.
     */
    private final StoreCache<Map<String, Collection<Permission>>>
                        _permissionsStoreCache;
    private final StoreCache<Map<Long, RoleData>> _rolesData;
    private final StoreCache<Map<String, PrivilegeData>> _privilegesData;
    /**
     * Keyed by document id string; hasPrivilege reads its map through _sysViewCacheMap.
     */
    private final StoreBackedMap<String, SysViewPrivilegeData> _sysViewCache;
    private final Map<String, SysViewPrivilegeData> _sysViewCacheMap;
    /**
     * The boolean picks the notification style: false sends one invalidate per changed key, true
     * sends a single invalidateAll when a refresh changed anything.
     */
    private final ChangeListenerImpl<String, SysViewPrivilegeData>
                _sysViewPrivilegeCacheChangeListener =
                        new ChangeListenerImpl<String, SysViewPrivilegeData>(false, null);
    private final ChangeListenerImpl<String, AuthInfoData> _authInfoChangeListener =
                new ChangeListenerImpl<String, AuthInfoData>(false, null);
    private final ChangeListenerImpl<String, Privilege> _privilegesChangeListener =
                new ChangeListenerImpl<String, Privilege>(true, null);
    private final ChangeListenerImpl<String, AccessControlList>
                        _permissionsChangeListener =
                            new ChangeListenerImpl<String, AccessControlList>(true, null);
    /**
     * The only listener given _mergedRoles, so it alone prunes merge records when a roles update
     * finishes.
     */
    private final ChangeListenerImpl<Long, Role> _rolesChangeListener =
                new ChangeListenerImpl<Long, Role>(true, _mergedRoles);
    /**
     * Last version returned by waitForNextUpdate. Only the updates runner thread reads and writes
     * it, and it stays null until the first wait returns.
     */
    private AuthUpdateVersion _currentVersion;
    private AuthorizationServiceInternal _authzInternal;
    /**
     * Filled by registerTask during construction and read afterwards by init and the updates
     * runner, so the names map to the same SubmitTask wrappers for the life of the object.
     */
    private Hashtable<String, SubmitTask> _taskTable;
    // Waits for backend to signal that Auth state has changed and update
    // the authorization service client state accordingly. Runs until
    // interrupted (shutdown() does so) or an error other than a failed wait occurs.
    private Thread _updatesRunner;
    private ClientCacheListener _listener;
    /**
     * A merge record: _mergedWith is the surviving role id and _seq is the sequence markMerged
     * read from the permissions cache.
     */
    private static class MergedRole {
        final long _mergedWith;
        final long _seq;
        public MergedRole(long mergedWith, long seq) {
            _mergedWith = mergedWith;
            _seq = seq;
        }
    }

    /**
     * Pool for refreshes submitted by the updates runner. Its five threads are daemons named with
     * an increasing counter, for example "Authz-Client-Cache-Update-Thread-0" and then "-1", so
     * they do not keep the JVM running.
     */
    private final ExecutorService _executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
        private AtomicInteger _counter = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread th = new Thread(r, "Authz-Client-Cache-Update-Thread-"
                    + _counter.getAndIncrement());
            th.setDaemon(true);
            return th;
        }
    });

    /**
     * Builds each map and registers its refresh task but fetches nothing; the client is used only
     * inside the tasks, which first run in init. Every view and StoreCache wrapper is built here
     * over the maps created above it, so the order of construction matters.
     */
    ClientSideCache(final Client client, Set<String> products, Set<String> provides,
                AuthorizationServiceInternal authzInternal) {
        /*
         * Converted once to the arrays taken by the internal authz APIs, so
         * each backend call reuses them.
         */
        final String[] productsArr = products.toArray(new String[0]);
        final String[] providersArr = provides.toArray(new String[0]);
        _authzInternal = authzInternal;
        _taskTable = new Hashtable<String, SubmitTask>();
        // Created here but started only at the end of init, after the first fetch of every cache.
        _updatesRunner = new Thread(new CacheUpdatesRunner());
        _updatesRunner.setDaemon(true);
        _currentVersion = null;
        // isSame returns false for every pair, so no incoming value is reported as the same as the
        // cached one. The other four caches use the same rule.
        _rolesCache =
                new StoreBackedMap<Long, Role>("RolesCache",
                        new AbstractStoreBackedMap.UpdateFromStoreFunction<Long, Role>() {
                            @Override
                            public boolean isSame(Role v1, Role v2) {
                                return false;
                            }
                        }
                );
        // Fetches the full role list with a blocking call. Each role is wrapped in an
        // ImmutableRole, and the whole set goes in as a full snapshot. A failed or interrupted
        // call becomes an IllegalStateException, which SubmitTask catches and logs.
        registerTask(STR_ROLES_CACHE_REFRESH, new Runnable() {
            @Override
            public void run() {
                Future<Role[]> future = new BlockingFuture<Role[]>();
                client.getAuthorizationService().getRoles(future);
                Role[] result;
                try {
                    result = future.get();
                } catch (ExecutionException e) {
                    throw new IllegalStateException("Could not load roles cache.", e.getCause());
                } catch (InterruptedException e) {
                    throw new IllegalStateException("Call interrupted. Could not load roles cache.", e);
                }
                Map<Long, Role> map = new HashMap<Long, Role>();
                for (Role role : result) {
                    map.put(role.getId(), new ImmutableRole(role));
                }
                // The false flag, in the position where the versioned tasks pass
                // result.isIsDelta(), marks the map as a full snapshot rather than a delta.
                _rolesCache.updatesFromStore(new AbstractStoreBackedMap.Update<Long, Role>(false, map),
                        _rolesChangeListener.newUpdateNotification());
            }
        });
        // The predicate reads _mergedRoles on each call instead of a copy taken here, so a role
        // passed to markMerged as the source drops out of getRoles and the roles StoreCache.
        _allRoles = ImmutableUtils.filteredMap(_rolesCache.getMap(),
                    new Predicate<Map.Entry<Long, Role>>() {
                        @Override
                        public boolean apply(Map.Entry<Long, Role> e) {
                            return !_mergedRoles.containsKey(e.getKey());
                        }
                    }
        );
        _privilegesCache =
                new StoreBackedMap<String, Privilege>("PrivilegesCache",
                        new AbstractStoreBackedMap.UpdateFromStoreFunction<String, Privilege>() {
                            @Override
                            public boolean isSame(Privilege v1, Privilege v2) {
                                return false;
                            }
                        }
                );
        // Same pattern as the roles task, keyed by privilege id with ImmutablePrivilege copies,
        // and always a full snapshot.
        registerTask(STR_PRIVILEGES_CACHE_REFRESH, new Runnable() {
            @Override
            public void run() {
                Future<Privilege[]> future = new BlockingFuture<Privilege[]>();
                client.getAuthorizationService().getPrivileges(future);
                Privilege[] result;
                try {
                    result = future.get();
                } catch (ExecutionException e) {
                    throw new IllegalStateException("Could not load privileges cache.", e.getCause());
                } catch (InterruptedException e) {
                    throw new IllegalStateException("Call interrupted. Could not load privileges cache.", e);
                }
                Map<String, Privilege> map = new HashMap<String, Privilege>();
                for (Privilege privilege : result) {
                    map.put(privilege.getId(), new ImmutablePrivilege(privilege));
                }
                _privilegesCache.updatesFromStore(new AbstractStoreBackedMap.Update<String, Privilege>(false, map),
                        _privilegesChangeListener.newUpdateNotification());
            }
        });
        // Captured for the PrivilegeData view built near the end of the constructor.
        final Map<String, Privilege> privileges = _privilegesCache.getMap();

        _permissionsCache =
                new StoreBackedMap<String, AccessControlList>("PermissionsCache",
                        new AbstractStoreBackedMap.UpdateFromStoreFunction<String, AccessControlList>() {
                            @Override
                            public boolean isSame(AccessControlList v1, AccessControlList v2) {
                                return false;
                            }
                        }
                );
        // Permissions are fetched by version: the first run sends a null _version, and each later
        // run sends the version the previous run stored, so the service can answer with a delta.
        registerTask(STR_PERMISSIONS_CACHE_REFRESH, new Runnable() {
            // Kept per task instance and volatile because init runs the task on the caller's
            // thread while later runs happen on pool threads.
            volatile String _version;
            @Override
            public void run() {
                Future<PermissionsDetail> future =
                    new BlockingFuture<PermissionsDetail>();
                client.getAuthorizationServiceInternal().
                    getCacheSyncPermissions(providersArr, productsArr, _version, future);
                PermissionsDetail result;
                try {
                    result = future.get();
                } catch (ExecutionException e) {
                    throw new IllegalStateException("Could not load permissions cache.", e.getCause());
                } catch (InterruptedException e) {
                    throw new IllegalStateException("Call interrupted. Could not load premissions cache.", e);
                }
                Map<String, AccessControlList> map = new HashMap<String, AccessControlList>();

                // A null permissions array leaves the map empty, so the update changes nothing.
                if (result.getPermissions() != null) {
                    for (AclMapping aclMapping: result.getPermissions()) {
                        AccessControl[] accessControlList = aclMapping.getAccessControlList();
                        if (accessControlList == null) {
                            // A document whose access-control array is null is still put into the
                            // update, with a null list as its value.
                            map.put(aclMapping.getDocument().toString(), null);
                        } else {
                            AccessControlList list = AccessControlList.immutable(Arrays.asList(accessControlList));
                            map.put(aclMapping.getDocument().toString(), list);
                        }
                    }
                }
                /*
                 * If the clientCacheListener has been initialized
                 */
                Map<String, AccessControl[]> updatedPermissions = null;
                Map<String, AccessControl[]> beforePermissions = null;
                // Listener notifications are prepared only when setClientCacheListener was called;
                // otherwise both maps stay null and no array copies are made.
                if (_listener != null) {
                    // gather uptodate permissions from backend
                    updatedPermissions = new HashMap<String, AccessControl[]>();
                    // Each incoming list is copied into an array, keeping null for documents sent
                    // with no list.
                    for (String id : map.keySet()) {
                        AccessControlList acl = map.get(id);
                        AccessControl[] acArray = acl == null ? null
                                : acl.toArray(new AccessControl[acl.size()]);
                        updatedPermissions.put(id, acArray);
                    }
                    /*
                     * Only if the version is not null, a real delta update has been
                     * obtained, which should be compared with the cached permissions.
                     */
                    if (_version != null) {
                        //gather permissions from cache prior to updating it with returned values from backend
                        beforePermissions = new HashMap<String, AccessControl[]>();
                        // Read before updatesFromStore below, so beforePermissions holds the old
                        // lists for exactly the documents named in this update; a document new to
                        // the cache maps to null.
                        Map<String, AccessControlList> permissionsMap = getAllPermssions();
                        for (String id : map.keySet()) {
                            AccessControlList acl = permissionsMap.get(id);
                            AccessControl[] acArray = acl == null ? null
                                    : acl.toArray(new AccessControl[acl.size()]);
                            beforePermissions.put(id, acArray);
                            if (_log.isTraceEnabled()) {
                                _log.trace(formatTraceMsg(beforePermissions));
                            }
                        }
                    }
                }
                // The service's delta flag decides whether the map is merged into the cache or
                // treated as a full snapshot.
                _permissionsCache
                        .updatesFromStore(new AbstractStoreBackedMap.Update<String, AccessControlList>(
                                result.isIsDelta(), map),
                                _permissionsChangeListener.newUpdateNotification());
                // Stored only after the update succeeded; if the fetch or the update throws, the
                // old version is kept and the next run asks for the same change again.
                _version = result.getVersion();
                if (_listener != null) {
                    // A full result reports the whole fetched map as the initial state. A delta is
                    // reported only when it named at least one document; for example, a delta with
                    // three documents passes three before and three after entries.
                    if (!result.isIsDelta()) {
                        _listener.notifyInitComplete(updatedPermissions);
                    } else {
                        if (updatedPermissions.size() > 0) {
                            _listener.notifyCacheUpdate(beforePermissions, updatedPermissions);
                        }
                    }
                }
                if (_log.isTraceEnabled()) {
                    _log.trace("Fetched permissions with new version " + _version);
                }
            }
        });
        final Map<String, AccessControlList> permissions = _permissionsCache.getMap();
        _authInfoCache = new StoreBackedMap<String, AuthInfoData>("AuthInfoCache",
                   new AbstractStoreBackedMap.UpdateFromStoreFunction<String, AuthInfoData>() {
                       @Override
                       public boolean isSame(AuthInfoData v1, AuthInfoData v2) {
                           return false;
                       }

        });
        // Same versioned pattern as the permissions task, with its own _version, for the
        // per-document auth info records.
        registerTask(STR_AUTHINFO_CACHE_REFRESH, new Runnable() {
               volatile String _version;
               @Override
               public void run() {
                   _log.debug("Fetching authinfo with version " + _version);
                   Future<AuthInfoDetail> future =
                           new BlockingFuture<AuthInfoDetail>();
                   client.getAuthorizationServiceInternal().
                           getAuthInfoDetail(providersArr, productsArr, _version, future);
                   AuthInfoDetail result;
                   try {
                       result = future.get();
                   } catch (ExecutionException e) {
                       throw new IllegalStateException("Could not load authinfo cache.", e.getCause());
                   } catch (InterruptedException e) {
                       throw new IllegalStateException("Call interrupted. Could not load authinfo cache.", e);
                   }
                   Map<String, AuthInfoData> map;
                   AuthInfoData[] authInfoData = result.getAuthInfoData();
                   if (authInfoData != null) {
                       map = new HashMap<String, AuthInfoData>();
                       for (AuthInfoData data : authInfoData) {
                           // A record flagged as deleted goes into the update as a null value
                           // instead of the record.
                           if (data.getIsDeleted()) {
                               map.put(data.getId(), null);
                           } else {
                               map.put(data.getId(), data);
                           }
                       }
                   } else {
                       // A null result array becomes an empty map, so a delta with no records
                       // changes nothing.
                       map = Collections.emptyMap();
                   }
                   _authInfoCache.
                       updatesFromStore(new AbstractStoreBackedMap.Update<String, AuthInfoData>(
                               result.isIsDelta(), map),
                               _authInfoChangeListener.newUpdateNotification());
                   _version = result.getVersion();
                   _log.debug("Fetched authinfo with new version " + _version);
               }
           });
        _authInfo = _authInfoCache.getMap();
        _sysViewCache = new StoreBackedMap<String, SysViewPrivilegeData>("SystemViewPrivilegeCache",
                new AbstractStoreBackedMap.UpdateFromStoreFunction<String, SysViewPrivilegeData>() {
                    @Override
                    public boolean isSame(SysViewPrivilegeData d1, SysViewPrivilegeData d2) {
                        return false;
                    }
        });
         // Same versioned pattern for System.View data, keyed by the document id's string form; no
         // deletion flag is checked here.
         registerTask(STR_SYSVIEW_PRIVILEGES_CACHE_REFRESH, new Runnable() {
            volatile String _version;
            @Override
            public void run() {
                _log.debug("Fetching SysViewPrivilege with version " + _version);
                Future<SysViewPrivilegeDetail> future =
                    new BlockingFuture<SysViewPrivilegeDetail>();
                client.getAuthorizationServiceInternal().
                    getImpliedSystemViewPrivilegeDetail(providersArr, productsArr, _version, future);
               SysViewPrivilegeDetail result;
                try {
                    result = future.get();
                } catch (ExecutionException e) {
                    throw new IllegalStateException("Could not load syste view privilege cache.", e.getCause());
                } catch (InterruptedException e) {
                    throw new IllegalStateException("Call interrupted. Could not load system view privilege cache.", e);
                }
               SysViewPrivilegeData[] data = result.getPrivilegeData();
               Map<String, SysViewPrivilegeData> map;
               if (data != null) {
                   map = new HashMap<String, SysViewPrivilegeData>();
                   for (SysViewPrivilegeData d : data) {
                       map.put(d.getDocId().toString(), d);
                   }
               } else {
                   map = Collections.emptyMap();
               }
                _sysViewCache.
                    updatesFromStore(new AbstractStoreBackedMap.Update<String, SysViewPrivilegeData>(
                            result.isIsDelta(), map),
                            _sysViewPrivilegeCacheChangeListener.newUpdateNotification());
                _version = result.getVersion();
                if (_log.isDebugEnabled()) {
                    _log.debug("Fetched sys view privilege cache  with new version " + _version);
                }
            }
        });
        _sysViewCacheMap = _sysViewCache.getMap();
        // Role values are converted to RoleData over _allRoles, so roles that were merged away are
        // left out; the privilege view below is converted the same way.
        final Map<Long, RoleData> rolesMap = ImmutableUtils.transformValueMap(_allRoles,
                    TransformerHelper.ROLE_TO_ROLEDATA_TRANSFORMER);
        final Map<String, PrivilegeData> privilegesMap = ImmutableUtils.
                    transformValueMap(privileges, TransformerHelper.PRIVILEGE_TO_PRIVILEGEDATA_TRANSFORMER);
        // The init and shutdown methods are empty because fetching and stopping are done by this
        // class's own init and shutdown. setInvalidationCallback reaches only the roles listener,
        // and getDelta is not supported.
        _rolesData = new StoreCache<Map<Long, RoleData>>() {
            @Override
            public void init() throws Exception {
                // Do nothing
            }
            @Override
            public void setInvalidationCallback(InvalidationCallback callback) {
                // Replaces the roles listener's callback, including one set earlier through the
                // outer setInvalidationCallback.
                _rolesChangeListener._invalidationCallback = callback;
            }
            @Override
            public Map<Long, RoleData> get() {
                return rolesMap;
            }
            @Override
            public Delta<Map<Long, RoleData>> getDelta(String version) {
                throw new UnsupportedOperationException();
            }
            @Override
            public void shutdown() throws Exception {
                // Do nothing
            }
        };
        // Same shape as the roles wrapper, serving the PrivilegeData view and routing its callback
        // to the privileges listener.
        _privilegesData = new StoreCache<Map<String, PrivilegeData>>() {
            @Override
            public void init() throws Exception {
                // Do nothing
            }
            @Override
            public void setInvalidationCallback(InvalidationCallback callback) {
                _privilegesChangeListener._invalidationCallback = callback;
            }
            @Override
            public Map<String, PrivilegeData> get() {
                return privilegesMap;
            }
            @Override
            public Delta<Map<String, PrivilegeData>> getDelta(String version) {
                throw new UnsupportedOperationException();
            }
            @Override
            public void shutdown() throws Exception {
                // Do nothing
            }
        };

        // The raw cast adapts the filter to the map types used below. The filter asks, for each
        // role id, which role it was merged into.
        ImmutableUtils.TransformEntryFunc<String, Collection<Permission>, String, Collection<Permission>> transform =
                (ImmutableUtils.TransformEntryFunc)
                new TransformerHelper.MergedRolesPermissionFilter(
                        new TransformerHelper.RoleMergedWithFunction() {
                            @Override
                            public Long getMergedWith(long roleId) {
                                MergedRole mergedRole = _mergedRoles.get(roleId);
                                if (mergedRole == null) {
                                    return null;
                                }
                                return mergedRole._mergedWith;
                            }
                        });
        // Two steps: each document's AccessControlList becomes a collection of Permission objects,
        // and the merged-role filter then runs over that result.
        final Map<String, Collection<Permission>> tempMap =
                ImmutableUtils.transformMap(permissions, ACL_TO_PERMISSION_TRANFORMER);
        final Map<String, Collection<Permission>> transformedMap =
                ImmutableUtils.transformMap(tempMap, transform);

        // Same shape as the other wrappers; its get returns the filtered permission map and its
        // callback goes to the permissions listener.
        _permissionsStoreCache = new StoreCache<Map<String,Collection<Permission>>>() {

            @Override
            public void init() throws Exception {
                // Do nothing
            }

            @Override
            public void setInvalidationCallback(InvalidationCallback callback) {
                _permissionsChangeListener._invalidationCallback = callback;
            }

            @Override
            public Map<String, Collection<Permission>> get() {
                return transformedMap;
            }

            @Override
            public Delta<Map<String, Collection<Permission>>> getDelta(String version) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void shutdown() throws Exception {
                // Do nothing
            }
        };
    }
    @Override
    public List<String> getAltParentChain(String id) {
        List<String> altParents = internalGetParentChain(id, true);
        if (altParents == null) {
            return null;
        }
        // Not appended when the chain is for the global id itself or already reaches it, so the id
        // is never listed twice.
        if (!id.equals("urn:acl:global:permissions") &&
                    !altParents.contains("urn:acl:global:permissions")) {
            altParents.add("urn:acl:global:permissions");
        }
        return altParents;
    }
    @Override
    public String getAuthObject(String id) {
        final AuthInfoData authInfo = getAuthInfo(id);
        return authInfo == null ? null : authInfo.getResolvedId();
    }
    @Override
    public List<String> getParentChain(String id) {
        List<String> parents = internalGetParentChain(id, false);
        if (parents == null) {
            return null;
        }
        if (!id.equals("urn:acl:global:permissions") &&
                    !parents.contains("urn:acl:global:permissions")) {
            parents.add("urn:acl:global:permissions");
        }
        return parents;
    }

    @Override
    public boolean isDescendantOf(String objectId, Set<String> parentIds) {
        throw new UnsupportedOperationException();
    }
    @Override
    public Collection<ProviderInfo> getAllProviderInfo() {
        throw new UnsupportedOperationException();
    }
    @Override
    public AuthFilterInfo getAuthFilterInfo(String objectId) {
        AuthInfoData authInfo = getAuthInfo(objectId);
        if (authInfo == null) {
            return null;
        }
        AuthFilterInfo filterInfo = new AuthFilterInfo(authInfo.getIsDeleted(), authInfo.getProduct(),
                null, null, authInfo.getOwner() == null ? null :
                    new SimplePrincipal(authInfo.getOwner().getName(), authInfo.getOwner().isGroup()),
                 authInfo.getProviderUuid(), authInfo.getParent(), authInfo.getAltParent());
        return filterInfo;
    }
    @Override
    public StoreCache<Map<String, Collection<Permission>>> getPermissionsCache() {
        return _permissionsStoreCache;
    }
    @Override
    public void setInvalidationCallback(InvalidationCallback callback) {
        _authInfoChangeListener._invalidationCallback = callback;
        _permissionsChangeListener._invalidationCallback = callback;
        _privilegesChangeListener._invalidationCallback = callback;
        _rolesChangeListener._invalidationCallback = callback;
        _sysViewPrivilegeCacheChangeListener._invalidationCallback = callback;
    }

    @Override
    public boolean hasPrivilege(String objectId, Principal principal, String privilege) {
        if (!privilege.equals("System.View")) {
            return false;
        }
        // A document absent from the system view cache, or one with no principal entries, yields
        // false.
        SysViewPrivilegeData data = _sysViewCacheMap.get(objectId);
        if (data == null) {
             return false;
        }
        PrincipalDocMapping[] userData = data.getChildrenWithPermission();
        if (userData == null || userData.length == 0) {
            return false;
        }
        /*
         *  Find the principal in the list.
         *  TODO : As the array is going to be small, linear search is used, Find a better way.
         */
        boolean found = false;
        // The !found condition stops the loop at the first matching entry.
        for (int i = 0; !found && i < userData.length; i++) {
            if (userData[i].getPrincipal().getName().equals(principal.getName()) &&
                        userData[i].getPrincipal().isGroup() == principal.isGroup() &&
                        userData[i].getDocCount().intValue() > 0) {
                if (_log.isDebugEnabled()) {
                    _log.debug("ClientSideCache has System.View privilege returned true for "
                        + objectId + " and Principal " + principal.getName() +
                        " with ref count at " + userData[i].getDocCount());
                }
                found = true;
            }
        }
        /*
         * There can be a user and a same-name group defined in an environment.
         * If the user does not have the privilege, the same-name group is not
         * checked and false is returned.
         */
        if (!found && !principal.isGroup()) {
        }
        return found;
    }

    /**
     * The seq taken from the permissions cache lets the roles listener later drop this record.
     * Until then, from is hidden from the role views and the permission filter maps it to to.
     */
    public void markMerged(long to, long from) {
        long seq = _permissionsCache.getSyncSeq();
        _mergedRoles.put(from, new MergedRole(to, seq));
    }

    /**
     * Builds a new list from the existing one plus the added entries and stores it as an immutable
     * list. A document without a list starts from an empty list. Any change invalidates the whole
     * permissions cache, not just this document.
     */
    public void addAccessControlList(URI docUri, Collection<AccessControl> permissions) {
        String docId = docUri.toString();
        AccessControlList newAcl = new AccessControlList();
        AccessControlList existingAcl = _permissionsCache.getMap().get(docId);
        if (existingAcl != null) {
            newAcl.addAll(existingAcl);
        }
        newAcl.addAll(permissions);
        _permissionsCache.put(docId, AccessControlList.immutable(newAcl));
        _permissionsChangeListener.invalidateAll();
    }
    /**
     * Replaces the document's list outright, whatever was there before, and then invalidates every
     * permission entry.
     */
    public void resetAccess(URI docUri, Collection<AccessControl> permissions) {
        String docId = docUri.toString();
        _permissionsCache.put(docId, AccessControlList.immutable(permissions));
        _permissionsChangeListener.invalidateAll();
    }

    /**
     * Entries are matched by the principal's name and group flag. Nothing is stored and no
     * invalidation is sent when the document has no list or no principal matched.
     */
    public void removeAccess(URI docUri, Collection<com.vmware.vim.binding.dataservice.accesscontrol.Principal> principals) {
        String docId = docUri.toString();
        AccessControlList newAcl = new AccessControlList();
        AccessControlList existingAcl = _permissionsCache.getMap().get(docId);
        if (existingAcl == null) {
            return;
        }
        newAcl.addAll(existingAcl);
        boolean modified = false;
        for (com.vmware.vim.binding.dataservice.accesscontrol.Principal p : principals) {
            CompositeKeyRef<com.vmware.vim.binding.dataservice.accesscontrol.Principal> key
                        = new CompositeKeyRef<com.vmware.vim.binding.dataservice.accesscontrol.Principal>(p,
                            p.getName(), p.isGroup());
            // The |= keeps modified true once any principal has been removed.
            modified |= newAcl.removeKey(key);
        }
        if (!modified) {
            return;
        }
        _permissionsCache.put(docId, AccessControlList.immutable(newAcl));
        _permissionsChangeListener.invalidateAll();
    }

    /**
     * Stores the passed object as-is and invalidates all privilege entries; deletePrivilege below
     * does the same for a removal.
     */
    public void updatePrivilege(Privilege privilege) {
        _privilegesCache.put(privilege.getId(), privilege);
        _privilegesChangeListener.invalidateAll();
    }
    public void deletePrivilege(String id) {
        _privilegesCache.remove(id);
        _privilegesChangeListener.invalidateAll();
    }

    /**
     * Stores the passed Role without wrapping and invalidates all role entries; deleteRole below
     * does the same for a removal.
     */
    public void updateRole(Role role) {
        _rolesCache.put(role.getId(), role);
        _rolesChangeListener.invalidateAll();
    }
    public void deleteRole(long id) {
        _rolesCache.remove(id);
        _rolesChangeListener.invalidateAll();
    }
    /**
     * Returns the cache's own map, which is also what the permissions task reads for its
     * before-update snapshot.
     */
    public Map<String, AccessControlList> getAllPermssions() {
        return _permissionsCache.getMap();
    }
    /**
     * Returns the view that leaves out merged roles, not the raw roles map.
     */
    public Map<Long, Role> getRoles() {
        return _allRoles;
    }
    public Map<String, Privilege> getPrivileges() {
        return _privilegesCache.getMap();
    }
    /**
     * Waits on the roles, privileges, permissions and auth info caches in turn, sharing one budget
     * of time milliseconds. For example, with time 1000, if the first wait takes 300 ms, the
     * second may wait at most 700 ms.
     */
    public void sync(long time) throws TimeoutException, InterruptedException {
        long timeout = time;
        long currentTime = System.currentTimeMillis();
        List<java.util.concurrent.Future<Void>> list = new ArrayList<java.util.concurrent.Future<Void>>(4);
        list.add(_rolesCache.syncNotification());
        list.add(_privilegesCache.syncNotification());
        list.add(_permissionsCache.syncNotification());
        list.add(_authInfoCache.syncNotification());
        for (java.util.concurrent.Future<Void> f : list) {
            long timetaken = System.currentTimeMillis() - currentTime;
            timeout -= timetaken;
            // Checked before each wait, so a budget already used up by earlier waits throws
            // TimeoutException without calling get again.
            if (timeout <= 0) {
                throw new TimeoutException("Could not sync with the backend in specified time of "
                            + time + " ms.");
            }
            currentTime = System.currentTimeMillis();
            try {
                f.get(timeout, TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                String msg = "Could not successfully sync with backend";
                _log.warn(msg);
                throw new IllegalStateException(msg);
            } catch (TimeoutException e) {
                throw e;
            }
        }
    }
    /**
     * Adds a live auth info record locally, with the resolved id equal to the document id. Parent
     * and altParent both come from parentUri if given, else tenantUri, else the global permissions
     * document.
     */
    public void addAuthObject(URI docUri, URI parentUri, String providerUuid, String product,
                com.vmware.vim.binding.dataservice.accesscontrol.Principal owner,  URI tenantUri) {
        AuthorizationServiceClientimpl.
                    preConditionNullCheck("Null value not allowed for docUri, providerUuid and product",
                    docUri, providerUuid, product);
        AuthInfoDataImpl authInfo = new AuthInfoDataImpl();
        String docId = docUri.toString();
        authInfo.setId(docId);
        authInfo.setResolvedId(docId);
        authInfo.setIsDeleted(false);
        if (parentUri != null) {
            authInfo.setParent(parentUri.toString());
            authInfo.setAltParent(parentUri.toString());
        } else if (tenantUri != null) {
            authInfo.setParent(tenantUri.toString());
            authInfo.setAltParent(tenantUri.toString());
        } else {
            authInfo.setParent(AclConstants.GLOBAL_PERMISSIONS.toString());
            authInfo.setAltParent(AclConstants.GLOBAL_PERMISSIONS.toString());
        }
        authInfo.setProviderUuid(providerUuid);
        authInfo.setProduct(product);
        if (owner != null) {
            authInfo.setOwner(new PrincipalImpl(owner.getName(), owner.isGroup()));
        }
        // Only this document's key is invalidated, because the auth info listener sends one
        // invalidate per key.
        _authInfoCache.put(docId, authInfo);
        _authInfoChangeListener.keyChanged(docId);
    }
    /**
     * After _executor.shutdown(), queued refreshes still finish, but a later submit from the
     * updates runner is rejected; that thread, interrupted, ends at its next pass.
     */
    @Override
    public void shutdown() {
        // Stops the five maps first, then the pool, then interrupts the runner.
        _rolesCache.shutDown();
        _privilegesCache.shutDown();
        _permissionsCache.shutDown();
        _authInfoCache.shutDown();
        _sysViewCache.shutDown();
        _executor.shutdown();
        _updatesRunner.interrupt();
    }

    /**
     * Deleted records count as absent, so every lookup built on this method treats them as
     * missing.
     */
    private AuthInfoData getAuthInfo(String id) {
        AuthInfoData result = _authInfo.get(id);
        if (result != null && !result.getIsDeleted()) {
            return result;
        }
        return null;
    }

    /**
     * The start id is checked but not added; each parent found is appended. A missing record
     * anywhere, the start included, gives null, and reaching a record with no parent ends the
     * walk.
     */
    private List<String> internalGetParentChain(String id, boolean altParent) {
        List<String> chain = new LinkedList<String>();
        String idToCheck = id;
        while (true) {
            final AuthInfoData authInfo = getAuthInfo(idToCheck);
            if (authInfo == null) {
                return null;
            }
            idToCheck = altParent ? authInfo.getAltParent() : authInfo.getParent();
            if (idToCheck == null) {
                return chain;
            }
            // Because the start id is not in the list, a loop is found one step late: a→b→a gives
            // [b], then [b, a], and the next parent b is already listed, so the result is null.
            if (hasCycle(id, chain, idToCheck)) {
                return null;
            }
            chain.add(idToCheck);
        }
    }

    private boolean hasCycle(String id, Collection<String> chain, String idToCheck) {
        if (chain.contains(idToCheck)) {
            if (_log.isWarnEnabled()) {
                _log.warn("Cyclic dependency found for " + id + " on parent " + idToCheck);
            }
            return true;
        }
        return false;
    }

    private static class ChangeListenerImpl<E, V> implements
            AbstractStoreBackedMap.ChangeListener<E, V> {
        /**
         * Volatile so a callback set on one thread is seen by refresh threads. It is read once
         * into a local so the null check and the call use the same value.
         */
        volatile InvalidationCallback _invalidationCallback;
        final boolean _allwaysRefresh;
        final ConcurrentMap<Long, MergedRole> _mergedRoles;
        ChangeListenerImpl(boolean allwaysRefresh, ConcurrentMap<Long, MergedRole> mergedRoles) {
            _allwaysRefresh = allwaysRefresh;
            _mergedRoles = mergedRoles;
        }
        void keyChanged(E key) {
            InvalidationCallback callback = _invalidationCallback;
            if (callback != null) {
                callback.invalidate(key.toString());
            }
        }
        void invalidateAll() {
            InvalidationCallback callback = _invalidationCallback;
            if (callback != null) {
                callback.invalidateAll();
            }
        }
        /**
         * Removes merge records older than the finished update's sequence. The two-argument remove
         * deletes an entry only if it still holds this record, so a merge re-marked meanwhile
         * keeps its newer record.
         */
        void cleanMergedRoles(long seq) {
            if (_mergedRoles == null) {
                return;
            }
            for (Map.Entry<Long, MergedRole> e : _mergedRoles.entrySet()) {
                if (e.getValue()._seq < seq) {
                    _mergedRoles.remove(e.getKey(), e.getValue());
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public AbstractStoreBackedMap.UpdateNotification<E, V> newUpdateNotification() {
            // Refresh-all mode collects changes and invalidates once in done. The other mode
            // invalidates each changed key as it arrives.
            if (_allwaysRefresh) {
                return new AbstractStoreBackedMap.UpdateNotification<E, V>() {
                    boolean _changed;
                    @Override
                    public void start() {
                    }

                    @Override
                    public void change(AbstractStoreBackedMap.Change<E, V> change) {
                        _changed = true;
                    }

                    @Override
                    public void done(long seq) {
                        // No invalidation is sent when a refresh changed nothing, but merge
                        // records are still pruned.
                        if (_changed) {
                            invalidateAll();
                        }
                        cleanMergedRoles(seq);
                    }
                };
            }
            return new AbstractStoreBackedMap.UpdateNotification<E, V>() {
                @Override
                public void start() {
                }

                @Override
                public void change(AbstractStoreBackedMap.Change<E, V> change) {
                    keyChanged(change.getKey());
                }

                @Override
                public void done(long seq) {
                    cleanMergedRoles(seq);
                }
            };
        }
    }
    /**
     * Converts in both directions between a document's AccessControlList and a collection of
     * Permission. A null key or value stays null. In to, each AccessControl becomes a Permission
     * tied to the document key, and other elements give null. In from, only Permission elements
     * are converted back.
     */
    public static final ImmutableUtils.TransformEntryFunc<String, AccessControlList, String, Collection<Permission>>
            ACL_TO_PERMISSION_TRANFORMER =
                    new ImmutableUtils.TransformEntryFunc<String, AccessControlList, String, Collection<Permission>>() {

        @Override
        public Map.Entry<String, Collection<Permission>> to(Object key, Object value) {
            final String transKey = key == null ? null : key.toString();
            Collection<Permission> transValue = null;
            if (value != null && value instanceof Collection<?>) {
                Collection<Object> col = (Collection<Object>) value;
                transValue = ImmutableUtils.tranformCollection(col,
                            new ImmutableUtils.TransformFunc<Object, Permission>() {
                                @Override
                                public Permission apply(Object o) {
                                    if (o != null && o instanceof AccessControl) {
                                        return TransformerHelper.getPermission(
                                                    transKey, (AccessControl) o);
                                    }
                                    return null;
                                }
                });
            }
            return new ImmutableUtils.ImmutableMapKey<String, Collection<Permission>>(transKey, transValue);
        }
        @Override
        public Map.Entry<String, AccessControlList> from(Object key, Object value) {
            String transKey = null;
            if (key != null) {
                transKey = key.toString();
            }
            AccessControlList transValue = null;
            if (value != null && value instanceof Collection<?>) {
                Collection<Object> col = (Collection<Object>) value;
                transValue = new AccessControlList();
                for (Object o : col) {
                    if (o != null && o instanceof Permission) {
                        transValue.add(TransformerHelper.getAccessControl((Permission) o));
                    }
                }
            }
            return new ImmutableUtils.ImmutableMapKey<String, AccessControlList>(transKey, transValue);
        }
    };
    /**
     * Both getters return the wrappers built in the constructor rather than new objects.
     */
    @Override
    public StoreCache<Map<Long, RoleData>> getRolesCache() {
        return _rolesData;
    }
    @Override
    public StoreCache<Map<String, PrivilegeData>> getPrivilegesCache() {
        return _privilegesData;
    }

    /**
     * Key functions that identify privilege data by name and role data by id.
     */
    enum PrivilegeKeyFunc implements KeyBasedSet.GetKey<PrivilegeData> {
        INSTANCE;

        @Override
        public Object key(PrivilegeData data) {
            return data.getName();
        }
    }
    enum RoleKeyFunc implements KeyBasedSet.GetKey<RoleData> {
        INSTANCE;

        @Override
        public Object key(RoleData data) {
            return data.getId();
        }
    }
    /**
     * Runs every refresh on the calling thread: privileges, roles, permissions, auth info, then
     * System.View. Each goes through SubmitTask, so one failed fetch is logged and init carries
     * on. The runner's first pass then submits every task again, because _currentVersion starts
     * null.
     */
    @Override
    public void init() throws Exception {
        // Initial fetch of the caches before listening for updates.
        _taskTable.get(STR_PRIVILEGES_CACHE_REFRESH).run();
        _taskTable.get(STR_ROLES_CACHE_REFRESH).run();
        _taskTable.get(STR_PERMISSIONS_CACHE_REFRESH).run();
        _taskTable.get(STR_AUTHINFO_CACHE_REFRESH).run();
        _taskTable.get(STR_SYSVIEW_PRIVILEGES_CACHE_REFRESH).run();
        _updatesRunner.start();
    }

    @Override
    public void addListener(AuthCache.AuthCacheChangeListener listener) {
        // TODO implement this method
    }

    @Override
    public void addListener(RuntimePrivilegeCache.ChangeListener listener) {
        // TODO implement this method
    }

    /**
     * Wraps the task in a SubmitTask before storing it, so init and the pool both get the logging
     * and error handling.
     */
    private void registerTask(String name, Runnable task) {
        SubmitTask st = new SubmitTask(task, name);
        _taskTable.put(name, st);
    }

    /**
     * Runs a refresh task and catches any Throwable, so a failed fetch neither breaks init nor
     * ends a pool thread; the error is logged at warn with the task name.
     */
    private class SubmitTask implements Runnable {
        private final Runnable _task;
        private final String _name;
        SubmitTask(Runnable task, String name) {
            _task = task;
            _name = name;
        }
        @Override
        public void run() {
            if (_log.isDebugEnabled()) {
                _log.debug("Starting task " + _name);
            }
            try {
                _task.run();
                if (_log.isDebugEnabled()) {
                    _log.debug("Done with task " + _name);
                }
            } catch (Throwable t) {
                _log.warn("Unexpected error running task " + _name, t);
            }
        }
    }

    /** Task to asynchronously process auth state model updates. */
    private class CacheUpdatesRunner implements Runnable {
        /**
         * Long-poll loop: passes the last seen version to waitForNextUpdate and submits only the
         * refresh tasks whose version part changed. A null _currentVersion, as on the first pass,
         * submits every task. Permissions are refreshed when either the global permission version
         * or the permission version moves. A failed wait is tried again; any other exception, an
         * interrupt included, ends the thread and is logged only at debug level.
         */
        @Override
        public void run() {
            try {
                int i = 0;
                while (true) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    BlockingFuture<AuthUpdateVersion> f = new BlockingFuture<AuthUpdateVersion>();
                    // Uses the internal service passed to the constructor, while the refresh tasks
                    // use the client's internal service.
                    _authzInternal.waitForNextUpdate(_currentVersion, f);
                    final AuthUpdateVersion newVersion;
                    try {
                        // Blocks until the service reports a version different from the one passed
                        // in; an interrupt here surfaces as InterruptedException and ends the
                        // loop.
                        newVersion = f.get();
                    } catch (ExecutionException e) {
                        // The next pass waits again from the same version.
                        _log.debug("Waiting for the next update failed", e.getCause());
                        continue;
                    }
                    if (_log.isTraceEnabled()) {
                        _log.trace("WaitForNextUpdate on iteration " + i + "for thread "
                                + Thread.currentThread().getId() + "\nOld version :"
                                + _currentVersion + "\nNew Version: " + newVersion);
                    }
                    // Permissions, privileges, roles, auth info and System.View are each compared
                    // separately, so one change submits only the matching refreshes; for example,
                    // a new role version alone submits only the roles task.
                    if (_currentVersion == null ||
                                _currentVersion.getGlobalPermissionVersion() !=
                                    newVersion.getGlobalPermissionVersion() ||
                                _currentVersion.getPermissionVersion() !=
                                    newVersion.getPermissionVersion()) {
                        // After the pool is shut down this submit is rejected, and the resulting
                        // exception leaves the loop through the general catch.
                        _executor.submit(_taskTable.get(STR_PERMISSIONS_CACHE_REFRESH));
                    }
                    if (_currentVersion == null ||
                                _currentVersion.getPrivilegeVersion() !=
                                    newVersion.getPrivilegeVersion()) {
                        _executor.submit(_taskTable.get(STR_PRIVILEGES_CACHE_REFRESH));
                    }
                    if (_currentVersion == null ||
                                _currentVersion.getRoleVersion() !=
                                    newVersion.getRoleVersion()) {
                        _executor.submit(_taskTable.get(STR_ROLES_CACHE_REFRESH));
                    }
                    if (_currentVersion == null ||
                                _currentVersion.getAuthInfoVersion() !=
                                    newVersion.getAuthInfoVersion()) {
                        _executor.submit(_taskTable.get(STR_AUTHINFO_CACHE_REFRESH));
                    }
                    if (_currentVersion == null ||
                                _currentVersion.getSysViewPrivilegesVersion() !=
                                    newVersion.getSysViewPrivilegesVersion()) {
                        _executor.submit(_taskTable.get(STR_SYSVIEW_PRIVILEGES_CACHE_REFRESH));
                    }
                    // Recorded after the submits, so the next wait and comparisons start from this
                    // version.
                    _currentVersion = newVersion;
                    i++;
                }
            } catch (InterruptedException e) {
                if (_log.isDebugEnabled()) {
                    _log.debug("CacheUpdatesRunner thread is interrupted");
                }
            } catch (Exception e) {
                if (_log.isDebugEnabled()) {
                    _log.debug("Error encountered while getting for update from Authorization Service server side" +
                            e.getCause());
                }
            }
        }
    }
    /**
     * Read by the permissions task on pool threads. Setting it before init makes the first full
     * fetch call notifyInitComplete.
     */
    public void setClientCacheListener(ClientCacheListener listener) {
        _listener = listener;
    }

    /**
     * Builds one entry per document with its entry count, followed by each principal's name and
     * role ids. A null list is shown as 0 entries with no principals.
     */
    private String formatTraceMsg(Map<String, AccessControl[]> cacheUpdateListenerPermissions) {
        StringBuilder sb = new StringBuilder();
        for (String id : cacheUpdateListenerPermissions.keySet()) {
            AccessControl[] acl = cacheUpdateListenerPermissions.get(id);
            int aclSize = (acl == null ? 0 : acl.length);
            sb.append("DocId: " + id + " has " + aclSize + " AccessControl entries: ");
            if (aclSize > 0) {
                for (int i = 0; i < acl.length; i++) {
                    sb.append("\n  Principal: " + acl[i].getPrincipal().getName() + " has role ids:");
                    long[] roles = acl[i].getRoles();
                    for (long roleId : roles) {
                        sb.append(" " + roleId);
                    }
                }
            }
        }
        return sb.toString();
    }
}
