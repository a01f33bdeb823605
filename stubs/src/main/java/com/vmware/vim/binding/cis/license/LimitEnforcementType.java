// Stand-in for the licence API binding enum com.vmware.vim.binding.cis.license.LimitEnforcementType (outside code).
package com.vmware.vim.binding.cis.license;

/** How a cost unit limit is enforced; a CostUnitLimit holds the constant's name. */
public enum LimitEnforcementType {
   notEnforced,
   softEnforced,
   hardEnforced
}
