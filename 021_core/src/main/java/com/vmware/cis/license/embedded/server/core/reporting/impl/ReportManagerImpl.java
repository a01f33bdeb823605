/*
 * Turns historic license-usage figures into report results for products, licenses and assets, and
 * wraps a raw usage dump. Each query checks its arguments and asks a factory for a generator on
 * every call. The generator returns a map from snapshot category to aggregated figure, and each
 * figure becomes a utilization with one cost unit. The product and license queries then group
 * these by product id or license id. They merge each group into one utilization whose cost-unit
 * limits and usages are sorted by unit id. Generator failures become ReportException, and only a
 * tampered-data dump failure keeps its specific reason.
 */
package com.vmware.cis.license.embedded.server.core.reporting.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.UriUtil;
import com.vmware.cis.license.embedded.server.core.misc.CostUnitUtil;
import com.vmware.cis.license.embedded.server.core.misc.DefaultUriSchemeUtil;
import com.vmware.cis.license.embedded.server.core.reporting.ReportException;
import com.vmware.cis.license.embedded.server.core.reporting.ReportManager;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpGenerator;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpGeneratorException;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpGeneratorFactory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.AggregationFigure;
import com.vmware.cis.license.embedded.server.core.reporting.engine.ReportGenerator;
import com.vmware.cis.license.embedded.server.core.reporting.engine.ReportGeneratorException;
import com.vmware.cis.license.embedded.server.core.reporting.engine.ReportGeneratorFactory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.AssetSnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.LicenseSnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.ProductSnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.SnapshotCategory;
import com.vmware.vim.binding.cis.license.CostUnit;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.LimitEnforcementType;
import com.vmware.vim.binding.cis.license.report.DumpResult;
import com.vmware.vim.binding.cis.license.report.ReportAsset;
import com.vmware.vim.binding.cis.license.report.ReportAssetInfo;
import com.vmware.vim.binding.cis.license.report.ReportAssetResult;
import com.vmware.vim.binding.cis.license.report.ReportAssetUtilization;
import com.vmware.vim.binding.cis.license.report.ReportLicense;
import com.vmware.vim.binding.cis.license.report.ReportLicenseInfo;
import com.vmware.vim.binding.cis.license.report.ReportLicenseResult;
import com.vmware.vim.binding.cis.license.report.ReportLicenseUtilization;
import com.vmware.vim.binding.cis.license.report.ReportProduct;
import com.vmware.vim.binding.cis.license.report.ReportProductResult;
import com.vmware.vim.binding.cis.license.report.ReportProductUtilization;
import com.vmware.vim.binding.impl.cis.license.CostUnitLimitImpl;
import com.vmware.vim.binding.impl.cis.license.CostUnitUsageImpl;
import com.vmware.vim.binding.impl.cis.license.report.DumpResultImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportAssetImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportAssetInfoImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportAssetResultImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportAssetUtilizationImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportLicenseImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportLicenseResultImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportLicenseUtilizationImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportProductImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportProductResultImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportProductUtilizationImpl;
import com.vmware.vim.binding.impl.cis.license.report.SerialKeyReportLicenseInfoImpl;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Report manager performs the business logic associated with license manager usage reports.
 */
public class ReportManagerImpl implements ReportManager {
   /**
    * Asked for a ReportGenerator at the start of every report query; no generator is kept between
    * calls.
    */
   private final ReportGeneratorFactory _reportGeneratorFactory;
   /**
    * Used only by getUsageDump, which asks it for a DumpGenerator on each call.
    */
   private final DumpGeneratorFactory _dumpGeneratorFactory;

   /**
    * Both factories are stored as given and are first used when a query runs.
    */
   public ReportManagerImpl(ReportGeneratorFactory reportGeneratorFactory,
                            DumpGeneratorFactory dumpGeneratorFactory) {
      _reportGeneratorFactory = reportGeneratorFactory;
      _dumpGeneratorFactory = dumpGeneratorFactory;
   }


