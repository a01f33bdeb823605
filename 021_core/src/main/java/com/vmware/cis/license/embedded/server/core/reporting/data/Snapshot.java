/*
 * Declares the base data type that the asset, license, usage and product snapshots extend, holding
 * a capacity and usage pair, an unlimited flag, a timestamp and a cost unit string. Each subtype
 * adds its own identifying fields on top of these shared values.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data;

import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Provides capacity and usage information at a point in time. This is a report base class.
 */
@versionClass(version1.class)
@wsdlName("CisLicenseAccountingSnapshot")
@data
@propertyOrder({ "capacity", "unlimitedCapacity", "usage", "timestamp", "costUnit" })
public interface Snapshot extends DynamicData {
   @versionClass(version1.class)
   public abstract long getCapacity();
   @versionClass(version1.class)
   public abstract void setCapacity(long capacity);

   // Because capacity is a primitive long with no absent value, the unlimited case is carried by
   // this separate flag, and capacity alone cannot express it.
   @versionClass(version1.class)
   public abstract boolean isUnlimitedCapacity();
   @versionClass(version1.class)
   public abstract void setUnlimitedCapacity(boolean unlimitedCapacity);

   @versionClass(version1.class)
   public abstract long getUsage();
   @versionClass(version1.class)
   public abstract void setUsage(long usage);

   @versionClass(version1.class)
   public abstract long getTimestamp();
   @versionClass(version1.class)
   public abstract void setTimestamp(long timestamp);

   @versionClass(version1.class)
   public abstract String getCostUnit();
   @versionClass(version1.class)
   public abstract void setCostUnit(String costUnit);
}
