package com.vmware.cis.data.internal.adapters.vmomi.model;

import com.vmware.cis.data.model.PredicateProperty;
import com.vmware.cis.data.model.QueryModel;

/**
 * Holds a single predicate and maps no stored properties for VimSearch.
 */
@QueryModel("VimSearch")
public class VimSearchExtendedDataModel {
   /**
    * Pod VM predicate; always false in this model.
    */
   @PredicateProperty("VimSearch/isPodVM")
   public static boolean getIsPodVM() {
      // Takes no source properties and always returns the constant.
      return false;
   }
}
