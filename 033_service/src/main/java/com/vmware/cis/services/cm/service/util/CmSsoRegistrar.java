/*
 * Registers or unregisters the CM solution with SSO from the command line, reporting failure
 * through distinct process exit codes. main reads the optional -unregister flag and builds a
 * SecurityAgent for the CM key store and trust store. It then resolves the SSO admin and STS
 * endpoints, logs in as the SSO administrator and opens an AdminClient, retrying the whole
 * sequence on failure. With that client, register finds or creates the admin group and the
 * solution user, then fills in group memberships; unregister deletes the solution principal. Each
 * find-or-create step looks up an existing principal first, so repeating a registration reuses
 * what is already there.
 */
package com.vmware.cis.services.cm.service.util;

import com.vmware.cis.common.sso.AdminClientUtil;
import com.vmware.cis.common.sso.ClientHelper;
import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.cis.services.cm.service.SecurityAgent;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.GroupDetails;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.TimeSynchronizationException;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.core.exception.CertificateValidationException;

import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;

public final class CmSsoRegistrar {

   /**
    * Process exit codes. 1 is used for bad arguments, 2 for an SSL failure other than certificate
    * validation while building the SecurityAgent, 3 when SSO cannot be reached, and 4 for clock
    * skew with the SSO node.
    */
   private static final int ERROR_INTERNAL = 1;
   private static final int ERROR_SSL_MISMATCH = 2;
   private static final int ERROR_NO_RESPONSE = 3;
   private static final int ERROR_TIME_SKEW = 4;

   /**
    * With 20 attempts and a 15 second pause before each retry after the first, a run that never
    * succeeds waits 19 × 15 = 285 seconds in total, plus the time each attempt takes.
    */
   private static final int LOGIN_ATTEMPTS = 20;
   private static final int LOGIN_RETRY_INTERVAL_SECS = 15;
   private static final int TOKEN_LIFETIME_SECS = 600;
   private static final String VECS_CM_ALIAS = "cm";

   /**
    * Prints the accepted flag and the property names the tool reads, then ends the JVM with the
    * given code, so callers never continue past this call.
    */
   private static void usageAndExit(int error) {
      String format = "  %-25s %s%n";

      System.err.println("usage: [-unregister]");
      System.err.println(" Expected properties:");
      System.err.format(format, "cm.keystore",   "KeyStore containing CM private key and certificate");
      System.err.format(format, "cm.storepass",  "Password to cm.keystore");
      System.err.format(format, "cm.keyalias",   "Alias to CM private key and certificate ");
      System.err.format(format, "sso.username",  "SSO Administrator username");
      System.err.format(format, "sso.password",  "SSO Administrator password");
      System.err.format(format, "cis.cm.solutionName", "CM solution name");
      System.err.format(format, "cis.cm.adminGroupName", "CM admin group name");
      System.err.format(format, "cis.cm.adminGroupDescription", "CM admin group description");

      System.exit(error);
   }

   private static void exitWithError(int error, String message) {
      System.err.format("\n%s", message);
      System.exit(error);
   }

