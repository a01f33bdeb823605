package com.vmware.cis.authorization.impl.provider;

import com.vmware.cis.authorization.impl.AuthCache;
import com.vmware.cis.authorization.impl.AuthInfo;
import com.vmware.cis.authorization.impl.AuthInfoDetailsProvider;
import com.vmware.cis.authorization.impl.InvalidationCallback;
import com.vmware.cis.authorization.impl.ProviderInfo;
import com.vmware.cis.authorization.impl.RuntimePrivilegeCache;
import com.vmware.cis.authorization.impl.SysViewPrivilegeDetailsProvider;
import com.vmware.cis.authorization.impl.UserPrivilegeData;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.util.AclConstants;
import com.vmware.cis.core.util.GenerationalCache;
import com.vmware.vim.query.core.AuthFilterInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The auth info of objects (parents, owning object, provider, owner) and the registered providers,
 * held in memory and keyed by encoded object id. It answers parent chains, hands out the changes
 * since a version, and keeps the users with an implied System.View privilege on objects. The
 * global permissions document is always there, as the root of every chain. Each change is told to
 * the invalidation callback and to the listeners.
 */
public class InMemoryAuthCache implements AuthCache, AuthInfoDetailsProvider,
      SysViewPrivilegeDetailsProvider, RuntimePrivilegeCache {
   private final GenerationalCache<String, AuthInfo> _authInfos = new GenerationalCache<String, AuthInfo>();
   private final GenerationalCache<String, UserPrivilegeData> _sysView =
         new GenerationalCache<String, UserPrivilegeData>();
   private final List<ProviderInfo> _providers = new CopyOnWriteArrayList<ProviderInfo>();
   private final List<AuthCacheChangeListener> _listeners = new CopyOnWriteArrayList<AuthCacheChangeListener>();
   private volatile InvalidationCallback _callback;
   private volatile long _authInfoVersion;

   public InMemoryAuthCache() {
      AuthInfo global = new AuthInfo();
      global._id = AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED;
      global._resolvedId = global._id;
      _authInfos.put(global._id, global);
   }

   public void init() {
   }

   public void shutdown() {
      _listeners.clear();
   }

   /**
    * Adds or replaces the auth info of the object it names.
    */
   @SuppressWarnings("unchecked")
   public void putAuthInfo(AuthInfo info) {
      List<String> oldChain = getParentChain(info.getId());
      _authInfos.put(info.getId(), info);
      synchronized (this) {
         _authInfoVersion++;
      }
      List<String> newChain = getParentChain(info.getId());
      for (AuthCacheChangeListener listener : _listeners) {
         listener.notifyListener(info.getId(), info, oldChain, newChain);
      }
      invalidate(info.getId());
   }

   public void addProvider(ProviderInfo provider) {
      _providers.add(provider);
   }

   /** Counts the changes of the auth info. */
   public long getAuthInfoVersion() {
      return _authInfoVersion;
   }

   /** Counts the changes of the implied System.View privileges: none are made here. */
   public long getSysViewPrivilegesVersion() {
      return 0;
   }

   private void invalidate(String objectId) {
      InvalidationCallback callback = _callback;
      if (callback != null) {
         callback.invalidate(objectId);
      }
   }

   private AuthInfo live(String objectId) {
      AuthInfo info = _authInfos.get(objectId);
      return info == null || info.isDeleted() ? null : info;
   }

   @Override
   public String getAuthObject(String docId) {
      AuthInfo info = live(docId);
      return info == null ? null : info.getResolvedId();
   }

   @Override
   public List<String> getParentChain(String docId) {
      return chain(docId, false);
   }

   @Override
   public List<String> getAltParentChain(String docId) {
      return chain(docId, true);
   }

   /**
    * The parents above the object, starting with the alternate parent if asked; null when the
    * object is unknown. A repeated parent ends the chain.
    */
   private List<String> chain(String docId, boolean alt) {
      AuthInfo info = live(docId);
      if (info == null) {
         return null;
      }
      List<String> chain = new ArrayList<String>();
      String parent = alt ? info.getAltParent() : info.getParent();
      while (parent != null && !chain.contains(parent) && !parent.equals(docId)) {
         chain.add(parent);
         info = live(parent);
         parent = info == null ? null : info.getParent();
      }
      return chain;
   }

   @Override
   public boolean isDescendantOf(String docId, Set<String> ancestors) {
      Set<String> all = new HashSet<String>();
      for (List<String> chain : Arrays.asList(chain(docId, false), chain(docId, true))) {
         if (chain != null) {
            all.addAll(chain);
         }
      }
      all.retainAll(ancestors);
      return !all.isEmpty();
   }

   @Override
   public Collection<ProviderInfo> getAllProviderInfo() {
      return Collections.unmodifiableList(_providers);
   }

   @Override
   public AuthFilterInfo getAuthFilterInfo(String docId) {
      AuthInfo info = _authInfos.get(docId);
      if (info == null) {
         return null;
      }
      return new AuthFilterInfo(info.isDeleted(), info.getProduct(), info.getRootElemNamespace(),
            info.getRootElemLocalName(), info.getOwner(), info.getProviderUuid(), info.getParent(),
            info.getAltParent());
   }

   @Override
   public void setInvalidationCallback(InvalidationCallback callback) {
      _callback = callback;
   }

   @Override
   public void addListener(AuthCacheChangeListener listener) {
      _listeners.add(listener);
   }

   @Override
   public GenerationalCache.Update<String, AuthInfo> getAuthInfos(String fromVersion) {
      return _authInfos.getUpdates(fromVersion);
   }

   @Override
   public GenerationalCache.Update<String, UserPrivilegeData> getImpliedSystemViewPrivilege(String fromVersion) {
      return _sysView.getUpdates(fromVersion);
   }

   @Override
   public boolean hasPrivilege(String objectId, Principal user, String privId) {
      UserPrivilegeData users = _sysView.get(objectId);
      return "System.View".equals(privId) && users != null && users.containsUser(user);
   }

   @Override
   public void addListener(ChangeListener listener) {
      // The implied System.View privileges do not change here, so there is nothing to tell.
   }
}
