/*
 * Decorator over a SystemManagementService: every method, in its blocking form and in its Future
 * form, calls the same method on the delegate given at construction with the same arguments and
 * hands back its result or lets its exception propagate. Nothing is checked, copied or cached, so
 * behavior is the delegate's. Subclasses override selected calls to run their own step around the
 * delegate call, and only the overloads a subclass overrides get that step.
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
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncInfo;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncPreviewResult;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncSpec;
import com.vmware.vim.binding.cis.license.management.ProductSearchSpec;
import com.vmware.vim.binding.cis.license.management.SystemManagementService;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;

import java.net.URI;
import java.util.Calendar;

/**
 * Passes every system management call on to the wrapped service. Wrappers that add a concern
 * (locking, authorization) extend it and override only the calls they change.
 */
public class BaseSystemManagementServiceWrapperMoImpl implements SystemManagementService {

   /**
    * Set once in the constructor and never replaced; every call goes to it. The constructor does
    * not check it for null.
    */
   private final SystemManagementService _sms;

   public BaseSystemManagementServiceWrapperMoImpl(SystemManagementService delegate) {
      _sms = delegate;
   }

   /**
    * The blocking form returns the delegate's value; the Future form below returns nothing and
    * passes the caller's Future on for the delegate to complete.
    */
   @Override
   public Calendar querySystemTime() {
      return _sms.querySystemTime();
   }

   /**
    * Overriding only one overload in a subclass leaves the other forwarding straight to the
    * delegate.
    */
   @Override
   public void querySystemTime(Future<Calendar> result) {
      _sms.querySystemTime(result);
   }

   /**
    * previewLicenses and addLicenses take the same spec array; each goes to its own delegate
    * method, so a subclass can treat preview and add differently.
    */
   @Override
   public LicenseInfo[] previewLicenses(LicenseAddSpec[] licenseAddSpecs) {
      return _sms.previewLicenses(licenseAddSpecs);
   }

   @Override
   public void previewLicenses(LicenseAddSpec[] licenseAddSpecs, Future<LicenseInfo[]> result) {
      _sms.previewLicenses(licenseAddSpecs, result);
   }

   @Override
   public License[] addLicenses(LicenseAddSpec[] licenseAddSpecs) {
      return _sms.addLicenses(licenseAddSpecs);
   }

   @Override
   public void addLicenses(LicenseAddSpec[] licenseAddSpecs, Future<License[]> result) {
      _sms.addLicenses(licenseAddSpecs, result);
   }

   /**
    * Search results come back as the delegate's own array; this class does not copy or filter
    * them.
    */
   @Override
   public License[] searchLicenses(LicenseSearchSpec licenseSearchSpec) {
      return _sms.searchLicenses(licenseSearchSpec);
   }

   @Override
   public void searchLicenses(LicenseSearchSpec licenseSearchSpec, Future<License[]> result) {
      _sms.searchLicenses(licenseSearchSpec, result);
   }

   @Override
   public LicenseUtilization[] searchLicenseUtilizations(LicenseSearchSpec licenseSearchSpec) {
      return _sms.searchLicenseUtilizations(licenseSearchSpec);
   }

   @Override
   public void searchLicenseUtilizations(LicenseSearchSpec licenseSearchSpec, Future<LicenseUtilization[]> result) {
      _sms.searchLicenseUtilizations(licenseSearchSpec, result);
   }

   /**
    * Update and remove calls return nothing; a failure shows only as an exception from the
    * delegate, which passes through unchanged.
    */
   @Override
   public void updateLicenses(LicenseUpdateSpec[] licenseUpdateSpecs) {
      _sms.updateLicenses(licenseUpdateSpecs);
   }

   @Override
   public void updateLicenses(LicenseUpdateSpec[] licenseUpdateSpecs, Future<Void> result) {
      _sms.updateLicenses(licenseUpdateSpecs, result);
   }

   /**
    * removeLicenses takes ids as URI objects; null or empty arrays are passed along as they are.
    */
   @Override
   public void removeLicenses(URI[] licenseIds) {
      _sms.removeLicenses(licenseIds);
   }

   @Override
   public void removeLicenses(URI[] licenseIds, Future<Void> result) {
      _sms.removeLicenses(licenseIds, result);
   }

   /**
    * Product searches and product utilization searches share the ProductSearchSpec type but remain
    * separate delegate calls.
    */
   @Override
   public Product[] searchProducts(ProductSearchSpec productSearchSpec) {
      return _sms.searchProducts(productSearchSpec);
   }

   @Override
   public void searchProducts(ProductSearchSpec productSearchSpec, Future<Product[]> result) {
      _sms.searchProducts(productSearchSpec, result);
   }

   @Override
   public ProductUtilization[] searchProductUtilizations(ProductSearchSpec productSearchSpec) {
      return _sms.searchProductUtilizations(productSearchSpec);
   }

