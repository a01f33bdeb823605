/*
 * Builds a LocalizableMessage from a key, a default text and arguments converted by
 * LocalizationUtil.
 */
package com.vmware.cis.cm.common;

import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vmodl.LocalizableMessage;

import java.util.Arrays;

/**
 * Helpers for health status messages.
 */
public class HealthStatusUtil {

   public static LocalizableMessage newLocalizableMessage(String messageKey, String defaultMessage,
         Object[] params) {
      LocalizableMessage message = new LocalizableMessageImpl();
      message.setKey(messageKey);
      message.setMessage(defaultMessage);
      // params must not be null, because Arrays.asList rejects a null array.
      message.setArg(LocalizationUtil.toLocalizableMessageArgs(Arrays.asList(params)));
      return message;
   }
}
