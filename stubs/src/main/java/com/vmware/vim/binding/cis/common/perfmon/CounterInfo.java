// Stand-in for the performance monitor binding data object com.vmware.vim.binding.cis.common.perfmon.CounterInfo (outside code).
package com.vmware.vim.binding.cis.common.perfmon;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The statistics of one performance counter. */
public interface CounterInfo extends DynamicData {
   String getName();

   void setName(String name);

   String getUnits();

   void setUnits(String units);

   long getMin();

   void setMin(long min);

   long getMax();

   void setMax(long max);

   long getAverage();

   void setAverage(long average);

   long getTotal();

   void setTotal(long total);

   int getSamples();

   void setSamples(int samples);
}
