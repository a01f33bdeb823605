package com.vmware.cis.license.entitlement.util;

import com.vcf.clmsdk.lms.external.model.Entitlement;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;

public class EntitlementCapacityUtil {

  public static final long COST_UNIT_LIMIT_ZERO = 0;

  private EntitlementCapacityUtil() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Calculates the capacity of the given Entitlement. If the entitlement's subscription list is
   * empty, returns the provided 'totalQuantity' when it is positive, otherwise zero. Returns the sum
   * of the positive allocation quantities of the entitlement's subscriptions whose end date has not
   * yet passed, specifically those subscriptions whose end date is still set to a future value or
   * is not set.
   */
  public static long getCapacity(Entitlement entitlement) {
    // ObjectUtils.isEmpty treats a null list and an empty list alike, so both fall back to
    // totalQuantity; null or non-positive gives 0.
    if (ObjectUtils.isEmpty(entitlement.getSubscriptions())) {
      return (entitlement.getTotalQuantity() != null && entitlement.getTotalQuantity() > 0)
          ? entitlement.getTotalQuantity()
          : COST_UNIT_LIMIT_ZERO;
    }

    // Expired subscriptions are dropped, and null or non-positive quantities count as 0, e.g.
    // active 5, -3, null, 2 gives 7.
    List<Long> activeSubscriptionsAllocationQuantities =
        entitlement.getSubscriptions().stream()
            .filter(s -> isActiveSubscription(s.getEndDate()))
            .map(
                s ->
                    (s.getAllocationQuantity() != null && s.getAllocationQuantity() > 0)
                        ? s.getAllocationQuantity()
                        : COST_UNIT_LIMIT_ZERO)
            .collect(Collectors.toList());

    if (activeSubscriptionsAllocationQuantities.isEmpty()) {
      return COST_UNIT_LIMIT_ZERO;
    }

    // Long::sum adds without overflow checks.
    return activeSubscriptionsAllocationQuantities.stream().reduce(0L, Long::sum);
  }

  /**
   * Checks if a subscriptions is currently active The subscription end date has not yet passed,
   * specifically if it is still set to a future value or is not set.
   */
  private static boolean isActiveSubscription(OffsetDateTime endDate) {
    // isAfter is strict, so an end date equal to now counts as expired.
    return (endDate == null || endDate.isAfter(OffsetDateTime.now(ZoneOffset.UTC)));
  }
}
