/*
 * Command-line tool that loads a trust store, finds SSO through the Component Manager (CM), logs
 * into SSO and then into CM, and then performs one operation chosen by the cisreg.op property. The
 * operations register, reregister or unregister a service, create SSO groups and a solution user,
 * or run an upgrade that picks between register and reregister. main loads an optional properties
 * file, builds a CisReg, runs doMain and calls shutdown in a finally block. The constructor
 * connects in a fixed order: trust store, CM client, SSO lookup, SSO login, CM login. Settings
 * come from CliUtil property lookups rather than arguments, and SSO calls go through
 * callSsoWithRetries, which repeats only connection failures within an attempt and time budget.
 * Failures surface as typed exceptions that handleException maps to exit codes 101 to 111, or 133
 * otherwise.
 */
package com.vmware.cis.cli;

import com.vmware.cis.cli.exception.AuthzSvcCallException;
import com.vmware.cis.cli.exception.AuthzSvcConnectionException;
import com.vmware.cis.cli.exception.ComponentManagerCallException;
import com.vmware.cis.cli.exception.ComponentManagerConnectionException;
import com.vmware.cis.cli.exception.InvalidPropertyException;
import com.vmware.cis.cli.exception.MissingPropertyException;
import com.vmware.cis.cli.exception.ServiceAlreadyRegisteredException;
import com.vmware.cis.cli.exception.ServiceNotRegisteredException;
import com.vmware.cis.cli.exception.SsoCallException;
import com.vmware.cis.cli.exception.SsoConnectionException;
import com.vmware.cis.cli.exception.TokenAcquisitionException;
import com.vmware.cis.cli.util.CliProps;
import com.vmware.cis.cli.util.CliUtil;
import com.vmware.cis.cli.util.CmUtil;
import com.vmware.cis.cm.client.CisEndPointType;
import com.vmware.cis.cm.client.CisServiceType;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.cm.client.ServiceSpecFactory;
import com.vmware.cis.sso.client.SsoClient;
import com.vmware.provider.VecsLoadStoreParameter;
import com.vmware.vim.binding.cis.cm.ServiceBase;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.GroupDetails;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.impl.SslUtil;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Connects to the CM and registers a service.
 */
public class CisReg {

   private static final Log _log =
            LogFactory.getLog(CisReg.class);

   /**
    * Property naming the operation. Its value must match a CisRegOps constant exactly, because
    * doMain parses it with valueOf.
    */
   public static final String CISREG_OP = "cisreg.op";
   public static final String CISREG_OP_DEFAULT = "register";
   /**
    * Help text for cisreg.op naming register, reregister and unregister; usage prints it beside
    * the property and its default.
    */
   public static final String CISREG_OP_DESC =
         String.format("One of ('%s', '%s', '%s').",
                       CisRegOps.register, CisRegOps.reregister,
                       CisRegOps.unregister);
   /**
    * Name of the VECS store the constructor tries first for SSL trust. If loading it fails, a JKS
    * file or trust-on-first-use is used instead.
    */
   private static final String VECS_TRUST_STORE = "TRUSTED_ROOTS";
   // Success
   private static final int EXIT_CODE_SUCCESS          = 0;
   /**
    * Specific failure codes are offsets from this base, giving 101 (missing property) through 111
    * (authorization call failure); 133 is kept apart for anything unmapped.
    */
   private static final int EXIT_CODE_BASE             = 100;
   // User/environment error
   private static final int EXIT_CODE_MISSING_PROPERTY = EXIT_CODE_BASE + 1;
   private static final int EXIT_CODE_INVALID_PROPERTY = EXIT_CODE_BASE + 2;
   // Component Manager
   private static final int EXIT_CODE_CM_CONNECTION_FAILED =
      EXIT_CODE_BASE + 3;
   private static final int EXIT_CODE_CM_CALL_FAILED       =
      EXIT_CODE_BASE + 4;
   private static final int EXIT_CODE_SERVICE_ALREADY_REGISTERED =
      EXIT_CODE_BASE + 5;
   private static final int EXIT_CODE_SERVICE_NOT_REGISTERED     =
      EXIT_CODE_BASE + 6;
   // SSO
   private static final int EXIT_CODE_SSO_CONNECTION_FAILED = EXIT_CODE_BASE + 7;
   private static final int EXIT_CODE_SSO_CALL_FAILED       = EXIT_CODE_BASE + 8;
   private static final int EXIT_CODE_TOKEN_ACQUISITION_FAILED =
      EXIT_CODE_BASE + 9;
   private static final int EXIT_CODE_AUTHZ_CONNECTION_FAILED =
      EXIT_CODE_BASE + 10;
   private static final int EXIT_CODE_AUTHZ_CALL_FAILED = EXIT_CODE_BASE + 11;
   // Unknown
   private static final int EXIT_CODE_GENERAL_FAILURE   = 133;

   /**
    * Maps exception classes to exit codes for handleException. A match uses isInstance, so
    * subclasses of a listed class get its code too. The map is filled once in the static block and
    * only read afterwards.
    */
   private static final Map<Class, Integer> _exceptionExitCodes =
         new HashMap<Class, Integer>();
   static {
      _exceptionExitCodes.put(MissingPropertyException.class,
            EXIT_CODE_MISSING_PROPERTY);
      _exceptionExitCodes.put(InvalidPropertyException.class,
            EXIT_CODE_INVALID_PROPERTY);
      _exceptionExitCodes.put(ComponentManagerConnectionException.class,
            EXIT_CODE_CM_CONNECTION_FAILED);
      _exceptionExitCodes.put(ComponentManagerCallException.class,
            EXIT_CODE_CM_CALL_FAILED);
      _exceptionExitCodes.put(ServiceAlreadyRegisteredException.class,
            EXIT_CODE_SERVICE_ALREADY_REGISTERED);
      _exceptionExitCodes.put(ServiceNotRegisteredException.class,
            EXIT_CODE_SERVICE_NOT_REGISTERED);
      _exceptionExitCodes.put(SsoConnectionException.class,
            EXIT_CODE_SSO_CONNECTION_FAILED);
      _exceptionExitCodes.put(SsoCallException.class, EXIT_CODE_SSO_CALL_FAILED);
      _exceptionExitCodes.put(TokenAcquisitionException.class,
            EXIT_CODE_TOKEN_ACQUISITION_FAILED);
      _exceptionExitCodes.put(AuthzSvcConnectionException.class,
            EXIT_CODE_AUTHZ_CONNECTION_FAILED);
      _exceptionExitCodes.put(AuthzSvcCallException.class,
            EXIT_CODE_AUTHZ_CALL_FAILED);
   }

