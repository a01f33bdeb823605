/*
 * Base bean for the snapshot classes in this package, holding capacity, an unlimited-capacity
 * flag, usage, a timestamp and a cost unit. Its accessors are plain field reads and writes.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.Snapshot;

/**
 * Bean of {@link Snapshot}: capacity and usage of one cost unit at a point in time.
 */
public class SnapshotImpl implements Snapshot {
   private static final long serialVersionUID = 1L;

   private long _capacity;
   /**
    * The flag is separate from _capacity: setting it to true leaves _capacity unchanged, so
    * readers have to check isUnlimitedCapacity themselves.
    */
   private boolean _unlimitedCapacity;
   /**
    * Nothing keeps _usage at or below _capacity.
    */
   private long _usage;
   private long _timestamp;
   private String _costUnit;

   @Override
   public long getCapacity() {
      return _capacity;
   }

   @Override
   public void setCapacity(long capacity) {
      _capacity = capacity;
   }

   @Override
   public boolean isUnlimitedCapacity() {
      return _unlimitedCapacity;
   }

   @Override
   public void setUnlimitedCapacity(boolean unlimitedCapacity) {
      _unlimitedCapacity = unlimitedCapacity;
   }

   @Override
   public long getUsage() {
      return _usage;
   }

   @Override
   public void setUsage(long usage) {
      _usage = usage;
   }

   @Override
   public long getTimestamp() {
      return _timestamp;
   }

   @Override
   public void setTimestamp(long timestamp) {
      _timestamp = timestamp;
   }

   @Override
   public String getCostUnit() {
      return _costUnit;
   }

   @Override
   public void setCostUnit(String costUnit) {
      _costUnit = costUnit;
   }
}
