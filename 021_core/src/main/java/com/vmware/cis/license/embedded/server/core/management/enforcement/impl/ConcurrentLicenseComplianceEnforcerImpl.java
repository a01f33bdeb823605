/*
 * Makes the license and utilization read run under the read side of a shared ReadWriteLock, so
 * concurrent readers can proceed while any holder of the write lock is kept out. The limit
 * comparison and listener notification in the final base method run after this lock is released.
 */
package com.vmware.cis.license.embedded.server.core.management.enforcement.impl;

import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseLimitEnforcer;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.vim.binding.cis.license.LicenseUtilization;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * {@link LicenseComplianceEnforcerImpl} that holds the read lock of the given
 * {@link ReadWriteLock} while the license utilizations are read.
 */
public class ConcurrentLicenseComplianceEnforcerImpl extends LicenseComplianceEnforcerImpl {

   /**
    * Read view taken once from the lock passed in; writers must lock the write side of the same
    * ReadWriteLock for the exclusion to hold.
    */
   private final Lock _readLock;
   public ConcurrentLicenseComplianceEnforcerImpl(SystemManager systemManager,
                                                  LicenseLimitEnforcer licenseLimitEnforcer,
                                                  ReadWriteLock readWriteLock) {
      super(systemManager, licenseLimitEnforcer);
      _readLock = readWriteLock.readLock();
   }

   @Override
   protected LicenseUtilization[] readLicenseUtilizations()
         throws ManagementException {
      _readLock.lock();
      try {
         // The unlock in finally runs even when the read throws ManagementException, so a failed
         // read never leaves the lock held.
         return super.readLicenseUtilizations();
      } finally {
         _readLock.unlock();
      }
   }

}
