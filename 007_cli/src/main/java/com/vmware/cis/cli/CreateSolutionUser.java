/*
 * Command-line tool that creates a local SSO solution user. It reads JVM system properties
 * conn.file and spec.file, loads both files through CliUtil, and pulls out the connection and user
 * settings; any missing required value ends the process with status 1. It then finds SSO through
 * the Component Manager client, logs in as the given administrator, and replaces any same-named
 * local principal with a new solution user bound to the certificate. Optional group membership and
 * roles come last. On success it prints name@domain to stdout and exits 0; any exception exits 1
 * with a stack trace.
 */
package com.vmware.cis.cli;

import com.vmware.cis.cli.util.CliProps;
import com.vmware.cis.cli.util.CliUtil;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.common.sso.KeyStoreHelper;
import com.vmware.cis.sso.client.SsoClient;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.client.util.codec.Base64;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class CreateSolutionUser {
   /**
    * Always terminates with status 1, and main relies on that: if this returned, a null file name
    * would reach CliUtil.loadProps.
    */
   static void printUsageAndExit() {
      System.err.println(
         String.format("Usage: -D%s=path -D%s=path %n",
                       "conn.file", "spec.file"));
      
      // Left-aligns the property name in a 25-character column, so the descriptions line up; the
      // second format appends the default value.
      final String format               = "  %-25s %s%n";
      final String formatWithDefault    = "  %-25s %s (default: %s)%n";

      System.err.format(format, "conn.file", "File containing connection properties");
      System.err.format(format, "spec.file", "File containing new solution user properties");
      
      System.err.println(String.format("%n%s required properties:", "conn.file"));
      System.err.format(format, "cm.url", "URL for CM");
      System.err.format(format, "cm.truststore.path", "Path to the SSL trust store for CM");
      System.err.format(format, "cm.truststore.password", "Password to the CM SSL trust store");
      System.err.format(format, "sso.username", "Username of sufficiently privileged user in SSO");
      System.err.format(format, "", "User must be in SSO administrator");
      System.err.format(format, "sso.password", "Password for "
            + "sso.username"); 
      System.err.println(String.format("%n%s optional properties:", "conn.file"));
      System.err.format(formatWithDefault, "cm.conn.attempts",
            "Connection attempts to CM before quitting", CliProps.CM_CONN_ATTEMPTS_DEFAULT);
      System.err.format(formatWithDefault, "cm.conn.interval",
            "Interval between connection attempts to CM in seconds", CliProps.CM_CONN_INTERVAL_DEFAULT);

      System.err.println(String.format("%n%s required properties:", "spec.file"));
      System.err.format(format, "solutionUser.name", "Name of the solution user to create (without domain)");
      System.err.format(format, "solutionUser.description", "Description of the created solution user");
      System.err.println("One of the following groups must be provided:");
      System.err.format(format, "solutionUser.certificateBase64", "Base64-encoded solution certificate");
      System.err.println(String.format("%nOr:"));
      System.err.format(format, "solutionUser.keyStorePath", "Path to keystore containing the solution user certificate. Not required if using VECS.");
      System.err.format(format, "solutionUser.keyStorePassword", "Password to the solution user certificate keystore. Not required if using VECS.");
      System.err.format(format, "solutionUser.keyAlias", "Key alias identifying the solution user certificate");

      System.err.println(String.format("%n%s optional properties:", "spec.file"));
      System.err.format(format, "solutionUser.ssoAdminRole", "SSO Admin role to assign to the solution user");
      System.err.format(format, "solutionUser.ssoWsTrustRole", "SSO WS-Trust role to assign to the solution user");
      System.err.format(format, "solutionUser.ssoGroups", "Adds solution user to SSO groups");

      System.exit(1);
   }
   
   /**
    * Gives callers a non-null value or ends the process with status 1 after naming the missing
    * property; an empty value is returned unchanged.
    */
   static String getPropertyOrDie(String propertyName) {
      String ret = CliUtil.getProp(propertyName);
      if (ret == null) {
         System.err.println(
            "Missing required property "  + propertyName);
         System.exit(1);
      }
      return ret;
   }
   
   /**
    * The base64 property wins: when solutionUser.certificateBase64 is present, the keystore
    * properties are never read. Otherwise all three keystore properties are required, each going
    * through getPropertyOrDie.
    */
   static X509Certificate findPublicCert() throws Exception {
      String base64Cert = CliUtil.getProp("solutionUser.certificateBase64");
      if (base64Cert != null) {
         CertificateFactory cf = CertificateFactory.getInstance("X.509");
         return (X509Certificate) cf.generateCertificate(
             new ByteArrayInputStream(Base64.decodeBase64(base64Cert)));
      } else {
         String keyStorePath = getPropertyOrDie("solutionUser.keyStorePath");
         String keyStorePassword = getPropertyOrDie("solutionUser.keyStorePassword");
         String keyAlias = getPropertyOrDie("solutionUser.keyAlias");
         
         KeyStore keyStore = KeyStoreHelper.loadKeyStore(keyStorePath, keyStorePassword.toCharArray());
         X509Certificate cert = (X509Certificate) keyStore.getCertificate(keyAlias);
         // KeyStore.getCertificate returns null for an unknown alias; the exception reaches main's
         // catch and exits with status 1.
         if (cert == null) {
            throw new Exception(String.format("Couldn't find X509 certificate named %s in %s", keyAlias, keyStorePath));
         }
         return cert;
      }
   }

   public static void main(String[] args) throws Exception
   {
      try
      {
         String value;
         
         // Both file names come from -D system properties, not from args; the connection file is
         // loaded before the spec file into the same CliUtil property set.
         if ((value = System.getProperty("conn.file")) == null) {
            printUsageAndExit();
         }
         CliUtil.loadProps(value);
         if ((value = System.getProperty("spec.file")) == null) {
            printUsageAndExit();
         }
         CliUtil.loadProps(value);
         
         URI cmUri = new URI(getPropertyOrDie("cm.url"));
         String trustStorePath = getPropertyOrDie("cm.truststore.path");
         char[] trustStorePassword = getPropertyOrDie("cm.truststore.password").toCharArray();
         String adminUserName = getPropertyOrDie("sso.username");
         String adminPassword = getPropertyOrDie("sso.password");
         // An absent value falls back to the default from CliProps, which the usage text also
         // prints.
         int attempts = CliUtil.getIntProp("cm.conn.attempts", CliProps.CM_CONN_ATTEMPTS_DEFAULT);
         int retryIntervalSecs = CliUtil.getIntProp("cm.conn.interval", CliProps.CM_CONN_INTERVAL_DEFAULT);
         KeyStore trustStore = KeyStoreHelper.loadKeyStore(trustStorePath, trustStorePassword);

         String name = getPropertyOrDie("solutionUser.name");
         String description = getPropertyOrDie("solutionUser.description");
         // The certificate and role names are resolved before any network call, so bad spec input
         // fails without touching CM or SSO. Enum valueOf throws IllegalArgumentException for an
         // unknown role name, which the outer catch turns into exit 1.
         X509Certificate cert = findPublicCert();
         RoleManagement.Role role = null;
         if ((value = CliUtil.getProp("solutionUser.ssoAdminRole")) != null) {
            role = RoleManagement.Role.valueOf(value);
         }
         RoleManagement.WSTrustRole wsTrustRole = null;
         if ((value = CliUtil.getProp("solutionUser.ssoWsTrustRole")) != null) {
            wsTrustRole = RoleManagement.WSTrustRole.valueOf(value);
         }

         ComponentManagerClient cmClient = new ComponentManagerClient(cmUri, trustStore, null);
         // Waiting only happens when more than one attempt is configured. With attempts = 1,
         // lookupSso gets a single try. The cmclient appender threshold is raised to INFO first.
         if (attempts > 1) {
            AppenderSkeleton appender = (AppenderSkeleton)Logger.getLogger(ComponentManagerClient.class).getAppender("cmclient");
            if (appender != null)
               appender.setThreshold(Priority.INFO);            
            cmClient.waitForStart(attempts, retryIntervalSecs);
         }
         // Uses the same attempts and interval as the start wait; a null result means SSO is not
         // registered.
         ServiceInfo ssoInfo = cmClient.lookupSso(false, attempts, retryIntervalSecs);
         if (ssoInfo == null) {
            System.err.println("Error: SSO is not registered in CM");
            System.exit(1);
         }
         SsoClient ssoClient = new SsoClient(ssoInfo);
         ssoClient.loginUsingPassword(adminUserName, adminPassword);
         
         AdminClient adminClient = ssoClient.createAdminClient();
         // try to delete a local principal of that name and then create the solution
         try {
            // Deleting first lets the tool be rerun with the same name; the existing principal is
            // removed before creation is tried.
            adminClient.getPrincipalManagement().deleteLocalPrincipal(name);
         } catch (InvalidPrincipalException any) {
            // ignore if there wasn't one
         }
         final PrincipalId id = adminClient.getPrincipalManagement().createLocalSolutionUser(name, 
            new SolutionDetails(cert, description));
         
         String solutionSsoGrps = CliUtil.getProp("solutionUser.ssoGroups", null);
         if (solutionSsoGrps != null) {
            // Group names are split on '&' and trimmed, so "A & B" yields "A" and "B".
            // String.split drops trailing empty pieces, so "A&" yields only "A".
            String[] solutionGroups = solutionSsoGrps.split("&");
            for (String ssoGrp : solutionGroups) {
               ssoGrp = ssoGrp.trim();
               try {
                  adminClient.getPrincipalManagement()
                        .addUserToLocalGroup(id, ssoGrp);
               } catch (Exception ex) {
                  System.err.println(String.format(
                        "Failed to add solution user %s to group %s", id, ssoGrp));
                  // Rethrowing ends the run through the outer catch with status 1. The user and
                  // any groups already added stay in place.
                  throw ex;
               }
               // Printed only after addUserToLocalGroup has returned.
               System.out.println(String.format(
                     "Adding solution user %s to group %s", id, ssoGrp));
            }
         }
         
         // A false return from setRole is only a warning; the exit status stays 0. Status messages
         // go to stderr, leaving stdout for group lines and the final name@domain.
         if (role != null) {
            RoleManagement roleManagement = adminClient.getRoleManagement();
            if (roleManagement.setRole(id, role)) {
               System.err.println(String.format("Assigned role %s to %s@%s", role, id.getName(), id.getDomain()));
            } else {
               System.err.println(String.format("Warning: Failed to assign role %s to %s@%s", role, id.getName(), id.getDomain()));
            }
         }
         
         if (wsTrustRole != null) {
            RoleManagement roleManagement = adminClient.getRoleManagement();
            if (roleManagement.grantWSTrustRole(id, wsTrustRole)) {
               System.err.println(String.format("Assigned WS-Trust role %s to %s@%s", wsTrustRole, id.getName(), id.getDomain()));
            } else {
               System.err.println(String.format("Warning: Failed to assign WS-Trust role %s to %s@%s", wsTrustRole, id.getName(), id.getDomain()));
            }
         }
         
         // Last stdout line, the created principal as name@domain, for callers that capture the
         // output.
         System.out.println(String.format("%s@%s", id.getName(), id.getDomain()));
         System.exit(0);
      } catch (Exception e) {
         // Any failure from the steps above, including a rethrown group error or an invalid role
         // name, ends here with status 1.
         System.err.println(String.format("Failed to create solution user: %s", e.getMessage()));
         e.printStackTrace(System.err);
         System.exit(1);
      }
   }
}
