/*
 * Loads privileges, roles and global permissions into an authorization service from XML files and
 * properties. main reads property files named by system properties, connects to the component
 * manager with retries, logs into SSO, and looks up the inventory service entry. It then hands the
 * SSO client and that entry to loadPrivRoles, which opens a provider client and records the two
 * authorization service handles and the principal domain in static fields. The add and set methods
 * rely on those fields, so loadPrivRoles must run before them. Fatal conditions end the JVM
 * through System.exit with status 1.
 */
package com.vmware.cis.cli;

import com.vmware.cis.cli.exception.AuthzSvcCallException;
import com.vmware.cis.cli.exception.AuthzSvcConnectionException;
import com.vmware.cis.cli.exception.InvalidPropertyException;
import com.vmware.cis.cli.exception.MissingPropertyException;
import com.vmware.cis.cli.util.CliProps;
import com.vmware.cis.cli.util.CliUtil;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.common.sso.KeyStoreHelper;
import com.vmware.cis.sso.client.SsoClient;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;
import com.vmware.vim.binding.dataservice.accesscontrol.Principal;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthorizationServiceInternal;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.AccessControlImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.PrincipalImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.PrivilegeImpl;
import com.vmware.vim.query.client.provider.ProviderClient;
import com.vmware.vim.query.client.provider.impl.ProviderClientFactoryImpl;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.impl.HttpConfigurationImpl;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.exception.VmodlAlreadyLoadedException;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Simple CLI utility that loads privileges, roles and permissions
 * into the Authorization Service.
 */
public class LoadPrivRole {

   private static final Log _log = LogFactory.getLog(LoadPrivRole.class);

   /**
    * VMODL package name passed to VmodlContext.initContext before any provider client is created.
    */
   public static final String EVDATIX_CONTEXT =
      "com.vmware.vim.binding.dataservice";
   /**
    * Set by loadPrivRoles; addPriv, addRole and setPermission dereference it, so it stays null
    * until a provider client has logged in.
    */
   private static AuthorizationService _authz;
   /**
    * Internal service handle used for batched privilege updates and for roles that carry a fixed
    * id.
    */
   private static AuthorizationServiceInternal _authzInternal;
   /**
    * Upper-cased SSO domain of the token subject, set in loginAsProviderClient; setPermission
    * prefixes it to every principal name, e.g. domain EXAMPLE and group admins give
    * EXAMPLE\admins.
    */
   private static String _domain;
   private static boolean _evdatixContextInit = false;
   /**
    * Synchronized so the context is initialized at most once per JVM even with concurrent callers;
    * the flag is only read and written inside this method.
    */
   private static synchronized void ensureEvdatixContextInit() {
      if (!_evdatixContextInit) {
         try {
            VmodlContext.initContext(new String[] {EVDATIX_CONTEXT});
         } catch (VmodlAlreadyLoadedException e) {
            _log.debug("EVDATIX context " + EVDATIX_CONTEXT
                  + " already initialized: " + e);
         }
         // Set after both the normal and the already-loaded path, so later calls skip initContext
         // entirely.
         _evdatixContextInit = true;
      }
   }

