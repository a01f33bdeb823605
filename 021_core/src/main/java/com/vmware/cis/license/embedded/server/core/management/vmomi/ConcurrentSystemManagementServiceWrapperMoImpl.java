/*
 * Guards a SystemManagementService behind one shared ReadWriteLock. Each overridden operation
 * takes either the read or the write lock, passes its arguments and Future unchanged to the base
 * wrapper, and releases the lock in a finally block. Operations that add, update, remove,
 * unregister or import take the exclusive write lock, while previews, searches, queries and export
 * take the shared read lock. Many reads can therefore run together, but a write runs alone. The
 * lock is held only while the super call runs, so anything that completes the Future after that
 * call returns runs outside it.
 */
package com.vmware.cis.license.embedded.server.core.management.vmomi;

import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseDescription;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductUtilization;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpec;
import com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.ManagementData;
import com.vmware.vim.binding.cis.license.management.ManagementDataExportSpec;
import com.vmware.vim.binding.cis.license.management.ManagementDataImportSpec;
import com.vmware.vim.binding.cis.license.management.MyVMwareLicenseReport;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncPreviewResult;
import com.vmware.vim.binding.cis.license.management.ProductSearchSpec;
import com.vmware.vim.binding.cis.license.management.SystemManagementService;
import com.vmware.vim.vmomi.core.Future;

import java.net.URI;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * Wrappers built with the same ReadWriteLock instance exclude each other's writes, while a lock
 * passed in per instance guards only this wrapper.
 */
public class ConcurrentSystemManagementServiceWrapperMoImpl extends BaseSystemManagementServiceWrapperMoImpl {
    
    /**
     * Shared mode for read-only operations; it and the write lock come from the one lock given to
     * the constructor, so a writer waits for all readers to leave.
     */
    private final Lock _readLock;
    private final Lock _writeLock;
    
    public ConcurrentSystemManagementServiceWrapperMoImpl(SystemManagementService sms, 
                                                          ReadWriteLock readWriteLock) {
        super(sms);
        // Both views are taken once here and reused for every call, so every operation contends on
        // the same underlying lock.
        _readLock = readWriteLock.readLock();
        _writeLock = readWriteLock.writeLock();
    }

    @Override
    public void previewLicenses(LicenseAddSpec[] licenseAddSpecs,
            Future<LicenseInfo[]> result) {
        // The lock is taken before the try, so the finally block unlocks only a lock that was
        // actually acquired, and it still unlocks if super throws.
        _readLock.lock();
        try {
            super.previewLicenses(licenseAddSpecs, result);
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void addLicenses(LicenseAddSpec[] licenseAddSpecs,
            Future<License[]> result) {
        // Adding licenses changes state, so it takes the exclusive lock and blocks every read
        // until it finishes.
        _writeLock.lock();
        try {
            super.addLicenses(licenseAddSpecs, result);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void searchLicenses(LicenseSearchSpec licenseSearchSpec,
            Future<License[]> result) {
        // Searches run under the shared lock, so they can overlap each other but never a running
        // add, update or remove.
        _readLock.lock();
        try {
            super.searchLicenses(licenseSearchSpec, result);
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void searchLicenseUtilizations(
            LicenseSearchSpec licenseSearchSpec,
            Future<LicenseUtilization[]> result) {
        _readLock.lock();
        try {
            super.searchLicenseUtilizations(licenseSearchSpec, result);
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void updateLicenses(LicenseUpdateSpec[] licenseUpdateSpecs,
            Future<Void> result) {
        _writeLock.lock();
        try {
            super.updateLicenses(licenseUpdateSpecs, result);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void removeLicenses(URI[] licenseIds, Future<Void> result) {
        _writeLock.lock();
        try {
            super.removeLicenses(licenseIds, result);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void searchProducts(ProductSearchSpec productSearchSpec,
            Future<Product[]> result) {
        _readLock.lock();
        try {
            super.searchProducts(productSearchSpec, result);
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void searchProductUtilizations(
            ProductSearchSpec productSearchSpec,
            Future<ProductUtilization[]> result) {
        _readLock.lock();
        try {
            super.searchProductUtilizations(productSearchSpec, result);
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void searchAssets(AssetSearchSpec assetSearchSpec,
            Future<Asset[]> result) {
        // Which lock is used depends on the spec: a null spec locks and unlocks _writeLock, and a
        // non-null spec locks and unlocks _readLock.
        final Lock lock;
        // A search without a spec runs under the write lock
        if (assetSearchSpec == null) {
            lock = _writeLock;
        } else {
            lock = _readLock;
        }
        
        // The same local lock is released in finally; unlocking the other view instead would leave
        // this one held and block later writers.
        lock.lock();
        try {
            super.searchAssets(assetSearchSpec, result);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void updateAssetsLicense(
            AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs,
            Future<Void> result) {
        // Reassigning licenses to assets is a write, so it excludes both searches and other
        // updates.
        _writeLock.lock();
        try {
            super.updateAssetsLicense(assetUpdateLicenseSpecs, result);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void unregisterAssets(URI[] assetIds, Future<Void> result) {
        _writeLock.lock();
        try {
            super.unregisterAssets(assetIds, result);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void queryLicenseDescriptions(
            Future<LicenseDescription[]> result) {
        // Takes no spec; only the Future is passed through, under the shared lock.
        _readLock.lock();
        try {
            super.queryLicenseDescriptions(result);
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void removeLicenseDescriptions(URI[] descriptionIds,
            Future<Void> result) {
        _writeLock.lock();
        try {
            super.removeLicenseDescriptions(descriptionIds, result);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void addLicenseDescriptions(
            LicenseDescriptionAddSpec[] licenseDescriptions,
            Future<Void> result) {
        _writeLock.lock();
        try {
            super.addLicenseDescriptions(licenseDescriptions, result);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void importManagementData(ManagementDataImportSpec importSpec,
            Future<Void> result) {
        // Import writes state, so it takes the exclusive lock and no search or export can see it
        // half-applied.
        _writeLock.lock();
        try {
            super.importManagementData(importSpec, result);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void exportManagementData(ManagementDataExportSpec exportSpec,
            Future<ManagementData> result) {
        // Export only reads, so it can run alongside searches, but it waits for any write in
        // progress and so never sees a partial write.
        _readLock.lock();
        try {
            super.exportManagementData(exportSpec, result);
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void previewMyVMwareSync(MyVMwareLicenseReport myVMwareLicenseReport,
            Future<MyVMwareSyncPreviewResult> result) {
        // The preview shares the read lock with searches and export, so it sees state that no
        // write is changing while it runs.
        _readLock.lock();
        try {
            super.previewMyVMwareSync(myVMwareLicenseReport, result);
        } finally {
            _readLock.unlock();
        }
    }
}
