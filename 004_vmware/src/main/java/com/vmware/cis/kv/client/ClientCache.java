/*
 * Declares the client operations on one provider's keys: lookups, conditional and batch writes and
 * deletes, subscriptions that push changes to a ChangeHandler, and conflict resolution. Every
 * method except getCache and setAutoUpdateCache declares KVException.
 */
package com.vmware.cis.kv.client;

import com.vmware.cis.kv.client.exception.KVException;
import com.vmware.vim.binding.cis.kv.SearchClause;

import java.util.List;
import java.util.Map;

/**
 * The keys of one provider in the key value service, with a local copy of the subscribed keys.
 */
public interface ClientCache {
   @Deprecated
   void setAutoUpdateCache(boolean autoUpdate);

   @Deprecated
   void loadKeys(String[] keys) throws KVException;

   @Deprecated
   void loadKeysByPrefix(String keyPrefix) throws KVException;

   /**
    * Declares no KVException, unlike the lookups that can reach the server.
    */
   Map<String, ClientValue> getCache();

   @Deprecated
   ClientValue get(String key, boolean checkServer) throws KVException;

   /**
    * Replaces the deprecated two-argument get; the server-check flag is gone from the signature.
    */
   ClientValue get(String key) throws KVException;

   List<String> queryServerKeys(SearchClause sc) throws KVException;

   @Deprecated
   List<String> queryClientKeys(String keyPrefix) throws KVException;

   List<ClientEntry> queryServer(SearchClause sc) throws KVException;

   @Deprecated
   List<ClientEntry> queryClient(String keyPrefix) throws KVException;

   /**
    * Replaces the deprecated five-argument put. Operation id, expected generation and expected
    * last writer travel in the spec, and the call returns a ClientValue instead of void.
    */
   ClientValue put(ClientPutSpec update) throws KVException;

   @Deprecated
   void put(String key, Object value, String opID, long expectedGeneration, String expectedLastWriter)
      throws KVException;

   ClientValue put(String key, Object value) throws KVException;

   /**
    * Takes an array of specs and returns a list of values.
    */
   List<ClientValue> batchPut(ClientPutSpec[] update) throws KVException;

   /**
    * Follows the same pattern as put: the spec carries the condition, and the resulting value is
    * returned.
    */
   ClientValue delete(ClientDeleteSpec deleteSpec) throws KVException;

   @Deprecated
   void delete(String key, String opID, long expectedGeneration, String expectedLastWriter) throws KVException;

   ClientValue delete(String key) throws KVException;

   List<ClientValue> batchDelete(ClientDeleteSpec[] deleteSpec) throws KVException;

   /**
    * The subscription id is what cancelSubscription takes later; the handler receives puts,
    * deletes, conflicts and errors.
    */
   void subscribeByList(String subscriptionID, ChangeHandler handler, String[] keys) throws KVException;

   void subscribeByPrefix(String subscriptionID, ChangeHandler handler, String keyPrefix) throws KVException;

   void cancelSubscription(String subscriptionID) throws KVException;

   /**
    * The resolution object also carries an operation id and the expected generation and last
    * writer; the two-argument form gives only key and value.
    */
   void resolveConflict(ClientConflictResolution ccr) throws KVException;

   void resolveConflict(String key, Object value) throws KVException;
}
