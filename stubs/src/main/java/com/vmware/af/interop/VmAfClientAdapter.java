// Stand-in for the authentication framework helper com.vmware.af.interop.VmAfClientAdapter (outside code).
package com.vmware.af.interop;

import com.vmware.af.VmAfClient;

public final class VmAfClientAdapter {

   private VmAfClientAdapter() {
   }

   public static String getMachineID(String serverName) {
      return new VmAfClient(serverName).getMachineID();
   }
}
