// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.MyVMwareLicenseDetails (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.DynamicData;
import java.util.Calendar;

/** Details of a license as read from an account report. */
public interface MyVMwareLicenseDetails extends DynamicData {
   Binary getData();

   void setData(Binary data);

   String getVersion();

   void setVersion(String version);

   Calendar getLastUpdateTimestamp();

   void setLastUpdateTimestamp(Calendar lastUpdateTimestamp);
}
