/*
 * Adds read/write locking to the assignment-manager pass-through. Each overridden Future-taking
 * method takes a lock from the supplied ReadWriteLock, calls the base forwarding method, and
 * releases the lock in a finally block. Queries take the shared read lock so they may run
 * together, except queryAssignedLicenses with a null id. Registrations, updates, removals and
 * uploads take the exclusive write lock, which waits for and blocks all other holders of the same
 * ReadWriteLock. Only the asynchronous overloads are overridden; the blocking ones are inherited
 * and forward with no lock.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.vmomi;

import com.vmware.vim.binding.vim.LicenseAssignmentManager;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.vmomi.core.Future;

import java.util.Calendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

public class ConcurrentLicenseAssignmentManagerWrapperMoImpl
        extends
        BaseLicenseAssignmentManagerWrapperMoImpl
        implements
        LicenseAssignmentManager {
    /**
     * Both fields are views of the one ReadWriteLock passed in, so holding the write lock excludes
     * any thread holding the read lock and the other way round.
     */
    private final Lock _readLock;
    private final Lock _writeLock;

    public ConcurrentLicenseAssignmentManagerWrapperMoImpl(
            final LicenseAssignmentManager lam,
            final ReadWriteLock readWriteLock) {
        super(lam);
        // readWriteLock is dereferenced here, so a null argument fails at construction rather than
        // on a later call.
        this._readLock = readWriteLock.readLock();
        this._writeLock = readWriteLock.writeLock();
    }

    @Override
    public void isFeatureAvailable(
            final LicenseAssignmentManager.EntityFeaturePair[] entityFeaturePair,
            final Future<LicenseAssignmentManager.FeatureLicenseAvailability[]> result) {
        // lock() sits before try so that, if acquiring fails, the finally block does not try to
        // unlock a lock this thread never obtained.
        this._readLock.lock();
        try {
            super.isFeatureAvailable(entityFeaturePair, result);
        } finally {
            // Unlocking in finally frees the read lock even when the delegate throws an unchecked
            // exception; otherwise a later write-lock request would wait forever.
            this._readLock.unlock();
        }

    }

    @Override
    public void queryAssignedLicenses(
            final String entityId,
            final Future<LicenseAssignmentManager.LicenseAssignment[]> result) {
        // A query without an entity id takes the write lock.
        Lock lock;
        // Example: entityId "e1" takes the read lock and may run beside other queries, while null
        // takes the write lock, waits for current readers to leave and holds off new ones until
        // the delegate call returns.
        if (entityId == null) {
            lock = this._writeLock;
        } else {
            lock = this._readLock;
        }
        // The chosen lock is kept in a local so exactly the lock that was acquired is the one
        // released in finally.
        lock.lock();
        try {
            super.queryAssignedLicenses(entityId, result);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void queryAssignedLicensesEx(
            final String[] entityIds,
            final String scope,
            final Future<LicenseAssignmentManager.LicenseAssignment[]> result) {
        // Unlike queryAssignedLicenses, this query always takes the read lock, even when entityIds
        // is null.
        this._readLock.lock();
        try {
            super.queryAssignedLicensesEx(entityIds, scope, result);
        } finally {
            this._readLock.unlock();
        }
    }

    @Override
    public void updateEntity(
            final String entityId,
            final String scope,
            final KeyAnyValue[] args,
            final Future<LicenseAssignmentManager.LicenseAssignment> result) {
        // While the write lock is held, no read or write guarded by the same ReadWriteLock can
        // run, so the update is dispatched alone.
        this._writeLock.lock();
        try {
            super.updateEntity(entityId, scope, args, result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void updateEntitiesProperties(
            final LicenseAssignmentManager.EntityArgs[] entitiesArgs,
            final String scope,
            final boolean returnResult,
            final Future<LicenseAssignmentManager.LicenseAssignment[]> result) {
        this._writeLock.lock();
        try {
            super.updateEntitiesProperties(entitiesArgs, scope, returnResult, result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void registerEntity(
            final String entityId,
            final String productName,
            final String productVersion,
            final String displayName,
            final Integer cost,
            final Calendar evaluationExpiry,
            final String evaluationKey,
            final Future<Void> result) {
        // Registration takes the exclusive lock, so no query guarded by the same ReadWriteLock
        // runs while it is dispatched.
        this._writeLock.lock();
        try {
            super.registerEntity(
                    entityId,
                    productName,
                    productVersion,
                    displayName,
                    cost,
                    evaluationExpiry,
                    evaluationKey,
                    result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void removeAssignedLicense(
            final String entityId,
            final Future<Void> result) {
        this._writeLock.lock();
        try {
            super.removeAssignedLicense(entityId, result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void unregisterEntity(final String entityId, final Future<Void> result)
    {
        // Unregistering is serialised against every reader and writer of the same ReadWriteLock.
        this._writeLock.lock();
        try {
            super.unregisterEntity(entityId, result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void updateAssignedLicense(
            final String entityId,
            final String licenseKey,
            final String entityDisplayName,
            final Future<LicenseManager.LicenseInfo> result) {
        this._writeLock.lock();
        try {
            super.updateAssignedLicense(
                    entityId,
                    licenseKey,
                    entityDisplayName,
                    result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void updateFeatureInUse(
            final String entityId,
            final String feature,
            final boolean inUse,
            final Future<Void> result) {
        this._writeLock.lock();
        try {
            super.updateFeatureInUse(entityId, feature, inUse, result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void updateUsage(
            final String entityId,
            final int value,
            final Future<Void> result) {
        this._writeLock.lock();
        try {
            super.updateUsage(entityId, value, result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void uploadLicenseFile(
            final LicenseFileDescriptor licenseFile,
            final Future<Void> result) {
        // The lock covers only the call into the delegate; it is released as soon as that call
        // returns, whether or not result has been completed by then.
        this._writeLock.lock();
        try {
            super.uploadLicenseFile(licenseFile, result);
        } finally {
            this._writeLock.unlock();
        }
    }
}
