package com.vmware.cis.services.cm.service.impl;

import com.vmware.cis.services.cm.service.ChangeResult;
import com.vmware.cis.services.cm.service.HealthStatusEvaluator;
import com.vmware.cis.services.cm.service.SecurityAgent;
import com.vmware.cis.services.cm.service.SiteStore;
import com.vmware.cis.services.cm.service.exception.DuplicateServiceException;
import com.vmware.cis.services.cm.service.exception.DuplicateSiteException;
import com.vmware.cis.services.cm.service.exception.InternalException;
import com.vmware.cis.services.cm.service.util.LdapUtil;
import com.vmware.cis.services.cm.service.util.RegUtil;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.cis.services.common.util.SpringApplicationContext;
import com.vmware.identity.interop.ldap.AlreadyExistsLdapException;
import com.vmware.identity.interop.ldap.ConnectErrorLdapException;
import com.vmware.identity.interop.ldap.ILdapConnection;
import com.vmware.identity.interop.ldap.ILdapEntry;
import com.vmware.identity.interop.ldap.ILdapMessage;
import com.vmware.identity.interop.ldap.LdapBindMethod;
import com.vmware.identity.interop.ldap.LdapConnectionFactory;
import com.vmware.identity.interop.ldap.LdapMod;
import com.vmware.identity.interop.ldap.LdapOption;
import com.vmware.identity.interop.ldap.LdapScope;
import com.vmware.identity.interop.ldap.NoSuchObjectLdapException;
import com.vmware.identity.interop.ldap.ServerDownLdapException;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointType;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.binding.cis.cm.scm.ConfigurationDefinition;
import com.vmware.vim.binding.cis.cm.site.Folder;
import com.vmware.vim.binding.cis.cm.site.Group;
import com.vmware.vim.binding.cis.cm.site.Site;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointTypeImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceInfoImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;
import com.vmware.vim.binding.impl.cis.cm.site.FolderImpl;
import com.vmware.vim.binding.impl.cis.cm.site.GroupImpl;
import com.vmware.vim.binding.impl.cis.cm.site.SiteImpl;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Implementation of SiteStore backed by vmdir.
 *
 * <p>
 * Stores services configuration in vmdir under the configured base DN with the following structure in RDNs:
 * <ul>
 * <li>&lt;DIR-BASE&gt;
 * <ul>
 * <li>cn=ComponentManager -- container
 * <ul>
 * <li>cn=CMSites -- container
 * <ul>
 * <li>cn=&lt;site-id&gt;&nbsp;&nbsp;&nbsp;objectClass=vmwCISSite</li>
 * </ul>
 * </li>
 * <li>cn=Ldus -- container
 * <ul>
 * <li>cn=&lt;ldu-id&gt;&nbsp;&nbsp;&nbsp;objectClass=vmwCISLdu, vmwCISSiteId=&lt;site-id&gt;
 * <ul>
 * <li>cn=&lt;service-id&gt;&nbsp;&nbsp;&nbsp;objectClass=vmwCISService, vmwCISLduId=&lt;ldu-id&gt;</li>
 * <li>...</li>
 * </ul></li>
 * <li>...</li>
 * </ul>
 * </li>
 * </ul>
 * </li>
 * </ul>
 * </li>
 * </ul>
 * <p>
 * Connects to the directory using "cm.dir.*" properties as described in field descriptions below.
 *
 * @see SiteStore
 */
public class VmdirSiteStore extends SiteStoreBase implements SiteStore {

   /*
    * Attributes
    */

   /*! LDAPv3 object class */
   private static final String ATTR_OBJECT_CLASS = "objectClass";
   /*! LDAPv3 common name */
   private static final String ATTR_CN = "cn";
   /*! LDAPv3 display name */
   private static final String ATTR_DISPLAY_NAME = "displayName";
   /*! Update sequence number of the last change of an entry */
   private static final String ATTR_USN_CHANGED = "uSNChanged";
   /*! Service Version; uses vmwCISVersion */
   private static final String ATTR_VERSION = "vmwCISVersion";
   /*! Service Owner; uses vmwCISOwner */
   private static final String ATTR_OWNER = "vmwCISOwner";
   /*! Service Group ID; uses vmwCISGroup */
   private static final String ATTR_GROUP = "vmwCISGroup";
   /*! Service Type; product part; uses vmwCISProduct */
   private static final String ATTR_PRODUCT = "vmwCISProduct";
   /*! Service Type; type part; uses vmwCISType */
   private static final String ATTR_TYPE = "vmwCISType";
   /*! Service Host Name; uses vmwCISHost */
   private static final String ATTR_HOST = "vmwCISHost";
   /*! Service name; uses vmwCISName */
   private static final String ATTR_NAME = "vmwCISName";
   /*! Service description; uses vmwCISDescription */
   private static final String ATTR_DESCRIPTION = "vmwCISDescription";
   /*! Service Group name; uses vmwCISGroupName */
   private static final String ATTR_GROUP_NAME = "vmwCISGroupName";
   /*! CM Site Id; uses vmwCISSiteId */
   private static final String ATTR_SITE_ID = "vmwCISSiteId";
   /*! CM LDU Id; uses vmwCISLduId */
   private static final String ATTR_LDU_ID = "vmwCISLduId";
   /*! Service Auxiliary Attributes; uses vmwCISAuxAttributes */
   private static final String ATTR_AUX_ATTRIBUTES = "vmwCISAuxAttributes";
   /*! Service Endpoints; uses vmwCISEndpoints */
   private static final String ATTR_ENDPOINTS = "vmwCISEndpoints";
   /*! Service Endpoint Types; uses vmwCISEndpointTypes */
   private static final String ATTR_ENDPOINT_TYPES = "vmwCISEndpointTypes";
   /*! Service control script path; uses vmwCISServiceControlScript */
   private static final String ATTR_SERVICE_CONTROL_SCRIPT = "vmwCISServiceControlScript";
   /*! Service configuration definitions; uses vmwCISServiceConfigDefinitions */
   private static final String ATTR_CONFIG_DEFINITIONS = "vmwCISServiceConfigDefinitions";

   /*
    * Object classes
    */

   /*! LDAPv3 generic container */
   private static final String CLASS_CONTAINER = "container";
   /*! CM site object class; uses vmwCISSite */
   private static final String CLASS_SITE = "vmwCISSite";
   /*! CM LDU object class; uses vmwCISLdu */
   private static final String CLASS_LDU = "vmwCISLdu";
   /*! CM service object class; uses vmwCISService */
   private static final String CLASS_SERVICE = "vmwCISService";

   /*
    * Container RDNs
    */

   /*! "ComponentManager" container RDN */
   private static final String ENTRY_CN_COMPONENT_MANAGER = "ComponentManager";
   /*! "CMSites" container RDN */
   private static final String ENTRY_CN_SITES = "CMSites";
   /*! "Ldus" container RDN */
   private static final String ENTRY_CN_LDUS = "Ldus";
   /*! "Deleted Object" container RDN */
   private static final String ENTRY_CN_DELETED_OBJECT = "Deleted Objects";

   /*
    * JSON field names
    */

   /*! Endpoint protocol field name; used in LDAP *attributes* */
   private static final String FIELD_PROTOCOL = "protocol";
   /*! Endpoint URL field name; used in LDAP *attributes* */
   private static final String FIELD_URL = "url";
   /*! Endpoint SSL trust field name; used in LDAP *attributes* */
   private static final String FIELD_SSL_TRUST = "sslTrust";
   /*! Endpoint type field name; used in LDAP *attributes* */
   private static final String FIELD_TYPE = "type";
   /*! Endpoint data field name; used in LDAP *attributes* */
   private static final String FIELD_DATA = "data";

   /*
    * Configuration parameters
    */

   /*! Default vmdir host address */
   private static final String DEFAULT_DIR_HOST = "localhost";
   /*! Default vmdir port */
   private static final int DEFAULT_DIR_PORT = 11711;
   /*! By default, search under DC=csp,DC=com */
   private static final String DEFAULT_DIR_BASE = "dc=csp,dc=com";
   /*! By default, connect as administrator */
   private static final String DEFAULT_DIR_USERNAME = "cn=administrator,cn=users,dc=csp,dc=com";
   /*! By default, try #connections to vmdir */
   private static final int DEFAULT_DIR_CONNECT_ATTEMPTS = 9;
   /*! By default, interval between connection attempts will comprise short delay for first retry */
   private static final int DEFAULT_DIR_RECONNECT_INTERVAL_BASE = 1;
   /*! By default, interval between connection attempts will grow exponentially by this factor */
   private static final int DEFAULT_DIR_RECONNECT_INTERVAL_FACTOR = 2;

   /*! vmdir host address configuration property; uses "cm.dir.host" */
   private static final String DIR_HOST_PROPERTY = "cm.dir.host";
   /*! vmdir port configuration property; uses "cm.dir.port" */
   private static final String DIR_PORT_PROPERTY = "cm.dir.port";
   /*! Default SearchRequest base DN; uses "cm.dir.base" */
   private static final String DIR_BASE_PROPERTY = "cm.dir.base";
   /*! vmdir user name configuration property; uses "cm.dir.username" */
   private static final String DIR_USERNAME_PROPERTY = "cm.dir.username";
   /*! vmdir encrypted password configuration property; uses "cm.dir.encryptedPassword" */
   private static final String DIR_PASSWORD_PROPERTY = "cm.dir.encryptedPassword";
   /*! vmdir number of connection attempts; uses "cm.dir.connectAttempts" */
   public static final String DIR_CONNECT_ATTEMPTS_PROPERTY = "cm.dir.connectAttempts";
   /*! vmdir base interval between connection attempts; uses "cm.dir.reconnectIntervalBase" */
   private static final String DIR_RECONNECT_INTERVAL_BASE_PROPERTY = "cm.dir.reconnectIntervalBase";
   /*! vmdir factor for increasing intervals between connection attempts; uses "cm.dir.reconnectIntervalFactor" */
   private static final String DIR_RECONNECT_INTERVAL_FACTOR_PROPERTY = "cm.dir.reconnectIntervalFactor";

   /*! Default Site friendly name */
   private static final String DEFAULT_SITE_NAME = "<Default Site>";
   /*! Default LDU friendly name */
   private static final String DEFAULT_LDU_NAME = "<Default Group>";

   /*
    * Private fields
    */

   /*! General purpose logger */
   private static final Log _log = LogFactory.getLog(VmdirSiteStore.class);

