// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.LicenseDescriptionAddSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;

public class LicenseDescriptionAddSpecImpl implements LicenseDescriptionAddSpec {
}
