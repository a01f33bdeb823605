/*
 * Keeps a local map of key-value entries mirrored from a remote key-value Manager, and fills it
 * only through subscriptions. Every read, write, delete and query calls the server through a
 * BlockingFuture and blocks on it. When the affected key matches a registered subscription, the
 * cache then polls that subscription's change set, which updates the map and notifies that
 * subscription's ChangeHandler. Creating a subscription registers it, drains pending changes, then
 * schedules a SubscriptionWorkItem that re-polls changes and conflicts on a shared thread pool.
 * setServerManager and setValueMarshaller must be called before any server operation, since both
 * fields are used without null checks.
 */
package com.vmware.vim.query.client.kv.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.vmware.cis.core.util.ImmutableUtils;
import com.vmware.cis.kv.client.ChangeHandler;
import com.vmware.cis.kv.client.ClientCache;
import com.vmware.cis.kv.client.ClientConflictResolution;
import com.vmware.cis.kv.client.ClientDeleteSpec;
import com.vmware.cis.kv.client.ClientEntry;
import com.vmware.cis.kv.client.ClientPutSpec;
import com.vmware.cis.kv.client.ClientValue;
import com.vmware.cis.kv.client.ValueMarshaller;
import com.vmware.cis.kv.client.exception.AlreadyExistsException;
import com.vmware.cis.kv.client.exception.InvalidPatternException;
import com.vmware.cis.kv.client.exception.KVException;
import com.vmware.cis.kv.client.exception.NotFoundException;
import com.vmware.cis.kv.client.exception.OptimisticLockingException;
import com.vmware.vim.binding.cis.kv.Change;
import com.vmware.vim.binding.cis.kv.ChangeSet;
import com.vmware.vim.binding.cis.kv.Conflict;
import com.vmware.vim.binding.cis.kv.ConflictSet;
import com.vmware.vim.binding.cis.kv.DeleteSpec;
import com.vmware.vim.binding.cis.kv.Entry;
import com.vmware.vim.binding.cis.kv.Manager;
import com.vmware.vim.binding.cis.kv.MultiDeleteSpec;
import com.vmware.vim.binding.cis.kv.MultiPutSpec;
import com.vmware.vim.binding.cis.kv.OptionalValue;
import com.vmware.vim.binding.cis.kv.PutSpec;
import com.vmware.vim.binding.cis.kv.SearchClause;
import com.vmware.vim.binding.cis.kv.fault.AlreadyExistsFault;
import com.vmware.vim.binding.cis.kv.fault.InvalidPatternFault;
import com.vmware.vim.binding.cis.kv.fault.NotFoundFault;
import com.vmware.vim.binding.cis.kv.fault.OptimisticLockingFault;
import com.vmware.vim.binding.cis.kv.fault.SubscriptionClosedFault;
import com.vmware.vim.binding.impl.cis.kv.ConflictResolutionImpl;
import com.vmware.vim.binding.impl.cis.kv.MultiDeleteSpecImpl;
import com.vmware.vim.binding.impl.cis.kv.MultiPutSpecImpl;
import com.vmware.vim.binding.impl.cis.kv.SearchClauseImpl;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves one provider name: every server call passes _provider, so one instance never sees another
 * provider's keys.
 */
public class ClientCacheImpl implements ClientCache {

   /**
    * No-op handler given to the deprecated load methods, so their subscriptions fill _map without
    * notifying anyone.
    */
   private static final ChangeHandler DUMMY_HANDLER = new ChangeHandler() {

      @Override
      public void onPut(String key, ClientValue oldCacheValue, ClientValue newValue) {
      }

      @Override
      public void onError(String subID, Throwable throwable, boolean isSubscriptionInvalid) {
      }

      @Override
      public void onDelete(String key, ClientValue oldCacheValue) {
      }

      @Override
      public void onConflict(String key, ClientValue currentValue, List<ClientValue> conflicts) {
      }
   };

   private static final Log _log = LogFactory.getLog(ClientCacheImpl.class);

   /**
    * Milliseconds between background polls of one subscription; close also uses it as its shutdown
    * wait.
    */
   private static final int DEFAULT_SUB_DELAY_MS = 1000;
   /**
    * Read only once, when _executor is built during field initialisation, so it fixes the pool's
    * thread count at 5.
    */
   private static final int DEFAULT_MAX_CONCURRENT_SUBSCRIPTIONS = 5;

   private Manager _serverManager;
   /**
    * Subscription id to its key matcher and handler; concurrent because pool threads remove
    * entries while callers add and scan them.
    */
   private final ConcurrentHashMap<String, SubscriptionDetails> _subMap = new ConcurrentHashMap<String, SubscriptionDetails>();
   /**
    * Written only by handleServerChanges (put or remove per change) and cleared by close; all
    * subscriptions share this one map.
    */
   private ConcurrentMap<String, ClientValue> _map;
   private int _subscriptionDelay = DEFAULT_SUB_DELAY_MS;
   private int _maxConcurrentSubscriptions = DEFAULT_MAX_CONCURRENT_SUBSCRIPTIONS;
   /**
    * One pool runs the self-rescheduling poll items of every subscription.
    */
   private final ScheduledExecutorService _executor =
         Executors.newScheduledThreadPool(_maxConcurrentSubscriptions);