   /**
    * Builds one utilization per product over start to end. Figures for all categories are
    * computed, non-product categories are dropped, and the rest are grouped and merged by product
    * id. The order of products in the result follows HashMap iteration, so it is not defined.
    */
   @Override
   public ReportProductResult queryReportProductsUtilizations(Calendar start,
                                                              Calendar end)
         throws ReportException {
      // Only the nullness of the dates is checked here, before any generator is fetched.
      validateInputParams(start, end);

      try {
         ReportGenerator reportGenerator = _reportGeneratorFactory.getReportGenerator();

         // calculate usage and limit per product in the requested time period
         Map <SnapshotCategory, AggregationFigure> categoryToFigure =
               reportGenerator.calculateHistoricFiguresForProduct(start.getTime(), end.getTime());

         // a single product can have multiple categories
         // for example, product Vp + costUnit Cpu + product Vp + costUnit Vm
         // summarize by product id
         Map<String, List<ReportProductUtilization>> productIdToProductUtilization =
               buildProductIdToProductUtilizationMap(categoryToFigure);

         // Each list holds one entry per cost unit of a product; merging folds them into one
         // utilization that carries all of that product's limits and usages.
         List<ReportProductUtilization> productUtilizations =
               mergeProductUtilizationsPerProduct(productIdToProductUtilization);

         ReportProductResult result = new ReportProductResultImpl();
         result.setReportProductUtilizations(productUtilizations.toArray(new ReportProductUtilization[0]));

         return result;
      } catch (ReportGeneratorException e) {
         // Report generator failures always end up with reason OTHER, because
         // createReportException maps a reason only for dump failures.
         ReportException reportException = createReportException(e);
         throw reportException;
      }
   }

   /**
    * Uses the same generator call as the product query, then keeps only license categories whose
    * product id equals productId, and merges them per license id.
    */
   @Override
   public ReportLicenseResult queryReportLicensesUtilizationsByProduct(String productId,
                                                                       Calendar start,
                                                                       Calendar end)
         throws ReportException {
      // productId must be non-empty as well as the dates non-null. The filter in
      // buildLicenseIdToLicenseUtilizationMap calls productId.equals, which needs a non-null
      // receiver.
      validateInputParams(productId, start, end);

      try {
         ReportGenerator reportGenerator = _reportGeneratorFactory.getReportGenerator();

         // calculate usage and limit per product and per license in the requested time period
         Map<SnapshotCategory, AggregationFigure> categoryToFigure =
               reportGenerator.calculateHistoricFiguresForProduct(start.getTime(), end.getTime());

         // a single license can have multiple categories
         // for example, license LC, license LC + product Vp, license LC + product Vp + costUnit Vm
         // summarize by license id
         Map<String, List<ReportLicenseUtilization>> licenseIdToLicenseUtilization =
               buildLicenseIdToLicenseUtilizationMap(categoryToFigure, productId);

         List<ReportLicenseUtilization> licenseUtilizations =
               mergeLicenseUtilizationsPerLicense(licenseIdToLicenseUtilization);

         ReportLicenseResult result = new ReportLicenseResultImpl();
         result.setReportLicenseUtilizations(licenseUtilizations.toArray(new ReportLicenseUtilization[0]));

         return result;
      } catch (ReportGeneratorException e) {
         ReportException reportException = createReportException(e);
         throw reportException;
      }
   }

   @Override
   public ReportAssetResult queryReportAssetsUtilizationsByLicense(String productId,
                                                                   URI licenseId,
                                                                   String costUnit,
                                                                   Calendar start,
                                                                   Calendar end)
         throws ReportException {
      // The license URI is checked first, so a malformed URI is reported ahead of a bad product id
      // or a null date.
      validateInputParams(productId, licenseId, costUnit, start, end);

      try {
         ReportGenerator reportGenerator = _reportGeneratorFactory.getReportGenerator();

         // calculate usage in the requested time period
         Map<SnapshotCategory, AggregationFigure> categoryToFigure =
               reportGenerator.calculateHistoricFiguresForAssets(productId,
                                                                 DefaultUriSchemeUtil.getId(licenseId),
                                                                 costUnit,
                                                                 start.getTime(),
                                                                 end.getTime());

         // Unlike the product and license queries, the generator already filters by product,
         // license and cost unit here, so each returned category maps to one asset utilization and
         // no merging is done.
         List<ReportAssetUtilization> assetUtilizations = new ArrayList<ReportAssetUtilization>();

         for (Map.Entry<SnapshotCategory, AggregationFigure> entry : categoryToFigure.entrySet()) {
            SnapshotCategory category = entry.getKey();
            // The cast below depends on this. With assertions disabled, a non-asset category would
            // fail at the cast with ClassCastException, which is not caught here.
            assert category instanceof AssetSnapshotCategory;
            AggregationFigure figure = entry.getValue();

            ReportAssetUtilization assetUtilization =
                  buildReportAssetUtilizationByFigureAndCategory(figure, (AssetSnapshotCategory)category);
            assetUtilizations.add(assetUtilization);
         }

         ReportAssetResult result = new ReportAssetResultImpl();
         result.setReportAssetUtilizations(assetUtilizations.toArray(new ReportAssetUtilization[0]));

         return result;
      } catch (ReportGeneratorException e) {
         ReportException reportException = createReportException(e);
         throw reportException;
      }
   }

