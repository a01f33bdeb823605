/*
 * Carries a subscription's settings, taken once in the constructor and returned unchanged.
 * NotificationsImpl reads the service URI, name and poll interval; IsNotificationProviderImpl
 * reads the start version, provider id and filters.
 */
package com.vmware.cis.notif.client.impl;

import com.vmware.cis.notif.client.Filter;
import com.vmware.cis.notif.client.SubscriptionSpec;
import com.vmware.cis.notif.client.Version;

import java.net.URI;

public class SubscriptionSpecImpl implements SubscriptionSpec {
   private final String _name;
   private final Deserializer _deserializer;
   /**
    * null makes the first poll read from generation 0 and reach the listener as a resync.
    */
   private final Version _startVersion;
   /**
    * Boxed so null can mean the default; NotificationsImpl then polls every 1000 ms.
    */
   private final Long _pollIntervalMs;
   private final URI _serviceUri;
   private final String _providerId;
   private final Filter[] _filters;

   public SubscriptionSpecImpl(String name, Deserializer deserializer, Version startVersion,
                               Long pollIntervalMs, URI serviceUri, String providerId, Filter[] filters) {
      _name = name;
      _deserializer = deserializer;
      _startVersion = startVersion;
      _pollIntervalMs = pollIntervalMs;
      _serviceUri = serviceUri;
      _providerId = providerId;
      _filters = filters;
   }

   public String getName() {
      return _name;
   }

   public Deserializer getDeserializer() {
      return _deserializer;
   }

   public Version getStartVersion() {
      return _startVersion;
   }

   public Long getPollIntervalMs() {
      return _pollIntervalMs;
   }

   public URI getServiceUri() {
      return _serviceUri;
   }

   public String getProviderId() {
      return _providerId;
   }

   public Filter[] getFilters() {
      return _filters;
   }
}
