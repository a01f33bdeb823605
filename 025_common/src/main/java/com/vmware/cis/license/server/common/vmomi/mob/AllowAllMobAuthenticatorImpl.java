package com.vmware.cis.license.server.common.vmomi.mob;

import com.vmware.vim.vmomi.server.mob.Authenticator;
import com.vmware.vim.vmomi.server.session.SessionAuthData;

/**
 * Implementation of the {@link Authenticator} interface which allows all
 * attempts to log in to the MOB.
 */
public class AllowAllMobAuthenticatorImpl implements Authenticator {

   /**
    * Public constructor.
    */
   public AllowAllMobAuthenticatorImpl() {}

   @Override
   public void authenticate(String userName, String password, Future future) {
      future.setSessionAuthData(new MobSessionAuthData(userName));
   }

   private static class MobSessionAuthData implements SessionAuthData {
      private String _user;

      public MobSessionAuthData(String user) {
         _user = user;
      }

      @Override
      public void sessionClosed() {
         // There is nothing to do here
      }

      @Override
      public String getUser() {
         return _user;
      }
   }
}
