// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.EvalSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.DynamicData;

public interface EvalSpec extends DynamicData {
}
