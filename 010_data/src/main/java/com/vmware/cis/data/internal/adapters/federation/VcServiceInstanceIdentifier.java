/*
 * Reports the uuid, version and build of a vCenter. On first need it fetches the service instance
 * content over a short-lived VIM client and caches the about info. Each getter goes through
 * about(). A failed fetch is logged and yields an empty AboutInfo; it is not cached, so the next
 * call tries again.
 */
package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.vim.binding.vim.AboutInfo;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.version.internal.versions;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Identifies a vCenter by the "about" information of its service instance, read (without login)
 * on first use. If vCenter cannot be reached, uuid, version and build are {@code null}.
 */
public final class VcServiceInstanceIdentifier implements IdentifiableServiceInstance {

   private static final Logger _logger = LoggerFactory.getLogger(VcServiceInstanceIdentifier.class);

   private final VmodlContext _evdatixContext;
   private final URI _vcUri;
   private final HttpConfiguration _httpConfig;
   /**
    * Volatile so that a result cached by one thread is seen by the others; concurrent first calls
    * may each fetch, and the last success wins.
    */
   private volatile AboutInfo _about;

   public VcServiceInstanceIdentifier(VmodlContext evdatixContext, URI vcUri,
         HttpConfiguration httpConfig) {
      assert vcUri != null;
      _evdatixContext = evdatixContext;
      _vcUri = vcUri;
      _httpConfig = httpConfig;
   }

   @Override
   public String getServiceInstanceUuid() {
      return about().getInstanceUuid();
   }

   @Override
   public String getVersion() {
      return about().getVersion();
   }

   @Override
   public String getBuild() {
      return about().getBuild();
   }

   private AboutInfo about() {
      AboutInfo about = _about;
      if (about != null) {
         return about;
      }
      HttpClientConfiguration clientConfig = HttpClientConfiguration.Factory.newInstance();
      clientConfig.setHttpConfiguration(_httpConfig);
      // A new client is built for each fetch at the LTS VIM version, and the finally block shuts
      // it down whether the fetch succeeds or fails.
      Client client = Client.Factory.createClient(_vcUri, versions.VIM_VERSION_LTS,
            _evdatixContext, clientConfig);
      try {
         // Reads the content of the root ServiceInstance object, whose about info carries the
         // identity.
         about = client.createStub(ServiceInstance.class,
               new ManagedObjectReference("ServiceInstance", "ServiceInstance"))
               .retrieveContent().getAbout();
         _about = about;
         return about;
      } catch (RuntimeException ex) {
         _logger.warn("Cannot identify the vCenter at {}", _vcUri, ex);
         return new AboutInfo();
      } finally {
         client.shutdown();
      }
   }

   @Override
   public String toString() {
      return "VcServiceInstanceIdentifier(" + _vcUri + ")";
   }
}
