/*
 * Registers, re-registers or unregisters a service with a component manager from the command line,
 * and reports the outcome through the process exit status. main reads its settings through
 * CliUtil, optionally after loading a property file. It then builds a ServiceSpec from the spec
 * file and checks whether the spec asks to skip registration. After that it connects with connect,
 * signs in through authenticate and runs the chosen operation. Authentication uses either a
 * holder-of-key keystore or a username and password, chosen by whether sso.keystore.path is set.
 * Any failure while reading settings or talking to CM prints a stack trace and exits with
 * EXIT_ERROR.
 */
package com.vmware.cis.cli;

import com.vmware.cis.cli.util.CliProps;
import com.vmware.cis.cli.util.CliUtil;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.cm.client.ServiceSpecFactory;
import com.vmware.cis.cm.common.ComponentManagerFaultErrorCode;
import com.vmware.cis.common.sso.KeyStoreHelper;
import com.vmware.cis.sso.client.SsoClient;
import com.vmware.vim.binding.cis.cm.ServiceBase;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointType;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.binding.cis.cm.fault.ComponentManagerFault;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Program that does HTTPS self-registration against CM. Intended to be used from a script, so it
 * uses return values to indicate registration success.
 */
public class CmHttpsRegistration {
   /**
    * Exit status values checked by calling scripts. Setting errors and CM failures both exit with
    * EXIT_ERROR, so the status alone does not tell them apart.
    */
   public static final int EXIT_SUCCESS = 0;
   public static final int EXIT_ERROR = 1;

   /**
    * Operations supported in registration of the HTTPS endpoint with CM.
    */
   private static enum CmRegOps {
      /**
       * Constants are lowercase because main turns the cmreg.op value into one with valueOf, which
       * matches names exactly. A value such as "Register" fails and is reported as a bad cmreg.op
       * argument.
       */
      register, reregister, unregister;
   }

   /** Print how to use */
   public static void usage() {

      // @formatter:off
      System.err.format("" +
            "%n" +
            "usage: [-Dprop=<filename>] [-D<property>=value ...] [-help]%n" +
            "  help            Print this help%n" +
            "  prop            Property file with desired information%n" +
            "  property        Property passed on the command line, overrides values in file%n" +
            "%n" +
            " Required Properties:");
      // The first column is left-aligned and padded to 25 characters so the descriptions line up.
      // A default is shown only for options printed with formatWithDefault.
      String format = "  %-25s %s%n";
      String formatWithDefault = "  %-25s %s (default: %s)%n";
      System.err.format(format, "cm.url", "URL for CM");
      System.err.format(format, "cmreg.spec", "Path to service spec properties file" +
            "(Not required for unregister)." );

      System.err.println(" Credentials for user in ComponentManager.Administrators group:");
      System.err.format(format, "sso.username", "Username of sufficiently privileged user in SSO");
      System.err.format(format, "sso.password", "Password for sso.username");
      System.err.println("OR");
      System.err.format(format, "sso.keystore.path", "Path to keystore containing holder-of-key " +
            "credentials. Not required if using VECS." );
      System.err.format(format, "sso.keystore.password", "Password of keystore containing holder" +
            "-of-key credentials. Not Required if using VECS." );
      System.err.format(format, "sso.key.alias", "Key alias for holder-of-key credentials");
      System.err.println(" Optional Properties:");
      System.err.format(formatWithDefault, "cm.conn.attempts",
            "Connection attempts to CM before quitting", CliProps.CM_CONN_ATTEMPTS_DEFAULT);
      System.err.format(formatWithDefault, "cm.conn.interval",
            "Interval between connection attempts to CM in seconds", CliProps.CM_CONN_INTERVAL_DEFAULT);
      System.err.format(format, "cm.truststore.path", "Path to the SSL trust store for CM");
      System.err.format(format, "cm.truststore.password", "Password to the CM SSL trust store");
      System.err.format(format, "cmreg.bootstrapsso", "'true' if spec being passed is SSO's " +
            "and can be used to find SSO");
      System.err.format(format, "cmreg.serviceid.save.path", "Path to a file where " +
                        "the new registered service ID will be written");
      System.err.format(format, "cmreg.serviceid", "Service ID to use for service registration");
      System.err.format(format, "cmreg.failduplicate", "Fail registration if cmreg.serviceid " +
                        "is a duplicate (default true)");
      System.err.format(formatWithDefault, "cmreg.op", "One of ('register', 'reregister', " +
                        "'unregister').The operations that can be done with " +
                        "service spec in CM.", "register");
      System.err.format("%n For the format of the spec file, please refer to the example provided here:%n" +
            " https://docs.example/examples/service-spec-example.properties%n");

      // @formatter:on
   }

