package com.vmware.cis.license.common.evdatix;

import com.vmware.vim.binding.vmodl.DataObject;

/**
 * Masks sensitive data (e.g. serial keys) inside data objects before they leave the service.
 * Objects of types an implementation does not know are left as they are.
 */
public interface DataObfuscator {

   /**
    * Obfuscates the given data objects in place. Null or empty input does nothing.
    */
   void obfuscateDataObject(DataObject... dataObjects);
}
