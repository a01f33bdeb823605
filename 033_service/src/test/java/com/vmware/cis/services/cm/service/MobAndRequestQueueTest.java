/*
 * Covers two entry points of the shared server. The managed-object browser at /mob takes HTTP
 * Basic credentials that are checked as SSO passwords. Lookups go through the RequestManager
 * queue, so many parallel callers must each still get a full answer. The helper mob builds an
 * unopened connection, and getResponseCode sends the request.
 */
package com.vmware.cis.services.cm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

/** MOB login (MobAuthenticatorImpl) and searches queued by the RequestManager aspect. */
class MobAndRequestQueueTest {

   /**
    * Encodes "user:password" as Basic credentials. Nothing is sent until the caller reads the
    * response.
    */
   private static HttpURLConnection mob(CmServer cm, String user, String password) throws Exception {
      HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + cm.vmomiPort + "/mob").openConnection();
      conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
            (user + ":" + password).getBytes(StandardCharsets.UTF_8)));
      return conn;
   }

   @Test
   void mobLoginBySsoPassword() throws Exception {
      CmServer cm = CmServer.get();
      HttpURLConnection ok = mob(cm, "admin", CmServer.PASSWORD);
      assertEquals(200, ok.getResponseCode());
      // The page lists the managed objects, so a successful login shows HealthStatusManager in the
      // body.
      assertTrue(IOUtils.toString(ok.getInputStream(), StandardCharsets.UTF_8).contains("HealthStatusManager"));
      // The same user with a wrong password is refused with 401.
      assertEquals(401, mob(cm, "admin", "wrong").getResponseCode());
   }

   @Test
   void concurrentSearchesAllAnsweredThroughQueue() throws Exception {
      CmServer cm = CmServer.get();
      ComponentManagerClient client = cm.client("admin");
      String id = client.registerService(ServiceManagerImplTest.spec("queued", "1.0"));
      // Twelve threads run 24 lookups, twice as many as threads, so requests overlap and some must
      // wait in the queue.
      ExecutorService pool = Executors.newFixedThreadPool(12);
      try {
         List<Future<Integer>> results = new ArrayList<>();
         for (int i = 0; i < 24; i++) {
            results.add(pool.submit(() -> {
               SearchCriteria sc = new SearchCriteriaImpl();
               sc.setServiceType(new ServiceTypeImpl("com.example", "queued"));
               return client.lookup(sc).length;
            }));
         }
         for (Future<Integer> r : results) {
            // Each lookup must find exactly the one "queued" service; a dropped or failed request
            // surfaces here through Future.get.
            assertEquals(1, r.get().intValue());
         }
      } finally {
         pool.shutdown();
         client.unregisterService(id);
      }
   }
}
