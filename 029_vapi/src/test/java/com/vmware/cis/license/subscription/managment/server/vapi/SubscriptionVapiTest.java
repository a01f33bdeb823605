/*
 * All tests reach the licence server through one VapiHttpClient at its vAPI URI, which start
 * creates once. Calls go either through binding stubs made by stub, with or without a security
 * context, or through AssignmentClient. That hand-built Stub invokes the assignment methods and
 * polls com.vmware.cis.tasks with raw StructValues. The session helper exchanges a user's SAML
 * token for a session id: ADMIN calls are expected to succeed and USER calls to be refused. Tests
 * that change shared server state undo it before ending: a registered management server is
 * unregistered in finally, and created usage records are batch-deleted.
 */
package com.vmware.cis.license.subscription.managment.server.vapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.Session;
import com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture;
import com.vmware.cis.license.embedded.server.core.management.impl.SystemManagerImpl;
import com.vmware.cis.license.server.core.LicenseServer;
import com.vmware.cis.license.subscription.AssignmentDefinitions;
import com.vmware.cis.license.subscription.AssignmentTypes;
import com.vmware.cis.license.subscription.Usage;
import com.vmware.cis.license.subscription.UsageTypes;
import com.vmware.cis.license.subscription.managment.server.core.deployment.DeploymentClient;
import com.vmware.cis.license.subscription.managment.server.core.usage.UsageRecord;
import com.vmware.cis.license.subscription.managment.server.core.usage.UsageRecordsStore;
import com.vmware.cis.license.subscription.managment.server.vapi.session.SessionCreationException;
import com.vmware.cis.license.subscription.managment.server.vapi.session.VapiSessionManager;
import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.bindings.StubFactory;
import com.vmware.vapi.bindings.client.InvocationConfig;
import com.vmware.vapi.bindings.type.OpaqueType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.cis.authn.SecurityContextFactory;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.StructValueBuilder;
import com.vmware.vapi.internal.bindings.Stub;
import com.vmware.vapi.standin.VapiHttpClient;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vapi.std.errors.Unauthenticated;
import com.vmware.vapi.std.errors.Unauthorized;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The vAPI subscription service of the started licence service, called over the vAPI
 * stand-in: sessions by SAML token, assignment get/update/delete (their task outcomes read through
 * com.vmware.cis.tasks), usage list/batchDelete, and the refusal of unauthenticated and
 * unprivileged callers.
 */
class SubscriptionVapiTest {
   /**
    * User whose SAML token the server accepts for admin calls; its session reports a user name
    * starting with admin@.
    */
   private static final String ADMIN = "admin";
   /** Not in the licence service admin group. */
   private static final String USER = "user";

   /**
    * Shared by every test: the server and client are created once per class in start.
    */
   private static LicenseServer server;
   private static VapiHttpClient client;

   @BeforeAll
   static void start() throws Exception {
      server = LicenseServer.get();
      client = new VapiHttpClient(server.vapiUri());
   }

   @Test
   void sessionCreateGetDelete() throws Exception {
      // Session stub without a security context. Here the SAML or session context travels per call
      // in an InvocationConfig instead.
      Session sessions = stub(Session.class, null);
      char[] id = sessions.create(config(SecurityContextFactory.createSamlSecurityContext(server.token(ADMIN), null)));
      InvocationConfig inSession = config(SecurityContextFactory.createSessionSecurityContext(id));
      // The user name carries a suffix after @, so only the prefix is compared.
      assertTrue(sessions.get(inSession).getUser().startsWith(ADMIN + "@"));
      sessions.delete(inSession);
      // After delete, the same session id is refused.
      assertThrows(Unauthenticated.class, () -> sessions.get(inSession));
      // a session can only be opened by a SAML token
      assertThrows(Unauthenticated.class, () -> sessions.create(config(null)));
   }

