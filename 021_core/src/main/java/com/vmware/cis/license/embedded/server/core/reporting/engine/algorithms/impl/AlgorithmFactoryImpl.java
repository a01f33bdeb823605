/*
 * Chooses, for each snapshot category, a matching pair of algorithms. The sample algorithm turns a
 * snapshot series into sample figures, and the aggregation algorithm folds those figures into one
 * AggregationFigure. The usage aggregation type of the category selects the usage calculators, and
 * capacity always uses a last-value calculator. Both create methods must be called with the same
 * category and used together, because the aggregation step's calculators are chosen for the shape
 * of samples the sample step emits.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.impl;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.embedded.server.core.reporting.engine.AggregationType;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.AggregationAlgorithm;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.AlgorithmFactory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.SampleAlgorithm;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.SnapshotCategory;

import java.util.Calendar;

public class AlgorithmFactoryImpl implements AlgorithmFactory {

	@Override
	public SampleAlgorithm createSampleAlgorithm(SnapshotCategory category) {
		SampleAlgorithm sampleAlgorithm = null;
		AggregationType usageAggregationType = getUsageAggregationType(category);
		AggregationType capacityAggregationType = getCapacityAggregationType(category);
		assert capacityAggregationType == AggregationType.LAST_ALL;

		// Base types yield at most one figure for the whole series, while the daily types yield
		// one figure per calendar day, with usage averaged or maximised within the day. Any other
		// type, such as NONE, matches no branch.
		if (usageAggregationType == AggregationType.AVG_ALL) {
			sampleAlgorithm = new BaseSampleAlgorithm(new AvgNumericAggregationCalculator(),
					new LastNumericAggregationCalculator());
		} else if (usageAggregationType == AggregationType.MAX_ALL) {
			sampleAlgorithm = new BaseSampleAlgorithm(new MaxNumericAggregationCalculator(),
					new LastNumericAggregationCalculator());
		} else if (usageAggregationType == AggregationType.LAST_ALL) {
			sampleAlgorithm = new BaseSampleAlgorithm(new LastNumericAggregationCalculator(),
					new LastNumericAggregationCalculator());
		} else if (usageAggregationType == AggregationType.AVG_DAYAVG) {
			sampleAlgorithm = new DailySampleAlgorithm(new AvgNumericAggregationCalculator(),
					new LastNumericAggregationCalculator(), createCalendar());
		} else if (usageAggregationType == AggregationType.AVG_DAYMAX) {
			sampleAlgorithm = new DailySampleAlgorithm(new MaxNumericAggregationCalculator(),
					new LastNumericAggregationCalculator(), createCalendar());
		}

		// Null when no branch matched, which the interface documents as the result when no
		// algorithm can be created.
		return sampleAlgorithm;
	}

	@Override
	public AggregationAlgorithm createAggregationAlgorithm(SnapshotCategory category) {
		AggregationAlgorithm aggregationAlgorithm = null;
		AggregationType usageAggregationType = getUsageAggregationType(category);
		AggregationType capacityAggregationType = getCapacityAggregationType(category);
		assert capacityAggregationType == AggregationType.LAST_ALL;
		// For the base types the sample step already produced the final usage as a single figure,
		// so a last-value calculator just passes it through. For the daily types the daily figures
		// are averaged; for example, daily maxima of 6 and 5 give 5.5.
		if (usageAggregationType == AggregationType.AVG_ALL || usageAggregationType == AggregationType.MAX_ALL
				|| usageAggregationType == AggregationType.LAST_ALL) {
			aggregationAlgorithm = new BaseAggregationAlgorithm(new LastNumericAggregationCalculator(),
					usageAggregationType, new LastNumericAggregationCalculator(), capacityAggregationType);
		} else if (usageAggregationType == AggregationType.AVG_DAYAVG
				|| usageAggregationType == AggregationType.AVG_DAYMAX) {
			aggregationAlgorithm = new BaseAggregationAlgorithm(new AvgNumericAggregationCalculator(),
					usageAggregationType, new LastNumericAggregationCalculator(), capacityAggregationType);
		}

		return aggregationAlgorithm;
	}

	/**
	 * Every branch returns AVG_DAYMAX, so the soft-enforcement check doesn't change the result.
	 * The category's product ID and cost unit must be non-null, because equals and toLowerCase are
	 * called on them.
	 */
	private AggregationType getUsageAggregationType(SnapshotCategory category) {
		String product = category.getProductId();
		String costUnit = category.getCostUnit();

		if (isSoftEnforced(product, costUnit)) {
			if (costUnit.equals("vram")) {
				return AggregationType.AVG_DAYMAX;
			}

			if (costUnit.equals("vm")) {
				return AggregationType.AVG_DAYMAX;
			}
			return AggregationType.AVG_DAYMAX;
		} else {
			return AggregationType.AVG_DAYMAX;
		}

	}

	private AggregationType getCapacityAggregationType(SnapshotCategory category) {
		return AggregationType.LAST_ALL;
	}

	/**
	 * True only when the cost unit is exactly "vram" or "vm", compared case-sensitively, and the
	 * lower-cased product ID does not contain "vcenter server".
	 */
	private boolean isSoftEnforced(String product, String costUnit) {

		if (!(costUnit.equals("vram") || costUnit.equals("vm"))) {
			return false;
		}

		if (product.toLowerCase().contains("vcenter server")) {
			return false;
		}

		return true;
	}

	/**
	 * This calendar decides where DailySampleAlgorithm draws the boundaries between days.
	 */
	private Calendar createCalendar() {
		return DateUtil.createUTCCalendar();
	}

}
