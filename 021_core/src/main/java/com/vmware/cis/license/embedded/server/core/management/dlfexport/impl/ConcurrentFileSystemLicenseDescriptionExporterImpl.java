/*
 * Wraps the file-system exporter so that querying the license descriptions runs under the read
 * side of a ReadWriteLock supplied by the caller. Only the query is guarded: the lock is released
 * before the inherited storing code writes any files, so holders of the write side block only the
 * read step.
 */
package com.vmware.cis.license.embedded.server.core.management.dlfexport.impl;

import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.vim.binding.cis.license.LicenseDescription;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

/**
 *
 * Decorator for the standard implementation. Implements thread-safety.
 */
public class ConcurrentFileSystemLicenseDescriptionExporterImpl
      extends FileSystemLicenseDescriptionExporterImpl {

   private final Lock _readLock;

   public ConcurrentFileSystemLicenseDescriptionExporterImpl(
         SystemManager systemManager,
         File rootDirectory,
         ReadWriteLock readWriteLock) {
      super(systemManager, rootDirectory);
      // The read lock is fetched once here, so every export run shares the lock instance the
      // constructor was given.
      _readLock = readWriteLock.readLock();
   }

   @Override
   protected LicenseDescription[] getLicenseDescirptions() throws ManagementException {
      // The lock is taken before the try, so the finally only unlocks a lock this thread actually
      // holds.
      _readLock.lock();
      try {
         return super.getLicenseDescirptions();
      } finally {
         _readLock.unlock();
      }
   }
}
