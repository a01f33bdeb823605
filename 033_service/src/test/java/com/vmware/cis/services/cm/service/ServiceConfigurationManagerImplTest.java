/*
 * Drives the ServiceConfigurationManager against a registered service whose SERVICE_CONFIG_REQUEST
 * endpoint is a local HTTP server. First, definitions for resource "main" are stored: an Integer
 * "port" and a Boolean "enabled". Then the configuration is read, which goes to the endpoint and
 * returns port=8080. Finally an update is validated against the definitions. setDefinitions must
 * finish before validate, since the checks use the stored types. Cleanup unregisters the service
 * and stops the endpoint.
 */
package com.vmware.cis.services.cm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpServer;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.cis.service.common.jaxb.serviceconfig.KeyValue;
import com.vmware.cis.service.common.jaxb.serviceconfig.ResourceRequest;
import com.vmware.cis.service.common.jaxb.serviceconfig.ResourceResult;
import com.vmware.cis.service.common.jaxb.serviceconfig.ServiceConfigRequest;
import com.vmware.cis.service.common.jaxb.serviceconfig.ServiceConfigResponse;
import com.vmware.cis.services.common.util.JaxbUtil;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.scm.Configuration;
import com.vmware.vim.binding.cis.cm.scm.ConfigurationDefinition;
import com.vmware.vim.binding.cis.cm.scm.Parameter;
import com.vmware.vim.binding.cis.cm.scm.ServiceConfigurationManager;
import com.vmware.vim.binding.cis.cm.scm.response.UpdateResponse;
import com.vmware.vim.binding.cis.metadata.PropertyDescriptor;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl;
import com.vmware.vim.binding.impl.cis.cm.scm.ConfigurationDefinitionImpl;
import com.vmware.vim.binding.impl.cis.cm.scm.ConfigurationUpdateImpl;
import com.vmware.vim.binding.impl.cis.cm.scm.ParameterImpl;
import com.vmware.vim.binding.impl.cis.metadata.PropertyDescriptorImpl;
import com.vmware.vim.binding.impl.cis.metadata.TypeDescriptorImpl;
import com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl;

import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Service configuration (ServiceConfigurationManagerImpl): definitions kept in the registry,
 * configuration read from the service's serviceconfig endpoint, updates checked against the
 * definitions before they are sent.
 */
class ServiceConfigurationManagerImplTest {

   /** A service's serviceconfig endpoint holding port=8080 in each resource. */
   private static HttpServer configEndpoint() throws Exception {
      // Port 0 lets the system pick a free port; the test later reads the real one back through
      // getAddress to build the endpoint URL.
      HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
      server.createContext("/config", exchange -> {
         try {
            ServiceConfigRequest req = JaxbUtil.unmarshal(exchange.getRequestBody(),
                  ServiceConfigRequest.class, "serviceconfig.xsd");
            ServiceConfigResponse resp = new ServiceConfigResponse();
            resp.setSchemaVersion("1.0");
            // Answers each requested resource with one result under the same key, so a request for
            // "main" gets one "main" result.
            for (ResourceRequest r : req.getRequest()) {
               ResourceResult result = new ResourceResult();
               result.setResourceKey(r.getResourceKey());
               result.setSuccess(true);
               KeyValue kv = new KeyValue();
               // Names and values travel as UTF-8 bytes in the serviceconfig schema.
               kv.setName("port".getBytes(StandardCharsets.UTF_8));
               kv.setValue("8080".getBytes(StandardCharsets.UTF_8));
               result.getValues().add(kv);
               resp.getResponse().add(result);
            }
            StringWriter body = new StringWriter();
            JaxbUtil.marshal(body, resp, "serviceconfig.xsd");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
         } catch (Exception e) {
            // A request that fails to parse or marshal gets a 500 with no body, length -1.
            exchange.sendResponseHeaders(500, -1);
         }
         exchange.close();
      });
      server.start();
      return server;
   }

   @Test
   void definitionsConfigurationAndValidation() throws Exception {
      CmServer cm = CmServer.get();
      HttpServer endpoint = configEndpoint();
      ComponentManagerClient client = cm.client("admin");
      ServiceSpec spec = ServiceManagerImplTest.spec("configured", "1.0");
      spec.setServiceEndPoints(new ServiceEndPoint[] { new ServiceEndPointImpl(new String[0],
            URI.create("http://localhost:" + endpoint.getAddress().getPort() + "/config"),
            CommonEndPointType.SERVICE_CONFIG_REQUEST.endPointType(), null) });
      // The service must be registered before definitions can be attached to its id.
      String id = client.registerService(spec);
      try {
         ServiceConfigurationManager scm = client.getSubManager(ServiceConfigurationManager.class);
         // "port" is typed Integer, so a non-numeric value can be refused by validate.
         PropertyDescriptorImpl port = new PropertyDescriptorImpl();
         port.setName("port");
         TypeDescriptorImpl integer = new TypeDescriptorImpl();
         integer.setName("Integer");
         port.setType(integer);
         // The type named "main" groups both properties and becomes the metadata of the definition
         // keyed "main".
         TypeDescriptorImpl main = new TypeDescriptorImpl();
         main.setName("main");
         PropertyDescriptorImpl enabled = new PropertyDescriptorImpl();
         enabled.setName("enabled");
         TypeDescriptorImpl bool = new TypeDescriptorImpl();
         bool.setName("Boolean");
         enabled.setType(bool);
         main.setProperties(new PropertyDescriptor[] { port, enabled });
         ConfigurationDefinition def = new ConfigurationDefinitionImpl();
         def.setResourceKey("main");
         def.setMetadata(main);
         ClientFutureImpl<Void> set = new ClientFutureImpl<>();
         // Waiting on set ensures the definitions are stored before anything is validated against
         // them.
         scm.setDefinitions(id, new ConfigurationDefinition[] { def }, set);
         set.get();

         ClientFutureImpl<Configuration> config = new ClientFutureImpl<>();
         // This read is answered by the local endpoint, not by the stored definitions.
         scm.getConfiguration(id, "main", config);
         assertEquals("port", config.get().getParameters()[0].getName());
         // config.get() is called twice on the same completed future and returns the same
         // Configuration both times.
         assertEquals("8080", config.get().getParameters()[0].getValue());

         ConfigurationUpdateImpl update = new ConfigurationUpdateImpl();
         update.setResourceKey("main");
         // "eighty" is not an Integer; "TRUE" in capitals is the Boolean case the test expects to
         // pass.
         update.setUpdate(new Parameter[] { new ParameterImpl("port", "eighty"), new ParameterImpl("enabled", "TRUE") });
         ClientFutureImpl<UpdateResponse> checked = new ClientFutureImpl<>();
         // Validation only checks the update against the definitions and returns an
         // UpdateResponse, without applying anything.
         scm.validate(id, update, checked);
         assertFalse(checked.get().isSuccess());
         // Only the port is refused: a boolean is taken in any case
         assertEquals(1, checked.get().getErrors().length);
         // The one error names the rejected parameter, so callers can match errors to their
         // inputs.
         assertEquals("port", checked.get().getErrors()[0].getName());
      } finally {
         // Runs even when an assertion fails, so a later test does not find a leftover
         // "configured" service on the shared server.
         client.unregisterService(id);
         endpoint.stop(0);
      }
   }
}
