// Stand-in for the licence API binding managed object com.vmware.vim.binding.cis.license.management.SystemManagementService (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseDescription;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductUtilization;
import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

import java.net.URI;
import java.util.Calendar;

/** The licence service's system management: licences, products, assets, descriptions, data import/export and account sync. */
@versionClass(version1.class)
@managed
@wsdlName("CisLicenseManagementSystemManagementService")
public interface SystemManagementService extends ManagedObject {
   Calendar querySystemTime();

   void querySystemTime(Future<Calendar> result);

   LicenseInfo[] previewLicenses(LicenseAddSpec[] licenseAddSpecs);

   void previewLicenses(LicenseAddSpec[] licenseAddSpecs, Future<LicenseInfo[]> result);

   License[] addLicenses(LicenseAddSpec[] licenseAddSpecs);

   void addLicenses(LicenseAddSpec[] licenseAddSpecs, Future<License[]> result);

   License[] searchLicenses(LicenseSearchSpec licenseSearchSpec);

   void searchLicenses(LicenseSearchSpec licenseSearchSpec, Future<License[]> result);

   LicenseUtilization[] searchLicenseUtilizations(LicenseSearchSpec licenseSearchSpec);

   void searchLicenseUtilizations(LicenseSearchSpec licenseSearchSpec, Future<LicenseUtilization[]> result);

   void updateLicenses(LicenseUpdateSpec[] licenseUpdateSpecs);

   void updateLicenses(LicenseUpdateSpec[] licenseUpdateSpecs, Future<Void> result);

   void removeLicenses(URI[] licenseIds);

   void removeLicenses(URI[] licenseIds, Future<Void> result);

   Product[] searchProducts(ProductSearchSpec productSearchSpec);

   void searchProducts(ProductSearchSpec productSearchSpec, Future<Product[]> result);

   ProductUtilization[] searchProductUtilizations(ProductSearchSpec productSearchSpec);

   void searchProductUtilizations(ProductSearchSpec productSearchSpec, Future<ProductUtilization[]> result);

   Asset[] searchAssets(AssetSearchSpec assetSearchSpec);

   void searchAssets(AssetSearchSpec assetSearchSpec, Future<Asset[]> result);

   void updateAssetsLicense(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs);

   void updateAssetsLicense(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs, Future<Void> result);

   void unregisterAssets(URI[] assetIds);

   void unregisterAssets(URI[] assetIds, Future<Void> result);

   LicenseDescription[] queryLicenseDescriptions();

   void queryLicenseDescriptions(Future<LicenseDescription[]> result);

   void removeLicenseDescriptions(URI[] descriptionIds);

   void removeLicenseDescriptions(URI[] descriptionIds, Future<Void> result);

   void addLicenseDescriptions(LicenseDescriptionAddSpec[] licenseDescriptions);

   void addLicenseDescriptions(LicenseDescriptionAddSpec[] licenseDescriptions, Future<Void> result);

   void importManagementData(ManagementDataImportSpec importSpec);

   void importManagementData(ManagementDataImportSpec importSpec, Future<Void> result);

   ManagementData exportManagementData(ManagementDataExportSpec exportSpec);

   void exportManagementData(ManagementDataExportSpec exportSpec, Future<ManagementData> result);

   MyVMwareSyncPreviewResult previewMyVMwareSync(MyVMwareLicenseReport myVMwareLicenseReport);

   void previewMyVMwareSync(MyVMwareLicenseReport myVMwareLicenseReport, Future<MyVMwareSyncPreviewResult> result);

   MyVMwareSyncInfo performMyVMwareSync(MyVMwareSyncSpec myVMwareSyncSpec);

   void performMyVMwareSync(MyVMwareSyncSpec myVMwareSyncSpec, Future<MyVMwareSyncInfo> result);

   MyVMwareSyncInfo queryLastMyVMwareSyncInfo();

   void queryLastMyVMwareSyncInfo(Future<MyVMwareSyncInfo> result);
}