   public static void main(String[] args) throws Exception {
      try {
         String value;
         // printUsageAndExit ends the JVM, so value is never null when it reaches loadProps.
         if ((value = System.getProperty("conn.file")) == null) {
            printUsageAndExit();
         }
         CliUtil.loadProps(value);

         if ((value = System.getProperty("cmreg.spec")) == null) {
            printUsageAndExit();
         }
         CliUtil.loadProps(value);

         // spec.file is optional; when absent only the connection and registration properties are
         // available.
         if ((value = System.getProperty("spec.file")) != null) {
            CliUtil.loadProps(value);
         }

         // Each of these may be null; a null value skips that stage inside loadPrivRoles.
         String privXML = CliUtil.getProp("permission.newPrivilege");
         String roleXML = CliUtil.getProp("permission.newRole");
         String permission = CliUtil.getProp("solutionUser.permission");

         // Exit if there are no privileges, roles or permission to load
         if (privXML == null && roleXML == null && permission == null) {
            // Exits with success before any network connection when there is nothing to load.
            System.exit(0);
         }

         // getPropertyOrDie throws MissingPropertyException for an absent key; the outer catch
         // turns that into exit status 1.
         URI cmUri = new URI(getPropertyOrDie("cm.url"));
         String trustStorePath = getPropertyOrDie("cm.truststore.path");
         char[] trustStorePassword = getPropertyOrDie(
               "cm.truststore.password").toCharArray();
         String adminUserName = getPropertyOrDie("sso.username");
         String adminPassword = getPropertyOrDie("sso.password");
         // These two values drive every retry loop below: component manager start, SSO lookup,
         // inventory lookup and authorization login.
         int attempts = CliUtil.getIntProp("cm.conn.attempts", CliProps.CM_CONN_ATTEMPTS_DEFAULT);
         int retryIntervalSecs = CliUtil.getIntProp(
               "cm.conn.interval", CliProps.CM_CONN_INTERVAL_DEFAULT);

         // Construct truststore
         KeyStore trustStore = KeyStoreHelper.loadKeyStore(trustStorePath,
               trustStorePassword);

         // Initialized to null so the finally block can tell whether a client was created before a
         // failure.
         ComponentManagerClient cmClient = null;
         SsoClient ssoClient = null;
         ServiceInfo isInfo = null;
         try {
            cmClient = getCmClient(cmUri, trustStore, attempts,
                  retryIntervalSecs);
            ssoClient = getSsoClient(cmClient, adminUserName,
                  adminPassword, attempts, retryIntervalSecs);
            // The component manager client must be logged in with the SSO token and key before
            // getIsInfo can look up the inventory service.
            cmClient.login(ssoClient.lastToken(), ssoClient.lastPrivateKey());
            isInfo = getIsInfo(cmClient, attempts, retryIntervalSecs);
         } finally {
            if (cmClient != null) {
               cmClient.shutdown();
            }
         }
         // Uses the overload without a trust store, so the provider client connects with a default
         // HTTP configuration.
         loadPrivRoles(privXML, roleXML, permission, ssoClient,
               isInfo, attempts, retryIntervalSecs);
         System.exit(0);
      } catch (Exception e) {
         if (_log.isErrorEnabled()) {
            _log.error("LoadPrivRole runtime error: " + e.getMessage());
         }
         System.out.println("LoadPrivRole runtime error: " + e.getMessage());
         System.exit(1);
      }
   }

   /**
    * Creates the component manager client; only when attempts is greater than 1 does it wait for
    * the service to start, so 0 or 1 attempts return the client immediately without waiting.
    */
   public static ComponentManagerClient getCmClient(URI cmUri,
      KeyStore trustStore, int attempts, int retryIntervalSecs)
         throws Exception {
      ComponentManagerClient cmClient = new ComponentManagerClient(
            cmUri, trustStore, null);
      if (attempts > 1) {
         // Raising the threshold of the appender named cmclient to INFO hides lower-priority
         // client messages during the repeated start checks.
         AppenderSkeleton appender = (AppenderSkeleton)
               Logger.getLogger(ComponentManagerClient.class)
               .getAppender("cmclient");
         if (appender != null) {
            appender.setThreshold(Priority.INFO);
         }
         cmClient.waitForStart(attempts, retryIntervalSecs);
      }
      return cmClient;
   }

