// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.MyVMwareLicenseDetailsImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.MyVMwareLicenseDetails;
import com.vmware.vim.binding.vmodl.Binary;
import java.util.Calendar;

public class MyVMwareLicenseDetailsImpl implements MyVMwareLicenseDetails {
   private static final long serialVersionUID = 1L;

   private Binary _data;
   private String _version;
   private Calendar _lastUpdateTimestamp;

   public MyVMwareLicenseDetailsImpl() {
   }

   public MyVMwareLicenseDetailsImpl(Binary data, String version, Calendar lastUpdateTimestamp) {
      _data = data;
      _version = version;
      _lastUpdateTimestamp = lastUpdateTimestamp;
   }

   @Override
   public Binary getData() {
      return _data;
   }

   @Override
   public void setData(Binary data) {
      _data = data;
   }

   @Override
   public String getVersion() {
      return _version;
   }

   @Override
   public void setVersion(String version) {
      _version = version;
   }

   @Override
   public Calendar getLastUpdateTimestamp() {
      return _lastUpdateTimestamp;
   }

   @Override
   public void setLastUpdateTimestamp(Calendar lastUpdateTimestamp) {
      _lastUpdateTimestamp = lastUpdateTimestamp;
   }
}
