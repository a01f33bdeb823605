// Stand-in for the key value service's managed object KVManager:ds-kv-mgr (outside code): one node, keys in memory.
package com.vmware.vim.query.server;

import com.vmware.vim.binding.cis.kv.Change;
import com.vmware.vim.binding.cis.kv.ChangeSet;
import com.vmware.vim.binding.cis.kv.ConflictResolution;
import com.vmware.vim.binding.cis.kv.ConflictSet;
import com.vmware.vim.binding.cis.kv.DeleteSpec;
import com.vmware.vim.binding.cis.kv.Entry;
import com.vmware.vim.binding.cis.kv.Manager;
import com.vmware.vim.binding.cis.kv.MultiDeleteSpec;
import com.vmware.vim.binding.cis.kv.MultiPutSpec;
import com.vmware.vim.binding.cis.kv.OptionalValue;
import com.vmware.vim.binding.cis.kv.PutSpec;
import com.vmware.vim.binding.cis.kv.SearchClause;
import com.vmware.vim.binding.cis.kv.Value;
import com.vmware.vim.binding.cis.kv.fault.AlreadyExistsFault;
import com.vmware.vim.binding.cis.kv.fault.NotFoundFault;
import com.vmware.vim.binding.cis.kv.fault.OptimisticLockingFault;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.vmomi.core.Future;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * The keys of each provider (a provider exists once a key was put for it), with a generation per
 * key that each write raises; a write expecting another generation or last writer fails with
 * OptimisticLockingFault. Subscriptions collect the changes of their keys until checked. With a
 * single node there are never conflicts.
 */
class KvManagerImpl extends InventoryServer.Mo implements Manager {
   private static final String NODE_ID = "standin-kv-node";

   private final Map<String, TreeMap<String, Value>> _providers = new HashMap<>();
   private final Map<String, Subscription> _subscriptions = new HashMap<>();

   private static final class Subscription {
      final String provider;
      final Predicate<String> keys;
      final List<Change> pending = new ArrayList<>();

      Subscription(String provider, Predicate<String> keys) {
         this.provider = provider;
         this.keys = keys;
      }
   }

   KvManagerImpl(InventoryServer server) {
      super(server, "KVManager", "ds-kv-mgr");
   }

   @Override
   public synchronized void get(String provider, String[] keys, Future<OptionalValue[]> result) {
      TreeMap<String, Value> values = provider(provider);
      OptionalValue[] answer = new OptionalValue[keys.length];
      for (int i = 0; i < keys.length; i++) {
         answer[i] = new OptionalValue();
         answer[i].setValue(values.get(keys[i]));
      }
      result.set(answer);
   }

   @Override
   public synchronized void findKeys(String provider, SearchClause clause, Future<String[]> result) {
      result.set(select(provider, clause).keySet().toArray(new String[0]));
   }

   @Override
   public synchronized void findKeyValues(String provider, SearchClause clause, Future<Entry[]> result) {
      List<Entry> entries = new ArrayList<>();
      for (Map.Entry<String, Value> e : select(provider, clause).entrySet()) {
         Entry entry = new Entry();
         entry.setKey(e.getKey());
         entry.setValue(e.getValue());
         entries.add(entry);
      }
      result.set(entries.toArray(new Entry[0]));
   }

   @Override
   public synchronized void put(String provider, PutSpec spec, Future<Change> result) {
      result.set(put(provider, spec));
   }

   @Override
   public synchronized void delete(String provider, DeleteSpec spec, Future<Change> result) {
      result.set(delete(provider, spec));
   }

   @Override
   public synchronized void batchPut(MultiPutSpec spec, Future<ChangeSet> result) {
      List<Change> changes = new ArrayList<>();
      for (MultiPutSpec.BatchPutSpec batch : spec.getBatchPutSpec()) {
         for (PutSpec put : batch.getPuts()) {
            changes.add(put(batch.getProvider(), put));
         }
      }
      result.set(changeSet(changes));
   }

   @Override
   public synchronized void batchDelete(MultiDeleteSpec spec, Future<ChangeSet> result) {
      List<Change> changes = new ArrayList<>();
      for (MultiDeleteSpec.BatchDeleteSpec batch : spec.getBatchDeleteSpec()) {
         for (DeleteSpec delete : batch.getDeletes()) {
            Change c = delete(batch.getProvider(), delete);
            if (c != null) {
               changes.add(c);
            }
         }
      }
      result.set(changeSet(changes));
   }

   @Override
   public synchronized void resolveConflict(String provider, ConflictResolution resolution, Future<Change> result) {
      PutSpec put = new PutSpec();
      put.setKey(resolution.getKey());
      put.setValue(resolution.getCorrectedValue());
      put.setExpectedGeneration(resolution.getExpectedGeneration());
      put.setExpectedLastWriter(resolution.getExpectedLastWriter());
      result.set(put(provider, put));
   }

   @Override
   public synchronized void registerSubscriptionByList(String subscriptionId, String provider, String[] keys,
         Future<ChangeSet> result) {
      Set<String> keySet = new java.util.HashSet<>(java.util.Arrays.asList(keys));
      result.set(register(subscriptionId, provider, keySet::contains));
   }