   /**
    * Returns the dump bytes for the period, exactly as the dump generator produced them, inside a
    * DumpResult.
    */
   @Override
   public DumpResult getUsageDump(Calendar start, Calendar end)
         throws ReportException {
      validateInputParams(start, end);

      try {
         DumpGenerator dumpGenerator = _dumpGeneratorFactory.getDumpGenerator();

         byte[] dump = dumpGenerator.generateDump(start.getTime(), end.getTime());

         DumpResult result = new DumpResultImpl();
         result.setDump(dump);
         return result;
      } catch (DumpGeneratorException e) {
         // A DATA_TAMPERED dump failure keeps that reason in the ReportException; any other reason
         // becomes OTHER.
         ReportException reportException = createReportException(e);
         throw reportException;
      }
   }

   /**
    * Groups single-cost-unit product utilizations by product id. For example, categories (Vp, Cpu)
    * and (Vp, Vm) give Vp mapped to a Cpu entry and a Vm entry. A list is created when its id is
    * first seen, so no list in the result is empty.
    */
   private static Map<String, List<ReportProductUtilization>> buildProductIdToProductUtilizationMap(Map <SnapshotCategory, AggregationFigure> categoryToFigure) {
      Map<String, List<ReportProductUtilization>> productIdToProductUtilization = new HashMap<String, List<ReportProductUtilization>>();
      for (Map.Entry<SnapshotCategory, AggregationFigure> entry : categoryToFigure.entrySet()) {
         SnapshotCategory category = entry.getKey();
         if (!(category instanceof ProductSnapshotCategory)) {
            // only product categories are reported here
            continue;
         }
         AggregationFigure figure = entry.getValue();
         ReportProductUtilization productUtilization =
               buildReportProductUtilizationByFigureAndCategory(figure, category);

         String productId = category.getProductId();
         if (!productIdToProductUtilization.containsKey(productId)) {
            productIdToProductUtilization.put(productId, new ArrayList<ReportProductUtilization>());
         }
         productIdToProductUtilization.get(productId).add(productUtilization);
      }

      return productIdToProductUtilization;
   }

   /**
    * For each product id, gathers the single limit and single usage of every entry, sorts both
    * lists by cost-unit id, and takes the product and the zero-limit flag from the first entry.
    * For example, entries Vm (limit 10, usage 4) and Cpu (limit 0, usage 2) merge into limits [Cpu
    * 0, Vm 10] and usages [Cpu 2, Vm 4].
    */
   private static List<ReportProductUtilization> 
   mergeProductUtilizationsPerProduct(Map<String, List<ReportProductUtilization>> productIdToProductUtilization) {
      List<ReportProductUtilization> productUtilizations = new ArrayList<ReportProductUtilization>();

      for (List<ReportProductUtilization> utilizations : productIdToProductUtilization.values()) {
         assert !Util.isNullOrEmpty(utilizations);

         // now we have product's limit and usage in all its cost units
         // collect them into a single product utilization
         List<CostUnitLimit> limits = new ArrayList<CostUnitLimit>();
         List<CostUnitUsage> usages = new ArrayList<CostUnitUsage>();

         for (ReportProductUtilization prodUtilization : utilizations) {
            // Holds because every entry comes from
            // buildReportProductUtilizationByFigureAndCategory, which builds one-element arrays.
            assert prodUtilization.getAggregatedCostUnitsLimit().length == 1;
            assert prodUtilization.getAggregatedCostUnitsUsage().length == 1;

            CostUnitLimit limit = prodUtilization.getAggregatedCostUnitsLimit()[0];
            CostUnitUsage usage = prodUtilization.getAggregatedCostUnitsUsage()[0];

            limits.add(limit);
            usages.add(usage);
         }

         // Both lists are sorted by the same key, so with one limit and one usage per entry,
         // position i of each refers to the same cost unit.
         sortCostUnitLimitsByIdAlphabetically(limits);
         sortCostUnitUsagesByIdAlphabetically(usages);

         // The first entry is whichever category of this product the figure map yielded first; its
         // product and treatZeroLimitAsNoCapacity stand for the whole merged result.
         ReportProductUtilization prodUtil = utilizations.get(0);

         ReportProductUtilization productUtilization =
               new ReportProductUtilizationImpl(prodUtil.getProduct(),
                                                limits.toArray(new CostUnitLimit[0]),
                                                prodUtil.getTreatZeroLimitAsNoCapacity(),
                                                usages.toArray(new CostUnitUsage[0]));

         productUtilizations.add(productUtilization);
      }

      return productUtilizations;
   }


