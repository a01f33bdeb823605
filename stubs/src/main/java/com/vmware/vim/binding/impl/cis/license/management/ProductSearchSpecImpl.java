// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.ProductSearchSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.ProductSearchSpec;

public class ProductSearchSpecImpl implements ProductSearchSpec {
}
