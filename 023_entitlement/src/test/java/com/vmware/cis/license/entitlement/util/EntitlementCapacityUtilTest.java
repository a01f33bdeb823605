/*
 * Checks how getCapacity derives capacity from an entitlement. With the sample as given it yields
 * 16, the total_quantity case named by the test. With a subscriptions array it adds the positive
 * allocation_quantity values of subscriptions that have not ended. With neither total_quantity nor
 * subscriptions it returns zero.
 */
package com.vmware.cis.license.entitlement.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vcf.clmsdk.lms.external.model.Entitlement;
import com.vmware.cis.license.entitlement.EntitlementParser;
import com.vmware.cis.license.entitlement.security.jws.TestEntitlementTokens;

import java.time.OffsetDateTime;

import org.junit.jupiter.api.Test;

class EntitlementCapacityUtilTest {

  @Test
  void sumsPositiveQuantitiesOfActiveSubscriptionsElseTotalQuantity() throws Exception {
    ObjectNode json = TestEntitlementTokens.entitlementJson();
    // The unedited sample gives 16.
    assertEquals(16, EntitlementCapacityUtil.getCapacity(EntitlementParser.parseEntitlementString(json.toString())));

    String tomorrow = OffsetDateTime.now().plusDays(1).toString();
    // putArray replaces any subscriptions in the sample. Expected 7 = 5 (ends tomorrow) + 2 (no
    // end date, still counted). The expired 10, the negative -3 and the entry without a quantity
    // add nothing.
    ArrayNode subscriptions = json.putArray("subscriptions");
    subscriptions.addObject().put("end_date", tomorrow).put("allocation_quantity", 5);
    subscriptions.addObject().put("end_date", OffsetDateTime.now().minusDays(1).toString()).put("allocation_quantity", 10);
    subscriptions.addObject().put("end_date", tomorrow).put("allocation_quantity", -3);
    subscriptions.addObject().put("allocation_quantity", 2);
    subscriptions.addObject().put("end_date", tomorrow);
    Entitlement entitlement = EntitlementParser.parseEntitlementString(json.toString());
    assertEquals(7, EntitlementCapacityUtil.getCapacity(entitlement));

    // With both fields removed, capacity is 0 rather than an error.
    json.remove("total_quantity");
    json.remove("subscriptions");
    assertEquals(0, EntitlementCapacityUtil.getCapacity(EntitlementParser.parseEntitlementString(json.toString())));
  }
}