   /**
    * Keeps license categories of the requested product and groups their utilizations by license
    * id. For example, for product Vp, categories (LC, Vp, Vm) and (LC, Vp, Cpu) both go under LC,
    * and a category of LC for another product is skipped.
    */
   private static Map<String, List<ReportLicenseUtilization>> 
   buildLicenseIdToLicenseUtilizationMap(Map<SnapshotCategory, AggregationFigure> categoryToFigure, String productId) {
      Map<String, List<ReportLicenseUtilization>> licenseIdToLicenseUtilization = new HashMap<String, List<ReportLicenseUtilization>>();
      for (Map.Entry<SnapshotCategory, AggregationFigure> entry : categoryToFigure.entrySet()) {
         AggregationFigure figure = entry.getValue();
         SnapshotCategory category = entry.getKey();

         if (!(category instanceof LicenseSnapshotCategory)) {
            // only license categories are reported here
            continue;
         }

         // productId is non-null because the callers validated it. A category whose product id is
         // null simply fails to match.
         if (!productId.equals(category.getProductId())) {
            // report only licenses associated with the requested product
            continue;
         }

         LicenseSnapshotCategory licenseCategory = (LicenseSnapshotCategory)category;
         ReportLicenseUtilization licenseUtilization =
               buildReportLicenseUtilizationByFigureAndCategory(figure, licenseCategory);

         String licenseId = licenseCategory.getLicenseId();

         if (!licenseIdToLicenseUtilization.containsKey(licenseId)) {
            licenseIdToLicenseUtilization.put(licenseId, new ArrayList<ReportLicenseUtilization>());
         }

         licenseIdToLicenseUtilization.get(licenseId).add(licenseUtilization);
      }

      return licenseIdToLicenseUtilization;
   }

