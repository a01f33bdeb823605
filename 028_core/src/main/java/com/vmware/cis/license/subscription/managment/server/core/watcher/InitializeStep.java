/*
 * Copies the repository's cached subscription configuration contents into the context. Only when
 * there are none does it ask whether the vCenter asset carries a subscription license.
 * ShouldCleanupCheckStep terminates the process when the contents are null and that flag is false.
 * TriggerCorrectiveActionStep reapplies the contents when they are present.
 */
package com.vmware.cis.license.subscription.managment.server.core.watcher;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.subscription.managment.server.core.common.VcAssetRetriever;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ConfigurationRepository;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetInfo;
import com.vmware.vim.binding.cis.license.License;

public class InitializeStep extends ProcessStep<ComplianceWatcherContext> {

   private final ConfigurationRepository _configurationRepository;
   private final VcAssetRetriever _vcAssetRetriever;

   public InitializeStep(
         ConfigurationRepository configurationRepository,
         VcAssetRetriever vcAssetRetriever) {
      _configurationRepository = configurationRepository;
      _vcAssetRetriever = vcAssetRetriever;
   }

   @Override
   public void execute(ComplianceWatcherContext context) throws ExecutionException, TerminalException {
      String cachedConfigurationContents =
            _configurationRepository.getCachedConfigurationContents();
      // Null contents are stored as well, since the later steps read null as having no cached
      // configuration.
      context.setSubscriptionConfigurationContents(cachedConfigurationContents);
      if (cachedConfigurationContents == null) {
         try {
            // When contents exist, the flag keeps its false default, because the cleanup check
            // consults it only when the contents are null.
            context.setIsVcSubscribed(isVcSubscribed());
         } catch (ManagementException e) {
            throw new ExecutionException("Compliance Watcher cannot obtain VC asset.", e);
         }
      }
   }

   private boolean isVcSubscribed() throws ManagementException {
      Asset vcAsset = _vcAssetRetriever.getVcAsset();
      // A missing asset or asset info counts as not subscribed rather than as an error.
      if (vcAsset == null) {
         return false;
      }
      AssetInfo assetInfo = vcAsset.getInfo();
      if (assetInfo == null) {
         return false;
      }
      License strippedAssetLicense = assetInfo.getLicense();
      return CloudSubscriptionUtil.isSubscriptionLicense(strippedAssetLicense);
   }

}
