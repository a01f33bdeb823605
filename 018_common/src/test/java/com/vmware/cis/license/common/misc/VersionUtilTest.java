/*
 * Checks VersionUtil.compareVersions; only the sign of its result is asserted, except 0 for equal
 * versions, and malformed input raises IllegalArgumentException.
 */
package com.vmware.cis.license.common.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionUtilTest {

   @Test
   void comparesNumericallyPartByPart() {
      // Compared as numbers, 10 > 9, though as text "1.10" would sort first.
      assertTrue(VersionUtil.compareVersions("1.10", "1.9") > 0);
      assertEquals(0, VersionUtil.compareVersions("7.0", " 7.0 "));
      // An extra trailing part makes the longer version greater.
      assertTrue(VersionUtil.compareVersions("7.0", "7.0.1") < 0);
      // a prerelease suffix ranks below the release
      assertTrue(VersionUtil.compareVersions("3-B2.1", "3.1") < 0);
   }

   @Test
   void refusesMalformedVersions() {
      // An empty part, a letter prefix and null are each refused.
      assertThrows(IllegalArgumentException.class, () -> VersionUtil.compareVersions("1..2", "1.2"));
      assertThrows(IllegalArgumentException.class, () -> VersionUtil.compareVersions("v1", "1"));
      assertThrows(IllegalArgumentException.class, () -> VersionUtil.compareVersions(null, "1"));
   }
}