   /**
    * Performs the same merge as for products, one level deeper. Each license utilization wraps one
    * product utilization, whose single limit and usage are gathered, sorted by cost-unit id and
    * rewrapped under the license of the first entry.
    */
   private static List<ReportLicenseUtilization>
   mergeLicenseUtilizationsPerLicense(Map<String, List<ReportLicenseUtilization>> licenseIdToLicenseUtilization) {
      List<ReportLicenseUtilization> licenseUtilizations =
            new ArrayList<ReportLicenseUtilization>();

      for (List<ReportLicenseUtilization> licUtilizations : licenseIdToLicenseUtilization.values()) {
         assert !Util.isNullOrEmpty(licUtilizations);
         
         // now we have product's limit and usage in all its cost units
         // collect them into a single product utilization of the license
         List<CostUnitLimit> limits = new ArrayList<CostUnitLimit>();
         List<CostUnitUsage> usages = new ArrayList<CostUnitUsage>();

         for (ReportLicenseUtilization licUtilization : licUtilizations) {
            // buildReportLicenseUtilizationByFigureAndCategory always wraps exactly one product
            // utilization, so index 0 is the only element.
            assert licUtilization.getAggregatedProductsUtilization().length == 1;
            ReportProductUtilization prodUtilization =
                  licUtilization.getAggregatedProductsUtilization()[0];

            assert prodUtilization.getAggregatedCostUnitsLimit().length == 1;
            assert prodUtilization.getAggregatedCostUnitsUsage().length == 1;

            CostUnitLimit limit = prodUtilization.getAggregatedCostUnitsLimit()[0];
            CostUnitUsage usage = prodUtilization.getAggregatedCostUnitsUsage()[0];

            limits.add(limit);
            usages.add(usage);
         }

         sortCostUnitLimitsByIdAlphabetically(limits);
         sortCostUnitUsagesByIdAlphabetically(usages);

         ReportProductUtilization prodUtil =
               licUtilizations.get(0).getAggregatedProductsUtilization()[0];

         ReportProductUtilization productUtilization =
               new ReportProductUtilizationImpl(prodUtil.getProduct(),
                                                limits.toArray(new CostUnitLimit[0]),
                                                prodUtil.getTreatZeroLimitAsNoCapacity(),
                                                usages.toArray(new CostUnitUsage[0]));

         // The license URI, name and serial keys all come from the first category grouped under
         // this license id.
         ReportLicense license = licUtilizations.get(0).getLicense();

         ReportLicenseUtilization licenseUtilization =
               new ReportLicenseUtilizationImpl(license, new ReportProductUtilization[]{ productUtilization });

         licenseUtilizations.add(licenseUtilization);
      }

      return licenseUtilizations;
   }

   /**
    * Turns one figure into a product utilization with one cost unit. The limit is 0 when capacity
    * is unlimited; otherwise it is the calculated capacity truncated toward zero. Usage is
    * truncated the same way. For example, capacity 7.9 and usage 3.6 give limit 7 and usage 3.
    */
   private static ReportProductUtilization buildReportProductUtilizationByFigureAndCategory(AggregationFigure figure,
                                                                                            SnapshotCategory category) {
      ReportProductImpl impl = new ReportProductImpl(category.getProductId(),
                                                     category.getProductName());

      CostUnit costUnit = CostUnitUtil.buildCostUnit(category.getCostUnit());

      long limit;
      // Unlimited capacity and a real zero capacity both give limit 0; treatZeroLimitAsNoCapacity
      // below is what tells the two apart.
      if (figure.isUnlimitedCapacity()) {
         limit = 0;
      } else {
         double capacity = figure.getCalculatedCapacity();
         // longValue truncates the fraction. NaN becomes 0, and values outside the long range
         // clamp to Long.MIN_VALUE or Long.MAX_VALUE.
         limit = new Double(capacity).longValue();
      }

      // Limits in these reports are always marked notEnforced, whatever the figure says.
      CostUnitLimit costUnitLimit =
            new CostUnitLimitImpl(costUnit, limit, LimitEnforcementType.notEnforced.toString());

      // True only for a finite capacity that truncates to 0. For example, capacity 0.5 gives limit
      // 0 and flag true, while unlimited capacity gives limit 0 and flag false.
      boolean treatZeroLimitAsNoCapacity = !(figure.isUnlimitedCapacity()) && (limit == 0);

      double usageDouble = figure.getCalculatedUsage();
      long usage = new Double(usageDouble).longValue();
      CostUnitUsage costUnitUsage = new CostUnitUsageImpl(costUnit, usage);

      return new ReportProductUtilizationImpl(impl,
                                              new CostUnitLimit[]{ costUnitLimit },
                                              treatZeroLimitAsNoCapacity,
                                              new CostUnitUsage[]{ costUnitUsage });
   }

   /**
    * Builds the license side from the category: a URI from the license id, plus the name and
    * serial keys. It then reuses the product builder for the figure, since the license category
    * also supplies product and cost-unit data.
    */
   private static ReportLicenseUtilization
   buildReportLicenseUtilizationByFigureAndCategory(AggregationFigure figure,
                                                    LicenseSnapshotCategory category) {
      URI reportLicenseUri = UriUtil.createLicenseUri(category.getLicenseId());
      ReportLicenseInfo licenseInfo =
            new SerialKeyReportLicenseInfoImpl(category.getLicenseName(), category.getSerialKeys());
      ReportLicense license = new ReportLicenseImpl(reportLicenseUri,
                                                    licenseInfo);

      ReportProductUtilization productUtilization =
            buildReportProductUtilizationByFigureAndCategory(figure, category);

      return
            new ReportLicenseUtilizationImpl(license,
                                             new ReportProductUtilization[]{ productUtilization });
   }

