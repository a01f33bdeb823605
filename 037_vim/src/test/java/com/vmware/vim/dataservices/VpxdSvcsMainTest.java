/*
 * Starts the data service through VpxdSvcsMain.main on a port found free at runtime and checks it
 * end to end over HTTP. The Tomcat executor must exist, a privilege added through an
 * AuthorizationService client stub must then be listed by getPrivileges, and a call addressed to
 * an unknown object id must fail. The port is chosen and published as a system property before
 * main runs, and the property is removed once main returns or throws.
 */
package com.vmware.vim.dataservices;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.version.version3;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.net.ServerSocket;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

class VpxdSvcsMainTest {

   @Test
   void startedServiceServesTheAuthorizationService() throws Exception {
      int port;
      // Binding port 0 lets the operating system pick a free port, and the socket is closed at
      // once so the service can bind that port itself.
      try (ServerSocket s = new ServerSocket(0)) {
         port = s.getLocalPort();
      }
      System.setProperty("dataservice.port", String.valueOf(port));
      try {
         // main returns with the service still running, since the calls below reach it over the
         // network.
         VpxdSvcsMain.main(new String[] { "dataservice.xml" });
      } finally {
         System.clearProperty("dataservice.port");
      }
      assertNotNull(DataService.getTomcatThreadExecutor());

      Client client = Client.Factory.createClient(
            URI.create("http://localhost:" + port + "/invsvc/vmomi/sdk/"), version3.class,
            HttpClientConfiguration.Factory.newInstance());
      AuthorizationService authz = client.createStub(AuthorizationService.class,
            new ManagedObjectReference("AuthorizationService", "authorizationService"));
      BlockingFuture<Privilege> added = new BlockingFuture<>();
      authz.addOrUpdatePrivilege("Test.Run", "Run tests", "Test", false, added);
      // get blocks until the server replies, so the privilege is stored before it is read back.
      added.get();
      BlockingFuture<Privilege[]> all = new BlockingFuture<>();
      authz.getPrivileges(all);
      assertTrue(Arrays.stream(all.get()).anyMatch(p -> "Test.Run".equals(p.getId())));

      // the body handler (ISBodyHandlerImpl) answers a call to an object the server does not hold
      BlockingFuture<Privilege[]> none = new BlockingFuture<>();
      client.createStub(AuthorizationService.class,
            new ManagedObjectReference("AuthorizationService", "other")).getPrivileges(none);
      // A server-side fault reaches the caller as the cause of the ExecutionException that
      // BlockingFuture.get throws.
      assertInstanceOf(ManagedObjectNotFound.class,
            assertThrows(ExecutionException.class, none::get).getCause());
   }
}
