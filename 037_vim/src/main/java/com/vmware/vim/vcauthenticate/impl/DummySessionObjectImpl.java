/*
 * Wraps an arbitrary object so it can be stored in a vmomi session; closing the session does
 * nothing to the object.
 */
package com.vmware.vim.vcauthenticate.impl;

import com.vmware.vim.vmomi.server.session.SessionObject;

/**
 * Keeps any object in a server session.
 */
public class DummySessionObjectImpl implements SessionObject {
   private final Object _object;

   public DummySessionObjectImpl(Object object) {
      _object = object;
   }

   public Object get() {
      return _object;
   }

   @Override
   public void sessionClosed() {
   }
}
