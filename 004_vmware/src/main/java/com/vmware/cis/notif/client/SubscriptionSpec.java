package com.vmware.cis.notif.client;

import java.net.URI;

import javax.xml.stream.XMLStreamReader;

/**
 * What to watch: the provider of a query service, the filters, where to start, how often to poll.
 */
public interface SubscriptionSpec {

   /**
    * Turns the XML content of a changed object into the subscriber's object.
    */
   public interface Deserializer {
      Object deserialize(XMLStreamReader reader) throws DeserializationException;
   }

   String getName();

   /** null to receive the content as XML text. */
   Deserializer getDeserializer();

   /** null to start from the beginning (a resync). */
   Version getStartVersion();

   /** Milliseconds between polls; null for the default. */
   Long getPollIntervalMs();

   URI getServiceUri();

   String getProviderId();

   Filter[] getFilters();
}