   @Override
   public void searchProductUtilizations(ProductSearchSpec productSearchSpec, Future<ProductUtilization[]> result) {
      _sms.searchProductUtilizations(productSearchSpec, result);
   }

   /**
    * Asset search and asset license updates are also offered by the asset management service; here
    * they go to this delegate, not to that service.
    */
   @Override
   public Asset[] searchAssets(AssetSearchSpec assetSearchSpec) {
      return _sms.searchAssets(assetSearchSpec);
   }

   @Override
   public void searchAssets(AssetSearchSpec assetSearchSpec, Future<Asset[]> result) {
      _sms.searchAssets(assetSearchSpec, result);
   }

   @Override
   public void updateAssetsLicense(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs) {
      _sms.updateAssetsLicense(assetUpdateLicenseSpecs);
   }

   @Override
   public void updateAssetsLicense(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs, Future<Void> result) {
      _sms.updateAssetsLicense(assetUpdateLicenseSpecs, result);
   }

   /**
    * Array arguments such as assetIds are passed as the same array object, not a copy, so the
    * delegate sees the caller's array.
    */
   @Override
   public void unregisterAssets(URI[] assetIds) {
      _sms.unregisterAssets(assetIds);
   }

   @Override
   public void unregisterAssets(URI[] assetIds, Future<Void> result) {
      _sms.unregisterAssets(assetIds, result);
   }

   /**
    * License description calls take no spec on the query and arrays of ids or specs on remove and
    * add.
    */
   @Override
   public LicenseDescription[] queryLicenseDescriptions() {
      return _sms.queryLicenseDescriptions();
   }

   @Override
   public void queryLicenseDescriptions(Future<LicenseDescription[]> result) {
      _sms.queryLicenseDescriptions(result);
   }

   @Override
   public void removeLicenseDescriptions(URI[] descriptionIds) {
      _sms.removeLicenseDescriptions(descriptionIds);
   }

   @Override
   public void removeLicenseDescriptions(URI[] descriptionIds, Future<Void> result) {
      _sms.removeLicenseDescriptions(descriptionIds, result);
   }

   @Override
   public void addLicenseDescriptions(LicenseDescriptionAddSpec[] licenseDescriptions) {
      _sms.addLicenseDescriptions(licenseDescriptions);
   }

   @Override
   public void addLicenseDescriptions(LicenseDescriptionAddSpec[] licenseDescriptions, Future<Void> result) {
      _sms.addLicenseDescriptions(licenseDescriptions, result);
   }

   /**
    * Management data import and export pass their spec objects through unchanged; the wrapper adds
    * no handling of its own.
    */
   @Override
   public void importManagementData(ManagementDataImportSpec importSpec) {
      _sms.importManagementData(importSpec);
   }

   @Override
   public void importManagementData(ManagementDataImportSpec importSpec, Future<Void> result) {
      _sms.importManagementData(importSpec, result);
   }

   @Override
   public ManagementData exportManagementData(ManagementDataExportSpec exportSpec) {
      return _sms.exportManagementData(exportSpec);
   }

   @Override
   public void exportManagementData(ManagementDataExportSpec exportSpec, Future<ManagementData> result) {
      _sms.exportManagementData(exportSpec, result);
   }

   /**
    * The sync preview, the sync itself and the last-sync query are forwarded like the rest; a
    * subclass that guards the sync must override both overloads of each.
    */
   @Override
   public MyVMwareSyncPreviewResult previewMyVMwareSync(MyVMwareLicenseReport myVMwareLicenseReport) {
      return _sms.previewMyVMwareSync(myVMwareLicenseReport);
   }

   @Override
   public void previewMyVMwareSync(MyVMwareLicenseReport myVMwareLicenseReport, Future<MyVMwareSyncPreviewResult> result) {
      _sms.previewMyVMwareSync(myVMwareLicenseReport, result);
   }

   @Override
   public MyVMwareSyncInfo performMyVMwareSync(MyVMwareSyncSpec myVMwareSyncSpec) {
      return _sms.performMyVMwareSync(myVMwareSyncSpec);
   }

   @Override
   public void performMyVMwareSync(MyVMwareSyncSpec myVMwareSyncSpec, Future<MyVMwareSyncInfo> result) {
      _sms.performMyVMwareSync(myVMwareSyncSpec, result);
   }

   @Override
   public MyVMwareSyncInfo queryLastMyVMwareSyncInfo() {
      return _sms.queryLastMyVMwareSyncInfo();
   }

   @Override
   public void queryLastMyVMwareSyncInfo(Future<MyVMwareSyncInfo> result) {
      _sms.queryLastMyVMwareSyncInfo(result);
   }

   /**
    * Returns the delegate's managed object reference rather than one of its own, so both report
    * the same reference.
    */
   @Override
   public ManagedObjectReference _getRef() {
      return _sms._getRef();
   }
}
