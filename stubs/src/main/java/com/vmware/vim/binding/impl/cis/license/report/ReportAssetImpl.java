// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.ReportAssetImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.report.ReportAsset;
import com.vmware.vim.binding.cis.license.report.ReportAssetInfo;

import java.net.URI;

public class ReportAssetImpl implements ReportAsset {
   private static final long serialVersionUID = 1L;

   private URI _id;
   private ReportAssetInfo _info;

   public ReportAssetImpl(URI id, ReportAssetInfo info) {
      _id = id;
      _info = info;
   }

   @Override
   public URI getId() {
      return _id;
   }

   @Override
   public ReportAssetInfo getInfo() {
      return _info;
   }
}
