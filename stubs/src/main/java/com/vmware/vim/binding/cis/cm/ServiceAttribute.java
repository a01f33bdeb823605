// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceAttribute (outside code).
package com.vmware.vim.binding.cis.cm;

public interface ServiceAttribute {
   String getKey();
}
