/*
 * Exposes a jointool.py script over HTTP and also runs it on a schedule. Construction loads
 * sca.properties from the classpath and requires the trustconfigdir and scriptDir system
 * properties. It then blocks until an STS certificate manager can be built from SSO found through
 * the Component Manager, and schedules a recurring stabilize run. Each POST (and GET) must pass
 * SAML header verification and carry the group named by CM_ADMIN_GROUP. The script is then
 * resolved inside the bin directory, the request's "params" become arguments plus keystore
 * options, and the script's stdout is streamed back. destroy and a JVM shutdown hook both call
 * stopStabilizer.
 */
package com.vmware.cis.linkedmode.jointool;

import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.common.sso.KeyStoreHelper;
import com.vmware.cis.services.common.sso.SsoOverRestVerifierUtil;
import com.vmware.cis.services.common.sso.StsCertManager;
import com.vmware.cis.services.common.sso.StsCertManagerImpl;
import com.vmware.cis.sso.client.SsoClient;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.launcher.CommandLauncher;
import org.apache.commons.exec.launcher.CommandLauncherFactory;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JointoolServlet extends HttpServlet {
   static private final Log _log = LogFactory.getLog(JointoolServlet.class);

   private static final long serialVersionUID       = 1L;
   /**
    * Upper bound on the summed length of all request parameter names and values; going over it
    * yields 414.
    */
   private static final int  QUERY_LIMIT            = 2096;
   /**
    * Passed with MAX_REQUEST_AGE_SECS to the SAML header verifier; zero allows no clock skew.
    */
   private static final int  CLOCK_TOLERANCE        = 0;
   private static final int  MAX_REQUEST_AGE_SECS   = 3600;
   private static final String CM_ADMIN_GROUP       = "ComponentManager.Administrators";
   /**
    * Request arguments are split on this prefix and each piece gets it back, so every option
    * argument handed to the script starts with "--".
    */
   private static final String SCRIPT_DELIMITER     = "--";
   private static final String SCRIPT_NAME          = "jointool.py";
   /**
    * Read from sca.properties, not from system properties; negative or unparseable values fall
    * back to DEFAULT_POLLINTERVAL.
    */
   public static final String  PROPERTY_POLLINTERVAL    = "jointool.pollInterval";

   /**
    * Delay in seconds between the end of one stabilize run and the start of the next.
    */
   private static final int DEFAULT_POLLINTERVAL    = 300; // seconds

   private final int _pollInterval;

   //Scheduler that periodically calls jointool stabilize
   private ScheduledFuture<?>                 _scheduledPoll;
   /**
    * Runs the recurring stabilize task; stopStabilizer shuts it down, after which it rejects any
    * new schedule.
    */
   private final ScheduledThreadPoolExecutor  _exec;

   /**
    * Set once by createStsCertManager during construction; checkAuthorization skips verification
    * and allows every caller while it is null.
    */
   private StsCertManager _stsCertManager;
   /**
    * Ends up as scriptDir followed by "../bin", a bin directory beside the configured one.
    */
   private String _scriptDir;
   private String _trustConfigDir;

   /**
    * Order matters: the trust store path needs _trustConfigDir before createStsCertManager runs,
    * and start needs _pollInterval and _exec already set. The constructor does not return until
    * SSO is reachable, since createStsCertManager retries without limit.
    */
   public JointoolServlet() throws Exception {
      Properties deployProps = loadPropertiesFile("sca.properties");

      if((_trustConfigDir = System.getProperty("trustconfigdir")) == null)
         throw new AssertionError("Required System Property trustconfigdir is not set");

      if((_scriptDir = System.getProperty("scriptDir")) == null) {
         throw new AssertionError("Required System Property scriptDir is not set");
      }
      // For example, scriptDir "/opt/x/scripts" becomes "/opt/x/scripts/../bin"; checkValidScript
      // canonicalises it later.
      _scriptDir += File.separator + ".." + File.separator + "bin";

      createStsCertManager(deployProps);

      _pollInterval = getNonNegativeIntegerParam(deployProps, PROPERTY_POLLINTERVAL,
                                                 DEFAULT_POLLINTERVAL);
      _exec = new ScheduledThreadPoolExecutor(10);

      _log.info(String.format(   "JointoolServlet: Polling interval is %d seconds" +
                                 ", thread pool size is %d", _pollInterval, 10));
      // Start the server
      start();

      // Add a shutdown hook, to stop the stabilizer should the servlet unload
      Runtime.getRuntime().addShutdownHook(new Thread() {
          @Override
          public void run() {
             // Runs at JVM exit even without a container destroy call; if destroy already ran,
             // _scheduledPoll is null and stopStabilizer only logs.
             stopStabilizer();
          }
      });
   }

   @Override
   public void destroy() {
      // stopStabilizer also shuts down _exec, so this instance cannot start polling again.
      stopStabilizer();
      super.destroy();
   }

   @Override
   public void doGet(HttpServletRequest httpServletRequest,
                     HttpServletResponse httpServletResponse)
      throws ServletException
   {
      // Simply call post for the same, as we would like to authenticate same
      doPost(httpServletRequest, httpServletResponse);
   }

   @Override
   protected void doPost(HttpServletRequest httpServletRequest,
                         HttpServletResponse httpServletResponse)
      throws ServletException
   {
      // The whole body is read up front because the verifier checks the security header against
      // these exact payload bytes.
      byte [] payload = null;
      try {
         InputStream input = httpServletRequest.getInputStream();
         payload = IOUtils.toByteArray(input);
      }
      catch (final IOException e) {
         throw new ServletException("Could not read request", e);
      }

      // Rejected callers get a bare 401; the script is neither looked up nor run.
      if (!checkAuthorization(httpServletRequest, payload)) {
         _log.warn("doPost: SSO authorization failed for client " + getRemoteClientInfo(httpServletRequest));
         httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
         return;
      }

      // Allow post in this function for authorized callers only
      doAuthenticatedPost(httpServletRequest, payload, httpServletResponse);
   }

   /**
    * Gives 404 if the script is missing or not executable and 414 if the parameters exceed
    * QUERY_LIMIT. Otherwise the script's stdout becomes the body and its exit code is only logged.
    * A client disconnect is logged and swallowed; any other failure becomes a ServletException.
    */
   private void doAuthenticatedPost(HttpServletRequest httpServletRequest, byte [] requestPayload,
                                    HttpServletResponse httpServletResponse) throws ServletException {
      File script = null;
      try {
         // checkValidScript throws, rather than returning null, when the script resolves outside
         // _scriptDir, and that lands in the generic catch below.
         script = checkValidScript(_scriptDir, SCRIPT_NAME);
         if (null == script || !script.canExecute()) {
            _log.warn("doAuthenticatedPost: Attempting to Execute Non-Existent/Non-Executable File");
            httpServletResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
         }

         if (isRequestParamsTooLong(httpServletRequest)) {
            _log.warn("doAuthenticatedPost: Params length too long to process");
            httpServletResponse.setStatus(HttpServletResponse.SC_REQUEST_URI_TOO_LONG);
            return;
         }

         executeScriptStdOutput(script, httpServletRequest.getParameterMap(),
                                httpServletResponse.getOutputStream());

      } catch (ClientAbortException cae) {
         _log.warn("doAuthenticatedPost: Request aborted: ", cae);
      } catch (Exception ex) {
         throw new ServletException(ex);
      }
   }

   /**
    * Builds the STS certificate manager from the SSO admin client located through the Component
    * Manager at cm.url. Failures inside the try are logged and retried every 10 seconds with no
    * limit. Trust store loading happens before the loop, so an error there propagates out of the
    * constructor.
    */
   private void createStsCertManager(Properties deployProps) throws Exception {
      String url = deployProps.getProperty("cm.url");

      _log.info("createStsCertManager: Connecting to CM at: " + url);

      String trustStorePath =
            _trustConfigDir + File.separator + deployProps.getProperty("sca.truststore");
      String trustStorePassword = deployProps.getProperty("sca.truststorepass");

      KeyStore trustStore = KeyStoreHelper.loadKeyStore(trustStorePath,
            trustStorePassword.toCharArray());
      ComponentManagerClient cm = new ComponentManagerClient(
                                      new URI(url),
                                      trustStore,
                                      null);
      ServiceInfo ssoInfo = null;
      SsoClient sso = null;
      while (true) {
         try {
            ssoInfo = cm.lookupSso(false,
                               Integer.MAX_VALUE /* latest service node */,
                               10 /* timeout secs */);
            sso = new SsoClient(ssoInfo);

            _log.info("createStsCertManager: Creating SSO certificate manager");
            // Create the sts certificate manager from the client
            _stsCertManager = new StsCertManagerImpl(sso.createAdminClient());
            return;
         } catch (Exception e) {
            _log.error("createStsCertManager: Cannot connect to CM/SSO. Retrying ...", e);
            Thread.sleep(1000*10);
            continue;
         }
      }
   }

   /**
    * Runs the script with the request arguments followed by the keystore options, and copies its
    * stdout to out until end of stream before waiting for exit. Stderr is read only on a non-zero
    * exit code and is logged, not returned. The process is destroyed and the password file deleted
    * on every outcome, including a failed copy.
    */
   private void executeScriptStdOutput(File script, Map<String, String[]> paramMap, OutputStream out)throws IOException,
                                                                                                 InterruptedException
   {
      Process process = null;
      // The keystore password reaches the script in this file (readable by its owner alone), not
      // in its arguments, which other local users can read
      File passFile = Files.createTempFile("jointool", ".pass").toFile();
      try {
         String [] args = getArgsArray(paramMap);
         CommandLauncher     launcher = CommandLauncherFactory.createVMLauncher();
         CommandLine         cmdLine = new CommandLine(script);

         cmdLine.addArguments(args);
         cmdLine.addArguments(getKeystoreProperties(passFile));

         process = launcher.exec(cmdLine, null);
         InputStream in = process.getInputStream();
         IOUtils.copy(in, out);
         int exitCode = process.waitFor();
         if (0 !=  exitCode) {
            String err = IOUtils.toString(process.getErrorStream());
            _log.warn(String.format("executeScript: (exit code %s) %s", exitCode, err));
         }
      } finally {
         if(process != null) {
            process.destroy();
         }
         passFile.delete();
      }
   }

   /**
    * Builds the same "params" map shape a request supplies, holding one "--message.type="
    * argument, so getArgsArray prepends "INTERNAL" as it does for a request. Output is buffered
    * and logged at debug level. Errors are logged and never thrown.
    */
   private void runStabilize() {
      File script = null;
      ByteArrayOutputStream out = null;

      try {
         script = checkValidScript(_scriptDir, SCRIPT_NAME);
         if (null == script || !script.canExecute()) {
            _log.warn("runStabilize: Attempting to Execute Non-Existent/Non-Executable File");
            return;
         }

         Map<String, String[]> params = new HashMap<String, String[]>();

         // --message.type=<MessageType>
         //    MessageType = { STABILIZE|NOTIFY }
         String stabilizeCommand = URLEncoder.encode(
               "--message.type=" + JoinTool.MessageTypes.STABILIZE.toString(), "UTF-8");

         _log.debug(String.format("runStabilize: Running jointool with args %s", stabilizeCommand));
         // Encoding turns "=" into "%3D"; getArgsArray URL-decodes it back before splitting.
         params.put("params", new String[] {stabilizeCommand});

         out = new ByteArrayOutputStream();
         executeScriptStdOutput(script, params, out);

      } catch (Exception ex) {
         _log.error(String.format("runStabilize: Error:%s %s", ex.getMessage(), out));
      } finally {
         if (null != out) {
            _log.debug(String.format("runStabilize: Script Output %s", out));
         }
      }
   }

   /**
    * Schedules runStabilize at once, then _pollInterval seconds after each run ends. Catching
    * Throwable matters because a scheduled task that throws is never run again.
    */
   public void start() {
      Runnable pollTask = new Runnable() {
         @Override
         public void run() {
            try {
               runStabilize();
            } catch (Throwable t) {
               _log.error("run: Failed to initiate jointool stabilize", t);
            }
         }
      };
      int initInterval = 0; //start immediately
      _scheduledPoll = _exec.scheduleWithFixedDelay(
                                 pollTask,
                                 initInterval,
                                 _pollInterval,
                                 TimeUnit.SECONDS);
   }

   public void stopStabilizer(){
      _log.info("stopStabilizer: Stopping Jointool stabilizer");
      // Makes a second call, such as the shutdown hook after destroy, a no-op apart from logging.
      if (null == _scheduledPoll) {
         return;
      }

      // Cancel the polling
      _scheduledPoll.cancel(true);
      // Wait for it to complete
      try {
         // Any of these exceptions is only logged at trace level, and stopping continues.
         _scheduledPoll.get();
      } catch (final CancellationException e) {
         logException("stop", e);
      } catch (final InterruptedException e) {
         logException("stop", e);
      } catch (final ExecutionException e) {
         logException("stop", e);
      }
      // Drop the future
      _scheduledPoll = null;
      // Shutdown the executor
      shutdownExecutor(_exec);
      _log.info("stopStabilizer: Stopped Jointool stabilizer");
   }

   /**
    * Logs at trace level only and drops the stack trace; used where an exception is expected or
    * can be ignored.
    */
   private static void logException(String methodName, Exception e) {
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("%s: Caught %s (%s)",
               methodName, e.getClass().getCanonicalName(), e.getMessage()));
      }
   }

   /**
    * Waits up to 5 seconds for running tasks after shutdown, then calls shutdownNow regardless to
    * interrupt what is left. An interrupt during the wait goes straight to shutdownNow.
    */
   private static void shutdownExecutor(ExecutorService executor) {
      // Close down the executor
      executor.shutdown();
      try {
         executor.awaitTermination(5, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
         logException("shutdownExecutor", e);
      }
      executor.shutdownNow();
   }

   /**
    * Returns the property's value if it parses to a non-negative int, else defaultValue: "600"
    * gives 600, while "-5" or "abc" give the default. The exception is reached only when
    * defaultValue itself is negative.
    */
   private static int getNonNegativeIntegerParam(
         Properties properties,
         String systemPropertyKey,
         int defaultValue) throws IllegalArgumentException {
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

      if (value < 0) {
         throw new IllegalArgumentException(String.format(
               "Invalid value '%s' for property '%s'",
               prop, systemPropertyKey));
      }

      return value;
   }

   /**
    * Allows the request only when the verified token lists a group named exactly CM_ADMIN_GROUP. A
    * verification failure is logged and yields false; other runtime exceptions from the verifier
    * are not caught here.
    */
   private boolean checkAuthorization(HttpServletRequest request, byte [] payload){
      SamlToken token = null;
      boolean authorized = false;
      if (_stsCertManager == null) {
         _log.warn("checkAuthorization: Service control request authorization is disabled! This should only be used in testing.");
         return true;
      }
      try {
         // Verify the authenticity of the security token
         token = SsoOverRestVerifierUtil.verifySecurityHeader(
               request,
               payload,
               _stsCertManager,
               CLOCK_TOLERANCE,
               MAX_REQUEST_AGE_SECS);

         // Check if CM admin is in the group list
         for(PrincipalId group : token.getGroupList()) {
            if (CM_ADMIN_GROUP.equals(group.getName())) {
               authorized = true;
               break;
            }
         }
      } catch (SsoOverRestVerifierUtil.SsoAuthException e) {
         _log.error("doPost: Could not verify SAML token " + getRemoteClientInfo(request), e);
      }
      return authorized;
   }

   /**
    * Writes the sca.keypass value into passFile as a properties entry keyed
    * JoinTool.SSO_KEYSTORE_PASS. Returns three options: keystore path, the password file's path
    * and the key alias. sca.properties is reloaded on each call; any error is logged and null is
    * returned.
    */
   private String[] getKeystoreProperties(File passFile)
   {
      try
      {
         Properties deployProps = loadPropertiesFile("sca.properties");

         // The jointool reads the password from the file named by --sso.keystore.password
         Properties pass = new Properties();
         pass.setProperty(JoinTool.SSO_KEYSTORE_PASS, deployProps.getProperty("sca.keypass"));
         OutputStream passOut = new FileOutputStream(passFile);
         try {
            pass.store(passOut, null);
         }
         finally {
            IOUtils.closeQuietly(passOut);
         }

         String ssoKeyStore = String.format("--sso.keystore.path=%s", deployProps.getProperty("sca.tomcat.keystoreFile"));
         String ssoKeyStorePass = String.format("--sso.keystore.password=%s", passFile.getPath());
         String ssoKeyAlias =   String.format("--sso.key.alias=%s", deployProps.getProperty("sca.keyalias"));

         String args[] = new String [] { ssoKeyStore,
               ssoKeyStorePass,
               ssoKeyAlias};

         return args;
      }
      catch (Exception ex)
      {
         _log.error("getSsoInformation: Error getting keystore properties: ", ex);
         return null;
      }
   }

   /**
    * Loads from class loader resources, not the file system; a missing resource raises
    * FileNotFoundException, which fails construction.
    */
   private Properties loadPropertiesFile(String propFileName) throws IOException
   {
      Properties props = new Properties();
      InputStream inputStream = this.getClass().getClassLoader().
                                               getResourceAsStream(propFileName);
      if (inputStream != null) {
         try {
            props.load(inputStream);
         }
         finally {
           IOUtils.closeQuietly(inputStream);
         }
      } else {
         throw new FileNotFoundException("property file " + propFileName  +
                 " not found in classpath");
      }
      return props;
   }

   /**
    * Joins every "params" value with a trailing space, URL-decodes the result and splits it on
    * "--". Example: ["--a=1 --b=2"] becomes "--a=1 --b=2 " and splits into "", "a=1 ", "b=2 ". It
    * returns ["INTERNAL", "--a=1 ", "--b=2 "] with the trailing spaces kept. Blank or absent input
    * returns an empty array without "INTERNAL". A "--" inside a value also starts a new argument.
    */
   private String [] getArgsArray(Map<String, String[]> map) {
      String params = "";
      StringBuilder buff = new StringBuilder();
      if (map.containsKey("params")) {
         String [] paramArray = map.get("params");
         for (int i = 0; i < paramArray.length; i++) {
            buff.append(paramArray[i] + " ");
         }
      }
      params = buff.toString();

      String decoded = URLDecoder.decode(params);

      if (decoded.trim().isEmpty()) {
         return new String[] {};
      }

      String [] strArray = decoded.split(SCRIPT_DELIMITER);
      ArrayList<String> list = new ArrayList<String>();
      // Fixed first argument, placed before every option argument.
      list.add("INTERNAL");
      for (String str : strArray) {
         if (!str.isEmpty()) {
            list.add(SCRIPT_DELIMITER + str);
         }
      }
      return list.toArray(new String[list.size()]);
   }

   /**
    * Adds up the lengths of every parameter name and value and stops once the total exceeds
    * QUERY_LIMIT. Example: name "params" (6) plus one 2091-character value totals 2097, so it
    * returns true.
    */
   private boolean isRequestParamsTooLong(HttpServletRequest httpServletRequest) {
      int mapValueLength = 0;
      Map<String, String[]> map = httpServletRequest.getParameterMap();
      for (Map.Entry<String, String[]> entry : map.entrySet()) {
         String key = entry.getKey().toString();
         String[] value = entry.getValue();
         mapValueLength += key.length();
         for (String str : value) {
            mapValueLength += str.length();
         }
         if (mapValueLength > QUERY_LIMIT) {
            return true;
         }
      }
      return mapValueLength > QUERY_LIMIT;
   }

   /**
    * Ensures script exists inside given execution directory
    */
   private File checkValidScript(String dir, String scriptName) throws Exception {
      // The script is built as dir/scriptName, so a name with ".." segments or a symlink leading
      // out of dir fails the canonical check. An IO failure while canonicalising is rethrown as a
      // plain Exception.
      File executionDir = new File(dir);
      File script = new File(executionDir, scriptName);

      boolean validLocation = false;
      try {
         validLocation = isFileInsideDir(executionDir, script);
      } catch (IOException e) {
         _log.error(e.getMessage());
         throw new Exception("Invalid script name", e);
      }
      if (!validLocation) {
         throw new Exception("The requested Script " + scriptName +
                              " is not located inside the script Dir");
      }
      return script;
   }

   /**
    * Canonicalises the directory and the child's parent, which resolves ".", ".." and symbolic
    * links, then walks up the parent chain. Returns true if any ancestor, including the immediate
    * parent, equals the directory. For example, with base /opt/bin, /opt/bin/sub/x.py is inside,
    * but /opt/bin/../x.py resolves to /opt and is not.
    */
   private boolean isFileInsideDir(File parentDir, File childFile) throws IOException {
      File base = parentDir.getCanonicalFile();
      File parentFile = childFile.getParentFile().getCanonicalFile();
      while (null != parentFile) {
         if (base.equals(parentFile)) {
            return true;
         }
         parentFile = parentFile.getParentFile();
      }
      return false;
   }

   /**
    * Used only in log messages; an X-Forwarded-For header, when present, is preferred over the
    * socket's remote address.
    */
   private String getRemoteClientInfo(HttpServletRequest request){
       String info = request.getHeader("X-Forwarded-For");
       if (info ==  null) {
              info = request.getRemoteAddr();
       }
       return info;
   }
}
