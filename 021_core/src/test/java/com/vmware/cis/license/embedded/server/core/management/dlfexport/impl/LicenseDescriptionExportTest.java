/*
 * Stores three licence descriptions through a SystemManagerImpl over an in-memory repository and
 * pre-creates one target file in a temporary root. It then runs
 * FileSystemLicenseDescriptionExporterImpl and reads each expected path back. It covers an
 * explicit file version, a missing one, and an occupied target.
 */
package com.vmware.cis.license.embedded.server.core.management.dlfexport.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture;
import com.vmware.cis.license.embedded.server.core.management.impl.SystemManagerImpl;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.impl.cis.license.management.SerialKeyLicenseDescriptionAddSpecImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stored licence descriptions are written to root/productId/licenseVersion/fileVersion/name,
 * "default" standing for a missing file version; files already there are kept.
 */
public class LicenseDescriptionExportTest {

   /**
    * Builds minimal DLF text. ProductID and LicenseVersion become the first two directory levels,
    * and a FileVersion entry inside Data becomes the third.
    */
   private static String dlf(String productId, String version, String data) {
      return "StartFields = \"Cost-Unit\"\n"
            + "ProductID = \"" + productId + "\"\n"
            + "LicenseVersion = \"" + version + "\"\n"
            + "Data = \"" + data + "\"\n"
            + "Hash = \"h-" + productId + "\"";
   }

   /**
    * The spec name becomes the file name under the version directories.
    */
   private static LicenseDescriptionAddSpec description(String name, String content) {
      SerialKeyLicenseDescriptionAddSpecImpl spec = new SerialKeyLicenseDescriptionAddSpecImpl();
      spec.setName(name);
      spec.setContent(content);
      return spec;
   }

   /**
    * Reads a file given by a path relative to root as UTF-8.
    */
   private static String read(File root, String path) throws Exception {
      return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
   }

   @Test
   public void storedDescriptionsAreWrittenByProductVersionAndFileVersion(@TempDir File root) throws Exception {
      SystemManagerImpl systemManager = SystemManagerFixture.systemManager(new InMemoryRepositoryImpl());
      // FileVersion 8.0.2 places the file at VMware VirtualCenter Server/8.0/8.0.2/vc.dlf.
      String vc = dlf("VMware VirtualCenter Server", "8.0", "FileVersion = 8.0.2;Cost-Unit = vm;");
      // With no FileVersion in Data, the third level is "default".
      String esx = dlf("VMware ESX Server", "7.0", "Cost-Unit = cpuPackage;");
      String kept = dlf("VMware vSAN", "8.0", "FileVersion = 8.0.1;");
      systemManager.addLicenseDescriptions(new LicenseDescriptionAddSpec[] {
            description("vc.dlf", vc), description("esx.dlf", esx), description("vsan.dlf", kept) });
      // The file is written before the export, with content that differs from the stored
      // description.
      File existing = new File(root, "VMware vSAN/8.0/8.0.1/vsan.dlf");
      existing.getParentFile().mkdirs();
      Files.write(existing.toPath(), "older".getBytes(StandardCharsets.UTF_8));

      new FileSystemLicenseDescriptionExporterImpl(systemManager, root).exportLicenseDescriptions();

      assertEquals(vc, read(root, "VMware VirtualCenter Server/8.0/8.0.2/vc.dlf"));
      assertEquals(esx, read(root, "VMware ESX Server/7.0/default/esx.dlf"));
      // The vsan file still holds its earlier content rather than the stored description.
      assertEquals("older", read(root, "VMware vSAN/8.0/8.0.1/vsan.dlf"));
   }
}
