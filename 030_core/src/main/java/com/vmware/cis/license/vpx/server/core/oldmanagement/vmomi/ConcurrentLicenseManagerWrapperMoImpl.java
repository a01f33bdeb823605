/*
 * Wraps the license-manager pass-through with locks from a supplied ReadWriteLock, overriding a
 * subset of the Future-taking methods. decodeLicense and getLicenses take the shared read lock and
 * may run together. Label and license changes, setEdition, getEvaluation and isSourceAvailable
 * take the exclusive write lock, so each runs alone among holders of the same lock. Every method
 * not overridden, including all blocking overloads, forwards through the base class with no lock.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.vmomi;

import com.vmware.vim.binding.vim.KeyValue;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

public class ConcurrentLicenseManagerWrapperMoImpl
        extends
        BaseLicenseManagerWrapperMoImpl implements LicenseManager {
    /**
     * Read and write views of the one supplied ReadWriteLock; they exclude each other as that lock
     * defines.
     */
    private final Lock _readLock;
    private final Lock _writeLock;

    public ConcurrentLicenseManagerWrapperMoImpl(
            final LicenseManager lm,
            final ReadWriteLock readWriteLock) {
        super(lm);
        this._readLock = readWriteLock.readLock();
        // A null readWriteLock fails here, at construction.
        this._writeLock = readWriteLock.writeLock();
    }

    @Override
    public void addLicense(
            final String licenseKey,
            final KeyValue[] labels,
            final Future<LicenseManager.LicenseInfo> result) {
        // Acquired before try, released in finally, so a delegate that throws still lets other
        // threads proceed.
        this._writeLock.lock();
        try {
            super.addLicense(licenseKey, labels, result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void decodeLicense(
            final String licenseKey,
            final Future<LicenseManager.LicenseInfo> result) {
        // Read lock: decodes may overlap each other and getLicenses, but wait while any
        // write-locked call is running.
        this._readLock.lock();
        try {
            super.decodeLicense(licenseKey, result);
        } finally {
            this._readLock.unlock();
        }
    }

    @Override
    public void getLicenses(final Future<LicenseManager.LicenseInfo[]> result) {
        this._readLock.lock();
        try {
            super.getLicenses(result);
        } finally {
            this._readLock.unlock();
        }
    }

    @Override
    public void removeLabel(
            final String licenseKey,
            final String labelKey,
            final Future<Void> result) {
        this._writeLock.lock();
        try {
            super.removeLabel(licenseKey, labelKey, result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void removeLicense(
            final String licenseKey,
            final Future<Void> result) {
        this._writeLock.lock();
        try {
            super.removeLicense(licenseKey, result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void updateLabel(
            final String licenseKey,
            final String labelKey,
            final String labelValue,
            final Future<Void> result) {
        this._writeLock.lock();
        try {
            super.updateLabel(licenseKey, labelKey, labelValue, result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void updateLicense(
            final String licenseKey,
            final KeyValue[] labels,
            final Future<LicenseManager.LicenseInfo> result) {
        this._writeLock.lock();
        try {
            super.updateLicense(licenseKey, labels, result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void getEvaluation(final Future<LicenseManager.EvaluationInfo> result) {
        // Takes the exclusive write lock rather than the read lock, so concurrent getEvaluation
        // calls run one at a time and also wait for every reader.
        this._writeLock.lock();
        try {
            super.getEvaluation(result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void setEdition(
            final ManagedObjectReference entity,
            final String edition,
            final Future<Void> result) {
        this._writeLock.lock();
        try {
            super.setEdition(entity, edition, result);
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public void isSourceAvailable(final Future<Boolean> result) {
        // Like getEvaluation, this takes the write lock, so a source-availability check blocks,
        // and waits for, all readers and writers of the same lock.
        this._writeLock.lock();
        try {
            super.isSourceAvailable(result);
        } finally {
            // Released in finally so a failing check cannot leave the write lock held.
            this._writeLock.unlock();
        }
    }

}
