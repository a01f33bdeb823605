// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.option.OptionManager (outside code).
package com.vmware.vim.binding.vim.option;

import com.vmware.vim.binding.vim.fault.InvalidName;
import com.vmware.vim.binding.vmodl.ManagedObject;

/** The management server's settings. */
public interface OptionManager extends ManagedObject {
   /** The settings whose key starts with the name (a name ending in '.' is a subtree). */
   OptionValue[] queryView(String name) throws InvalidName;
}
