package com.vmware.cis.license.server.common.vc;

/**
 * Helper class for resolving vcId, lduId matching
 *
 */
public interface VcLduResolver {
   /**
    * Retrieves the lduId for a given vcId
    * @param vcId
    * @return lduId the endpoint of the vmomi service exposed under the identified by vcId
    */
   String getLduId(String vcId);

   /**
    * Retrieves the vcId for a provided lduId
    * @param lduId
    * @return vcId ID of the VC Service running on this node
    */
   String getVcId(String lduId);
}