   /**
    * Operations selectable through cisreg.op. createsoluser only creates groups and the solution
    * user, and cmregister only registers the spec, without groups, user or permissions.
    */
   private enum CisRegOps {
      register, reregister, unregister, createsoluser, cmregister,
      /* Reregisters the service with the provided service ID, or the single
       * service with a similar spec; otherwise registers a new service. */
      tryupgrade
   }

   /**
    * Opens a store by name through the VKS keystore type with a VecsLoadStoreParameter. Any
    * failure propagates, and each caller wraps or handles it.
    */
   private static KeyStore loadVecsKeyStore(String store) throws Exception {
      KeyStore vecs = KeyStore.getInstance("VKS");
      vecs.load(new VecsLoadStoreParameter(store));
      return vecs;
   }

   /**
    * Set either from the VECS store or from the JKS/trust-on-first-use fallback in the
    * constructor. It is reused for CM, SSO and authorization connections.
    */
   private KeyStore _trustStore;
   private final ComponentManagerClient _cm;
   /**
    * SSO admin and STS endpoint URLs found through the CM lookup. The admin URI is also the target
    * that callSsoWithRetries reports for admin-client calls.
    */
   private final URI _ssoAdminUri;
   private final URI _ssoStsUri;
   private final SsoClient _ssoClient;


   /*
    * Initialize the service object.
    */
   private CisReg() throws Exception {
      // Stays false unless VECS loading fails and lookup.tofu is 'true'. It is then passed to
      // createCmClient to switch on trust-on-first-use.
      boolean tofu = false;
      try {
         String vecsStore = VECS_TRUST_STORE;
         _log.info(String.format("Loading VECS keystore for SSL trust; store:%s",
                                 vecsStore));
         _trustStore = loadVecsKeyStore(vecsStore);
      } catch (Exception e) {
         _log.warn(String.format("Could not load VECS keystore"), e);
         // Only read on the fallback path. Boolean.parseBoolean treats anything but a
         // case-insensitive 'true' as false.
         tofu = Boolean.parseBoolean(CliUtil.getProp("lookup.tofu", "false"));
         String trustStorePath;
         String trustStorePassword;
         // With trust-on-first-use, a null path and password go to CmUtil.initializeKeyStore.
         // Otherwise both cm.truststore.path and cm.truststore.password are required, and the
         // password goes through CliUtil.getPassword.
         if (tofu) {
            trustStorePath = null;
            trustStorePassword = null;
         } else {
            trustStorePath = needProp("cm.truststore.path");
            trustStorePassword = CliUtil.getPassword(
                  needProp("cm.truststore.password"), "cm.truststore.password");
         }

         _log.info(String.format("Loading JKS keystore for SSL trust; path:%s",
                                 trustStorePath));
         try {
            _trustStore = CmUtil.initializeKeyStore(trustStorePath,
                  trustStorePassword);
         } catch (Exception e2) {
            // Any load error is reported as an invalid property (exit code 102) naming the path.
            throw new InvalidPropertyException(String.format("Failed to load JKS keystore; path:%s",
                                               trustStorePath), e2);
         }
      }

      // The CM client is needed before SSO can be reached, because the SSO endpoints are
      // discovered through CM.
      _cm = createCmClient(_trustStore, tofu);

      // Discover and connect to SSO
      ServiceBase ssoInfo = lookupService(_cm, false,
                                             CisServiceType.SSO.getServiceType());
      _log.info("Connecting to SSO");
      // Takes the first SSO endpoints whose type IDs match the admin and STS types;
      // getEndpointUrlByType returns null when none matches.
      _ssoAdminUri = getEndpointUrlByType(ssoInfo,
            CisEndPointType.SSOADMIN.getTypeId());
      _ssoStsUri = getEndpointUrlByType(ssoInfo,
            CisEndPointType.SSOSTS.getTypeId());
      // Builds the SSO client and logs in with the configured credentials. The CM login below
      // needs the token this produces.
      _ssoClient = createSsoClient(_ssoAdminUri, _ssoStsUri, _trustStore);

      // Log in to the CM
      _log.info("Connecting to CM");
      // The CM login reuses the SAML token and private key from the SSO login just made, so the
      // SSO client must be created first.
      SamlToken token = _ssoClient.lastToken();
      try {
         _cm.login(token, _ssoClient.lastPrivateKey());
      } catch (Exception e) {
         // Login failures become ComponentManagerCallException (exit code 104), with the CM URI
         // and the token subject in the message.
         throw new ComponentManagerCallException(String.format("Failed to login to Component Manager; url:%s, subject:%S",
                                                 _cm.getUri(), token.getSubject()),
                                                 e);
      }

      _log.info("Successfully connected to SSO and CM");
   }


   /**
    * Reads cm.url (required) and the retry settings, whose defaults come from CliProps. With
    * trust-on-first-use the alias 'cm' is passed for the trusted certificate; otherwise null is
    * passed.
    */
   private static ComponentManagerClient createCmClient(KeyStore trustStore, boolean tofu) throws Exception {
      URI uri = new URI(needProp("cm.url"));
      int attempts = CliUtil.getIntProp("cm.conn.attempts", CliProps.CM_CONN_ATTEMPTS_DEFAULT);
      int interval = CliUtil.getIntProp("cm.conn.interval", CliProps.CM_CONN_INTERVAL_DEFAULT);
      String trustStoreAlias = tofu ? "cm" : null;
      return CmUtil.createCmClient(uri, trustStore, attempts, interval,
                                   trustStoreAlias, tofu);
   }

   /**
    * One SSO login method. acquireToken logs the given client in, and getDesc describes the
    * credential for error messages without its secret.
    */
   private interface SsoCredHolder {
      void acquireToken(SsoClient cli) throws Exception;
      String getDesc();
   }

   /*
    * Wrapper to hide the cred param check and method invoke on various SSO cred
    * types.
    */
   private static class UsernameCredHolder implements SsoCredHolder {
      private final String _username;
      private final String _password;

      public UsernameCredHolder(String username, String password) {
         _username = username;
         _password = password;
      }

