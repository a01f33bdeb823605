package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import java.util.Date;

/**
 * Specifies evaluation info attached to the asset. It is specified as an
 * expiration date that can be optionally attached to the given asset.
 * 
 */
public class EvalInfoEntity {
   // expiration date of evaluation that is attached to the given asset
   private Date _expiration;

   /**
    * Creates evaluation info entity from evaluation expiration date
    * 
    * @param expiration
    *           evaluation expiration date
    */
   public EvalInfoEntity(Date expiration) {
      // The Date is kept by reference, so changing the caller's Date later changes this expiration
      // too.
      _expiration = expiration;
   }

   /**
    * Gets evaluation expiration date
    * 
    * @return evaluation expiration date
    */
   public Date getExpiration() {
      return _expiration;
   }
}
