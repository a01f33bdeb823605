/*
 * Checks how ISBodyHandlerImpl routes a decoded request. An adapter server holds the
 * AuthorizationService and AuthorizationServiceInternal objects, and the handler's map sends the
 * AuthorizationServiceInternal type to its own step. The other type goes to the step passed into
 * handleBody. Both steps record step and method in a shared list, so one assertion checks which
 * step ran and in what order, and a call on an unregistered id must throw ManagedObjectNotFound.
 */
package com.vmware.vim.vlsiextensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthorizationServiceInternal;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.inventoryservice.standin.AuthorizationServiceInternalMo;
import com.vmware.vim.inventoryservice.standin.AuthorizationServiceMo;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.DeserializedRequest;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ISBodyHandlerImplTest {

   @Test
   void mappedTypeGoesToItsStepOthersToTheCallersStep() throws Exception {
      AdapterServer adapter = new AdapterServer("guid");
      adapter.registerManagedObject(new AuthorizationServiceMo("guid", null, null));
      adapter.registerManagedObject(new AuthorizationServiceInternalMo("guid", null, null));
      List<String> ran = new ArrayList<>();
      ChainedProcessingStep<Activation, Activation> internalStep = a -> {
         ran.add("internal:" + a.getMethod().getName());
         return a;
      };
      ChainedProcessingStep<Activation, Activation> defaultStep = a -> {
         ran.add("default:" + a.getMethod().getName());
         return a;
      };
      // The map is keyed by the managed object type name. The other constructor arguments are
      // null, as the paths tested here run without them.
      ISBodyHandlerImpl handler = new ISBodyHandlerImpl(null, adapter, null,
            Collections.singletonMap("AuthorizationServiceInternal", internalStep));

      // The mapped type runs internalStep in place of defaultStep, and the last argument passes
      // each activation on unchanged.
      handler.handleBody(request("AuthorizationServiceInternal", "authorizationServiceInternal",
            AuthorizationServiceInternal.class, "waitForNextUpdate"), null, null, null,
            defaultStep, a -> a);
      handler.handleBody(request("AuthorizationService", "authorizationService",
            AuthorizationService.class, "getRoles"), null, null, null, defaultStep, a -> a);
      // The exact list proves each call ran exactly one step, in call order.
      assertEquals(List.of("internal:waitForNextUpdate", "default:getRoles"), ran);

      // The object id other is not registered, so handleBody throws the fault itself instead of
      // running a step.
      assertThrows(ManagedObjectNotFound.class, () -> handler.handleBody(
            request("AuthorizationService", "other", AuthorizationService.class, "getRoles"),
            null, null, null, defaultStep, a -> a));
   }

   private static DeserializedRequest request(String type, String id, Class<?> binding,
         String method) throws Exception {
      // getMethods also returns inherited public methods, and the first one with the name is used.
      // If overloads share a name, getMethods does not fix which comes first.
      for (java.lang.reflect.Method m : binding.getMethods()) {
         if (m.getName().equals(method)) {
            return new DeserializedRequest(new ManagedObjectReference(type, id),
                  new ManagedMethod(m, null), new Object[0]);
         }
      }
      // No public method of the binding has that name.
      throw new NoSuchMethodException(method);
   }
}
