/*
 * Exposes three subscription assignment operations to vAPI callers and reports their outcomes
 * through the given task handle or async context rather than by throwing. Update and remove each
 * build a progress reporter with their own message IDs and create the task first. They then hand
 * the reporter to an asynchronous process, and an exception thrown while starting that process
 * marks the task failed. Get delegates to the info retriever, turning a null result into NotFound
 * and any exception into a generic server error.
 */
package com.vmware.cis.license.subscription.managment.server.vapi.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.subscription.AssignmentTypes;
import com.vmware.cis.license.subscription.managment.server.core.delete.DeleteSubscriptionProcess;
import com.vmware.cis.license.subscription.managment.server.core.enforce.EntitlementEnforcementProcess;
import com.vmware.cis.license.subscription.managment.server.vapi.SubscriptionManagementService;
import com.vmware.cis.license.subscription.managment.server.vapi.process.AsyncTaskProgressMessages;
import com.vmware.cis.license.subscription.managment.server.vapi.process.AsyncTaskProgressReporter;
import com.vmware.cis.task.Info;
import com.vmware.vapi.bindings.LocalizableMessageFactory;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.std.errors.InvalidArgument;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vapi.task.TaskHandle;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of {@link SubscriptionManagementService}.
 */
public class SubscriptionManagementServiceImpl implements
      SubscriptionManagementService {

   private final static Log _log = LogFactory.getLog(SubscriptionManagementServiceImpl.class);

   private final EntitlementEnforcementProcess _entitlementEnforcementProcess;
   private final SubscriptionAssignmentInfoRetriever _subscriptionAssignmentInfoRetriever;
   /**
    * Single factory fixed at construction for task and error messages; unlike the retriever, which
    * builds a factory from the caller's preferred language, these messages are not chosen per
    * request.
    */
   private final LocalizableMessageFactory _localizableMessageFactory;
   private final DeleteSubscriptionProcess _deleteSubscriptionProcess;

   public SubscriptionManagementServiceImpl(
         EntitlementEnforcementProcess entitlementEnforcementProcess,
         SubscriptionAssignmentInfoRetriever subscriptionAssignmentInfoRetriever,
         LocalizableMessageFactory localizableMessageFactory,
         DeleteSubscriptionProcess deleteSubscriptionProcess) {
      _entitlementEnforcementProcess = entitlementEnforcementProcess;
      _subscriptionAssignmentInfoRetriever = subscriptionAssignmentInfoRetriever;
      _localizableMessageFactory = localizableMessageFactory;
      _deleteSubscriptionProcess = deleteSubscriptionProcess;
   }

   @Override
   public void updateEntitlementConfiguration(AssignmentTypes.UpdateSpec spec,
         TaskHandle<Info, Void> taskHandle) {
      // The four message IDs are passed in the order description, progress, success, error;
      // removeSubscription uses the same order with delete IDs and the same generic error ID.
      AsyncTaskProgressReporter<Void> asyncTaskProgressReporter =
         new AsyncTaskProgressReporter<Void>(taskHandle,
                                             _localizableMessageFactory,
                                             new AsyncTaskProgressMessages(
            "com.vmware.cis.license.subscription.assignment.update_task_desc",
            "com.vmware.cis.license.subscription.assignment.update_task_progress",
            "com.vmware.cis.license.subscription.assignment.update_task_complete_success",
            "com.vmware.cis.license.subscription.assignment.error.general_server_error"));
      // The task is created before validation so that an invalid spec is still reported as a
      // failed task on the handle rather than leaving the handle without a task.
      asyncTaskProgressReporter.createTask();

      try {
         validateUpdateSpec(spec);
      } catch (InvalidArgument e) {
         _log.error("Invalid update specification", e);
         // The InvalidArgument carries the specific validation message; returning here means
         // enforcement is never started for a bad spec.
         asyncTaskProgressReporter.reportFailedWithError(e);
         return;
      }

      try {
          // The reporter is handed to the process so that progress and completion can be reported
          // from there; this method returns as soon as the call returns.
          _entitlementEnforcementProcess.applyConfigurationAsync(spec.getEntitlementConfiguration(),
                                                                 asyncTaskProgressReporter);
      } catch (Exception e) {
         // Report the error so that the task doesn't remain running.
         _log.error("Error while updating subscription", e);
         // Unlike the validation path, no specific error is passed here (null), and the cause goes
         // only to the log.
         asyncTaskProgressReporter.reportFailed(null);
      }
   }

   @Override
   public void getSubscription(AsyncContext<AssignmentTypes.Info> asyncContext) {
      try {
         // The retriever returns null when it finds no usages, for example when the current node
         // has no subscription license entity, and throws when the configuration or utilization
         // lookup fails.
         AssignmentTypes.Info subscriptionInfo = _subscriptionAssignmentInfoRetriever.getSubscriptionInfo(asyncContext);
         if (subscriptionInfo != null) {
            asyncContext.setResult(subscriptionInfo);
         } else {
            _log.error("No subscription found.");
            LocalizableMessage errorMessage =
               _localizableMessageFactory.getLocalizableMessage("com.vmware.cis.license.subscription.assignment.not_found", new String[0]);
            // A missing subscription becomes a NotFound error with its own message instead of an
            // empty result.
            asyncContext.setError(new NotFound.Builder(Arrays.asList(errorMessage)).build());
         }
      } catch (Exception e) {
         _log.error("Failed to retrieve the subscription data", e);

         // Every exception, including the retriever's own SubscriptionInfoRetrievalException, is
         // reduced to the generic server error, so callers never see the cause; details are only
         // logged.
         reportServerErrorInAsyncContext(asyncContext);
      }

   }

   @Override
   public void removeSubscription(TaskHandle<Info, Void> taskHandle) {
      AsyncTaskProgressReporter<Void> asyncTaskProgressReporter =
         new AsyncTaskProgressReporter<Void>(taskHandle,
                                             _localizableMessageFactory,
                                             new AsyncTaskProgressMessages(
            "com.vmware.cis.license.subscription.assignment.delete_task_desc",
            "com.vmware.cis.license.subscription.assignment.delete_task_progress",
            "com.vmware.cis.license.subscription.assignment.delete_task_complete_success",
            "com.vmware.cis.license.subscription.assignment.error.general_server_error"));
      asyncTaskProgressReporter.createTask();

      try {
         _deleteSubscriptionProcess.deleteSubscriptionAsync(asyncTaskProgressReporter);
      } catch (Exception e) {
         // Report the error so that the task doesn't remain running.
         _log.error("Error while deleting subscription", e);
         asyncTaskProgressReporter.reportFailed(null);
      }
   }

   /**
    * Generic over the result type so that it can serve any async context.
    */
   private <T> void reportServerErrorInAsyncContext(AsyncContext<T> asyncContext) {
       LocalizableMessage errorMessage =
          _localizableMessageFactory.getLocalizableMessage("com.vmware.cis.license.subscription.assignment.error.general_server_error", new String[0]);
       asyncContext.setError(new com.vmware.vapi.std.errors.Error.Builder(Arrays.asList(errorMessage)).build());
   }

   /**
    * The null spec check must come before the entitlement check because the second call
    * dereferences spec; each failure throws InvalidArgument with its own message ID.
    */
   private void validateUpdateSpec(AssignmentTypes.UpdateSpec spec) throws InvalidArgument {
      if (spec == null) {
         LocalizableMessage errorMessage =
            _localizableMessageFactory.getLocalizableMessage("com.vmware.cis.license.subscription.assignment.error.no_update_spec", new String[0]);
         throw new InvalidArgument.Builder(Arrays.asList(errorMessage)).build();
      }

      if (Util.isNullOrEmpty(spec.getEntitlementConfiguration())) {
         LocalizableMessage errorMessage =
            _localizableMessageFactory.getLocalizableMessage("com.vmware.cis.license.subscription.assignment.error.no_entitlement_configuration", new String[0]);
         throw new InvalidArgument.Builder(Arrays.asList(errorMessage)).build();
      }
   }
}