      @Override
      public void acquireToken(SsoClient cli) throws Exception {
         _log.info(String.format("Attempt to acquire token; username:%s", _username));
         // Errors pass up unchanged, so callSsoWithRetries and createSsoClient can tell connection
         // failures apart from other login failures.
         cli.loginUsingPassword(_username, _password);
         _log.info(String.format("Successfully acquired token; username:%s", _username));
      }

      @Override
      public String getDesc() {
         // Leaves out the password, so the text can go into exception messages.
         return String.format("username:%s", _username);
      }
   }

   /**
    * Reads the certificate and private key out of a keystore at construction. It fails early with
    * InvalidPropertyException (exit code 102) if either alias lookup returns null.
    */
   private static abstract class KeystoreCredHolder implements SsoCredHolder {
      private final X509Certificate _cert;
      private final PrivateKey _privateKey;
      private final String _desc;

      public KeystoreCredHolder(KeyStore ks, String ksMoniker, String entryAlias,
                                String entryPassword) throws Exception {
         // Built first so both failure messages can name the keystore and the entry.
         _desc = String.format("keystore:%s, entry:%s", ksMoniker, entryAlias);
         _log.info(String.format("Using cert from for authentication; %s", _desc));
         _cert = (X509Certificate)ks.getCertificate(entryAlias);
         if (_cert == null) {
            throw new InvalidPropertyException(String.format("Unable to get certificate from keystore; %s", _desc));
         }
         // A null entryPassword is passed through as a null char array; the VECS subclass always
         // passes null.
         _privateKey =
               (PrivateKey)ks.getKey(entryAlias,
                                     entryPassword != null ?
                                           entryPassword.toCharArray() :
                                           null);
         if (_privateKey == null) {
            throw new InvalidPropertyException(String.format("Unable to get private key from keystore; %s", _desc));
         }
      }

      @Override
      public void acquireToken(SsoClient cli) throws Exception {
         // Logs the certificate and its thumbprint before logging in with the holder-of-key pair.
         _log.info(String.format("Attempt to acquire token; cert:%s, thumbprint:%s",
                   _cert, SslUtil.computeCertificateThumbprint(_cert)));
         cli.loginUsingCertificate(_cert, _privateKey);
      }

      @Override
      public String getDesc() {
         return _desc;
      }
   }

   /**
    * Holder-of-key credential taken from a named VECS store and read with no entry password.
    */
   private static class VecsKeystoreCredHolder extends KeystoreCredHolder {
      public VecsKeystoreCredHolder(String storeName, String entryAlias) throws Exception {
         super(loadKeyStore(storeName), storeName, entryAlias, null);
      }

      /**
       * Static so it can be called inside the super(...) argument before the object exists. It
       * wraps load errors as InvalidPropertyException.
       */
      private static KeyStore loadKeyStore(String storeName) throws Exception {
         try {
            return loadVecsKeyStore(storeName);
         } catch (Exception e) {
            throw new InvalidPropertyException(String.format("Unable to load keystore; keystore:%s", storeName), e);
         }
      }
   }

   /**
    * Holder-of-key credential taken from a keystore file. The keystore password is also used as
    * the entry password.
    */
   private static class FileKeystoreCredHolder extends KeystoreCredHolder {
      public FileKeystoreCredHolder(String ksPath, String ksPassword,
                                    String entryAlias) throws Exception {
         super(loadKeyStore(ksPath, ksPassword), ksPath, entryAlias, ksPassword);
      }

      private static KeyStore loadKeyStore(String ksPath, String ksPassword) throws Exception {
         try {
            return CmUtil.initializeKeyStore(ksPath, ksPassword);
         } catch (Exception e) {
            throw new InvalidPropertyException(String.format("Unable to load keystore; keystore:%s", ksPath), e);
         }
      }
   }

   /**
    * Creates the SSO client and logs in once, choosing among three credential modes read from
    * properties.
    */
   private static SsoClient createSsoClient(URI adminUri, URI stsUri,
                                            KeyStore trustStore) throws Exception {
      // 3 modes, no way to mix and match
      // params for mode SSO-username/password
      String username = CliUtil.getProp("sso.username");
      String password = CliUtil.getPassword(CliUtil.getProp("sso.password"),
                                                 "sso.password");
      // params for mode VECS holder-of-key keystore
      String ksVecsName = CliUtil.getProp("sso.vecs.name");
      // params for mode File based holder-of-key keystore
      String ksPath = CliUtil.getProp("sso.keystore.path");
      String ksPassword = CliUtil.getPassword(CliUtil.getProp("sso.keystore.password"),
                                                   "sso.keystore.password");
      // this is used for both keystore types
      String ksAlias = CliUtil.getProp("sso.key.alias");

      // Throws only when none of the three modes is complete. Example: sso.username and
      // sso.password are empty, sso.vecs.name is set but sso.key.alias is empty, and there is no
      // keystore path. Every clause is then true, so MissingPropertyException (exit code 101) is
      // raised.
      if ((StringUtils.isEmpty(username) || StringUtils.isEmpty(password))
          && (StringUtils.isEmpty(ksVecsName) || StringUtils.isEmpty(ksAlias))
          && (StringUtils.isEmpty(ksPath)
              || StringUtils.isEmpty(ksPassword) || StringUtils.isEmpty(ksAlias))
      ) {
         throw new MissingPropertyException(String.format("One of the following property combinations must be present: (%s, %s) or (%s, %s) or (%s, %s, %s)",
               "sso.username", "sso.password",
               "sso.vecs.name", "sso.key.alias",
               "sso.keystore.path", "sso.keystore.password", "sso.key.alias"));
      }

      final SsoClient sso = getSsoClient(adminUri, stsUri, trustStore);

      final SsoCredHolder cred;
      // Precedence is fixed: a non-empty sso.username selects password login, otherwise a
      // non-empty sso.vecs.name selects VECS, otherwise the file keystore is used.
      if (StringUtils.isNotEmpty(username)) {
         cred = new UsernameCredHolder(username, password);
      } else if (StringUtils.isNotEmpty(ksVecsName)) {
         cred = new VecsKeystoreCredHolder(ksVecsName, ksAlias);
      } else {
         cred = new FileKeystoreCredHolder(ksPath, ksPassword, ksAlias);
      }

      // Requested lifetime of tokens from this client: 1800 seconds, or 30 minutes.
      int tokenDurationSecs = 1800;
      sso.setTokenDuration(tokenDurationSecs);
      _log.info("Logging into SSO");
      try {
         // Token acquisition is retried on connection errors. Other errors end the retry loop at
         // once, wrapped in SsoConnectionException.
         callSsoWithRetries(new Callable<Void>() {
             @Override public Void call() throws Exception {
                cred.acquireToken(sso);
                return null;
             }
         }, stsUri, trustStore);
      } catch (SsoConnectionException e) {
         // callSsoWithRetries wraps every final failure as SsoConnectionException. When the cause
         // is an SsoClientException that is not a connection error, it is re-raised as
         // TokenAcquisitionException (exit code 109) naming the credential. Other causes keep exit
         // code 107.
         if (e.getCause() instanceof SsoClient.SsoClientException
               && !CliUtil.isConnectionException((SsoClient.SsoClientException)e.getCause())) {
            throw new TokenAcquisitionException(String.format("Failed to acquire token; %s", cred.getDesc()),
                                                (SsoClient.SsoClientException)e.getCause());
         }
         throw e;
      }
      _log.info("Logged into SSO");
      return sso;
   }

