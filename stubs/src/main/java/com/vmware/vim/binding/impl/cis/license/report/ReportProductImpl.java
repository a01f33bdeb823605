// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.ReportProductImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.report.ReportProduct;

public class ReportProductImpl implements ReportProduct {
   private static final long serialVersionUID = 1L;

   private String _id;
   private String _name;

   public ReportProductImpl(String id, String name) {
      _id = id;
      _name = name;
   }

   @Override
   public String getId() {
      return _id;
   }

   @Override
   public String getName() {
      return _name;
   }
}
