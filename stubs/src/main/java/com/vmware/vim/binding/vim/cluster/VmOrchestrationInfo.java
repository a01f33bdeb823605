// Stand-in for the management server binding data object com.vmware.vim.binding.vim.cluster.VmOrchestrationInfo (outside code).
package com.vmware.vim.binding.vim.cluster;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/** Orchestration settings of a virtual machine in a cluster. */
public class VmOrchestrationInfo implements DynamicData {
   private static final long serialVersionUID = 1L;
   public ManagedObjectReference vm;

   public ManagedObjectReference getVm() {
      return vm;
   }

   public void setVm(ManagedObjectReference vm) {
      this.vm = vm;
   }
}
