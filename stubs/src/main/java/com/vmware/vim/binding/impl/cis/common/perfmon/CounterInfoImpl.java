// Stand-in for the performance monitor binding data object class com.vmware.vim.binding.impl.cis.common.perfmon.CounterInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.common.perfmon;

import com.vmware.vim.binding.cis.common.perfmon.CounterInfo;

public class CounterInfoImpl implements CounterInfo {
   private static final long serialVersionUID = 1L;

   private String _name;
   private String _units;
   private long _min;
   private long _max;
   private long _average;
   private long _total;
   private int _samples;

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public void setName(String name) {
      _name = name;
   }

   @Override
   public String getUnits() {
      return _units;
   }

   @Override
   public void setUnits(String units) {
      _units = units;
   }

   @Override
   public long getMin() {
      return _min;
   }

   @Override
   public void setMin(long min) {
      _min = min;
   }

   @Override
   public long getMax() {
      return _max;
   }

   @Override
   public void setMax(long max) {
      _max = max;
   }

   @Override
   public long getAverage() {
      return _average;
   }

   @Override
   public void setAverage(long average) {
      _average = average;
   }

   @Override
   public long getTotal() {
      return _total;
   }

   @Override
   public void setTotal(long total) {
      _total = total;
   }

   @Override
   public int getSamples() {
      return _samples;
   }

   @Override
   public void setSamples(int samples) {
      _samples = samples;
   }
}
