/*
 * Exports the management data of one ManagementFixture store and imports it into a second, empty
 * one, where the licence name and the asset's assignment reappear with the same licence id.
 * Changing one character of the exported bytes makes the import fail as tampered data, both
 * directly and through the system management managed object, which reports a DataImportFault.
 * Every import/export manager is built by manager() with a JSON serializer and deserializer, each
 * wrapped in a tamper-proof wrapper, so export and import use matching formats.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.common.serialization.impl.TamperProofDeserializerWrapperImpl;
import com.vmware.cis.license.embedded.server.common.serialization.impl.TamperProofSerializerWrapperImpl;
import com.vmware.cis.license.embedded.server.core.management.exception.ImportDataException;
import com.vmware.cis.license.embedded.server.core.management.impl.ManagementFixture;
import com.vmware.cis.license.embedded.server.core.management.vmomi.SystemManagementServiceMoImpl;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.fault.DataImportFault;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.ManagementDataImportSpec;
import com.vmware.vim.binding.impl.cis.license.management.AssetUpdateLicenseSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.ManagementDataImpl;
import com.vmware.vim.binding.impl.cis.license.management.ManagementDataImportSpecImpl;
import com.vmware.vim.binding.impl.vmodl.BinaryImpl;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Management data (licences, assets, descriptions) exported from one repository and imported into
 * another, with a digest that refuses an export changed on the way.
 */
public class ManagementDataImportExportTest {

   @Test
   public void exportImportsIntoAnotherRepositoryAndTamperedExportIsRefused() throws Exception {
      // The source holds one subscription assigned to one vCenter, which gives the export a
      // licence, an asset and an assignment to carry.
      ManagementFixture source = new ManagementFixture(new InMemoryRepositoryImpl());
      License licence = source.systemManager.addLicenses(
            new LicenseAddSpec[] { ManagementFixture.subscription("cloud subscription") })[0];
      AssetUpdateLicenseSpec assign = new AssetUpdateLicenseSpecImpl();
      assign.setAssetId(source.systemManager.registerAsset(
            ManagementFixture.asset("vc-1", "vc-1", ManagementFixture.VC_FAMILY)));
      assign.setLicenseId(licence.getId());
      source.systemManager.updateAssetsLicense(new AssetUpdateLicenseSpec[] { assign });
      // A null export spec is passed, and the exported binary is taken as a raw byte array.
      byte[] exported = manager(source).exportManagementData(null).getBinaryData().asArray();

      ManagementFixture target = new ManagementFixture(new InMemoryRepositoryImpl());
      manager(target).importManagementData(importSpec(exported));
      assertEquals("cloud subscription", target.systemManager.searchLicenses(null)[0].getInfo().getName());
      Asset[] assets = target.systemManager.searchAssets(null);
      assertEquals(1, assets.length);
      // The imported asset points at the same licence id as in the source, so ids survive the move
      // between repositories.
      assertEquals(licence.getId(), assets[0].getInfo().getLicense().getId());

      // ISO-8859-1 maps each byte to one character and back without loss, so replacing the last
      // letter of the name changes only that byte and keeps the length. The digest alone then has
      // to catch the change.
      String text = new String(exported, StandardCharsets.ISO_8859_1);
      byte[] tampered = text.replace("cloud subscription", "cloud subscriptioN").getBytes(StandardCharsets.ISO_8859_1);
      // A third, empty repository, so the check after the refused import shows that no licence was
      // stored.
      ManagementFixture other = new ManagementFixture(new InMemoryRepositoryImpl());
      assertThrows(ImportDataException.TamperedDataException.class,
            () -> manager(other).importManagementData(importSpec(tampered)));
      assertEquals(0, other.systemManager.searchLicenses(null).length);
      // The same tampered bytes sent through the managed object surface as a DataImportFault, the
      // service-level form of the refusal.
      SystemManagementServiceMoImpl service = new SystemManagementServiceMoImpl(other.systemManager);
      service.setImportExportManager(manager(other));
      assertThrows(DataImportFault.class, () -> service.importManagementData(importSpec(tampered)));
   }

   /**
    * Each call builds a new manager over the fixture's storage DAO. The serializer and
    * deserializer are wrapped the same way, so data exported by one manager can be verified and
    * read by another.
    */
   private static ImportExportManagerImpl manager(ManagementFixture fixture) {
      ImportExportManagerImpl manager = new ImportExportManagerImpl(fixture.storageDao);
      manager.setManagementDataSerializer(
            new TamperProofSerializerWrapperImpl<>(new JsonManagementDataSerializerImpl()));
      manager.setManagementDataDeserializer(
            new TamperProofDeserializerWrapperImpl<>(new JsonManagementDataDeserializerImpl()));
      return manager;
   }

   /**
    * Wraps raw bytes into the binary management data of an import spec.
    */
   private static ManagementDataImportSpec importSpec(byte[] data) {
      ManagementDataImportSpec spec = new ManagementDataImportSpecImpl();
      spec.setData(new ManagementDataImpl(new BinaryImpl(data)));
      return spec;
   }
}
