/*
 * Registers and unregisters an extension on a VC server, and logs clients into the inventory query
 * service ("IS") with either an extension ticket or a SAML token. The constructor reads SSO
 * credentials from system properties, loads the machine keystore, looks up the SSO, STS and IS
 * endpoints through the lookup service found via VmAfClient on localhost, and acquires a SAML
 * token; these go into static fields that login, getSts and getIsURI later read, so an instance
 * must be built before those calls. registerExtension likewise stores the VC URL, admin
 * credentials and extension key that unRegisterExtension reuses, so it must run first. Each VC
 * operation builds its own vmomi client, reaches the SessionManager through the ServiceInstance,
 * and logs out and shuts the client down in a finally block.
 */
package com.vmware.vim.dataservices;

import com.vmware.af.VmAfClient;
import com.vmware.cis.server.util.ServerUtil;
import com.vmware.vim.binding.dataservice.version.internal.version1;
import com.vmware.vim.binding.impl.vim.DescriptionImpl;
import com.vmware.vim.binding.impl.vim.ExtensionImpl;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.lookup.ServiceRegistration.Attribute;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.EndpointType;
import com.vmware.vim.binding.lookup.ServiceRegistration.Filter;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;
import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;
import com.vmware.vim.binding.vim.Description;
import com.vmware.vim.binding.vim.Extension;
import com.vmware.vim.binding.vim.ExtensionManager;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vim.version.internal.versions;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.HostCommunication;
import com.vmware.vim.clientutil.InventoryClientUtil;
import com.vmware.vim.clientutil.VmomiClientUtil;
import com.vmware.vim.lookup.client.LookupUtil;
import com.vmware.vim.lookup.client.constants.EndpointTypes;
import com.vmware.vim.lookup.client.constants.ServiceTypes;
import com.vmware.vim.query.client.AuthenticationStrategy;
import com.vmware.vim.query.client.Client;
import com.vmware.vim.query.client.ClientFactory;
import com.vmware.vim.query.client.QueryAuthenticationManager;
import com.vmware.vim.query.client.exception.ClientException;
import com.vmware.vim.query.client.provider.ProviderClient;
import com.vmware.vim.query.client.provider.impl.ProviderClientFactoryImpl;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig.ConnectionConfig;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig.HolderOfKeyConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;
import com.vmware.vim.vmomi.client.http.impl.AllowFirstThumbprintVerifier;
import com.vmware.vim.vmomi.client.http.impl.HttpConfigurationImpl;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Utils {
   private static final Log _log = LogFactory.getLog(Utils.class);
   /**
    * Lifetime handed to TokenSpec.Builder when the constructor acquires the SAML token; the same
    * token is then reused by every login call.
    */
   private static final int TOKEN_LIFETIME = 120;
   /**
    * Maximum attempts made by login; with a 15-second sleep after each of the first 59 failures,
    * it waits about 14 3/4 minutes before rethrowing.
    */
   private static final int RETRY_ATTEMPT = 60;
   /**
    * The SSO admin, STS and IS endpoints and the SAML token are static but set only by the
    * constructor, so they are shared by every instance and by the static methods that read them.
    */
   private static ServiceRegistration.Endpoint _ssoEndPoint;
   private static ServiceRegistration.Endpoint _stsEndPoint;
   private static ServiceRegistration.Endpoint _isEndPoint;
   private static SamlToken _samlToken;

   /**
    * Fixed SDK URL that getTicketAsSuperUser reaches through an HTTP proxy set to the VC host, so
    * the host name here is resolved by the proxy rather than locally.
    */
   private static final String TUNNEL_URL = "https://sdkTunnel:8089/sdk/vimService";

   private static final InventoryClientUtil UTIL = new InventoryClientUtil();

   /**
    * Reference to the root ServiceInstance, from which registerExtension and unRegisterExtension
    * get the ExtensionManager stub.
    */
   private static final ManagedObjectReference VCSVC_INSTANCE = new ManagedObjectReference();
   static {
      VCSVC_INSTANCE.setType("ServiceInstance");
      VCSVC_INSTANCE.setValue("ServiceInstance");
   }

   private static final String DS_EXTENSION_CO = "VMware";
   private static final String DS_EXTENSION_TYPE = "OTHER";
   private static final String VC_KEY_STORE_TYPE = "PKCS12";

   /**
    * System property names read by the constructor; the password property may hold plain text or
    * Base64.
    */
   private static final String PROP_SSO_USER = "SSO_USER";

   private static final String PROP_SSO_PASSWD = "SSO_PASSWD";
   /**
    * Written by registerExtension before it logs in, so they are kept even if that registration
    * fails; unRegisterExtension reads them back.
    */
   private static String _vcUrl;
   private static String _vcLoginAdmin;
   private static String _vcAdminPassword;
   private static String _extKey;

   /* VECS keystore */
   private static KeyStore _vecsRhttp;

   /**
    * Shared IS client configuration: allow-first thumbprint checking, the version1 binding, and no
    * authentication strategy, since login happens afterwards through internalLogin or login.
    */
   private static final ClientFactory.Configuration DEFAULT_INVSVC_CONFIGURATION =
         new ClientFactory.Configuration() {
            @Override
            public HttpClientConfiguration getClientConfig() {
               // A new HttpConfiguration is built on every getClientConfig call, so settings here
               // are not shared between clients.
               HttpConfiguration httpConfig = HttpConfiguration.Factory.newInstance();
               httpConfig.setThumbprintVerifier(ThumbprintVerifier.Factory.createAllowFirstThumbprintVerifier());

               HttpClientConfiguration httpClientConfig =
                     HttpClientConfiguration.Factory.newInstance();
               httpClientConfig.setHttpConfiguration(httpConfig);
               return httpClientConfig;
            }

            @Override
            public Class<?> getVersion() {
               return version1.class;
            }

            // Null here leaves authentication to the explicit token calls made after the client is
            // created.
            @Override
            public AuthenticationStrategy getAuthenticationStrategy() {
               return null;
            }
         };

   /**
    * Reads the connection limit from a freshly built configuration, so the result is the
    * HttpConfiguration factory's setting; 5 is returned only if the configuration field is null.
    */
   public static int getMaxConnections() {
      if (DEFAULT_INVSVC_CONFIGURATION == null) {
         return 5;
      }
      HttpConfiguration httpConfig =
            DEFAULT_INVSVC_CONFIGURATION.getClientConfig().getHttpConfiguration();
      return httpConfig.getMaxConnections();
   }

   /**
    * Login to IS provider
    *
    * @param qsUrl IS Endpoint
    * @param ticket Inventory Identity Ticket
    * @return IS ProviderClient
    * @throws Exception
    */
   public static ProviderClient loginAsProviderClient (final String qsUrl, final String ticket)
         throws Exception {
      // A malformed qsUrl fails here with URISyntaxException before any client exists; otherwise
      // the client is created with the shared configuration and logged in with the ticket before
      // it is returned.
      URI qsUri = new URI(qsUrl);
      ProviderClient providerClient = (new ProviderClientFactoryImpl()).createClient(qsUri,
            DEFAULT_INVSVC_CONFIGURATION);
      internalLogin(ticket, providerClient);
      return providerClient;
   }

   /**
    * Wraps the ticket in a TICKET-type token, sets it on the client's authentication manager, and
    * only then calls loginByToken, which takes no token argument.
    */
   private static void internalLogin (final String ticket, final Client client)
         throws ClientException {
      QueryAuthenticationManager.AuthenticationToken token =
            new QueryAuthenticationManager.AuthenticationToken() {
               @Override
               public Type getType () {
                  return Type.TICKET;
               }

               @Override
               public String getData () {
                  return ticket;
               }
            };

      // Login
      client.getAuthenticationManager().setToken(token);
      client.getAuthenticationManager().loginByToken();
   }

   /**
    *  Registers an extension with vc
    * @param url url of the vc server, also registered as the extension server url.
    * @param keystorePath path to PKCS12 encoded extension keystore.
    * @param password password to keystore.
    * @param extKey this is the key value of the name space.
    * @throws Exception
    */
   public static void registerExtension(String vcLoginAdmin,
         String vcAdminPassword, String url, String keystorePath, String password, String extKey) throws Exception
   {
      // The keystore stream is closed in finally, so a wrong password or corrupt file still
      // releases the file before the exception leaves.
      KeyStore ks;
      FileInputStream fin = new FileInputStream (keystorePath);
      try {
          ks = KeyStore.getInstance(VC_KEY_STORE_TYPE);
          ks.load(fin, password.toCharArray());
      }
      finally {
          fin.close();
      }

      HttpConfiguration httpConfig = HttpConfiguration.Factory.newInstance();
      // This VC connection is checked against the trusted-roots keystore, unlike
      // getTicketAsSuperUser, which accepts any thumbprint.
      httpConfig.setTrustStore(ServerUtil.loadKeyStore(ServerUtil.TRUSTED_ROOTS_STORE));
      com.vmware.vim.vmomi.client.Client c = Utils.getVcClient(url, httpConfig);
      SessionManager sessionMgr = null;
      _vcUrl = url;
      _vcLoginAdmin  = vcLoginAdmin;
      _vcAdminPassword = vcAdminPassword;
      _extKey = extKey;
      try {
          // sessionMgr is assigned inside the try, so if getSessionManager throws it stays null
          // and logout only shuts the client down.
          sessionMgr = Utils.getSessionManager(c);
          BlockingFuture<UserSession> se = new BlockingFuture<UserSession>();
          sessionMgr.login (vcLoginAdmin, vcAdminPassword, null, se);
          // Blocks until the asynchronous login finishes; a failed login surfaces from get and
          // skips the registration.
          se.get();

          // The certificate must be stored under this alias; if it is missing, getCertificate
          // returns null and the following subject lookup throws NullPointerException.
          X509Certificate cert = (X509Certificate) ks.getCertificate("vpxd-extension");
          ServiceInstance si = VmomiClientUtil.createStub(c,
                  ServiceInstance.class, VCSVC_INSTANCE, "IS");
          ExtensionManager em = VmomiClientUtil.createStub(c,
              ExtensionManager.class, si.getContent().getExtensionManager(), "IS");
          Extension extension = new ExtensionImpl();
          extension.setVersion("1.0.0");
          extension.setKey(extKey);
          extension.setLastHeartbeatTime(new GregorianCalendar());
          // The certificate subject is stored in RFC 2253 string form as the extension's subject
          // name.
          extension.setSubjectName(cert.getSubjectX500Principal().getName("RFC2253"));
          Description description = new DescriptionImpl();
          description.setLabel(extKey);
          description.setSummary(extKey);
          extension.setDescription(description);

          // One server entry points back at the VC URL, with the same description reused for label
          // and summary.
          Extension.ServerInfo info = new ExtensionImpl.ServerInfoImpl();
          info.setUrl(url);
          info.setCompany(DS_EXTENSION_CO);
          info.setType(DS_EXTENSION_TYPE);
          info.setAdminEmail(new String[] {""});
          info.setDescription(description);
          extension.setServer(new Extension.ServerInfo[] { info });
          em.registerExtension(extension);
          // setCertificate names the extension by extKey, so it comes after registerExtension; the
          // certificate is sent as PEM text from pemEncode.
          em.setCertificate(extKey, Utils.pemEncode(cert));
      }
      finally {
          logout(c, sessionMgr);
      }
   }

   /**
    * Unregister extension from vc server
    *
    * @throws Exception
    */
   public static void unRegisterExtension () throws Exception {
      // Uses the URL, credentials and key saved by registerExtension; if that never ran in this
      // JVM, _vcUrl is null and new URI(null) inside getVcClient throws NullPointerException.
      HttpConfiguration httpConfig = HttpConfiguration.Factory.newInstance();
      httpConfig.setTrustStore(ServerUtil.loadKeyStore(ServerUtil.TRUSTED_ROOTS_STORE));
      com.vmware.vim.vmomi.client.Client c = Utils.getVcClient(_vcUrl, httpConfig);
      SessionManager sessionMgr = null;
      try {
         sessionMgr = Utils.getSessionManager(c);
         BlockingFuture<UserSession> se = new BlockingFuture<UserSession>();
         sessionMgr.login(_vcLoginAdmin, _vcAdminPassword, null, se);
         se.get();
         ServiceInstance si = VmomiClientUtil.createStub(c, ServiceInstance.class,
               VCSVC_INSTANCE, "IS");
         ExtensionManager em = VmomiClientUtil.createStub(c, ExtensionManager.class,
               si.getContent().getExtensionManager(), "IS");
         em.unregisterExtension(_extKey);
      } finally {
         logout(c, sessionMgr);
      }
   }

   /**
    * Gets an IS ticket by extension-certificate login through the tunnel, then logs a
    * ProviderClient into isURI with it; the keystore password is also passed as the key password.
    */
   public static ProviderClient loginWithIS (String isURI, String vcURI,
         String extKey, String keyStorePath, String keyStorePwd, int port) throws Exception {

      String ticket = getTicketAsSuperUser(vcURI, keyStorePath, keyStorePwd, keyStorePwd, extKey, port);
      return loginAsProviderClient(isURI, ticket);
   }

   /**
    *  Logs in as an extension retrieves the IS ticket
    * @param url vc url; its host is used as the proxy host for the sdk tunnel.
    * @param keystorePath path to PKCS12 encoded extension keystore.
    * @param keystorePwd password to extension keystore.
    * @param keyPwd key password
    * @param extKey this is the key value of the name space.
    * @return the Inventory Service login ticket
    * @throws Exception
    */
   public static String getTicketAsSuperUser(String url, String keystorePath,
         String keystorePwd, final String keyPwd, final String extKey) throws Exception {
      // Defaults the proxy port to 80.
      return getTicketAsSuperUser(url, keystorePath, keystorePwd, keyPwd, extKey, 80);
   }

   public static String getTicketAsSuperUser(String url, String keystorePath,
         String keystorePwd, final String keyPwd, final String extKey, int port) throws Exception {
      URI vcURI = new URI(url);
      KeyStore keyStore = KeyStore.getInstance(VC_KEY_STORE_TYPE);
      FileInputStream fin = new FileInputStream(keystorePath);
      try {
         keyStore.load(fin, keystorePwd.toCharArray());
      } finally {
         fin.close();
      }
      HttpConfigurationImpl httpConfig = new HttpConfigurationImpl();
      httpConfig.setKeyStore(keyStore);
      // The first alias in the keystore supplies the client key; an empty keystore makes
      // nextElement throw NoSuchElementException.
      httpConfig.getKeyStoreConfig().setKeyAlias(keyStore.aliases().nextElement());
      int httpPort = port;
      httpConfig.setDefaultProxy(vcURI.getHost(), httpPort, "http");
      httpConfig.getKeyStoreConfig().setKeyPassword(keyPwd);
      httpConfig.setThumbprintVerifier(ThumbprintVerifier.Factory.createAllowAllThumbprintVerifier());
      com.vmware.vim.vmomi.client.Client c = Utils.getVcClient(TUNNEL_URL, httpConfig);
      SessionManager sessionMgr = null;
      try {
         sessionMgr = Utils.getSessionManager(c);
         BlockingFuture<UserSession> se = new BlockingFuture<UserSession>();
         // Authenticates by the client certificate from the keystore, identified by extKey, with
         // no locale.
         sessionMgr.loginExtensionByCertificate(extKey, null, se);
         se.get();
         // The ticket comes from the data-service authentication data on the now logged-in
         // connection.
         return UTIL.getAuthDataForDataService(c).getTicket();
      } catch (Exception e) {
         // Only a HostCommunication cause is rewrapped with an IS message; any other exception is
         // logged and rethrown unchanged, and logout still runs in finally.
         if (e.getCause() instanceof HostCommunication) {
            _log.error("Unable to login to Inventory Service");
            throw new Exception("Unable to login to Inventory Service", e);
         }
         _log.error("Exception logging in as Extension by certificate");
         throw e;
      } finally {
         logout(c, sessionMgr);
      }
   }

   /**
    * Builds a ServiceInstance stub, blocks until its content arrives, and wraps the SessionManager
    * reference from that content in a stub on the same client.
    */
   private static SessionManager getSessionManager (com.vmware.vim.vmomi.client.Client c) throws ExecutionException,
         InterruptedException {
      ManagedObjectReference si = new ManagedObjectReference();
      si.setType("ServiceInstance");
      si.setValue("ServiceInstance");
      ServiceInstance siStub = VmomiClientUtil.createStub(c, ServiceInstance.class,
            si, "IS");
      BlockingFuture<ServiceInstanceContent> result = new BlockingFuture<ServiceInstanceContent>();
      siStub.getContent(result);
      ServiceInstanceContent content = result.get();
      SessionManager sessionMgr = VmomiClientUtil.createStub(c,
            SessionManager.class, content.getSessionManager(), "IS");
      return sessionMgr;
   }

   /**
    * Logout failures are only logged at debug level, so client shutdown still runs and, as this is
    * called from finally blocks, any exception from the caller's try is not replaced.
    */
   private static void logout (com.vmware.vim.vmomi.client.Client c, SessionManager sessionMgr) throws Exception {
      if (sessionMgr != null) {
         try {
            sessionMgr.logout();
         } catch (Exception e) {
            _log.debug("Logout failed", e);
         }
      }
      if (c != null) {
         c.shutdown();
      }
   }

   /**
    * Clients are created for the oldest VIM version known to the bindings; a bad url fails with
    * URISyntaxException.
    */
   private static com.vmware.vim.vmomi.client.Client getVcClient (String url, HttpConfiguration httpConfig)
         throws URISyntaxException {
      HttpClientConfiguration clientConfig = HttpClientConfiguration.Factory.newInstance();
      clientConfig.setHttpConfiguration(httpConfig);
      com.vmware.vim.vmomi.client.Client c = com.vmware.vim.vmomi.client.Client.Factory.createClient(
            new URI(url), versions.VIM_VERSION_OLDEST, clientConfig);
      return c;
   }

   /**
    * Chunked Base64 breaks the body into 76-character lines each ending in CRLF, so the END line
    * already starts on a fresh line; for a 1000-byte DER certificate, 1336 Base64 characters fill
    * 18 lines.
    */
   public static String pemEncode(Certificate cert) throws CertificateEncodingException {
      String base64Cert = new String(Base64.encodeBase64(cert.getEncoded(), true));
      StringBuffer result = new StringBuffer();
      result.append("-----BEGIN CERTIFICATE-----\n");
      result.append(base64Cert);
      result.append("-----END CERTIFICATE-----\n");
      return result.toString();
   }

   /**
    * The username is required; the password, if it passes the Base64 check, is decoded as UTF-8,
    * so a plain password made only of Base64 characters is also decoded.
    */
   public Utils() throws Exception  {
      try {
         String username = null;
         String password = null;
         /*
          * get username and password from system properties.
          */
         username = System.getProperty(PROP_SSO_USER);
         if (username == null) {
            throw new IllegalStateException("Missing credential");
         }

         password = System.getProperty(PROP_SSO_PASSWD);
         if (password != null && Base64.isBase64(password)) {
            password = StringUtils.newStringUtf8(Base64.decodeBase64(password));
         }
         if (password == null) {
            throw new IllegalStateException("Missing credentials");
         }
         // The keystore must load before the endpoint lookups, which use it for the lookup-service
         // connection, and the STS endpoint must be set before getSamlTokenInternal, which
         // connects to it.
         _vecsRhttp = ServerUtil.loadKeyStore("MACHINE_SSL_CERT");
         ServiceRegistration.Endpoint[] endPoints = getSsoAndStsEndPoint();
         // getSsoAndStsEndPoint returns the SSO admin endpoint first and STS second.
         _ssoEndPoint = endPoints[0];
         _stsEndPoint = endPoints[1];

         _samlToken = getSamlTokenInternal(username, password);
         _isEndPoint = getIsEndPoint();
      } catch (Exception e) {
         // Exceptions are wrapped in a plain Exception; ExceptionInInitializerError from the
         // lookups is an Error and passes through unwrapped.
         throw new Exception(e);
      }
   }

   /**
    * Changes the endpoint in place: a local-URL attribute replaces its URL, and a vapi.json.https
    * protocol becomes vapi.json.http; with several such attributes the last one wins, and a bad
    * value makes URI.create throw IllegalArgumentException.
    */
   private static void applyLocalUrl(Endpoint ep) {
      Attribute[] data = ep.getEndpointAttributes();
      if (data != null) {
         for (Attribute datum : data) {
            if ("cis.common.ep.localurl".equals(datum.getKey())) {
               ep.setUrl(URI.create(datum.getValue()));

               EndpointType type = ep.getEndpointType();
               if ("vapi.json.https".equals(type.getProtocol())) {
                  type.setProtocol("vapi.json.http");
               }
            }
         }
      }
   }

   /**
    * Reads the static endpoint set by the constructor, so every instance returns the same URI.
    */
   public URI getIsURI() {
      return _isEndPoint.getUrl();
   }

   /**
    * Lists IS registrations from the lookup service and scans only the first one's endpoints,
    * returning the first whose type after applyLocalUrl is http for the inventory type; an empty
    * list throws ArrayIndexOutOfBoundsException.
    */
   static Endpoint getIsEndPoint() throws Exception {
      ServiceRegistration lsClient = null;
      com.vmware.vim.vmomi.client.Client vmomi = null;
      try {
         try {
            VmAfClient vmAfClient = new VmAfClient("localhost");
            URI lsUri = new URI(vmAfClient.getLSLocation());

            vmomi = LookupUtil.createVmomiClient(lsUri, _vecsRhttp, new AllowFirstThumbprintVerifier());
            lsClient = LookupUtil.createStub(vmomi, ServiceRegistration.class,
                  "ServiceRegistration");
         } catch (URISyntaxException e) {
            // A malformed lookup-service location is reported as ExceptionInInitializerError, an
            // Error rather than an Exception.
            throw new ExceptionInInitializerError(e);
         }
         try {
            Filter f = LookupUtil.typeFilter(ServiceTypes.IS);
            Info[] invsvcInfo = null;
            invsvcInfo = lsClient.list(f);

            Endpoint[] endpoints = invsvcInfo[0].getServiceEndpoints();
            if (endpoints != null) {
               for (Endpoint ep : endpoints) {
                  applyLocalUrl(ep);

                  if (ep.getEndpointType().getProtocol().equals("http")
                        && ep.getEndpointType().getType().equals("com.vmware.cis.inventory")) {
                     return ep;
                  }
               }
            }
         } catch (Exception e) {
            throw e;
         }
         // Reached when the first registration has no endpoints or none matches; the finally block
         // still shuts the lookup client down.
         throw new Exception("Could not get IS endpoint");
      } finally {
         if (vmomi != null) {
            vmomi.shutdown();
         }
      }
   }

   /**
    * Lists SSO registrations, reads the first one's endpoints and picks the STS and SSO admin
    * endpoints by type; any null endpoint, type or URL fails the whole lookup, and a repeated type
    * keeps the last match.
    */
   static Endpoint[] getSsoAndStsEndPoint() throws ExceptionInInitializerError {
      ServiceRegistration lsClient = null;
      /* create LS client */
      com.vmware.vim.vmomi.client.Client vmomi = null;
      try {
         try {
            // Get LS URL from VMAFD
            VmAfClient vmAfClient = new VmAfClient("localhost");
            URI lsUri = new URI(vmAfClient.getLSLocation());

            vmomi = LookupUtil.createVmomiClient(lsUri, _vecsRhttp, new AllowFirstThumbprintVerifier());
            lsClient = LookupUtil.createStub(vmomi, ServiceRegistration.class,
                  "ServiceRegistration");
         } catch (URISyntaxException e) {
            throw new ExceptionInInitializerError(e);
         }

         // get SSO and STS
         Endpoint[] endpoints;
         Filter f = LookupUtil.typeFilter(ServiceTypes.SSO);
         Info[] svcInfo = lsClient.list(f);
         endpoints = svcInfo[0].getServiceEndpoints();
         if (endpoints == null) {
            throw new ExceptionInInitializerError("Cannot lookup SSO from LS");
         }

         Endpoint ssoEndPoint = null;
         Endpoint stsEndPoint = null;
         for (Endpoint endPoint : endpoints) {
            if (endPoint == null || endPoint.getEndpointType() == null
                  || endPoint.getEndpointType().getType() == null || endPoint.getUrl() == null) {
               throw new ExceptionInInitializerError("Got NULL endpoint from LS");
            }
            if (endPoint.getEndpointType().getType().equals(EndpointTypes.SSO_STS.getType())) {

               stsEndPoint = endPoint;
            } else if (endPoint.getEndpointType().getType()
                  .equals(EndpointTypes.SSO_ADMIN.getType())) {

               ssoEndPoint = endPoint;
            }
         }

         if (ssoEndPoint == null) {
            throw new ExceptionInInitializerError("Could not lookup SSO endpoint");
         }
         if (stsEndPoint == null) {
            throw new ExceptionInInitializerError("Could not lookup STS endpoint");
         }

         // Order matters: the constructor reads index 0 as SSO admin and index 1 as STS.
         return new Endpoint[] { ssoEndPoint, stsEndPoint };
      } finally {
         if (vmomi != null) {
            vmomi.shutdown();
         }
      }

   }

   /**
    * Logs in with the constructor's SAML token, retrying after each failure with a 15-second
    * sleep; the 60th failure is rethrown, and an interrupt during sleep ends the loop with
    * InterruptedException.
    */
   public static void login (Client client) throws Exception {
      boolean retry = true;
      int cnt = 0;
      while (retry) {
         try {
            cnt++;
            client.getAuthenticationManager().loginBySamlToken(_samlToken, null);
            retry = false;
         } catch (Exception ex) {
            _log.error("Exception on logging in to IS ", ex);
            if (cnt < RETRY_ATTEMPT) {
               _log.error("Unable to login to IS , waiting..", ex);
               TimeUnit.SECONDS.sleep(15);
               retry = true;
            } else {
               throw ex;
            }
         }
      }
   }

   /**
    * Maps old provider ids to the service ids registered in LS.
    *
    * @return map from lower-case old provider id to LS service id
    * @throws Exception
    */
   public Map<String, String> getProviderMapFromCm() throws Exception {
      // Lists every lookup registration with an empty filter and maps lower-case old ids to
      // service ids: a matching vpx registration with a version starting with "6" (for example
      // "6.5") sets "vpx", an "sms" type sets both "pbm" and "sps" to the same id, and "cis.cls"
      // sets the cls key; later matches overwrite earlier ones.
      Map<String, String> map = new HashMap<String, String>();
      ServiceRegistration lsClient = null;
      com.vmware.vim.vmomi.client.Client vmomi = null;
      String vpxOldProviderId = "vpx";
      String pbmOldProviderId = "PBM";
      String spsOldProviderId = "SPS";
      String clOldProviderId = "com.vmware.cis.cls";
      String vpxNewCmId = "vcenterserver";
      String vpxNewProductId= "com.vmware.cis";
      String pbmSpsNewCmId = "sms";
      String clNewCmId = "cis.cls";
      String vpxNewServiceVersion = "6";
      try {
         try {
            VmAfClient vmAfClient = new VmAfClient("localhost");
            URI lsUri = new URI(vmAfClient.getLSLocation());

            vmomi = LookupUtil.createVmomiClient(lsUri, _vecsRhttp, new AllowFirstThumbprintVerifier());
            lsClient = LookupUtil.createStub(vmomi, ServiceRegistration.class,
                  "ServiceRegistration");
         } catch (URISyntaxException e) {
            throw new ExceptionInInitializerError(e);
         }
         try {
            Info[] res = lsClient.list(new Filter());
            for (Info info : res) {
               ServiceType serviceType = info.getServiceType();
               if (serviceType.getType().equalsIgnoreCase(vpxNewCmId)
                     && serviceType.getProduct().equalsIgnoreCase(vpxNewProductId)
                     && info.getServiceVersion().startsWith(vpxNewServiceVersion)){
                  _log.debug("VPXD service Id from LS is " + info.getServiceId());
                  map.put(vpxOldProviderId.toLowerCase(), info.getServiceId());
               } else if (serviceType.getType().equalsIgnoreCase(pbmSpsNewCmId)) {
                  map.put(pbmOldProviderId.toLowerCase(), info.getServiceId());
                  map.put(spsOldProviderId.toLowerCase(), info.getServiceId());
               } else if (serviceType.getType().equalsIgnoreCase(clNewCmId)) {
                  map.put(clOldProviderId.toLowerCase(), info.getServiceId());
               }
            }
         } catch (Exception e) {
            // Any lookup or matching failure, including a registration with a null type or
            // version, is reported under one message with the cause kept.
            throw new Exception("Could not get provider mappings from LS " ,e);
         }

      } finally {
         if (vmomi != null) {
            vmomi.shutdown();
         }
      }
      return map;
   }

   /**
   * Helper method to construct security token service with peer
   * verification.
   *
   * @param hokConfig
   * @return SecurityTokenService
   * @throws Exception
   */
   public static SecurityTokenService getSecurityTokenService(HolderOfKeyConfig hokConfig)
         throws Exception {
      // No extra checks; STS access depends on the constructor having set _stsEndPoint.
      return getSts(hokConfig);
   }

   /**
    * Helper method to return handle to STS service. Uses STS endpoint from LS.
    *
    * @return SecurityTokenService
    * @throws UnsupportedEncodingException
    * @throws CertificateException
    * @throws MalformedURLException
    */
   private static SecurityTokenService getSts(HolderOfKeyConfig hokConfig)
         throws UnsupportedEncodingException, CertificateException, MalformedURLException {

         /* Get the root certs for peer verification of the Sts server. */
         X509Certificate[] trustedVecsCerts = null;
         // If the trusted certificates cannot be read, the stack trace is printed and null is
         // passed as the trust list; each call also creates a new single-thread executor.
         try {
            trustedVecsCerts = ServerUtil.getTrustedCertsFromVECSStore();
         } catch (Exception e) {
            e.printStackTrace();
         }

         ConnectionConfig stsConnConfig =
                 new ConnectionConfig(_stsEndPoint.getUrl().toURL(), trustedVecsCerts, null);

         SecurityTokenServiceConfig stsConfig =
                 new SecurityTokenServiceConfig(stsConnConfig,
                                                null, Executors.newSingleThreadExecutor(), hokConfig);
         return DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);
   }

   /* Util for generating pem kind of stuff */
   static String getEncodedString(String encoded) {
      // Turns CRLF into LF, then each LF into a backslash plus the system line separator, and
      // strips one trailing separator and the character before it; with "\n" as separator,
      // "ab\ncd\n" becomes "ab\\\ncd\\\n" and then "ab\\\ncd".
      String lineSeparation = System.getProperty("line.separator");
      encoded = encoded.replaceAll("\\r\\n", Matcher.quoteReplacement("\n"));
      encoded = encoded.replaceAll("\\n", Matcher.quoteReplacement('\\' + lineSeparation));
      if (encoded.endsWith(lineSeparation)) {
         encoded = encoded.substring(0, encoded.length() - lineSeparation.length() - 1);
      }
      return encoded;
   }

   private static SamlToken getSamlTokenInternal(String user, String password)
         throws InvalidTokenException, TokenRequestRejectedException,
         CertificateValidationException, Exception {
      // Requests a token for the user and password with no holder-of-key configuration.
      TokenSpec tokenSpec = new TokenSpec.Builder(TOKEN_LIFETIME).createTokenSpec();
      SamlToken samlToken =
            getSecurityTokenService(null).acquireToken(user, password, tokenSpec);

      return samlToken;
   }
}
