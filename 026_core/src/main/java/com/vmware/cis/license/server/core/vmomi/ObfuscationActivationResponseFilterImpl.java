package com.vmware.cis.license.server.core.vmomi;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.DataObfuscator;
import com.vmware.vim.binding.vmodl.DataObject;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ActivationResponseFilter;

import java.util.List;

/**
 * <code>ActivationResponseFilter</code> implementation for handling data
 * obfuscation of the response object for a method. Values corresponding to
 * sensitive data properties in the response object are obfuscated using the
 * specified data obfuscators.
 * <p>
 * It's possible to additionally ignore certain method invocations.
 */
public class ObfuscationActivationResponseFilterImpl
      implements
         ActivationResponseFilter {

   private final DataObfuscator[] _dataObfuscators;

   /**
    * List of method names for which filter execution should be ignored
    */
   private List<String> _ignoredMethods;

   /**
    * Constructor
    * @param licenseDataObfuscators array of data obfuscators that should be applied
    *                               on the property values corresponding to the sensitive
    *                               data
    */
   public ObfuscationActivationResponseFilterImpl(DataObfuscator[] licenseDataObfuscators) {
      _dataObfuscators = licenseDataObfuscators;
   }

   /**
    * Sets list of method names for which filter execution should be ignored
    *
    * @param ignoredMethods list of method names for which filter
    *                       execution should be ignored
    */
   public void setIgnoredMethods(List<String> ignoredMethods) {
      // The list is stored as given, so later changes to it affect which methods are skipped.
      _ignoredMethods = ignoredMethods;
   }

   @Override
   public void filter(Activation activation, ActivationResponseFilter.Future f) {
      // Apply data obfuscation on the response object if current method is
      // not configured to be ignored
      if(!isMethodIgnored(activation.getMethod().getName())) {
         Object returnValue = activation.getReturnValue();
         // Anything other than a DataObject or a DataObject array, including null, is returned
         // unchanged.
         if (returnValue instanceof DataObject[]) {
            obfuscateDataObject((DataObject[]) returnValue);
         } else if (returnValue instanceof DataObject) {
            obfuscateDataObject((DataObject) returnValue);
         }
      }
      // Complete the future once the response object has been filtered
      f.setDone();
   }

   private void obfuscateDataObject(DataObject ... dataObjects) {
      if(Util.isNullOrEmpty(_dataObfuscators)) {
         return;
      }
      for (DataObfuscator obfuscator : _dataObfuscators) {
         obfuscator.obfuscateDataObject(dataObjects);
      }
   }

   private boolean isMethodIgnored(String methodName) {
      // A null or empty list skips no method. The match is by exact name, so every overload of a
      // name is skipped together.
      boolean isMethodIgnored = !Util.isNullOrEmpty(_ignoredMethods)
          && _ignoredMethods.contains(methodName);
      return isMethodIgnored;
   }
}
