/*
 * Declares a plain data type, not a Snapshot subtype, that ties a product name and a cost unit
 * string to an array of VCenter id strings; it carries no capacity, usage or timestamp values of
 * its own.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data;

import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.map;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

@versionClass(version1.class)
@wsdlName("CisLicenseAccountingProductVcGroup")
@data
@propertyOrder({ "productName", "costUnit", "vcIds" })
public interface ProductVcGroup extends DynamicData {
   @versionClass(version1.class)
   public abstract String getProductName();
   @versionClass(version1.class)
   public abstract void setProductName(String productName);

   @versionClass(version1.class)
   public abstract String getCostUnit();
   @versionClass(version1.class)
   public abstract void setCostUnit(String costUnit);

   // The ids are an array marked @map rather than @list, the same marking used for the serial key
   // arrays of the serial key snapshots.
   @map
   @versionClass(version1.class)
   public abstract String[] getVcIds();
   @map
   @versionClass(version1.class)
   public abstract void setVcIds(String[] vcIds);
}