   /*
    * Release allocated resources
    */
   public void shutdown() {
      // Logs out and shuts down the CM client. Errors are only logged, so main still exits with
      // the code the operation produced.
      try {
         if (_cm != null) {
            _cm.logout();
            _cm.shutdown();
         }
      } catch (Exception e) {
         _log.warn("CM client logout/shutdown failed", e);
      }
   }

   public SsoClient getSsoClient() {
      return _ssoClient;
   }

   public ComponentManagerClient getCmClient() {
      return _cm;
   }

   public KeyStore getTrustStore() {
      return _trustStore;
   }

   /**
    * Looks up the inventory service through CM; useCache is passed on to cachedLookup.
    */
   public ServiceInfo lookupInventory(boolean useCache) throws Exception {
      return lookupService(_cm, useCache, CisServiceType.IS.getServiceType());
   }

   public ServiceInfo lookupAuthz(boolean useCache) throws Exception {
      return lookupService(_cm, useCache,
                           CisServiceType.AUTHORIZATION.getServiceType());
   }

   /**
    * Shared by the constructor and the lookup methods. Call errors become
    * ComponentManagerCallException (exit code 104), and a null result becomes
    * ServiceNotRegisteredException (exit code 106), so callers never receive null.
    */
   private static ServiceInfo lookupService(ComponentManagerClient cm,
                                            boolean useCache, ServiceType svcType)
         throws Exception {
      ServiceInfo si;
      try {
         si = cm.cachedLookup(useCache, svcType);
      } catch (Exception e) {
         throw new ComponentManagerCallException(String.format("Failed to invoke Component Manager; url:%s",
                                                 cm.getUri()), e);
      }
      if (si == null) {
         throw new ServiceNotRegisteredException
            (String.format("Service not registered in Component Manager; url:%s; type:%s",
                           cm.getUri(), svcType));
      }
      return si;
   }

   /**
    * Creates an admin client, runs the creation with connection retries against the admin URI, and
    * disposes the admin client whether or not it succeeded. Any failure, including exhausted
    * retries, is reported as SsoCallException (exit code 108).
    */
   public PrincipalId createSolutionUser(final String solutionUsername,
                                         final String solutionUserDesc,
                                         final X509Certificate solutionUserCert,
                                         final String[] solutionSsoGrps,
                                         final RoleManagement.Role role,
                                         final RoleManagement.WSTrustRole wsTrustRole)
         throws Exception {
      final AdminClient adminClient = getAdminClient();
      try {
         return callSsoWithRetries(new Callable<PrincipalId>() {
            @Override public PrincipalId call() throws Exception {
               return createSolutionUserImpl(adminClient, solutionUsername,
                                             solutionUserDesc, solutionUserCert,
                                             solutionSsoGrps, role, wsTrustRole);
            }
         }, _ssoAdminUri, _trustStore);
      } catch (Exception e) {
         throw new SsoCallException
            (String.format("Failed to create solution user; name:%s", solutionUsername), e);
      } finally {
         adminClient.dispose();
      }
   }

   /**
    * Replaces any local principal of that name, creates a solution user with the certificate, then
    * adds groups and roles on a best-effort basis. Because the delete comes first, a retry after a
    * partial attempt removes the user from that attempt and creates it again.
    */
   private static PrincipalId createSolutionUserImpl
                                          (AdminClient adminClient,
                                           String solutionUsername,
                                           String solutionUserDesc,
                                           X509Certificate solutionUserCert,
                                           String[] solutionSsoGrps,
                                           RoleManagement.Role role,
                                           RoleManagement.WSTrustRole wsTrustRole)
                                          throws Exception {
      _log.info(String.format("Creating solution user in SSO; user:%s, cert:%s",
                solutionUsername, SslUtil.computeCertificateThumbprint(solutionUserCert)));
      // Remove any existing user of that name before creating it
      try {
         // InvalidPrincipalException is ignored, so a name with no existing principal is not an
         // error.
         adminClient.getPrincipalManagement().deleteLocalPrincipal(solutionUsername);
      }
      catch (InvalidPrincipalException ignoreExp) {
      }
      PrincipalId id =
                 adminClient.getPrincipalManagement()
                 .createLocalSolutionUser(solutionUsername,
                                          new SolutionDetails(solutionUserCert,
                                                              solutionUserDesc));
      // This form is only used in log messages; createSolutionUser builds its own name@domain form
      // without the 'user:' prefix.
      String userId = String.format("user:%s@%s", id.getName(), id.getDomain());

      // Group failures are logged and skipped, and the user still counts as created. Names are
      // trimmed first, so 'A & B' split on '&' gives 'A' and 'B'.
      if (solutionSsoGrps != null) {
         for (String ssoGrp : solutionSsoGrps) {
            ssoGrp = ssoGrp.trim();
            try {
               adminClient.getPrincipalManagement().addUserToLocalGroup(id, ssoGrp);
               _log.info(String.format("Added solution user to group; user:%s, group:%s", userId, ssoGrp));
            } catch (Exception e) {
               _log.warn(String.format("Failed to add solution user to group; user:%s, group:%s", userId, ssoGrp));
            }
         }
      }

      // setRole and grantWSTrustRole report failure by returning false. That only produces a
      // warning, not an exception.
      if (role != null) {
         RoleManagement roleManagement = adminClient.getRoleManagement();
         if (roleManagement.setRole(id, role)) {
            _log.info(String.format("Assigned role to user; user:%s, role:%s", userId, role));
         } else {
            _log.warn(String.format("Failed to assign role to user; user:%s, role:%s", userId, role));
         }
      }
      if (wsTrustRole != null) {
         RoleManagement roleManagement = adminClient.getRoleManagement();
         if (roleManagement.grantWSTrustRole(id, wsTrustRole)) {
            _log.info(String.format("Granted WS-trust role to user; user:%s, role:%s", userId, wsTrustRole));
         } else {
            _log.warn(String.format("Failed to grant WS-trust role to user; user:%s, role:%s", userId, wsTrustRole));
         }
      }
      _log.info(String.format("Created solution user; user:%s", userId));
      return id;
   }


