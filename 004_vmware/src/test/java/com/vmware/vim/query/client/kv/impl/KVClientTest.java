/*
 * Exercises a ClientCache of the key value client manager against a fresh InventoryServer per
 * test, with values turned into UTF-8 text by a marshaller. start logs in a user and opens the
 * cache for provider "prov-1"; the tests then check generations, conditional writes, prefix
 * subscriptions and the need to log in. The recorder collects handler calls in a thread-safe list,
 * so one equality check covers both the order and the content of notifications.
 */
package com.vmware.vim.query.client.kv.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.kv.client.ChangeHandler;
import com.vmware.cis.kv.client.ClientCache;
import com.vmware.cis.kv.client.ClientValue;
import com.vmware.cis.kv.client.KVClient;
import com.vmware.cis.kv.client.ValueMarshaller;
import com.vmware.cis.kv.client.exception.AlreadyExistsException;
import com.vmware.cis.kv.client.exception.KVException;
import com.vmware.cis.kv.client.exception.NotFoundException;
import com.vmware.cis.kv.client.exception.OptimisticLockingException;
import com.vmware.vim.query.server.InventoryServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The key value client (client caches of the client manager) against the key value manager
 * of the inventory service stand-in.
 */
class KVClientTest {
   /**
    * Writes value.toString() as UTF-8 and reads the whole stream back as a String, so any value
    * comes back as text; these overrides declare no checked exceptions, so IOException is wrapped
    * in UncheckedIOException.
    */
   private static final ValueMarshaller UTF8 = new ValueMarshaller() {
      public void marshal(Object value, OutputStream out) {
         try {
            out.write(value.toString().getBytes(StandardCharsets.UTF_8));
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }
      }

      public Object unmarshal(InputStream in) {
         try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }
      }
   };

   private InventoryServer inventory;
   private KVClient client;
   private ClientCache cache;

   @BeforeEach
   void start() throws Exception {
      inventory = new InventoryServer(0).start();
      inventory.addUser("kv-user", "kv-pass");
      client = new KVClientFactoryImpl().createClient(inventory.getUri());
      client.login("kv-user", "kv-pass");
      // The cache is bound to provider "prov-1"; every call on it goes to that provider's keys.
      cache = client.getKeyValueClientManager().getClientCache("prov-1", UTF8);
   }

   @AfterEach
   void stop() throws Exception {
      client.close();
      inventory.stop();
   }

   @Test
   void putGetDelete() throws Exception {
      // A key's generation starts at 1 on its first put and goes up by one per put: 1, then 2.
      assertEquals(1, cache.put("a.b", "v1").getGeneration());
      ClientValue v = cache.get("a.b");
      assertEquals("v1", v.getValue());
      assertEquals(2, cache.put("a.b", "v2").getGeneration());
      // An empty search clause is expected to match every key of the provider, here just "a.b".
      assertEquals(1, cache.queryServer(new com.vmware.vim.binding.impl.cis.kv.SearchClauseImpl()).size());
      cache.delete("a.b");
      assertNull(cache.get("a.b"));
   }

   @Test
   void conditionalWritesAndUnknownProvider() throws Exception {
      cache.put("k", "v1");
      ClientPutSpecImpl stale = new ClientPutSpecImpl();
      stale.setKey("k");
      stale.setValue("v2");
      // The stored generation is 1 after the put above, so expecting 5 must fail with
      // OptimisticLockingException.
      stale.setExpectedGeneration(5);
      assertThrows(OptimisticLockingException.class, () -> cache.put(stale));
      ClientPutSpecImpl create = new ClientPutSpecImpl();
      create.setKey("k");
      create.setValue("v3");
      // checkForCreate asks for the write only if the key is new; "k" exists, so
      // AlreadyExistsException.
      create.setCheckForCreate(true);
      assertThrows(AlreadyExistsException.class, () -> cache.put(create));
      // Neither rejected write changed the stored value.
      assertEquals("v1", cache.get("k").getValue());
      // Opening a cache for an unknown provider does not fail; the first call on it throws
      // NotFoundException.
      ClientCache other = client.getKeyValueClientManager().getClientCache("no-such-provider", UTF8);
      assertThrows(NotFoundException.class, () -> other.get("k"));
   }

   @Test
   void subscriptionSeesChangesOfItsKeys() throws Exception {
      List<String> puts = new CopyOnWriteArrayList<>();
      cache.put("sub.x", "0");
      // "sub.x" was put before subscribing, yet "sub.x=0" is the first entry expected, so
      // subscribing delivers the current values of matching keys.
      cache.subscribeByPrefix("s1", recorder(puts), "sub.");
      // A key under two subscriptions reaches both at once.
      List<String> ys = new CopyOnWriteArrayList<>();
      cache.subscribeByPrefix("s2", recorder(ys), "sub.y");
      cache.put("sub.y", "1");
      // "other" matches neither prefix, so neither list records it.
      cache.put("other", "2");
      cache.delete("sub.x");
      assertEquals(List.of("sub.x=0", "sub.y=1", "sub.x deleted"), puts);
      assertEquals(List.of("sub.y=1"), ys);
      // getCache holds the values the subscriptions received locally.
      assertTrue(cache.getCache().containsKey("sub.y"));
   }

   /**
    * Records puts as key=value and deletes as "key deleted"; conflicts are ignored, and errors are
    * recorded so they break the equality checks.
    */
   private static ChangeHandler recorder(List<String> puts) {
      return new ChangeHandler() {
         public void onPut(String key, ClientValue old, ClientValue value) {
            puts.add(key + "=" + value.getValue());
         }

         public void onDelete(String key, ClientValue old) {
            puts.add(key + " deleted");
         }

         public void onConflict(String key, ClientValue current, List<ClientValue> conflicts) {
         }

         public void onError(String subId, Throwable t, boolean invalid) {
            puts.add("error " + t);
         }
      };
   }

   @Test
   void callsNeedLogin() {
      // Never logged in, so the first call must throw KVException.
      KVClient anonymous = new KVClientFactoryImpl().createClient(inventory.getUri());
      ClientCache c = anonymous.getKeyValueClientManager().getClientCache("prov-1", UTF8);
      assertThrows(KVException.class, () -> c.put("k", "v"));
      anonymous.close();
   }
}