   public static SsoClient getSsoClient(ComponentManagerClient cmClient,
      String adminUserName, String adminPassword, int attempts,
      int retryIntervalSecs)
      throws ExecutionException , InterruptedException,
      SsoClient.SsoClientException {
      // The lookup itself takes the attempt count and interval, so the retrying happens inside the
      // component manager client.
      ServiceInfo ssoInfo = cmClient.lookupSso(false, attempts,
               retryIntervalSecs);
      // Absence of SSO after all attempts is fatal; the process exits here instead of throwing.
      if (ssoInfo == null) {
         if (_log.isErrorEnabled()) {
            _log.error("Error: SSO is not registered in CM");
         }
         System.err.println("Error: SSO is not registered in CM");
         System.exit(1);
      }
      SsoClient ssoClient = new SsoClient(ssoInfo);
      // Token lifetime covers twice the full retry window plus 600, e.g. 10 attempts every 5 give
      // 10*5*2+600 = 700, so the token outlives later retries against the authorization service.
      ssoClient.setTokenDuration(attempts * retryIntervalSecs * 2 + 600);
      ssoClient.loginUsingPassword(adminUserName, adminPassword);
      return ssoClient;
   }

   /**
    * Polls the inventory service registration up to attempts times, sleeping between tries; with
    * attempts of 0 the loop never runs and null is returned.
    */
   public static ServiceInfo getIsInfo(ComponentManagerClient cmClient,
      int attempts, int retryIntervalSecs)
      throws ExecutionException, InterruptedException {
      ServiceInfo isInfo = null;
      for (int i = 0; i < attempts; i++) {
         isInfo = cmClient.lookupInventory(false);
         if (isInfo != null) {
            break;
         }
         // On the last failed attempt the process exits instead of sleeping again, e.g. attempts
         // 3: fail at i=0 and sleep, fail at i=1, log (1/3) and sleep, fail at i=2 and exit.
         if (i == attempts - 1) {
            if (_log.isErrorEnabled()) {
               _log.error(String.format("Error: IS is not registered in CM " +
                          "after %d attempts", attempts));
            }
            System.err.println(String.format("Error: IS is not registered in " +
                               "CM after %d attempts", attempts));
            System.exit(1);
         }
         // Progress is logged only from the second pass onward, so the first wait is silent.
         if (_log.isInfoEnabled() && i > 0) {
            _log.info(String.format("Waiting %d seconds for IS to be " +
                                    "registered (%d/%d)",
                                    retryIntervalSecs, i, attempts));
         }
         Thread.sleep(retryIntervalSecs * 1000L);
      }
      return isInfo;
   }

   public static void loadPrivRoles(String privXML, String roleXML, String permission,
      SsoClient ssoClient, ServiceInfo isInfo, int attempts,
      int retryIntervalSecs) throws Exception {
      // Delegates with a null trust store, which leaves the provider client HTTP configuration
      // unchanged.
      loadPrivRoles(privXML, roleXML, permission, ssoClient, isInfo, null,
            attempts, retryIntervalSecs);
   }

   public static void loadPrivRoles(String privXML, String roleXML, String permission,
      SsoClient ssoClient, ServiceInfo isInfo, KeyStore trustStore,
      int attempts, int retryIntervalSecs) throws Exception {
      // The VMODL context must exist before the provider client can be created and used.
      ensureEvdatixContextInit();
      ProviderClient client = loginAsProviderClient(ssoClient, isInfo,
            trustStore, attempts, retryIntervalSecs);

      // These static handles are what loadPrivs, loadRoles and setPermission use; overwriting them
      // on a second call switches all later calls to the new client.
      _authz = client.getAuthorizationService();
      _authzInternal = client.getAuthorizationServiceInternal();

      // Roles and permissions follow privileges; setPermission resolves role names by asking the
      // service for existing roles, so roles from roleXML must be added before it runs.
      if (privXML != null) { loadPrivs(privXML); }

      if (roleXML != null) { loadRoles(roleXML); }

      // Let us load permission for the solution
      if (permission != null) {
         // The solution user name is required only when a solution permission is configured; its
         // absence throws MissingPropertyException.
         String solutionUser = getPropertyOrDie("solutionUser.name");
         setPermission(permission, solutionUser, false);
      }

      // Load the sso group based permissions.
      // Stop checking for more groups whenever it
      // encounters the first value being missing.
      setGroupPermissions();
   }

