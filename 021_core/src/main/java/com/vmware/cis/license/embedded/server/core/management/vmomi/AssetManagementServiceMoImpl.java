/*
 * Exposes asset registration, lookup, license utilization queries, updates, license reassignment
 * and unregistration as a managed object, forwarding each call to the AssetManager given at
 * construction. Each Future overload logs the request with an object dump, calls the AssetManager,
 * completes the Future, and then logs the result. When the AssetManager throws
 * ManagementException, the overload logs the error and completes the Future with a fault from
 * createFault, together with the names of the method parameters involved. The blocking overloads
 * only turn the Future's outcome into a return value or a declared fault. Every field is final and
 * set once at construction.
 */
package com.vmware.cis.license.embedded.server.core.management.vmomi;

import com.vmware.cis.license.embedded.server.core.management.AssetManager;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.misc.CisEvdatixObjectDump;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.fault.AlreadyExistsFault;
import com.vmware.vim.binding.cis.license.fault.AssignmentFault;
import com.vmware.vim.binding.cis.license.fault.NotFoundFault;
import com.vmware.vim.binding.cis.license.management.AssetManagementService;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.net.URI;
import java.util.concurrent.ExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EVDATIX managed object for asset management. Each operation has a Future-based form that does the
 * work, and a blocking form that runs it on the calling thread through a BlockingFuture and
 * rethrows the resulting fault.
 */
