// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.site.Group (outside code).
package com.vmware.vim.binding.cis.cm.site;

import com.vmware.vim.binding.vmodl.wsdlName;

/** A group (LDU) of a site: a folder whose parent is the site. */
@wsdlName("CisCmSiteGroup")
public interface Group extends Folder {
}
