/*
 * Declares the decoding operations that turn serial-key evaluation records, evaluation specs,
 * stored license entities and add or update specs into SerialKeyLicenseInfo objects, each failing
 * with DecodeSerialKeyException. Overloads that take a LicenseDescriptionAddSpec array let
 * decoding also use license description content supplied with the call. In the implementation, the
 * one-argument overloads use only content that is already stored.
 */
package com.vmware.cis.license.embedded.server.core.management.decode;

import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyEvalInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyEvalSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseUpdateSpec;

import java.util.List;

public interface SerialKeyLicenseDecodeHelper {
   SerialKeyLicenseInfo decodeSkEvalInfoEntity(SerialKeyEvalInfoEntity skEvalInfo)
         throws DecodeSerialKeyException;

   SerialKeyLicenseInfo decodeSkEvalInfoEntity(SerialKeyEvalInfoEntity skEvalInfo,
         LicenseDescriptionAddSpec[] licenseDescriptions) throws DecodeSerialKeyException;

   SerialKeyLicenseInfo decodeSkEvalSpec(SerialKeyEvalSpec skEvalAddSpec,
         LicenseDescriptionAddSpec[] licenseDescriptions) throws DecodeSerialKeyException;

   SerialKeyLicenseInfo decodeSkLicenseEntity(SerialKeyLicenseEntity skLicenseEntity)
         throws DecodeSerialKeyException;

   SerialKeyLicenseInfo decodeSkLicenseEntity(SerialKeyLicenseEntity skLicenseEntity,
         LicenseDescriptionAddSpec[] licenseDescriptions) throws DecodeSerialKeyException;

   /**
    * Decodes a batch in which any failing spec fails the whole call, and the thrown exception
    * carries the serial keys of every spec that failed.
    */
   List<LicenseInfo> decodeSkLicenseAddSpecs(List<SerialKeyLicenseAddSpec> skLicenseAddSpec)
         throws DecodeSerialKeyException;

   SerialKeyLicenseInfo decodeSkLicenseUpdateSpec(SerialKeyLicenseUpdateSpec skLicenseUpdateSpec)
         throws DecodeSerialKeyException;
}
