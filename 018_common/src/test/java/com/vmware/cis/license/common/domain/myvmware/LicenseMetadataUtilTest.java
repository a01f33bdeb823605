/*
 * Encodes license key details for a metadata version, decodes them back into key/value metadata,
 * and checks the nested values. It then checks that an unknown version is refused when encoding,
 * and that corrupt or empty bytes are refused when decoding.
 */
package com.vmware.cis.license.common.domain.myvmware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class LicenseMetadataUtilTest {

   /**
    * Fills account, product, quantity, one custom label, one order and one contract. Keys the test
    * later expects to find no value for, such as folderLocation, are left unset here.
    */
   private static LicenseKeyDetails details() {
      LicenseKeyDetails details = new LicenseKeyDetails();
      details.accountDetails = new AccountDetails();
      details.accountDetails.accountNumber = "100";
      details.accountDetails.accountName = "Example Corp";
      details.productName = "vSphere Enterprise";
      details.licenseKey = "AAAAA-BBBBB-CCCCC-DDDDD-EEEEE";
      details.licenseQuantity = 16;
      details.unitOfMeasure = "CPU";
      KeyAnyValue label = new KeyAnyValueImpl();
      label.setKey("site");
      label.setValue("lab");
      details.customLabels = new KeyAnyValue[] { label };
      OrderDetails order = new OrderDetails();
      order.number = "PO-7";
      order.orderQuantity = 16;
      // A fixed instant in milliseconds, compared later with the decoded Calendar.
      order.orderDate = new Date(1577836800000L);
      details.orderDetails = new OrderDetails[] { order };
      ContractDetails contract = new ContractDetails();
      contract.number = "C-1";
      contract.ELAFlag = "N";
      details.contractDetails = new ContractDetails[] { contract };
      return details;
   }

   @Test
   void encodedKeyDetailsDecodeIntoMetadataProperties() throws Exception {
      // Encoded with the dev metadata version and decoded by naming that version "dev".
      byte[] encoded = EncodeUtil.encodeLicenseKeyDetails(details(), EncodeUtil.LICENSE_METADATA_VERSION_DEV);
      KeyAnyValue[] metadata = LicenseMetadataUtil.decodeLicenseMetadata(encoded, "dev");

      // Eleven top-level entries are expected. Account fields sit at this level, since accountName
      // is looked up directly in metadata.
      assertEquals(11, metadata.length);
      assertEquals("Example Corp", EvdatixUtil.findFirstValue("accountName", metadata));
      // The int quantity comes back as a Long.
      assertEquals(Long.valueOf(16), EvdatixUtil.findFirstValue("licenseQuantity", metadata));
      assertNull(EvdatixUtil.findFirstValue("folderLocation", metadata));
      // Custom labels, orders and contracts decode into nested KeyAnyValue arrays, searched with
      // the same findFirstValue lookup.
      KeyAnyValue[] labels = EvdatixUtil.findFirstValue("customLabels", metadata);
      assertEquals("lab", EvdatixUtil.findFirstValue("site", labels));

      KeyAnyValue[] order = EvdatixUtil.findFirstValue("orderDetails", metadata);
      assertEquals("PO-7", EvdatixUtil.findFirstValue("number", order));
      // Dates decode into Calendar values holding the same instant.
      Calendar orderDate = EvdatixUtil.findFirstValue("orderDate", order);
      assertEquals(1577836800000L, orderDate.getTimeInMillis());
      KeyAnyValue[] contract = EvdatixUtil.findFirstValue("contractDetails", metadata);
      assertEquals("N", EvdatixUtil.findFirstValue("ELAFlag", contract));
      assertNull(EvdatixUtil.findFirstValue("licenseCoverageStartDate", contract));
   }

   @Test
   void unknownVersionsAndCorruptDataAreRefused() {
      // A version the encoder does not know fails at encoding with SerializeException.
      assertThrows(SerializeException.class, () -> EncodeUtil.encodeLicenseKeyDetails(details(), "1.0"));
      // Bytes that are not valid encoded data, and an empty array with a null version, both fail
      // with DeserializeException.
      assertThrows(DeserializeException.class, () -> LicenseMetadataUtil.decodeLicenseMetadata(new byte[] { 1, 2, 3 }, "dev"));
      assertThrows(DeserializeException.class, () -> LicenseMetadataUtil.decodeLicenseMetadata(new byte[0], null));
   }
}
