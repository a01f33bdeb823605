package com.vmware.cis.services.cm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.vim.binding.cis.cm.fault.InvalidLoginFault;
import com.vmware.vim.binding.vmodl.fault.SecurityError;

import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

/** Login by SSO token and logout at the started component manager. */
class ComponentManagerImplTest {

   @Test
   void loginByTokenThenLogout() throws Exception {
      CmServer cm = CmServer.get();
      ComponentManagerClient client = cm.client("admin");
      // A logged-in administrator may unregister; the unknown id is reported, not refused
      assertEquals(ComponentManagerClient.getComponentManagerFaultCode(
            assertThrows(ExecutionException.class, () -> client.unregisterService("no-such-service"))),
            com.vmware.cis.cm.common.ComponentManagerFaultErrorCode.OBJECT_NOT_FOUND.errorCode());
      client.logout();
      assertThrows(Exception.class, () -> client.unregisterService("no-such-service"));
   }
}