   /**
    * Sent with each server call and used in the message of NotFoundException built from a
    * NotFoundFault.
    */
   private final String _provider;

   /**
    * Converts values in both directions through ConversionHelper.
    */
   private ValueMarshaller _vm;

   /**
    * Starts with an empty map and the default delay; the server manager and marshaller are
    * supplied later through setters.
    */
   public ClientCacheImpl(String provider) {
      _provider = provider;
      _map = new ConcurrentHashMap<String, ClientValue>();
   }

   /**
    * Affects only polls scheduled after the call, since each SubscriptionWorkItem reads the field
    * when it reschedules.
    */
   public void setSubscriptionDelayMs(int delayMs) {
      _subscriptionDelay = delayMs;
   }

   public void setServerManager(Manager serverManager) {
      _serverManager = serverManager;
   }

   public void setValueMarshaller(ValueMarshaller vm) {
      _vm = vm;
   }

   /**
    * Does nothing: the map only changes through subscription polls.
    */
   @Override
   @Deprecated
   public void setAutoUpdateCache(boolean autoUpdate) {
   }

   /**
    * Turns the keys into a list subscription with a random UUID id and the no-op handler; the id
    * is not returned to the caller.
    */
   @Override
   @Deprecated
   public void loadKeys(String[] keys) throws KVException {
      _log.warn("loadKeys nethod is deprecated. Use subscription to load keys.");
      String subId = UUID.randomUUID().toString();
      subscribeByList(subId, DUMMY_HANDLER, keys);
   }

   /**
    * Same as loadKeys but with a prefix subscription under a random UUID id.
    */
   @Override
   @Deprecated
   public void loadKeysByPrefix(String keyPrefix) throws KVException {
      _log.warn("loadKeysByPrefix nethod is deprecated. Use subscription to load keys.");
      String subId = UUID.randomUUID().toString();
      subscribeByPrefix(subId, DUMMY_HANDLER, keyPrefix);
   }

   /**
    * Read-only live view, so later polls show through it without another call.
    */
   @Override
   public Map<String, ClientValue> getCache() {
      return Collections.unmodifiableMap(_map);
   }

   @Override
   @Deprecated
   public ClientValue get(String key, boolean checkServer) throws KVException {
      // checkServer is ignored; the value is always read from the server.
      return get(key);
   }

   /**
    * Always a server round trip; refreshing matching subscriptions is a side effect done in
    * getServerValue.
    */
   @Override
   public ClientValue get(String key) throws KVException {
      return getServerValue(key);
   }

