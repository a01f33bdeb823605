// Stand-in for the UI platform interface com.vmware.vise.vim.commons.vcservice.LinkedVcGroup (outside code).
package com.vmware.vise.vim.commons.vcservice;

/** A group of linked vCenter servers a user logs in to through its start-up vCenter server. */
public interface LinkedVcGroup {

   /** Logs in to the start-up vCenter server; its faults come out as they are. */
   void login() throws Exception;

   void logout();

   ServiceEndpointEx[] getServiceEndPoints();

   VcService getStartUpVcService();

   /** The vCenter server the group logs in through. */
   interface VcService {

      String getServiceUrl();
   }
}
