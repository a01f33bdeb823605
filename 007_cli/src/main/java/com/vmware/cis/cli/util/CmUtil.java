/*
 * Wraps the Component Manager client calls a command-line tool needs: building a keystore, opening
 * a connection, registering, reregistering and unregistering services, setting configuration
 * definitions, and looking services up. The methods are static and keep no state. Each takes a
 * client that createCmClient builds, which returns only after the server answers. Register,
 * reregister, unregister and connect turn an ExecutionException into a more specific exception, so
 * callers can tell a duplicate or missing service apart from other failures. The
 * configuration-manager calls are asynchronous and block on a future until they finish.
 */
package com.vmware.cis.cli.util;

import com.vmware.cis.cli.exception.ComponentManagerCallException;
import com.vmware.cis.cli.exception.ComponentManagerConnectionException;
import com.vmware.cis.cli.exception.ServiceAlreadyRegisteredException;
import com.vmware.cis.cli.exception.ServiceNotRegisteredException;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.cm.common.ComponentManagerFaultErrorCode;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.scm.ConfigurationDefinition;
import com.vmware.vim.binding.cis.cm.scm.ServiceConfigurationManager;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.binding.impl.cis.cm.scm.ConfigurationDefinitionImpl;
import com.vmware.vim.binding.impl.cis.metadata.TypeDescriptorImpl;
import com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl;
import com.vmware.vim.vmomi.client.http.impl.TrustFirstKeystoreThumbprintVerifier;
import com.vmware.vim.vmomi.core.Future;

