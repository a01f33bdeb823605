/*
 * Exposes license, product, asset, description, import/export and MyVMware sync operations as a
 * managed object, each offered as a Future-taking form that does the work and a blocking form that
 * wraps it. The Future form logs the request, runs local spec checks, delegates to the
 * SystemManager (or to the import/export or MyVMware sync manager once injected), and then either
 * sets the result or turns a ManagementException into a localized fault on the future. The
 * blocking form creates a BlockingFuture, calls the Future form directly on the same thread, then
 * unwraps the outcome, rethrowing only the fault types it lists and otherwise returning null.
 * Subscription-type add and update specs, and asset updates involving subscription licenses or
 * subscribed assets, are rejected here before the manager changes anything. How a fault is
 * localized depends on whether the optional authorizer grants admin privilege for the call.
 */
package com.vmware.cis.license.embedded.server.core.management.vmomi;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.MyVMwareSyncManager;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscAssetUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.embedded.server.core.management.importexport.ImportExportManager;
import com.vmware.cis.license.embedded.server.core.misc.CisEvdatixObjectDump;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseDescription;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductUtilization;
import com.vmware.vim.binding.cis.license.fault.AlreadyExistsFault;
import com.vmware.vim.binding.cis.license.fault.AssignmentFault;
import com.vmware.vim.binding.cis.license.fault.DataExportFault;
import com.vmware.vim.binding.cis.license.fault.DataImportFault;
import com.vmware.vim.binding.cis.license.fault.MyVMwareSyncFault;
import com.vmware.vim.binding.cis.license.fault.MyVMwareSyncPreviewFault;
import com.vmware.vim.binding.cis.license.fault.NotFoundFault;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByIds;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpec;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpecByIds;
import com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.ManagementData;
import com.vmware.vim.binding.cis.license.management.ManagementDataExportSpec;
import com.vmware.vim.binding.cis.license.management.ManagementDataImportSpec;
import com.vmware.vim.binding.cis.license.management.MyVMwareLicenseReport;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncInfo;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncPreviewResult;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncSpec;
import com.vmware.vim.binding.cis.license.management.ProductSearchSpec;
import com.vmware.vim.binding.cis.license.management.SubscriptionLicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.SubscriptionLicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.SystemManagementService;
import com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecByIdsImpl;
import com.vmware.vim.binding.impl.cis.license.management.LicenseSearchSpecByIdsImpl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.net.URI;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemManagementServiceMoImpl implements
      SystemManagementService
{
   /**
    * Combined with MO_REF_TYPE in the constructor into the reference returned by _getRef, so every
    * instance of this class reports the same type and id.
    */
   private static final String   MO_REF_ID   = "cis.license.management.SystemManagementService";
   private static final String   MO_REF_TYPE = "CisLicenseManagementSystemManagementService";
   /**
    * Shared by all instances; every operation checks the level before logging, so object dumps are
    * only built when that level is enabled.
    */
   private static final Log      _log        = LogFactory.getLog(SystemManagementServiceMoImpl.class.getName());

   /**
    * Required collaborator behind the license, product, asset and description operations and
    * behind the subscription lookups in the asset validation; it is never null-checked in this
    * class.
    */
   private final SystemManager   _systemManager;
   private final ManagedObjectReference               _ref;
   /**
    * cisDump renders request specs and the debug-level results of the sync operations;
    * cisDumpShort, built with the true flag, renders results for the info log.
    */
   private final CisEvdatixObjectDump                   cisDump         = new CisEvdatixObjectDump();
   private final CisEvdatixObjectDump                   cisDumpShort    = new CisEvdatixObjectDump(true);
   /**
    * Injected after construction; while it is null, both import and export set a SystemError on
    * the future and return without logging or touching any data.
    */
   private ImportExportManager   _importExportManager;
   /**
    * Injected after construction; while it is null, all three MyVMware sync operations set a
    * SystemError on the future instead of running.
    */
   private MyVMwareSyncManager   _myVMwareSyncManager;
   /**
    * Optional; when it is null, hasAdminPrivileges reports false and every fault is localized as
    * for a caller without admin privilege.
    */
   private SystemAuthorizer      _systemAuthorizer;

   /**
    * Takes only the system manager; the three other collaborators arrive through setters and may
    * be set later or never, which the affected operations check at call time.
    */
   public SystemManagementServiceMoImpl(SystemManager systemManager) {
      _systemManager = systemManager;
      _ref = new ManagedObjectReference(MO_REF_TYPE, MO_REF_ID);
   }

   /**
    * Replaces any earlier manager; the check for null happens on each import or export call, so
    * setting it after construction takes effect immediately.
    */
   public void setImportExportManager(ImportExportManager importExportManager) {
      _importExportManager = importExportManager;
   }

   public void setMyVMwareSyncManager(MyVMwareSyncManager myVMwareSyncManager) {
      _myVMwareSyncManager = myVMwareSyncManager;
   }

   /**
    * Setting null again returns fault localization to the non-admin path.
    */
   public void setSystemAuthorizer(SystemAuthorizer systemAuthorizer) {
      _systemAuthorizer = systemAuthorizer;
   }

   @Override
   public Calendar querySystemTime() {
      // Same pattern as every blocking method here: the Future form runs on this thread and
      // completes the future before returning, so get() does not wait and either yields the value
      // or throws ExecutionException wrapping the fault that was set.
      BlockingFuture<Calendar> result = new BlockingFuture<Calendar>();
      querySystemTime(result);

      // A RuntimeFault cause is rethrown unchanged; any other cause, or an interrupt, falls
      // through to the null return below.
      try {
         return result.get();
      } catch (ExecutionException e) {
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault)fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }

      return null;
   }

   @Override
   public void querySystemTime(Future<Calendar> result) {
      // Calendar.getInstance() gives the current time in the server JVM's default time zone and
      // locale; this operation never sets a fault.
      result.set(Calendar.getInstance());
   }

   @Override
   public LicenseInfo[] previewLicenses(LicenseAddSpec[] licenseAddSpecs) {
      BlockingFuture<LicenseInfo[]> result = new BlockingFuture<LicenseInfo[]>();
      previewLicenses(licenseAddSpecs, result);

      try {
         return result.get();
      } catch (ExecutionException e) {
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }

      return null;
   }

   @Override
   public void previewLicenses(LicenseAddSpec[] licenseAddSpecs,
                               Future<LicenseInfo[]> result) {
      try {
         // Rejects the whole batch if any entry is a subscription add spec, before the manager
         // sees any of it; unlike addLicenses, the request is not logged.
         validateMoSupportedLicenseAddSpecs(licenseAddSpecs);
         LicenseInfo[] licenseInfos = _systemManager.previewLicenses(licenseAddSpecs);
         result.set(licenseInfos);
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         // Each operation passes the name of its own argument, here licenseAddSpecs, which
         // createFault hands to EvdatixFaultUtil together with the exception.
         result.setException(createFault(e, result, "licenseAddSpecs"));
      }
   }

   @Override
   public License[] addLicenses(LicenseAddSpec[] licenseAddSpecs)
         throws AlreadyExistsFault {
      BlockingFuture<License[]> result = new BlockingFuture<License[]>();
      addLicenses(licenseAddSpecs, result);

      try {
         return result.get();
      } catch (ExecutionException e) {
         // RuntimeFault is checked first, then AlreadyExistsFault is unwrapped as the declared
         // checked fault; any other cause ends in a null return.
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault)fault;
         }
         else if (fault instanceof AlreadyExistsFault) {
            throw (AlreadyExistsFault)fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }

      return null;
   }

   @Override
   public void addLicenses(LicenseAddSpec[] licenseAddSpecs,
                           Future<License[]> result) {
      try {
         // The request is logged before validation, so rejected requests also appear in the info
         // log with their full dump.
         if (_log.isInfoEnabled())
            _log.info(String.format("addLicenses: %s",
                                    cisDump.dumpObject(licenseAddSpecs)));
         // Validation precedes the manager call; for specs {plain add spec,
         // SubscriptionLicenseAddSpec} the second entry throws, the manager is never called, and
         // no license from the batch is added.
         validateMoSupportedLicenseAddSpecs(licenseAddSpecs);
         License[] licenses = _systemManager.addLicenses(licenseAddSpecs);
         // The future is completed before the result is logged, so the outcome the caller sees
         // does not wait on the dump being built.
         result.set(licenses);
         if (_log.isInfoEnabled())
            _log.info(String.format("addLicenses result: %s",
                                    cisDump.dumpObject(licenses)));
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "licenseAddSpecs"));
      }
   }

   @Override
   public License[] searchLicenses(LicenseSearchSpec licenseSearchSpec)
         throws NotFoundFault {
      BlockingFuture<License[]> result = new BlockingFuture<License[]>();
      searchLicenses(licenseSearchSpec, result);

      try {
         return result.get();
      } catch (ExecutionException e) {
         // RuntimeFault and NotFoundFault are unwrapped; any other cause gives null, as does an
         // interrupt.
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
         else if (fault instanceof NotFoundFault) {
            throw (NotFoundFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }

      return null;
   }

   @Override
   public void searchLicenses(LicenseSearchSpec licenseSearchSpec, Future<License[]> result) {
      try {
         License[] licenses = _systemManager.searchLicenses(licenseSearchSpec);
         result.set(licenses);
         if (_log.isInfoEnabled())
            _log.info(String.format("searchLicenses result: %s",
                                    cisDumpShort.dumpObject(licenses)));
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "licenseSearchSpec"));
      }
   }

   @Override
   public LicenseUtilization[] searchLicenseUtilizations(LicenseSearchSpec licenseSearchSpec)
         throws NotFoundFault {
      BlockingFuture<LicenseUtilization[]> result = new BlockingFuture<LicenseUtilization[]>();
      searchLicenseUtilizations(licenseSearchSpec, result);

      try {
         return result.get();
      } catch (ExecutionException e) {
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
         // Separate if statements act like the else-if chains used elsewhere, because the first
         // branch always throws when it matches.
         if (fault instanceof NotFoundFault) {
            throw (NotFoundFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }

      return null;
   }

   @Override
   public void searchLicenseUtilizations(LicenseSearchSpec licenseSearchSpec,
                                         Future<LicenseUtilization[]> result) {
      try {
         if (_log.isInfoEnabled())
            _log.info(String.format("searchLicenseUtilizations: %s",
                                    cisDump.dumpObject(licenseSearchSpec)));
         // The input is logged in full and the utilizations in short form, the same split the
         // other search operations use.
         LicenseUtilization[] licenseUtilizations = _systemManager.searchLicenseUtilizations(licenseSearchSpec);
         result.set(licenseUtilizations);
         if (_log.isInfoEnabled())
            _log.info(String.format("searchLicenseUtilizations result: %s",
                                    cisDumpShort.dumpObject(licenseUtilizations)));
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "licenseSearchSpec"));
      }
   }

   @Override
   public void updateLicenses(LicenseUpdateSpec[] licenseUpdateSpecs)
         throws NotFoundFault, AlreadyExistsFault {
      // With a Void result, get() is called only to surface a fault; RuntimeFault, NotFoundFault
      // and AlreadyExistsFault are rethrown in that order and any other cause is dropped, so the
      // method returns normally.
      BlockingFuture<Void> result = new BlockingFuture<Void>();
      updateLicenses(licenseUpdateSpecs, result);

      try {
         result.get();
      } catch (ExecutionException e) {
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
         else if (fault instanceof NotFoundFault) {
            throw (NotFoundFault) fault;
         }
         else if (fault instanceof AlreadyExistsFault) {
            throw (AlreadyExistsFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }
   }

   @Override
   public void updateLicenses(LicenseUpdateSpec[] licenseUpdateSpecs,
                              Future<Void> result) {
      try {
         if (_log.isInfoEnabled())
            _log.info(String.format("updateLicenses: %s",
                                    cisDump.dumpObject(licenseUpdateSpecs)));
         // Subscription update specs are rejected here, so no license in the batch is changed by
         // the manager when any entry is of that type.
         validateMoSupportedLicenseUpdateSpecs(licenseUpdateSpecs);
         _systemManager.updateLicenses(licenseUpdateSpecs);
         // set() with no value completes the Void future so the blocking caller's get() returns.
         result.set();
         if (_log.isInfoEnabled())
            _log.info("updateLicenses DONE");
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "licenseUpdateSpecs"));
      }
   }

   @Override
   public void removeLicenses(URI[] licenseIds) throws NotFoundFault {
      BlockingFuture<Void> result = new BlockingFuture<Void>();
      removeLicenses(licenseIds, result);

      try {
         result.get();
      } catch (ExecutionException e) {
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
         else if (fault instanceof NotFoundFault) {
            throw (NotFoundFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }
   }

   @Override
   public void removeLicenses(URI[] licenseIds, Future<Void> result) {
      try {
         if (_log.isInfoEnabled())
            _log.info(String.format("removeLicenses: %s",
                                    cisDump.dumpObject(licenseIds)));
         // Removal has no local checks; the ids go straight to the manager and any
         // ManagementException it throws becomes the fault under the licenseIds name.
         _systemManager.removeLicenses(licenseIds);
         result.set();
         if (_log.isInfoEnabled())
            _log.info("removeLicenses DONE");
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "licenseIds"));
      }
   }

   @Override
   public Product[] searchProducts(ProductSearchSpec productSearchSpec) throws NotFoundFault {
      BlockingFuture<Product[]> result = new BlockingFuture<Product[]>();
      searchProducts(productSearchSpec, result);

      try {
         return result.get();
      } catch (ExecutionException e) {
         // RuntimeFault and NotFoundFault are unwrapped; any other cause leads to the null return.
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
         else if (fault instanceof NotFoundFault) {
            throw (NotFoundFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }

      return null;
   }

   @Override
   public void searchProducts(ProductSearchSpec productSearchSpec,
                              Future<Product[]> result) {
      try {
         if (_log.isInfoEnabled())
            _log.info(String.format("searchProducts: %s",
                                    cisDump.dumpObject(productSearchSpec)));
         // Product searches have no local validation; the spec is logged in full and the products
         // in short form after the future is set.
         Product[] products = _systemManager.searchProducts(productSearchSpec);
         result.set(products);
         if (_log.isInfoEnabled())
            _log.info(String.format("searchProducts result: %s",
                                    cisDumpShort.dumpObject(products)));
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "productSearchSpec"));
      }
   }

   @Override
   public ProductUtilization[] searchProductUtilizations(ProductSearchSpec productSearchSpec) throws NotFoundFault {
      BlockingFuture<ProductUtilization[]> result = new BlockingFuture<ProductUtilization[]>();
      searchProductUtilizations(productSearchSpec, result);

      try {
         return result.get();
      } catch (ExecutionException e) {
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
         if (fault instanceof NotFoundFault) {
            throw (NotFoundFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }

      return null;
   }

   @Override
   public void searchProductUtilizations(ProductSearchSpec productSearchSpec,
                                         Future<ProductUtilization[]> result) {
      try {
         if (_log.isInfoEnabled())
            _log.info(String.format("searchProductUtilizations: %s",
                                    cisDump.dumpObject(productSearchSpec)));
         // Utilization search follows the same flow as searchProducts: full dump of the spec,
         // manager call, future set, then a short dump of the results.
         ProductUtilization[] productUtilizations = _systemManager.searchProductUtilizations(productSearchSpec);
         result.set(productUtilizations);
         if (_log.isInfoEnabled())
            _log.info(String.format("searchProductUtilizations result: %s",
                                    cisDumpShort.dumpObject(productUtilizations)));
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "productSearchSpec"));
      }
   }

   @Override
   public Asset[] searchAssets(AssetSearchSpec assetSearchSpec) throws NotFoundFault {
      BlockingFuture<Asset[]> result = new BlockingFuture<Asset[]>();
      searchAssets(assetSearchSpec, result);

      try {
         return result.get();
      } catch (ExecutionException e) {
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
         else if (fault instanceof NotFoundFault) {
            throw (NotFoundFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }

      return null;
   }

   @Override
   public void searchAssets(AssetSearchSpec assetSearchSpec,
                            Future<Asset[]> result) {
      try {
         if (_log.isInfoEnabled())
            _log.info(String.format("searchAssets: %s",
                                    cisDump.dumpObject(assetSearchSpec)));
         // Assets are looked up by the manager with no checks here; this same manager call is
         // reused by the asset-update validation below with an id-based spec.
         Asset[] assets = _systemManager.searchAssets(assetSearchSpec);
         result.set(assets);
         if (_log.isInfoEnabled())
            _log.info(String.format("searchAssets result: %s",
                                    cisDumpShort.dumpObject(assets)));
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "assetSearchSpec"));
      }
   }

   @Override
   public void updateAssetsLicense(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs)
         throws NotFoundFault, AlreadyExistsFault, AssignmentFault {
      BlockingFuture<Void> result = new BlockingFuture<Void>();
      updateAssetsLicense(assetUpdateLicenseSpecs, result);

      try {
         result.get();
      } catch (ExecutionException e) {
         // Four outcomes are unwrapped in the order RuntimeFault, NotFoundFault,
         // AlreadyExistsFault, AssignmentFault; a rejection from the subscription checks reaches
         // the caller as whichever fault EvdatixFaultUtil builds from it.
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
         else if (fault instanceof NotFoundFault) {
            throw (NotFoundFault) fault;
         }
         else if (fault instanceof AlreadyExistsFault) {
            throw (AlreadyExistsFault) fault;
         }
         else if (fault instanceof AssignmentFault) {
            throw (AssignmentFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }
   }

   @Override
   public void updateAssetsLicense(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs,
                                   Future<Void> result) {
      try {
         if (_log.isInfoEnabled())
            _log.info(String.format("updateAssetsLicense: %s",
                                    cisDump.dumpObject(assetUpdateLicenseSpecs)));
         // Checks the new licenses in the specs, the existing licenses they reference and the
         // target assets; the last two checks query the manager, so a ManagementException can
         // arise here and is handled by the catch below before any update.
         validateMoSupportedAssetUpdateLicenseSpec(assetUpdateLicenseSpecs);
         // Runs only when every subscription check passed, so a rejected batch leaves all asset
         // licenses unchanged.
         _systemManager.updateAssetsLicense(assetUpdateLicenseSpecs);
         result.set();
         if (_log.isInfoEnabled())
            _log.info("updateAssetsLicense DONE");
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "assetUpdateLicenseSpecs"));
      }
   }

   @Override
   public void unregisterAssets(URI[] assetIds) throws NotFoundFault {
      BlockingFuture<Void> result = new BlockingFuture<Void>();
      unregisterAssets(assetIds, result);

      try {
         result.get();
      } catch (ExecutionException e) {
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
         else if (fault instanceof NotFoundFault) {
            throw (NotFoundFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }
   }

   @Override
   public void unregisterAssets(URI[] assetIds, Future<Void> result) {
      try {
         if (_log.isInfoEnabled())
            _log.info(String.format("unregisterAssets: %s",
                                    cisDump.dumpObject(assetIds)));
         // Unregistration is not screened for subscribed assets, unlike updateAssetsLicense; the
         // ids go straight to the manager.
         _systemManager.unregisterAssets(assetIds);
         result.set();
         if (_log.isInfoEnabled())
            _log.info("unregisterAssets DONE");
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "assetIds"));
      }
   }

   @Override
   public LicenseDescription[] queryLicenseDescriptions() {
      BlockingFuture<LicenseDescription[]> result = new BlockingFuture<LicenseDescription[]>();
      queryLicenseDescriptions(result);

      try {
         return result.get();
      } catch (ExecutionException e) {
         // Declares no checked faults, so only a RuntimeFault cause is rethrown and anything else
         // returns null.
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }

      return null;
   }

   @Override
   public void queryLicenseDescriptions(Future<LicenseDescription[]> result) {
      try {
         if (_log.isInfoEnabled())
            _log.info("queryLicenseDescriptions");
         LicenseDescription[] descriptions = _systemManager.queryLicenseDescriptions();
         result.set(descriptions);
         // The count is read from descriptions only after the future is set, so the caller already
         // has its result when this log line is built.
         if (_log.isInfoEnabled())
            _log.info(String.format("queryLicenseDescriptions: %d",
                                    descriptions.length));
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result));
      }
   }

   @Override
   public void removeLicenseDescriptions(URI[] descriptionIds) throws NotFoundFault {
      BlockingFuture<Void> result = new BlockingFuture<Void>();
      removeLicenseDescriptions(descriptionIds, result);

      try {
         result.get();
      } catch (ExecutionException e) {
         // RuntimeFault and NotFoundFault are unwrapped; any other cause lets the method return
         // normally.
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
         else if (fault instanceof NotFoundFault) {
            throw (NotFoundFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }
   }

   @Override
   public void removeLicenseDescriptions(URI[] descriptionIds, Future<Void> result) {
      try {
         if (_log.isInfoEnabled())
            _log.info(String.format("removeLicenseDescriptions: %s",
                                    cisDump.dumpObject(descriptionIds)));
         // No local checks; each id is passed to the manager as given and failures come back as
         // ManagementException.
         _systemManager.removeLicenseDescriptions(descriptionIds);
         result.set();
         if (_log.isInfoEnabled())
            _log.info("removeLicenseDescriptions DONE");
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "descriptionIds"));
      }
   }

   @Override
   public void addLicenseDescriptions(LicenseDescriptionAddSpec[] licenseDescriptions) {
      BlockingFuture<Void> result = new BlockingFuture<Void>();
      addLicenseDescriptions(licenseDescriptions, result);

      try {
         result.get();
      } catch (ExecutionException e) {
         // Declares no checked faults, so only a RuntimeFault cause is rethrown; any other cause
         // lets the method return normally.
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }
   }

   @Override
   public void addLicenseDescriptions(LicenseDescriptionAddSpec[] licenseDescriptions,
                                      Future<Void> result) {
      try {
         // Logs only the number of descriptions rather than a dump; with info logging on, a null
         // array throws NullPointerException here, which the ManagementException handler does not
         // catch, so it leaves the method directly.
         if (_log.isInfoEnabled())
            _log.info(String.format("addLicenseDescriptions: %d",
                                    licenseDescriptions.length));
         _systemManager.addLicenseDescriptions(licenseDescriptions);
         result.set();
         if (_log.isInfoEnabled())
            _log.info("addLicenseDescriptions DONE");
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "licenseDescriptions"));
      }
   }

   @Override
   public void importManagementData(final ManagementDataImportSpec importSpec,
                                    Future<Void> result) {
      // Checked before the try, so a missing manager yields a SystemError on the future and
      // neither the size log nor the import runs.
      if (_importExportManager == null) {
         result.setException(new SystemError("ImportExportManager not set"));
         return;
      }

      try {
         if (_log.isInfoEnabled())
            _log.info(String.format("importManagementData: %d bytes",
                                    importSpec.getData().getBinaryData().asArray().length));
         // The whole import is delegated; any ManagementException from it becomes the fault under
         // the importSpec name.
         _importExportManager.importManagementData(importSpec);
         result.set();
         if (_log.isInfoEnabled())
            _log.info("importManagementData DONE");
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "importSpec"));
      }
   }

   @Override
   public void importManagementData(ManagementDataImportSpec importSpec)
         throws DataImportFault {
      BlockingFuture<Void> result = new BlockingFuture<Void>();
      importManagementData(importSpec, result);

      try {
         result.get();
      } catch (ExecutionException e) {
         Throwable fault = e.getCause();
         // Only a RuntimeFault or DataImportFault cause is rethrown; any other cause makes this
         // method return normally.
         if (fault instanceof RuntimeFault)
            throw (RuntimeFault) fault;
         else if (fault instanceof DataImportFault)
            throw (DataImportFault) fault;
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }
   }

   @Override
   public void exportManagementData(ManagementDataExportSpec exportSpec,
                                    Future<ManagementData> result) {
      // Same guard as import: export also depends on the import/export manager, and without it a
      // SystemError is set and the method returns.
      if (_importExportManager == null) {
         result.setException(new SystemError("ImportExportManager not set"));
         return;
      }

      try {
         // The byte length of the returned data is logged only after the future has been set.
         ManagementData managementData = _importExportManager.exportManagementData(exportSpec);
         result.set(managementData);
         if (_log.isInfoEnabled())
            _log.info(String.format("exportManagementData result: %d bytes",
                                    managementData.getBinaryData().asArray().length));
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "exportSpec"));
      }
   }

   @Override
   public ManagementData exportManagementData(ManagementDataExportSpec exportSpec)
         throws DataExportFault {
      BlockingFuture<ManagementData> result = new BlockingFuture<ManagementData>();
      exportManagementData(exportSpec, result);

      try {
         return result.get();
      } catch (ExecutionException e) {
         // RuntimeFault and DataExportFault are unwrapped; any other cause or an interrupt leads
         // to null.
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
         else if (fault instanceof DataExportFault) {
            throw (DataExportFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }

      return null;
   }

   @Override
   public void previewMyVMwareSync(final MyVMwareLicenseReport myVMwareLicenseReport,
                                   Future<MyVMwareSyncPreviewResult> result) {
      // Without the sync manager a SystemError is set on the future and the report is neither
      // logged nor processed.
      if (_myVMwareSyncManager == null) {
         result.setException(new SystemError("MyVMwareSyncManager not set"));
         return;
      }

      try {
         if (_log.isInfoEnabled())
            _log.info(String.format("myVMwareLicenseReport: %d bytes",
                                    myVMwareLicenseReport.getData().asArray().length));
         MyVMwareSyncPreviewResult myVMwareSyncPreviewResult = _myVMwareSyncManager.previewMyVMwareSync(myVMwareLicenseReport);
         result.set(myVMwareSyncPreviewResult);
         // Debug level writes the full dump and info level the short one; at most one of the two
         // lines is written per call.
         if (_log.isDebugEnabled())
            _log.debug(String.format("previewMyVMwareSync result: %s",
                                     cisDump.dumpObject(myVMwareSyncPreviewResult)));
         else if (_log.isInfoEnabled())
            // Use short dump for info logs
            _log.info(String.format("previewMyVMwareSync result: %s",
                                    cisDumpShort.dumpObject(myVMwareSyncPreviewResult)));
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "myVMwareLicenseReport"));
      }
   }

   @Override
   public MyVMwareSyncPreviewResult previewMyVMwareSync(MyVMwareLicenseReport myVMwareLicenseReport)
         throws MyVMwareSyncPreviewFault {
      BlockingFuture<MyVMwareSyncPreviewResult> result = new BlockingFuture<MyVMwareSyncPreviewResult>();
      previewMyVMwareSync(myVMwareLicenseReport, result);

      try {
         return result.get();
      } catch (ExecutionException e) {
         // Only a RuntimeFault cause is rethrown here; any other cause ends in a null return.
         Throwable fault = e.getCause();
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }

      return null;
   }

   @Override
   public void performMyVMwareSync(MyVMwareSyncSpec myVMwareSyncSpec,
                                   Future<MyVMwareSyncInfo> result) {
      // Same guard as the preview: without the sync manager, the sync spec is not logged and
      // nothing is performed.
      if (_myVMwareSyncManager == null) {
         result.setException(new SystemError("MyVMwareSyncManager not set"));
         return;
      }

      try {
         if (_log.isInfoEnabled())
            _log.info(String.format("myVMwareSyncSpec: %s",
                                    cisDump.dumpObject(myVMwareSyncSpec)));
         // The sync is delegated in full; the returned info is set on the future and then logged
         // at debug or info level.
         MyVMwareSyncInfo myVMwareSyncInfo = _myVMwareSyncManager.performMyVMwareSync(myVMwareSyncSpec);
         result.set(myVMwareSyncInfo);
         if (_log.isDebugEnabled())
            _log.debug(String.format("performMyVMwareSync result: %s",
                                     cisDump.dumpObject(myVMwareSyncInfo)));
         else if (_log.isInfoEnabled())
            // Use short dump for info logs
            _log.info(String.format("performMyVMwareSync result: %s",
                                    cisDumpShort.dumpObject(myVMwareSyncInfo)));
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         result.setException(createFault(e, result, "myVMwareSyncSpec"));
      }
   }

   @Override
   public MyVMwareSyncInfo performMyVMwareSync(MyVMwareSyncSpec myVMwareSyncSpec)
         throws MyVMwareSyncFault {
      BlockingFuture<MyVMwareSyncInfo> result = new BlockingFuture<MyVMwareSyncInfo>();
      performMyVMwareSync(myVMwareSyncSpec, result);

      try {
         return result.get();
      } catch (ExecutionException e) {
         Throwable fault = e.getCause();
         // Only a RuntimeFault cause is rethrown here; any other cause ends in a null return.
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }

      return null;
   }

   @Override
   public void queryLastMyVMwareSyncInfo(Future<MyVMwareSyncInfo> result) {
      // The query also needs the sync manager and reports its absence as a SystemError on the
      // future.
      if (_myVMwareSyncManager == null) {
         result.setException(new SystemError("MyVMwareSyncManager not set"));
         return;
      }

      try {
         if (_log.isInfoEnabled())
            _log.info("queryLastMyVMwareSyncInfo");
         MyVMwareSyncInfo myVMwareSyncInfo = _myVMwareSyncManager.queryLastMyVMwareSyncInfo();
         result.set(myVMwareSyncInfo);
         if (_log.isDebugEnabled())
            _log.debug(String.format("queryLastMyVMwareSyncInfo result: %s",
                                     cisDump.dumpObject(myVMwareSyncInfo)));
         else if (_log.isInfoEnabled())
            // Use short dump for info logs
            _log.info(String.format("queryLastMyVMwareSyncInfo result: %s",
                                    cisDumpShort.dumpObject(myVMwareSyncInfo)));
      } catch (ManagementException e) {
         if (_log.isErrorEnabled())
            _log.error(e.getMessage(), e);
         // No parameter name is passed because this operation takes no argument besides the
         // future.
         result.setException(createFault(e, result));
      }
   }

   @Override
   public MyVMwareSyncInfo queryLastMyVMwareSyncInfo() {
      BlockingFuture<MyVMwareSyncInfo> result = new BlockingFuture<MyVMwareSyncInfo>();
      queryLastMyVMwareSyncInfo(result);

      try {
         return result.get();
      } catch (ExecutionException e) {
         Throwable fault = e.getCause();
         // Declares no checked faults, so only a RuntimeFault cause is rethrown and anything else
         // returns null.
         if (fault instanceof RuntimeFault) {
            throw (RuntimeFault) fault;
         }
      } catch (InterruptedException e) {
         // interrupted while waiting for the result
      }

      return null;
   }

   @Override
   public ManagedObjectReference _getRef() {
      // The reference is built once in the constructor, so every call returns the same object.
      return _ref;
   }

   private void validateMoSupportedLicenseAddSpecs(LicenseAddSpec[] licenseAddSpecs)
         throws InvalidSpecException.InvalidLicenseAddSpecException {
      // Scans every spec and throws on the first SubscriptionLicenseAddSpec, naming its runtime
      // class; an empty array passes, while a null array makes the loop throw
      // NullPointerException, which the callers' ManagementException handlers do not catch.
      for (LicenseAddSpec licenseAddSpec : licenseAddSpecs) {
         if (licenseAddSpec instanceof SubscriptionLicenseAddSpec) {
            throw new InvalidSpecException.InvalidLicenseAddSpecException(
                  "Invalid license add spec: Not supported type of license add spec - "
                        + licenseAddSpec.getClass().getSimpleName());
         }
      }
   }

   private void validateMoSupportedLicenseUpdateSpecs(LicenseUpdateSpec[] licenseUpdateSpecs)
         throws InvalidSpecException.InvalidLicenseUpdateSpecException {
      // Same scan for update specs: the first SubscriptionLicenseUpdateSpec rejects the whole
      // batch with its class name in the message.
      for (LicenseUpdateSpec licenseUpdateSpec : licenseUpdateSpecs) {
         if (licenseUpdateSpec instanceof SubscriptionLicenseUpdateSpec) {
            throw new InvalidSpecException.InvalidLicenseUpdateSpecException(
                  "Invalid license update spec: Not supported type of license update spec - "
                        + licenseUpdateSpec.getClass().getSimpleName());
         }
      }
   }

   /**
    * Splits the asset update specs with the helper utilities into new license specs, referenced
    * existing license URIs and asset URIs, then runs three checks; the local check on new specs
    * comes first, so no lookups are made when it fails.
    */
   private void validateMoSupportedAssetUpdateLicenseSpec(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs)
         throws ManagementException {
      LicenseAddSpec[] licenseAddSpecs = MiscLicenseUtil.getNewLicenseSpecs(assetUpdateLicenseSpecs);
      List<URI> existingLicenseUris = MiscLicenseUtil.getExistingLicenseUris(assetUpdateLicenseSpecs);
      List<URI> assetIds = MiscAssetUtil.getAssetEntityUris(assetUpdateLicenseSpecs);

      validateNewLicenseIsNotSubscription(licenseAddSpecs);
      validateExistingLicenseIsNotSubscription(existingLicenseUris);
      validateAssetIsNotSubscription(assetIds);
   }

   private void validateNewLicenseIsNotSubscription(LicenseAddSpec[] licenseAddSpecs)
         throws InvalidSpecException.InvalidAssetUpdateLicenseSpecException {
      // Null or empty input passes; otherwise any SubscriptionLicenseAddSpec among the new
      // licenses is rejected with the asset-update exception type rather than the add-spec one.
      if (Util.isNullOrEmpty(licenseAddSpecs)) {
         return;
      }

      for (LicenseAddSpec licenseAddSpec : licenseAddSpecs) {
         if (licenseAddSpec instanceof SubscriptionLicenseAddSpec) {
            throw new InvalidSpecException.InvalidAssetUpdateLicenseSpecException(
                  "Invalid asset update license spec: Not supported type of license - subscription.");
         }
      }
   }

   private void validateExistingLicenseIsNotSubscription(List<URI> licenseIds)
         throws ManagementException {
      if (Util.isNullOrEmpty(licenseIds)) {
         return;
      }

      // An id-based search loads the referenced licenses; a ManagementException from it propagates
      // to updateAssetsLicense, which converts it under the assetUpdateLicenseSpecs name.
      LicenseSearchSpecByIds licenseSearchSpec = new LicenseSearchSpecByIdsImpl();
      licenseSearchSpec.setLicenseIds(licenseIds.toArray(new URI[0]));

      License[] licenses = _systemManager.searchLicenses(licenseSearchSpec);
      // When the search finds nothing there is nothing to test, so this check passes.
      if (Util.isNullOrEmpty(licenses)) {
         return;
      }

      for (License license : licenses) {
         // CloudSubscriptionUtil decides the subscription status of each loaded license; a single
         // match rejects the entire update.
         if (CloudSubscriptionUtil.isSubscriptionLicense(license)) {
            throw new InvalidSpecException.InvalidAssetUpdateLicenseSpecException(
                  "Invalid asset update license spec: Not supported type of license - subscription.");
         }
      }
   }

   private void validateAssetIsNotSubscription(List<URI> assetIds)
         throws ManagementException {
      if (Util.isNullOrEmpty(assetIds)) {
         return;
      }

      // Assets are loaded by id through the same manager search used by searchAssets, so its
      // errors propagate as ManagementException in the same way.
      AssetSearchSpecByIds assetSearchSpec = new AssetSearchSpecByIdsImpl();
      assetSearchSpec.setAssetIds(assetIds.toArray(new URI[0]));

      Asset[] assets = _systemManager.searchAssets(assetSearchSpec);
      if (Util.isNullOrEmpty(assets)) {
         return;
      }

      for (Asset asset : assets) {
         // A single subscribed asset among the targets rejects the whole update before the manager
         // changes anything.
         if (CloudSubscriptionUtil.isSubscribedAsset(asset)) {
            throw new InvalidSpecException.InvalidAssetUpdateLicenseSpecException(
                  "Invalid asset update license spec: Update of asset under subscription not allowed.");
         }
      }
   }

   /**
    * Converts a ManagementException into the EVDATIX fault set on the future. The parameter names
    * are empty for operations without arguments.
    */
   private Exception createFault(ManagementException e,
                                 Future<?> result,
                                 String... methodParameterNames) {

      // EvdatixFaultUtil builds the fault from the exception and the parameter names;
      // LocalizeFaultUtil is then given the fault, the exception and the admin flag, its return
      // value is unused, and the same fault object is returned.
      Exception fault = EvdatixFaultUtil.createFault(e, methodParameterNames);
      LocalizeFaultUtil.localizeFault(fault, e, hasAdminPrivileges(result));
      return fault;
   }

   private boolean hasAdminPrivileges(Future<?> result) {
      // Returns false for a null future or when no authorizer was injected; otherwise the
      // authorizer decides, given the same future the operation received.
      if (result == null) {
         return false;
      }

      if (_systemAuthorizer != null) {
         return _systemAuthorizer.hasAdminPrivilege(result);
      }

      return false;
   }
}
