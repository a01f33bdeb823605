package com.vmware.cis.license.common.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up message ids in one bundle base name, using the locale matching rules of LocaleUtil.
 */
public class LocalizedMessageProvider {
   private String _resourceBundleBaseName;
   
   public LocalizedMessageProvider(String resourceBundleBaseName) {
      _resourceBundleBaseName = resourceBundleBaseName;
   }

   /**
    * Gets locale specific message.
    *
    * @param messageID
    *           id of the message to be obtained
    * @param messageLocale
    *           locale for which the message should be obtained; the default
    *           bundle is used when null
    * @return message for the id
    */
   public String getMessage(String messageID, Locale messageLocale) {
      ResourceBundle resourceBundle = null;
      
      if(messageLocale != null){
         resourceBundle = LocaleUtil.getResourceBundle(_resourceBundleBaseName, messageLocale);
      } else {
         resourceBundle = LocaleUtil.getDefaultResourceBundle(_resourceBundleBaseName);
      }
      
      // Throws MissingResourceException when neither the bundle nor its parent bundles hold the
      // id.
      return resourceBundle.getString(messageID);
   }
   
   public String getDefaultMessage(String messageID) {
      return getMessage(messageID, null);
   }
}
