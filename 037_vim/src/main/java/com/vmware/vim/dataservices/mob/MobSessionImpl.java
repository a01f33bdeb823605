package com.vmware.vim.dataservices.mob;

import com.vmware.vim.vmomi.server.session.Session;

import java.util.UUID;

/**
 * The session a MOB (managed object browser) login is made in; the browser keeps the login's
 * auth data, not the session.
 */
public class MobSessionImpl extends Session {

   public MobSessionImpl() {
      super(UUID.randomUUID().toString());
   }
}
