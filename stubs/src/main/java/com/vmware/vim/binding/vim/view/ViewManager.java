// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.view.ViewManager (outside code).
package com.vmware.vim.binding.vim.view;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.TypeName;
import com.vmware.vim.binding.vmodl.wsdlName;

/** Makes views of the inventory. */
@wsdlName("ViewManager")
public interface ViewManager extends ManagedObject {
   /**
    * A view of the objects of these types in the container (and, when recursive, in the containers
    * below it).
    */
   ManagedObjectReference createContainerView(ManagedObjectReference container, TypeName[] type,
         boolean recursive);
}
