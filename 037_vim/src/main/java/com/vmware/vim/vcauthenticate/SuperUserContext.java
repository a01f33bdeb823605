package com.vmware.vim.vcauthenticate;

/**
 * The login context of a superuser connection (e.g. a certificate login), by user name.
 */
public class SuperUserContext {
   private final String _userName;

   public SuperUserContext(String userName) {
      _userName = userName;
   }

   public String getUserName() {
      return _userName;
   }
}
