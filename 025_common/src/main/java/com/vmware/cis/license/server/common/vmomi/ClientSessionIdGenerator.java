package com.vmware.cis.license.server.common.vmomi;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.vim.vmomi.server.session.SessionIdGenerator;

import java.util.UUID;

/**
 * Generates a unique ID and allows user to inject one
 */
public class ClientSessionIdGenerator implements SessionIdGenerator {
   public String generateId(String clientSessionId) {
      if (!Util.isNullOrEmpty(clientSessionId)) {
         return clientSessionId;
      }
      return UUID.randomUUID().toString();
   }
}
