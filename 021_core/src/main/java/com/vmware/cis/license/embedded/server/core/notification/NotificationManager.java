package com.vmware.cis.license.embedded.server.core.notification;

import com.vmware.vim.binding.cis.license.notification.Notification;
import com.vmware.vim.binding.cis.license.notification.NotificationSearchResult;
import com.vmware.vim.binding.cis.license.notification.NotificationSearchSpec;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.List;

/**
 * Provides operations for managing licensing related notifications.
 */
public interface NotificationManager {
   /**
    * Add a new notification.
    *
    * @param notificationType
    *           Type of the notification
    * @param notificationProperties
    *           Properties of the notification
    * @return New notification
    * @throws IllegalArgumentException if notificationType is null or empty
    */
   Notification addNotification(String notificationType, List<KeyAnyValue> notificationProperties);

   /**
    * Get all notifications following the one specified by sequence identifier
    *
    * @param notificationSearchSpec Search spec
    * @return Notifications following the one specified by identifier, can never be null.
    */
   NotificationSearchResult searchNotifications(NotificationSearchSpec notificationSearchSpec);
}
