// Stand-in for the licence checker class com.vmware.licensecheck.DLFListFactory (outside code).
package com.vmware.licensecheck;

import java.util.List;

/** The licence descriptions a key is checked against. */
public class DLFListFactory {

   private final List<DormantLicense> _dlfs;

   public DLFListFactory(List<DormantLicense> dlfs) {
      _dlfs = dlfs;
   }
}