   /*
    * This routine sets group permissions
    */
   private static void setGroupPermissions() throws Exception {
      // Walks numbered properties sso.group0.name, sso.group0.permission, sso.group1.name and so
      // on, applying each pair as a group permission; it stops at the first index missing either
      // value, so with groups 0 and 2 defined but not 1, only group 0 is applied.
      int i = 0;
      while (true) {
         String prop = "sso.group" + i + "." + "name";
         String groupName = CliUtil.getProp(prop);

         if (groupName == null) {
            return;
         }

         prop = "sso.group" + i + "." + "permission";
         String groupPermission = CliUtil.getProp(prop);

         if (groupPermission == null) {
            return;
         }

         // Passing true marks the principal as a group rather than a user.
         setPermission(groupPermission, groupName, true);
         i++;
      }
   }


   // Add a single privilege and set the isOnParent attribute of the privilege
   public static void addPriv(String id, String description,
         String group, boolean isOnParent) {
      // Adds or updates one privilege through the public service and blocks on the future;
      // interruption and service errors are logged and swallowed, so callers never see a failure.
      Future<Privilege> future = new BlockingFuture<Privilege>();
      long startTime = System.currentTimeMillis();
      _authz.addOrUpdatePrivilege(id, description, group, isOnParent, future);

      try {
         future.get();
      } catch (InterruptedException e) {
         if (_log.isErrorEnabled()) {
            _log.error("addOrUpdatePrivilege for " + id
                  + " was interrupted at AS server: " + e.getMessage());
         }
         return;
      } catch (ExecutionException e) {
         if (_log.isErrorEnabled()) {
            _log.error("addOrUpdatePrivilege for " + id
                  + " had an error at AS server: " + e.getMessage());
         }
         return;
      }
      long endTime = System.currentTimeMillis();
      if (_log.isDebugEnabled()) {
         _log.debug("Add privilege for " + id + " with isOnParent as "
               + (isOnParent ? "true" : "false. \nOperation took "
                     + (endTime - startTime) + " ms."));
      }
   }

   // Add or update a collection of privileges.
   public static void addPrivs(List<Privilege> privs) {
      Future<Void> future = new BlockingFuture<Void>();
      long startTime = System.currentTimeMillis();

      // Every element must be a PrivilegeImpl for this array copy to succeed; loadPrivs only adds
      // PrivilegeImpl instances. The whole list goes to the server in one call.
      _authzInternal.addOrUpdatePrivileges(
         privs.toArray(new PrivilegeImpl[privs.size()]), future);

      try {
         // Blocks until the server replies; errors are only logged, so a failed batch does not
         // stop parsing or later role loading.
         future.get();
      } catch (InterruptedException e) {
         if (_log.isErrorEnabled()) {
            _log.error("addOrUpdatePrivileges was interrupted "
               + "at AS server: " + e.getMessage());
         }
         return;
      } catch (ExecutionException e) {
         if (_log.isErrorEnabled()) {
            _log.error("addOrUpdatePrivileges for had an error "
               + "at AS server: " + e.getMessage());
         }
         return;
      }
      long endTime = System.currentTimeMillis();
      if (_log.isDebugEnabled()) {
         _log.debug("Added or updated privileges for "
            + " \nOperation took " + (endTime - startTime) + " ms.");
      }
   }

   /**
    * An id of 0 adds an ordinary role through the public service; any other id adds a role with
    * that fixed id through the internal service. loadRoles passes 0 when a role has no id element.
    */
   public static void addRole(long id, String name, String description,
         Collection<String> privilegeIds) {
      Future<Role> future = new BlockingFuture<Role>();
      if (id == 0) {
         // The privilege ids are copied into an array here, before the future is awaited, so the
         // caller may clear its collection after this method returns.
         _authz.addRole(name, description,
            privilegeIds.toArray(new String [0]),
            future);
      } else {
         _authzInternal.addSolutionRole(id, name, description,
            privilegeIds.toArray(new String [0]),
            future);
      }

      // Failures are logged and swallowed, so one bad role does not stop the remaining roles in
      // the file.
      try {
         future.get();
      } catch (InterruptedException e) {
         if (_log.isErrorEnabled()) {
            _log.error("addRole for " + name
                  + " was interrupted at AS server: " + e.getMessage());
         }
         return;
      } catch (ExecutionException e) {
         if (_log.isErrorEnabled()) {
            _log.error("addRole for " + name
                  + " had an error at AS server: " + e.getMessage());
         }
         return;
      }

      if (_log.isDebugEnabled()) {
         _log.debug("Add role for " + name);
      }
   }

