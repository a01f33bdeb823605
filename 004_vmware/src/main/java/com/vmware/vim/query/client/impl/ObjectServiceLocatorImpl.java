package com.vmware.vim.query.client.impl;

import com.vmware.cis.notif.client.ChangeListener;
import com.vmware.cis.notif.client.ChangeType;
import com.vmware.cis.notif.client.Filter;
import com.vmware.cis.notif.client.NotificationException;
import com.vmware.cis.notif.client.Notifications;
import com.vmware.cis.notif.client.ObjectChange;
import com.vmware.cis.notif.client.ObjectChangeIterator;
import com.vmware.cis.notif.client.ObjectSelector;
import com.vmware.cis.notif.client.SubscriptionSpec;
import com.vmware.cis.notif.client.impl.FilterImpl;
import com.vmware.cis.notif.client.impl.NotificationsImpl;
import com.vmware.cis.notif.client.impl.ObjectSelectorImpl;
import com.vmware.cis.notif.client.impl.SubscriptionSpecImpl;
import com.vmware.cis.ol.client.ObjectServiceLocator;
import com.vmware.cis.ol.client.ServiceRef;
import com.vmware.cis.ol.client.exception.LookupException;
import com.vmware.vim.query.client.QueryDispatcher;
import com.vmware.vim.query.client.exception.ClientException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides an implementation of ObjectServiceLocator.
 * The getService() method returns a Collection of ServiceRefs for the given
 * input objectID.
 *
 */
public class ObjectServiceLocatorImpl implements ObjectServiceLocator {

   /**
    * ServiceRefs wrapper to marshall/unmarshall.
    */
   @XmlRootElement(name="resultSet")
   @XmlAccessorType(XmlAccessType.FIELD)
   private static class ServiceRefs {
      @XmlElement(name="serviceRef", type=ServiceRefImpl.class)
      private Collection<ServiceRef> _svcRefs;

      /**
       * @return the serviceRefs
       */
      public Collection<ServiceRef> getServiceRefs() {
         return _svcRefs;
      }

      /**
       * @param svcRefs the serviceRefs to set
       */
      public void setServiceRefs(Collection<ServiceRef> svcRefs) {
         _svcRefs = svcRefs;
      }
   }

   private static final Log _log = LogFactory.getLog(ObjectServiceLocatorImpl.class);
   private QueryDispatcher _queryDispatcher;

