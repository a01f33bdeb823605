package com.vmware.cis.server.authentication;

import com.vmware.vim.vmomi.server.session.SessionObject;

/**
 * A flag kept in a server session (e.g. whether it is a superuser session).
 */
public class SimpleSessionObject implements SessionObject {
   private final boolean _value;

   public SimpleSessionObject(boolean value) {
      _value = value;
   }

   public boolean getValue() {
      return _value;
   }

   @Override
   public void sessionClosed() {
   }
}
