// Stand-in for the management server binding data object com.vmware.vim.binding.vim.profile.ComplianceResult (outside code).
package com.vmware.vim.binding.vim.profile;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The result of a compliance check. */
public class ComplianceResult implements DynamicData {
   private static final long serialVersionUID = 1L;

   public enum Status { compliant, nonCompliant, unknown, running }
}
