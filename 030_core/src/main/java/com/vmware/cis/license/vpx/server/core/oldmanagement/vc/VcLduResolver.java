package com.vmware.cis.license.vpx.server.core.oldmanagement.vc;

/**
 * Resolves vcId to lduId and vice versa.
 */
public interface VcLduResolver {

   /**
    * Converts vcId to lduId.
    *
    * @param vcId
    * @return lduId
    */
   String getLduId(String vcId);

   /**
    * Converts lduId to vcId.
    *
    * @param lduId
    * @return vcId
    */
   String getVcId(String lduId);

}
