/*
 * Checks that the local site and its default group look the same through the vmomi SiteManager and
 * through vAPI for one user, and that this user's session is refused a site delete.
 */
package com.vmware.cis.services.cm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.component.LDU;
import com.vmware.cis.component.Site;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.std.errors.Unauthorized;
import com.vmware.vim.binding.cis.cm.site.Folder;
import com.vmware.vim.binding.cis.cm.site.SiteManager;
import com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl;

import org.junit.jupiter.api.Test;

/** Sites and groups (LDUs) through vmomi (SiteManagerImpl) and vAPI (SiteProviderImpl, LDUProviderImpl). */
class SiteManagerImplTest {

   @Test
   void localSiteAndGroupThroughVmomiAndVapi() throws Exception {
      CmServer cm = CmServer.get();
      SiteManager sites = cm.client("user").getSubManager(SiteManager.class);
      // The future receives the result of retrieveLocalGroup, and each ldu.get() waits for it and
      // returns that same folder.
      ClientFutureImpl<Folder> ldu = new ClientFutureImpl<>();
      sites.retrieveLocalGroup(ldu);
      assertEquals("default-ldu", ldu.get().getId());
      assertEquals("site-1", ldu.get().getParentId());

      ExecutionContext.SecurityContext session = cm.vapiSession("user");
      // get(0) needs the site list to be non-empty; an empty list fails here with an index error
      // rather than an assertion message.
      assertEquals("site-1", cm.vapi(Site.class, session).list().get(0).getId());
      assertEquals("site-1", cm.vapi(LDU.class, session).get("default-ldu").getSiteId());
      // Deleting a site needs ComponentManager.Administrator (cm-privileges.ini)
      assertThrows(Unauthorized.class, () -> cm.vapi(Site.class, session).delete("site-1"));
   }
}
