/*
 * Tests feature checks against a licensed list, and the building of feature usages for a replace.
 * Features are written as an id with an optional ':'-separated value.
 */
package com.vmware.cis.license.common.domain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.management.FeatureUsage;

import org.junit.jupiter.api.Test;

class FeatureUtilTest {

   @Test
   void featureIsSupportedUpToTheLicensedCapacity() {
      String[] licensed = { "vmotion", "ft:8", "vsan:0" };

      // ft is licensed for 8, so 5 fits and 9 exceeds it.
      assertTrue(FeatureUtil.isFeatureSupported("ft:5", licensed));
      assertFalse(FeatureUtil.isFeatureSupported("ft:9", licensed));
      // 0 means unlimited; a feature without a value counts as 1
      assertTrue(FeatureUtil.isFeatureSupported("vsan:1000", licensed));
      assertFalse(FeatureUtil.isFeatureSupported("vmotion:2", licensed));
      // An id missing from the licensed list, or an empty list, is unsupported.
      assertFalse(FeatureUtil.isFeatureSupported("drs", licensed));
      assertFalse(FeatureUtil.isFeatureSupported("ft", new String[0]));
      // Unsupported features come back once each, in first-seen order; the repeated ft:9 and the
      // supported vmotion are not returned.
      assertArrayEquals(new String[] { "ft:9", "drs" },
            FeatureUtil.getUnsupportedFeatures(new String[] { "ft:9", "drs", "ft:9", "vmotion" }, licensed));
   }

   @Test
   void replacingFeaturesKeepsUntouchedOnesAndDropsReplacedOrRemovedIds() {
      FeatureUsage[] usages = {
            FeatureUtil.buildFeatureUsage("a:2", true),
            FeatureUtil.buildFeatureUsage("b", false) };

      // The expected result keeps the in-use a:2 rather than the new a:1, has no entry for b at
      // all, and adds the new id c.
      assertArrayEquals(new String[] { "a:2", "c" },
            FeatureUtil.mergedFeaturesUsageForReplace(usages, new String[] { "a:1", "b:3", "c" }));

      // The given f:8 takes the place of the existing f:4 and is marked in use, while g, which is
      // not replaced, keeps its id and is marked not in use.
      FeatureUsage[] replace = FeatureUtil.buildFeaturesUsageForReplace(new String[] { "f:8" },
            new Feature[] { FeatureUtil.buildFeature("f:4"), FeatureUtil.buildFeature("g") });
      assertArrayEquals(new String[] { "f:8", "g" }, FeatureUtil.getFeatureIds(replace));
      assertTrue(replace[0].isInUse());
      assertFalse(replace[1].isInUse());
   }
}
