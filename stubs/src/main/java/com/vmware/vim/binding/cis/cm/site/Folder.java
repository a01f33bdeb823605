// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.site.Folder (outside code).
package com.vmware.vim.binding.cis.cm.site;

/** The site or LDU a service is registered in. */
public interface Folder {
   String getId();
}
