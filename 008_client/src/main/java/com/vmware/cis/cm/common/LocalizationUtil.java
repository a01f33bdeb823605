package com.vmware.cis.cm.common;

import com.vmware.cis.license.common.i18n.LocaleUtil;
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
      return LocaleUtil.toLocalizableMessageArgs(args);
   }
}
