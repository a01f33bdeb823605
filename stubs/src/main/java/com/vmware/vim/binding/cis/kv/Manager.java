// Stand-in for the key value service binding managed object com.vmware.vim.binding.cis.kv.Manager (outside code).
package com.vmware.vim.binding.cis.kv;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * The keys of providers, their generations and conflicts, and subscriptions that report the
 * changes of selected keys since the last check.
 */
@wsdlName("KVManager")
public interface Manager extends ManagedObject {
   void get(String provider, String[] keys, Future<OptionalValue[]> result);

   void findKeys(String provider, SearchClause clause, Future<String[]> result);

   void findKeyValues(String provider, SearchClause clause, Future<Entry[]> result);

   void put(String provider, PutSpec spec, Future<Change> result);

   void delete(String provider, DeleteSpec spec, Future<Change> result);

   void batchPut(MultiPutSpec spec, Future<ChangeSet> result);

   void batchDelete(MultiDeleteSpec spec, Future<ChangeSet> result);

   void resolveConflict(String provider, ConflictResolution resolution, Future<Change> result);

   void registerSubscriptionByList(String subscriptionId, String provider, String[] keys, Future<ChangeSet> result);

   void registerSubscriptionByPrefix(String subscriptionId, String provider, String keyPrefix,
         Future<ChangeSet> result);

   void checkSubscription(String subscriptionId, Future<ChangeSet> result);

   void deleteSubscription(String subscriptionId, Future<Void> result);

   void getConflictSet(String provider, String subscriptionId, Future<ConflictSet> result);
}