   /* Set role for a user or group */
   private static void setPermission(String permission,
      String principalName, boolean isGroup)
      throws Exception {

      // Resolves a colon-separated list of role names, e.g. Admin:ReadOnly, to ids among all roles
      // the server knows, then writes one global ACL for the principal; an unknown name throws
      // before any ACL is written.
      Role[] roles;
      Future<Role[]> future = new BlockingFuture<Role[]>();
      _authz.getRoles(future);
      try {
         roles = future.get();
      } catch (ExecutionException e) {
         _log.error("getRoles() throws exception" + e.getMessage());
         throw new AuthzSvcCallException("getRoles() failed", e);
      }

      List<Long> roleIds = new ArrayList<Long>();
      for (String roleName : permission.split(":")) {
         boolean found = false;
         for (Role role: roles) {
            // Matching ignores case and takes the first role with that name.
            if (role.getName().equalsIgnoreCase(roleName)) {
               roleIds.add(role.getId());
               found = true;
               break;
            }
         }
         if (!found) {
            _log.error(String.format("Role name not defined: name:%s",
                                     roleName));
            throw new InvalidPropertyException(
              String.format("Specified role name is not defined; name:%s",
                            roleName));
         }
      }

      // Save global ACL for the principal
      AccessControl acl = new AccessControlImpl();
      Principal solutionUserPrinciple = new PrincipalImpl();
      // The stored domain comes from the logged-in token, so loginAsProviderClient must have run
      // first.
      solutionUserPrinciple.setName(_domain + "\\" + principalName);
      solutionUserPrinciple.setGroup(isGroup);

      acl.setPrincipal(solutionUserPrinciple);
      // Propagation is enabled so the granted roles apply below the global level as well.
      acl.setPropagate(true);
      // Converts the boxed id list into the primitive long array the ACL expects.
      acl.setRoles(ArrayUtils.toPrimitive(
                   roleIds.toArray(new Long[roleIds.size()])));

      AccessControl[] acls = new AccessControl[1];
      acls[0] = acl;

      Future<Void> future2 = new BlockingFuture<Void>();
      // The single-entry array is added as a global access control list; a service error is
      // rethrown as AuthzSvcCallException and ends main with status 1.
      _authz.addGlobalAccessControlList(acls, future2);

      try {
         future2.get();
      } catch (ExecutionException e) {
         if (_log.isErrorEnabled()) {
            _log.error("addGlobalAccessControlList() throws exception" +
                        e.getMessage());
            _log.error("getRoles() throws exception" + e.getMessage());
         }
         throw new AuthzSvcCallException("addGlobalAccessControlList() failed", e);
      }
   }

