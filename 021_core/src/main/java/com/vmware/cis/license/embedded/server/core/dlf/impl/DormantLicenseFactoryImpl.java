/*
 * Turns an array of license-file texts into DormantLicense objects through the licensecheck
 * DLFInputStreamFactory. Each text is trimmed, encoded as UTF-8 and wrapped in a provider that
 * hands out a fresh byte stream on every call. One method parses all texts with a single factory
 * and turns factory errors into DlfProviderException, except error code 3, which yields an empty
 * list. The other method builds a factory per text and drops any text that fails.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl;

import com.vmware.cis.license.embedded.server.core.dlf.DlfProviderException;
import com.vmware.cis.license.embedded.server.core.dlf.DormantLicenseFactory;
import com.vmware.licensecheck.DLFException;
import com.vmware.licensecheck.DLFInputStreamFactory;
import com.vmware.licensecheck.DormantLicense;
import com.vmware.licensecheck.InputStreamProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DormantLicenseFactoryImpl implements DormantLicenseFactory {

   @Override
   public List<DormantLicense> buildDormantLicensesFromDlfContents(String[] dlfContents) throws DlfProviderException {

      List<InputStreamProvider> contentProviders = new ArrayList<InputStreamProvider>();

      for (String dlfContent : dlfContents) {
         byte[] dlfByteContent = null;
         try {
            // Trimming removes surrounding whitespace before the text is encoded, so padded input
            // parses the same as unpadded input.
            dlfByteContent = dlfContent.trim().getBytes("UTF-8");
         } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run, but
            // the checked exception still has to be handled.
            throw new DlfProviderException(e);
         }
         DlfContentInputStreamProvider inputStreamProvider = new DlfContentInputStreamProvider(dlfByteContent);
         contentProviders.add(inputStreamProvider);
      }
      // All contents go to one factory, so the result and any error come from a single getDLFList
      // call; the two null arguments are passed through as given.
      DLFInputStreamFactory factory =
         new DLFInputStreamFactory(contentProviders.toArray(new InputStreamProvider[contentProviders.size()]), null,
            null);

      try {
         List<DormantLicense> dlfs = factory.getDLFList();
         return dlfs;
      } catch (DLFException e) {

         // Error code 3: no licenses found, treated as an empty result
         if (e.getErrorCode() == 3L) {
            return new ArrayList<DormantLicense>();
         }

         // Any other error code is wrapped, so callers see DlfProviderException rather than
         // DLFException.
         throw new DlfProviderException(e);
      }
   }

   @Override
   public List<DormantLicense> buildDormantLicensesFromDlfContentsSkipInvalidDlfs(String[] dlfContents) {

      List<DormantLicense> resultDlfs = new ArrayList<DormantLicense>();

      for (String dlfContent : dlfContents) {
         try {
            byte[] dlfByteContent = dlfContent.trim().getBytes("UTF-8");
            DlfContentInputStreamProvider inputStreamProvider = new DlfContentInputStreamProvider(dlfByteContent);

            // A separate factory per text keeps failures apart. An exception while encoding or
            // parsing one text drops only that text's licenses, because addAll runs only after
            // getDLFList succeeds, and licenses added earlier stay in the list.
            DLFInputStreamFactory factory =
               new DLFInputStreamFactory(new InputStreamProvider[] { inputStreamProvider }, null, null);
            List<DormantLicense> dlfs = factory.getDLFList();
            resultDlfs.addAll(dlfs);
         } catch (Exception e) {
            // Skip invalid dlf files
         }
      }

      return resultDlfs;
   }

   /**
    * Keeps the encoded bytes by reference and builds a new ByteArrayInputStream on each
    * getInputStream call, so the same content can be read from the start any number of times.
    */
   private static class DlfContentInputStreamProvider implements InputStreamProvider {
      private final byte[] _input;

      public DlfContentInputStreamProvider(byte[] dlfContent) {
         this._input = dlfContent;
      }

      @Override
      public InputStream getInputStream() {
         return new ByteArrayInputStream(_input);
      }
   }
}
