/*
 * Decodes a serial key against DLF contents with the serial key licence decoder, which is built on
 * a DLF data decoder and an ANTLR limit evaluator. Both cases expect a
 * DlfLicenseDataDecoderException, and the checks compare its reason type and, for a refused key,
 * its cause.
 */
package com.vmware.cis.license.embedded.server.core.serialkey.decode.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException.ReasonType;
import com.vmware.cis.license.embedded.server.core.dlf.impl.DirectContentDlfProviderImpl;
import com.vmware.cis.license.embedded.server.core.dlf.impl.DlfLicenseDataDecoderImpl;
import com.vmware.cis.license.embedded.server.core.dlf.impl.processors.antlr.AntlrLimitValueEvaluator;
import com.vmware.licensecheck.SerialNumException;

import org.junit.jupiter.api.Test;

/**
 * A serial key is decoded against the DLFs by the licence key checker, which refuses it: the
 * decoder reports an invalid key, and a key with no DLF at all reports the file as not found.
 */
public class SerialKeyDecodeRefusalTest {

   /**
    * One DLF in key = "value" lines naming a single product; it is handed to the decoder as raw
    * text through DirectContentDlfProviderImpl.
    */
   private static final String DLF = "StartFields = \"Cost-Unit\"\n"
         + "ProductID = \"VMware VirtualCenter Server\"\n"
         + "LicenseVersion = \"8.0\"\n"
         + "Data = \"FileVersion = 8.0.0.0;\"\n"
         + "Hash = \"h-vc\"\n"
         + "DataHash = \"d-vc\"\n";

   @Test
   public void keyCheckerRefusalSurfacesAsInvalidLicenseKey() {
      SerialKeyLicenseDecoderImpl decoder = new SerialKeyLicenseDecoderImpl(
            new DlfLicenseDataDecoderImpl(new AntlrLimitValueEvaluator()));
      // A single key in the five-group layout.
      String[] keys = { "aaaaa-bbbbb-ccccc-ddddd-eeeee" };

      DlfLicenseDataDecoderException refused = assertThrows(DlfLicenseDataDecoderException.class,
            () -> decoder.decodeLicense("vc", keys, new DirectContentDlfProviderImpl(new String[] { DLF })));
      assertEquals(ReasonType.INVALID_LICENSE_KEY, refused.getReasonType());
      // The checker's SerialNumException is kept as the cause, so the original refusal is still
      // visible.
      assertInstanceOf(SerialNumException.class, refused.getCause());

      DlfLicenseDataDecoderException noDlf = assertThrows(DlfLicenseDataDecoderException.class,
            () -> decoder.decodeLicense("vc", keys, new DirectContentDlfProviderImpl(new String[0])));
      assertEquals(ReasonType.LICENSE_FILE_NOT_FOUND, noDlf.getReasonType());
   }
}
