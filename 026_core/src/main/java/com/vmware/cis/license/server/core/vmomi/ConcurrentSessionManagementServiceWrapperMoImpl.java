/*
 * Wraps a SessionManagementService and runs its asynchronous login, token login and logout calls
 * under the write lock of a ReadWriteLock supplied by the caller. Because that lock is shared,
 * these calls also wait for any holder of its read lock, and read-lock holders wait for them. The
 * synchronous overloads and _getRef call the wrapped service directly, without locking.
 */
package com.vmware.cis.license.server.core.vmomi;

import com.vmware.vim.binding.cis.license.SessionManagementService;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

public class ConcurrentSessionManagementServiceWrapperMoImpl
   implements
      SessionManagementService {

   private final SessionManagementService _sms;
   private final Lock _writeLock;

   public ConcurrentSessionManagementServiceWrapperMoImpl(SessionManagementService sms,
                                                          ReadWriteLock readWriteLock) {
      _sms = sms;
      // Only the write side is kept here; the read side stays with other holders of the same
      // ReadWriteLock.
      _writeLock = readWriteLock.writeLock();
   }

   @Override
   public void loginByToken() {
      _sms.loginByToken();
   }

   @Override
   public void loginByToken(Future<Void> result) {
      // Make sure only one thread is allowed to call loginByToken()
      _writeLock.lock();
      try {
         _sms.loginByToken(result);
      } finally {
         _writeLock.unlock();
      }
   }

   @Override
   public void login(String username, String password) {
      _sms.login(username, password);
   }

   @Override
   public void login(String username, String password, Future<Void> result) {
      // Make sure only one thread is allowed to call login()
      _writeLock.lock();
      try {
         _sms.login(username, password, result);
      } finally {
         _writeLock.unlock();
      }
   }

   @Override
   public void logout() {
      _sms.logout();
   }

   @Override
   public void logout(Future<Void> result) {
      // Make sure only one thread is allowed to call logout()
      _writeLock.lock();
      try {
         _sms.logout(result);
      } finally {
         _writeLock.unlock();
      }
   }

   // Get the underlying MO reference
   @Override
   public ManagedObjectReference _getRef() {
      return _sms._getRef();
   }
}
