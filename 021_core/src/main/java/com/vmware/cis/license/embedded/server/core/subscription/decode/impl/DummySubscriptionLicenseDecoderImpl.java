/*
 * Builds subscription license info from fixed, hard-coded data without decoding any license
 * content, fulfilling the SubscriptionLicenseDecoder contract. Both decode methods fill a
 * SubscriptionLicenseInfoImpl with the given license name and username, an entitlement account
 * built from an EA number, a subscription service built from an id, no expiration, and the same
 * four product restrictions. Each restriction pairs a product from ProductUtil with one capability
 * whose version and features come from a comma-separated feature list parsed in
 * buildDummyRestriction. No state is kept between calls, and every call builds new objects.
 */
package com.vmware.cis.license.embedded.server.core.subscription.decode.impl;

import com.vmware.cis.license.common.domain.FeatureUtil;
import com.vmware.cis.license.common.domain.ProductUtil;
import com.vmware.cis.license.embedded.server.core.subscription.decode.SubscriptionLicenseDecodeException;
import com.vmware.cis.license.embedded.server.core.subscription.decode.SubscriptionLicenseDecoder;
import com.vmware.vim.binding.cis.license.EntitlementAccountInfo;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.SubscriptionLicenseInfo;
import com.vmware.vim.binding.cis.license.SubscriptionServiceInfo;
import com.vmware.vim.binding.impl.cis.license.EntitlementAccountInfoImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductCapabilityImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductRestrictionImpl;
import com.vmware.vim.binding.impl.cis.license.SubscriptionLicenseInfoImpl;
import com.vmware.vim.binding.impl.cis.license.SubscriptionServiceInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class DummySubscriptionLicenseDecoderImpl implements SubscriptionLicenseDecoder {

   /**
    * The result depends only on the four arguments, which are stored as given, nulls included;
    * nothing is parsed, so this path never fails.
    */
   @Override
   public SubscriptionLicenseInfo decodeSubscriptionLicense(String licenseName,
                                                            String username,
                                                            String eaNumber,
                                                            String sid) {
      SubscriptionLicenseInfoImpl licenseInfo = new SubscriptionLicenseInfoImpl();
      licenseInfo.setName(licenseName);
      licenseInfo.setUsername(username);
      licenseInfo.setEntitlementAccountInfo(buildEntitlementAccountInfo(eaNumber));
      licenseInfo.setSubscriptionServiceInfo(buildSubscriptionServiceInfo(sid));
      // The expiration is set to null explicitly rather than left at whatever default the
      // implementation class has.
      licenseInfo.setExpiration(null);

      LicenseProductRestriction[] restrictions = buildDummyRestrictions();
      licenseInfo.setRestrictions(restrictions);

      return licenseInfo;
   }

   /**
    * Only the name and username come from the caller: the result always holds two licenses, both
    * under account "EA1", with service ids "SID1" and "SID2" in that order. The declared
    * SubscriptionLicenseDecodeException is never thrown here.
    */
   @Override
   public List<SubscriptionLicenseInfo> decodeAllSubscriptionLicenses(String licenseName, String username) throws SubscriptionLicenseDecodeException {
      List<SubscriptionLicenseInfo> licenseInfos = new ArrayList<>();
      String eaNumber = "EA1";
      String[] sids = new String[]{"SID1", "SID2"};
      for (String sid : sids) {
         // A new instance per iteration keeps the two list entries separate; reusing one object
         // would leave both entries showing the last id.
         SubscriptionLicenseInfo licenseInfo = new SubscriptionLicenseInfoImpl();
         licenseInfo.setName(licenseName);
         licenseInfo.setUsername(username);
         licenseInfo.setEntitlementAccountInfo(buildEntitlementAccountInfo(eaNumber));
         licenseInfo.setSubscriptionServiceInfo(buildSubscriptionServiceInfo(sid));
         licenseInfo.setExpiration(null);
         LicenseProductRestriction[] restrictions = buildDummyRestrictions();
         licenseInfo.setRestrictions(restrictions);

         licenseInfos.add(licenseInfo);
      }

      return licenseInfos;
   }

   /**
    * The EA number fills both the number and the name, so "EA1" yields number "EA1" and name
    * "EA1".
    */
   public static EntitlementAccountInfo buildEntitlementAccountInfo(String eaNumber) {
      EntitlementAccountInfoImpl entitlementAccountInfo = new EntitlementAccountInfoImpl();
      entitlementAccountInfo.setNumber(eaNumber);
      entitlementAccountInfo.setName(eaNumber);
      return entitlementAccountInfo;
   }

   public static SubscriptionServiceInfo buildSubscriptionServiceInfo(String sid) {
      SubscriptionServiceInfoImpl subscriptionServiceInfo = new SubscriptionServiceInfoImpl();
      subscriptionServiceInfo.setId(sid);
      return subscriptionServiceInfo;
   }

   /**
    * The four restrictions always appear in this order, and each call builds a new array with new
    * restriction objects, so results from separate calls share none of them.
    */
   public static LicenseProductRestriction[] buildDummyRestrictions() {
      LicenseProductRestriction[] restrictions = new LicenseProductRestriction[]{
            buildVsphereDummyRestriction(),
            buildVcDummyRestriction(),
            buildVsanDummyRestriction(),
            buildNsxDummyRestriction()
      };
      return restrictions;
   }

   private static LicenseProductRestriction buildVsphereDummyRestriction() {
      Product product = ProductUtil.createProduct(
            "VMware ESX Server.6.0.esx.subscription"
            , "VMware ESX Server"
            , "6.0"
            , null
            , "VMware vSphere 6 Subscription"
            , "esx.subscription");

      // Each comma-separated entry becomes one Feature, and entries with a colon, such as "ft:4",
      // are passed to FeatureUtil.buildFeature whole.
      String featureSet = "vsmp:0,h264remote,esxHost,vimapi,contentlib,vstorage,vmotion," +
                           "xswitchvmotion,das,dr,endpoint,replication,vshield,hotplug," +
                           "svmotion,smartcard,ft:4,vvolumes,storageawarenessapi,spbm," +
                           "vaai,drs,serialuri:2,mpio,bigdataex,rem,dvs,hostprofile," +
                           "autodeploy,sriov,sioshares,dpvmotion,storagedrs,metrovmotion," +
                           "viewaccel,appha,vflash,xvcvmotion,vgpu";

      // This capability version is independent of the version passed to createProduct above; both
      // are stored as given.
      String version = "6.5.0.0";
      LicenseProductRestriction restriction = buildDummyRestriction(product, version, featureSet);
      return restriction;
   }

   private static LicenseProductRestriction buildVcDummyRestriction() {
      Product product = ProductUtil.createProduct(
            "VMware VirtualCenter Server.6.0.esx.subscription"
            , "VMware VirtualCenter Server"
            , "6.0"
            , null
            , "VMware vCenter Server 6 Subscription"
            , "vc.subscription");

      String featureSet = "linkedvc,woe,xvp,vsa";

      String version = "6.5.0.0";
      LicenseProductRestriction restriction = buildDummyRestriction(product, version, featureSet);
      return restriction;
   }

   private static LicenseProductRestriction buildVsanDummyRestriction() {
      Product product = ProductUtil.createProduct(
            "VMware VSAN.6.0.vsan.subscription"
            , "VMware VSAN"
            , "5.0"
            , null
            , "Virtual SAN Subscription"
            , "vsan.subscription");

      String featureSet = "vit,allflash,stretchedcluster,erasurecoding,iopslimit,storageefficiency";

      // The capability version here differs from the product version "5.0"; nothing checks that
      // the two agree.
      String version = "6.3.0.0";
      LicenseProductRestriction restriction = buildDummyRestriction(product, version, featureSet);
      return restriction;
   }

   private static LicenseProductRestriction buildNsxDummyRestriction() {
      Product product = ProductUtil.createProduct(
            "VMware VSAN.6.0.nsx.subscription"
            , "NSX for vSphere"
            , "6.0"
            , null
            , "NSX for vSphere - Subscription"
            , "nsx.subscription");

      String featureSet = "endpoint,vxlan,routing,edgefw,nat,dhcp,swbridge,aagw,trcflow,dfw," +
                          "idfw,flowmon,spoofg,datasec,actmon,lb,siguest,sinetx,policy,crossvc," +
                          "ms,hwvtep,vpn,dlb";

      String version = "6.2.1.1";
      LicenseProductRestriction restriction = buildDummyRestriction(product, version, featureSet);
      return restriction;
   }

   /**
    * Builds a restriction holding one capability whose features come from splitting featureSet on
    * commas. For example, "linkedvc,woe,xvp,vsa" splits into four literals and yields four
    * Features in the same order. String.split drops trailing empty entries, but an empty
    * featureSet still yields one empty literal, and a null featureSet throws NullPointerException.
    */
   private static LicenseProductRestriction buildDummyRestriction(Product product, String version, String featureSet) {
      LicenseProductRestriction restriction = new LicenseProductRestrictionImpl();
      restriction.setProduct(product);

      LicenseProductCapability capability = new LicenseProductCapabilityImpl();
      capability.setVersion(version);

      String[] featureLiterals = featureSet.split(",");
      // Presizing to the literal count avoids resizing, since each literal adds exactly one
      // Feature.
      List<Feature> features = new ArrayList<>(featureLiterals.length);
      for (String featureLiteral : featureLiterals) {
         features.add(FeatureUtil.buildFeature(featureLiteral));
      }
      // The presized array is filled in place by toArray, so feature order matches the order of
      // the literals in the string.
      capability.setFeatures(features.toArray(new Feature[features.size()]));
      // Each restriction carries a single-element capability array.
      restriction.setCapability(new LicenseProductCapability[] {capability});
      return restriction;
   }
}
