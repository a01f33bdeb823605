/*
 * Checks that starting a registered service through the vAPI Control provider reaches the control
 * agent of that service's host. An in-process HTTP server plays the agent: it records the action
 * and script name of each servicecontrol request and answers with exit code 0. The agent is
 * registered with a SERVICE_CONTROL_REQUEST endpoint pointing at that server. The controlled
 * service names the agent's returned id as its host and carries the script path. The finally block
 * unregisters both entries and stops the agent, because the shared CmServer keeps running across
 * tests.
 */
package com.vmware.cis.services.cm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.cis.component.service.Control;
import com.vmware.cis.service.common.jaxb.servicecontrol.ServiceControlRequest;
import com.vmware.cis.service.common.jaxb.servicecontrol.ServiceControlResponse;
import com.vmware.cis.services.common.util.JaxbUtil;
import com.vmware.vapi.std.errors.Unauthorized;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl;

import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Service control (ControlProviderImpl): a servicecontrol request to the host's control agent. */
class ControlProviderImplTest {

   @Test
   void startRunsControlScriptThroughAgentOfHost() throws Exception {
      CmServer cm = CmServer.get();
      List<String> received = new ArrayList<>();
      // Binding to port 0 lets the system choose a free port; the real port is read back through
      // getAddress when the endpoint URL is built.
      HttpServer agent = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
      agent.createContext("/control", exchange -> {
         try {
            ServiceControlRequest req = JaxbUtil.unmarshal(exchange.getRequestBody(),
                  ServiceControlRequest.class, "servicecontrol.xsd");
            // Stores one line per request in the form "ACTION SCRIPT", for example "START
            // /usr/lib/controlled/ctl", which is the exact string the assertion after start
            // compares against.
            received.add(req.getAction().getId() + " " + req.getScriptName());
            ServiceControlResponse resp = new ServiceControlResponse();
            resp.setSchemaVersion("1.0");
            resp.setExitCode(0);
            StringWriter body = new StringWriter();
            JaxbUtil.marshal(body, resp, "servicecontrol.xsd");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
         } catch (Exception e) {
            // Any parse or marshal failure is answered with a bare 500 and no body, length -1, so
            // the CM receives an error status instead of a partial XML reply.
            exchange.sendResponseHeaders(500, -1);
         }
         exchange.close();
      });
      agent.start();
      ComponentManagerClient client = cm.client("admin");
      // The control agent of the host is the service registered under the host id
      ServiceSpec agentSpec = ServiceManagerImplTest.spec("sca", "1.0");
      agentSpec.setServiceEndPoints(new ServiceEndPoint[] { new ServiceEndPointImpl(new String[0],
            URI.create("http://localhost:" + agent.getAddress().getPort() + "/control"),
            CommonEndPointType.SERVICE_CONTROL_REQUEST.endPointType(), null) });
      // The returned id, not the "host-1" passed in, is what the controlled service must name as
      // its host.
      String hostId = client.registerService("host-1", agentSpec);
      ServiceSpec spec = ServiceManagerImplTest.spec("controlled", "1.0");
      spec.setHostId(hostId);
      spec.setControlScriptPath("/usr/lib/controlled/ctl");
      String id = client.registerService(spec);
      try {
         // The session is opened by a holder-of-key token of "admin", who is in
         // ComponentManager.Administrators.
         cm.vapi(Control.class, cm.vapiSession("admin")).start(id);
         assertEquals("START /usr/lib/controlled/ctl", received.get(0));
         // "user" belongs to no administrator group, so the vAPI stop call must fail with
         // Unauthorized.
         assertThrows(Unauthorized.class, () -> cm.vapi(Control.class, cm.vapiSession("user")).stop(id));
      } finally {
         client.unregisterService(id);
         client.unregisterService(hostId);
         agent.stop(0);
      }
   }
}
