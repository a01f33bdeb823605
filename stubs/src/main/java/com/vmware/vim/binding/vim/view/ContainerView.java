// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.view.ContainerView (outside code).
package com.vmware.vim.binding.vim.view;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;

/** A view of the objects of some types in a container; its property "view" lists them. */
@wsdlName("ContainerView")
public interface ContainerView extends ManagedObject {
   void destroy();
}
