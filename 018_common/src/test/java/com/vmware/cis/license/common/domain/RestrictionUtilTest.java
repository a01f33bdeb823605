/*
 * Builds license infos from restrictions, each with a product family and a list of capability
 * versions. It then tests two things: finding the restriction of a family, optionally at one
 * version, and telling whether a license is a subscription license.
 */
package com.vmware.cis.license.common.domain;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.impl.cis.license.LicenseInfoImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductCapabilityImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductRestrictionImpl;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import org.junit.jupiter.api.Test;

class RestrictionUtilTest {

   /**
    * Each version becomes one capability, in the given order. Every product is built with the same
    * fixed arguments apart from its id and family.
    */
   private static LicenseProductRestriction restriction(String productId, String family, String... versions) {
      LicenseProductCapability[] capabilities = new LicenseProductCapability[versions.length];
      for (int i = 0; i < versions.length; i++) {
         capabilities[i] = new LicenseProductCapabilityImpl();
         capabilities[i].setVersion(versions[i]);
      }
      LicenseProductRestriction restriction = new LicenseProductRestrictionImpl();
      restriction.setProduct(ProductUtil.createProduct(productId, family, "1", null, productId, productId));
      restriction.setCapability(capabilities);
      return restriction;
   }

   /**
    * Restrictions are set in the order given, so the lookup sees them in that order.
    */
   private static LicenseInfo licenseInfo(LicenseProductRestriction... restrictions) {
      LicenseInfo info = new LicenseInfoImpl();
      info.setRestrictions(restrictions);
      return info;
   }

   @Test
   void picksRestrictionOfTheFamilyByHighestOrExactCapabilityVersion() {
      LicenseProductRestriction esx6 = restriction("esx-std-6", "esx", "6.0");
      LicenseProductRestriction esx7 = restriction("esx-std-7", "esx", "6.5", "7.0");
      LicenseProductRestriction vc = restriction("vc-std-8", "vc", "8.0");
      LicenseInfo info = licenseInfo(esx6, esx7, vc);
      ProductFamily esx = ProductUtil.createProductFamily("esx", "1");

      // With no version, the test expects esx7 rather than esx6: its capabilities reach 7.0,
      // higher than 6.0. vc belongs to another family and is not a candidate.
      assertSame(esx7, RestrictionUtil.getLicenseProductRestriction(info, esx, null));
      // Asking for 6.0 expects esx6, the only esx restriction with a capability of exactly that
      // version.
      assertSame(esx6, RestrictionUtil.getLicenseProductRestriction(info, esx, "6.0"));
      // No esx restriction lists 8.0, so the lookup gives null even though the vc restriction has
      // it.
      assertNull(RestrictionUtil.getLicenseProductRestriction(info, esx, "8.0"));
      // A family with the same name but a second argument of 2 finds nothing, so the lookup
      // compares more than the family name.
      assertNull(RestrictionUtil.getLicenseProductRestriction(info,
            ProductUtil.createProductFamily("esx", "2"), null));
   }

   @Test
   void subscriptionLicenseIsMarkedInTheFirstCapabilityProperties() {
      LicenseProductRestriction restriction = restriction("vc-std-8", "vc", "8.0");
      LicenseInfo info = licenseInfo(restriction);
      assertFalse(SubscriptionUtil.isSubscriptionLicense(info));

      // Without properties the license is not a subscription license. Once the first capability
      // carries a property keyed by LICENSE_PROP_SUBSCRIPTION, it is one.
      KeyAnyValue subscription = new KeyAnyValueImpl();
      subscription.setKey(SubscriptionUtil.LICENSE_PROP_SUBSCRIPTION);
      subscription.setValue("sub-1");
      restriction.getCapability()[0].setProperties(new KeyAnyValue[] { subscription });
      assertTrue(SubscriptionUtil.isSubscriptionLicense(info));
   }
}