   @Test
   void sessionLimitAndInactivity() throws Exception {
      // At most 1 open session, expiring after 300 of inactivity. Since the 400 ms sleep below is
      // enough to expire it, the limit is in milliseconds.
      VapiSessionManager manager = new VapiSessionManager(1, 300);
      String first = manager.create(server.token(ADMIN)).getId();
      // A second create while the first session is still live exceeds the limit of 1.
      assertThrows(SessionCreationException.class, () -> manager.create(server.token(ADMIN)));
      // 400 ms is past the 300 ms inactivity limit.
      Thread.sleep(400);
      // the inactive session has expired: it is gone, and its place is free again
      assertNull(manager.get(first));
      assertNotNull(manager.get(manager.create(server.token(ADMIN)).getId()));
   }

   @Test
   void unauthenticatedAndUnprivilegedCallersAreRefused() throws Exception {
      // No security context gives Unauthenticated, while a valid session of a non-admin user gives
      // Unauthorized, on both the usage and assignment services.
      assertThrows(Unauthenticated.class, () -> stub(Usage.class, null).list());
      assertThrows(Unauthorized.class, () -> stub(Usage.class, session(USER)).list());
      assertThrows(Unauthorized.class, () -> new AssignmentClient(session(USER)).get());
   }

   @Test
   void assignmentGetUpdateDelete() throws Exception {
      AssignmentClient assignment = new AssignmentClient(session(ADMIN));
      // nothing is subscribed
      assertThrows(NotFound.class, assignment::get);
      // a configuration not signed by the key PayloadExtractor holds is refused by the task
      AssignmentTypes.UpdateSpec spec = new AssignmentTypes.UpdateSpec();
      spec.setEntitlementConfiguration("eyJhbGciOiJSUzI1NiJ9.eyJ4IjoxfQ.c2ln");
      // update returns a task id at once; the refusal shows only in the ended task's status and
      // error fields.
      StructValue update = assignment.awaitTask(assignment.task("update", spec));
      // The third argument supplies the whole task info as the failure message, built only when
      // the assertion fails.
      assertEquals("FAILED", update.getField("status").toString(), update::toString);
      assertTrue(update.getField("error").toString().contains("error.invalid_entitlement_configuration"), update::toString);
      // deleting runs as a task too; it unsubscribes the management server asset of this node
      String nodeId = server.context().getBean(DeploymentClient.class).getNodeId();
      SystemManagerImpl systemManager = server.context().getBean(SystemManagerImpl.class);
      URI vc = SystemManagerFixture.registerVc(systemManager, "vc-j57", nodeId);
      try {
         StructValue delete = assignment.awaitTask(assignment.task("delete", null));
         assertEquals("SUCCEEDED", delete.getField("status").toString(), delete::toString);
      } finally {
         systemManager.unregisterAssets(new URI[] { vc });
      }
   }

   @Test
   void usageListAndBatchDelete() throws Exception {
      UsageRecordsStore store = server.context().getBean("usageRecordsStore", UsageRecordsStore.class);
      // Created directly in the store, so list must show it without any collection run.
      UsageRecord record = store.create("{\"usage\":1}", "instance-1", Collections.<String, Object>emptyMap());
      Usage usage = stub(Usage.class, session(ADMIN));
      List<UsageTypes.Summary> summaries = usage.list();
      assertTrue(summaries.stream().anyMatch(s -> s.getUsageRecord().equals(record.getId())), summaries::toString);
      usage.batchDelete(Collections.singletonList(record.getId()));
      // After batchDelete the record is gone from list; this also removes it from the shared
      // store.
      assertTrue(usage.list().stream().noneMatch(s -> s.getUsageRecord().equals(record.getId())));
   }

   /**
    * Opens a new session for user from that user's SAML token and returns the session security
    * context that later stubs send in place of the token.
    */
   private static ExecutionContext.SecurityContext session(String user) throws Exception {
      char[] id = stub(Session.class, null)
            .create(config(SecurityContextFactory.createSamlSecurityContext(server.token(user), null)));
      return SecurityContextFactory.createSessionSecurityContext(id);
   }

