// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.profile.ComplianceManager (outside code).
package com.vmware.vim.binding.vim.profile;

import com.vmware.vim.binding.vmodl.ManagedObject;

/** Checks entities against their profiles. */
public interface ComplianceManager extends ManagedObject {
}
