/*
 * Starts and stops polling subscriptions. subscribe checks the spec, opens a provider client for
 * the service URI with the shared authentication data, wraps spec, listener and client in an
 * IsNotificationProviderImpl, and schedules its poll on the given executor or on a new
 * single-thread daemon executor. Every client, scheduled poll and self-made executor goes into a
 * copy-on-write list, so close can walk them while subscribe adds more.
 */
package com.vmware.cis.notif.client.impl;

import com.vmware.cis.notif.client.ChangeListener;
import com.vmware.cis.notif.client.NotificationException;
import com.vmware.cis.notif.client.Notifications;
import com.vmware.cis.notif.client.SubscriptionSpec;
import com.vmware.cis.notif.provider.is.IsNotificationProviderImpl;
import com.vmware.vim.query.client.AuthenticationData;
import com.vmware.vim.query.client.provider.ProviderClient;
import com.vmware.vim.query.client.provider.impl.ProviderClientFactoryImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Subscriptions to query service providers: each polls its provider's content feed through a
 * client of the subscription's service URI.
 */
public class NotificationsImpl implements Notifications {
   /**
    * Used when the spec's interval is null: the next poll then starts 1000 ms after the previous
    * one ends.
    */
   private static final long DEFAULT_POLL_INTERVAL_MS = 1000;

   private final AuthenticationData _authData;
   private final List<ScheduledFuture<?>> _polls = new CopyOnWriteArrayList<ScheduledFuture<?>>();
   private final List<ProviderClient> _clients = new CopyOnWriteArrayList<ProviderClient>();
   private final List<ScheduledExecutorService> _ownedExecutors = new CopyOnWriteArrayList<ScheduledExecutorService>();

   public NotificationsImpl() {
      this(null);
   }

   /**
    * @param authData the session the clients of the subscriptions use; null for none
    */
   public NotificationsImpl(AuthenticationData authData) {
      _authData = authData;
   }

   @SuppressWarnings("deprecation")
   public void subscribe(SubscriptionSpec spec, ChangeListener listener, ScheduledExecutorService executor)
      throws NotificationException {
      if (spec == null || spec.getServiceUri() == null || listener == null) {
         throw new NotificationException("Subscription needs a service URI and a listener");
      }
      // Recorded before scheduling, so close also closes this client if a later step throws.
      ProviderClient client = new ProviderClientFactoryImpl().createClient(spec.getServiceUri(), null, _authData);
      _clients.add(client);
      final IsNotificationProviderImpl provider = new IsNotificationProviderImpl(spec, listener, client);
      if (executor == null) {
         executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "notifications-" + spec.getName());
            t.setDaemon(true);
            return t;
         });
         _ownedExecutors.add(executor);
      }
      long interval = spec.getPollIntervalMs() != null ? spec.getPollIntervalMs() : DEFAULT_POLL_INTERVAL_MS;
      // Delay 0 runs the first poll at once; with fixed delay, polls of one subscription never
      // overlap even when a poll takes longer than the interval.
      _polls.add(executor.scheduleWithFixedDelay(provider::poll, 0, interval, TimeUnit.MILLISECONDS));
   }

   /**
    * Cancels with false so a running poll finishes, then closes clients and shuts down only
    * executors made here; executors passed in by callers keep running.
    */
   public void close() {
      for (ScheduledFuture<?> poll : _polls) {
         poll.cancel(false);
      }
      for (ProviderClient client : _clients) {
         client.close();
      }
      for (ScheduledExecutorService owned : _ownedExecutors) {
         owned.shutdown();
      }
      _polls.clear();
      _clients.clear();
      _ownedExecutors.clear();
   }
}
