/*
 * Logs a KVClientImpl in to a freshly started InventoryServer with a user added for the test, then
 * runs put, get and delete through its KVClientManager. A wrong password must make login throw
 * KvAuthException.
 */
package com.vmware.cis.localkeyvalue.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.localkeyvalue.client.KVClientManager;
import com.vmware.cis.localkeyvalue.client.exception.KvAuthException;
import com.vmware.vim.query.server.InventoryServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The local key value client against the local key value manager of the stand-in.
 */
class LocalKVClientTest {
   private InventoryServer server;
   private KVClientImpl client;

   @BeforeEach
   void start() throws Exception {
      // Port 0 lets the server pick a free port; getUri then reports the one it took.
      server = new InventoryServer(0).start();
      server.addUser("local-user", "local-pass");
      client = new KVClientImpl(server.getUri(), null);
   }

   @AfterEach
   void stop() throws Exception {
      client.close();
      server.stop();
   }

   @Test
   void loginPutGetDelete() throws Exception {
      client.login("local-user", "local-pass");
      KVClientManager kv = client.getKeyValueClientManager();
      kv.put("color", "blue");
      assertEquals("blue", kv.get("color"));
      kv.delete("color");
      // A deleted key reads back as null rather than throwing.
      assertNull(kv.get("color"));
   }

   @Test
   void wrongPasswordIsRefused() {
      assertThrows(KvAuthException.class, () -> client.login("local-user", "wrong"));
   }
}