   /** Get a property, requiring that it exists. */
   private static String needProp(String prop) throws IllegalArgumentException {
      String tmp = com.vmware.cis.cli.util.CliUtil.getProp(prop);
      if (tmp == null) {
         // A missing property surfaces as IllegalArgumentException, which main's parse block
         // catches and reports together with the usage text.
         throw new IllegalArgumentException("Required argument " + prop +
                                            " not found");
      }
      return tmp;
   }

   public static void main(String[] args) {

      // Help is checked before the property file is loaded, so it exits with EXIT_SUCCESS before
      // any other property is read or validated.
      if (com.vmware.cis.cli.util.CliUtil.getProp("help") != null) { // arguments for help
         usage();
         System.exit(EXIT_SUCCESS);
      }

      // Load property file
      String propfile = com.vmware.cis.cli.util.CliUtil.getProp("prop");
      // The property file is optional. Without prop, every setting must already be available to
      // CliUtil.getProp.
      if (propfile != null) {
         try {
            com.vmware.cis.cli.util.CliUtil.loadProps(propfile);
         } catch (Exception e) {
            System.err.println("Could not load propfile: " + propfile);
            e.printStackTrace(System.err);
            System.exit(EXIT_ERROR);
         }
      }

      // URL
      URI uri = null;

      // Need to wait?
      int attempts = 0;
      int interval = 0;

      // SSO can be bootstrapped from the ServiceSpec?
      boolean bootstrapSso = false;

      // Registration spec
      String specFile = null;

      // Credentials for CM admin account
      String keyStorePath = null;
      String keyStorePassword = null;
      String keyAlias = null;
      String admin = null;
      String password = null;


      // arg is set to each property name just before that property is read, so the catch below can
      // name the property that was missing or failed to parse.
      String arg = null;
      CmRegOps op = null;
      try {
         arg = "cm.url";
         uri = new URI(needProp(arg));

         arg = "cmreg.op";
         op = CmRegOps.valueOf(com.vmware.cis.cli.util.CliUtil.getProp("cmreg.op", "register"));

         // Unregistering only needs a service ID. So cmreg.spec is required only for the other two
         // operations, and specFile stays null for unregister.
         if(!op.equals(CmRegOps.unregister)) {
            arg = "cmreg.spec";
            specFile = needProp(arg);
         }


         arg = "sso.keystore.path";
         keyStorePath = com.vmware.cis.cli.util.CliUtil.getProp(arg);

         // Setting sso.keystore.path selects holder-of-key login and then requires a password and
         // an alias. Otherwise a username and password are required. The unused set stays null,
         // and that is how authenticate later picks its branch.
         if (keyStorePath != null) {
            arg = "sso.keystore.password";
            keyStorePassword = needProp(arg);
            keyStorePassword = com.vmware.cis.cli.util.CliUtil.getPassword(keyStorePassword,  arg);

            arg = "sso.key.alias";
            keyAlias = needProp(arg);
         } else {

            arg = "sso.username";
            admin = needProp(arg);

            arg = "sso.password";
            password = needProp(arg);
            password = com.vmware.cis.cli.util.CliUtil.getPassword(password, arg);
         }

         arg = "cm.conn.attempts";
         attempts = com.vmware.cis.cli.util.CliUtil.getIntProp(arg, CliProps.CM_CONN_ATTEMPTS_DEFAULT);

         arg = "cm.conn.interval";
         interval = com.vmware.cis.cli.util.CliUtil.getIntProp(arg, CliProps.CM_CONN_INTERVAL_DEFAULT);

         arg = "cmreg.bootstrapsso";
         // parseBoolean yields true only for "true" in any letter case. Any other value, including
         // a typo, quietly means false.
         bootstrapSso = Boolean.parseBoolean(com.vmware.cis.cli.util.CliUtil.getProp(arg, "false"));
      } catch (Exception e) {
         System.err.println("Could not parse argument [" + arg + "]");
         e.printStackTrace(System.err);
         usage();
         System.exit(EXIT_ERROR);
      }

      // Optional trust store for the CM connection.
      String trust = com.vmware.cis.cli.util.CliUtil.getProp("cm.truststore.path", null);
      String trustPass = com.vmware.cis.cli.util.CliUtil.getProp("cm.truststore.password", null);
      trustPass = com.vmware.cis.cli.util.CliUtil.getPassword(trustPass, "cm.truststore.password");

      //写入服务ID的路径
      String savePath = com.vmware.cis.cli.util.CliUtil.getProp("cmreg.serviceid.save.path", null);

      // 服务ID
      String serviceId = com.vmware.cis.cli.util.CliUtil.getProp("cmreg.serviceid");

      // 如果是注册服务ID已经存在的话，是否失败
      boolean failDuplicate = Boolean.parseBoolean(com.vmware.cis.cli.util.CliUtil.getProp("cmreg.failduplicate", "true"));

      // Declared outside the try so the finally block can shut the client down and close the spec
      // file stream whatever the outcome.
      FileInputStream input = null;
      ComponentManagerClient cm = null;
      try {
         ServiceSpec spec = null;
         if (specFile != null) {
            Properties specProps = new Properties();
            input = new FileInputStream(specFile);
            specProps.load(new InputStreamReader(input, "UTF-8"));

            // 如果没有指定服务ID则从服务规范中获取设置的 cmreg.serviceid
            if (serviceId == null) {
               // An ID given as a property takes precedence; the spec file's own cmreg.serviceid
               // is only a fallback.
               serviceId = specProps.getProperty("cmreg.serviceid");
            }

            // 创建服务规范
            spec = ServiceSpecFactory.createServiceSpec(specProps);
         }

         // Runs before any connection is made, so a spec that opts out of self-registration needs
         // no reachable CM and no valid credentials. When this returns true the spec is non-null,
         // because skipRegistration returns false for null.
         if (skipRegistration(spec)) {
            // 服务规范要求跳过注册
            ServiceType type = spec.getServiceType();
            System.out.println(String.format(
                  "Skip (op %s) for service (registration ID %s, product ID %s, type ID %s)",
                  op.name(), serviceId, type.getProductId(), type.getTypeId()));
            System.exit(EXIT_SUCCESS);
         }

         // 重新注册或者删除的时候，没有服务ID则直接抛出异常
         if (!op.equals(CmRegOps.register) && serviceId == null) {
            throw new IllegalArgumentException(
                  "Service ID must be provided for operation :" + op);
         }

         // 链接到CM服务
         cm = connect(uri, trust, trustPass, attempts, interval);

         // 通过SSO认证获取token，然后登录CM
         authenticate(cm, admin, password, keyStorePath, keyStorePassword,
                      keyAlias, spec, bootstrapSso);

         switch (op) {
         case register:
            // 注册服务
            System.out.println("Service ID for registration: " + (serviceId != null ? serviceId : "(not specified)"));
            // register's result replaces serviceId, so the saved file holds the ID actually used.
            // For a duplicate accepted with cmreg.failduplicate=false, that is the ID that was
            // passed in.
            serviceId = register(cm, serviceId, spec, failDuplicate);
            writeServiceId(savePath, serviceId); // 写入文件
            break;
         case reregister:
            // 重新注册服务
            cm.reregisterService(serviceId, spec);
            break;
         case unregister:
            // 删除服务
            cm.unregisterService(serviceId);
            break;
         default:
            // shouldn't get here since we've done valueOf
            break;
         }
      } catch (Exception e) {
         // op is non-null here, because a failed parse of cmreg.op already exited in the earlier
         // catch.
         System.err.println("Could not " + op.toString() +
                            " service in CM");
         e.printStackTrace(System.err);
         System.exit(EXIT_ERROR);

      } finally {
         // cm is still null if connect threw, and then only the input stream needs closing.
         if (cm != null) {
            cm.shutdown();
         }
         IOUtils.closeQuietly(input);
      }
   }

