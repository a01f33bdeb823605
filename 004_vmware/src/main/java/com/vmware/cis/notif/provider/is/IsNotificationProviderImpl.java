package com.vmware.cis.notif.provider.is;

import com.vmware.cis.notif.client.ChangeListener;
import com.vmware.cis.notif.client.Filter;
import com.vmware.cis.notif.client.NotificationException;
import com.vmware.cis.notif.client.ObjectSelector;
import com.vmware.cis.notif.client.SubscriptionSpec;
import com.vmware.vim.query.client.QueryFilterSpec;
import com.vmware.vim.query.client.provider.ProviderClient;
import com.vmware.vim.query.core.provider.content.ContentAtomFeed;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One subscription to a query service provider: each poll reads the provider's content feed from
 * the generation reached so far and hands the changes to the listener (the first poll of a
 * subscription without a start version as a resync).
 */
public class IsNotificationProviderImpl {
   private final SubscriptionSpec _subscription;
   private final ChangeListener _listener;
   private final ProviderClient _client;
   private volatile IsPollState _pollState;

   /**
    * The generation of the provider's feed the subscription has read up to.
    */
   public static class IsPollState {
      private final long _generation;

      IsPollState(long generation) {
         _generation = generation;
      }

      public long getGeneration() {
         return _generation;
      }
   }

   public IsNotificationProviderImpl(SubscriptionSpec subscription, ChangeListener listener, ProviderClient client) {
      _subscription = subscription;
      _listener = listener;
      _client = client;
      if (subscription.getStartVersion() != null) {
         _pollState = new IsPollState(subscription.getStartVersion().getGeneration());
      }
   }

   public synchronized void poll() {
      boolean resync = _pollState == null;
      long generation = resync ? 0 : _pollState.getGeneration();
      try {
         ContentAtomFeed feed = _client.getQueryDispatcher().getProviderContentFeed(
            _subscription.getProviderId(), getFilterSpec(), generation, true);
         _pollState = new IsPollState(feed.getGeneration());
         IsObjectChangeIterator changes = new IsObjectChangeIterator(feed, this);
         if (resync) {
            _listener.onResync(changes);
         } else if (changes.hasNext()) {
            _listener.onChanges(changes);
         }
      } catch (Exception e) {
         _listener.onError(e instanceof NotificationException ? (NotificationException) e : new NotificationException(e));
      }
   }

   /** The ids the filters select, null if they select none. */
   private QueryFilterSpec getFilterSpec() {
      Set<URI> ids = new LinkedHashSet<URI>();
      if (_subscription.getFilters() != null) {
         for (Filter f : _subscription.getFilters()) {
            if (f.getObjectSelectors() != null) {
               for (ObjectSelector s : f.getObjectSelectors()) {
                  ids.addAll(s.getObjectIds());
               }
            }
         }
      }
      return ids.isEmpty() ? null : new QueryFilterSpec(ids.toArray(new URI[0]), null);
   }

   public IsPollState getPollState() {
      return _pollState;
   }

   public ProviderClient getClient() {
      return _client;
   }

   public SubscriptionSpec getSubscription() {
      return _subscription;
   }
}