   /*!
    * Internal helper class that keeps a pooled connection together with its generation number.
    * @see createPoolableConnectionFactory()
    */
   private static class VmdirConnection {

      /*! directory connection */
      final ILdapConnection ldapConn;

      /*! generation number of the connection */
      final int genNumber;

      /*! C-tor */
      VmdirConnection(ILdapConnection conn, int generation) {

         ldapConn = conn;
         genNumber = generation;
      }
   }

   /*!
    * Connection pool; shared across threads.
    */
   private final GenericObjectPool<VmdirConnection> _connPool;

   /*! Pooled object generation number; changed when a connection fails; valid connections have
    * matching generation number */
   private AtomicInteger _connGenNumber;

   /*! Connection parameters used for each connection setup in a pool */
   private static class BindParam {

      /*! network host/address specification; @see LdapConnectionFactory.getLdapConnection() */
      final String host;
      /*! pass thru; @see LdapConnectionFactory.getLdapConnection() */
      final int port;
      /*! pass thru; @see ILdapConnection.bindConnection() */
      final String userName;
      /*! pass thru; @see ILdapConnection.bindConnection() */
      final String password;

      /*! construction; @see LdapConnectionFactory.getLdapConnection() and ILdapConnection.bindConnection() */
      BindParam(String hostName, int portNumber, String user, String secret) {

         host = hostName;
         port = portNumber;
         userName = user;
         password = secret;
      }

      /*! to help user to trouble-shoot; does not expose the password */
      public @Override String toString() {

         return String.format("%s@%s:%d", userName, host, port);
      }
   }

   /*! Thread-local storage */
   private final ThreadLocal<VmdirConnection> _tlsConn;

   /*! Caches search root loaded from configuration for faster access */
   private final String _baseDn;

   /*! Configured SiteId; @see SiteStore.getSiteId() */
   private volatile String _siteId;

   /*! Configured LduId */
   private final String _lduId;

   /*! Random number generator */
   private final Random _random = new Random(new Date().getTime());

   /*! Interface to the security subsystem */
   private final SecurityAgent _securityAgent;

