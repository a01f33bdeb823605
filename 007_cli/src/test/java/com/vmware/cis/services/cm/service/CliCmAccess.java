package com.vmware.cis.services.cm.service;

import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.vim.sso.server.SsoServer;

import java.net.URI;
import java.nio.file.Path;

/** The started component manager (033's test fixture) for the tool tests of 007. */
public final class CliCmAccess {
   private CliCmAccess() {
   }

   public static URI vmomiUri() throws Exception {
      return CmServer.get().vmomiUri();
   }

   /** The VECS directory (TRUSTED_ROOTS.p12 holds the SSO certificate, cm.p12 the CM key). */
   public static Path vecsDir() throws Exception {
      return CmServer.get().dir;
   }

   public static SsoServer sso() throws Exception {
      return CmServer.get().standIns.getSsoServer();
   }

   public static ComponentManagerClient client(String user) throws Exception {
      return CmServer.get().client(user);
   }

   public static String password() {
      return CmServer.PASSWORD;
   }
}
