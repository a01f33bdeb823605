package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import java.util.Date;

/**
 * Represents evaluation entity which is attached with serial key information.
 * 
 */
public class SerialKeyEvalInfoEntity extends EvalInfoEntity {
   // evaluation source is serial key
   private String _serialKey;

   /**
    * Creates evaluation entity from expiration date and serial key
    * 
    * @param expiration
    *           date of expiration
    * @param serialKey
    *           serial key
    */
   public SerialKeyEvalInfoEntity(Date expiration, String serialKey) {
      // The expiration is kept by the base class, so code holding an EvalInfoEntity still reads
      // it.
      super(expiration);
      // No format check; a null or empty serial key is stored as given.
      _serialKey = serialKey;
   }

   /**
    * Gets serial key associated with evaluation
    * 
    * @return serial key associated with evaluation
    */
   public String getSerialKey() {
      return _serialKey;
   }
}