   /**
    * Create a CM client and, if more than one attempt is requested, wait for CM to start.
    */
   public static ComponentManagerClient connect(URI uri, String trustStorePath,
         String trustStorePassword, int attempts, int interval)
               throws Exception {
      ComponentManagerClient cm = null;
      // Without a trust store, the client is built with null for its key store.
      if (trustStorePath == null) {
         System.err.println("Running without CM trust store! " +
               "(need for production)");
         cm = new ComponentManagerClient(uri, null, null);
      } else {
         KeyStore store = KeyStoreHelper.loadKeyStore(
               trustStorePath,trustStorePassword.toCharArray());
         cm = new ComponentManagerClient(uri, store, null);
      }

      // With one attempt or fewer, the client is returned without waiting for CM. For example,
      // attempts=5 and interval=10 lets waitForStart try up to five times, with the interval given
      // in seconds as the usage text describes.
      if (attempts > 1) {
         // If waiting to connect, tweak the connection loop logs to
         // appear only in INFO mode.
         AppenderSkeleton appender = (AppenderSkeleton)Logger.getLogger(ComponentManagerClient.class).getAppender("cmclient");
         // Only an appender registered under the name cmclient on the client's logger is adjusted.
         // If there is none, logging is left as it is.
         if (appender != null) {
            appender.setThreshold(Priority.INFO);
         }
         cm.waitForStart(attempts, interval);
      }

      return cm;
   }

