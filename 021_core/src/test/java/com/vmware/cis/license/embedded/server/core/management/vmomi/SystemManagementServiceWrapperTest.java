/*
 * Checks the system management service through its lock-taking wrapper. A fixture-built system
 * manager gets one subscription licence by a direct call. The wrapper then runs one search and one
 * add, and each answers on its own BlockingFuture, the first with a value and the second with a
 * fault.
 */
package com.vmware.cis.license.embedded.server.core.management.vmomi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.management.impl.ManagementFixture;
import com.vmware.cis.license.embedded.server.core.management.impl.SystemManagerImpl;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.junit.jupiter.api.Test;

/**
 * The system management service behind its locking wrapper: calls reach the service, their value
 * or fault comes back on the caller's future, and the lock is released. Subscription licences are
 * not added through this service.
 */
public class SystemManagementServiceWrapperTest {

   @Test
   public void callsThroughTheConcurrentWrapperCompleteTheFuture() throws Exception {
      SystemManagerImpl systemManager = new ManagementFixture(new InMemoryRepositoryImpl()).systemManager;
      // The licence goes in through the manager itself, not the service, so the search below has
      // something to find.
      systemManager.addLicenses(new LicenseAddSpec[] { ManagementFixture.subscription("cloud subscription") });
      ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
      ConcurrentSystemManagementServiceWrapperMoImpl service = new ConcurrentSystemManagementServiceWrapperMoImpl(
            new SystemManagementServiceMoImpl(systemManager), lock);

      BlockingFuture<License[]> found = new BlockingFuture<>();
      // A null search spec is passed through as is and still returns the stored licence.
      service.searchLicenses(null, found);
      assertEquals("cloud subscription", found.get()[0].getInfo().getName());

      BlockingFuture<License[]> refused = new BlockingFuture<>();
      service.addLicenses(new LicenseAddSpec[] { ManagementFixture.subscription("second") }, refused);
      // addLicenses does not throw to the caller; the fault is set on the future, so get() wraps
      // it in an ExecutionException whose cause is the InvalidArgument.
      assertInstanceOf(InvalidArgument.class, assertThrows(ExecutionException.class, refused::get).getCause());
      // The write lock must be free again after a failed call, or later calls from other threads
      // that need the lock would block.
      assertFalse(lock.isWriteLocked());
   }
}
