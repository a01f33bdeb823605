package com.vmware.cis.license.common.i18n;

import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Locale parsing and bundle lookup that falls back to the bundle of the empty locale instead of an
 * unrelated language.
 */
public class LocaleUtil {
   private static final String LOCALE_SEPARATOR_1 = "_";
   private static final String LOCALE_SEPARATOR_2 = "-";

   /**
    * Gets default resource bundle for the given base bundle name. The default
    * resource bundle is the one for empty locale.
    */
   public static ResourceBundle getDefaultResourceBundle(String baseName) {
      // Requests the empty locale, which this class treats as the default bundle.
      return getResourceBundle(baseName, new Locale("", "", ""));
   }

   /**
    * Gets resource bundle for the specified base name and locale. If fails tries
    * to get the default resource bundle.
    */
   public static ResourceBundle getResourceBundle(String baseName, String localeCode) {
      Locale locale = localeCodeToLocale(localeCode);
      return getResourceBundle(baseName, locale);
   }

   /**
    * Gets resource bundle for the specified base name and locale. If fails tries
    * to get the default resource bundle.
    */
   public static ResourceBundle getResourceBundle(String baseName, Locale locale) {
      // getBundle may fall back to the JVM default locale, so the locale of the returned bundle is
      // checked against the request. It throws MissingResourceException when nothing is found.
      ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale);

      // If language doesn't match or there is a country and it doesn't match,
      // then get the default
      Locale bundleLocale = bundle.getLocale();
      boolean languageMatch = bundleLocale.getLanguage().equals(locale.getLanguage());
      // A bundle without a country matches any requested country. A request for fr_CA accepts an
      // fr bundle, but an fr_FR bundle is replaced by the default. A request for fr with no
      // country also rejects an fr_FR bundle.
      boolean countryMatch = "".equals(bundleLocale.getCountry())
            || locale.getCountry().equals(bundleLocale.getCountry());
      if (!languageMatch || !countryMatch) {
         locale = new Locale("", "", "");
         bundle = ResourceBundle.getBundle(baseName, locale);
      }

      return bundle;
   }

   /**
    * Parses string to locale. Accepts java and browser address specifications,
    * example: en-US, ja_JP.
    * 
    * @param localeCode
    *           string containing locale specification
    * @return locale specified by the localeCode
    */
   public static Locale localeCodeToLocale(String localeCode) {
      // Only the separator that occurs first is used. For example, "en-US_x" splits on "-" into
      // "en" and "US_x". A null code throws NullPointerException.
      String foundSeparator = null;
      String language = null;
      String country = null;
      String variant = null;

      // Try to figure out the delimiter 
      int separator1Index = localeCode.indexOf(LOCALE_SEPARATOR_1);
      int separator2Index = localeCode.indexOf(LOCALE_SEPARATOR_2);
      if((separator1Index != -1) && (separator2Index != -1)) {
         // Pick the separator that is closer to the beginning of the
         // locale code
         if(separator1Index < separator2Index) {
            foundSeparator = LOCALE_SEPARATOR_1;
         } else {
            foundSeparator = LOCALE_SEPARATOR_2;
         }
      } else if(separator1Index != -1) {
         foundSeparator = LOCALE_SEPARATOR_1;
      } else if(separator2Index != -1) {
         foundSeparator = LOCALE_SEPARATOR_2;
      }
      
      // Now, if the string does not contain the separator, just copy it into the
      // language otherwise, split the string in three parts language, country
      // and variant
      if(foundSeparator != null) {
         // The limit of 3 keeps any further separators inside the variant, so "ja_JP_a_b" gives
         // the variant "a_b".
         String[] languageCountryVariant = localeCode.split(foundSeparator, 3);
         if(languageCountryVariant.length == 3) {
            language = languageCountryVariant[0];
            country = languageCountryVariant[1];
            variant = languageCountryVariant[2];
         } else if(languageCountryVariant.length == 2) {
            language = languageCountryVariant[0];
            country = languageCountryVariant[1];
         } else {
            language = languageCountryVariant[0];
         }
      } else {
         // Without a separator the whole string is the language, e.g. "en".
         language = localeCode;
      }

      Locale locale;
      if (variant != null) {
         locale = new Locale(language, country, variant);
      } else if (country != null) {
         locale = new Locale(language, country);
      } else {
         locale = new Locale(language);
      }

      return locale;
   }

   /**
    * Builds localizable message arguments from values, keyed by position: "0", "1", ...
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