   /**
    * Register service.
    * @param failDuplicate If true, rethrow exception if duplicate service id exception
    * @return Service ID under which service was registered.
    */
   public static String register(ComponentManagerClient cm, String serviceId,
         ServiceSpec spec, boolean failDuplicate) throws Exception {
      try {
         // On success, the returned ID replaces the argument, so a null ID becomes the one CM
         // assigned.
         serviceId = cm.registerService(serviceId, spec);
      } catch (ExecutionException e) {
         // An exception is swallowed only when it is an ExecutionException whose cause is a
         // ComponentManagerFault with the ID_NOT_UNIQUE code, and only when failDuplicate is
         // false. Every other exception propagates unchanged.
         boolean rethrow = true;
         // See if the registeration failed due to ID being not unique
         Throwable cause = e.getCause();
         if (cause instanceof ComponentManagerFault) {
            ComponentManagerFault fault = (ComponentManagerFault)cause;
            // The fault carries an int code, which is compared against the enum constant's ordinal
            // position.
            if (fault.getErrorCode() == ComponentManagerFaultErrorCode.ID_NOT_UNIQUE.ordinal()) {
               System.out.println("Service with given ID already registered: " + serviceId);

               if (!failDuplicate) {
                  rethrow = false;
               }
            }
         }

         if (rethrow) {
            throw e;
         }
      }
      // After a swallowed duplicate, serviceId still holds the ID passed in, for example "svc-1",
      // because the assignment above never completed.
      return serviceId;
   }

   /**
    * Authenticate using either SSO credentials or holder-of-key credentials.
    */
   public static void authenticate(ComponentManagerClient cm, String username, String password, String keyStorePath, String keyStorePassword, String keyAlias, ServiceSpec spec,
         boolean bootstrapSso)
               throws Exception {

      SsoClient sso = null;

      // With bootstrapSso, the service spec itself is handed to SsoClient as the SSO service to
      // use, which fits a spec that describes SSO. Otherwise the SSO location is looked up through
      // CM, so the connection must already exist.
      sso = new SsoClient(bootstrapSso ? (ServiceBase) spec : cm.lookupSso(false));

      // If holder-of-key certificate provided, authenticate
      if (keyStorePath != null) {
         final KeyStore keyStore = KeyStoreHelper.loadKeyStore(keyStorePath,
               keyStorePassword.toCharArray());

         // The same keystore password unlocks both the store and the private key entry under the
         // alias.
         final X509Certificate cert = (X509Certificate) keyStore.getCertificate(keyAlias);
         if(cert == null) {
            throw new IllegalArgumentException(String.format("Unable to obtain holder-of-key " +
                                                             "certificate with alias '%s' in '%s'",
                                                             keyAlias, keyStorePath));
         }
         PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias, keyStorePassword.toCharArray());
         if (privateKey == null) {
            throw new IllegalArgumentException(String.format("Unable to obtain private key with " +
                                                             "alias '%s' in '%s'", keyAlias, keyStorePath ));
         }

         sso.loginUsingCertificate(cert, privateKey);
      } else {
         // Authenticate using username + password
         sso.loginUsingPassword(username, password);
      }
      // One of the two login branches must run first, because the token and key handed to CM come
      // from the SSO client's last login.
      cm.login(sso.lastToken(), sso.lastPrivateKey());
   }

   /**
    * If path where to write service ID provided, write it into it
    */
   public static void writeServiceId(String savePath, String serviceId)
         throws Exception {
      if (savePath != null) {
         File saveFile = new File(savePath);
         // An existing regular file is deleted first. If that fails, a warning is printed and
         // writing still goes ahead, with FileOutputStream replacing the contents.
         if (saveFile.isFile() && !saveFile.delete()) {
            // File exists and we can't delete it.
            System.err.println(
                  "Warning: Failed to delete " + saveFile.getCanonicalPath());
         }

         FileOutputStream stream = new FileOutputStream(saveFile);
         try {
            // The ID is followed by the platform line separator and encoded as US-ASCII. For
            // example, "svc-1" on a system whose separator is "\n" becomes the six bytes of
            // "svc-1\n".
            byte[] asciiId = String.format("%s%n", serviceId)
                  .getBytes("US-ASCII");
            stream.write(asciiId);
         } finally {
            // Closing in finally releases the file even when write throws.
            stream.close();
         }
      }
   }


   /**
    * Break apart service spec file to find out if we should do self-registration or not.
    *
    * @param spec Parsed specification to look at
    * @return True if this service shouldn't register itself with CM.
    */
   private static boolean skipRegistration(ServiceSpec spec) {

      // A null spec, a null endpoint array or an endpoint without a type each count as no request
      // to skip.
      if (spec != null) {
         ServiceEndPoint[] eps = spec.getServiceEndPoints();

         if(eps != null) {
            for (ServiceEndPoint ep : eps) {
               ServiceEndPointType epType = ep.getEndPointType();

               if (epType != null) {
                  // A single endpoint whose protocol is exactly cis.common.skipreg is enough to
                  // make the whole service skip registration.
                  if ("cis.common.skipreg".equals(
                        epType.getEndPointProtocol())) {
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }
}
