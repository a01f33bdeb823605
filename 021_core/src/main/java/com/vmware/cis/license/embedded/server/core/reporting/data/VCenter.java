/*
 * Declares a small data pair of an id and a name, both strings and neither marked @optional;
 * LicenseUsageSnapshot holds an array of these as its vcGroup.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data;

import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

@versionClass(version1.class)
@wsdlName("CisLicenseAccountingVCenter")
@data
@propertyOrder({ "id", "name" })
public interface VCenter extends DynamicData {
   // The id is a String, matching the String ids held in the vcIds array of ProductVcGroup.
   @versionClass(version1.class)
   public abstract String getId();
   @versionClass(version1.class)
   public abstract void setId(String id);

   @versionClass(version1.class)
   public abstract String getName();
   @versionClass(version1.class)
   public abstract void setName(String name);
}
