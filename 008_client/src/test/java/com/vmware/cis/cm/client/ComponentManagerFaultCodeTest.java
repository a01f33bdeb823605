/*
 * Checks the client's static fault helpers. They find a ComponentManagerFault anywhere in an
 * exception's cause chain and map its numeric code to ComponentManagerFaultErrorCode. The code is
 * -1 when no fault is found, and the type is null when there is no fault or the code is not in the
 * enum.
 */
package com.vmware.cis.cm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vmware.cis.cm.common.ComponentManagerFaultErrorCode;
import com.vmware.vim.binding.cis.cm.fault.ComponentManagerFault;

import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

class ComponentManagerFaultCodeTest {

   @Test
   void faultTypeIsFoundInCauseChainAndNullOtherwise() {
      ComponentManagerFault fault = new ComponentManagerFault(
            ComponentManagerFaultErrorCode.ID_NOT_UNIQUE.errorCode(), "duplicate");
      // The fault sits two levels down, under an ExecutionException and a RuntimeException, so the
      // helpers must walk the causes rather than check only the top exception.
      Exception wrapped = new ExecutionException(new RuntimeException(fault));

      assertEquals(ComponentManagerFaultErrorCode.ID_NOT_UNIQUE,
            ComponentManagerClient.getComponentManagerFaultType(wrapped));
      assertEquals(-1, ComponentManagerClient.getComponentManagerFaultCode(new ExecutionException(
            new IllegalStateException("no fault"))));
      assertNull(ComponentManagerClient.getComponentManagerFaultType(new Exception("no fault")));
      // A code the enum does not know gives no type.
      assertNull(ComponentManagerClient.getComponentManagerFaultType(
            new ComponentManagerFault(99, "unknown code")));
   }
}