   /**
    * Parses the privilege XML with a SAX handler that tracks the nesting of group elements; each
    * privilege becomes an id of the form groupPath.id, e.g. groups A then B containing id Read
    * give A.B.Read in group A.B. Privileges outside any group are dropped, and each privileges
    * element is sent as one batch when it closes.
    */
   private static void loadPrivs(String privXML) throws Exception {
      // parse
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Disable external entity and DTD resolution
      factory.setFeature(
         "http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature(
         "http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature(
         "http://apache.org/xml/features/nonvalidating/load-external-dtd",
         false);
      SAXParser saxParser = factory.newSAXParser();
      DefaultHandler handler = new DefaultHandler() {
         boolean _bGroup = false;
         boolean _bName = false;
         boolean _bPrivilege = false;
         boolean _bId = false;
         boolean _bOnParent = false;
         boolean _bDescription = false;
         boolean _bPrivileges = false;
         boolean _onParent = false;
         // Slot n holds the name of the group at depth n+1; a depth-first walk overwrites a slot
         // when the next sibling group names itself.
         String [] _groupName = new String[10];
         int _groupLevel = 0;
         String _id = "";
         String _description = "";
         String _onParentStr = "";
         String _name = "";
         // Collects privileges until the enclosing privileges element ends; addPrivs then sends
         // them and the list is cleared.
         List<Privilege> _privs = new ArrayList<Privilege>();

         // Element names are compared ignoring case; the flags mark which element's text
         // characters should collect.
         public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException {
            if (qName.equalsIgnoreCase("privileges")) {
               _bPrivileges = true;
            }
            if (qName.equalsIgnoreCase("group")) {
               _bGroup = true;
               _groupLevel++;
            }
            if (qName.equalsIgnoreCase("name")) {
               _bName = true;
            }
            if (qName.equalsIgnoreCase("privilege")) {
               _bPrivilege = true;
            }
            if (qName.equalsIgnoreCase("id")) {
               _bId = true;
            }
            if (qName.equalsIgnoreCase("onParent")) {
               _bOnParent = true;
            }
            if (qName.equalsIgnoreCase("description")) {
               _bDescription = true;
            }
         }

         public void endElement(String uri, String localName, String qName)
            throws SAXException {
            if (qName.equalsIgnoreCase("group")) {
               _bGroup = false;
               // Depth drops on group end, but the name in the vacated slot stays until
               // overwritten, which is harmless because only slots below the current depth are
               // read.
               _groupLevel--;
            }
            if (qName.equalsIgnoreCase("name")) {
               // Every closing name element is taken as the name of the innermost open group and
               // stored at that depth.
               _groupName[_groupLevel - 1] = _name;
               _name = "";
               _bName = false;
            }
            if (qName.equalsIgnoreCase("id")) {
               _bId = false;
            }
            if (qName.equalsIgnoreCase("privilege")) {
               // Joins the group names from outermost to current depth with dots to form the group
               // path.
               if (_groupLevel > 0) {
                  StringBuilder buf = new StringBuilder(_groupName[0]);
                  int cnt = 1;
                  while (cnt < _groupLevel) {
                     buf.append(".");
                     buf.append(_groupName[cnt++]);
                  }
                  String groupName = buf.toString();
                  PrivilegeImpl impl =
                     new PrivilegeImpl(groupName + "." + _id,
                        _description, groupName, 0, _onParent);
                  _privs.add(impl);
               }
               // Resets per-privilege values so an id, description or onParent setting never
               // carries into the next privilege.
               _id = "";
               _onParent = false;
               _description = "";
               _bPrivilege = false;
            }
            if (qName.equalsIgnoreCase("privileges")) {
               // call addPrivs
               addPrivs(_privs);
               _privs.clear();
               _bPrivileges = false;
            }
            if (qName.equalsIgnoreCase("onParent")) {
               // onParent is true only when the collected text is exactly true in any letter case;
               // surrounding whitespace or any other text yields false.
               _onParent = _onParentStr.equalsIgnoreCase("true");
               _onParentStr = "";
               _bOnParent = false;
            }
            if (qName.equalsIgnoreCase("description")) {
               _bDescription = false;
            }
         }

         // SAX may deliver one text node in several chunks, so each active value is appended to
         // rather than replaced.
         public void characters(char ch[], int start, int length)
            throws SAXException {
            if (_bName) {
               _name = _name + new String(ch, start, length);
            }
            if (_bId) {
               _id = _id + new String(ch,start,length);
            }
            if (_bDescription) {
               _description = _description + new String(ch,start,length);
            }
            if (_bOnParent) {
               _onParentStr = _onParentStr + new String(ch,start,length);
            }
         }
      };

      long startTime = System.currentTimeMillis();
      // The string is handed to SAXParser as a URI to read from, not as XML content.
      saxParser.parse(privXML, handler);
      long endTime = System.currentTimeMillis();
      if (_log.isDebugEnabled()) {
         _log.debug("Loading all privileges took "
            + (endTime - startTime) + " ms.");
      }
   }

