// Stand-in for the licence key checker com.vmware.licensecheck.LicenseChecker (outside code).
package com.vmware.licensecheck;

/** Checks licence keys against licence descriptions. This stand-in refuses every key. */
public class LicenseChecker {

   /** The flag changes nothing here, since every key is refused. */
   public LicenseChecker(boolean flag) {
   }

   /** @throws SerialNumException always: the key is not valid */
   public LicenseAttributes checkSerial(String serial, DLFListFactory dlfListFactory)
         throws DLFException, SerialNumException {
      throw new SerialNumException("The serial number is not valid");
   }
}
