package com.vmware.cis.license.common.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyFilesUtil {

   /**
    * Loads a properties file. A file that does not exist gives null.
    */
   public static Properties readPropertiesFile(File file) throws IOException {
      if (!file.isFile()) {
         return null;
      }
      Properties properties = new Properties();
      try (InputStream input = new FileInputStream(file)) {
         properties.load(input);
      }
      return properties;
   }
}
