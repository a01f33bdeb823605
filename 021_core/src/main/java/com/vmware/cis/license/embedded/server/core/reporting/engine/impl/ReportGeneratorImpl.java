/*
 * Builds historic aggregation figures over a date range, either for products or for the assets of
 * one product, license and cost unit. Each public entry point pairs a retriever bound to the
 * shared HistoryDataProvider with a freshly built aggregator, then hands both to one generic loop.
 * That loop asks DateUtil.chunkPeriod to cut the range by _interval and fetches each period's
 * snapshots in order. It feeds each period's snapshots to the aggregator, which computes the
 * figures once at the end. A retrieval failure in any period stops the loop and surfaces as a
 * ReportGeneratorException.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.impl;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.embedded.server.core.reporting.data.AssetSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.ProductSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.Snapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.AggregationCalculator;
import com.vmware.cis.license.embedded.server.core.reporting.engine.AggregationFigure;
import com.vmware.cis.license.embedded.server.core.reporting.engine.ReportGenerator;
import com.vmware.cis.license.embedded.server.core.reporting.engine.ReportGeneratorException;
import com.vmware.cis.license.embedded.server.core.reporting.engine.SnapshotDataAggregator;
import com.vmware.cis.license.embedded.server.core.reporting.engine.SnapshotDataRetrievalException;
import com.vmware.cis.license.embedded.server.core.reporting.engine.SnapshotDataRetriever;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.AlgorithmFactory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.AssetSnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.LicenseSnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.ProductSnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.SnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProvider;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class performs all the necessary stuff for generating a snapshot data
 * report. It initializes all the necessary components, uses them to retrieve
 * the snapshot data from the history and then aggregates them and returns the
 * resulting aggregation figures.
 */
public class ReportGeneratorImpl implements ReportGenerator {
   /** Generates logs */
   private static Log LOGGER =
      LogFactory.getLog(ReportGeneratorImpl.class);

   /** provides history data */
   private final HistoryDataProvider _historyDataProvider;

   /** provides aggregation algorithms */
   private final AlgorithmFactory _algorithmFactory;

   /**
    * Interval into which the whole period is split; the usage data of each
    * chunk is retrieved and aggregated in one go.
    */
   private final long _interval;

