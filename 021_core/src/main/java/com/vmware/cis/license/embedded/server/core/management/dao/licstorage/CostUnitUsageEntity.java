package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

/**
 * Represents information about a CostUnit consumed that is actually an
 * element of the AssetEntity.
 * 
 */
public class CostUnitUsageEntity {
   // Id of consumed cost unit
   private String _id;
   
   // Consumption value
   private long _value;
   
   /**
    * Creates CostUnitUsage entity from given parameters.
    * 
    * @param id
    *           id of the cost unit
    * @param value
    *           consumed amount for cost unit
    */
   public CostUnitUsageEntity(String id, long value) {
      // equals and hashCode are not overridden, so sets of these compare by identity and keep
      // equal-valued duplicates.
      _id = id;
      // No range check; zero or negative values are stored as given.
      _value = value;
   }

   /**
    * Gets cost unit id
    * 
    * @return cost unit id
    */
   public String getId() {
      return _id;
   }

   /**
    * Gets consumed amount for the cost unit
    * 
    * @return consumed amount for the cost unit
    */
   public long getValue() {
      return _value;
   }
}