   /**
    * Prints help for every property to standard error. main calls it when the help property is set
    * and then exits with 0.
    */
   private static void usage() {
      System.err.format("%n" + "usage: [-Dprop=<filename>] [-D<property>=value ...] [-help]%n" +
                        "  help            Print this help%n" +
                        "  prop            Property file with desired information%n" +
                        "  property        Property passed on the command line, overrides values in file%n" +
                        "%n" +
                        " Required Connection Properties:%n");
      // Left-aligns property names in a 25-character column.
      String format = "  %-25s %s%n";
      String formatWithDefault = "  %-25s %s (default: %s)%n";

      System.err.format(format, "cm.url", "URL for CM");
      System.err.format(format, "cmreg.spec", "Path to service spec"
            + " properties file(Not required for unregister).");
      System.err.format(""
            + "%n For the format of the spec file, please refer to the example provided here:%n"
            + " https://docs.example/examples/service-spec-example."
            + "properties%n");
      System.err.println(" Credentials for user in ComponentManager.Administrators group:");
      System.err.format(format, "sso.username", "Username of sufficiently privileged user in SSO");
      System.err.format(format, "sso.password", "Password for " + "sso.username");
      System.err.println("OR");
      System.err.format(format, "sso.key.alias", "Key alias for holder-of-key credentials");
      System.err.format(format, "sso.keystore.path",
                        "Path to keystore containing holder-of-key credentials." + " Not required if using VECS.");
      System.err.format(format, "sso.keystore.password",
                        "Password of keystore containing holder-of-key credentials." + " Not Required if using VECS.");
      System.err.format(format, "sso.vecs.name",
                        "If using VECS, name of the VECS store to be used for solution user creation and authentication");

      System.err.println(" Optional Connection Properties:");
      System.err.format(formatWithDefault, "cm.conn.attempts",
            "Connection attempts to CM before quitting", CliProps.CM_CONN_ATTEMPTS_DEFAULT);
      System.err.format(formatWithDefault, "cm.conn.interval",
            "Interval between connection attempts to CM in seconds", CliProps.CM_CONN_INTERVAL_DEFAULT);
      System.err.format(format, "cm.truststore.path",
            "Path to the SSL trust store for CM");
      System.err.format(format, "cm.truststore.password",
            "Password to the CM SSL trust store");
      System.err.format(format, "lookup.tofu",
            "Trust CM on first use and save to file in cm.truststore.path");
      System.err.format(format, "cmreg.serviceid", "Service ID to use for service registration");
      System.err.format(formatWithDefault, CISREG_OP, CISREG_OP_DESC, CISREG_OP_DEFAULT);
      System.err.format(format, "rhttpProxy.sslTrust",
                        "base 64 encoded reverse proxy certificate.");

      System.err.println("" +
         String.format("%nSolution User Required Properties for Creating Solution User during Register:") );
      System.err.format(format, "solutionUser.name",
                        "Name of the solution user to create (without domain)");
      System.err.format(format, "solutionUser.description", "Description of the created solution user");
      System.err.format(format, "solutionUser.keyStorePath",
                        "Path to keystore containing the solution user certificate." + " Not required if using VECS.");
      System.err.format(format, "solutionUser.keyStorePassword",
                        "Password to the solution user certificate keystore." + " Not required if using VECS.");
      System.err.format(format, "solutionUser.keyAlias", "Key alias identifying the solution user certificate");
      System.err.format(format, "sso.vecs.name",
                        "If using VECS, name of the VECS store to be used for solution user creation and authentication");

      System.err.format(""
         + String.format("%nSolution User Required Properties for Re-Register:"));
      System.err.format(format, "solutionUser.name", "Name of the solution user to create (without domain)");

      System.err.println("" + String.format("%nSolution User Optional properties:"));
      System.err.format(formatWithDefault, "authz.conn.attempts",
            "Connection attempts to Authz service before quitting", CliProps.AUTHZ_CONN_ATTEMPTS_DEFAULT);
      System.err.format(formatWithDefault, "authz.conn.interval",
            "Interval between connection attempts to Authz service in seconds", CliProps.AUTHZ_CONN_INTERVAL_DEFAULT);
      System.err.format(format, "solutionUser.ssoAdminRole", "SSO Admin role to assign to the solution user");
      System.err.format(format, "solutionUser.ssoWsTrustRole",
                        "SSO WS-Trust role to assign to the solution user");
      System.err.format(format, "solutionUser.ssoGroups", "Adds solution user to SSO groups");
      System.err.format(format, "solutionUser.permission", "the default global permission for the solution user");

      System.err.println("" + String.format("%nOptional Service Configuration Manager Properties:"));
      System.err.format(format, "scmConfigScriptName", "The name of the configuration script");
      System.err.format(format, "scmServiceName", "The name of the service");
      System.err.format(format, "scmServiceTitle", "The title of the service");

      System.err.println("" + String.format("%nOptional Permission Properties:"));
      System.err.format(format, "permission.newPrivilege", "A new privilege definition file for the solution");
      System.err.format(format, "permission.newRole", "A built-in role definition file for the solution");

      System.err.println("" + String.format("%nOther Optional Properties"));
      System.err.format(format, "writeProps", "'true' if registration should update the service spec"
                                                   + " properties file with any changes that needed to be made");
   }

