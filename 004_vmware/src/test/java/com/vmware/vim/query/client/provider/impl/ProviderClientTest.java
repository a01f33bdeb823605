/*
 * Logs a ProviderClient in by ticket to a fresh InventoryServer per test, posts host documents
 * through its atom feed poster and reads them back through its query dispatcher. A document must
 * carry the qs:id attribute in the queryservice namespace; that id is how it is fetched, updated
 * and deleted later. The provider feed lists the changes after a given generation, so the order of
 * posts fixes the generations the test checks.
 */
package com.vmware.vim.query.client.provider.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vim.query.client.QueryAuthenticationManager;
import com.vmware.vim.query.client.exception.ClientException;
import com.vmware.vim.query.client.provider.ProviderClient;
import com.vmware.vim.query.core.provider.AtomFeedEntry;
import com.vmware.vim.query.core.provider.pull.PullAtomFeed;
import com.vmware.vim.query.server.InventoryServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * A provider pushes documents to the inventory service stand-in, which then answers for them.
 */
class ProviderClientTest {
   /**
    * Used both as the qs:id of each posted document and as the id to fetch or delete.
    */
   private static final URI HOST = URI.create("urn:test:host-7");

   private InventoryServer inventory;
   private ProviderClient client;

   @BeforeEach
   void start() throws Exception {
      inventory = new InventoryServer(0).start();
      client = new ProviderClientFactoryImpl().createClient(inventory.getUri());
      String ticket = inventory.issueTicket("provider-user");
      client.getAuthenticationManager().setToken(new QueryAuthenticationManager.AuthenticationToken() {
         public Type getType() {
            return Type.TICKET;
         }

         public String getData() {
            return ticket;
         }
      });
      client.getAuthenticationManager().loginByToken();
   }

   @AfterEach
   void stop() throws Exception {
      client.close();
      inventory.stop();
   }

   /**
    * Builds a namespace-aware DOM for HOST whose x:name element holds name.
    */
   private static Document host(String name) throws Exception {
      String xml = "<x:Host xmlns:x='urn:test' xmlns:qs='urn:vmware:queryservice' qs:id='" + HOST
            + "'><x:name>" + name + "</x:name></x:Host>";
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
   }

   /**
    * Reads the stream as UTF-8 text and closes it.
    */
   private String read(InputStream in) throws Exception {
      try (InputStream s = in) {
         return IOUtils.toString(s, StandardCharsets.UTF_8);
      }
   }

   @Test
   void pushedDocumentsAreQueryable() throws Exception {
      client.getAtomFeedPoster().postNewDocument("prov-1", host("esx-1"));
      assertTrue(read(client.getQueryDispatcher().getDocument(HOST, null).getResponseStream()).contains("esx-1"));

      // The update names x:name as the changed property; the query then finds the host by its new
      // name.
      client.getAtomFeedPoster().postUpdateDocument("prov-1", host("esx-2"), new QName[] { new QName("urn:test", "name") });
      assertTrue(read(client.getQueryDispatcher().query(
            "declare namespace x=\"urn:test\"; //x:Host[x:name=\"esx-2\"]", null).getResponseStream()).contains("esx-2"));

      // Create was generation 1 and the update generation 2; asking for the changes after
      // generation 1 yields only the EDIT, with the feed at generation 2.
      PullAtomFeed feed = client.getQueryDispatcher().getProviderFeed("prov-1", 1);
      assertEquals(2, feed.getGeneration());
      Iterator<AtomFeedEntry> entries = feed.getFeedEntries();
      assertEquals(AtomFeedEntry.ChangeType.EDIT, entries.next().getChangeType());
      assertFalse(entries.hasNext());

      client.getAtomFeedPoster().postDeleteDocument("prov-1", HOST);
      // After the delete the document can no longer be fetched and ClientException is thrown.
      assertThrows(ClientException.class, () -> client.getQueryDispatcher().getDocument(HOST, null));
   }

   @Test
   void documentWithoutQueryServiceIdIsRefused() throws Exception {
      Document doc = host("esx-3");
      // Removing the id attribute by its namespace leaves a document that postNewDocument refuses
      // with ClientException.
      doc.getDocumentElement().removeAttributeNS("urn:vmware:queryservice", "id");
      assertThrows(ClientException.class, () -> client.getAtomFeedPoster().postNewDocument("prov-1", doc));
   }
}