import java.io.FileInputStream;
import java.net.URI;
import java.security.KeyStore;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class CmUtil {

   /**
    * Returns a JKS keystore read from ksPath with ksPassword, or an empty one when ksPath is null
    * or empty; ksPassword must be non-null whenever a path is given, since toCharArray is called
    * on it.
    */
   public static KeyStore initializeKeyStore(String ksPath, String ksPassword) throws Exception {
      KeyStore ks = KeyStore.getInstance("JKS");
      if (StringUtils.isNotEmpty(ksPath)) {
         FileInputStream in = new FileInputStream(ksPath);
         try {
            ks.load(in, ksPassword.toCharArray());
         } finally {
            // Closes the stream even when load fails, for example on a wrong password or a corrupt
            // file.
            IOUtils.closeQuietly(in);
         }
      } else {
         // A load call with a null stream still initializes the keystore, which must happen before
         // it can be used.
         ks.load(null, null);
      }

      return ks;
   }

   // Component Manager

   public static String cmRegister(ComponentManagerClient cm,
                                   String serviceId,
                                   ServiceSpec spec)
            throws Exception {
      // Returns whatever registerService returns. An ID_NOT_UNIQUE fault becomes
      // ServiceAlreadyRegisteredException, and any other ExecutionException becomes
      // ComponentManagerCallException; other exceptions pass through unchanged.
      try {
         return cm.registerService(serviceId, spec);
      } catch (ExecutionException e) {
         if (ComponentManagerFaultErrorCode.ID_NOT_UNIQUE.equals(ComponentManagerClient.getComponentManagerFaultType(e))) {
            throw new ServiceAlreadyRegisteredException(String.format(
                     "Service already registered in Component Manager; url:%s, id:%s",
                     cm.getUri(), serviceId), e);
         } else {
            throw new ComponentManagerCallException(String.format(
                     "Failed to register service in Component Manager; url:%s, id:%s",
                     cm.getUri(), serviceId), e);
         }
      }
   }

   public static void cmReregister(ComponentManagerClient cm,
                                   String serviceId,
                                   ServiceSpec spec)
            throws Exception {
      try {
         // Copies the owner id of the currently registered service into the caller's spec, so the
         // reregistered spec keeps that owner; spec is changed in place. An OBJECT_NOT_FOUND fault
         // from either call becomes ServiceNotRegisteredException.
         spec.setOwnerId(cm.retrieveService(serviceId).getOwnerId());
         cm.reregisterService(serviceId, spec);
      } catch (ExecutionException e) {
         if (ComponentManagerFaultErrorCode.OBJECT_NOT_FOUND.equals(ComponentManagerClient.getComponentManagerFaultType(e))) {
            throw new ServiceNotRegisteredException(String.format(
                     "Service not registered in Component Manager; url:%s, id:%s",
                     cm.getUri(), serviceId), e);
         } else {
            throw new ComponentManagerCallException(String.format(
                     "Failed to reregister service in Component Manager; url:%s, id:%s",
                     cm.getUri(), serviceId), e);
         }
      }
   }

   public static void scmRegister(ComponentManagerClient cm,
                                  String serviceId,
                                  String scriptName,
                                  String title,
                                  String description)
            throws ExecutionException, InterruptedException {

      ServiceConfigurationManager scm = cm.getSubManager(ServiceConfigurationManager.class);

      // Builds one definition whose resource key and type name are both scriptName, with title and
      // description attached as metadata.
      ConfigurationDefinition def = new ConfigurationDefinitionImpl();
      def.setResourceKey(scriptName);
      TypeDescriptorImpl typeDescriptor = new TypeDescriptorImpl();
      typeDescriptor.setName(scriptName);
      typeDescriptor.setTitle(title);
      typeDescriptor.setDescription(description);
      def.setMetadata(typeDescriptor);

      // setDefinitions reports completion through the future. f.get() blocks until the call
      // finishes and surfaces a server fault as an ExecutionException, which, unlike in the cm
      // methods, is passed on unmapped.
      Future<Void> f = new ClientFutureImpl();
      scm.setDefinitions(serviceId, new ConfigurationDefinition[] { def }, f);
      f.get();
   }


   public static void scmUnregister(ComponentManagerClient cm, String serviceId)
            throws ExecutionException, InterruptedException {

      ServiceConfigurationManager scm = cm.getSubManager(ServiceConfigurationManager.class);

      Future<Void> f = new ClientFutureImpl();
      // Sends null in place of a definitions array for the service, then blocks on the future as
      // scmRegister does.
      scm.setDefinitions(serviceId, null, f);
      f.get();
   }

   public static void cmUnregister(ComponentManagerClient cm, String serviceId) throws Exception {
      // Maps faults the same way as cmReregister: OBJECT_NOT_FOUND becomes
      // ServiceNotRegisteredException and any other ExecutionException becomes
      // ComponentManagerCallException.
      try {
         cm.unregisterService(serviceId);
      } catch (ExecutionException e) {
         if (ComponentManagerFaultErrorCode.OBJECT_NOT_FOUND.equals(ComponentManagerClient.getComponentManagerFaultType(e))) {
            throw new ServiceNotRegisteredException(String.format(
                     "Service not registered in Component Manager; url:%s, id:%s",
                     cm.getUri(), serviceId), e);
         } else {
            throw new ComponentManagerCallException(String.format(
                     "Failed to unregister service in Component Manager; url:%s, id:%s",
                     cm.getUri(), serviceId), e);
         }
      }
   }

   public static com.vmware.vim.binding.cis.cm.ServiceInfo[] getSimilar(
                                                       ComponentManagerClient cm,
                                                       ServiceSpec spec)
            throws Exception {

      // Matches only on the spec's service type within the local folder; no other field of spec is
      // used.
      SearchCriteria sc = new SearchCriteriaImpl();
      sc.setServiceType(spec.getServiceType());
      sc.setFolder(ComponentManagerClient.LOCAL_FOLDER);

      com.vmware.vim.binding.cis.cm.ServiceInfo[] services = cm.lookup(sc);
      // A null lookup result becomes an empty array, so callers can loop over the result without a
      // null check.
      if (services == null) {
         services = new com.vmware.vim.binding.cis.cm.ServiceInfo[0];
      }

      return services;
   }

   public static ComponentManagerClient createCmClient(URI uri,
                                                       KeyStore cmStore,
                                                       int attempts,
                                                       int interval,
                                                       String alias,
                                                       boolean tofu)
            throws Exception {

      ComponentManagerClient cm = null;
      // With tofu, the client gets no keystore and instead a trust-first thumbprint verifier over
      // cmStore under alias. Without tofu, cmStore is handed to the client directly and no
      // verifier is set.
      if (tofu) {
         TrustFirstKeystoreThumbprintVerifier verifier =
                  new TrustFirstKeystoreThumbprintVerifier(
                           new TrustFirstKeystoreThumbprintVerifier.ThreadSafeKeyStore(cmStore),
                           alias);
         cm = new ComponentManagerClient(uri, null, verifier);
      } else {
         cm = new ComponentManagerClient(uri, cmStore, null);
      }

      try {
         // Waits for the server with the given attempts and interval. An ExecutionException
         // becomes ComponentManagerConnectionException, so the client is returned only after this
         // wait succeeds.
         cm.waitForStart(attempts, interval);
      } catch (ExecutionException e) {
         throw new ComponentManagerConnectionException(String.format(
                  "Failed to connect to Component Manager; url:%s", cm.getUri()), e);
      }
      return cm;
   }

   public static ServiceInfo getById(ComponentManagerClient cm, String id) throws Exception {
      try {
         // Returns null instead of throwing when the fault is OBJECT_NOT_FOUND; any other
         // ExecutionException is rethrown as is.
         return cm.retrieveService(id);
      } catch (ExecutionException e) {
         if (ComponentManagerFaultErrorCode.OBJECT_NOT_FOUND.equals(ComponentManagerClient.getComponentManagerFaultType(e))) {
            return null;
         } else {
            throw e;
         }
      }
   }
}