   /**
    * Find cert in the appropriate keystore. Can come from either a file or
    * vecs.
    *
    * @return solution user certificate
    * @throws Exception
    */
   static X509Certificate findPublicCert() throws Exception {
      // The keystore file is used only when both solutionUser.keyStorePath and
      // solutionUser.keyStorePassword are non-blank. Otherwise sso.vecs.name becomes required and
      // that VECS store is read instead.
      String keyStorePath = CliUtil.getProp("solutionUser.keyStorePath");
      String keyStorePassword = CliUtil.getProp("solutionUser.keyStorePassword");
      // either keyStorePath or keyStoreVecsName will be set, keyStoreMoniker will have
      // the one that was set, for error reporting.
      String keyStoreMoniker = keyStorePath;
      String keyStoreVecsName = null;
      // Example: with the path set but the password blank, the code falls through to VECS, and
      // keyStoreMoniker switches to the store name for error messages.
      if (StringUtils.isBlank(keyStorePath) || StringUtils.isBlank(keyStorePassword)) {
         keyStoreVecsName = needProp("sso.vecs.name");
         keyStoreMoniker = keyStoreVecsName;
      }
      String keyAlias = needProp("solutionUser.keyAlias");
      KeyStore ks = null;
      try {
         if (keyStoreVecsName != null) {
            ks = loadVecsKeyStore(keyStoreVecsName);
         } else {
            ks = CmUtil.initializeKeyStore(keyStorePath, keyStorePassword);
         }
      } catch (Exception e) {
         // Load failures of either kind become InvalidPropertyException naming whichever store was
         // chosen.
         throw new InvalidPropertyException(String.format("Unable to load keystore; keystore:%s", keyStoreMoniker), e);
      }

      // Only the certificate is read. A missing alias gives null, which is reported as an invalid
      // property.
      X509Certificate cert = (X509Certificate)ks.getCertificate(keyAlias);
      if (cert == null) {
         throw new InvalidPropertyException(String.format("Unable to get certificate from keystore; keystore:%s, alias:%s",
                                            keyStoreMoniker, keyAlias));
      }
      return cert;
   }

   /**
    * Only a null value counts as missing; an empty string is returned as is.
    */
   private static String needProp(String prop) throws MissingPropertyException {
      String tmp = CliUtil.getProp(prop);
      if (tmp == null) {
         throw new MissingPropertyException(String.format(
               "Required property missing: %s", prop));
      }
      return tmp;
   }

   /**
    * Adds the rhttpProxy.sslTrust certificate to endpoints that have no SSL trust of their own;
    * endpoints with a non-empty trust array are left unchanged. Nothing happens when the property
    * is unset.
    */
   private static void addReverseProxyCerts(ServiceSpec spec) {
      final String proxyCert = CliUtil.getProp("rhttpProxy.sslTrust");
      if (proxyCert != null) {
         for (ServiceEndPoint endPoint : spec.getServiceEndPoints()) {
            if (endPoint.getSslTrust() == null || endPoint.getSslTrust().length == 0) {
               endPoint.setSslTrust(new String[] { proxyCert });
            }
         }

      }
   }

   /**
    * Entry point. After the help check, the process ends through System.exit with the code held in
    * rc.
    */
   public static void main(String[] args) {
      // Help is checked before the properties file is loaded.
      if (CliUtil.getProp("help") != null) {
         usage();
         System.exit(0);
      }

      int rc = EXIT_CODE_SUCCESS;
      CisReg cisreg = null;
      try {
         // The properties file is optional. Load failures are reported as invalid properties (exit
         // code 102).
         String propfile = CliUtil.getProp("prop");
         if (propfile != null) {
            try {
               CliUtil.loadProps(propfile);
            } catch (Exception e) {
               throw new InvalidPropertyException
                  (String.format("Failed to process properties file; file:%s", propfile), e);
            }
         }

         // Constructing CisReg connects to SSO and CM. If it throws, cisreg stays null and no
         // shutdown is attempted.
         cisreg = new CisReg();
         doMain(cisreg);

         // Properties are written back only when a file was loaded, writeProps is 'true' in any
         // case, and doMain returned normally. doMain may have changed cmreg.serviceid through
         // setProp.
         if (propfile != null && CliUtil.getProp("writeProps", "false").equalsIgnoreCase("true")) {
            CliUtil.storeProps(propfile);
         }

      } catch (Exception e) {
         // Every exception is turned into an exit code instead of propagating.
         rc = handleException(e);
      } finally {
         if (cisreg != null) {
            cisreg.shutdown();
         }
      }

      System.exit(rc);
   }


