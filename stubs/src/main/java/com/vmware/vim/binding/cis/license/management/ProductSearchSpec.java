// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.ProductSearchSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.DynamicData;

public interface ProductSearchSpec extends DynamicData {
}
