/*
 * Checks the subscription licence decoder. A restriction is built, serialised to gzipped bytes by
 * SerializeUtil and base64-encoded, as a licence carries it. Decoding it with a name and an
 * expiration must give back a LicenseInfo with those values and the same product, features and
 * cost unit limit, marked as a cloud subscription. Bytes that are not gzip are refused.
 */
package com.vmware.cis.license.embedded.server.core.subscription.decode.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.domain.FeatureUtil;
import com.vmware.cis.license.common.domain.ProductUtil;
import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.embedded.server.core.subscription.client.impl.SerializeUtil;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.impl.cis.license.CostUnitImpl;
import com.vmware.vim.binding.impl.cis.license.CostUnitLimitImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductCapabilityImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductRestrictionImpl;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * A subscription licence keeps its product restrictions as base64 of gzipped JSON; decoding it
 * gives the licence info with the restrictions back and the cloud subscription marker.
 */
public class SubscriptionLicenseDecodingTest {

   @Test
   public void decodesEncodedRestrictionsIntoSubscriptionLicenseInfo() throws Exception {
      // One restriction with a product, one capability holding two features, and one cost unit
      // limit.
      LicenseProductRestriction restriction = new LicenseProductRestrictionImpl();
      // As the checks below show, the second argument becomes the family name, the fifth the
      // product name and the sixth the edition key.
      restriction.setProduct(ProductUtil.createProduct("p1", "VMware vSphere", "8.0", null, "vSphere", "ent"));
      LicenseProductCapability capability = new LicenseProductCapabilityImpl();
      capability.setFeatures(new Feature[] { FeatureUtil.buildFeature("vmotion"), FeatureUtil.buildFeature("ha") });
      restriction.setCapability(new LicenseProductCapability[] { capability });
      // Limit of 16 cpuPackage units with enforcement type "hardEnforced".
      restriction.setCostUnitsLimit(new CostUnitLimit[] { new CostUnitLimitImpl(new CostUnitImpl("cpuPackage"), 16, "hardEnforced") });
      // Gzipped JSON bytes, then base64: the same layers the decoder removes, in reverse order.
      String encoded = CodecUtil.encodeBase64(
            SerializeUtil.serialzeRestrictionsToGzippedByteArray(new LicenseProductRestriction[] { restriction }));
      // Any calendar will do here, because the checks below only compare it by identity.
      Calendar expiration = Calendar.getInstance();
      expiration.add(Calendar.DAY_OF_YEAR, 30);

      SubscriptionLicenseDecoderImpl decoder = new SubscriptionLicenseDecoderImpl();
      // Arguments are the licence name, the expiration and the encoded restrictions.
      LicenseInfo info = decoder.decodeSubscriptionLicense("sub-1", expiration, encoded);

      assertEquals("sub-1", info.getName());
      // The decoder keeps the same Calendar object rather than a copy.
      assertSame(expiration, info.getExpiration());
      assertTrue(CloudSubscriptionUtil.isSubscriptionLicense(info));
      assertEquals(1, info.getRestrictions().length);
      Product product = info.getRestrictions()[0].getProduct();
      assertEquals("VMware vSphere", product.getFamily().getName());
      assertEquals("vSphere", product.getName());
      assertEquals("ent", product.getEditionKey());
      Feature[] features = info.getRestrictions()[0].getCapability()[0].getFeatures();
      // Feature order survives the round trip.
      assertArrayEquals(new String[] { "vmotion", "ha" }, new String[] { features[0].getId(), features[1].getId() });
      CostUnitLimit limit = info.getRestrictions()[0].getCostUnitsLimit()[0];
      assertEquals("cpuPackage", limit.getUnit().getId());
      assertEquals(16, limit.getValue());
      assertEquals("hardEnforced", limit.getEnforcementType());
   }

   @Test
   public void refusesRestrictionsThatAreNotGzippedJson() {
      SubscriptionLicenseDecoderImpl decoder = new SubscriptionLicenseDecoderImpl();
      // Valid base64, but the payload is plain JSON bytes with no gzip layer.
      String notGzip = CodecUtil.encodeBase64("[]".getBytes(StandardCharsets.UTF_8));
      // The failure to read the gzip stream comes out as DecodeSubscriptionException.
      assertThrows(DecodeSubscriptionException.class,
            () -> decoder.decodeSubscriptionLicense("sub-1", Calendar.getInstance(), notGzip));
   }
}
