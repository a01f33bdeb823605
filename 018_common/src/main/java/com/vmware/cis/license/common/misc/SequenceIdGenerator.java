package com.vmware.cis.license.common.misc;

/**
 * Generates strictly increasing long identity variable
 * 
 * The value is computed based on the nanosecond system
 * timer, but it makes sure that each of the consecutive
 * values is strictly bigger than the previous.
 * 
 */
public class SequenceIdGenerator {
   private static final long INITIAL_SEQUENCE_ID = 0;
   private long _latestId = INITIAL_SEQUENCE_ID;
   
   /**
    * Return next ID following the last ID generated.
    * 
    * @return Identity
    */
   public synchronized long getNextId() {  
      long nextId;
      // Spins until the timer passes the last id, so two calls in the same tick still get strictly
      // increasing ids. Ordering holds only within one instance, because the lock belongs to the
      // instance.
      do{
         nextId = System.nanoTime();
      } while(nextId <= _latestId);
      _latestId = nextId;
      return _latestId;
   }
   
   /**
    * Last ID generated.
    * 
    * @return Identity
    */
   public synchronized long getLatestId() {
      return _latestId;
   }
   
   /**
    * Initial value less than the minimum identity value generated.
    * 
    * @return Initial identity
    */
   public long getInitialId() {
      // Every generated id is greater than this value.
      return INITIAL_SEQUENCE_ID;
   }
}
