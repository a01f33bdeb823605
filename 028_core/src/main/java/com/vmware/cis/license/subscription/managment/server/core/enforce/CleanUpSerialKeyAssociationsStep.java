package com.vmware.cis.license.subscription.managment.server.core.enforce;

import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.management.helpers.impl.SubscriptionLicenseHelperImpl;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;

/**
 * {@link ProcessStep Process step} which cleans the serial key associations of
 * the VC assets for which now subscription license is assigned.
 */
class CleanUpSerialKeyAssociationsStep extends ProcessStep<EntitlementEnforcementContext> {

   private final SubscriptionLicenseHelperImpl _subscriptionLicenseHelper;

   CleanUpSerialKeyAssociationsStep(SubscriptionLicenseHelperImpl subscriptionLicenseHelper) {
      _subscriptionLicenseHelper = subscriptionLicenseHelper;
   }

   /**
    * Extracts the added product family names from the context and forwards them
    * to the subscription license helper to clean the unused serial key
    * associations.
    */
   @Override
   public void execute(EntitlementEnforcementContext context) throws ExecutionException,
         TerminalException {
      try {
         // The family names are set only when UpdateSubscriptionStep applied a new license. If
         // that step skipped the update, this call receives null.
         _subscriptionLicenseHelper.cleanImplicitSerialKeysForProductFamilyNamesInScope(context.getScopeId(), context
               .getNewSubscriptionProductFamilyNames());
      } catch (StorageException e) {
         // A storage failure is reported as an ExecutionException, not as a TerminalException.
         throw new ExecutionException(
               "Cleaning searial key from assets under susbcription was unsuccessful.", e);
      }
   }

}
