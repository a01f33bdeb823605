/*
 * Checks the notification service over a manager it reads from. Notifications are added on the
 * manager, and the service's searchNotifications returns those from a start sequence id onward,
 * together with the latest sequence id. A helper wraps each search in a BlockingFuture and waits
 * for it, so each check sees the manager's state at that moment. The checks cover order,
 * properties, the inclusive start and trimming at capacity.
 */
package com.vmware.cis.license.embedded.server.core.notification.vmomi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.embedded.server.core.notification.impl.NotificationManagerImpl;
import com.vmware.vim.binding.cis.license.notification.Notification;
import com.vmware.vim.binding.cis.license.notification.NotificationSearchResult;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class NotificationsTest {

   /**
    * The search spec is given as a lambda returning start, and get() blocks until the service
    * completes the future; a fault would surface as an ExecutionException.
    */
   private static NotificationSearchResult search(NotificationServiceMoImpl service, long start) throws Exception {
      BlockingFuture<NotificationSearchResult> result = new BlockingFuture<>();
      service.searchNotifications(() -> start, result);
      return result.get();
   }

   /**
    * Keeps the order of the result array, so list comparisons also check ordering.
    */
   private static List<String> types(NotificationSearchResult result) {
      return Arrays.stream(result.getNotifications()).map(Notification::getType).toList();
   }

   @Test
   void serviceReturnsNotificationsAddedSinceAGivenSequenceId() throws Exception {
      NotificationManagerImpl manager = new NotificationManagerImpl();
      NotificationServiceMoImpl service = new NotificationServiceMoImpl(manager);
      KeyAnyValueImpl property = new KeyAnyValueImpl();
      property.setKey("licenseId");
      property.setValue("lic-1");

      Notification first = manager.addNotification("LicenseAdded", List.<KeyAnyValue>of(property));
      Notification second = manager.addNotification("LicenseRemoved", null);

      // Start 0 returns every stored notification, and the latest id is that of the last one
      // added.
      NotificationSearchResult all = search(service, 0);
      assertEquals(List.of("LicenseAdded", "LicenseRemoved"), types(all));
      assertEquals(second.getSequenceId(), all.getLatestSequenceId());
      // The property list given to the manager reaches the result as an array with the same value.
      assertEquals("lic-1", all.getNotifications()[0].getProperties()[0].getValue());
      // A null property list stays null in the result rather than becoming an empty array.
      assertNull(all.getNotifications()[1].getProperties());

      Notification third = manager.addNotification("AssetUnlicensed", null);
      // The start id is inclusive: passing first's id plus one drops first but keeps second and
      // third.
      NotificationSearchResult since = search(service, first.getSequenceId() + 1);
      assertEquals(List.of("LicenseRemoved", "AssetUnlicensed"), types(since));
      assertEquals(third.getSequenceId(), since.getLatestSequenceId());
   }

   /** The manager keeps only the newest notifications up to its capacity. */
   @Test
   void oldestNotificationsAreDroppedAtCapacityAndEmptyTypesRefused() throws Exception {
      // Capacity of two notifications.
      NotificationManagerImpl manager = new NotificationManagerImpl(2);
      NotificationServiceMoImpl service = new NotificationServiceMoImpl(manager);
      // An empty manager answers with an empty array rather than null, and with latest id 0.
      assertEquals(0, search(service, 0).getNotifications().length);
      assertEquals(0, search(service, 0).getLatestSequenceId());

      for (String type : List.of("a", "b", "c")) {
         manager.addNotification(type, null);
      }
      // Adding a, b and c into two slots drops a, the oldest.
      assertEquals(List.of("b", "c"), types(search(service, 0)));
      assertThrows(IllegalArgumentException.class, () -> manager.addNotification("", null));
      // The refused empty type left the stored notifications untouched.
      assertEquals(2, search(service, 0).getNotifications().length);
   }
}