   /**
    * Constructor.
    * 
    * @param historyDataProvider
    *       object providing access to stored history data.
    * @param algorithmFactory
    *       provides the aggregation algorithms.
    * @param interval
    *       the interval into which the whole period should be split for
    *       retrieving the history data.
    */
   public ReportGeneratorImpl(
      HistoryDataProvider historyDataProvider, AlgorithmFactory algorithmFactory,
      long interval)
   {
      // These three fields are set once here and shared by every report call; retrievers and
      // aggregators are created per call, so no aggregation state carries over from one call to
      // the next.
      _historyDataProvider = historyDataProvider;
      _algorithmFactory = algorithmFactory;
      // _interval is passed unchanged to DateUtil.chunkPeriod for each report, so its unit and
      // allowed range are those that method expects.
      _interval = interval;
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public Map<SnapshotCategory, AggregationFigure> calculateHistoricFiguresForProduct(
      Date start, Date end) throws ReportGeneratorException
   {
      if (LOGGER.isTraceEnabled()) {
         LOGGER.trace("Calculating product' historic figures.");
      }

      // The product retriever gets no filter arguments, unlike the asset retriever below, which is
      // narrowed by license, product and cost unit.
      SnapshotDataRetriever<ProductSnapshotCategory, ProductSnapshot> retriever =
         new ProductSnapshotDataRetrieverImpl(_historyDataProvider);

      // A new aggregator per call keeps series added for earlier reports out of this one.
      SnapshotDataAggregator<ProductSnapshotCategory, ProductSnapshot> aggregator =
         createHistoricProductAggregator();

      return calculateHistoricAggregationFigures(start, end, retriever, aggregator);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Map<SnapshotCategory, AggregationFigure> calculateHistoricFiguresForAssets(
      String productId, String licenseId, String costUnit, Date start, Date end)
      throws ReportGeneratorException
   {
      if (LOGGER.isTraceEnabled()) {
         LOGGER.trace("Calculating assets' historic figures.");
      }

      // The filter values are passed in the order licenseId, productId, costUnit, which differs
      // from this method's own parameter order.
      SnapshotDataRetriever<AssetSnapshotCategory, AssetSnapshot> retriever =
         new AssetSnapshotDataRetrieverImpl(_historyDataProvider, licenseId, productId,
            costUnit);

      SnapshotDataAggregator<AssetSnapshotCategory, AssetSnapshot> aggregator =
         createHistoricAssetSnapshotAggregator();

      return calculateHistoricAggregationFigures(start, end, retriever, aggregator);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Map<ProductSnapshotCategory, Set<String>> getMultiVcsForProducts(
      Date start, Date end) throws ReportGeneratorException
   {
      return null;
   }

   /**
    * Shared by both report kinds; the type parameters C and S tie the retriever's output to the
    * aggregator's input, so a product retriever cannot be paired with an asset aggregator.
    */
   private <C extends SnapshotCategory, S extends Snapshot> Map<SnapshotCategory, AggregationFigure> calculateHistoricAggregationFigures(
      Date start, Date end, SnapshotDataRetriever<C, S> retriever,
      SnapshotDataAggregator<C, S> aggregator) throws ReportGeneratorException
   {

      // Each element is one sub-range of start to end; for example, with three periods the
      // retriever is called three times and the aggregator receives three series before figures
      // are calculated once.
      List<DateUtil.Period> period = DateUtil.chunkPeriod(start, end, _interval);

      // Declared outside the loop only to be reassigned; each period's map is passed to the
      // aggregator before the next fetch replaces it. If chunkPeriod returns an empty list, the
      // loop body never runs and figures are calculated from no series.
      Map<C, List<S>> snapshots = null;

      for (DateUtil.Period usagePeriod : period) {
         Date periodStart = usagePeriod.start;
         Date periodEnd = usagePeriod.end;

         try {
            snapshots = retriever.getSnapshots(periodStart, periodEnd);
         }
         catch (SnapshotDataRetrievalException e) {
            if (LOGGER.isErrorEnabled()) {
               LOGGER
                  .error(String
                     .format(
                        "Error retrieving snapshot data for license service '%1$s'for period '%2$s' - '%3$s': ",
                        e.getServiceId(), DateUtil.formatISODate(periodStart),
                        DateUtil.formatISODate(periodEnd)), e);
            }
            // The new exception carries the service id and the cause of the retrieval exception,
            // not the retrieval exception itself; series already added from earlier periods are
            // discarded along with this aggregator.
            throw new ReportGeneratorException(e.getServiceId(), e.getCause());
         }

         // Series are added in period order, so the aggregator receives the chunks as they follow
         // one another in time.
         aggregator.addSnapshotSeries(snapshots);
      }

      // Runs once after all periods, so the figures cover the whole start-to-end range.
      return aggregator.calculateAggregationFigures();
   }

   /**
    * Product reports need two calculators, one keyed by product category and one by license
    * category, both drawing algorithms from the same factory; the aggregator takes them in that
    * order.
    */
   private SnapshotDataAggregator<ProductSnapshotCategory, ProductSnapshot> createHistoricProductAggregator()
   {
      AggregationCalculator<ProductSnapshotCategory,ProductSnapshot> productCalculator =
         new HistoryAggregationCalculatorImpl<ProductSnapshotCategory, ProductSnapshot>(_algorithmFactory);
      
      AggregationCalculator<LicenseSnapshotCategory, LicenseSnapshot> licenseCalculator =
         new HistoryAggregationCalculatorImpl<LicenseSnapshotCategory, LicenseSnapshot>(_algorithmFactory);

      return
         new ProductSnapshotDataAggregatorImpl(productCalculator, licenseCalculator);
   }

   /**
    * Asset reports need only the asset-level calculator.
    */
   private SnapshotDataAggregator<AssetSnapshotCategory, AssetSnapshot> createHistoricAssetSnapshotAggregator()
   {
      AggregationCalculator<AssetSnapshotCategory, AssetSnapshot> assetCalculator =
         new HistoryAggregationCalculatorImpl<AssetSnapshotCategory, AssetSnapshot>(_algorithmFactory);

      return new AssetSnapshotDataAggregatorImpl(assetCalculator);
   }
}