   /**
    * Returns normally only after one full attempt of login, client creation and register or
    * unregister succeeds. Otherwise it exits with a specific code or rethrows the last failure.
    */
   public static void main(String[] args) throws Exception  {

      boolean register = true;

      // Accepts either no arguments, which means register, or exactly "-unregister". Any other
      // argument list ends in usage code 1.
      if (args.length == 1) {
         if ("-unregister".equals(args[0])) {
            register = false;
         } else {
            usageAndExit(ERROR_INTERNAL);
         }
      } else if (args.length != 0) {
         usageAndExit(ERROR_INTERNAL);
      }

      SecurityAgent sa = null;

      try {
         sa = new SecurityAgent();
      } catch (Exception e) {
         // Walks the cause chain and exits on the first SSL or no-response cause found. Because
         // exitWithError never returns, the rethrow below runs only when no cause matched.
         for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof SSLException && !(cause instanceof CertificateValidationException)) {
               System.err.println("Operation failed from SSL exception");
               e.printStackTrace(System.err);
               exitWithError(ERROR_SSL_MISMATCH, cause.getMessage());
            } else if (cause instanceof NoHttpResponseException || cause instanceof UnexpectedStatusCodeException) {
               System.err.println("Could not contact SSO");
               e.printStackTrace(System.err);
               exitWithError(ERROR_NO_RESPONSE, cause.getMessage());
            }
         }
         // Could not detect SSL exception == configuration error.
         // Throw generic error and let caller decide what to do.
         throw e;
      }

      KeyStore keyStore = sa.getCmKeyStore();
      KeyStore trustStore = sa.getTrustedKeyStore();
      Properties serviceProps = Utils.loadServiceProperties();
      Properties deploymentProps = Utils.loadDeploymentProperties();
      String ssoAdminUserName = deploymentProps.getProperty("sso.username");
      String ssoAdminPassword = deploymentProps.getProperty("sso.password");

      SamlToken token = null;
      Exception lastException = null;
      AdminClient adminClient = null;

      // Each iteration repeats the whole sequence: endpoint lookup, login, client creation, then
      // register or unregister. A failure at any step is therefore retried from endpoint discovery
      // onward.
      for (int i=0; i < LOGIN_ATTEMPTS; i++) {
         try {
            // Login to SSO
            if (i > 0) {
               System.out.println("Waiting " + LOGIN_RETRY_INTERVAL_SECS + " seconds...");
               Thread.sleep(LOGIN_RETRY_INTERVAL_SECS * 1000);
            }

            @SuppressWarnings("deprecation")
            URI ssoAdminUri = LsUtils.getSsoAdminUri(trustStore, null);
            @SuppressWarnings("deprecation")
            URI ssoStsUri = LsUtils.getSsoStsUri(trustStore, null);
            System.out.println(String.format("SSO admin URL: %s%nSSO sts URL: %s", ssoAdminUri.toString(), ssoStsUri.toString()));

            // Retries are handled by the enclosing loop
            token = login(ssoAdminUri.toURL(), ssoStsUri.toURL(), trustStore, "unused".toCharArray(), ssoAdminUserName, ssoAdminPassword,
                  1, 0, TOKEN_LIFETIME_SECS);
            adminClient = AdminClientUtil.createAdminClient(token, null, ssoAdminUri, trustStore, "unused", null);
   
            // Both operations use the adminClient just created. That client is disposed in the
            // finally block whether the step succeeds or fails.
            if (register) {
               register(token, adminClient, keyStore, serviceProps);
            } else {
               unregister(adminClient, serviceProps);
            }

            // Clearing the last failure on success is what makes the check below break out of the
            // loop. It also keeps a success from being followed by a rethrow of an earlier
            // failure.
            lastException = null;
         } catch (TimeSynchronizationException e) {
            System.err.println("System clock skew detected with SSO node");
            e.printStackTrace(System.err);
            exitWithError(ERROR_TIME_SKEW, e.getMessage());
         } catch (Exception e) {
            System.out.println("Caught exception: " + e);
            lastException = e; // If exception was okay, it would have been caught
         } finally {
            if (adminClient != null) {
                adminClient.dispose();
            }
         }
         if (lastException == null) {
            break;
         }
      }

      // Reached after all 20 attempts fail. Only the exception from the final attempt is rethrown;
      // earlier ones were only printed.
      if (lastException != null) {
         throw lastException;
      }
   }

   /**
    * Deletes the principal named by cis.cm.solutionName. The admin group and its memberships are
    * left untouched.
    */
   private static void unregister(AdminClient adminClient, Properties serviceProps) throws Exception {

      String solutionName = serviceProps.getProperty("cis.cm.solutionName");
      adminClient.getPrincipalManagement().deleteLocalPrincipal(solutionName);
   }

   /**
    * Order matters here. The group and the solution user must exist before any membership is
    * added. The solution user is then added both to the CM admin group and to the local group
    * named "Administrators", and the token subject, the logged-in SSO admin, is added only to the
    * CM group.
    */
   private static void register(SamlToken token, AdminClient adminClient, KeyStore keyStore, Properties serviceProps) throws Exception {

      PrincipalId adminGroup = createAdministratorsGroup(adminClient, serviceProps);
      // The certificate stored under alias "cm" in the CM key store becomes the solution user's
      // certificate when a new solution user is created.
      X509Certificate publicCert = (X509Certificate) keyStore.getCertificate(VECS_CM_ALIAS);
      PrincipalId solutionUser = createCmSolutionUser(adminClient, publicCert, serviceProps);
      populateAdministratorsGroup(adminClient, adminGroup, solutionUser, token.getSubject());

      String adminsGroup = "Administrators";
      try {
         System.out.println(String.format("Adding %s to %s", solutionUser, adminsGroup));
         adminClient.getPrincipalManagement().addUserToLocalGroup(solutionUser, adminsGroup);
      } catch (Exception e) {
         throw new Exception(String.format("Failed to add %s to %s", solutionUser, adminsGroup), e);
      }
   }

   /**
    * Builds a new client helper for each attempt and returns the bearer token from the first
    * attempt that succeeds. If every attempt fails, it rethrows the exception from the last one.
    */
   private static SamlToken login(URL ssoAdminUrl, URL ssoStsUrl, KeyStore trustStore, char[] trustStorePassword, String userName, String password, int numAttempts, int retryIntervalSecs, int tokenLifetimeSecs)
         throws Exception {

      SamlToken token = null;
      Exception lastException = null;

      for (int i=0; i < numAttempts; i++) {
         try {
            if (i > 0) {
               System.out.println("Waiting " + retryIntervalSecs + " seconds...");
               // The 1000L literal makes the millisecond product a long, so large intervals do not
               // overflow int arithmetic.
               Thread.sleep(retryIntervalSecs * 1000L);
            }
            System.out.println(String.format("Connecting to SSO service at (%s,%s)", ssoAdminUrl, ssoStsUrl));
            ClientHelper clientHelper = new ClientHelperImpl(ssoAdminUrl, ssoStsUrl, trustStore, trustStorePassword, null);
            token = clientHelper.acquireBearerToken(userName, password, tokenLifetimeSecs);
            System.out.println("Logged in as " + userName);
            return token;
         } catch (Exception e) {
            System.out.println("Login failed: " + e);
            lastException = e;
         }
      }
      throw lastException;
   }

   /**
    * Searches the system domain for the name with a result limit of 1. It returns the first
    * matching group's id, or null when none matches.
    */
   private static PrincipalId findLocalGroup(AdminClient adminClient, String name) throws Exception {

      PrincipalDiscovery.SearchResult result = adminClient.getPrincipalDiscovery().find(
            new PrincipalDiscovery.SearchCriteria(name, adminClient.getDomainManagement().getSystemDomainName()), 1);

      return result.getGroups().size() > 0 ? result.getGroups().iterator().next().getId() : null;
   }

   /**
    * Uses the same single-result search in the system domain as findLocalGroup, but reads the
    * solution-user list instead of the group list.
    */
   private static PrincipalId findLocalSolutionUser(AdminClient adminClient, String name) throws Exception {

      PrincipalDiscovery.SearchResult result = adminClient.getPrincipalDiscovery().find(
            new PrincipalDiscovery.SearchCriteria(name, adminClient.getDomainManagement().getSystemDomainName()), 1);

      return result.getSolutionUsers().size() > 0 ? result.getSolutionUsers().iterator().next().getId() : null;
   }

   /**
    * Despite its name, this finds or creates whatever group cis.cm.adminGroupName names. Any
    * failure, lookup included, is wrapped with the group name.
    */
   private static PrincipalId createAdministratorsGroup(AdminClient adminClient, Properties serviceProps)
         throws Exception {

      String adminGroupName = serviceProps.getProperty("cis.cm.adminGroupName");

      try {
         PrincipalId id = findLocalGroup(adminClient, adminGroupName);
         if (id != null) {
            System.out.println("Found SSO local group: " + id);
         } else {
            id = adminClient.getPrincipalManagement().createLocalGroup(adminGroupName, new GroupDetails(serviceProps.getProperty("cis.cm.adminGroupDescription")));
            System.out.println("Created SSO local group: " + id);
         }
         return id;
      } catch (Exception e) {
         throw new Exception("Failed to create '" + adminGroupName + "' SSO local group", e);
      }
   }

   /**
    * The description comes from cis.cm.solutionDescription. It is used only when the user is
    * created, not when an existing user is found.
    */
   private static PrincipalId createCmSolutionUser(AdminClient adminClient, X509Certificate publicCert, Properties serviceProps) throws Exception {

      String solutionName = serviceProps.getProperty("cis.cm.solutionName");
      try {
         PrincipalId id = findLocalSolutionUser(adminClient, solutionName);
         if (id != null) {
            System.out.println("Found solution user: " + id);
         } else {
            id = adminClient.getPrincipalManagement().createLocalSolutionUser(solutionName, new SolutionDetails(publicCert, serviceProps.getProperty("cis.cm.solutionDescription")));
            System.out.println("Created solution user: " + id);
         }

         return id;
      } catch (Exception e) {
         throw new Exception("Failed to create '" + solutionName + "' solution user", e);
      }
   }

   /**
    * Adds each principal in order by the group's name. The first failure stops the loop, so
    * principals earlier in the list stay added.
    */
   private static void populateAdministratorsGroup(AdminClient adminClient, PrincipalId groupId, PrincipalId... ids) throws Exception {
      for (PrincipalId id : ids) {
         try {
            System.out.println(String.format("Adding %s to %s", id, groupId));
            adminClient.getPrincipalManagement().addUserToLocalGroup(id, groupId.getName());
         } catch (Exception e) {
            throw new Exception(String.format("Failed to add %s to %s", id, groupId), e);
         }
      }
   }
}