   /**
    * Cache of objectIDs and their associated ServiceRefs on which the client
    * has requested for services. ObjectIDs are mapped to unmodifiableCollection
    * of ServiceRefs.
    */
   private ConcurrentHashMap<URI, Collection<ServiceRef>> _cache;
   private Notifications _notifications;
   private ObjSvcLocatorChangeListener _changeListener;
   private final Set<Object> _subscribedServices =
      Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());
   private URI _isUri;

   /**
    * Notifications, the change listener and the cache belong to this instance. No subscription
    * exists until the first successful lookup.
    */
   protected ObjectServiceLocatorImpl(QueryDispatcher queryDispatcher, URI isUri) {
      this._queryDispatcher = queryDispatcher;
      this._cache = new ConcurrentHashMap<URI, Collection<ServiceRef>>();
      this._notifications = new NotificationsImpl();
      this._changeListener = new ObjSvcLocatorChangeListener();
      this._isUri = isUri;
   }

   /**
    * Returns unmodifiableCollection of ServiceRefs.
    */
   @Override
   public Collection<ServiceRef> getService(URI objectID) throws LookupException {
      // A null objectID returns null without querying. A cache hit returns the stored unmodifiable
      // collection, and a miss runs a federated query.
      Collection<ServiceRef> svcRefs = null;
      if (objectID != null) {
         svcRefs = _cache.get(objectID);
         if (svcRefs == null) {
            svcRefs = query(objectID);
         }
      }
      return svcRefs;
   }

   /**
    * Deletes objectID and its associated serviceRef from the cache.
    */
   @Override
   public void invalidate(URI objectID) {
      if (objectID != null) {
         _cache.remove(objectID);
      }
   }

   /**
    * Helper method that returns whether a given ObjectID's serviceRef
    * exists in the cache.
    */
   public boolean existsServiceRef(URI objectID) {
      return (objectID != null && _cache.containsKey(objectID));
   }

   /**
    * Private helper method performing a Query (with "FEDERATED" option set true)
    * for the given ObjectID.
    */
   private Collection<ServiceRef> query(URI objectID) throws LookupException {
      try {
         Map<String, Object> options = new HashMap<String, Object>();
         options.put(QueryDispatcher.QueryOption.FEDERATED.name(), Boolean.TRUE);
         final String PROVIDER_QUERY =
            "declare namespace qs=\"urn:vmware:queryservice\";" +
            "declare function local:providerUuid($node as node()) as xs:string* external;" +
            "for $svcUuid in local:providerUuid(//*[@qs:id=\"%1$s\"])" +
            "return" +
            "   <serviceRef>" +
            "      <serviceUUID>{$svcUuid}</serviceUUID>" +
            "   </serviceRef>";
         String providerQuery = String.format(PROVIDER_QUERY, objectID);

         QueryDispatcher.QueryResponse qryResp = _queryDispatcher.query(providerQuery, options);
         Collection<ServiceRef> svcRefs = readQueryResponse(qryResp);

         // Successful collection of serviceRefs.
         if (svcRefs != null && !svcRefs.isEmpty()) {
            // merging serviceRefs if the same objectID resolves to multiple svcs.
            Collection<ServiceRef> existing = _cache.get(objectID);
            if (existing != null && !existing.isEmpty()) {
               // New refs come first and previously cached refs are appended. Duplicates are not
               // removed, so a service found twice appears twice.
               svcRefs.addAll(existing);
            }

            // updating cache.
            existing = Collections.unmodifiableCollection(svcRefs);
            // The cache update comes before the subscription attempt. If subscribing throws, the
            // entry stays cached, its services stay unsubscribed, and the next successful lookup
            // tries to subscribe again.
            _cache.put(objectID, existing);
            // subscribing to notifications once per service.
            Collection<ServiceRef> unsubscribed = new ArrayList<ServiceRef>();
            for (ServiceRef svcRef : svcRefs) {
               if (!_subscribedServices.contains(svcRef.getServiceUUID())) {
                  unsubscribed.add(svcRef);
               }
            }
            if (!unsubscribed.isEmpty()) {
               // The specs use the cache keys at this moment and only the services of this
               // lookup not yet subscribed, with one spec per ServiceRef.
               Collection<SubscriptionSpec> specs = createSubscriptionSpecs(this._cache.keySet(),
                                                                            unsubscribed);
               subscribeToNotifications(_notifications, specs, _changeListener);
               // These are set only after every spec subscribed without error. If one spec fails
               // part way, the earlier ones remain subscribed and will be subscribed again on the
               // next attempt.
               for (ServiceRef svcRef : unsubscribed) {
                  _subscribedServices.add(svcRef.getServiceUUID());
               }
            }

            // assigning return value to unmodifiable collection of ServiceRefs
            svcRefs = existing;
         }
         return svcRefs;
      } catch (ClientException e) {
         if (_log.isWarnEnabled()) {
            _log.warn("Exception querying for service id:", e);
         }
         // Query failures reach callers only as LookupException. The cause is kept for callers to
         // inspect.
         throw new LookupException("Exception querying for serviceID", e);
      }
   }

   /**
    * Parses the response stream from Query.
    */
   private Collection<ServiceRef> readQueryResponse(QueryDispatcher.QueryResponse queryResp)
      throws LookupException {
      Collection<ServiceRef> svcRefs = null;
      InputStream inStrm = null;
      try {
         inStrm = queryResp.getResponseStream();
         JAXBContext ctx = JAXBContext.newInstance(ServiceRefs.class);
         Unmarshaller unmarshaller = ctx.createUnmarshaller();
         // If the response holds no serviceRef elements, JAXB leaves the field unset and this
         // returns null.
         final ServiceRefs svcRefsWrapper = (ServiceRefs) unmarshaller.unmarshal(inStrm);
         svcRefs = svcRefsWrapper.getServiceRefs();
      } catch (ClientException e) {
         if (_log.isWarnEnabled()) {
            _log.warn("Exception reading response stream for service id:", e);
         }
         throw new LookupException("Exception reading response for serviceID", e);
      } catch (JAXBException e) {
         if (_log.isWarnEnabled()) {
            _log.warn("Exception reading stream for serviceID", e);
         }
         throw new LookupException("Exception reading stream for serviceID", e);
      } finally {
         // A failure while closing is only logged, so an already parsed result is still returned.
         try {
            if (inStrm != null) {
               inStrm.close();
            }
         } catch (IOException e) {
            if (_log.isWarnEnabled()) {
               _log.warn("Exception closing read/write streams:", e);
            }
         }
      }
      return svcRefs;
   }

   /**
    * Private helper method to create a list of SubscriptionSpecs over the
    * given Set of objectIDs, for the service Collection of ServiceRefs provided
    * as arguments.
    */
   private Collection<SubscriptionSpec> createSubscriptionSpecs(Set<URI> objectIds,
                                                                Collection<ServiceRef> svcRefs)
      throws LookupException {
      // Create ObjectSelector with the subscribed changes
      ObjectSelector objSelector  =  new ObjectSelectorImpl(objectIds);
      // The null first argument gives a filter limited only by the object selector.
      Filter filter = new FilterImpl(null, new ObjectSelector[]{objSelector});

      Collection<SubscriptionSpec> subscriptionSpecs =
         new ArrayList<SubscriptionSpec>();

      for (ServiceRef svcRef : svcRefs) {
         SubscriptionSpec spec =
            new SubscriptionSpecImpl("ObjectServiceLocatorSubscription",
                                     null, null, null,
                                     _isUri, svcRef.getServiceUUID(),
                                     new Filter[]{filter});
         subscriptionSpecs.add(spec);
      }
      return subscriptionSpecs;
   }

   /**
    * Private helper method to subscribe a list of SubscriptionSpecs together
    * with a change-listener to receive notification updates.
    */
   private void subscribeToNotifications(Notifications notif,
                                         Collection<SubscriptionSpec> specs,
                                         ChangeListener listener)
      throws LookupException {
      try {
         for (SubscriptionSpec spec : specs) {
            notif.subscribe(spec, listener, null);
         }
      } catch (NotificationException e) {
         // The first failing spec stops the loop, so the remaining specs are not subscribed.
         throw new LookupException(e);
      }
   }

   /**
    * Notifications ChangeListener class that removes deleted objects from
    * the ObjectServiceLocator cache.
    */
   class ObjSvcLocatorChangeListener implements ChangeListener {

      @Override
      public void onResync(ObjectChangeIterator changes) {
         if (_log.isTraceEnabled()) {
            _log.trace("ObjSvcLocatorChangeListener: OnResync");
         }
         while (changes.hasNext()) {
            try {
               ObjectChange oc = changes.nextChange();
               // objectId not found anymore.
               if (oc.getType() == ChangeType.DELETE) {
                  // Only DELETE events evict entries. Updates keep the cached refs, and a null
                  // object ID is ignored by invalidate.
                  invalidate(oc.getObjectId());
               }
               // no issues if an object in the cache was updated.
            } catch (NotificationException e) {
               // A change that cannot be read is skipped and the loop continues, so the matching
               // cache entry may be left in place.
               if (_log.isWarnEnabled()) {
                  _log.warn("ObjSvcLocatorChangeListener: Unable to process notification change." +
                            " Cache may be stale.");
               }
            }
         }
      }

      @Override
      public void onChanges(ObjectChangeIterator changes) {
         if (_log.isTraceEnabled()) {
            _log.trace("ObjSvcLocatorChangeListener: OnChanges");
         }
         while (changes.hasNext()) {
            try {
               ObjectChange oc = changes.nextChange();
               if (oc.getType() == ChangeType.DELETE) {
                  invalidate(oc.getObjectId());
               }
               // no issues if an object in the cache was updated.
            } catch (NotificationException e) {
               if (_log.isWarnEnabled()) {
                  _log.warn("ObjSvcLocatorChangeListener: Unable to process notification change." +
                            " Cache may be stale.", e);
               }
            }
         }
      }

      @Override
      public void onError(NotificationException e) {
         // Errors are only logged. The cache and the subscribed services are left unchanged.
         if (_log.isErrorEnabled()) {
            _log.error("ObjSvcLocatorChangeListener: error encountered. \n", e);
         }
      }
   }
}
