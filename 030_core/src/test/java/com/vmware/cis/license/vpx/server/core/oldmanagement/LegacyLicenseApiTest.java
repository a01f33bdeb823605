/*
 * Exercises the legacy licence assignment and licence manager API through vmomi stubs that are
 * built once and shared by all tests, then checks the expiry helpers locally without the server.
 * The two server tests use different entity ids, so neither sees the other's entity, and each
 * unregisters its entity at the end. Registration yields an unlicensed entity, refused keys come
 * back as specific faults or as lc_error properties, and expiry data round-trips through
 * LicenseInfo and through property arrays.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.management.impl.ProductConstants;
import com.vmware.cis.license.server.core.LicenseServer;
import com.vmware.cis.license.vpx.server.core.oldmanagement.impl.LicenseExpirationUtil;
import com.vmware.vim.binding.vim.LicenseAssignmentManager;
import com.vmware.vim.binding.vim.LicenseAssignmentManager.EntityFeaturePair;
import com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vim.LicenseManager.LicenseInfo;
import com.vmware.vim.binding.vim.fault.LicenseEntityAlreadyExists;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.NotEnoughLicenses;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The legacy licence API of the started licence service (license-legacy.xml), called through
 * vmomi client stubs logged in by the token of a licence administrator. The key checker refuses
 * every key: registered entities stay unlicensed, keys and evaluation are refused.
 */
class LegacyLicenseApiTest {
   /**
    * Key that the key checker refuses: addLicense and decodeLicense report it through lc_error,
    * and it never appears in getLicenses.
    */
   private static final String KEY = "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY";
   /**
    * Key that updateAssignedLicense answers with NotEnoughLicenses and the evalUnsupported
    * message, unlike the InvalidArgument given for KEY.
    */
   private static final String EVAL_KEY = "00000-00000-00000-00000-00000";

   /**
    * Stubs created once in start() and used by every test, so all calls run in the admin client's
    * session.
    */
   private static LicenseAssignmentManager _lam;
   private static LicenseManager _lm;

   @BeforeAll
   static void start() throws Exception {
      // Both stubs are built from this one logged-in client, so they act as the same licence
      // administrator.
      Client admin = LicenseServer.get().vmomiClient("admin");
      _lam = LicenseServer.stub(admin, LicenseAssignmentManager.class, "LicenseAssignmentManager",
            "LicenseAssignmentManager");
      _lm = LicenseServer.stub(admin, LicenseManager.class, "LicenseManager", "LicenseManager");
   }

   @Test
   void registeredEntityIsUnlicensedAndQueried() {
      // Arguments are the entity id, product, version, display name, cost 2, an expiry 60 days
      // ahead and no key; the cost of 2 comes back below as entityCost.
      _lam.registerEntity("legacy-host-1", ProductConstants.ESX_PRODUCT_NAME, "8.0", "host one", 2, inDays(60), null);

      // Querying by entity id returns one assignment, which carries the display name given at
      // registration.
      LicenseAssignment[] assigned = _lam.queryAssignedLicenses("legacy-host-1");
      assertEquals(1, assigned.length);
      assertEquals("host one", assigned[0].getEntityDisplayName());
      // No key is accepted, so the registered entity holds the Unlicensed edition.
      assertEquals("Unlicensed", assigned[0].getAssignedLicense().getEditionKey());
      assertEquals(Integer.valueOf(2), EvdatixUtil.findFirstValue("entityCost", assigned[0].getProperties()));

      EntityFeaturePair pair = new EntityFeaturePair();
      pair.setEntityId("legacy-host-1");
      pair.setFeature("vmotion");
      assertFalse(_lam.isFeatureAvailable(new EntityFeaturePair[] { pair })[0].isLicensed());
      // Turning a feature on needs a licence the entity lacks, so the call fails with
      // NotEnoughLicenses rather than recording the use.
      assertThrows(NotEnoughLicenses.class, () -> _lam.updateFeatureInUse("legacy-host-1", "vmotion", true));
      // A second registration under an existing id is refused even with a different display name.
      assertThrows(LicenseEntityAlreadyExists.class, () -> _lam.registerEntity("legacy-host-1",
            ProductConstants.ESX_PRODUCT_NAME, "8.0", "again", 2, inDays(60), null));

      _lam.unregisterEntity("legacy-host-1");
      // Once unregistered, the id is unknown, and a query for it is an invalid argument rather
      // than an empty result.
      assertThrows(InvalidArgument.class, () -> _lam.queryAssignedLicenses("legacy-host-1"));
      // The licence manager reports the assignment manager under the same name the stub was bound
      // to.
      assertEquals("LicenseAssignmentManager", _lm.getLicenseAssignmentManager().getValue());
   }

