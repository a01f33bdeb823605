package com.vmware.cis.cm.common;

import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.List;

/**
 * Helpers for localizable messages.
 */
public class LocalizationUtil {

   /**
    * Message arguments keyed "0", "1", ... in list order, filling the "{0}", "{1}" placeholders.
    */
   public static KeyAnyValue[] toLocalizableMessageArgs(List<?> args) {
      KeyAnyValue[] messageArgs = new KeyAnyValue[args.size()];
      for (int i = 0; i < messageArgs.length; i++) {
         messageArgs[i] = new KeyAnyValueImpl();
         messageArgs[i].setKey(Integer.toString(i));
         messageArgs[i].setValue(args.get(i));
      }
      return messageArgs;
   }
}
