/*
 * Locates, reads and rewrites the service and deployment property files, and bundles small helpers
 * for faults, vAPI errors, executor shutdown and VMOMI session data. A file path comes from a
 * system property first, then an environment variable, then a resource found on the class path.
 * Each update loads the current file, overlays the new entries and writes the merged set back.
 * shutdownExecutor reads its wait time from the deployment file through the same loader and falls
 * back to a built-in default. Caught exceptions are reported through logException, which writes
 * only at trace level to a separate logger.
 */
package com.vmware.cis.services.cm.service.util;

import com.vmware.cis.cm.common.ComponentManagerFaultErrorCode;
import com.vmware.cis.services.common.sso.SamlSessionAuthData;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vim.binding.cis.cm.fault.ComponentManagerFault;
import com.vmware.vim.vmomi.client.http.impl.HttpConfigurationImpl;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ServerFuture;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Utils {

   private static final Log _log = LogFactory.getLog(Utils.class);
   private final static Log _exceptionLog =
      LogFactory.getLog(Utils.class.getCanonicalName() + ".exception");

   /**
    * @return Parameter from system properties if set
    *         if not return the env variable if set
    *         else returns default value
    */
   public static String getParameterFromSystem(String systemPropertyKey,
         String envVariableName, String defaultValue) {
      // The environment variable is consulted only when the system property is null, and the
      // default only when both are null.
      String value = System.getProperty(systemPropertyKey);
      if (value == null) {
         value = System.getenv(envVariableName);
      }
      return (value == null) ? defaultValue : value;
   }

   /**
    * @return {@code int} value of {@code properties[systemPropertyKey]} if it
    *         is a non-negative integer, otherwise {@code defaultValue}
    * @throws IllegalArgumentException
    *            if the resulting value is negative
    */
   public static int getNonNegativeIntegerParam(
      Properties properties, String systemPropertyKey, int defaultValue)
         throws IllegalArgumentException {
      // Missing, unparseable or negative values keep the default: with a default of 5, "-3" gives
      // 5, and "abc" is logged and also gives 5.
      int value = defaultValue;
      String prop = properties.getProperty(systemPropertyKey);

      if (prop != null) {
         try {
            int parsedProp = Integer.parseInt(prop);
            if (parsedProp >= 0) {
                value = parsedProp;
            }
         } catch (NumberFormatException e) {
            logException("getNonNegativeIntegerParam", e);
         }
      }
      // Parsed values are accepted only when they are at least 0, so this throws only when
      // defaultValue itself is negative, for example a default of -1 with the key absent.
      if (value < 0) {
         throw new IllegalArgumentException(String.format(
            "Invalid value '%s' for property '%s'", prop, systemPropertyKey));
      }
      return value;
   }

   public static Properties loadServiceProperties()
         throws FileNotFoundException, IOException {
      // The path can be null when no property, variable or class path resource supplies one.
      String propPath = getServicePropertiesPath();
      Properties myServiceProperties = new Properties();
      Reader istreamProp = new InputStreamReader(new FileInputStream(propPath),
            StandardCharsets.UTF_8);
      try {
         _log.info("Reading service properties from " + propPath);
         myServiceProperties.load(istreamProp);
         return myServiceProperties;
      } finally {
         if (istreamProp != null) {
            istreamProp.close();
         }
      }
   }

   public static void saveServiceProperties(Properties props)
         throws FileNotFoundException, IOException {
      String serviceFilePath = getServicePropertiesPath();
      // Opening the writer truncates the file, and store rewrites every entry plus a date
      // comment line. Whatever props holds becomes the whole file.
      Writer ostreamService = new OutputStreamWriter(
            new FileOutputStream(serviceFilePath), StandardCharsets.UTF_8);
      try {
         _log.info("Saving service properties to " + serviceFilePath);
         props.store(ostreamService, null);
      } finally {
         if (ostreamService != null) {
            ostreamService.close();
         }
      }
   }

   /**
    * Wraps a single pair so it goes through the same load, merge and save path as a batch.
    */
   public static Properties updateServiceProperties(String name, String value)
         throws FileNotFoundException, IOException {
      Properties props = new Properties();
      props.setProperty(name, value);
      return updateServiceProperties(props);
   }

   public static Properties updateServiceProperties(Properties updProps)
         throws FileNotFoundException, IOException {
      // Keys in updProps replace matching keys in the file, and all other keys are kept; the
      // merged set is returned and written as the whole file.
      Properties props = loadServiceProperties();
      props.putAll(updProps);
      saveServiceProperties(props);
      return props;
   }

   public static Properties loadDeploymentProperties()
         throws FileNotFoundException, IOException {
      String deployFilePath = getDeploymentPropertiesPath();
      Properties myDeployProperties = new Properties();
      Reader istreamDeploy = new InputStreamReader(
            new FileInputStream(deployFilePath), StandardCharsets.UTF_8);
      try {
         _log.info("Reading deployment properties from " + deployFilePath);
         myDeployProperties.load(istreamDeploy);
         return myDeployProperties;
      } finally {
         if (istreamDeploy != null) {
            istreamDeploy.close();
         }
      }
   }

   public static void saveDeploymentProperties(Properties props)
         throws FileNotFoundException, IOException {
      String deployFilePath = getDeploymentPropertiesPath();
      // Like the service save, opening this writer truncates the file, so props becomes its entire
      // contents.
      Writer ostreamDeploy = new OutputStreamWriter(
            new FileOutputStream(deployFilePath), StandardCharsets.UTF_8);
      try {
         _log.info("Saving deployment properties to " + deployFilePath);
         props.store(ostreamDeploy, null);
      } finally {
         if (ostreamDeploy != null) {
            ostreamDeploy.close();
         }
      }
   }

   public static Properties updateDeploymentProperties(String name,
         String value) throws FileNotFoundException, IOException {
      Properties props = new Properties();
      props.setProperty(name, value);
      return updateDeploymentProperties(props);
   }

   public static Properties updateDeploymentProperties(Properties updProps)
         throws FileNotFoundException, IOException {
      Properties props = loadDeploymentProperties();
      props.putAll(updProps);
      saveDeploymentProperties(props);
      return props;
   }

   /**
    * Lookup order is the cmserviceconfigpath system property, then VMWARE_CM_SERVICE_CONFIG_PATH,
    * then cmservice.properties on the class path.
    */
   public static String getServicePropertiesPath() {
      return getParameterFromSystem(CM_SERVICE_CONFIG_PROP_PATH,
         CM_SERVICE_CONFIG_PROP_ENV,
         getResourcePath(CM_SERVICE_CONFIG_PROP));
   }

   public static String getDeploymentPropertiesPath() {
      return getParameterFromSystem(CM_DEPLOY_CONFIG_PROP_PATH,
         CM_DEPLOY_CONFIG_PROP_ENV,
         getResourcePath(CM_DEPLOY_CONFIG_PROP));
   }

   public static Callable<Properties> getDeploymentConfigAccessor() {

      // Each call re-reads the deployment file, so callers see its current contents rather than a
      // snapshot taken when the accessor was created.
      return new Callable<Properties>() {
         @Override
         public Properties call() throws Exception {
            return Utils.loadDeploymentProperties();
         }
      };
   }

   /**
    *
    * @return VMOMI client default timeout in millisecond.
    */
   public static int getVmomiTimeoutMillis() {
      // Zero marks the value as not yet read; if the configured timeout is itself 0, it is read
      // again on every call.
      if (_vmomiTimeoutMillis == 0) {
         _vmomiTimeoutMillis = new HttpConfigurationImpl().getTimeoutMs();
      }
      return _vmomiTimeoutMillis;
   }
   private static int _vmomiTimeoutMillis = 0;
   private static String getResourcePath(String name) {
      // Returns the path part of the resource URL, or null when the class loader cannot find the
      // resource.
      URL url = Utils.class.getClassLoader().getResource(name);
      return (url == null) ? null : url.getPath();
   }

   public static ComponentManagerFault createComponentManagerFault(
         ComponentManagerFaultErrorCode faultCode) {
      // The fault takes the enum's numeric error code together with its constant name.
      return new ComponentManagerFault(
            faultCode.errorCode(), faultCode.name());
   }

   public static void appendFaultErrorMessage(
         ComponentManagerFault fault, String message) {
      // A second message is joined with ". ", so "A" followed by "B" becomes "A. B".
      String errMsg = fault.getErrorMessage();
      if (errMsg == null) {
         fault.setErrorMessage(message);
      } else {
         fault.setErrorMessage(errMsg + ". " + message);
      }
   }

   public static com.vmware.vapi.std.errors.Error addMessage(
         com.vmware.vapi.std.errors.Error err, String id,
         String defaultMessage, List<String> args) {
      LocalizableMessage tmp = new LocalizableMessage();
      tmp.setId(id);
      tmp.setDefaultMessage(defaultMessage);
      // A null args becomes an empty list, so the message always carries a list; err is changed in
      // place and returned for chaining.
      tmp.setArgs(args != null ? args : new ArrayList<String>(0));
      err.getMessages().add(tmp);
      return err;
   }

   public static void shutdownExecutor(
         final ExecutorService executor) {
      // shutdown stops new tasks from being accepted, then the wait below gives running tasks up
      // to the configured number of seconds before shutdownNow interrupts whatever is still
      // running.
      executor.shutdown();
      int waitTimeSecs = DEFAULT_STOP_THREAD_WAIT_SECS;
      try {
          // An unreadable deployment file leaves the 5 second default, and because the default is
          // not negative, this call cannot throw IllegalArgumentException.
          waitTimeSecs = getNonNegativeIntegerParam(loadDeploymentProperties(),
                 STOP_THREAD_WAIT_SECS_KEY, waitTimeSecs);
      } catch (IOException e) {
         logException("shutdownExecutor", e);
      }
      try {
         // The result of awaitTermination is not checked, so shutdownNow runs in every case, even
         // after a timeout.
         executor.awaitTermination(waitTimeSecs, TimeUnit.SECONDS);
      }
      catch (InterruptedException e) {
         logException("shutdownExecutor", e);
         // Sets the interrupt flag again so code further up can still see the interruption;
         // shutdownNow below still runs.
         Thread.currentThread().interrupt();
      }
      executor.shutdownNow();
   }

   public static void logException(String methodName, Exception e) {
      if (_exceptionLog.isTraceEnabled()) {
         // Only the method name, exception class and message are logged, with no stack trace.
         _exceptionLog.trace(String.format("%s: Caught %s (%s)", methodName,
                 e.getClass().getCanonicalName(), e.getMessage()));
      }
   }

   public static String[] intersectionOf(String[] first, String[] second) {
      // Duplicates collapse and the order is not defined: {"a","b","b"} and {"b","c"} give {"b"}.
      Set<String> common = new HashSet<String>(Arrays.asList(first));
      common.retainAll(new HashSet<String>(Arrays.asList(second)));
      return common.toArray(new String[common.size()]);
   }

   public static Activation getActivation(Future future) {
      // Only a ServerFuture carries an Activation, so any other future type raises AssertionError.
      if (!(future instanceof ServerFuture)) {
         throw new AssertionError("Invalid future");
      }
      return ((ServerFuture) future).getActivation();
   }

   public static SamlSessionAuthData getAuthData(Activation activation) {
      // The cast fails with ClassCastException if the session's auth data is not SAML data.
      return ((SamlSessionAuthData) activation
            .getSession().getAuthData());
   }

   public static SamlSessionAuthData getAuthData(Future future) {
      return getAuthData(getActivation(future));
   }

   /**
    * Extracts the host name from the given URI, falling back to
    * {@code uri.getHost()} if the URI cannot be converted to a URL.
    *
    * @param uri the URI to read the host from.
    * @return the host name.
    */
   public static String lenientGetUriHost(URI uri) {
      try {
         // A scheme with no URL handler throws MalformedURLException, and the URI's own host is
         // used instead; a URI that is not absolute makes toURL throw IllegalArgumentException,
         // which is not caught here.
         return uri.toURL().getHost();
      } catch (MalformedURLException e) {
         return uri.getHost();
      }
   }

   /**
    * Names of the system properties, environment variables and resource files searched by the two
    * path lookups.
    */
   public static final String CM_DEPLOY_CONFIG_PROP_PATH
         = "cmdeployconfigpath";
   public static final String CM_KEY_CONFIG_DIR = "keyconfigdir";
   public static final String CM_DEPLOY_CONFIG_PROP_ENV
         = "VMWARE_CM_DEPLOY_CONFIG_PATH";
   private static final String CM_DEPLOY_CONFIG_PROP
         = "cm.properties";
   public static final String CM_SERVICE_CONFIG_PROP_PATH
         = "cmserviceconfigpath";
   public static final String CM_SERVICE_CONFIG_PROP_ENV
         = "VMWARE_CM_SERVICE_CONFIG_PATH";
   private static final String CM_SERVICE_CONFIG_PROP
         = "cmservice.properties";

   /**
    * Deployment property giving the seconds shutdownExecutor waits before forcing the stop.
    */
   private static final String STOP_THREAD_WAIT_SECS_KEY
      = "cm.stop.stopthreadwaitsecs";
   private static final int DEFAULT_STOP_THREAD_WAIT_SECS = 5;
}