   /**
    * Resolves the operation and the service ID, loads the spec, turns tryupgrade into register or
    * reregister, then runs the operation.
    */
   private static void doMain(CisReg cisreg) throws Exception {
      String serviceId = CliUtil.getProp("cmreg.serviceid");
      // valueOf is case-sensitive and throws IllegalArgumentException for a name that is not a
      // CisRegOps constant.
      CisReg.CisRegOps op =
         CisReg.CisRegOps.valueOf(CliUtil.getProp(CISREG_OP, CISREG_OP_DEFAULT));
      _log.info(String.format("Operation to perform: %s", op.toString()));
      ServiceSpec spec = null;

      // Parse the spec if needed
      if (!op.equals(CisReg.CisRegOps.unregister)) {

         // Every operation except unregister requires cmreg.spec.
         String specFile = needProp("cmreg.spec");
         try {
            FileInputStream input = new FileInputStream(specFile);
            Properties specProps = new Properties();
            try {
               // Read as UTF-8. The stream is closed quietly whether or not loading succeeds.
               specProps.load(new InputStreamReader(input, "UTF-8"));
            } finally {
               IOUtils.closeQuietly(input);
            }
            // we pick the service ID from the provided CLI property first, then from the props
            // file.
            if (serviceId == null) {
               // A service ID from the CLI property wins over one in the spec file.
               serviceId = specProps.getProperty("cmreg.serviceid");
            }
            spec = ServiceSpecFactory.createServiceSpec(specProps);
            addReverseProxyCerts(spec);
         } catch (Exception e) {
            // Any failure opening, reading or converting the spec is reported as
            // InvalidPropertyException (exit code 102) naming the file.
            throw new InvalidPropertyException(String.format("Failed to process service spec file; %s=%s",
                                               "cmreg.spec", specFile), e);
         }
      }

      // tryupgrade first checks the given ID. If CM knows it, the operation becomes reregister and
      // the similar-spec search is skipped.
      if (CisReg.CisRegOps.tryupgrade == op) {
         if (serviceId != null) {
            _log.info(String.format("Trying to upgrade with existing ID %s", serviceId));
            ServiceInfo svcInfo = CmUtil.getById(cisreg.getCmClient(), serviceId);
            if (svcInfo != null) {
               _log.info("Found service with existing ID, reregistering");
               op = CisReg.CisRegOps.reregister;
            } else {
               _log.info("No service with existing ID found");
            }
         }

         if (CisReg.CisRegOps.tryupgrade == op) {
            _log.info("Trying to find service to upgrade");
            // Similar registrations decide the mode. Exactly one match supplies the ID and turns
            // the operation into reregister; zero or several matches make it a fresh register.
            ServiceInfo[] matches = CmUtil.getSimilar(cisreg.getCmClient(), spec);
            if (matches.length == 1) {
               serviceId = matches[0].getServiceId();
               // Stores the found ID back into the properties, so writeProps can persist it.
               CliUtil.setProp("cmreg.serviceid", serviceId);
               _log.info(String.format("Found 1 matching service. ID is %s", serviceId));
               op = CisReg.CisRegOps.reregister;
            } else {
               if (matches.length > 1) {
                  _log.warn("Attempting to upgrade a multi-instance service. This is potentially dangerous operation.");
               }
               _log.info("No other service of the same type found, registering new service");
               op = CisReg.CisRegOps.register;
            }
         }
      }
      // unregister and reregister need a serviceId
      if (serviceId == null && (op.equals(CisReg.CisRegOps.unregister) || op.equals(CisReg.CisRegOps.reregister))) {
         // After upgrade resolution, unregister and reregister still need an ID from the CLI, the
         // spec file or the similar-service search. register and cmregister can proceed without
         // one.
         throw new MissingPropertyException(String.format("Required property missing: %s", "cmreg.serviceid"));
      }

      switch (op) {
         case register:
            // Parse and create the groups
            cisreg.parseAndCreateGroups();

            // Check if OwnerId has been set
            String solutionUserOwnerId = CliUtil.getProp("solutionUser.ownerId");
            // An explicit solutionUser.ownerId takes precedence. Only without it is a solution
            // user created, and only when solutionUser.name is set.
            if (solutionUserOwnerId == null) {
               String solutionUsername = CliUtil.getProp("solutionUser.name");
               if (solutionUsername != null) {
                  solutionUserOwnerId = createSolutionUser(cisreg, solutionUsername);
               }
            }
            if (solutionUserOwnerId != null) {
               // Set on the spec before the spec is passed to registerService.
               spec.setOwnerId(solutionUserOwnerId);
            }

            serviceId = registerService(cisreg, serviceId, spec);

            /*
             * Load extra privileges, roles and permission if any is given.
             */
            String privXML = CliUtil.getProp("permission.newPrivilege");
            String roleXML = CliUtil.getProp("permission.newRole");
            String permission = CliUtil.getProp("solutionUser.permission");
            // The authorization service is looked up without cache and used only when at least one
            // of the privilege, role or permission properties is set.
            if (null != privXML || null != roleXML || null != permission) {
               ServiceInfo si = cisreg.lookupAuthz(false);
               int attempts = CliUtil.getIntProp("authz.conn.attempts", CliProps.AUTHZ_CONN_ATTEMPTS_DEFAULT);
               int interval = CliUtil.getIntProp("authz.conn.interval", CliProps.AUTHZ_CONN_INTERVAL_DEFAULT);
               LoadPrivRole.loadPrivRoles(privXML, roleXML, permission, cisreg.getSsoClient(), si, cisreg.getTrustStore(), attempts, interval);
            }
            break;

         case reregister:
            CmUtil.cmReregister(cisreg.getCmClient(), serviceId, spec);
            break;

         case unregister:
            try {
               // Unregistering a service that is not registered is logged and treated as success,
               // leaving exit code 0.
               CmUtil.cmUnregister(cisreg.getCmClient(), serviceId);
            } catch (ServiceNotRegisteredException e) {
               _log.info(String.format("Unsuccessful to unregister service; "
                     + "[%s]", e.getMessage()));
               break;
            }
            break;

         case createsoluser:
            // Parse and create the groups
            cisreg.parseAndCreateGroups();
            // createsoluser also creates groups, but here solutionUser.name is required.
            createSolutionUser(cisreg, needProp("solutionUser.name"));
            break;

         case cmregister:
            registerService(cisreg, serviceId, spec);
            break;

         default:
            break;
      }
   }

   /**
    * Creates the admin client once, runs group creation under connection retries, and disposes the
    * client afterwards. Unlike createSolutionUser, errors are not wrapped here.
    */
   private void parseAndCreateGroups() throws Exception {
      final AdminClient adminClient = getAdminClient();
      try {
         callSsoWithRetries(new Callable<Void>() {
            @Override public Void call() throws Exception {
               parseAndCreateGroupsImpl(adminClient);
               return null;
            }
         }, _ssoAdminUri, _trustStore);
      } finally {
         adminClient.dispose();
      }
   }

   /**
    * Creates groups from numbered properties sso.group0.name, sso.group1.name and so on, stopping
    * at the first missing index. Example: if groups 0, 1 and 3 are defined, only 0 and 1 are
    * created.
    */
   private static void parseAndCreateGroupsImpl(AdminClient adminClient) throws Exception {
      int i = 0;
      String prop, groupName, groupDescription;
      // Create groups
      while (true) {
         prop = "sso.group" + i + "." + "name";
         groupName = CliUtil.getProp(prop);
         if (groupName == null) {
            break;
         }
         _log.info(String.format("Creating group; name=%s", groupName));

         prop =
               "sso.group" + i + "."
                     + "description";
         groupDescription = CliUtil.getProp(prop);
         // Each named group needs a matching description, or MissingPropertyException (exit code
         // 101) stops the loop.
         if (groupDescription == null) {
            throw new MissingPropertyException(String.format("Group description missing; name=%s", groupName));
         }

         // If callSsoWithRetries reruns this loop from index 0 after a connection error, groups
         // created in the earlier attempt take the already-exists path below.
         try {
            adminClient.getPrincipalManagement()
                  .createLocalGroup(groupName,
                                    new GroupDetails(groupDescription));
            _log.info(String.format("Created group; name=%s, desc:%s", groupName, groupDescription));
         } catch (InvalidPrincipalException e) {
            // Group already exists or groupname has unsupported characters
            if (!groupExists(groupName, adminClient)) {
               // InvalidPrincipalException does not say which case occurred, so the group is
               // looked up. If it exists the error is ignored; otherwise the name is reported as
               // invalid (exit code 102).
               throw new InvalidPropertyException(String.format("Group name is invalid; name=%s", groupName), e);
            }
            _log.info(String.format("Group already exists; name=%s", groupName));
         } catch (Exception e) {
            // Any other failure becomes SsoCallException naming the group.
            throw new SsoCallException
               (String.format("Failed to create local group; group:%s", groupName), e);
         }
         i++;
      }
   }


