// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceSpec (outside code).
package com.vmware.vim.binding.cis.cm;

import com.vmware.vim.binding.vmodl.wsdlName;

/** What a service registers with the component manager. */
@wsdlName("CisCmServiceSpec")
public interface ServiceSpec extends ServiceBase {
}
