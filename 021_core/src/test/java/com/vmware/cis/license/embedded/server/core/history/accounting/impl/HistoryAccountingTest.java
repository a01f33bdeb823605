/*
 * Wires the real accounter, history manager and repository DAO over an in-memory repository, with
 * a dynamic proxy standing in for the system manager's asset search. Tests then check three
 * things: a successful accounting run stores one snapshot holding only subscription-licensed
 * usage, a failing search stores nothing, and history is refused when entries are added behind the
 * DAO or when it is read under another repository id. Each test sets _assets or _searchFault
 * before calling tryDoAccounting, because the proxy reads these fields at call time.
 */
package com.vmware.cis.license.embedded.server.core.history.accounting.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.license.common.i18n.LocalizedMessageProvider;
import com.vmware.cis.license.embedded.server.common.health.Health;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.history.accounting.health.impl.LicenseHistoryAccountingHealthImpl;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistoryManagementException;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistorySnapshot;
import com.vmware.cis.license.embedded.server.core.history.assetusage.impl.AssetUsageHistoryManagerImpl;
import com.vmware.cis.license.embedded.server.core.history.assetusage.impl.JsonAssetUsageHistorySnapshotDeserializerImpl;
import com.vmware.cis.license.embedded.server.core.history.assetusage.impl.JsonAssetUsageHistorySnapshotSerializerImpl;
import com.vmware.cis.license.embedded.server.core.history.dao.HistoryDaoException;
import com.vmware.cis.license.embedded.server.core.history.dao.impl.RepositoryHistoryDaoImpl;
import com.vmware.cis.license.embedded.server.core.history.dao.impl.RepositoryIdProviderImpl;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.helpers.UriUtil;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.impl.cis.license.AssetImpl;
import com.vmware.vim.binding.impl.cis.license.AssetInfoImpl;
import com.vmware.vim.binding.impl.cis.license.CostUnitImpl;
import com.vmware.vim.binding.impl.cis.license.CostUnitUsageImpl;
import com.vmware.vim.binding.impl.cis.license.EntitlementAccountInfoImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseInfoImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductRestrictionImpl;
import com.vmware.vim.binding.impl.cis.license.ProductImpl;
import com.vmware.vim.binding.impl.cis.license.SubscriptionLicenseInfoImpl;
import com.vmware.vim.binding.impl.cis.license.SubscriptionServiceInfoImpl;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HistoryAccountingTest {

   /**
    * A fixed millisecond base keeps snapshot timestamps predictable. Tests add whole seconds to it
    * so that every snapshot gets a distinct timestamp.
    */
   private static final long T = 1_700_000_000_000L;
   /**
    * The first constructor argument, "vc", is the value later asserted as the usage's product id.
    */
   private static final ProductImpl PRODUCT = new ProductImpl("vc", "vCenter Server", null, "vc.std", null);

   private InMemoryRepositoryImpl _repo;
   private AssetUsageHistoryManagerImpl _history;
   private LicenseHistoryAccountingHealthImpl _health;
   /**
    * Read by the proxy on each searchAssets call, so a test may change it after wire() has run.
    */
   private Asset[] _assets;
   /**
    * When non-null, the proxy throws it instead of returning _assets.
    */
   private ManagementException _searchFault;
   private AssetUsageHistoryAccounterImpl _accounter;

   @BeforeEach
   void wire() throws Exception {
      _repo = new InMemoryRepositoryImpl();
      // The DAO is bound to repository id "repo-1". A DAO built over the same repository with a
      // different id is refused in historyOfAnotherRepositoryIdIsRefused.
      RepositoryHistoryDaoImpl dao = new RepositoryHistoryDaoImpl(_repo, new RepositoryIdProviderImpl("repo-1"));
      // Every DAO in this document is initialised like this before anything is stored or queried
      // through it.
      dao.initHistory();
      _history = new AssetUsageHistoryManagerImpl(dao, new JsonAssetUsageHistorySnapshotSerializerImpl(),
            new JsonAssetUsageHistorySnapshotDeserializerImpl());
      _health = new LicenseHistoryAccountingHealthImpl(new LocalizedMessageProvider("none"));
      // The proxy answers only searchAssets called with a null first argument. Any other method or
      // argument throws UnsupportedOperationException naming the method, so a test fails if the
      // accounter uses anything else on SystemManager.
      SystemManager systemManager = (SystemManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { SystemManager.class }, (proxy, method, args) -> {
               if (!method.getName().equals("searchAssets") || args[0] != null) {
                  throw new UnsupportedOperationException(method.getName());
               }
               if (_searchFault != null) {
                  throw _searchFault;
               }
               return _assets;
            });
      // The accounter records each run's outcome in _health, which the first test reads back.
      _accounter = new AssetUsageHistoryAccounterImpl(_health, systemManager, _history);
   }

   /**
    * Builds an asset with one cpuPackage usage. A licenseId of "eval" gives it the evaluation
    * licence URI, and null leaves it unlicensed. Any other value gives a subscription licence
    * restricted to PRODUCT, with entitlement account EA-7 and service id SID-3.
    */
   private static Asset asset(String id, String licenseId, long cpus) {
      AssetInfoImpl info = new AssetInfoImpl();
      info.setInstanceId(id);
      info.setName("host " + id);
      info.setScopeId("scope-1");
      info.setProduct(PRODUCT);
      info.setCostUnitUsage(new CostUnitUsage[] { new CostUnitUsageImpl(new CostUnitImpl("cpuPackage"), cpus) });
      if ("eval".equals(licenseId)) {
         info.setLicense(new LicenseImpl(UriUtil.getEvaluationLicenseUri(), new LicenseInfoImpl()));
      } else if (licenseId != null) {
         SubscriptionLicenseInfoImpl licenseInfo = new SubscriptionLicenseInfoImpl();
         licenseInfo.setName("Subscription " + licenseId);
         licenseInfo.setRestrictions(new LicenseProductRestriction[] {
               new LicenseProductRestrictionImpl(PRODUCT, null, null) });
         EntitlementAccountInfoImpl account = new EntitlementAccountInfoImpl();
         account.setNumber("EA-7");
         licenseInfo.setEntitlementAccountInfo(account);
         SubscriptionServiceInfoImpl service = new SubscriptionServiceInfoImpl();
         service.setId("SID-3");
         licenseInfo.setSubscriptionServiceInfo(service);
         info.setLicense(new LicenseImpl(UriUtil.createLicenseUri(licenseId), licenseInfo));
      }
      return new AssetImpl(UriUtil.createAssetUri(id), info);
   }

   @Test
   void accountingSnapshotsLicensedAssetUsageIntoHistory() throws Exception {
      // The three assets cover a subscription licence, the evaluation licence and no licence.
      _assets = new Asset[] { asset("a1", "lic-1", 4), asset("a2", "eval", 8), asset("a3", null, 2) };
      Date taken = new Date(T);

      // A successful run returns true.
      assertTrue(_accounter.tryDoAccounting(taken));

      // The range runs from the epoch to the current time, which contains T.
      AssetUsageHistorySnapshot[] snapshots = _history.getAssetUsageHistory(new Date(0), new Date());
      assertEquals(1, snapshots.length);
      assertEquals(taken, snapshots[0].getTimestamp());
      assertEquals(1, snapshots[0].getAssetUsageSnapshots().size()); // evaluation and unlicensed assets are not counted
      AssetUsage usage = snapshots[0].getAssetUsageSnapshots().get(0);
      assertEquals("a1", usage.getAssetId());
      assertEquals("vc", usage.getProductId());
      assertEquals("lic-1", usage.getLicense().getLicenseId());
      assertEquals("EA-7", usage.getLicense().getEANumber());
      assertEquals("SID-3", usage.getLicense().getSID());
      assertEquals("cpuPackage", usage.getUsages()[0].getCostUnitId());
      assertEquals(4, usage.getUsages()[0].getCostUnitUsage());
      // After a successful run, the first component reported by the health object is GREEN.
      assertEquals(Health.Status.GREEN, _health.getComponentsHealth(Locale.ENGLISH).get(0).getStatus());
   }

   @Test
   void failedAssetSearchIsReportedAndStoresNothing() throws Exception {
      _searchFault = new ManagementException("inventory unavailable");

      // A failing search makes tryDoAccounting return false rather than propagate the exception.
      assertFalse(_accounter.tryDoAccounting(new Date()));
      assertEquals(0, _history.getAssetUsageHistory(new Date(0), new Date()).length);
   }

   /** Snapshots added or removed behind the history's back make the history refuse to be read. */
   @Test
   void historyChangedOutsideTheDaoIsReportedTampered() throws Exception {
      // Two runs one second apart produce two snapshots with different timestamps.
      _assets = new Asset[] { asset("a1", "lic-1", 4) };
      assertTrue(_accounter.tryDoAccounting(new Date(T + 1000)));
      assertTrue(_accounter.tryDoAccounting(new Date(T + 2000)));
      assertEquals(2, _history.getAssetUsageHistory(new Date(0), new Date()).length);

      // The entry is written straight into the repository, using the same entity class name,
      // attribute keys and timestamp-based name as stored snapshots, so it bypasses the DAO.
      Name forged = _repo.buildName("HistorySnapshotEntity", String.valueOf(T + 3000));
      Attributes attributes = _repo.buildAttributes();
      attributes.put("ObjectClass", "HistorySnapshotEntity");
      attributes.put("HistorySnapshotTimestamp", String.valueOf(T + 3000));
      // The content is an encoded string that was not produced by the snapshot serializer.
      attributes.put("HistorySnapshotContent", "bm90IGpzb24=");
      _repo.add(forged, attributes);

      // The strict query throws once the repository holds an entry the DAO did not store.
      assertThrows(AssetUsageHistoryManagementException.TamperedDataException.class,
            () -> _history.getAssetUsageHistory(new Date(0), new Date()));
      // The readable snapshots stay available to the skipping query.
      assertEquals(2, _history.getAssetUsageHistorySkipInvalidSnapshots(new Date(0), new Date()).length);

      // Removing the forged entry again does not restore trust: the history stays marked invalid.
      assertTrue(_accounter.tryDoAccounting(new Date(T + 4000)));
      // The forged entry is deleted while the history still holds the snapshots written through
      // the DAO, including the one just stored.
      _repo.delete(new Name[] { forged }, false);
      assertThrows(AssetUsageHistoryManagementException.TamperedDataException.class,
            () -> _history.getAssetUsageHistory(new Date(0), new Date()));
   }

   /** History copied from another installation (other repository id) is refused. */
   @Test
   void historyOfAnotherRepositoryIdIsRefused() throws Exception {
      _assets = new Asset[] { asset("a1", "lic-1", 4) };
      assertTrue(_accounter.tryDoAccounting(new Date(T + 1000)));

      // Same repository, but id "repo-2", as if the stored history came from another installation.
      RepositoryHistoryDaoImpl otherDao = new RepositoryHistoryDaoImpl(_repo, new RepositoryIdProviderImpl("repo-2"));
      HistoryDaoException e = assertThrows(HistoryDaoException.class,
            () -> otherDao.queryHistory(new Date(0), new Date()));
      // The refusal is classified as DATA_TAMPERED rather than another reason.
      assertEquals(HistoryDaoException.ReasonType.DATA_TAMPERED, e.getReasonType());

      // Re-initialising keeps the stored id, so the other id is still refused.
      otherDao.reInitHistory();
      assertThrows(HistoryDaoException.class, () -> otherDao.queryHistory(new Date(0), new Date()));
      // The "repo-1" history remains readable with its single snapshot, so refusing the other id
      // did not break it.
      assertEquals(1, _history.getAssetUsageHistory(new Date(0), new Date()).length);
   }
}
