/*
 * Posts a VM document through a provider client, then subscribes with NotificationsImpl and checks
 * that the listener receives the create and then an edit. The listener pushes everything into one
 * queue (object changes, generation numbers and errors), so the order of polls checks both
 * delivery order and content. The provider must be logged in by ticket before posting, and its
 * authentication data is what the subscription uses. The finally block closes the subscription
 * before the provider and the server.
 */
package com.vmware.cis.notif.provider.is;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.notif.client.ChangeListener;
import com.vmware.cis.notif.client.ChangeType;
import com.vmware.cis.notif.client.NotificationException;
import com.vmware.cis.notif.client.ObjectChange;
import com.vmware.cis.notif.client.ObjectChangeIterator;
import com.vmware.cis.notif.client.impl.NotificationsImpl;
import com.vmware.cis.notif.client.impl.SubscriptionSpecImpl;
import com.vmware.vim.query.client.QueryAuthenticationManager;
import com.vmware.vim.query.client.provider.ProviderClient;
import com.vmware.vim.query.client.provider.impl.ProviderClientFactoryImpl;
import com.vmware.vim.query.server.InventoryServer;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * A subscription turns the provider's content feed into object changes.
 */
class NotificationsTest {

   /**
    * Builds a namespace-aware DOM whose root carries the qs:id attribute "urn:test:vm-1", which
    * becomes the object id of the change; without namespace awareness that attribute would not be
    * found by namespace.
    */
   private static Document vm(String name) throws Exception {
      String xml = "<x:Vm xmlns:x='urn:test' xmlns:qs='urn:vmware:queryservice' qs:id='urn:test:vm-1'>"
            + "<x:name>" + name + "</x:name></x:Vm>";
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
   }

   @Test
   void changesOfProviderReachListener() throws Exception {
      InventoryServer inventory = new InventoryServer(0).start();
      ProviderClient provider = new ProviderClientFactoryImpl().createClient(inventory.getUri());
      NotificationsImpl notifications = null;
      try {
         // The server issues a ticket for "user"; the token hands it over as type TICKET, and
         // loginByToken must follow setToken.
         String ticket = inventory.issueTicket("user");
         provider.getAuthenticationManager().setToken(new QueryAuthenticationManager.AuthenticationToken() {
            public Type getType() {
               return Type.TICKET;
            }

            public String getData() {
               return ticket;
            }
         });
         provider.getAuthenticationManager().loginByToken();
         // The document is posted before subscribing, so it already exists when the subscription
         // starts.
         provider.getAtomFeedPoster().postNewDocument("prov-1", vm("vm-a"));

         BlockingQueue<Object> received = new LinkedBlockingQueue<>();
         notifications = new NotificationsImpl(provider.getAuthenticationManager().getAuthenticationData());
         notifications.subscribe(new SubscriptionSpecImpl("test", null, null, 50L, inventory.getUri(), "prov-1", null),
               new ChangeListener() {
                  // Resync delivers only the changes; onChanges first queues the generation, so
                  // the queue shows which callback ran.
                  public void onResync(ObjectChangeIterator changes) {
                     changes.forEachRemaining(received::add);
                  }

                  public void onChanges(ObjectChangeIterator changes) {
                     received.add(changes.getCurrentVersion().getGeneration());
                     changes.forEachRemaining(received::add);
                  }

                  // Errors are queued instead of thrown, so a failing subscription turns the next
                  // poll's cast into a test failure.
                  public void onError(NotificationException e) {
                     received.add(e);
                  }
               }, null);

         // The cast holds only when the first entry is a change and not a generation, which means
         // the existing VM comes through onResync; if nothing arrives within 10 seconds poll
         // returns null and the next line fails.
         ObjectChange created = (ObjectChange) received.poll(10, TimeUnit.SECONDS);
         assertEquals(ChangeType.CREATE, created.getType());
         assertEquals(URI.create("urn:test:vm-1"), created.getObjectId());
         // The object type is the root element's qualified name in {namespace}local form.
         assertEquals("{urn:test}Vm", created.getObjectType());
         assertTrue(created.getContent().toString().contains("vm-a"));

         provider.getAtomFeedPoster().postUpdateDocument("prov-1", vm("vm-b"), new QName[] { new QName("urn:test", "name") });
         // Create was generation 1, so the update made through the feed is generation 2, queued by
         // onChanges ahead of its change.
         assertEquals(2L, received.poll(10, TimeUnit.SECONDS));
         ObjectChange edited = (ObjectChange) received.poll(10, TimeUnit.SECONDS);
         assertEquals(ChangeType.EDIT, edited.getType());
         // The changed properties are the QNames given to postUpdateDocument.
         assertArrayEquals(new QName[] { new QName("urn:test", "name") }, edited.getChangedProperties());
         assertTrue(edited.getContent().toString().contains("vm-b"));
      } finally {
         if (notifications != null) {
            notifications.close();
         }
         provider.close();
         inventory.stop();
      }
   }
}
