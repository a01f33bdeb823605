/*
 * Tests that a message comes from the bundle of the requested locale's language, or else from the
 * base bundle. Nested ListResourceBundles serve as the resources.
 */
package com.vmware.cis.license.common.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ListResourceBundle;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class LocalizedMessageProviderTest {

   /**
    * Public nested classes, so ResourceBundle can load them by their binary names joined with '$'.
    */
   public static class Messages extends ListResourceBundle {
      @Override
      protected Object[][] getContents() {
         return new Object[][] { { "health.green", "Healthy" } };
      }
   }

   public static class Messages_fr extends ListResourceBundle {
      @Override
      protected Object[][] getContents() {
         return new Object[][] { { "health.green", "En bonne sant\u00e9" } };
      }
   }

   @Test
   void usesTheBundleOfTheRequestedLanguageElseTheDefaultOne() {
      LocalizedMessageProvider provider =
            new LocalizedMessageProvider(LocalizedMessageProviderTest.class.getName() + "$Messages");

      // There is no fr_CA bundle, so Messages_fr answers for fr-CA; German has no bundle, giving
      // the base Messages.
      assertEquals("En bonne sant\u00e9", provider.getMessage("health.green",
            LocaleUtil.localeCodeToLocale("fr-CA")));
      assertEquals("Healthy", provider.getMessage("health.green", Locale.GERMAN));
      assertEquals("Healthy", provider.getDefaultMessage("health.green"));
      // Underscores split language and country, and the rest, underscore included, stays in the
      // variant.
      assertEquals(new Locale("ja", "JP", "a_b"), LocaleUtil.localeCodeToLocale("ja_JP_a_b"));
   }
}
