// Stand-in for the vmodl binding data object com.vmware.vim.binding.vmodl.DynamicProperty (outside code).
package com.vmware.vim.binding.vmodl;

/** A property path and its value. */
public class DynamicProperty implements DynamicData {
   private static final long serialVersionUID = 1L;
   public String name;
   public Object val;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public Object getVal() {
      return val;
   }

   public void setVal(Object val) {
      this.val = val;
   }
}
