/*
 * Checks access control of the running licence server through vmomi clients built by vmomiClient
 * with no user, an ordinary user and an administrator, and through HTTP Basic requests to /mob.
 * The server is shared through LicenseServer.get in BeforeAll and is not stopped here.
 */
package com.vmware.cis.license.server.common.vmomi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.license.server.core.LicenseServer;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.client.Client;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The vmomi server of the started licence service (license-common.xml): calls need a session logged
 * in by SSO token, the legacy licence API needs an administrator, the MOB takes SSO passwords.
 */
class LicenseServiceSecurityTest {

   private static LicenseServer _server;

   @BeforeAll
   static void start() throws Exception {
      _server = LicenseServer.get();
   }

   @Test
   void callsNeedTokenLoginAndLegacyCallsNeedAdministrator() throws Exception {
      // Without a user there is no session, so even the system time query is refused; the message
      // is passed as the failure text so a mismatch shows it.
      SecurityError refused = assertThrows(SecurityError.class, () -> LicenseServer.systemService(_server.vmomiClient(null)).querySystemTime());
      assertTrue(refused.getMessage().contains("Missing session auth data"), refused.getMessage());
      assertNotNull(LicenseServer.systemService(_server.vmomiClient("user")).querySystemTime());

      // An ordinary logged-in user may call the system service but not the license manager, which
      // needs admin rights.
      SecurityError notAdmin = assertThrows(SecurityError.class, () -> licenseManager(_server.vmomiClient("user")).getLicenses());
      assertTrue(notAdmin.getMessage().contains("admin rights"), notAdmin.getMessage());
      assertNotNull(licenseManager(_server.vmomiClient("admin")).getLicenses());
   }

   @Test
   void mobLoginTakesSsoUserAndPassword() throws Exception {
      // A request with no Authorization header and one with a wrong password both get 401.
      assertEquals(401, mob(null).getResponseCode());
      assertEquals(401, mob("admin:wrong").getResponseCode());
      HttpURLConnection admin = mob("admin:" + LicenseServer.PASSWORD);
      assertEquals(200, admin.getResponseCode());
      String page = read(admin.getInputStream());
      assertTrue(page.contains("cis.license.management.SystemManagementService"), page);
   }

   private static LicenseManager licenseManager(Client client) {
      return LicenseServer.stub(client, LicenseManager.class, "LicenseManager", "LicenseManager");
   }

   /**
    * Only prepares the connection; the request is sent on the first getResponseCode call. A null
    * argument leaves the Authorization header out.
    */
   private static HttpURLConnection mob(String userPassword) throws Exception {
      HttpURLConnection connection = (HttpURLConnection) _server.httpUri("/mob").toURL().openConnection();
      if (userPassword != null) {
         connection.setRequestProperty("Authorization",
               "Basic " + Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8)));
      }
      return connection;
   }

   private static String read(InputStream in) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      // The page bytes are decoded as UTF-8 before searching for the service name.
      return out.toString("UTF-8");
   }
}