   @Test
   void licenceChecksRefuseKeysAndEvaluation() {
      // an evaluation key is checked when the entity registers
      assertThrows(RuntimeFault.class, () -> _lam.registerEntity("legacy-host-2", ProductConstants.ESX_PRODUCT_NAME,
            "8.0", "h2", 2, inDays(60), KEY));
      _lam.registerEntity("legacy-host-2", ProductConstants.ESX_PRODUCT_NAME, "8.0", "h2", 2, inDays(60), null);
      // Registration without a key succeeded above; assigning the refused key afterwards names
      // licenseKey as the invalid property.
      InvalidArgument notAssignable = assertThrows(InvalidArgument.class,
            () -> _lam.updateAssignedLicense("legacy-host-2", KEY, "h2"));
      assertEquals("licenseKey", notAssignable.getInvalidProperty());
      // evaluation needs evaluation information registered with the entity
      NotEnoughLicenses noEval = assertThrows(NotEnoughLicenses.class,
            () -> _lam.updateAssignedLicense("legacy-host-2", EVAL_KEY, "h2"));
      assertEquals("com.vmware.vim.vc.license.error.evalUnsupported", noEval.getFaultMessage()[0].getKey());
      _lam.unregisterEntity("legacy-host-2");

      // addLicense and decodeLicense do not throw for a refused key; each reports the error in an
      // lc_error property.
      assertNotNull(EvdatixUtil.findFirstValue("lc_error", _lm.addLicense(KEY, null).getProperties()));
      assertNotNull(EvdatixUtil.findFirstValue("lc_error", _lm.decodeLicense(KEY).getProperties()));
      LicenseInfo[] licenses = _lm.getLicenses();
      // The list is not empty even though no key was accepted: its first entry is the eval
      // edition.
      assertEquals("eval", licenses[0].getEditionKey());
      for (LicenseInfo licence : licenses) {
         assertNotEquals(KEY, licence.getLicenseKey());
      }
   }

   @Test
   void expiryRules() {
      // A LicenseInfo with no expiry data counts as not expired.
      LicenseInfo info = new LicenseInfo();
      assertFalse(LicenseExpirationUtil.hasExpired(info));
      LicenseExpirationUtil.embedExpiryInformation(inDays(-1), info);
      assertTrue(LicenseExpirationUtil.hasExpired(info));
      Calendar tomorrow = inDays(1);
      // The second embed decides the result, so embedding a later date overrides the past date
      // that hasExpired read before.
      LicenseExpirationUtil.embedExpiryInformation(tomorrow, info);
      assertFalse(LicenseExpirationUtil.hasExpired(info));

      ArrayList<KeyAnyValue> props = new ArrayList<>();
      // Evaluation expiry goes into a plain KeyAnyValue list under the key Evaluation, as the
      // lookups below show.
      LicenseExpirationUtil.embedEvalExpiryInformation(tomorrow, props);
      LicenseAssignment assignment = new LicenseAssignment();
      assignment.setProperties(props.toArray(new KeyAnyValue[0]));
      assertEquals(tomorrow.getTimeInMillis(), LicenseExpirationUtil.getEvalExpiry(assignment).getTimeInMillis());
      // The evaluation info is the very object stored under Evaluation, not a copy.
      assertSame(EvdatixUtil.findFirstValue("Evaluation", assignment.getProperties()),
            LicenseExpirationUtil.getEvalExpiryAsEvaluationInfo(assignment));
      // Embedding null leaves no Evaluation entry in the list.
      LicenseExpirationUtil.embedEvalExpiryInformation(null, props);
      assertNull(EvdatixUtil.findFirstValue("Evaluation", props.toArray(new KeyAnyValue[0])));
   }

   /**
    * Now shifted by the given number of days, keeping the time of day; for example, inDays(-1) is
    * the same time yesterday.
    */
   private static Calendar inDays(int days) {
      Calendar c = Calendar.getInstance();
      c.add(Calendar.DAY_OF_YEAR, days);
      return c;
   }
}