public class AssetManagementServiceMoImpl implements
    AssetManagementService {

    /**
     * These are the id and type of the managed object reference that the constructor builds and
     * _getRef returns.
     */
    private final static String MO_REF_ID = "cis.license.management.AssetManagementService";
    private final static String MO_REF_TYPE = "CisLicenseManagementAssetManagementService";
    private static final Log _log = LogFactory.getLog(AssetManagementServiceMoImpl.class
        .getName());
    private final AssetManager _assetManager;
    private final ManagedObjectReference _ref;
    /**
     * Full dumps are used for request and result logging. The second instance, built with true, is
     * used only for the shorter info-level utilization result.
     */
    private final CisEvdatixObjectDump cisDump = new CisEvdatixObjectDump();
    private final CisEvdatixObjectDump cisDumpShort = new CisEvdatixObjectDump(true);

    /**
     * The reference is built once here, and the AssetManager is kept as given and receives every
     * operation.
     */
    public AssetManagementServiceMoImpl(AssetManager newAssetManager) {
        _assetManager = newAssetManager;
        _ref = new ManagedObjectReference(MO_REF_TYPE, MO_REF_ID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URI registerAsset(AssetRegisterSpec assetRegisterSpec) throws AlreadyExistsFault {
        // Every path of the Future overload either completes result or throws out of this method,
        // so get() only reads an outcome that is already set.
        BlockingFuture<URI> result = new BlockingFuture<URI>();
        registerAsset(assetRegisterSpec, result);
        try {
            URI uri = result.get();
            return uri;
        } catch (ExecutionException e) {
            // The cause is the fault set by createFault. RuntimeFault can be rethrown without
            // being declared, while AlreadyExistsFault is the one checked fault this method
            // declares.
            Throwable fault = e.getCause();
            if (fault instanceof RuntimeFault) {
                throw (RuntimeFault) fault;
            }
            if (fault instanceof AlreadyExistsFault) {
                throw (AlreadyExistsFault) fault;
            }
        } catch (InterruptedException ignore) {
        }

        // This is reached when the cause matches neither fault type, or after an
        // InterruptedException, and the caller then receives null instead of an exception.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerAsset(
        AssetRegisterSpec assetRegisterSpec,
        Future<URI> result)
    {
        try {
            // The isInfoEnabled guard keeps the object dump from being built when info logging is
            // off.
            if (_log.isInfoEnabled()) {
                _log.info(String.format("registerAsset: %s",
                    cisDump.dumpObject(assetRegisterSpec)));
            }
            URI assetId = _assetManager.registerAsset(assetRegisterSpec);
            result.set(assetId);
            if (_log.isInfoEnabled()) {
                _log.info(String
                    .format("registerAsset result: '%s'", assetId));
            }
        } catch (ManagementException e) {
            if (_log.isErrorEnabled()) {
                _log.error(e.getMessage(), e);
            }
            // createFault receives the exception together with the name of this method's
            // parameter.
            result.setException(createFault(e, "assetRegisterSpec"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Asset searchAsset(URI assetId) throws NotFoundFault {
        BlockingFuture<Asset> result = new BlockingFuture<Asset>();
        searchAsset(assetId, result);
        try {
            Asset asset = result.get();
            return asset;
        } catch (ExecutionException e) {
            Throwable fault = e.getCause();
            if (fault instanceof RuntimeFault) {
                throw (RuntimeFault) fault;
            }
            // This is the same translation as in registerAsset, with NotFoundFault as the declared
            // checked fault.
            if (fault instanceof NotFoundFault) {
                throw (NotFoundFault) fault;
            }
        } catch (InterruptedException ignore) {
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void searchAsset(URI assetId, Future<Asset> result) {
        try {
            if (_log.isInfoEnabled()) {
                _log.info(String.format("searchAsset: '%s'", assetId));
            }

            // This looks the asset up by its URI id, whereas searchAssetByIdentifier queries by
            // instance id and scope id.
            Asset asset =_assetManager.queryAsset(assetId);
            result.set(asset);

            if (_log.isInfoEnabled()) {
                _log.info(String.format("searchAsset result: %s", cisDump.dumpObject(asset)));
            }
        } catch (ManagementException e) {
            if (_log.isErrorEnabled()) {
                _log.error(e.getMessage(), e);
            }
            result.setException(createFault(e, "assetId"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Asset searchAssetByIdentifier(AssetIdentifier assetIdentifier) throws NotFoundFault {
        BlockingFuture<Asset> result = new BlockingFuture<Asset>();
        searchAssetByIdentifier(assetIdentifier, result);
        try {
            Asset asset = result.get();
            return asset;
        } catch (ExecutionException e) {
            Throwable fault = e.getCause();
            if (fault instanceof RuntimeFault) {
                throw (RuntimeFault) fault;
            }
            if (fault instanceof NotFoundFault) {
                throw (NotFoundFault) fault;
            }
        } catch (InterruptedException ignore) {
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void searchAssetByIdentifier(AssetIdentifier assetIdentifier,
        Future<Asset> result)
    {
        try {
            // The identifier is split into its instance id and scope id, which are logged and
            // passed separately to queryAssetByInstanceId. A null assetIdentifier throws here,
            // outside the ManagementException handler.
            String assetInstanceId = assetIdentifier.getInstanceId();
            String assetScopeId = assetIdentifier.getScopeId();
            if (_log.isInfoEnabled()) {
                _log.info(String.format(
                    "searchAssetByIdentifier instanceId: '%s' scopeId: '%s'",
                    assetInstanceId, assetScopeId));
            }
            Asset asset =
                _assetManager.queryAssetByInstanceId(assetInstanceId, assetScopeId);
            result.set(asset);
            if (_log.isInfoEnabled()) {
                _log.info(String.format("searchAssetByIdentifier result: %s",
                    cisDump.dumpObject(asset)));
            }
        } catch (ManagementException e) {
            if (_log.isErrorEnabled()) {
                _log.error(e.getMessage(), e);
            }
            result.setException(createFault(e, "assetIdentifier"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Asset[] searchAssets(AssetSearchSpec assetSearchSpec) throws NotFoundFault {
        BlockingFuture<Asset[]> result = new BlockingFuture<Asset[]>();
        searchAssets(assetSearchSpec, result);
        try {
            Asset[] assets = result.get();
            return assets;
        } catch (ExecutionException e) {
            Throwable fault = e.getCause();
            if (fault instanceof RuntimeFault) {
                throw (RuntimeFault) fault;
            }
            if (fault instanceof NotFoundFault) {
                throw (NotFoundFault) fault;
            }
        } catch (InterruptedException ignore) {
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void searchAssets(AssetSearchSpec assetSearchSpec, Future<Asset[]> result) {
        try {
            // Unlike the other operations, this one logs nothing on success and only logs the
            // error on failure.
            Asset[] assets = _assetManager.searchAssets(assetSearchSpec);
            result.set(assets);
        } catch (ManagementException e) {
            if (_log.isErrorEnabled()) {
                _log.error(e.getMessage(), e);
            }
            result.setException(createFault(e, "assetSearchSpec"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LicenseUtilization queryAssetLicenseUtilization(URI assetId) throws NotFoundFault {
        BlockingFuture<LicenseUtilization> result = new BlockingFuture<LicenseUtilization>();
        queryAssetLicenseUtilization(assetId, result);
        try {
            LicenseUtilization licenseUtilization = result.get();
            return licenseUtilization;
        } catch (ExecutionException e) {
            Throwable fault = e.getCause();
            if (fault instanceof RuntimeFault) {
                throw (RuntimeFault) fault;
            }
            if (fault instanceof NotFoundFault) {
                throw (NotFoundFault) fault;
            }
        } catch (InterruptedException ignore) {
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void queryAssetLicenseUtilization(URI assetId, Future<LicenseUtilization> result) {
        try {
            if (_log.isInfoEnabled()) {
                _log.info(String.format("queryAssetLicenseUtilization: '%s''", assetId));
            }

            LicenseUtilization licenseUtilization = _assetManager.queryAssetLicenseUtilization(assetId);
            result.set(licenseUtilization);

            // At debug level the full dump of the result is logged, and with only info enabled the
            // short dump is used, so at most one result line is written.
            if (_log.isDebugEnabled()) {
                _log.debug(String.format("queryAssetLicenseUtilization result: %s",
                    cisDump.dumpObject(licenseUtilization)));
            } else if (_log.isInfoEnabled()) {
                _log.info(String.format("queryAssetLicenseUtilization result: %s",
                    cisDumpShort.dumpObject(licenseUtilization)));
            }
        } catch(ManagementException e) {
            if (_log.isErrorEnabled()) {
                _log.error(e.getMessage(), e);
            }
            result.setException(createFault(e, "assetId"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateAsset(URI assetId, AssetUpdateSpec assetUpdateSpec) throws NotFoundFault {
        BlockingFuture<Void> result = new BlockingFuture<Void>();
        updateAsset(assetId, assetUpdateSpec, result);
        try {
            result.get();
        } catch (ExecutionException e) {
            Throwable fault = e.getCause();
            if (fault instanceof RuntimeFault) {
                throw (RuntimeFault) fault;
            }
            if (fault instanceof NotFoundFault) {
                throw (NotFoundFault) fault;
            }
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateAsset(URI assetId, AssetUpdateSpec assetUpdateSpec, Future<Void> result) {
        try {
            if (_log.isInfoEnabled()) {
                _log.info(String.format("updateAsset: '%s' %s", assetId, cisDump.dumpObject(assetUpdateSpec)));
            }
            _assetManager.updateAsset(assetId, assetUpdateSpec);
            result.set();
            if (_log.isInfoEnabled()) {
                _log.info("updateAsset DONE");
            }
        } catch (ManagementException e) {
            if (_log.isErrorEnabled()) {
                _log.error(e.getMessage(), e);
            }
            // Both parameter names of this operation are passed to createFault.
            result.setException(createFault(e, "assetId", "assetUpdateSpec"));
        }
    }

    @Override
    public void updateAssetLicense(
        URI assetId,
        AssetUpdateLicenseSpec assetUpdateLicenseSpec)
        throws NotFoundFault, AlreadyExistsFault, AssignmentFault {

        BlockingFuture<Void> result = new BlockingFuture<Void>();
        updateAssetLicense(assetId, assetUpdateLicenseSpec, result);
        try {
            result.get();
        } catch (ExecutionException e) {
            // This blocking form declares three checked faults and rethrows whichever one the
            // cause is, after checking for RuntimeFault. A cause of any other type lets the method
            // return normally.
            Throwable fault = e.getCause();
            if (fault instanceof RuntimeFault) {
                throw (RuntimeFault) fault;
            }
            if (fault instanceof NotFoundFault) {
                throw (NotFoundFault) fault;
            }
            if (fault instanceof AlreadyExistsFault) {
                throw (AlreadyExistsFault) fault;
            }
            if (fault instanceof AssignmentFault) {
                throw (AssignmentFault) fault;
            }
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateAssetLicense(
        URI assetId,
        AssetUpdateLicenseSpec assetUpdateLicenseSpec,
        Future<Void> result) {
        try {
            if (_log.isInfoEnabled()) {
                _log.info(String.format("updateAssetLicense: '%s' %s",
                    assetId, cisDump.dumpObject(assetUpdateLicenseSpec)));
            }
            // Only assetUpdateLicenseSpec reaches the AssetManager, while assetId is used in the
            // log line and as a parameter name given to createFault.
            _assetManager.updateAssetLicense(assetUpdateLicenseSpec);
            result.set();
            if (_log.isInfoEnabled()) {
                _log.info("updateAssetLicense DONE");
            }

        } catch (ManagementException e) {
            if (_log.isErrorEnabled()) {
                _log.error(e.getMessage(), e);
            }
            result.setException(createFault(e, "assetId", "assetUpdateLicenseSpec"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterAsset(URI assetId) throws NotFoundFault {
        BlockingFuture<Void> result = new BlockingFuture<Void>();
        unregisterAsset(assetId, result);
        try {
            result.get();
        } catch (ExecutionException e) {
            Throwable fault = e.getCause();
            if (fault instanceof RuntimeFault) {
                throw (RuntimeFault) fault;
            }
            if (fault instanceof NotFoundFault) {
                throw (NotFoundFault) fault;
            }
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterAsset(URI assetId, Future<Void> result) {
        try {
            if (_log.isInfoEnabled()) {
                _log.info(String.format("unregisterAsset: '%s'", assetId));
            }
            // On success the Future is completed with no value, and on ManagementException it
            // receives a fault naming assetId.
            _assetManager.unregisterAsset(assetId);
            result.set();
            if (_log.isInfoEnabled()) {
                _log.info("unregisterAsset DONE");
            }
        } catch (ManagementException e) {
            if (_log.isErrorEnabled()) {
                _log.error(e.getMessage(), e);
            }
            result.setException(createFault(e, "assetId"));
        }

    }

    @Override
    public ManagedObjectReference _getRef() {
        return _ref;
    }

    // ---------------------------------------------------------------------------------------------
    // methods for the implementation

    private Exception createFault(ManagementException e, String... methodParameterNames) {
        // The fault is built from the exception and the parameter names, then passed with the
        // original exception and false to LocalizeFaultUtil.localizeFault before being returned.
        // The Future overloads set it as the Future's exception.
        Exception fault = EvdatixFaultUtil.createFault(e, methodParameterNames);
        LocalizeFaultUtil.localizeFault(fault, e, false);
        return fault;
    }

}
