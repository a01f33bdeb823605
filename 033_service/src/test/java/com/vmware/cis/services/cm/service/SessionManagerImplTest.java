package com.vmware.cis.services.cm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.component.Site;
import com.vmware.cis.component.SessionManager;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.std.errors.Unauthorized;

import org.junit.jupiter.api.Test;

/**
 * vAPI sessions (auth.SessionManagerImpl) and the privilege checks of the INI file
 * (AuthorizationFilter, CmPermissionValidator).
 */
class SessionManagerImplTest {

   @Test
   void sessionGrantsReadUntilLogout() throws Exception {
      CmServer cm = CmServer.get();
      // Without a login a System.Read operation is refused
      assertThrows(Unauthorized.class, () -> cm.vapi(Site.class, null).list());

      ExecutionContext.SecurityContext session = cm.vapiSession("user");
      cm.vapi(SessionManager.class, session).keepAlive();
      assertEquals(1, cm.vapi(Site.class, session).list().size());

      cm.vapi(SessionManager.class, session).logout();
      assertThrows(RuntimeException.class, () -> cm.vapi(Site.class, session).list());
   }
}
