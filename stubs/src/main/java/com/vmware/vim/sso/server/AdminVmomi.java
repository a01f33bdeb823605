// Stand-in for the sign-in service admin service's vmomi endpoint: its service instance and configuration management service (outside code).
package com.vmware.vim.sso.server;

import com.sun.net.httpserver.HttpExchange;
import com.vmware.vim.binding.sso.admin.ConfigurationManagementService;
import com.vmware.vim.binding.sso.admin.ServiceContent;
import com.vmware.vim.binding.sso.admin.ServiceInstance;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.client.impl.SsoWire;
import com.vmware.vim.vmomi.core.impl.MethodCall;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves vmomi calls (requests of content type {@value MethodCall#CONTENT_TYPE}) at the admin
 * path: "SsoAdminServiceInstance" and its configuration management service, which hands out the
 * STS signing certificate (Base64 DER) to anonymous clients.
 */
final class AdminVmomi {
   private final AdapterServer _adapter = new AdapterServer();
   private final Session _session = new SessionManager().createSession();

   AdminVmomi(SsoServer server) {
      ManagedObjectReference cfgRef = new ManagedObjectReference(
            "SsoAdminConfigurationManagementService", "configurationManagementService");
      _adapter.registerManagedObject(new ServiceInstance() {
         @Override
         public ManagedObjectReference _getRef() {
            return new ManagedObjectReference("SsoAdminServiceInstance", "SsoAdminServiceInstance");
         }

         @Override
         public ServiceContent retrieveServiceContent() {
            // Only the configuration management service is set in this service content, and only
            // it and the service instance are registered, so the issuers and trusted certificate
            // calls are all this endpoint answers; the real admin service's content also refers to
            // principal, role and other management services.
            ServiceContent content = new ServiceContent();
            content.setConfigurationManagementService(cfgRef);
            return content;
         }
      });
      _adapter.registerManagedObject(new ConfigurationManagementService() {
         @Override
         public ManagedObjectReference _getRef() {
            return cfgRef;
         }

         @Override
         public String[] getIssuersCertificates() {
            return new String[] { SsoWire.encodeCertificate(server.getSigningCertificate()) };
         }

         @Override
         public String[] getTrustedCertificates() {
            return getIssuersCertificates();
         }
      });
   }

   static boolean isVmomi(HttpExchange exchange) {
      return MethodCall.CONTENT_TYPE.equals(exchange.getRequestHeaders().getFirst("Content-Type"));
   }

   void handle(HttpExchange exchange) throws IOException {
      try {
         byte[] body;
         try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
         }
         byte[] answer;
         int status = 200;
         try {
            MethodCall call = (MethodCall) MethodCall.fromBytes(body);
            Request request = new Request(exchange.getRequestURI().getPath(), call.requestContext,
                  call.samlToken, body, null);
            answer = MethodCall.toBytes(_adapter.invoke(call, request, _session));
         } catch (ClassNotFoundException | ClassCastException e) {
            status = 400;
            answer = ("Unreadable vmomi request: " + e).getBytes("UTF-8");
         }
         exchange.getResponseHeaders().set("Content-Type", MethodCall.CONTENT_TYPE);
         exchange.sendResponseHeaders(status, answer.length);
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
         }
      } finally {
         exchange.close();
      }
   }
}
