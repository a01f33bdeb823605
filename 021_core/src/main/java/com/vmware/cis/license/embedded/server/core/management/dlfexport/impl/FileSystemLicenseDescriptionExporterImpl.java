/*
 * Reads all license descriptions through the SystemManager and writes the content of each one as a
 * UTF-8 file. The file path is root/productId/licenseVersion/fileVersion/name.
 * exportLicenseDescriptions first calls the overridable getLicenseDescirptions hook and then
 * storeLicenseDescriptions. If the query fails, a warning is logged and nothing is written. A
 * failure on one description is logged and the loop moves on to the next. Each path comes from
 * parsing the description's content into a DormantLicense.
 */
package com.vmware.cis.license.embedded.server.core.management.dlfexport.impl;

import com.vmware.cis.license.common.misc.FileUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProviderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfUtil;
import com.vmware.cis.license.embedded.server.core.dlf.DormantLicenseFactory;
import com.vmware.cis.license.embedded.server.core.dlf.impl.DormantLicenseFactoryImpl;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.dlfexport.LicenseDescriptionExporter;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.licensecheck.DormantLicense;
import com.vmware.vim.binding.cis.license.LicenseDescription;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseDescriptionInfo;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Exports the license descriptions to the file system. The exported dlfs is organized in folders
 * in the following way:
 * <br /><root_folder>/<product_id>/<version_id>/<dlf_file_version>/dlf_file;
 * <br />where
 * <br />- root folder is a folder for the exported descriptions of DLFs
 * <br />- product id is the id of the LicenseDescription's product
 * <br />- version id is the id of the LicenseDescription's product version
 */
public class FileSystemLicenseDescriptionExporterImpl implements LicenseDescriptionExporter {

   private static Log _log =
         LogFactory.getLog(FileSystemLicenseDescriptionExporterImpl.class.getName());

   /**
    * This folder name is used when the file version read from the dlf data is null or empty.
    */
   private static final String DEFAULT_FILE_VERSION_SUBFOLDER_NAME = "default";

   private final SystemManager _systemManager;

   private final File _rootDirectory;

   public FileSystemLicenseDescriptionExporterImpl(
         SystemManager systemManager,
         File rootDirectory) {
      // The assert is checked only when assertions are enabled, so otherwise any File is accepted.
      assert rootDirectory.isDirectory();
      _systemManager = systemManager;
      _rootDirectory = rootDirectory;
   }

   @Override
   public void exportLicenseDescriptions() {
      try {
         LicenseDescription[] licenseDescriptions = getLicenseDescirptions();
         storeLicenseDescriptions(licenseDescriptions);
      } catch (ManagementException e) {
         if (_log.isWarnEnabled()) {
            _log.warn("Failed to export license descriptions", e);
         }
      }
   }

   /**
    * This is the override point for ConcurrentFileSystemLicenseDescriptionExporterImpl, which
    * wraps this call in a read lock.
    */
   protected LicenseDescription[] getLicenseDescirptions() throws ManagementException {
      return _systemManager.queryLicenseDescriptions();
   }

   private void storeLicenseDescriptions(LicenseDescription[] licenseDescriptions) {
      // A null or empty array returns at once, with no log entry and no files.
      if (Util.isNullOrEmpty(licenseDescriptions)) {
         return;
      }

      if (_log.isInfoEnabled()) {
         _log.info("About to store " + licenseDescriptions.length + " dlfs to "
               + _rootDirectory.toString());
      }

      for (LicenseDescription licenseDescription : licenseDescriptions) {
         SerialKeyLicenseDescriptionInfo skLicDescInfo =
               (SerialKeyLicenseDescriptionInfo) licenseDescription.getInfo();
         try {
            File licenseDescriptonFile = getLicenseDescriptionFile(skLicDescInfo);
            // Files that already exist are left untouched, so repeated runs write only paths that
            // are new.
            if (!licenseDescriptonFile.exists()) {
               String licenseDescriptionContent = skLicDescInfo.getContent();
               FileUtil.writeToFileCreateDirs(
                     licenseDescriptonFile,
                     licenseDescriptionContent,
                     "UTF-8");
            }
         } catch (Exception e) {
            // Ignore an exception and continue processing the next dlf
            if (_log.isWarnEnabled()) {
               // The logged name is the same value used as the file name by
               // getLicenseDescriptionFile.
               _log.warn("Failed to store license description " + skLicDescInfo.getName(), e);
            }
         }
      }
   }

   private File getLicenseDescriptionFile(SerialKeyLicenseDescriptionInfo skLicDescInfo)
         throws DlfProviderException {
      // The content is parsed here only to derive the folder names. A parse failure throws
      // DlfProviderException, which the caller's catch logs.
      DormantLicense dlf = readDlf(skLicDescInfo.getContent());
      String dlfFileVersion = DlfUtil.getDlfFileVersionByData(dlf.getData());
      // The elements are, in order: product id, license version, file version and file name. For
      // example, product "p", version "1", an empty file version and name "n" give
      // root/p/1/default/n.
      String[] dlfFilePathElements = new String[4];

      // populate path elements
      String subFolderName = dlf.getProductId();
      // This assert, like the ones below, applies only with assertions enabled; otherwise a null
      // or empty value goes into the path unchecked.
      assert !Util.isNullOrEmpty(subFolderName);
      dlfFilePathElements[0] = subFolderName;

      subFolderName = dlf.getLicenseVersion();
      assert !Util.isNullOrEmpty(subFolderName);
      dlfFilePathElements[1] = subFolderName;

      subFolderName = dlfFileVersion;
      if (Util.isNullOrEmpty(subFolderName)) {
         subFolderName = DEFAULT_FILE_VERSION_SUBFOLDER_NAME;
      }
      dlfFilePathElements[2] = subFolderName;

      String dlfFileName = skLicDescInfo.getName();
      assert !Util.isNullOrEmpty(dlfFileName);
      dlfFilePathElements[3] = dlfFileName;

      return FileUtil.getFile(_rootDirectory, dlfFilePathElements);
   }

   /**
    * The content is wrapped in a one-element array. Only the first result is used, and a null or
    * empty result list, or a null first entry, becomes a DlfProviderException whose message holds
    * the whole content.
    */
   private static DormantLicense readDlf(String dlfContent) throws DlfProviderException {
      // A new factory is created on every call, so no parsing state carries over between
      // descriptions.
      DormantLicenseFactory dlfFactory = new DormantLicenseFactoryImpl();
      List<DormantLicense> dlfs =
            dlfFactory.buildDormantLicensesFromDlfContents(new String[] { dlfContent });
      if (!Util.isNullOrEmpty(dlfs) && dlfs.get(0) != null) {
         return dlfs.get(0);
      } else {
         throw new DlfProviderException("Failed to read dlf content " + dlfContent);
      }
   }
}
