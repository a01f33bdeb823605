// Stand-in for the vmodl binding data object com.vmware.vim.binding.vmodl.LocalizableMessage (outside code).
package com.vmware.vim.binding.vmodl;

/** A message key with its arguments. */
public interface LocalizableMessage extends DynamicData {
   String getKey();

   void setKey(String key);

   KeyAnyValue[] getArg();

   void setArg(KeyAnyValue[] arg);

   /** The default message text. */
   String getMessage();

   void setMessage(String message);
}
