package com.vmware.cis.services.cm.service;

import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.vim.sso.server.SsoServer;

import java.net.URI;

/** The started component manager (033's test fixture) for the linked mode tests of 031. */
public final class LinkedModeCmAccess {
   private LinkedModeCmAccess() {
   }

   public static URI vmomiUri() throws Exception {
      return CmServer.get().vmomiUri();
   }

   public static SsoServer sso() throws Exception {
      return CmServer.get().standIns.getSsoServer();
   }

   /** A CM client logged in as this SSO user (password {@link #password()}). */
   public static ComponentManagerClient client(String user) throws Exception {
      return CmServer.get().client(user);
   }

   public static String password() {
      return CmServer.PASSWORD;
   }
}