   /**
    * With a null context the stub gets a default StubConfiguration, which the refusal test uses to
    * call without credentials.
    */
   private static <T extends Service> T stub(Class<T> iface, ExecutionContext.SecurityContext ctx) {
      return new StubFactory(client).createStub(iface, ctx != null ? new StubConfiguration(ctx) : new StubConfiguration());
   }

   /**
    * Wraps a security context as per-call invocation config; the other ExecutionContext parts are
    * left null.
    */
   private static InvocationConfig config(ExecutionContext.SecurityContext ctx) {
      return new InvocationConfig(new ExecutionContext(null, ctx, null));
   }

   /** Client of the assignment service (027 has its skeleton only): get, and update/delete as tasks. */
   private static final class AssignmentClient extends Stub {
      /**
       * Input type of com.vmware.cis.tasks get: a single string field named task. It is declared
       * by hand here because the tasks service is called through raw StructValues.
       */
      private static final StructType TASKS_GET_INPUT = new StructType("operation-input",
            Collections.<String, Type>singletonMap("task", new StringType()), null, null, false, null, null);

      AssignmentClient(ExecutionContext.SecurityContext ctx) {
         // Interface id of the assignment service, called through the shared client with the given
         // caller's context.
         super(client, new InterfaceIdentifier("com.vmware.cis.license.subscription.assignment"), new StubConfiguration(ctx));
      }

      /**
       * Uses the generated assignment definitions for input and output, so the result converts to
       * AssignmentTypes.Info. The tests expect NotFound and Unauthorized from this call as typed
       * exceptions.
       */
      AssignmentTypes.Info get() {
         return invokeMethod(new MethodIdentifier(ifaceId, "get"),
               new StructValueBuilder(AssignmentDefinitions.__getInput, converter), AssignmentDefinitions.__getInput,
               AssignmentDefinitions.__getOutput, Collections.<Type>emptyList(), null);
      }

      /**
       * A non-null spec selects the update input type and is added as field spec; a null spec
       * selects the delete input, which has no fields. The operation name is passed separately, so
       * it must match that choice. The output is read as a string, the task id that awaitTask
       * takes.
       */
      String task(String operation, AssignmentTypes.UpdateSpec spec) {
         StructValueBuilder input = new StructValueBuilder(spec != null ? AssignmentDefinitions.__updateInput
               : AssignmentDefinitions.__deleteInput, converter);
         if (spec != null) {
            input.addStructField("spec", spec);
         }
         return invokeMethod(new MethodIdentifier(ifaceId, operation), input, null, new StringType(),
               Collections.<Type>emptyList(), null);
      }

      /** The task's information from com.vmware.cis.tasks once the task has ended. */
      StructValue awaitTask(String taskId) throws InterruptedException {
         // Built once and reused for every poll.
         StructValueBuilder input = new StructValueBuilder(TASKS_GET_INPUT, converter);
         input.addStructField("task", taskId);
         // Up to 300 polls at 100 ms, about 30 s. Any status other than RUNNING counts as ended,
         // such as the FAILED and SUCCEEDED statuses the tests check. The output is opaque, so the
         // raw StructValue of the task info is returned.
         for (int i = 0; i < 300; i++) {
            StructValue info = invokeMethod(new MethodIdentifier(new InterfaceIdentifier("com.vmware.cis.tasks"), "get"),
                  input, TASKS_GET_INPUT, new OpaqueType(), Collections.<Type>emptyList(), null);
            if (!"RUNNING".equals(info.getField("status").toString())) {
               return info;
            }
            Thread.sleep(100);
         }
         // Reached only when every poll still saw RUNNING.
         throw new AssertionError("Task " + taskId + " did not end");
      }
   }
}
