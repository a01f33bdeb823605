/*
 * Runs the query client against an InventoryServer, using a login ticket and endpoint handed out
 * by a VcServer that knows that inventory. start launches both servers once for all tests, adds a
 * user, stores one host document under "provider-1", and logs a shared management client in.
 * loggedInClient turns that session into a logged-in query client by asking for the data service
 * endpoint and ticket; each test closes the client it makes. The tests cover endpoint discovery,
 * querying after a ticket login, rejection without login, and finding the provider of an object.
 */
package com.vmware.vim.query.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.ol.client.ServiceRef;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.clientutil.InventoryClientUtil;
import com.vmware.vim.query.client.Client;
import com.vmware.vim.query.client.QueryAuthenticationManager;
import com.vmware.vim.query.client.exception.UnauthenticatedException;
import com.vmware.vim.query.server.InventoryServer;
import com.vmware.vim.query.server.VcServer;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * The query client against the inventory service stand-in, logged in with a ticket of the
 * management server stand-in.
 */
class QueryClientTest {
   private static InventoryServer inventory;
   private static VcServer vc;
   private static com.vmware.vim.vmomi.client.Client vcClient;

   @BeforeAll
   static void start() throws Exception {
      inventory = new InventoryServer(0).start();
      // The VcServer gets the inventory server so it can report that server's endpoint and
      // instance UUID.
      vc = new VcServer(0, inventory).start();
      vc.addUser("admin", "secret");
      // Stored directly in the server's store under "provider-1", so no provider has to post it;
      // name='h1' is an attribute, which the query below matches with @name.
      inventory.getStore().put("provider-1", doc("<x:Host xmlns:x='urn:test' xmlns:qs='urn:vmware:queryservice'"
            + " qs:id='urn:test:host-1' name='h1'/>"));
      vcClient = com.vmware.vim.vmomi.client.Client.Factory.createClient(vc.getUri(), null,
            HttpClientConfiguration.Factory.newInstance());
      BlockingFuture<UserSession> login = new BlockingFuture<>();
      // Login through a SessionManager stub is asynchronous; get waits on the future so the client
      // is logged in before any test runs.
      vcClient.createStub(SessionManager.class, new ManagedObjectReference("SessionManager", "SessionManager"))
            .login("admin", "secret", null, login);
      login.get();
   }

   @AfterAll
   static void stop() throws Exception {
      vcClient.shutdown();
      vc.stop();
      inventory.stop();
   }

   static Document doc(String xml) throws Exception {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
   }

   /**
    * Reads the data service URL and ticket through the logged-in management client, creates a
    * query client for that URL and logs it in with the ticket as a TICKET token; the caller owns
    * the returned client and must close it.
    */
   static Client loggedInClient(com.vmware.vim.vmomi.client.Client vcClient) throws Exception {
      InventoryClientUtil.ServiceData data = new InventoryClientUtil().getAuthDataForDataService(vcClient);
      Client client = new ClientFactoryImpl().createClient(new URI(data.getUrl()));
      client.getAuthenticationManager().setToken(new QueryAuthenticationManager.AuthenticationToken() {
         public Type getType() {
            return Type.TICKET;
         }

         public String getData() {
            return data.getTicket();
         }
      });
      client.getAuthenticationManager().loginByToken();
      return client;
   }

   @Test
   void inventoryEndpointAndTicketFromManagementServer() throws Exception {
      InventoryClientUtil.ServiceData data = new InventoryClientUtil().getAuthDataForDataService(vcClient);
      // The URL handed out by the management server is exactly the inventory server's URI, and its
      // instance UUID matches.
      assertEquals(inventory.getUri().toString(), data.getUrl());
      assertEquals(inventory.getInstanceUuid(), data.getInstanceUuid());
      assertTrue(data.getTicket() != null && !data.getTicket().isEmpty());
   }

   @Test
   void queryAfterLoginByTicket() throws Exception {
      Client client = loggedInClient(vcClient);
      try {
         assertTrue(client.getAuthenticationManager().getAuthenticationData().isInitialized());
         // The query declares the x prefix itself and filters on the name attribute; the result
         // must hold the host's qs:id, so the response stream is closed by try-with-resources.
         try (InputStream in = client.getQueryDispatcher().query(
               "declare namespace x=\"urn:test\"; //x:Host[@name=\"h1\"]", null).getResponseStream()) {
            String result = IOUtils.toString(in, StandardCharsets.UTF_8);
            assertTrue(result.contains("urn:test:host-1"), result);
         }
         assertEquals(inventory.getInstanceUuid(), client.getServiceInformation().getInstanceUuid());
      } finally {
         client.close();
      }
   }

   @Test
   void queryWithoutLoginIsUnauthenticated() {
      // Created but never logged in, so querying must throw UnauthenticatedException.
      Client client = new ClientFactoryImpl().createClient(inventory.getUri());
      try {
         assertThrows(UnauthenticatedException.class, () -> client.getQueryDispatcher().query("//*", null));
      } finally {
         client.close();
      }
   }

   @Test
   void objectServiceLocatorFindsProvider() throws Exception {
      Client client = loggedInClient(vcClient);
      try {
         // The host id maps to one service, the "provider-1" it was stored under.
         Collection<ServiceRef> refs = client.getObjectServiceLocator().getService(URI.create("urn:test:host-1"));
         assertEquals(1, refs.size());
         assertEquals("provider-1", refs.iterator().next().getServiceUUID());
      } finally {
         client.close();
      }
   }
}
