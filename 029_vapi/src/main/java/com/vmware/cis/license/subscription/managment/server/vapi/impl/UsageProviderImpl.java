/*
 * Serves the usage-record listing and deletion calls asynchronously on the injected executor. A
 * list request reads every stored record as an id-to-serialized-text map and turns each entry into
 * a Summary. A batch delete removes the given ids, tells the usage-delivered listener that a
 * usage-reporting operation succeeded, and then completes the call. The listener arrives through
 * setUsageDeliveredListener after construction, so it must be set before any delete request runs.
 */
package com.vmware.cis.license.subscription.managment.server.vapi.impl;

import com.vmware.cis.license.subscription.UsageProvider;
import com.vmware.cis.license.subscription.UsageTypes;
import com.vmware.cis.license.subscription.managment.server.core.listeners.OperationSuccessEvent;
import com.vmware.cis.license.subscription.managment.server.core.process.ChangeListener;
import com.vmware.cis.license.subscription.managment.server.core.usage.UsageRecordsStore;
import com.vmware.cis.license.subscription.managment.server.vapi.ApiProviderAsyncOperation;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the corresponding VAPI service provider. Gets the stored
 * usage records from the backing store and delete them when asked.<br/>
 * On delete it notifies the usage delivered listener of a successful usage
 * reporting operation.
 */
public class UsageProviderImpl implements UsageProvider {
   private static final Logger _logger = LoggerFactory
         .getLogger(UsageProviderImpl.class);
   private final UsageRecordsStore _usageRecordStore;
   private final ExecutorService _executorService;
   /**
    * Set only through setUsageDeliveredListener, not the constructor; batchDelete calls it without
    * a null check.
    */
   private ChangeListener<OperationSuccessEvent> _usageDeliveredListener;

   public UsageProviderImpl(final UsageRecordsStore usageRecordStore,
         final ExecutorService executorService) {
      _usageRecordStore = usageRecordStore;
      _executorService = executorService;
   }

   @Override
   public void list(final AsyncContext<List<UsageTypes.Summary>> asyncContext) {
      final InvocationContext invocationExecution = asyncContext
            .getInvocationContext();

      // The work is handed to the executor, so this method returns at once and the result or error
      // reaches the client later through asyncContext.
      _executorService.execute(
            new ApiProviderAsyncOperation(invocationExecution) {

               @Override
               protected void executeOperation() {
                  _logger.debug(
                        "Received request to get all stored usage records.");
                  retrieveSummaryList(asyncContext);
               }
            });
   }

   @Override
   public void batchDelete(final List<String> usageRecords,
         final AsyncContext<Void> asyncContext) {
      final InvocationContext invocationExecution = asyncContext
            .getInvocationContext();
      _executorService.execute(
            new ApiProviderAsyncOperation(invocationExecution) {
               @Override
               protected void executeOperation() {
                  _logger.debug("Received request to delete usage records {}.",
                        usageRecords);
                  // Order matters here: records are removed first, then the listener hears of a
                  // successful usage report, and only then is the call completed with a null
                  // result. If deleteAll throws, neither the listener nor setResult is reached.
                  _usageRecordStore.deleteAll(usageRecords);
                  _usageDeliveredListener.onChange(new OperationSuccessEvent(
                        OperationSuccessEvent.Operation.USAGE_REPORTING));
                  asyncContext.setResult(null);
               }
            });
   }

   private void retrieveSummaryList(
         final AsyncContext<List<UsageTypes.Summary>> asyncContext) {
      try {
         final Map<String, String> usageRecordIdToSerializedRecord = _usageRecordStore
               .getAllRecordIdToSerializedRecord();
         final List<UsageTypes.Summary> summaryList = convertUsageRecordsToSummaryList(
               usageRecordIdToSerializedRecord);
         asyncContext.setResult(summaryList);
      } catch (final UsageRecordsStore.StoreException e) {
         _logger.error("Failed to read stored usage records.", e);
         // The store failure is wrapped in a RuntimeException and passed to setError, so it is
         // reported through the async context instead of escaping on the executor thread.
         asyncContext.setError(new RuntimeException(e));
      }
   }

   private static List<UsageTypes.Summary> convertUsageRecordsToSummaryList(
         final Map<String, String> usageRecordIdToSerializedRecord) {
      // Pre-sized to the map so no resizing occurs; an empty store yields an empty list. Summaries
      // follow the map's iteration order.
      final List<UsageTypes.Summary> summaryList = new ArrayList<>(
            usageRecordIdToSerializedRecord.size());
      for (final Map.Entry<String, String> singleUsageRecord : usageRecordIdToSerializedRecord
            .entrySet()) {
         final UsageTypes.Summary singleSummary = convertSingleUsageRecordToSummary(
               singleUsageRecord.getKey(), singleUsageRecord.getValue());
         summaryList.add(singleSummary);
      }
      return summaryList;
   }

   private static UsageTypes.Summary convertSingleUsageRecordToSummary(
         final String id, final String data) {
      // The map key becomes the summary id and the serialized record text is passed through
      // unchanged as its data.
      return new UsageTypes.Summary.Builder(id, data).build();
   }

   public void setUsageDeliveredListener(
         final ChangeListener<OperationSuccessEvent> listener) {
      _usageDeliveredListener = listener;
   }
}