   /**
    * Linear scan over every subscription, stopping at the first whose matcher accepts the key.
    */
   private boolean isSubscribedToKey(String key) {
      for (SubscriptionDetails subscriptionDetails : _subMap.values()) {
         if (subscriptionDetails._func.isPartOfSubscription(key)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Lazy filtered view: the predicate runs during iteration, so it reflects _subMap as it is when
    * iterated, not when this method is called.
    */
   private Collection<Map.Entry<String, SubscriptionDetails>> getSubscribedToKey(final String key) {
      return Collections2.filter(_subMap.entrySet(),
            new Predicate<Map.Entry<String, SubscriptionDetails>>() {

               @Override
               public boolean apply(Map.Entry<String, SubscriptionDetails> entry) {
                  return entry.getValue()._func.isPartOfSubscription(key);
               }
            });
   }

   /**
    * Returns only key names and leaves _map alone; a null or empty server result becomes a new
    * mutable ArrayList, otherwise a fixed-size Arrays.asList view of the array.
    */
   @Override
   public List<String> queryServerKeys(SearchClause sc) throws KVException {
      BlockingFuture<String[]> future = new BlockingFuture<String[]>();
      _serverManager.findKeys(_provider, sc, future);
      try {
         String[] keys = future.get();
         if (keys == null || keys.length == 0) {
            return new ArrayList<String>();
         }
         return Arrays.asList(keys);
      }
      catch (ExecutionException e) {
         // handleServerException always throws, so the cast only makes the return statement
         // compile.
         return (List<String>) handleServerException(e);
      }
      catch (InterruptedException e) {
         throw new KVException(e);
      }
   }

   /**
    * Builds a prefix-only SearchClause and runs queryServerKeys, so the keys come from the server,
    * not from _map.
    */
   @Override
   @Deprecated
   public List<String> queryClientKeys(String keyPrefix) throws KVException {
      SearchClause sc = new SearchClauseImpl();
      sc.setKeyPrefix(keyPrefix);
      return queryServerKeys(sc);
   }

   /**
    * Returns server entries and, via runQueryOnServer, polls every subscription matching a
    * returned key.
    */
   @Override
   public List<ClientEntry> queryServer(SearchClause sc) throws KVException {
      return runQueryOnServer(sc);
   }

   @Override
   @Deprecated
   public List<ClientEntry> queryClient(String keyPrefix) throws KVException {
      // Also answered by the server; see runQueryOnClient.
      return runQueryOnClient(keyPrefix);
   }

   /**
    * Null spec, key or value fails with IllegalArgumentException before any server call.
    */
   @Override
   public ClientValue put(ClientPutSpec update) throws KVException {
      Preconditions.checkArgument(update != null, "create or update key is required");
      Preconditions.checkArgument(update.getKey() != null, "create or update key is required");
      Preconditions.checkArgument(update.getValue() != null, "create or update value is required");

      BlockingFuture<Change> bf = new BlockingFuture<Change>();
      PutSpec ps = ConversionHelper.getPutSpec(_vm, update);
      _serverManager.put(_provider, ps, bf);
      ClientValue newValue = null;
      try {
         Change c = bf.get();
         // The result comes from the server's Change, not from _map; the map is refreshed only
         // when a subscription covers the key.
         newValue = ConversionHelper.getClientValue(_vm, c.getValue());
         if (isSubscribedToKey(update.getKey())) {
            // modifyCache uses only the change's key: it polls the matching subscriptions, so _map
            // and handlers are updated from the subscription's own change set.
            modifyCache(c);
         }
      }
      catch (ExecutionException e) {
         handleServerException(e);
      }
      catch (InterruptedException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e);
         }
         throw new KVException(e);
      }
      return newValue;
   }

   /**
    * Copies the arguments into a ClientPutSpecImpl and discards the returned value.
    */
   @Override
   @Deprecated
   public void put(String key, Object value, String opID, long expectedGeneration, String expectedLastWriter) throws KVException {
      ClientPutSpecImpl cps = new ClientPutSpecImpl();
      cps.setKey(key);
      cps.setValue(value);
      cps.setOpID(opID);
      cps.setExpectedGeneration(expectedGeneration);
      cps.setExpectedLastWriter(expectedLastWriter);
      put(cps);
   }

   /**
    * Plain put with no opID or expected generation/writer set on the spec.
    */
   @Override
   public ClientValue put(String key, Object value) throws KVException {
      ClientPutSpecImpl cps = new ClientPutSpecImpl();
      cps.setKey(key);
      cps.setValue(value);
      return put(cps);
   }

   /**
    * Checks the whole array before anything is sent, so one bad element rejects the batch with
    * IllegalArgumentException.
    */
   private void validatePutSpec(ClientPutSpec[] update) {
      Preconditions.checkArgument(update != null && update.length > 0, "PutSpec array is required");
      for (ClientPutSpec upd : update) {
         Preconditions.checkArgument(upd != null, "PutSpec is required");
         Preconditions.checkArgument(upd.getKey() != null, "Key is required");
         Preconditions.checkArgument(upd.getValue() != null, "Value is required");
      }
   }

   /**
    * All specs go into a single BatchPutSpec for this provider; the returned list follows the
    * order of the server's changes.
    */
   @Override
   public List<ClientValue> batchPut(ClientPutSpec[] update) throws KVException {
      validatePutSpec(update);
      BlockingFuture<ChangeSet> bf = new BlockingFuture<ChangeSet>();
      MultiPutSpecImpl mps = new MultiPutSpecImpl();
      mps.setBatchPutSpec(new MultiPutSpec.BatchPutSpec[] {ConversionHelper.createBatchPutSpec(update, _vm, _provider)});
      _serverManager.batchPut(mps, bf);
      try {
         ChangeSet c = bf.get();
         List<ClientValue> ret = new LinkedList<ClientValue>();
         Change[] changes = c.getChanges();
         if (changes != null) {
            for (Change ca : changes) {
               ret.add(ConversionHelper.getClientValue(_vm, ca.getValue()));
            }
         }
         // Called without a subscription check, but modifyCacheInternal polls only subscriptions
         // matching the changed keys, so unsubscribed keys cause no server polls.
         modifyCache(c);
         return ret;
      }
      catch (ExecutionException e) {
         handleServerException(e);
      }
      catch (InterruptedException e) {
         throw new KVException(e);
      }

      return null;
   }

   /**
    * A null Change from the server is tolerated: null is returned and no subscription is polled.
    */
   @Override
   public ClientValue delete(ClientDeleteSpec deleteSpec) throws KVException {
      Preconditions.checkArgument(deleteSpec != null, "deleteSpec is required");
      Preconditions.checkArgument(deleteSpec.getKey() != null, "key is required");
      BlockingFuture<Change> bf = new BlockingFuture<Change>();
      DeleteSpec ps = ConversionHelper.getDeleteSpec(deleteSpec);
      _serverManager.delete(_provider, ps, bf);
      ClientValue newValue = null;
      try {
         Change c = bf.get();
         if (c != null) {
            // Returns the value carried by the delete's Change as converted by the marshaller.
            newValue = ConversionHelper.getClientValue(_vm, c.getValue());
            if (isSubscribedToKey(deleteSpec.getKey())) {
               modifyCache(c);
            }
         }
      }
      catch (ExecutionException e) {
         handleServerException(e);
      }
      catch (InterruptedException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e);
         }
         throw new KVException(e);
      }
      return newValue;
   }

   /**
    * Copies the arguments into a ClientDeleteSpecImpl and discards the returned value.
    */
   @Override
   @Deprecated
   public void delete(String key, String opID, long expectedGeneration, String expectedLastWriter) throws KVException {
      ClientDeleteSpecImpl cds = new ClientDeleteSpecImpl();
      cds.setKey(key);
      cds.setOpID(opID);
      cds.setExpectedGeneration(expectedGeneration);
      cds.setExpectedLastWriter(expectedLastWriter);
      delete(cds);
   }

   /**
    * Plain delete with no opID or expectations set.
    */
   @Override
   public ClientValue delete(String key) throws KVException {
      ClientDeleteSpecImpl cds = new ClientDeleteSpecImpl();
      cds.setKey(key);
      return delete(cds);
   }

   /**
    * Rejects a null or empty array and any null element or key before the server is called.
    */
   private void validateDeleteSpec(ClientDeleteSpec[] deleteSpec) {
      Preconditions.checkArgument(deleteSpec != null && deleteSpec.length > 0, "DeleteSpec is required");
      for (ClientDeleteSpec ds : deleteSpec) {
         Preconditions.checkArgument(ds != null, "ClientDeleteSpec is required");
         Preconditions.checkArgument(ds.getKey() != null, "Key is required");
      }
   }

   /**
    * Same flow as batchPut: one BatchDeleteSpec, values in server change order, then matching
    * subscriptions polled.
    */
   @Override
   public List<ClientValue> batchDelete(ClientDeleteSpec[] deleteSpec) throws KVException {
      validateDeleteSpec(deleteSpec);
      BlockingFuture<ChangeSet> bf = new BlockingFuture<ChangeSet>();
      MultiDeleteSpecImpl mds = new MultiDeleteSpecImpl();
      mds.setBatchDeleteSpec(new MultiDeleteSpec.BatchDeleteSpec[] {ConversionHelper.createBatchDeleteSpec(deleteSpec, _provider)});
      _serverManager.batchDelete(mds, bf);
      try {
         ChangeSet c = bf.get();
         List<ClientValue> ret = new LinkedList<ClientValue>();
         Change[] changes = c.getChanges();
         if (changes != null) {
            for (Change ca : changes) {
               ret.add(ConversionHelper.getClientValue(_vm, ca.getValue()));
            }
         }
         modifyCache(c);
         return ret;
      }
      catch (ExecutionException e) {
         handleServerException(e);
      }
      catch (InterruptedException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e);
         }
         throw new KVException(e);
      }
      return null;
   }

   /**
    * A null or empty array or any null key fails with IllegalArgumentException.
    */
   private void validateSubscribeListKeys(String[] keys) {
      Preconditions.checkArgument(keys != null && keys.length > 0, "Keys are required");
      for (String k : keys) {
         Preconditions.checkArgument(k != null, "Key  can not be null");
      }
   }

   /**
    * The matcher is a HashSet copy of the keys, built before registration, so duplicate keys
    * collapse and later edits to the caller's array do not change matching.
    */
   @Override
   public void subscribeByList(final String subscriptionID, ChangeHandler handler, final String[] keys) throws KVException {
      Preconditions.checkArgument(subscriptionID != null && !subscriptionID.trim().isEmpty(),
                                  "subscriptionID is required and be unique");
      Preconditions.checkArgument(handler != null, "handler is required");
      validateSubscribeListKeys(keys);
      internalCreateSubscription(subscriptionID, handler, new RegsiterSubscriptionFunc() {

         @Override
         public void register(BlockingFuture<ChangeSet> bf) {
            _serverManager.registerSubscriptionByList(subscriptionID, _provider,
                                                      keys, bf);
         }

         @Override
         public IsSubscriptionKeyFunction getKeyListSubscription() {
            return new KeyListSubscription(new HashSet<String>(Arrays.asList(keys)));
         }
      });
   }

   /**
    * The prefix becomes a regex through getPattern; an empty prefix gives ".*", which matches
    * every key.
    */
   @Override
   public void subscribeByPrefix(final String subscriptionID, ChangeHandler handler, final String keyPrefix) throws KVException {
      Preconditions.checkArgument(subscriptionID != null && !subscriptionID.trim().isEmpty(),
                                  "subscriptionID is required and be unique");
      Preconditions.checkArgument(handler != null, "handler is required");
      Preconditions.checkArgument(keyPrefix != null, "keyPrefix is required");

      internalCreateSubscription(subscriptionID, handler, new RegsiterSubscriptionFunc() {

         @Override
         public void register(BlockingFuture<ChangeSet> bf) {
            _serverManager.registerSubscriptionByPrefix(subscriptionID, _provider, keyPrefix, bf);
         }

         @Override
         public IsSubscriptionKeyFunction getKeyListSubscription() {
            return new PrefixSubscription(keyPrefix);
         }
      });
   }

   /**
    * Removes the local entry first, so a queued poll item stops rescheduling and
    * modifyCacheInternal skips it even if the server call then fails; values already in _map stay
    * there.
    */
   @Override
   public void cancelSubscription(String subscriptionID) throws KVException {
      Preconditions.checkArgument(subscriptionID != null && !subscriptionID.trim().isEmpty(),
                                  "subscriptionID is required");
      _subMap.remove(subscriptionID);
      BlockingFuture<Void> f = new BlockingFuture<Void>();
      _serverManager.deleteSubscription(subscriptionID, f);
      try {
         f.get();
      }
      catch (ExecutionException e) {
         handleServerException(e);
      }
      catch (InterruptedException e) {
         throw new KVException(e);
      }
   }

   /**
    * The key used for the local refresh comes from ccr, not from the converted resolution.
    */
   @Override
   public void resolveConflict(ClientConflictResolution ccr) throws KVException {
      ConflictResolutionImpl cr = ConversionHelper.getConflictResolution(ccr, _vm);
      resolveConflictInt(ccr.getKey(), cr);
   }

   /**
    * Sets only the key and the marshalled corrected value on the resolution.
    */
   @Override
   public void resolveConflict(String key, Object value) throws KVException {
      ConflictResolutionImpl cr = new ConflictResolutionImpl();
      cr.setKey(key);
      cr.setCorrectedValue(ConversionHelper.getServerValue(_vm, value));
      resolveConflictInt(key, cr);
   }

   /**
    * After the server applies the resolution, subscriptions covering the key are polled so _map
    * and handlers see the corrected value.
    */
   private void resolveConflictInt(String key, ConflictResolutionImpl cr) throws KVException {
      BlockingFuture<Change> bfchange = new BlockingFuture<Change>();
      _serverManager.resolveConflict(_provider, cr, bfchange);
      try {
         Change change = bfchange.get();
         if (isSubscribedToKey(key)) {
            modifyCache(change);
         }
      }
      catch (ExecutionException e) {
         handleServerException(e);
      }
      catch (InterruptedException e) {
         if (_log.isErrorEnabled()) {
            _log.error("Interrupted:", e);
         }
         throw new KVException(e);
      }
   }

   @SuppressWarnings("unchecked")
   private ClientValue getServerValue(String key) throws KVException {
      BlockingFuture<OptionalValue[]> future = new BlockingFuture<OptionalValue[]>();
      // Asks for a single key; any result length other than one is reported as NotFoundException
      // for that key.
      _serverManager.get(_provider, new String[] {key}, future);
      try {
         OptionalValue[] v = future.get();
         if (v.length != 1) {
            // Thrown inside the try but not an ExecutionException, so it reaches the caller
            // unchanged.
            throw new NotFoundException(key);
         }
         ClientValue result = ConversionHelper.getClientValue(_vm, v[0].getValue());
         if (isSubscribedToKey(key)) {
            // Polls the subscriptions covering the key rather than writing result into _map.
            modifyCacheInternal(Collections.singletonList(key));
         }
         return result;
      }
      catch (ExecutionException e) {
         return (ClientValue) handleServerException(e);
      }
      catch (InterruptedException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e);
         }
         throw new KVException(e);
      }
   }

   /**
    * putIfAbsent keeps ids unique: a repeated id throws AlreadyExistsException before anything is
    * sent to the server.
    */
   private void internalCreateSubscription(String subscriptionID,
                                           ChangeHandler handler,
                                           RegsiterSubscriptionFunc func) throws KVException {
      Preconditions.checkArgument(subscriptionID != null && !subscriptionID.trim().isEmpty(),
                                  "subscriptionID is required");
      SubscriptionDetails subscriptionDetails = new SubscriptionDetails(func.getKeyListSubscription(),
                                                                        handler);
      if (_subMap.putIfAbsent(subscriptionID, subscriptionDetails) != null) {
         throw new AlreadyExistsException(subscriptionID);
      }
      // Holding the details' lock makes the initial load finish before a concurrent
      // modifyCacheInternal can poll the same subscription.
      synchronized (subscriptionDetails) {
         // Get the initial values
         BlockingFuture<ChangeSet> bf = new BlockingFuture<ChangeSet>();
         func.register(bf);
         // If registration fails with NotFoundFault or SubscriptionClosedFault, the entry is
         // removed here, and the SubscriptionWorkItem constructor then throws
         // IllegalStateException.
         handleServerChanges(subscriptionID, bf, subscriptionDetails);
         SubscriptionWorkItem swi = new SubscriptionWorkItem(subscriptionID);
         // Drains backlog: for example, polls returning 3, then 2, then 0 changes stop the loop;
         // -1, after removal of the subscription, also stops it.
         while (swi.callInternal(false) > 0) {
            // Keep checking for changes until there are no more changes and then schedule the callback
            continue;
         }
         // The first background poll runs one delay later; if the subscription is already gone,
         // that poll returns -1 without rescheduling.
         swi.schedule();
      }
   }

   /**
    * A null varargs array is ignored; otherwise the keys are handed on as a list.
    */
   void modifyCache(Change... changes) {
      if (changes == null) {
         return;
      }
      modifyCache(Arrays.asList(changes));
   }

   /**
    * Only the keys of the changes are kept; the values are not used, because the refresh comes
    * from polling subscriptions.
    */
   void modifyCache(List<Change> changes) {
      modifyCacheInternal(ImmutableUtils.tranformCollection(changes,
                                                            new ImmutableUtils.TransformFunc<Change, String>() {

                                                               @Override
                                                               public String apply(Change from) {
                                                                  return from.getKey();
                                                               }
                                                            }));
   }

   /**
    * For each key, polls every subscription that matches it; processedSubId limits each
    * subscription to one poll per call, e.g. keys a.1 and a.2 under prefix "a." give one
    * checkSubscription.
    */
   void modifyCacheInternal(Collection<String> keys) {
      Set<String> processedSubId = new HashSet<String>();
      for (String key : keys) {
         Collection<Map.Entry<String, SubscriptionDetails>> list = getSubscribedToKey(key);
         Iterator<Map.Entry<String, SubscriptionDetails>> iterator = list.iterator();
         while (iterator.hasNext()) {
            Map.Entry<String, SubscriptionDetails> entry = iterator.next();
            String subId = entry.getKey();
            if (processedSubId.contains(subId)) {
               continue;
            }
            SubscriptionDetails subscriptionDetails = entry.getValue();
            // Same lock as the background poll, so a change set is never processed twice at once
            // for one subscription.
            synchronized (subscriptionDetails) {
               BlockingFuture<ChangeSet> future = new BlockingFuture<ChangeSet>();
               _serverManager.checkSubscription(subId, future);
               handleServerChanges(subId, future, subscriptionDetails);
            }
            processedSubId.add(subId);
         }
      }
   }

   /**
    * A change set with no changes array triggers no polling.
    */
   private void modifyCache(ChangeSet changeset) {
      Change[] changes = changeset.getChanges();
      if (changes == null) {
         return;
      }
      modifyCache(changes);
   }

   /**
    * Waits at most one poll delay for running tasks, then empties _map; _subMap entries stay. If
    * interrupted while waiting, it throws before _map is cleared.
    */
   public void close() {
      if (_log.isInfoEnabled()) {
         _log.info("Shutting down client cache: " + _provider);
      }
      _executor.shutdown();
      try {
         _executor.awaitTermination(_subscriptionDelay, TimeUnit.MILLISECONDS);
      }
      catch (InterruptedException e) {
         throw new RuntimeException("ClientCache interrupted during closing procedure", e);
      }
      _map.clear();
   }

   /**
    * One poll for one subscription; after each run it schedules itself again, and the chain ends
    * once its id is no longer in _subMap.
    */
   private class SubscriptionWorkItem implements Callable<Integer> {

      private final String _subID;
      private final SubscriptionDetails _subscriptionDetails;

      /**
       * Captures the details when created, so later polls lock and notify this object even after
       * the map changes.
       */
      SubscriptionWorkItem(String subID) {
         _subID = subID;
         _subscriptionDetails = _subMap.get(_subID);
         if (_subscriptionDetails == null) {
            throw new IllegalStateException("Cannot locate subscription in map");
         }
      }

      @Override
      public Integer call() {
         return callInternal(true);
      }

      /**
       * Returns -1 when the subscription is gone, otherwise the number of changes in the polled
       * set (0 for none or for a failed call).
       */
      private Integer callInternal(boolean schedule) {
         if (!_subMap.containsKey(_subID)) {
            return -1;
         }
         int result;
         synchronized (_subscriptionDetails) {
            BlockingFuture<ChangeSet> future = new BlockingFuture<ChangeSet>();
            _serverManager.checkSubscription(_subID, future);
            result = handleServerChanges(_subID, future, _subscriptionDetails);
            // Conflicts are fetched under the same lock, right after the change set.
            handleConflictUpdates();
         }
         // Checked again because a failed poll may have just removed the subscription; then no
         // further run is queued.
         if (schedule && _subMap.containsKey(_subID)) {
            schedule();
         }
         return result;
      }

      private void schedule() {
         _executor.schedule(this, _subscriptionDelay, TimeUnit.MILLISECONDS);
      }

      /**
       * Each conflict goes to onConflict with the converted current value and list of conflicting
       * values; a null set means the failure was already passed to onError.
       */
      private void handleConflictUpdates() {
         BlockingFuture<ConflictSet> bfcs = new BlockingFuture<ConflictSet>();
         _serverManager.getConflictSet(_provider, _subID, bfcs);
         ConflictSet cs = getSubscriptionCallResult(_subID, bfcs, _subscriptionDetails);
         if (cs == null) {
            return;
         }
         Conflict[] conflicts = cs.getConflicts();
         if (conflicts != null) {
            for (Conflict conflict : conflicts) {
               _subscriptionDetails._changeHandler
                     .onConflict(conflict.getKey(),
                                 ConversionHelper.getClientValue(_vm, conflict.getCurrentValue()),
                                 ConversionHelper.getClientValues(_vm, conflict.getConflictValues()));
            }
         }
      }
   }

   /**
    * Two phases: every change is applied to _map first, then the handler is called, so callbacks
    * see the map after the whole set is applied.
    */
   private int handleServerChanges(String subId,
                                   BlockingFuture<ChangeSet> future,
                                   SubscriptionDetails subscriptionDetails) {
      ChangeSet changes = getSubscriptionCallResult(subId, future, subscriptionDetails);
      if (changes == null || changes.getChanges() == null
          || changes.getChanges().length == 0) {
         return 0;
      }
      else {// Got new changes, process them
         List<Object[]> notifications = new ArrayList<Object[]>();
         for (Change change : changes.getChanges()) {
            if (_log.isDebugEnabled()) {
               _log.debug("Got change from server:" + change);
            }
            // Notice layout: key, change type, new value, old value.
            Object[] notice = new Object[4];
            notice[0] = change.getKey();
            notice[1] = change.getChangeType();
            if (change.getChangeType().equals(Change.ChangeType.PUT)) {
               ClientValue newValue = ConversionHelper.getClientValue(_vm, change.getValue());
               // The old value may have been written by another subscription, since _map is
               // shared.
               ClientValue oldValue = _map.put(change.getKey(), newValue);
               notice[2] = newValue;
               notice[3] = oldValue;
               notifications.add(notice);
            }
            else if (change.getChangeType().equals(Change.ChangeType.DELETE)) {
               // Deleting a key not in _map produces no notice, so onDelete fires only for keys
               // that were cached.
               ClientValue oldValue = _map.remove(change.getKey());
               if (oldValue != null) {
                  notice[3] = oldValue;
                  notifications.add(notice);
               }
            }
         }
         if (!notifications.isEmpty()) {
            for (Object[] notice : notifications) {
               if (notice[1] == Change.ChangeType.PUT) {
                  // onPut receives the old value before the new one, matching the handler's
                  // parameter order.
                  subscriptionDetails._changeHandler.onPut((String) notice[0], (ClientValue) notice[3],
                                                           (ClientValue) notice[2]);
               }
               else {
                  subscriptionDetails._changeHandler.onDelete((String) notice[0], (ClientValue) notice[3]);
               }
            }
         }
         // Counts every change received, including deletes that made no notice. Example: PUT x,
         // DELETE absent y, DELETE cached z calls onPut and onDelete once each and returns 3.
         return changes.getChanges().length;
      }
   }

   /**
    * Runs the prefix as a server-side search, not a scan of _map.
    */
   private List<ClientEntry> runQueryOnClient(String keyPrefix) throws KVException {
      SearchClause sc = new SearchClauseImpl();
      sc.setKeyPrefix(keyPrefix);
      return runQueryOnServer(sc);
   }

   /**
    * Escapes dots and appends ".*": "a.b" becomes "a\.b.*", matching "a.b" and "a.bc" but not
    * "axb".
    */
   private static Pattern getPattern(String keyPrefix) {
      String correctedPrefix = keyPrefix.replace(".", "\\.");
      correctedPrefix += ".*";
      return Pattern.compile(correctedPrefix);
   }

   private List<ClientEntry> runQueryOnServer(SearchClause sc) throws KVException {
      BlockingFuture<Entry[]> future = new BlockingFuture<Entry[]>();
      _serverManager.findKeyValues(_provider, sc, future);
      try {
         Entry[] entries = future.get();
         List<ClientEntry> result = ConversionHelper.getClientEntries(_vm, entries);
         // The returned entries are not written into _map directly; subscriptions matching their
         // keys are polled instead.
         modifyCacheInternal(ImmutableUtils.tranformCollection(result,
                                                               new ImmutableUtils.TransformFunc<ClientEntry, String>() {

                                                                  @Override
                                                                  public String apply(ClientEntry from) {return from.getKey();}
                                                               }));
         return result;
      }
      catch (ExecutionException e) {
         return (List<ClientEntry>) handleServerException(e);
      }
      catch (InterruptedException e) {
         throw new KVException(e);
      }
   }

   /**
    * Also serves as the lock that serialises polls of one subscription.
    */
   private static final class SubscriptionDetails {

      private final IsSubscriptionKeyFunction _func;
      private final ChangeHandler _changeHandler;

      /**
       * Both parts are required; a null func or handler throws IllegalArgumentException.
       */
      SubscriptionDetails(IsSubscriptionKeyFunction func, ChangeHandler changeHandler) {
         if (func == null || changeHandler == null) {
            throw new IllegalArgumentException();
         }

         this._func = func;
         this._changeHandler = changeHandler;
      }
   }

   /**
    * Decides whether a key belongs to a subscription; used to pick which subscriptions to poll.
    */
   private interface IsSubscriptionKeyFunction {

      boolean isPartOfSubscription(String key);
   }

   /**
    * Supplies the server registration call and the matching key test for one subscription kind.
    */
   private interface RegsiterSubscriptionFunc {

      void register(BlockingFuture<ChangeSet> bf);

      IsSubscriptionKeyFunction getKeyListSubscription();
   }

   /**
    * Requires a full-string match of the pattern built by getPattern.
    */
   private static final class PrefixSubscription implements IsSubscriptionKeyFunction {

      private final Pattern _pattern;

      public PrefixSubscription(String prefix) {
         _pattern = getPattern(prefix);
      }

      @Override
      public boolean isPartOfSubscription(String key) {
         return _pattern.matcher(key).matches();
      }
   }

   /**
    * Exact membership in the key set given at subscription time.
    */
   private static final class KeyListSubscription implements IsSubscriptionKeyFunction {

      private final Set<String> _keySet;

      public KeyListSubscription(Set<String> keySet) {
         _keySet = keySet;
      }

      @Override
      public boolean isPartOfSubscription(String key) {
         return _keySet.contains(key);
      }
   }

   /**
    * Always throws; the type parameter only lets callers write return handleServerException(e). A
    * NotFoundFault message names the provider, not the key; SecurityError becomes the unchecked
    * SecurityException; other causes are wrapped in KVException.
    */
   private <T> T handleServerException(ExecutionException e) throws KVException {
      if (_log.isErrorEnabled()) {
         _log.error(e);
      }
      Throwable cause = e.getCause();
      if (cause instanceof InvalidPatternFault) {
         throw new InvalidPatternException(cause);
      }
      else if (cause instanceof AlreadyExistsFault) {
         throw new AlreadyExistsException(cause);
      }
      else if (cause instanceof NotFoundFault) {
         throw new NotFoundException("Provider not found:" + _provider);
      }
      else if (cause instanceof OptimisticLockingFault) {
         throw new OptimisticLockingException(cause);
      }
      else if (cause instanceof SecurityError) {
         throw new SecurityException(cause);
      }
      throw new KVException(cause);
   }

   /**
    * This returns null on every failure. NotFoundFault, SubscriptionClosedFault and any unexpected
    * Throwable remove the subscription and call onError with false. Any other server fault keeps
    * the subscription and passes true. An interrupt is logged and the thread's interrupt status is
    * restored.
    */
   private <T> T getSubscriptionCallResult(String subId,
                                           BlockingFuture<T> future,
                                           SubscriptionDetails subscriptionDetails) {
      try {
         return future.get();
      }
      catch (ExecutionException e) {
         Throwable cause = e.getCause();
         // Close subscription
         if (cause instanceof NotFoundFault || cause instanceof SubscriptionClosedFault) {
            if (_log.isWarnEnabled()) {
               _log.warn("Auto-closing subscription due to exception talking to server:" + cause);
            }
            // Removing before onError means the handler already sees the subscription gone, and
            // the poll item does not reschedule.
            _subMap.remove(subId);
            subscriptionDetails._changeHandler.onError(subId, cause, false);
         }
         else {
            // Otherwise let the change handler deal with the error
            subscriptionDetails._changeHandler.onError(subId, cause, true);
         }
      }
      catch (InterruptedException e) {
         if (_log.isErrorEnabled()) {
            _log.error("Interrupted: ", e);
         }
         Thread.currentThread().interrupt();
      }
      catch (Throwable t) {
         // Also catches runtime exceptions and errors raised by future.get, treating them like a
         // closed subscription.
         if (_log.isErrorEnabled()) {
            _log.error("Unexpected exception processing subscription. Closing subscription: " + subId, t);
         }
         _subMap.remove(subId);
         subscriptionDetails._changeHandler.onError(subId, t, false);
      }
      return null;
   }
}
