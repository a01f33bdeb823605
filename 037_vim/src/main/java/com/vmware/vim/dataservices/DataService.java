/*
 * Bootstraps the inventory services process from Spring XML configuration and controls its
 * lifecycle. getService sets the active Spring profile from a feature-state flag, builds the
 * application context from the given config locations, keeps the context's thread pool bean in a
 * static field and returns the bean named "dataservice". Spring hands that instance its Server
 * through setServer and its context through setApplicationContext. init starts the server. The
 * shutdown methods stop the server and look up cache and service beans by name in the stored
 * context, so they rely on the context having been set first.
 */
package com.vmware.vim.dataservices;

import com.vmware.cis.authorization.impl.Caches;
import com.vmware.cis.authorization.impl.provider.InMemoryAuthCache;
import com.vmware.cis.server.service.Service;
import com.vmware.vim.dataservices.exception.DataServicesException;
import com.vmware.vim.featurestateswitch.FeatureState;
import com.vmware.vim.vmomi.server.http.Endpoint;
import com.vmware.vim.vmomi.server.http.Server;
import com.vmware.vim.vmomi.server.http.impl.TcServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.core.StandardThreadExecutor;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.StringUtils;

public class DataService implements ApplicationContextAware {
   private final static Log _log = LogFactory.getLog(DataService.class);

   private Server _server;

   private ApplicationContext _context = null;

   /**
    * Static so getTomcatThreadExecutor can reach it without an instance; it stays null until
    * getService has run.
    */
   private static StandardThreadExecutor tomcatThreadExecutor = null;

   /*
    * Activate SyncaaS Spring profile parameter and profile
    */
   public static final String SPRING_PROFILES_ACTIVE = "spring.profiles.active";
   public static final String PROFILE_SYNC_AS_A_SERVICE_ENABLED = "sync-as-a-service-enabled";
   public static final String PROFILE_SYNC_AS_A_SERVICE_DISABLED = "sync-as-a-service-disabled";

   public void init() throws DataServicesException {
      try {
         if (_log.isInfoEnabled()) {
            _log.info("Inventory services server starting up...");
         }

         long time = System.currentTimeMillis();

         _server.start();
         // The cast assumes the injected Server is a TcServer; any other type fails here after the
         // server has already started, and the error is rethrown wrapped in DataServicesException.
         if (((TcServer) _server).isAccessLogEnabled()) {
            _log.info("Inventory services Access logging enabled...");
         }

         // The elapsed time covers both the server start and the access-log check.
         time = System.currentTimeMillis() - time;

         if (_log.isInfoEnabled()) {
            _log.info("Inventory services server started.");
         }

         if (_log.isInfoEnabled()) {
            _log.info("Server startup time: " + time + " ms");
         }

      } catch (final Exception e) {
         throw new DataServicesException(e);
      }
   }

   /**
    * Performs a shutdown of Authentication cache and the query service
    */
   public void shutdownShort() {
      if (_log.isInfoEnabled()) {
         _log.info("Stopping security cache...");
      }
      final InMemoryAuthCache cache = (InMemoryAuthCache) _context
            .getBean("memCache");

      // Each stop has its own try, so a failure while stopping the cache is logged and the query
      // service is still stopped.
      try {
         cache.shutdown();

      } catch (final Throwable t) {
         if (_log.isErrorEnabled()) {
            _log.error(t);
         }
      }

      if (_log.isInfoEnabled()) {
         _log.info("Stopping query service...");
      }
      final Service service = (Service) _context.getBean("service");

      try {
         service.stop();

      } catch (final Throwable t) {
         if (_log.isErrorEnabled()) {
            _log.error(t);
         }
      }
   }

   public void shutdownCaches() {
      if (_log.isInfoEnabled()) {
         _log.info("Shutting down caches...");
      }
      try {
         // Unlike shutdownShort, the bean lookup is inside the try, so a missing or mistyped
         // "caches" bean is logged as a warning instead of thrown.
         final Caches caches = (Caches) _context.getBean("caches");
         caches.shutdown();
      } catch (Exception e) {
         _log.warn("Could not shutdown caches", e);
         e.printStackTrace();
      }
   }

   public void shutdownServer() {
      if (_log.isInfoEnabled()) {
         _log.info("Stopping VLSI server...");
      }
      try {
         // Catching Throwable means a failed stop is only logged and never reaches the caller.
         _server.stop();
      } catch (final Throwable t) {
         if (_log.isErrorEnabled()) {
            _log.error(t);
         }
      }
   }

   /**
    * Starts the inventory service process.
    */
   public static void main(final String[] args) {
      getService(args);
   }

   public static DataService getService(final String[] args) {
      /*
       * Let's set the spring profile parameter and profile, must always be set
       * up before other Spring components
       */
      setActiveProfile();

      // Each argument is a config location, and the context refreshes on construction. That is why
      // the profile system property must already be set here: beans are chosen as they are
      // created.
      final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
            args);

      tomcatThreadExecutor = (StandardThreadExecutor) context
            .getBean("vlsi-threadpool");

      return (DataService) context.getBean("dataservice");
   }

   private static void setActiveProfile() {
      List<String> profileList = new ArrayList<>();
      /*
       * The active profile decides which bean implementations Spring
       * registers in the context, enabling or disabling SyncaaS features.
       */
      if (FeatureState.getHybridVC_SyncaaS()) {
         profileList.add(PROFILE_SYNC_AS_A_SERVICE_ENABLED);
      } else {
         profileList.add(PROFILE_SYNC_AS_A_SERVICE_DISABLED);
      }

      // The list always holds exactly one profile, so the result is a single name such as
      // "sync-as-a-service-disabled".
      String activeProfiles = StringUtils
            .collectionToCommaDelimitedString(profileList);

      if (!StringUtils.isEmpty(activeProfiles)) {
         System.setProperty(SPRING_PROFILES_ACTIVE, activeProfiles);
      }
   }

   public static StandardThreadExecutor getTomcatThreadExecutor() {
      return tomcatThreadExecutor;
   }

   /**
    * Maps a flag to the connector mode: true selects non-blocking NIO and false selects blocking.
    */
   public static Endpoint.EndpointType getEndpointType(final boolean nio) {
      if (nio) {
         return Endpoint.EndpointType.NON_BLOCKING_NIO;
      }
      return Endpoint.EndpointType.BLOCKING;
   }

   public Server getServer() {
      return _server;
   }

   public void setServer(final Server server) {
      this._server = server;
   }

   @Override
   public void setApplicationContext(final ApplicationContext context) {
      this._context = context;
   }
}