   /**
    * Parses the role XML; when a role element closes, its accumulated id, name, description and
    * privilege ids are passed to addRole and then reset for the next role.
    */
   private static void loadRoles(String roleXML) throws Exception {
      // parse
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Disable external entity and DTD resolution
      factory.setFeature(
         "http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature(
         "http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature(
         "http://apache.org/xml/features/nonvalidating/load-external-dtd",
         false);
      SAXParser saxParser = factory.newSAXParser();
      DefaultHandler handler = new DefaultHandler() {
         boolean _bRole = false;
         boolean _bName = false;
         boolean _bPrivilegeSet = false;
         boolean _bId = false;
         boolean _bPrivilegeId = false;
         boolean _bDescription = false;
         // Reused for every role and cleared after addRole, which copies it into an array first.
         Collection<String> _privilegeIds = new ArrayList<String>();
         long _id = 0;
         String _name = "";
         String _description = "";
         String _privilegeId = "";
         String _idStr = "";

         public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException {
            if (qName.equalsIgnoreCase("role")) {
               _bRole = true;
            }
            if (qName.equalsIgnoreCase("name")) {
               _bName = true;
            }
            if (qName.equalsIgnoreCase("privilegeSet")) {
               _bPrivilegeSet = true;
            }
            if (qName.equalsIgnoreCase("id")) {
               _bId = true;
            }
            if (qName.equalsIgnoreCase("privilegeId")) {
               _bPrivilegeId = true;
            }
            if (qName.equalsIgnoreCase("description")) {
               _bDescription = true;
            }
         }

         public void endElement(String uri, String localName, String qName)
            throws SAXException {
            if (qName.equalsIgnoreCase("role")) {
               _bRole = false;
            }
            if (qName.equalsIgnoreCase("name")) {
               _bName = false;
            }
            if (qName.equalsIgnoreCase("id")) {
               // The id text must parse as a long with no surrounding whitespace; otherwise
               // Long.valueOf throws and parsing of the file stops.
               _id = Long.valueOf(_idStr);
               _idStr = "";
               _bId = false;
            }
            if (qName.equalsIgnoreCase("privilegeSet")) {
               _bPrivilegeSet = false;
            }
            if (qName.equalsIgnoreCase("privilegeId")) {
               // Each privilegeId element adds one entry, so a role's privileges accumulate until
               // the role closes.
               _privilegeIds.add(_privilegeId);
               _bPrivilegeId = false;
               _privilegeId = "";
            }
            if (qName.equalsIgnoreCase("role")) {
               // Roles without an id element keep 0 and go to the public addRole path.
               addRole(_id, _name, _description, _privilegeIds);
               _description = "";
               _name = "";
               _privilegeIds.clear();
               _id = 0;
               _bRole = false;
            }
            if (qName.equalsIgnoreCase("description")) {
               _bDescription = false;
            }
         }

         public void characters(char ch[], int start, int length)
            throws SAXException {
            if (_bName) {
               _name = _name + new String(ch, start, length);
            }
            if (_bId) {
               _idStr = _idStr + new String(ch,start,length);
            }
            if (_bDescription) {
               _description = _description + new String(ch,start,length);
            }
            if (_bPrivilegeId) {
               _privilegeId =
                  _privilegeId + new String(ch,start,length);
            }
         }
      };
      // Like loadPrivs, the string is parsed as a URI naming the document.
      saxParser.parse(roleXML, handler);
   }

