/*
 * Handles the license session service on the server side. It passes token login, username and
 * password login, and logout to an SsoLoginHelper, together with the activation taken from each
 * call's future. Only the Future-taking overloads work; the plain overloads throw an
 * AssertionError. Login security failures are reported through the future rather than thrown.
 */
package com.vmware.cis.license.server.core.vmomi;

import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.server.common.vmomi.authn.SsoLoginHelper;
import com.vmware.vim.binding.cis.license.SessionManagementService;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ServerFuture;

public class SessionManagementServiceMoImpl
   implements
      SessionManagementService {

   private static final String MO_REF_TYPE = "CisLicenseSessionManagementService";
   private static final String MO_REF_ID = "cis.license.SessionManagementService";
   private final ManagedObjectReference _ref;
   private final SsoLoginHelper _ssoLoginHelper;

   public SessionManagementServiceMoImpl(SsoLoginHelper ssoLoginHelper) {
      // The type and ID are constants, so every instance reports the same managed object
      // reference.
      _ref = new ManagedObjectReference(MO_REF_TYPE, MO_REF_ID);
      _ssoLoginHelper = ssoLoginHelper;
   }

   @Override
   public void loginByToken() {
      throw createNoServerSideImplAssertionError();
   }

   @Override
   public void loginByToken(Future<Void> result) {
      // The assert runs only when assertions are enabled. Otherwise a future that is not a
      // ServerFuture fails at the cast with a ClassCastException.
      assert (result instanceof ServerFuture) : "Invalid future";

      try {
         Activation activation = ((ServerFuture)result).getActivation();
         _ssoLoginHelper.loginByToken(activation);
         // This line is reached only when the helper returns normally. A SecurityError skips it
         // and completes the future with that exception instead.
         result.set();
      } catch (SecurityError e) {
         result.setException(e);
      }
   }

   @Override
   public void login(String username, String password) {
      throw createNoServerSideImplAssertionError();
   }

   @Override
   public void login(String username, String password, Future<Void> result) {
      assert (result instanceof ServerFuture) : "Invalid future";

      try {
         Activation activation = ((ServerFuture)result).getActivation();
         _ssoLoginHelper.login(username, password, activation);
         result.set();
      } catch (SecurityError e) {
         result.setException(e);
      }
   }

   @Override
   public void logout() {
      throw createNoServerSideImplAssertionError();
   }

   @Override
   public void logout(Future<Void> result) {
      assert (result instanceof ServerFuture) : "Invalid future";

      // No SecurityError is caught here, unlike in the login methods, so an exception from the
      // helper propagates before result.set runs.
      Activation activation = ((ServerFuture)result).getActivation();
      _ssoLoginHelper.logout(activation);
      result.set();
   }

   @Override
   public ManagedObjectReference _getRef() {
      return _ref;
   }

   private static AssertionError createNoServerSideImplAssertionError() {
      return EvdatixUtil.createNoServerSideImplAssertionError();
   }
}
