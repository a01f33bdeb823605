/*
 * Lets the connections of several data providers be used and released as one. The constructor
 * copies the given connections into a read-only list. getDataProviders reads each connection's
 * provider in list order, and close walks the same list.
 */
package com.vmware.cis.data.internal.provider;

import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the connections of several data providers; {@link #close()} closes
 * each of them, also when one fails.
 */
public final class CompositeDataProviderConnection implements AutoCloseable {

   private static final Logger _logger =
         LoggerFactory.getLogger(CompositeDataProviderConnection.class);

   private final List<DataProviderConnection> _connections;

   public CompositeDataProviderConnection(
         Collection<? extends DataProviderConnection> connections) {
      if (connections == null) {
         throw new IllegalArgumentException("connections must not be null");
      }
      // Copying the collection means later changes to the caller's collection do not change which
      // connections are closed.
      _connections = Collections.unmodifiableList(
            new ArrayList<DataProviderConnection>(connections));
   }

   /**
    * @return the providers of the connections, in connection order
    */
   public Collection<DataProvider> getDataProviders() {
      // A new list is built on each call, so callers may change it without touching the
      // connections.
      List<DataProvider> providers = new ArrayList<>(_connections.size());
      for (DataProviderConnection connection : _connections) {
         providers.add(connection.getDataProvider());
      }
      return providers;
   }

   @Override
   public void close() {
      for (DataProviderConnection connection : _connections) {
         // Each close has its own try block, so an Exception from one connection is logged and the
         // remaining connections are still closed; close does not pass such an Exception on.
         try {
            connection.close();
         } catch (Exception ex) {
            _logger.warn("Failed to close data provider connection", ex);
         }
      }
   }
}