   private static ProviderClient
   loginAsProviderClient(SsoClient ssoClient, ServiceInfo authzInfo,
                         KeyStore trustStore,
                         int attempts, int retryIntervalSecs)
         throws Exception, InterruptedException {
      // The authorization endpoint is taken from the inventory service entry, not from a property.
      URI authzUri = getAuthzUri(authzInfo);

      ProviderClient providerClient = null;
      final long NANOSEC_IN_SEC = 1_000_000_000L;
      // Deadline in whole seconds from the monotonic clock: now plus interval times attempts, e.g.
      // 3 attempts at 10 seconds allow about 30 seconds.
      long retryUntil = System.nanoTime() / NANOSEC_IN_SEC +
         retryIntervalSecs * attempts;
      // Each pass creates a fresh provider client and reads the latest SSO token; the loop ends
      // only by returning a logged-in client or by throwing.
      for (int attemptNo = 1; ; ++attemptNo) {
         SamlToken samlToken = ssoClient.lastToken();
         try {
            HttpConfiguration httpConfig = new HttpConfigurationImpl();
            if (trustStore != null) {
               httpConfig.setTrustStore(trustStore);
            }
            providerClient = new ProviderClientFactoryImpl()
                  .createClient(authzUri, httpConfig, null);
            // The domain is recorded before login, so it is set even when the login step then
            // fails.
            _domain = samlToken.getSubject().getDomain()
                          .toUpperCase(Locale.getDefault());
            providerClient.getAuthenticationManager().loginBySamlToken(
                  ssoClient.lastToken(), ssoClient.lastPrivateKey());
            return providerClient;
         }
         catch(Exception e) {
            long now = System.nanoTime() / NANOSEC_IN_SEC;
            // Retries only connection failures; any other exception, the last allowed attempt, or
            // a passed deadline is wrapped in AuthzSvcConnectionException. With 3 attempts, a
            // third failed connection throws without another sleep.
            if (!CliUtil.isConnectionException(e) ||
                attemptNo >= attempts || now > retryUntil) {
               _log.error(CliUtil.formatExceptionInfo(
                  "Failed to connect to Authorization Service",
                  authzUri, trustStore, e)
               );
               throw new AuthzSvcConnectionException(String.format(
                  "Failed to connect to Authorization Service; uri:%s",
                  authzUri), e
               );
            }
            _log.info(String.format("Waiting for Authz service to become " +
                          "responsive; attemptNo:%d, attempts:%d, " +
                          "interval:%d, left:%dsec",
                          attemptNo, attempts, retryIntervalSecs,
                          retryUntil-now), e);
            // Waits the full interval before the next attempt, regardless of how long the failed
            // attempt took.
            Thread.sleep(retryIntervalSecs * 1000L);
         }
      }
   }

   /**
    * Returns the URL of the first endpoint whose type id equals the authorization type; if none is
    * found or the entry has no endpoints, the process exits with status 1.
    */
   private static URI getAuthzUri(ServiceInfo isInfo) throws Exception {
      ServiceEndPoint[] endpoints = isInfo.getServiceEndPoints();
      if (endpoints != null) {
         for (ServiceEndPoint endpoint : endpoints) {
            String type = endpoint.getEndPointType().getTypeId();
            if (type.equals("com.vmware.cis.authorization")) {
               return endpoint.getUrl();
            }
         }
      }
      if (_log.isErrorEnabled()) {
         _log.error("Error: Cannot find IS endpoint from CM");
      }
      System.err.println("Error: Cannot find IS endpoint from CM");
      System.exit(1);
      // Reached only for the compiler, since System.exit does not return.
      return null;
   }

   /**
    * Unlike the other fatal paths this throws instead of exiting, so the caller's catch decides
    * the exit status.
    */
   static String getPropertyOrDie(String propertyName) throws Exception {
      String ret = CliUtil.getProp(propertyName);
      if (ret == null) {
         throw new MissingPropertyException(
                             "Missing required property " + propertyName);
      }
      return ret;
   }

   private static void printUsageAndExit() throws Exception {
      // Prints the required and optional system properties, with %n adding a platform line break,
      // then exits with status 1.
      System.err.println(String.format(
         "Usage: java -D%s=path -D%s=path [-D%s=path] LoadPrivRole%n",
         "conn.file", "cmreg.spec", "spec.file"));
      System.exit(1);
   }
}
