/*
 * Wraps a system management service so that the asynchronous license, utilization and asset
 * searches return masked serial keys unless the caller has the license administrator privilege.
 * Each search runs the wrapped call against a private BlockingFuture and waits for its value. For
 * non-admin callers it masks the results, then completes the caller's future. The synchronous
 * overloads forward unchanged and do no masking here.
 */
package com.vmware.cis.license.server.core.management.vmomi;

import com.vmware.cis.license.embedded.server.core.management.vmomi.BaseSystemManagementServiceWrapperMoImpl;
import com.vmware.cis.license.embedded.server.core.misc.ObfuscationUtil;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.fault.NotFoundFault;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpec;
import com.vmware.vim.binding.cis.license.management.SystemManagementService;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ServerFuture;

public class AuthZSystemManagementServiceWrapperMoImpl extends
      BaseSystemManagementServiceWrapperMoImpl implements SystemManagementService {
   private final LicenseServiceAuthorizer _serviceAuthorizer;

   public AuthZSystemManagementServiceWrapperMoImpl(SystemManagementService sms,
         LicenseServiceAuthorizer serviceAuthorizer) {
      super(sms);
      this._serviceAuthorizer = serviceAuthorizer;
   }

   @Override
   public License[] searchLicenses(LicenseSearchSpec licenseSearchSpec) throws NotFoundFault {
      return super.searchLicenses(licenseSearchSpec);
   }

   @Override
   public void searchLicenses(LicenseSearchSpec licenseSearchSpec,
         Future<License[]> result) {
      // The intercepting future lets the results be inspected before the caller sees them. get
      // blocks this thread until the wrapped service completes it.
      BlockingFuture<License[]> interceptResult = new BlockingFuture<License[]>();
      super.searchLicenses(licenseSearchSpec, interceptResult);

      try {
         License[] licenses = interceptResult.get();

         // The privilege is read from the caller's future, not the intercepting one. Only the
         // caller's future is a ServerFuture carrying the request's activation.
         if (!hasAdminPrivileges(getActivation(result))) {
            // The fetched licenses have their serial keys masked before they reach the caller.
            ObfuscationUtil.maskSerialKeys(licenses);
         }

         result.set(licenses);
      } catch (Exception e) {
         // Passes the cause of the caught exception to the caller, cast to Exception, rather than
         // the exception that get raised.
         result.setException((Exception) e.getCause());
      }
   }

   @Override
   public LicenseUtilization[] searchLicenseUtilizations(LicenseSearchSpec licenseSearchSpec)
         throws NotFoundFault {
      return super.searchLicenseUtilizations(licenseSearchSpec);
   }

   @Override
   public void searchLicenseUtilizations(LicenseSearchSpec licenseSearchSpec,
         Future<LicenseUtilization[]> result) {
      // Same interception pattern as searchLicenses, applied to utilization results.
      BlockingFuture<LicenseUtilization[]> interceptResult = new BlockingFuture<LicenseUtilization[]>();
      super.searchLicenseUtilizations(licenseSearchSpec, interceptResult);

      try {
         LicenseUtilization[] licenseUtilizations = interceptResult.get();

         // Non-admin callers get the utilization records with their serial keys masked.
         if (!hasAdminPrivileges(getActivation(result))) {
            ObfuscationUtil.maskSerialKeys(licenseUtilizations);
         }

         result.set(licenseUtilizations);
      } catch (Exception e) {
         result.setException((Exception) e.getCause());
      }
   }

   @Override
   public Asset[] searchAssets(AssetSearchSpec assetSearchSpec) throws NotFoundFault {
      return super.searchAssets(assetSearchSpec);
   }

   @Override
   public void searchAssets(AssetSearchSpec assetSearchSpec, Future<Asset[]> result) {
      BlockingFuture<Asset[]> interceptResult = new BlockingFuture<Asset[]>();
      super.searchAssets(assetSearchSpec, interceptResult);

      try {
         Asset[] assets = interceptResult.get();

         // The same admin rule decides masking for asset results.
         if (!hasAdminPrivileges(getActivation(result))) {
            ObfuscationUtil.maskSerialKeys(assets);
         }

         result.set(assets);
      } catch (Exception e) {
         // As in the other searches, the caller receives the cause, not the wrapping exception.
         result.setException((Exception) e.getCause());
      }
   }

   private boolean hasAdminPrivileges(Activation activation) {
      return _serviceAuthorizer.hasAdminPrivilege(activation);
   }

   private static Activation getActivation(Future<?> future) {
      // Requires a server-side future; a plain Future fails the cast.
      return ((ServerFuture<?>) future).getActivation();
   }
}
