// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.site.Group (outside code).
package com.vmware.vim.binding.cis.cm.site;

/** A group (LDU) inside a site. */
public interface Group {
   String getId();

   void setId(String id);
}