   /**
    * Checks by fully qualified name, groupName@systemDomain, through the admin client's principal
    * discovery.
    */
   private static boolean groupExists(String groupName, AdminClient adminClient)
         throws Exception {
      String domainName =
            adminClient.getDomainManagement().getSystemDomainName();
      String groupFQDN =
            groupName + "@" + domainName;
      Group grp =
            adminClient.getPrincipalDiscovery().findGroup(groupFQDN);
      return grp != null;
   }

   /**
    * Gathers the description, certificate, groups and roles from properties. It returns
    * name@domain of the created user, which register uses as the spec owner ID.
    */
   private static String createSolutionUser(CisReg cisreg, String userName) throws Exception {
      _log.info(String.format("Creating solution user; name=%s", userName));
      String userDesc = needProp("solutionUser.description");
      X509Certificate userCert = findPublicCert();
      // solutionUser.ssoGroups is split on '&', and an unset value means no groups. The role
      // properties default to null, which skips role assignment.
      String ssoGrps = CliUtil.getProp("solutionUser.ssoGroups", null);
      RoleManagement.Role role = CliUtil.getEnumProp(RoleManagement.Role.class, "solutionUser.ssoAdminRole", null);
      RoleManagement.WSTrustRole wsTrustRole = CliUtil.getEnumProp(RoleManagement.WSTrustRole.class, "solutionUser.ssoWsTrustRole", null);
      PrincipalId id = cisreg.createSolutionUser(userName, userDesc, userCert, ssoGrps != null ? ssoGrps.split("&") : null, role, wsTrustRole);
      String userId = String.format("%s@%s", id.getName(), id.getDomain());
      _log.info(String.format("Created solution user; name=%s, id=%s", userName, userId));
      return userId;
   }

   /**
    * Returns the ID that CmUtil.cmRegister gives back; the ID passed in may be null.
    */
   private static String registerService(CisReg cisreg, String serviceId, ServiceSpec spec) throws Exception {
      _log.info(String.format("Registering service; id=%s", serviceId));
      serviceId = CmUtil.cmRegister(cisreg.getCmClient(), serviceId, spec);
      _log.info(String.format("Registered service; id=%s", serviceId));
      return serviceId;
   }

   /**
    * Logs and prints the failure, then returns the exit code of a mapped class that e is an
    * instance of, or 133 when none matches. Only e itself is checked, not its cause.
    */
   private static int handleException(Exception e) {
      _log.error("Operation failed", e);
      e.printStackTrace(System.err);

      System.err.println(String.format("\n%s", e.getMessage()));

      for (Map.Entry<Class, Integer> entry : _exceptionExitCodes.entrySet()) {
         if (entry.getKey().isInstance(e)) {
            return entry.getValue();
         }
      }

      return EXIT_CODE_GENERAL_FAILURE;
   }

   /**
    * Creating the admin client goes through the same retry loop against the admin URI.
    */
   private AdminClient getAdminClient() throws Exception {
      return callSsoWithRetries(new Callable<AdminClient>() {
         @Override public AdminClient call() throws Exception {
            return _ssoClient.createAdminClient();
         }
      }, _ssoAdminUri, _trustStore);
   }

   /**
    * SsoClient construction is retried on connection errors, which are reported against the admin
    * URI.
    */
   private static SsoClient getSsoClient(final URI adminUri, final URI stsUri,
                                         final KeyStore trustStore) throws Exception {
      return callSsoWithRetries(new Callable<SsoClient>() {
         @Override public SsoClient call() throws Exception {
            return new SsoClient(adminUri.toString(),
                                 stsUri.toString(), trustStore);
         }
      }, adminUri, trustStore);
   }

   /**
    * Runs c until it succeeds. It retries only when CliUtil.isConnectionException says so,
    * attemptNo is below attempts, and the interval*attempts-second budget has not passed. Any
    * other or final failure is logged with trust-store details and thrown as
    * SsoConnectionException.
    */
   private static <T> T callSsoWithRetries(Callable<T> c, URI uri,
         KeyStore trustStore) throws Exception {
      _log.info(String.format("Connecting to SSO; uri: %s", uri));
      int attempts =
            CliUtil.getIntProp("sso.conn.attempts", CliProps.SSO_CONN_ATTEMPTS_DEFAULT);
      int interval =
            CliUtil.getIntProp("sso.conn.interval", CliProps.SSO_CONN_INTERVAL_DEFAULT);
      // Seconds derived from nanoTime, which is only meaningful as a difference; both readings use
      // the same clock. Example: attempts 3 and interval 10 give a 30-second budget. The call
      // runs, fails, sleeps 10 s, runs, fails, sleeps 10 s, and runs a third time; a failure then
      // throws, since attemptNo 3 is not below 3.
      long retryUntil = TimeUnit.SECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS) + (interval * attempts);
      int attemptNo = 1;
      while (true) {
         try {
            _log.info("callSsoWithRetries: Calling SSO");
            T retVal = c.call();
            _log.info("callSsoWithRetries: Call to SSO succeeded");
            return retVal;
         } catch (Exception e) {
            long now = TimeUnit.SECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
            if (CliUtil.isConnectionException(e)
                  && attemptNo < attempts
                  && now <= retryUntil) {
               _log.info(String.format("Waiting for SSO to become responsive;"
                                      + " attemptNo:%d, attempts:%d, interval:%d, left:%dsec",
                                      attemptNo, attempts, interval, retryUntil - now), e);
               // interval is in seconds; multiplying by 1000L keeps the product a long.
               Thread.sleep(interval * 1000L);
            } else {
               _log.error(CliUtil.formatExceptionInfo("Failed to get connect to SSO", uri, trustStore, e));
               throw new SsoConnectionException(String.format("Failed to connect to SSO; uri:%s", uri), e);
            }
         }
         attemptNo++;
      }
   }


   /**
    * Returns the URL of the first endpoint whose type ID equals type, or null if none does.
    */
   private static URI getEndpointUrlByType(ServiceBase si, String type) {
      for (ServiceEndPoint ep : si.getServiceEndPoints()) {
         if (ep.getEndPointType().getTypeId().equals(type)) {
            return ep.getUrl();
         }
      }
      return null;
   }

}