   /*!
    * Retries calls of the public interface methods on vmdir connection failures.
    *
    * The connection borrowed from the pool during a call is kept in thread-local storage, shared by the
    * nested private methods, and returned to the pool when the outermost call completes.
    */
   private static InvocationHandler createConnectionManagemenHandler(final VmdirSiteStore obj) {

      return new InvocationHandler() {

         public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            int attemptNo = 0;

            while (true) {

               attemptNo++;

               // The generation is read before the attempt starts, so a failure is compared
               // against the generation this attempt actually used. A failure seen after another
               // thread has already moved the generation on does not bump it again.
               int connGenNumber = obj._connGenNumber.get();

               boolean hadTlsConn = false;

               try {

                  /* Remember whether a connection was already held, so that only a connection borrowed
                   * during this call gets released */

                  hadTlsConn = obj.hasTlsLdapConnection();

                  // Reflection calls the inner object directly, so calls it makes on itself bypass
                  // this handler. Only the outermost SiteStore call is retried, and a retry
                  // re-runs the whole method from the start.
                  return method.invoke(obj, args);
               }
               catch (ServerDownLdapException e) {

                  /* vmdir is down */

                  handleConnectionException(e, obj, attemptNo, connGenNumber);
               }
               catch (ConnectErrorLdapException e) {

                  /* vmdir is unreachable */

                  handleConnectionException(e, obj, attemptNo, connGenNumber);
               }
               catch (InvocationTargetException e) {

                  Throwable targEx = e.getTargetException();

                  /* Internally, the same error conditions are thrown by connection classes */

                  if (targEx instanceof ServerDownLdapException || targEx instanceof ConnectErrorLdapException) {

                     handleConnectionException(targEx, obj, attemptNo, connGenNumber);
                  }
                  else {
                     /* InvocationTargetException wraps any other exceptions thrown by the processor method */
                     throw targEx;
                  }
               }
               finally {

                  /*
                   * Release the connection borrowed during this call; a connection with an outdated generation
                   * number gets discarded by the pool on the next borrow. */
                  if (!hadTlsConn) {
                     // After a connection failure the connection still goes back to the pool, but
                     // its generation is now stale. Test-on-borrow then rejects it, and the pool
                     // destroys it instead of handing it out again.
                     obj.releaseTlsLdapConnection();
                  }
               }
            }
         }
      };
   }

   /*!
    * Handles a failed connection attempt; invalidates the current connection generation, then either
    * rethrows the error once the attempts are exhausted or waits before the next attempt.
    * @param e connection error to rethrow to caller at final failure
    * @param obj the site store whose connection generation gets updated
    * @param attemptNo attempt number in the method invocation being handled; start from 1
    * @param connGenNumber connection generation number at the start of the failed attempt
    */
   private static void handleConnectionException(Throwable e, VmdirSiteStore obj, int attemptNo, int connGenNumber)
         throws Throwable {

      /* Compare & Set increments connection generation, does nothing if already changed */

      obj._connGenNumber.compareAndSet(connGenNumber, connGenNumber + 1);

      _log.warn(String.format("Update connection gen. number:%d", obj._connGenNumber.get()), e);

      Properties props = SiteStoreBase.getProperties();

      int maxConnectAttempts = Utils.getNonNegativeIntegerParam(props, DIR_CONNECT_ATTEMPTS_PROPERTY,
            DEFAULT_DIR_CONNECT_ATTEMPTS);

      // Failed attempts are counted, not retries, so cm.dir.connectAttempts is the total number of
      // tries. A value of 0 or 1 rethrows on the first failure without waiting. The health
      // evaluator is told only about this final failure, not about intermediate ones.
      if (attemptNo >= maxConnectAttempts) {
         /* communicate overall failed condition and yield control */
         HealthStatusEvaluator.getInstance().onVmdirConnectionFailed();
         throw e;
      }

      int reconnectIntervalFactor = Utils.getNonNegativeIntegerParam(props,
            DIR_RECONNECT_INTERVAL_FACTOR_PROPERTY, DEFAULT_DIR_RECONNECT_INTERVAL_FACTOR);

      int reconnectInterval = Utils.getNonNegativeIntegerParam(props, DIR_RECONNECT_INTERVAL_BASE_PROPERTY,
            DEFAULT_DIR_RECONNECT_INTERVAL_BASE);

      // The wait grows geometrically: base × factor^(attemptNo − 1) seconds. With the defaults
      // (base 1, factor 2), failed attempts 1 to 8 wait 1, 2, 4, 8, 16, 32, 64 and 128 s, which is
      // 255 s in total, before the ninth failure is rethrown. A factor of 1 keeps the wait
      // constant, and a factor of 0 makes every retry after the first immediate.
      for (int i = 1; i < attemptNo; ++i) {
         reconnectInterval *= reconnectIntervalFactor;
      }

      _log.info(String.format(
            "Retry method invocation after failure to connect; next attempt:%d, delay:%d",
            (attemptNo + 1), reconnectInterval));

      // The long literal keeps the millisecond product in long arithmetic.
      Thread.sleep(reconnectInterval * 1000l);
   }

   /*!
    * New instance of the directory-based site store.
    */
   private VmdirSiteStore(SecurityAgent securityAgent) throws Exception {

      _securityAgent = securityAgent;

      Properties props = SiteStoreBase.getProperties();

      BindParam bindParam = getBindParamFromProps(securityAgent, props);

      // Bind parameters are read once here and reused for every pooled connection. Passing null
      // would re-read the configuration for each new connection.
      _connPool = new GenericObjectPool<>(createPoolableConnectionFactory(bindParam));

      // Validation on borrow is what enforces the generation rule. Without it, connections made
      // before a failure would keep being reused after vmdir came back.
      _connPool.setTestOnBorrow(true);

      // Generations start at 0. Every connection failure can advance the generation by at most
      // one.
      _connGenNumber = new AtomicInteger();

      _tlsConn = new ThreadLocal<VmdirConnection>();

      _baseDn = props.getProperty(DIR_BASE_PROPERTY, DEFAULT_DIR_BASE);

      //  Load site/LDU Ids that are pertinent to this CM agent

      _lduId = SiteStoreBase.getLduIdFromProperties(props);

      // This runs on the raw object, not through the proxy, so a vmdir outage here fails
      // construction without any retry.
      Folder folder;
      try {
         folder = getLdu(_lduId);
      }
      finally {
         releaseTlsLdapConnection();
      }
      if (folder == null) {
         _siteId = SiteStoreBase.getSiteIdFromProperties(props);
      } else {
         // An existing LDU entry's vmwCISSiteId takes precedence over the configured site id, so a
         // site joined earlier survives restarts.
         _siteId = folder.getParentId();
      }
   }

   /*!
    * Creates a new instance of the Site Store using specified security agent.
    */
   public static SiteStore createInstance(SecurityAgent securityAgent) throws Exception {

      return createProxy(new VmdirSiteStore(securityAgent));
   }

   /*!
    * Wraps the inner instance by a connection management handler.
    */
   private static SiteStore createProxy(VmdirSiteStore obj) {

      // Only interfaces declared directly on this class are proxied, so callers must use the
      // SiteStore type.
      return (SiteStore) Proxy.newProxyInstance(
            obj.getClass().getClassLoader(),
            obj.getClass().getInterfaces(),
            createConnectionManagemenHandler(obj));
   }

   /*! Reads vmdir connection parameters from the current configuration */
   private static BindParam getBindParamFromConfig(SecurityAgent securityAgent) throws Exception {

      return getBindParamFromProps(securityAgent, SiteStoreBase.getProperties());
   }

   /*! Reads vmdir connection parameters from given properties; the password is decrypted by the security agent */
   private static BindParam getBindParamFromProps(SecurityAgent securityAgent, Properties props) throws Exception {

      String dirHost = props.getProperty(DIR_HOST_PROPERTY, DEFAULT_DIR_HOST);

      String dirPortStr = props.getProperty(DIR_PORT_PROPERTY);

      // A port value that is not numeric fails construction with NumberFormatException.
      int dirPort = (dirPortStr != null ? Integer.parseInt(dirPortStr) : DEFAULT_DIR_PORT);

      String dirUsername = props.getProperty(DIR_USERNAME_PROPERTY, DEFAULT_DIR_USERNAME);

      String dirPassword;
      try {
         dirPassword = new String(securityAgent.decryptFromBase64(props.getProperty(DIR_PASSWORD_PROPERTY)));
      }
      catch (Exception e) {
         _log.error("getBindParamFromProps: Failed to decrypt cm.dir.encryptedPassword", e);
         throw e;
      }

      return new BindParam(dirHost, dirPort, dirUsername, dirPassword);
   }

   /*!
    * Factory of pooled connections; connections with an outdated generation number fail validation.
    * @param bp connection parameters; null --> read from the configuration for each new connection
    */
   private BasePoolableObjectFactory<VmdirConnection> createPoolableConnectionFactory(final BindParam bp) {

      return new BasePoolableObjectFactory<VmdirConnection>() {

         @Override
         public VmdirConnection makeObject() throws Exception {

            // A null parameter set re-reads and re-decrypts the configured credentials for each
            // new connection.
            BindParam connBp = (bp != null ? bp : getBindParamFromConfig(_securityAgent));

            // A new connection takes the generation current when it is created, so it passes
            // validation until the next failure.
            VmdirConnection c = new VmdirConnection(getConnection(connBp), _connGenNumber.get());

            _log.info(String.format("New vmdir connection: @%x, bound:'%s'", c.hashCode(), connBp));

            return c;
         }

         @Override
         public void destroyObject(VmdirConnection c) {

            _log.info(String.format("Destroy vmdir connection: @%x", c.hashCode()));

            c.ldapConn.close();
         }

         @Override
         public boolean validateObject(VmdirConnection c) {

            // A connection is usable only while its generation equals the store's current one. Any
            // connection-level failure anywhere therefore retires every pooled connection created
            // before it.
            boolean valid = (c.genNumber == _connGenNumber.get());

            if (!valid) {
               _log.info(String.format("Invalid vmdir connection: @%x", c.hashCode()));
            }

            return valid;
         }
      };
   }

   /*!
    * Opens and binds a new vmdir connection; the connection is closed if the setup fails.
    */
   private static ILdapConnection getConnection(BindParam bp) throws ConnectErrorLdapException {

      LdapConnectionFactory factory = LdapConnectionFactory.getInstance();

      ILdapConnection conn = factory.getLdapConnection(bp.host, bp.port);

      boolean normalExit = false;

      try {
         // LDAPv3 is set before binding because the bind uses the protocol version in effect.
         conn.setOption(LdapOption.LDAP_OPT_PROTOCOL_VERSION, 3);

         conn.bindConnection(bp.userName, bp.password, LdapBindMethod.LDAP_BIND_SIMPLE);

         conn = SpringApplicationContext.getInstance().maybeCreateProxy(conn);

         // The flag is set before the health report so that the bound connection is not closed in
         // the finally block if the report fails.
         normalExit = true;

         HealthStatusEvaluator.getInstance().onVmdirConnectionSucceeded();
      }
      finally {

         if (!normalExit) {
            // A connection whose setup failed is closed here, so it never leaks outside the pool.
            conn.close();
            conn = null;
         }
      }

      return conn;
   }

   /*! Tell whether there is TLS connection. Use to minimize number of borrows from the pool. */
   private boolean hasTlsLdapConnection() {

      return _tlsConn.get() != null;
   }

   /*!
    * Get TLS connection if any, otherwise borrow one from the pool.
    * @return TLS connection, newly borrowed if none was held
    */
   private ILdapConnection getTlsLdapConnection() throws Exception {

      // Borrowing happens at most once per thread until release, and every nested call on this
      // thread shares the connection. The borrow may create and bind a new connection, so
      // connection errors can surface here.
      if (_tlsConn.get() == null) {

         _tlsConn.set(_connPool.borrowObject());
      }

      return _tlsConn.get().ldapConn;
   }

   /*! Return any TLS connection back to pool, otherwise NOP if none available */
   private void releaseTlsLdapConnection() throws Exception {

      VmdirConnection conn = _tlsConn.get();
      if (conn != null) {

         // The thread-local is cleared before the return, so a failing return does not leave this
         // thread holding a pooled connection.
         _tlsConn.set(null);

         _connPool.returnObject(conn);
      }
   }

   /*
    * SiteStore methods
    */

   public String getSiteId() {

      return _siteId;
   }

   public String getLduId() {

      return _lduId;
   }

   /*!
    * @see SiteStore#addService
    * @throws DuplicateServiceException if the service is already registered in vmdir
    */
   public String addService(String serviceId, ServiceSpec spec, ServiceScope scope) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering addService; id:%s, scope:%s, %s", serviceId, scope, spec));
      }

      try {
         ILdapConnection conn = getTlsLdapConnection();

         //     Create ancestry for service place if missing; this is to avoid failure of this call
         // for missing parent container.

         String cmDn = ensureContainerEntry(conn, _baseDn, ENTRY_CN_COMPONENT_MANAGER);

         String sitesDn = ensureContainerEntry(conn, cmDn, ENTRY_CN_SITES);

         String ldusDn = ensureContainerEntry(conn, cmDn, ENTRY_CN_LDUS);

         ArrayList<LdapMod> siteAttrs = new ArrayList<>();
         LdapUtil.addAttribute(siteAttrs, LdapUtil.AttributePresence.OPTIONAL, true,
               ATTR_DISPLAY_NAME, DEFAULT_SITE_NAME);

         // The site entry is created only if absent, and the default display name is used only
         // then.
         LdapUtil.ensureEntryExists(conn, sitesDn, CLASS_SITE, ATTR_CN, _siteId, siteAttrs);

         // Site-scoped services go under an LDU entry whose cn is the site id itself. That LDU's
         // vmwCISSiteId equals its own cn, and other code uses this to tell site scope from LDU
         // scope.
         String lduId = (scope == ServiceScope.LDU ? _lduId : _siteId);

         ArrayList<LdapMod> attrs = new ArrayList<>();
         LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.MANDATORY, true,
               ATTR_SITE_ID, _siteId);

         LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.OPTIONAL, true,
               ATTR_DISPLAY_NAME, DEFAULT_LDU_NAME);

         LdapUtil.ensureEntryExists(conn, ldusDn, CLASS_LDU, ATTR_CN, lduId, attrs);

         /* persist specified spec now in place */

         boolean isNewEntry = true;

         persistService(conn, isNewEntry, _baseDn, serviceId, spec, lduId);
      }
      catch (AlreadyExistsLdapException e) {

         // AlreadyExists from this block is mapped to DuplicateServiceException.
         Utils.logException("addService", e);
         throw new DuplicateServiceException(String.format("Failed to add duplicate service; id:'%s'", serviceId));
      }

      _log.debug("Leaving addService");

      return serviceId;
   }

   /*!
    * @see SiteStore#removeService
    */
   public boolean removeService(String serviceId) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering removeService; id:%s", serviceId));
      }

      ILdapConnection conn = getTlsLdapConnection();

      // The LDU-scoped DN is tried first and the site-scoped one only if that fails. A service is
      // thus removed from whichever scope holds it, but never from both in one call.
      boolean entryDeleted =
            LdapUtil.tryDeleteEntry(conn, composeServiceDn(_baseDn, _lduId, serviceId)) ||
                  LdapUtil.tryDeleteEntry(conn, composeServiceDn(_baseDn, _siteId, serviceId));

      if (!entryDeleted) {
         _log.warn(String.format("Failed to delete service; service id:'%s'", serviceId));
      }

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving removeService; removed:%s", entryDeleted));
      }

      return entryDeleted;
   }

   /*!
    * @see SiteStore#updateService
    */
   public boolean updateService(String serviceId, ServiceSpec spec, ServiceScope scope) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering updateService; id:%s, scope:%s, %s", serviceId, scope, spec));
      }

      // The scope selects the parent LDU, so a service registered in the other scope is reported
      // as not found.
      String lduId = (scope == ServiceScope.LDU ? _lduId : _siteId);

      boolean svcUpdated = false;

      try {
         ILdapConnection conn = getTlsLdapConnection();

         /*
          *  Existing entry is modified, not added */

         boolean isNewEntry = false;

         persistService(conn, isNewEntry, _baseDn, serviceId, spec, lduId);

         svcUpdated = true;
      }
      catch (NoSuchObjectLdapException e) {

         _log.warn(String.format("Failed to find service; service id:'%s', LDU id:'%s'",
               serviceId, lduId), e);
      }

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving updateService; updated:%s", svcUpdated));
      }

      return svcUpdated;
   }

   /*!
    * @see SiteStore#setServiceConfigDefinitions
    */
   public boolean setServiceConfigDefinitions(String serviceId, ConfigurationDefinition[] defn, ServiceScope scope)
         throws Exception {

      if (_log.isDebugEnabled()) {
         StringBuilder buff = null;

         if (defn != null && defn.length > 0) {

            buff = new StringBuilder(defn[0].toString());

            int cnt = 1;
            while (cnt < defn.length) buff.append(defn[cnt++].toString());
         }

         _log.debug(String.format("Entering setServiceConfigDefinitions; id:%s, scope:%s, defn:%s",
               serviceId, scope, buff));
      }

      String lduId = (scope == ServiceScope.LDU ? _lduId : _siteId);

      boolean configUpdated = false;

      try {

         //     All the config definitions are stored at once as JSON. Retrieving from the
         // site store current set of definitions, if any, for updating.

         ConfigurationDefinition[] definitions = getServiceConfigDefinitions(serviceId);

         // Null here means the service entry was not found. The definitions are then not written
         // and false is returned.
         if (definitions != null) {
            ILdapConnection conn = getTlsLdapConnection();

            /* Create if recorded definitions are missing */
            boolean isNewEntry = (definitions.length == 0);

            // An empty recorded set makes this an attribute add, and a non-empty one a replace.
            persistServiceConfigDefn(conn, _baseDn, serviceId, defn, isNewEntry, lduId);

            configUpdated = true;
         } else {
            _log.warn(String.format(
                  "Failed to retrieve service config definitions from siteStore; service id:'%s', LDU id:'%s'",
                  serviceId, lduId));
         }
      }
      catch (NoSuchObjectLdapException e) {

         _log.warn(String.format("Failed to find service; service id:'%s', LDU id:'%s'",
               serviceId, lduId), e);
      }

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving setServiceConfigDefinitions; updated:%s", configUpdated));
      }

      return configUpdated;
   }

   /*!
    * @see SiteStore#getServiceConfigDefinitions
    * @throws InternalException if JSON service config definition fails to process
    */
   public ConfigurationDefinition[] getServiceConfigDefinitions(String serviceId) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering getServiceConfigDefinitions; id:%s", serviceId));
      }

      ConfigurationDefinition[] defn = null;

      ILdapMessage msg = null;

      try {
         ILdapConnection conn = getTlsLdapConnection();

         // Null or empty ids return null without a directory search.
         if (serviceId != null && serviceId.length() > 0) {

            msg = fetchServiceLdapObject(conn, _baseDn, serviceId);
            if (msg != null) {
               defn = getServiceConfigDefinitions(msg);
            }
         }
      }
      finally {

         if (msg != null) msg.close();
      }

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving getServiceConfigDefinitions; found:%s",
               (defn != null && defn.length > 0)));
      }

      return defn;
   }

   /*!
    * Get service configuration definitions from the first service entry of a search result
    * @param message LDAP search returned object
    * @throws InternalException if JSON service config definition fails to process
    */
   private static ConfigurationDefinition[] getServiceConfigDefinitions(ILdapMessage message) {

      ConfigurationDefinition[] defn = null;

      ILdapEntry[] entries = message.getEntries();

      for (int i = 0; (entries != null && i < entries.length); ++i) {

         ILdapEntry entry = entries[i];

         // The result also holds LDU entries because the service filter ORs in every LDU, so only
         // the first service entry is used.
         if (LdapUtil.isOneOf(CLASS_SERVICE, entry, ATTR_OBJECT_CLASS)) {

            defn = deserializeConfigDefinitions(LdapUtil.ldapToStringArray(entry, ATTR_CONFIG_DEFINITIONS));

            break;
         }
      }

      return defn;
   }

   /*!
    * @see SiteStore#getService
    */
   public ServiceInfo getService(String serviceId) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering getService; id:%s", serviceId));
      }

      ServiceInfo svc = null;

      ILdapMessage msgSites = null;

      /*
       * Messages closed right away after use.
       */
      try {

         ILdapConnection conn = getTlsLdapConnection();

         if (serviceId != null && serviceId.length() > 0) {

            // Site entries are fetched so that site-scoped services can get the site as their
            // folder.
            msgSites = getSiteEntries(conn, _baseDn);
            svc = fetchService(conn, _baseDn, serviceId, msgSites);
         }
      }
      finally {

         if (msgSites != null) msgSites.close();
      }

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving getService; found:%s", (svc != null)));
      }

      return svc;
   }

   public ServiceInfo[] searchService(SearchCriteria crit) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering searchService; %s", crit));
      }

      // A null criteria object means no type, endpoint or folder constraint.
      if (crit == null) crit = new SearchCriteriaImpl();

      String lduId = getFolderLduId(crit.getFolder());

      String siteId = getFolderSiteId(crit.getFolder());

      // An empty id from the folder stands for this agent's own LDU or site. A null id means no
      // restriction.
      if ("".equals(lduId)) {
         lduId = getLduId();
      }

      if ("".equals(siteId)) {
         siteId = getSiteId();
      }

      String filter = "";

      String baseDn = "";

      ILdapMessage msg = null;

      ILdapMessage msgSites = null;

      ServiceInfo[] svcs = null;

      try {

         ILdapConnection conn = getTlsLdapConnection();

         String[] lduIdList = null;
         // A single LDU folder restricts the search to that LDU. A site folder expands to all LDUs
         // of the site, and no folder leaves lduIdList null, which searches everything.
         if (lduId != null) lduIdList = new String[] { lduId };
         else if (siteId != null) lduIdList = getLduIdList(conn, siteId);

         /*
          *     lduIdList is null when no folder is given, resorting to whole folder hierarchy search;
          * an empty list means the site has no LDUs, so nothing can be found */

         if (lduIdList == null || lduIdList.length > 0) {

            /* Compose LDAP search; a single LDU ID narrows the search root DN to that LDU */

            filter = composeSearchFilter(crit, lduIdList);

            // One LDU narrows the subtree root to that LDU's own entry, which the subtree scope
            // still returns along with its services. Several LDUs, or none specified, search the
            // whole Ldus container and rely on the filter instead.
            baseDn = ((lduIdList == null || lduIdList.length > 1) ? composeLdusDn(_baseDn) :
                  composeLduDn(_baseDn, lduIdList[0]));

            LdapScope scope = LdapScope.SCOPE_SUBTREE;

            if (_log.isDebugEnabled()) {
               _log.debug(String.format(
                     "Calling ILdapConnection.search; dn:'%s', scope:%s, filter:'%s'",
                     baseDn, scope, filter));
            }

            msg = conn.search(baseDn, scope, filter, (String[]) null, false);

            // Site entries are fetched only when services are actually searched.
            msgSites = getSiteEntries(conn, _baseDn);

            svcs = messageToServices(msg, msgSites);
         }
         else {

            svcs = new ServiceInfo[0];
         }
      }
      catch (NoSuchObjectLdapException e) {

         if (_log.isDebugEnabled())
            _log.debug(String.format("ILdapConnection.search found no objects; dn:'%s', filter:'%s'",
                  baseDn, filter) + e.getMessage());

         // A missing search root, such as an LDU id that does not exist, yields an empty array,
         // not an error.
         svcs = new ServiceInfo[0];
      }
      finally {

         if (msg != null) msg.close();

         if (msgSites != null) msgSites.close();
      }

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving searchService; count:%d", svcs.length));
      }

      return svcs;
   }

   public Folder getSite(String siteId) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering getSite; id:%s", siteId));
      }

      String siteDn = composeSiteDn(_baseDn, siteId);

      Folder site = getFolder(siteId, siteDn, CLASS_SITE);

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving getSite; id:%s, found:%s", siteId, (site != null)));
      }

      return site;
   }

   public Folder getLdu(String lduId) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering getLdu; id:%s", lduId));
      }

      String lduDn = composeLduDn(_baseDn, lduId);

      Folder ldu = getFolder(lduId, lduDn, CLASS_LDU);

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving getLdu; id:%s, found:%s", lduId, (ldu != null)));
      }

      return ldu;
   }

   public Group[] getLduList(String siteId) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering getLduList; id:%s", siteId));
      }

      ILdapConnection conn = getTlsLdapConnection();

      Group[] ldus = getLduList(conn, siteId);

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving getLduList; id:%s, found:%d",
               siteId, (ldus != null ? ldus.length : -1)));
      }

      return ldus;
   }

   public Site[] getAllSites() throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug("Entering getAllSites");
      }

      ILdapMessage msg = null;
      ILdapMessage msgLdus = null;

      Site[] sites;

      try {

         ILdapConnection conn = getTlsLdapConnection();

         Map<String, List<Group>> siteLduMap = new HashMap<String, List<Group>>();

         //     First retrieve all the sites, then the LDUs, so sites without LDUs are also being added
         // to site and LDU map

         String sitesDn = composeSitesDn(_baseDn);

         String filter = String.format("(%s=%s)", ATTR_OBJECT_CLASS, CLASS_SITE);

         // One-level scope lists only direct children of CMSites, so nested entries are never
         // taken for sites.
         msg = conn.search(sitesDn, LdapScope.SCOPE_ONE_LEVEL, filter, (String[]) null, false);

         List<Site> siteList = new ArrayList<>();

         // Add all sites to site list and site/LDU map
         for (ILdapEntry entry : (msg.getEntries() != null ? msg.getEntries() : new ILdapEntry[0])) {

            String siteId = LdapUtil.ldapToString(entry, ATTR_CN);
            String displayName = LdapUtil.ldapToString(entry, ATTR_DISPLAY_NAME);
            siteList.add(new SiteImpl(siteId, displayName, null, null));
            // Every site gets a list, even one with no LDUs, so it still appears with an empty
            // group array.
            siteLduMap.put(siteId, new ArrayList<Group>());
         }

         // Retrieve LDUs
         String ldusDn = composeLdusDn(_baseDn);

         filter = String.format("(%s=%s)", ATTR_OBJECT_CLASS, CLASS_LDU);

         msgLdus = conn.search(ldusDn, LdapScope.SCOPE_ONE_LEVEL, filter, (String[]) null, false);

         if (msgLdus.getEntries() != null) {

            for (ILdapEntry entry : msgLdus.getEntries()) {

               Group ldu = ldapEntryToGroup(entry);

               String lduId = ldu.getId(), siteId = ldu.getParentId();

               // The LDU named after its own site holds site-scoped services and is not a real
               // LDU, so it is not listed as one of the site's groups.
               if (!lduId.equalsIgnoreCase(siteId)) {

                  List<Group> lduList = siteLduMap.get(siteId);
                  lduList.add(ldu);
               }
            }
         }

         // Now join LDUs to sites
         for (Site site : siteList) {

            List<Group> lduList = siteLduMap.get(site.getId());
            site.setGroups(lduList.toArray(new Group[lduList.size()]));
         }

         sites = siteList.toArray(new Site[siteList.size()]);
      }
      finally {
         if (msg != null) {
            msg.close();
         }
         if (msgLdus != null) {
            msgLdus.close();
         }
      }

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving getAllSites; count:%d", sites.length));
      }

      return sites;
   }

   /*!
    * @see SiteStore#updateSite
    */
   public boolean updateSite(String siteId, String displayName) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering updateSite; siteId:%s displayName:%s",
               siteId, displayName));
      }

      String siteDn = composeSiteDn(_baseDn, siteId);

      boolean updated = updateDisplayName(siteDn, displayName);

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving updateSite; siteId:%s displayName:%s",
               siteId, displayName));
      }

      return updated;
   }

   /*!
    * @see SiteStore#updateLdu
    */
   public boolean updateLdu(String lduId, String displayName) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering updateLdu; lduId:%s displayName:%s",
               lduId, displayName));
      }

      String lduDn = composeLduDn(_baseDn, lduId);

      boolean updated = updateDisplayName(lduDn, displayName);

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving updateLdu; lduId:%s displayName:%s",
               lduId, displayName));
      }

      return updated;
   }

   public boolean joinSite(String siteId) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering joinSite; siteId:%s", siteId));
      }

      // Null or empty ids return false without touching the directory.
      if (siteId == null || siteId.length() == 0) {
         return false;
      }

      boolean updatedSiteId = false;

      ILdapMessage msg = null;

      try {
         ILdapConnection conn = getTlsLdapConnection();

         String siteDn = composeSiteDn(_baseDn, siteId);

         // This is a base-scope, attributes-only search that just checks whether the target site
         // entry exists before the LDU is repointed.
         msg = conn.search(siteDn, LdapScope.SCOPE_BASE,
               String.format("(%s=%s)", ATTR_OBJECT_CLASS, CLASS_SITE), (String[]) null, true);

         // Anything other than exactly one site entry leaves the LDU and the site id untouched.
         if (msg.getEntries() == null || msg.getEntries().length != 1) {
            return false;
         }

         String lduDn = composeLduDn(_baseDn, _lduId);

         ArrayList<LdapMod> attrs = new ArrayList<>();

         // Modify mode replaces the existing vmwCISSiteId on this agent's LDU entry.
         LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.MANDATORY, false,
               ATTR_SITE_ID, siteId);

         conn.modifyObject(lduDn, attrs.toArray(new LdapMod[attrs.size()]));

         // The in-memory site id changes only after the directory write succeeded. It is volatile
         // so other threads see the change.
         _siteId = siteId;
         updatedSiteId = true;
      } catch (NoSuchObjectLdapException e) {

         Utils.logException("joinSite", e);

      } finally {

         if (msg != null) msg.close();
      }

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving joinSite; siteId:%s", siteId));
      }

      return updatedSiteId;
   }

   public void createSite(String newSiteId, String name) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering createSite; siteId:%s", newSiteId));
      }

      try {

         String sitesDn = composeSitesDn(_baseDn);

         ArrayList<LdapMod> siteAttrs = new ArrayList<>();
         LdapUtil.addAttribute(siteAttrs, LdapUtil.AttributePresence.OPTIONAL, true,
               ATTR_DISPLAY_NAME, name);

         ILdapConnection conn = getTlsLdapConnection();

         // An existing site id raises AlreadyExists, which is mapped below to
         // DuplicateSiteException.
         LdapUtil.createEntry(conn, sitesDn, CLASS_SITE, ATTR_CN, newSiteId, siteAttrs);
      }
      catch (AlreadyExistsLdapException e) {

         Utils.logException("createSite", e);
         throw new DuplicateSiteException(String.format("Failed to add duplicate site; id:'%s'", newSiteId));
      }

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving createSite; siteId:%s", newSiteId));
      }
   }

   public Folder newSite(String newSiteId) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering newSite; siteId:%s", _siteId));
      }

      // A duplicate id throws DuplicateSiteException here, so the join is never attempted.
      createSite(newSiteId, DEFAULT_SITE_NAME);

      // The join result is ignored. If the join fails, the returned folder carries the previous
      // site id while the new site entry still exists.
      joinSite(newSiteId);

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving newSite; siteId:%s", _siteId));
      }

      // The display name is the default one passed to createSite. The id is whatever site this
      // agent belongs to after the join.
      return new FolderImpl(_siteId, DEFAULT_SITE_NAME, null);
   }

   public boolean deleteLdu(String lduId) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering deleteLdu; lduId:%s", lduId));
      }

      ILdapConnection conn = getTlsLdapConnection();

      boolean entryDeleted = false;

      String lduDn = composeLduDn(_baseDn, lduId);

      // The subtree delete removes the LDU together with every service registered under it.
      entryDeleted = LdapUtil.tryDeleteSubtree(conn, lduDn);

      if (!entryDeleted) {
         _log.warn(String.format("Failed to delete LDU; LDU id:'%s'", lduId));
      }

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving deleteLdu; deleted:%s", entryDeleted));
      }

      return entryDeleted;
   }

   public boolean deleteSite(String siteId) throws Exception {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering deleteSite; siteId:%s", siteId));
      }

      ILdapConnection conn = getTlsLdapConnection();

      boolean entryDeleted = false;

      // The site is deleted only when no LDU other than the site-level one still refers to it.
      entryDeleted = checkAndRemoveEmptySite(conn, _baseDn, siteId);

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving deleteSite; deleted:%s", entryDeleted));
      }

      return entryDeleted;
   }

   /*!
    * Computes the latest change number from the entries of a search result and tells whether
    * topology (sites/LDUs) or service entries changed since the given change number.
    */
   private ChangeResult updateChangeResult(ILdapMessage msg, int changeNumber) {

      boolean topologyChanged = false;

      boolean serviceSpecChanged = false;

      int newChangeNumber = changeNumber;

      if (msg.getEntries() != null) {

         for (ILdapEntry entry : msg.getEntries()) {

            // Entries without uSNChanged are ignored and affect neither the flags nor the change
            // number.
            Integer usnChanged = LdapUtil.ldapToInt(entry, ATTR_USN_CHANGED);

            // Entries with USN equal to changeNumber still count as changed, so the boundary entry
            // is reported again. For example, with changeNumber 100, a site at USN 100 and a
            // service at USN 105 give topology=true, service=true and a new number of 105.
            if (usnChanged != null && usnChanged >= changeNumber) {

               if (LdapUtil.isOneOf(CLASS_SITE, entry, ATTR_OBJECT_CLASS) ||
                     LdapUtil.isOneOf(CLASS_LDU, entry, ATTR_OBJECT_CLASS)) {

                  topologyChanged = true;
               }
               else if (LdapUtil.isOneOf(CLASS_SERVICE, entry, ATTR_OBJECT_CLASS)) {

                  serviceSpecChanged = true;
               }

               // The result is the highest USN seen among matching entries. It is never lower than
               // the input.
               if (usnChanged > newChangeNumber) {
                  newChangeNumber = usnChanged;
               }
            }
         }
      }

      return new ChangeResult(newChangeNumber, topologyChanged, serviceSpecChanged);
   }

   /*!
    * Deletes the site, and the LDU subtree named after the site, if no other LDU belongs to the site.
    * @return TRUE if the site was deleted
    */
   private static boolean checkAndRemoveEmptySite(ILdapConnection conn, String baseDn, String siteId) {

      boolean deleted = false;

      ILdapMessage msg = null;

      try {
         String ldusDn = composeLdusDn(baseDn);

         String siteIdValue = (siteId != null ? LdapUtil.escapeFilterAssertionValue(siteId) : null);

         // This filter finds the site's LDUs other than the one named after the site. For site
         // "S1" it is "(&(objectClass=vmwCISLdu)(vmwCISSiteId=S1)(!(cn=S1)))". Any match blocks
         // the deletion.
         String filter = String.format("(&(%s=%s)(%s=%s)(!(%s=%s)))",
               ATTR_OBJECT_CLASS, CLASS_LDU, ATTR_SITE_ID, siteIdValue, ATTR_CN, siteIdValue);

         msg = conn.search(ldusDn, LdapScope.SCOPE_ONE_LEVEL, filter, new String[] { ATTR_CN, null }, true);

         if (msg.getEntries() == null || msg.getEntries().length == 0) {

            String origSiteDn = composeSiteDn(baseDn, siteId);

            // The site entry is deleted first. If it is missing, NoSuchObject skips the LDU
            // cleanup and the method returns false.
            conn.deleteObject(origSiteDn);

            /* drop the LDU named after the site together with its children */

            String fakeLduDn = composeLduDn(baseDn, siteId);

            // The site-level LDU is removed together with the site-scoped services under it. Its
            // absence does not change the result.
            LdapUtil.tryDeleteSubtree(conn, fakeLduDn);

            deleted = true;
         }
      }
      catch (NoSuchObjectLdapException e) {

         Utils.logException("checkAndRemoveEmptySite", e);
      }
      finally {

         if (msg != null) msg.close();
      }

      return deleted;
   }

   /*!
    * Fetch folder from vmdir
    * @param folderId vmdir object ID
    * @param dn vmdir distinguished name
    * @param objectClass vmdir class
    * @return new instance
    * @return null if object not found, or if objectClass is neither site nor LDU
    */
   private Folder getFolder(String folderId, String dn, String objectClass) throws Exception {

      // Null or empty ids return null without a directory search.
      if (folderId == null || folderId.length() == 0) {
         return null;
      }

      ILdapMessage msg = null;

      try {
         ILdapConnection conn = getTlsLdapConnection();

         String filter = String.format("(%s=%s)", ATTR_OBJECT_CLASS, objectClass);

         msg = conn.search(dn, LdapScope.SCOPE_BASE, filter, (String[]) null, false);

         // Any class other than site or LDU returns null after the search.
         if (CLASS_SITE.equalsIgnoreCase(objectClass)) {

            return extractSite(folderId, msg.getEntries());
         } else if (CLASS_LDU.equalsIgnoreCase(objectClass)) {

            return extractLdu(folderId, msg.getEntries());
         } else return null;
      }
      catch (NoSuchObjectLdapException e) {

         // A missing entry is reported as not found (null), not as an error.
         Utils.logException("getFolder", e);

         return null;
      }

      finally {

         if (msg != null) msg.close();
      }
   }

   /**
    * Updates the display name of a directory entry
    *
    * @param dn          distinguished name of the entry
    * @param displayName new display name
    * @return TRUE if updated, FALSE if the entry is not found
    */
   private boolean updateDisplayName(String dn, String displayName) throws Exception {

      boolean updated = false;

      try {

         ILdapConnection conn = getTlsLdapConnection();

         ArrayList<LdapMod> attrs = new ArrayList<>();

         // Modify mode replaces the current display name of the existing entry.
         LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.OPTIONAL, false, ATTR_DISPLAY_NAME, displayName);

         conn.modifyObject(dn, attrs.toArray(new LdapMod[attrs.size()]));

         updated = true;
      }
      catch (NoSuchObjectLdapException e) {

         // A missing entry makes the update return false; other directory errors propagate.
         Utils.logException("updateDisplayName", e);
      }

      return updated;
   }

   /*!
    * Search in site store for single service with specified object ID.
    * @param conn open vmdir connection to search against
    * @param baseDn vmdir base search DN
    * @param serviceId object ID to locate
    * @param messageSites pass through to assemble access to site data
    * @throws IllegalStateException if multiple matches found
    * @return service instance or null if not found
    */
   private static ServiceInfo fetchService(ILdapConnection conn, String baseDn, String serviceId,
                                           ILdapMessage messageSites)
         throws Exception {

      ServiceInfo svc = null;

      ILdapMessage msg = null;
      try {
         msg = fetchServiceLdapObject(conn, baseDn, serviceId);

         if (msg != null) {
            ServiceInfo[] svcs = messageToServices(msg, messageSites);

            // More than one service entry with the same cn under the Ldus subtree is treated as a
            // broken store, not as a missing service.
            if (svcs.length > 1)
               throw new IllegalStateException(
                     String.format("Too many service objects; id:%s, count:%d",
                           serviceId, svcs.length));

            if (svcs.length > 0) {

               svc = svcs[0];
            }
         }
      }
      finally {

         if (msg != null) msg.close();
      }

      return svc;
   }

   /**
    * Searches service by Id
    *
    * @param conn      opened directory connection to search against
    * @param baseDn    vmdir base search DN
    * @param serviceId service object ID to locate
    * @return search result with the service and all LDU entries, or null if no service ID given or nothing found
    * @throws Exception
    */
   private static ILdapMessage fetchServiceLdapObject(ILdapConnection conn, String baseDn, String serviceId)
         throws Exception {

      if (serviceId != null && !serviceId.isEmpty()) {

         String cmDn = LdapUtil.composeChildDn(ATTR_CN, ENTRY_CN_COMPONENT_MANAGER, baseDn);

         String ldusDn = LdapUtil.composeChildDn(ATTR_CN, ENTRY_CN_LDUS, cmDn);

         String filter = composeSearchFilter(serviceId);

         ILdapMessage msg = null;
         try {

            LdapScope scope = LdapScope.SCOPE_SUBTREE;

            if (_log.isDebugEnabled()) {
               _log.debug(String.format("Calling ILdapConnection.search; dn:'%s', scope:%s, filter:'%s'",
                     ldusDn, scope, filter));
            }

            // A subtree search from the Ldus container covers both LDU-scoped and site-scoped
            // services.
            msg = conn.search(ldusDn, scope, filter, (String[]) null, false);
         } catch (NoSuchObjectLdapException e) {
            // A missing Ldus container is reported as no result (null), not as an error.
            Utils.logException("fetchService", e);
            _log.info(String.format("ILdapConnection.search found no objects; filter:'%s'", filter));
         }
         return msg;
      }
      return null;
   }

   /*!
    * Update service data in vmdir
    * @param conn open connection to use for vmdir accesses
    * @param isNewEntry TRUE implies addObject(), FALSE --- modifyObject()
    * @param baseDn vmdir base search DN
    * @param serviceId service object ID
    * @param spec service object data
    * @param lduId service object parent ID
    * @return unique service DN in vmdir under specified parent
    * @see serviceSpecToLdap
    */
   private static String persistService(ILdapConnection conn, boolean isNewEntry, String baseDn, String serviceId,
                                        ServiceSpec spec, String lduId) {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering persistService; isNew:%s, serviceId:'%s', lduId:'%s'",
               isNewEntry, serviceId, lduId));
      }

      // The service entry sits at cn=<service-id> under cn=<ldu-id> in the Ldus container, as laid
      // out in the class description.
      String svcDn = composeServiceDn(baseDn, lduId, serviceId);

      LdapMod[] ldapSvc = serviceSpecToLdap(isNewEntry, serviceId, spec, lduId);

      // Add fails with AlreadyExists for an existing DN, while modify fails with NoSuchObject for
      // a missing one. Callers map these two outcomes.
      if (isNewEntry) {

         conn.addObject(svcDn, ldapSvc);
      } else {

         conn.modifyObject(svcDn, ldapSvc);
      }

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving persistService; svcDn:'%s'", svcDn));
      }

      return svcDn;
   }

   /**
    * Convert service specification into an array of LDAP modifications.
    *
    * @param isNewEntry TRUE ---> add mode, object class, CN and LDU ID are included to create an entry;
    *                   FALSE ---> modify mode
    * @param serviceId  new or modified service Id
    * @param spec       service spec from which to derive attributes
    * @param lduId      LDU to attach to
    * @return an array of service attribute modifications
    */
   private static LdapMod[] serviceSpecToLdap(boolean isNewEntry, String serviceId,
                                              ServiceSpec spec, String lduId) {

      ArrayList<LdapMod> attrs = new ArrayList<>();

      if (isNewEntry) {

         // Object class, cn and LDU id are sent only on add. A modify therefore cannot move a
         // service to another LDU; the target DN must already exist under the scope's LDU.
         LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.MANDATORY, isNewEntry,
               ATTR_OBJECT_CLASS, CLASS_SERVICE);

         LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.MANDATORY, isNewEntry,
               ATTR_CN, serviceId);

         LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.MANDATORY, isNewEntry,
               ATTR_LDU_ID, lduId);
      }
      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.MANDATORY, isNewEntry,
            ATTR_VERSION, spec.getServiceVersion());

      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.MANDATORY, isNewEntry,
            ATTR_OWNER, spec.getOwnerId());

      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.OPTIONAL, isNewEntry,
            ATTR_GROUP, spec.getServiceGroupInternalId());

      // The service type must be non-null, since its product and type ids are stored as two
      // separate mandatory attributes.
      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.MANDATORY, isNewEntry,
            ATTR_PRODUCT, spec.getServiceType().getProductId());

      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.MANDATORY, isNewEntry,
            ATTR_TYPE, spec.getServiceType().getTypeId());

      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.OPTIONAL, isNewEntry,
            ATTR_HOST, spec.getHostId());

      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.OPTIONAL, isNewEntry,
            ATTR_NAME, spec.getServiceNameResourceKey());

      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.OPTIONAL, isNewEntry,
            ATTR_DESCRIPTION, spec.getServiceDescriptionResourceKey());

      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.OPTIONAL, isNewEntry,
            ATTR_GROUP_NAME, spec.getServiceGroupResourceKey());

      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.OPTIONAL, isNewEntry,
            ATTR_ENDPOINTS, serializeEndPoints(spec.getServiceEndPoints()));

      // Endpoint type keys are stored next to the JSON endpoints so that searches can filter by
      // endpoint type with a plain LDAP assertion.
      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.OPTIONAL, isNewEntry,
            ATTR_ENDPOINT_TYPES, makeEndPointTypeSearchKeys(spec.getServiceEndPoints()));

      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.OPTIONAL, isNewEntry,
            ATTR_AUX_ATTRIBUTES, serializeAttributes(spec.getServiceAttributes()));

      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.OPTIONAL, isNewEntry,
            ATTR_SERVICE_CONTROL_SCRIPT, spec.getControlScriptPath());

      return attrs.toArray(new LdapMod[attrs.size()]);
   }

   /**
    * Update service config definition in vmdir
    *
    * @param conn    open connection to use for vmdir accesses
    * @param baseDn  vmdir base search DN
    * @param svcId   service object ID
    * @param defn    new service config definitions object data
    * @param isNew   whether new service config definitions are being created
    * @param lduId   service object parent ID
    * @return unique service DN in vmdir under specified parent
    * @see serviceConfigDefnToLdap
    */
   private static String persistServiceConfigDefn(ILdapConnection conn, String baseDn, String svcId,
                                                  ConfigurationDefinition[] defn, boolean isNew, String lduId) {

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Entering persistServiceConfigDefn; serviceId:'%s', lduId:'%s'", svcId, lduId));
      }

      String svcDn = composeServiceDn(baseDn, lduId, svcId);
      LdapMod[] ldapSvc = serviceConfigDefnToLdap(svcId, defn, isNew);

      // Modify service config definitions only if there is anything to modify
      if (ldapSvc.length > 0) {
         conn.modifyObject(svcDn, ldapSvc);
      }

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Leaving persistServiceConfigDefn; svcDn:'%s'", svcDn));
      }

      return svcDn;
   }

   /**
    * Convert service configuration definitions into an array of LDAP modifications.
    *
    * @param svcId  service Id of the modified service
    * @param defn   new service definition object data
    * @param isNew  indicates whether service config definitions are new
    * @return an array of service config definition modifications
    */
   private static LdapMod[] serviceConfigDefnToLdap(String svcId,
                                                    ConfigurationDefinition[] defn, boolean isNew) {

      ArrayList<LdapMod> attrs = new ArrayList<>();

      LdapUtil.addAttribute(attrs, LdapUtil.AttributePresence.OPTIONAL, isNew,
            ATTR_CONFIG_DEFINITIONS, serializeConfigDefinitions(defn));

      return attrs.toArray(new LdapMod[attrs.size()]);
   }

   /*!
    * Check container entry, create one if missing.
    * @param conn open vmdir connection to operate on
    * @param parentDn vmdir DN becoming parent of checked entry
    * @param entryCn vmdir RDN to check against presence
    * @return DN of the container entry under parent DN
    */
   private static String ensureContainerEntry(ILdapConnection conn, String parentDn, String entryCn)
         throws Exception {

      return LdapUtil.ensureEntryExists(conn, parentDn, CLASS_CONTAINER, ATTR_CN, entryCn);
   }

   /*!
    * @return an array of CM services found among the search result entries
    */
   private static ServiceInfo[] messageToServices(ILdapMessage message, ILdapMessage messageSites) {

      ArrayList<ServiceInfo> services = new ArrayList<>();

      ILdapEntry[] entries = message.getEntries();

      ILdapEntry[] siteEntries = (messageSites != null) ? messageSites.getEntries() : null;

      // A result with no entries yields an empty array, not null.
      for (int i = 0; i < (entries != null ? entries.length : 0); ++i) {

         ILdapEntry entry = entries[i];

         if (LdapUtil.isOneOf(CLASS_SERVICE, entry, ATTR_OBJECT_CLASS)) {
            ServiceInfo serviceFound = entryToService(entry, entries, siteEntries);
            if (serviceFound != null) {
               services.add(serviceFound);
            }
         }
      }

      return services.toArray(new ServiceInfo[services.size()]);
   }

   /*!
    * @param serviceEntry LDAPv3 tuple data to convert
    * @param allEntries full LDU/Service entries to search ancestry folder in
    * @param siteEntries full site entries to search ancestry site in
    * @return new service instance
    */
   private static ServiceInfo entryToService(ILdapEntry serviceEntry, ILdapEntry[] allEntries,
                                             ILdapEntry[] siteEntries) {

      ServiceInfo svc = new ServiceInfoImpl();

      svc.setServiceId(LdapUtil.ldapToString(serviceEntry, ATTR_CN));

      svc.setServiceVersion(LdapUtil.ldapToString(serviceEntry, ATTR_VERSION));

      svc.setOwnerId(LdapUtil.ldapToString(serviceEntry, ATTR_OWNER));

      svc.setServiceType(new ServiceTypeImpl(LdapUtil.ldapToString(serviceEntry, ATTR_PRODUCT),
            LdapUtil.ldapToString(serviceEntry, ATTR_TYPE)));

      svc.setServiceGroupInternalId(LdapUtil.ldapToString(serviceEntry, ATTR_GROUP));

      svc.setHostId(LdapUtil.ldapToString(serviceEntry, ATTR_HOST));

      svc.setServiceNameResourceKey(LdapUtil.ldapToString(serviceEntry, ATTR_NAME));

      svc.setServiceDescriptionResourceKey(LdapUtil.ldapToString(serviceEntry, ATTR_DESCRIPTION));

      svc.setServiceGroupResourceKey(LdapUtil.ldapToString(serviceEntry, ATTR_GROUP_NAME));

      svc.setServiceEndPoints(
            deserializeEndPoints(LdapUtil.ldapToStringArray(serviceEntry, ATTR_ENDPOINTS)));

      svc.setServiceAttributes(deserializeAttributes(LdapUtil.ldapToString(serviceEntry, ATTR_AUX_ATTRIBUTES)));

      svc.setControlScriptPath(LdapUtil.ldapToString(serviceEntry, ATTR_SERVICE_CONTROL_SCRIPT));

      String lduId = LdapUtil.ldapToString(serviceEntry, ATTR_LDU_ID);

      // The LDU entry must be among the entries of the same search result. Services are never
      // looked up in the directory one by one here.
      Folder folder = extractLdu(lduId, allEntries);

      /*
       * Compare parent with LDU id, if equal --- site folder
       */

      if (lduId.equalsIgnoreCase(folder.getParentId())) {
         // This LDU is the site-level one, whose parent equals its own id. The service's folder is
         // then reported as the site, which is why callers pass site entries.
         svc.setFolder(extractSite(lduId, siteEntries));
      } else {
         svc.setFolder(folder);
      }

      return svc;
   }

   /*!
    * @param siteId looking for
    * @param allEntries arbitrary LDAPv3 tuples
    * @return site related information in new instance
    * @return null if not found
    */
   private static Folder extractSite(String siteId, ILdapEntry[] allEntries) {

      if (allEntries != null) {
         for (ILdapEntry e : allEntries) {

            // Site and LDU ids are matched against cn without regard to case.
            if (LdapUtil.isOneOf(CLASS_SITE, e, ATTR_OBJECT_CLASS) &&
                  LdapUtil.ldapToString(e, ATTR_CN).equalsIgnoreCase(siteId)) {

               return new FolderImpl(siteId, LdapUtil.ldapToString(e, ATTR_DISPLAY_NAME), null);
            }
         }
      }

      return null;
   }

   /*!
    * @param lduId looking for
    * @param allEntries arbitrary LDAPv3 tuples
    * @return LDU related information in new instance
    * @return null if not found
    */
   private static Folder extractLdu(String lduId, ILdapEntry[] allEntries) {

      _log.info(String.format("extractLdu; lduId:%s, entries:%d",
            lduId, allEntries != null ? allEntries.length : 0));

      if (allEntries != null) {
         for (ILdapEntry e : allEntries) {

            if (LdapUtil.isOneOf(CLASS_LDU, e, ATTR_OBJECT_CLASS) &&
                  LdapUtil.ldapToString(e, ATTR_CN).equalsIgnoreCase(lduId)) {

               String siteId = LdapUtil.ldapToString(e, ATTR_SITE_ID);

               _log.info(String.format("extractLdu; found LDU entry"));

               return new FolderImpl(lduId, LdapUtil.ldapToString(e, ATTR_DISPLAY_NAME), siteId);
            }
         }
      }

      _log.info(String.format("extractLdu; not found LDU entry"));

      return null;
   }

   /*!
    * @return composed distinguished name of service object in the directory, incl. parent relationship
    */
   private static String composeServiceDn(String baseDn, String lduId, String serviceId) {

      return LdapUtil.composeChildDn(ATTR_CN, serviceId, composeLduDn(baseDn, lduId));
   }

   /*!
    * @return composed distinguished name of LDU object in the directory.
    */
   private static String composeLduDn(String baseDn, String lduId) {

      return LdapUtil.composeChildDn(ATTR_CN, lduId, composeLdusDn(baseDn));
   }

   /*!
    * @return composed distinguished name of LDU container in the directory.
    */
   private static String composeLdusDn(String baseDn) {

      return LdapUtil.composeChildDn(ATTR_CN, ENTRY_CN_LDUS, LdapUtil.composeChildDn(ATTR_CN, ENTRY_CN_COMPONENT_MANAGER, baseDn));
   }

   /*!
    * @return composed distinguished name of site object in the directory.
    */
   private static String composeSiteDn(String baseDn, String siteId) {

      return LdapUtil.composeChildDn(ATTR_CN, siteId, composeSitesDn(baseDn));
   }

   /*!
    * @return distinguished name of sites container in the directory.
    */
   private static String composeSitesDn(String baseDn) {

      return LdapUtil.composeChildDn(ATTR_CN, ENTRY_CN_SITES, LdapUtil.composeChildDn(ATTR_CN, ENTRY_CN_COMPONENT_MANAGER, baseDn));
   }

   /*!
    * @return LDAPv3 tuple data for all site objects from the directory, or null if none found.
    */
   private static ILdapMessage getSiteEntries(ILdapConnection conn, String baseDn) {

      ILdapMessage msg = null;

      String filter = String.format("(%s=%s)", ATTR_OBJECT_CLASS, CLASS_SITE);

      try {

         // Null is returned when the CMSites container is missing. Readers then just do not
         // resolve site folders.
         msg = conn.search(composeSitesDn(baseDn), LdapScope.SCOPE_ONE_LEVEL, filter, (String[]) null, false);
      }
      catch (NoSuchObjectLdapException e) {

         Utils.logException("getSiteEntries", e);

         _log.info(String.format("ILdapConnection.search found no objects; filter:'%s'", filter));
      }

      return msg;
   }

   /*!
    * @return IDs of all LDU objects of the given site from the directory.
    */
   private String[] getLduIdList(ILdapConnection conn, String siteId) throws Exception {

      ILdapMessage msg = null;
      List<String> lduList = new ArrayList<String>();

      try {
         String ldusDn = composeLdusDn(_baseDn);

         String filter = String.format("(&(%s=%s)(%s=%s))", ATTR_OBJECT_CLASS, CLASS_LDU, ATTR_SITE_ID,
               LdapUtil.escapeFilterAssertionValue(siteId));

         // Only cn is requested because only LDU ids are collected.
         msg = conn.search(ldusDn, LdapScope.SCOPE_ONE_LEVEL, filter, new String[] { ATTR_CN, null }, false);

         if (msg.getEntries() != null) {

            for (ILdapEntry entry : msg.getEntries()) {

               lduList.add(LdapUtil.ldapToString(entry, ATTR_CN));
            }
         }
      } finally {

         if (msg != null) msg.close();
      }
      return lduList.toArray(new String[lduList.size()]);
   }

   /*!
    * @return all LDU objects of the given site from the directory; null if the site is not found.
    */
   private Group[] getLduList(ILdapConnection conn, String siteId) throws Exception {

      ILdapMessage msg = null;
      List<Group> lduList = new ArrayList<Group>();

      try {
         String ldusDn = composeLdusDn(_baseDn);

         String siteIdValue = (siteId != null ? LdapUtil.escapeFilterAssertionValue(siteId) : null);

         String filter = String.format("(&(%s=%s)(%s=%s))", ATTR_OBJECT_CLASS, CLASS_LDU, ATTR_SITE_ID, siteIdValue);

         msg = conn.search(ldusDn, LdapScope.SCOPE_ONE_LEVEL, filter, (String[]) null, false);

         // No entries are treated as a missing site only if the site entry itself is absent. An
         // existing site with no LDUs yields an empty array.
         if (msg.getEntries() != null) {

            for (ILdapEntry entry : msg.getEntries()) {

               lduList.add(ldapEntryToGroup(entry));
            }
         } else if (getSite(siteId) == null) {
            // Site with given ID isn't found, return null
            return null;
         }
      } finally {

         if (msg != null) msg.close();
      }
      return lduList.toArray(new Group[lduList.size()]);
   }

   /*!
    * Convert given LDAP object to Group instance
    *
    * @param entry LDAP entry
    * @return Group instance
    */
   private Group ldapEntryToGroup(ILdapEntry entry) {

      // The group's parent is the vmwCISSiteId attribute, not the DN's parent container.
      String siteId = LdapUtil.ldapToString(entry, ATTR_SITE_ID);
      String lduId = LdapUtil.ldapToString(entry, ATTR_CN);
      String displayName = LdapUtil.ldapToString(entry, ATTR_DISPLAY_NAME);

      return new GroupImpl(lduId, displayName, siteId);
   }

   /*!
    * Compose subclause of search term pertinent to LDU ID(s).
    * @param attrName pick LDU ID from: use ATTR_CN for LDU objects and ATTR_LDU_ID for service objects
    * @param lduIdList LDU IDs to check against; if empty, the returned subclause is empty and does not
    * constrain any values
    */
   private static String composeLduSearchFilter(String attrName, String[] lduIdList) {

      // Callers pass an empty list only if they accept an unconstrained clause. With it,
      // "(&(objectClass=vmwCISLdu))" matches every LDU. The list ["a","b"] gives
      // "(|(cn=a)(cn=b))".
      if (lduIdList.length == 0) {
         return "";
      }

      StringBuilder sb = new StringBuilder();

      sb.append("(|");

      for (String lduId : lduIdList) {
         sb.append('(').append(attrName).append('=').append(LdapUtil.escapeFilterAssertionValue(lduId)).append(')');
      }

      return sb.append(')').toString();
   }

   /*!
    * @return LDAP search term in textual form
    */
   private static String composeSearchFilter(String serviceId) {

      return composeSearchFilter(serviceId, null, null, null);
   }

   /*!
    * @param crit see SiteStore.searchService()
    * @param lduIdList LDU IDs to restrict the search to; null --> no restriction
    * @return LDAP search term in textual form
    */
   private static String composeSearchFilter(SearchCriteria crit, String[] lduIdList) {

      return composeSearchFilter(null, crit.getServiceType(), crit.getEndPointType(), lduIdList);
   }

   /*!
    * @param serviceId see SiteStore.getService()
    * @param svcType see SiteStore.searchService()
    * @param epType see SiteStore.searchService()
    * @param lduIdList LDU IDs to restrict the search to; null --> no restriction
    * @return LDAP search term in textual form
    */
   private static String composeSearchFilter(String serviceId, ServiceType svcType, ServiceEndPointType epType,
                                             String[] lduIdList) {

      String lduClassFilter = String.format("(%s=%s)", ATTR_OBJECT_CLASS, CLASS_LDU);

      String lduCnFilter = (lduIdList != null ? composeLduSearchFilter(ATTR_CN, lduIdList) : "");

      String lduFilter = String.format("(&%s%s)", lduClassFilter, lduCnFilter);

      String svcClassFilter = String.format("(%s=%s)", ATTR_OBJECT_CLASS, CLASS_SERVICE);

      String svcIdFilter = (serviceId != null ? String.format(
            "(%s=%s)", ATTR_CN, LdapUtil.escapeFilterAssertionValue(serviceId)) : "");

      String svcTypeFilter = (svcType != null ? String.format(
            "(&(%s=%s)(%s=%s))", ATTR_PRODUCT, LdapUtil.escapeFilterAssertionValue(svcType.getProductId()),
            ATTR_TYPE, LdapUtil.escapeFilterAssertionValue(svcType.getTypeId())) : "");

      String svcEpTypeFilter = (epType != null ? String.format(
            "(%s=%s)", ATTR_ENDPOINT_TYPES, makeEndPointTypeSearchValue(epType)) : "");

      String svcLduFilter = (lduIdList != null ? composeLduSearchFilter(ATTR_LDU_ID, lduIdList) : "");

      String svcFilter = String.format("(&%s%s%s%s%s)", svcClassFilter, svcIdFilter, svcTypeFilter,
            svcEpTypeFilter, svcLduFilter);

      // A query for service "s1" with no LDU restriction gives "(| (&(objectClass=vmwCISLdu))
      // (&(objectClass=vmwCISService)(cn=s1)))". LDU entries are always included because
      // entryToService resolves a service's folder from the LDU entries in the same result.
      return String.format("(| %s %s)", lduFilter, svcFilter);
   }

   /*!
    * @return Folder object ID if the folder has a parent, otherwise null
    */
   private static String getFolderLduId(Folder folder) {

      if (folder == null) {
         return null;
      } else {
         // A folder with a parent is an LDU and yields its own id. A top-level folder is a site
         // and yields null. For example, Folder(id "L1", parent "S1") gives "L1", and Folder(id
         // "S1", parent null) gives null.
         return ((folder.getParentId() != null) ? folder.getId() : null);
      }
   }

   /*!
    * @return Folder parent object ID or object ID if none specified
    */
   private static String getFolderSiteId(Folder folder) {

      if (folder == null) {
         return null;
      }

      // Folder(id "L1", parent "S1") gives "S1", and Folder(id "S1", parent null) also gives "S1".
      return ((folder.getParentId() != null) ? folder.getParentId() : folder.getId());
   }

   /*!
    * @return distinct endpoint type keys ("protocol typeId") of the endpoints; stored to search services
    * by endpoint type
    */
   private static String[] makeEndPointTypeSearchKeys(ServiceEndPoint[] eps) {

      ArrayList<String> res = new ArrayList<>();

      if (eps != null) {
         for (ServiceEndPoint ep : eps) {

            // Keys keep first-seen order without duplicates. Endpoints (https,t1), (https,t1) and
            // (wss,t2) give ["https t1", "wss t2"].
            String typeKey = makeEndPointTypeSearchKey(ep.getEndPointType());
            if (!res.contains(typeKey)) {
               res.add(typeKey);
            }
         }
      }

      return res.toArray(new String[res.size()]);
   }

   /*!
    * See makeEndPointTypeSearchKeys(); protocol first, then type ID.
    */
   private static String makeEndPointTypeSearchKey(ServiceEndPointType t) {

      return formatEndPointType(t.getEndPointProtocol(), t.getTypeId());
   }

   /*!
    * Matching expression for the stored search keys; missing protocol or type ID matches any value.
    */
   private static String makeEndPointTypeSearchValue(ServiceEndPointType t) {

      String proto = t.getEndPointProtocol(), tid = t.getTypeId();

      // A missing protocol or type id becomes an unescaped '*', which acts as a substring
      // wildcard. Given values are escaped, so a literal '*' in them still matches only itself.
      // For example, protocol "https" with a null type gives "https *".
      return formatEndPointType(
            ((proto == null) ? "*" : LdapUtil.escapeFilterAssertionValue(proto)),
            ((tid == null) ? "*" : LdapUtil.escapeFilterAssertionValue(tid)));
   }

   private static String formatEndPointType(String protocol, String typeId) {

      // protocol and type ID are separated by a single space

      String separator = " ";

      // The same layout is used for stored keys and search values, so changing the separator
      // requires rewriting the stored vmwCISEndpointTypes values.
      return String.format("%s%s%s", protocol, separator, typeId);
   }

   /*!
    * Convert endpoints to JSON strings.
    * @param eps array of endpoints to process; null --> empty result
    * @return array of strings in the same order as the endpoints
    */
   private static String[] serializeEndPoints(ServiceEndPoint[] eps) {

      ArrayList<String> res = new ArrayList<>();

      if (eps != null) {
         for (ServiceEndPoint ep : eps) {
            res.add(serializeEndPoint(ep));
         }
      }

      return res.toArray(new String[res.size()]);
   }

   /*!
    * Convert JSON strings to endpoints (see serializeEndPoints()).
    * @param strs array of strings to process; null --> empty result
    * @return array of endpoints in the same order as the strings
    */
   private static ServiceEndPoint[] deserializeEndPoints(String[] strs) {

      ArrayList<ServiceEndPoint> res = new ArrayList<>();

      if (strs != null) {
         for (String str : strs) {
            // Each attribute value holds one endpoint as a JSON object.
            res.add(deserializeEndPoint(str));
         }
      }

      return res.toArray(new ServiceEndPoint[res.size()]);
   }

   /*!
    * @param ep endpoint to pack
    * @return single string representing the endpoint
    */
   private static String serializeEndPoint(ServiceEndPoint ep) {

      Map<String, Object> epMap = mapEndPoint(ep);

      try {
         return _jsonMapper.writeValueAsString(epMap);
      }
      catch (IOException e) {
         // InternalException must be unchecked, since this method declares no exceptions. A
         // serialization failure propagates out of the calling SiteStore method.
         throw new InternalException(String.format("Failed to write as JSON; map:%s", epMap), e);
      }
   }

   /*!
    * @param str JSON string representing an endpoint
    */
   @SuppressWarnings("unchecked")
   private static ServiceEndPoint deserializeEndPoint(String str) {

      Map<String, Object> epMap;
      try {
         epMap = _jsonMapper.readValue(str, Map.class);
      }
      catch (IOException e) {
         // Stored JSON that cannot be parsed fails the whole read of the service rather than
         // dropping one endpoint.
         throw new InternalException(String.format("Failed to parse as JSON; str:'%s'", str), e);
      }

      return unmapEndPoint(epMap);
   }

   /*!
    * @param ep endpoint to marshal to LDAP attribute(s)
    * @return map representing endpoint
    */
   private static Map<String, Object> mapEndPoint(ServiceEndPoint ep) {
      Map<String, Object> epMap = new HashMap<String, Object>();

      // The URL must be non-null and is stored in ASCII form, so non-ASCII characters are
      // percent-encoded.
      epMap.put(FIELD_URL, ep.getUrl().toASCIIString());

      // Protocol and type id are mandatory, because the endpoint type search keys are built from
      // them.
      if (ep.getEndPointType().getEndPointProtocol() == null) {
         throw new IllegalArgumentException("null specified as endpoint protocol");
      }
      epMap.put(FIELD_PROTOCOL, ep.getEndPointType().getEndPointProtocol());

      if (ep.getEndPointType().getTypeId() == null) {
         throw new IllegalArgumentException("null specified as endpoint typeid");
      }
      epMap.put(FIELD_TYPE, ep.getEndPointType().getTypeId());

      //     Each SSL trust entry must be a valid base64-encoded certificate

      if (ep.getSslTrust() != null) {
         // The whole spec is rejected if any trust entry is null, empty or not a decodable base64
         // certificate. Nothing is written in that case.
         for (String s : ep.getSslTrust()) {
            if (s == null || s.isEmpty()) {
               throw new IllegalArgumentException("null or empty string specified as SSL trust");
            }
            try {
               RegUtil.decodeBase64Certificate(s);
            }
            catch (CertificateException e) {
               throw new IllegalArgumentException("invalid SSL trust specified", e);
            }
         }

         epMap.put(FIELD_SSL_TRUST, ep.getSslTrust());
      }

      if (ep.getEndPointData() != null) {
         epMap.put(FIELD_DATA, mapEndPointData(ep.getEndPointData()));
      }

      return epMap;
   }

   /*!
    * @param epMap as in mapEndPoint(); must not be null
    * @return unmarshalled endpoint with all the matching fields
    */
   @SuppressWarnings("unchecked")
   private static ServiceEndPoint unmapEndPoint(Map<String, Object> epMap) {

      ServiceEndPoint ep = new ServiceEndPointImpl();
      ep.setEndPointType(new ServiceEndPointTypeImpl());

      String url = (String) epMap.get(FIELD_URL);
      if (url != null) {
         ep.setUrl(URI.create(url));
      }

      ep.getEndPointType().setEndPointProtocol((String) epMap.get(FIELD_PROTOCOL));

      ep.getEndPointType().setTypeId((String) epMap.get(FIELD_TYPE));

      if (epMap.get(FIELD_SSL_TRUST) != null) {

         // Generic JSON arrays are read back as ArrayList by Jackson, which makes this cast hold
         // for data written by mapEndPoint.
         ArrayList<String> sslTrust = (ArrayList<String>) epMap.get(FIELD_SSL_TRUST);

         ep.setSslTrust(sslTrust.toArray(new String[sslTrust.size()]));
      }

      if (epMap.get(FIELD_DATA) != null) {
         ep.setEndPointData(unmapEndPointData((Map<String, Object>) epMap.get(FIELD_DATA)));
      }

      return ep;
   }

   /*!
    * @param attrs optional array of service attributes
    * @return JSON-serialized form of the attributes
    */
   private static String serializeAttributes(ServiceAttribute[] attrs) {

      Map<String, String> attrMap = mapServiceAttributes(attrs);

      try {
         return _jsonMapper.writeValueAsString(attrMap);
      }
      catch (IOException e) {
         throw new InternalException(String.format("Failed to write as JSON; map:%s", attrMap), e);
      }
   }

   /*!
    * @param str JSON string representing the service attributes
    * @return array of unmarshalled attributes
    */
   @SuppressWarnings("unchecked")
   private static ServiceAttribute[] deserializeAttributes(String str) {

      Map<String, String> attrMap = null;

      // A missing attribute value is passed on as a null map rather than parsed.
      if (str != null) {
         try {
            attrMap = _jsonMapper.readValue(str, Map.class);
         }
         catch (IOException e) {
            throw new InternalException(String.format("Failed to parse as JSON; str:'%s'", str), e);
         }
      }

      return unmapServiceAttributes(attrMap);
   }
}