   /**
    * The asset URI is built from the asset id combined with its scope, while the asset info
    * carries the bare id and the name. Assets report usage only; no limit is computed for them.
    */
   private static ReportAssetUtilization
   buildReportAssetUtilizationByFigureAndCategory(AggregationFigure figure,
                                                  AssetSnapshotCategory category) {
      URI assetUri = 
            UriUtil.createAssetUri(IdUtil.buildAssetId(category.getAssetId(),
                                                       category.getAssetScope()));

      ReportAssetInfo assetInfo =
            new ReportAssetInfoImpl(category.getAssetId(),
                                    category.getAssetName());
      ReportAsset asset = new ReportAssetImpl(assetUri, assetInfo);

      CostUnit costUnit = CostUnitUtil.buildCostUnit(category.getCostUnit());

      double usageDouble = figure.getCalculatedUsage();
      long usage = new Double(usageDouble).longValue();
      CostUnitUsage costUnitUsage = new CostUnitUsageImpl(costUnit, usage);

      return new ReportAssetUtilizationImpl(asset,
                                            category.getProductId(),
                                            new CostUnitUsage[]{ costUnitUsage });
   }

   /**
    * Checks the license URI format, then the product id and the dates. A ManagementException from
    * the URI check is wrapped as the cause of a ReportException.
    */
   private static void validateInputParams(String productId, URI licenseId, String costUnit,
                                           Calendar start, Calendar end)
         throws ReportException {
      try {
         UriUtil.validateLicenseUri(licenseId);
      } catch (ManagementException e) {
         throw new ReportException(e);
      }

      validateInputParams(productId, start, end);
   }

   /**
    * Util.isNullOrEmpty rejects both a null and an empty product id, and then the date checks run.
    */
   private static void validateInputParams(String productId, Calendar start, Calendar end)
         throws ReportException {
      if (Util.isNullOrEmpty(productId)) {
         throw new ReportException(ReportException.ReasonType.OTHER, "Product Id should not be null");
      }

      validateInputParams(start, end);
   }

   private static void validateInputParams(Calendar start, Calendar end)
         throws ReportException {
      if (start == null) {
         throw new ReportException(ReportException.ReasonType.OTHER, "Start date should not be null");
      }
      if (end == null) {
         throw new ReportException(ReportException.ReasonType.OTHER, "End date should not be null");
      }
   }

   /**
    * Reason defaults to OTHER; the original exception is always kept as the cause so that callers
    * can inspect it.
    */
   private static ReportException createReportException(Exception e) {
      ReportException.ReasonType reasonType = ReportException.ReasonType.OTHER;

      if (e instanceof DumpGeneratorException) {
         DumpGeneratorException dumpException = (DumpGeneratorException)e;
         if (dumpException.getReasonType() == DumpGeneratorException.ReasonType.DATA_TAMPERED) {
            reasonType = ReportException.ReasonType.DATA_TAMPERED;
         }
      }

      ReportException reportException = new ReportException(reasonType, e);
      return reportException;
   }

   /**
    * Sorts in place by the natural ordering of each unit's id. Collections.sort is stable, so
    * entries with equal ids keep their prior relative order.
    */
   private static void sortCostUnitLimitsByIdAlphabetically(List<CostUnitLimit> limits) {
      Collections.sort(limits, new Comparator<CostUnitLimit>() {
         @Override
         public int compare(CostUnitLimit limit1, CostUnitLimit limit2) {
            return limit1.getUnit().getId().compareTo(limit2.getUnit().getId());
         }
      });
   }

   /**
    * Uses the same key as the limit sort, so merged usages line up index by index with merged
    * limits.
    */
   private static void sortCostUnitUsagesByIdAlphabetically(List<CostUnitUsage> usages) {
      Collections.sort(usages, new Comparator<CostUnitUsage>() {
         @Override
         public int compare(CostUnitUsage usage1, CostUnitUsage usage2) {
            return usage1.getUnit().getId().compareTo(usage2.getUnit().getId());
         }
      });
   }
}