   @Override
   public synchronized void registerSubscriptionByPrefix(String subscriptionId, String provider, String keyPrefix,
         Future<ChangeSet> result) {
      result.set(register(subscriptionId, provider, k -> k.startsWith(keyPrefix)));
   }

   @Override
   public synchronized void checkSubscription(String subscriptionId, Future<ChangeSet> result) {
      Subscription s = subscription(subscriptionId);
      ChangeSet changes = changeSet(s.pending);
      s.pending.clear();
      result.set(changes);
   }

   @Override
   public synchronized void deleteSubscription(String subscriptionId, Future<Void> result) {
      subscription(subscriptionId);
      _subscriptions.remove(subscriptionId);
      result.set();
   }

   @Override
   public synchronized void getConflictSet(String provider, String subscriptionId, Future<ConflictSet> result) {
      subscription(subscriptionId);
      ConflictSet conflicts = new ConflictSet();
      conflicts.setConflicts(new com.vmware.vim.binding.cis.kv.Conflict[0]);
      result.set(conflicts);
   }

   private ChangeSet register(String subscriptionId, String provider, Predicate<String> keys) {
      if (_subscriptions.containsKey(subscriptionId)) {
         throw fault(new AlreadyExistsFault(), "Subscription exists: " + subscriptionId);
      }
      _subscriptions.put(subscriptionId, new Subscription(provider, keys));
      List<Change> current = new ArrayList<>();
      for (Map.Entry<String, Value> e : _providers.getOrDefault(provider, new TreeMap<>()).entrySet()) {
         if (keys.test(e.getKey())) {
            current.add(change(e.getKey(), e.getValue(), Change.ChangeType.PUT));
         }
      }
      return changeSet(current);
   }

   private Change put(String provider, PutSpec spec) {
      TreeMap<String, Value> values = _providers.computeIfAbsent(provider, p -> new TreeMap<>());
      Value current = values.get(spec.getKey());
      if (spec.getCheckForCreate() && current != null) {
         throw fault(new AlreadyExistsFault(), "Key exists: " + spec.getKey());
      }
      checkExpected(current, spec);
      Value value = new Value();
      value.setContent(spec.getValue());
      value.setGeneration(current != null ? current.getGeneration() + 1 : 1);
      value.setLastWriterNodeID(NODE_ID);
      values.put(spec.getKey(), value);
      return notify(provider, change(spec.getKey(), value, Change.ChangeType.PUT));
   }

   /** The delete's change, null if the key had no value. */
   private Change delete(String provider, DeleteSpec spec) {
      TreeMap<String, Value> values = provider(provider);
      Value current = values.get(spec.getKey());
      checkExpected(current, spec);
      if (current == null) {
         return null;
      }
      values.remove(spec.getKey());
      return notify(provider, change(spec.getKey(), null, Change.ChangeType.DELETE));
   }

   private static void checkExpected(Value current, DeleteSpec spec) {
      boolean generationDiffers = spec.getExpectedGeneration() != 0
            && (current == null || current.getGeneration() != spec.getExpectedGeneration());
      boolean writerDiffers = spec.getExpectedLastWriter() != null
            && (current == null || !spec.getExpectedLastWriter().equals(current.getLastWriterNodeID()));
      if (generationDiffers || writerDiffers) {
         throw fault(new OptimisticLockingFault(), "Key " + spec.getKey() + " is at generation "
               + (current != null ? current.getGeneration() : 0));
      }
   }

   private Change notify(String provider, Change change) {
      for (Subscription s : _subscriptions.values()) {
         if (s.provider.equals(provider) && s.keys.test(change.getKey())) {
            s.pending.add(change);
         }
      }
      return change;
   }

   private TreeMap<String, Value> provider(String provider) {
      TreeMap<String, Value> values = _providers.get(provider);
      if (values == null) {
         throw fault(new NotFoundFault(), "No provider " + provider);
      }
      return values;
   }

   private Subscription subscription(String subscriptionId) {
      Subscription s = _subscriptions.get(subscriptionId);
      if (s == null) {
         throw fault(new NotFoundFault(), "No subscription " + subscriptionId);
      }
      return s;
   }

   private Map<String, Value> select(String provider, SearchClause clause) {
      String prefix = clause != null && clause.getKeyPrefix() != null ? clause.getKeyPrefix() : "";
      return new TreeMap<>(provider(provider).subMap(prefix, true, prefix + Character.MAX_VALUE, true));
   }

   private static Change change(String key, Value value, Change.ChangeType type) {
      Change c = new Change();
      c.setKey(key);
      c.setValue(value);
      c.setChangeType(type);
      return c;
   }

   private static ChangeSet changeSet(List<Change> changes) {
      ChangeSet set = new ChangeSet();
      set.setChanges(changes.toArray(new Change[0]));
      return set;
   }

   private static <F extends MethodFault> F fault(F fault, String message) {
      fault.setMessage(message);
      return fault;
   }
}
