/*
 * Command-line tool that initialises or re-initialises a file-system history repository, with the
 * action chosen by the first argument. main maps that argument to an Options value through
 * parseOptions and runs the matching action. Both actions build a RepositoryHistoryDaoImpl over a
 * FileSystemRepositoryImpl rooted at the fs.root value, which is read from the properties file
 * named by the propFile system property. The process ends with System.exit(0) on success, or with
 * System.exit(1) after printing a caught exception to stderr.
 */
package com.vmware.cis.license.server.core;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.repository.impl.FileSystemRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.history.dao.RepositoryIdProvider;
import com.vmware.cis.license.embedded.server.core.history.dao.impl.RepositoryHistoryDaoImpl;
import com.vmware.cis.license.server.core.history.dao.impl.AfdRepositoryIdProviderImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Properties;

public class ConfigCli {

   private static final String INIT_HISTORY_OPTION_NAME = "--initHistory";

   private static final String INIT_HISTORY_POST_RESTORE_OPTION_NAME = "--initHistoryPostRestore";

   private static final int EXIT_ERROR_CODE = 1;

   private static final int EXIT_SUCCESS_CODE = 0;

   private static final String PROPERTIES_FILE_PATH = "propFile";

   private static final String HISTORY_REPOSITORY_DIRECTORY_PROP = "fs.root";

   /**
    * Actions the tool can run; parseOptions returns null instead of a value for anything it does
    * not recognise.
    */
   private static enum Options {
      INIT_HISTORY,
      INIT_HISTORY_POST_RESTORE
   };

   public static void main(String[] args) throws Exception {
      try {
         Options options = parseOptions(args);
         // A null covers no arguments, an empty first argument and unknown flags; throwing routes
         // these into the catch below, so they exit with code 1.
         if (options == null) {
            throw new Exception("Provided option is not suppoted: " + Arrays.asList(args));
         }
         switch (options) {
         case INIT_HISTORY:
            doInitHistory();
            break;
         case INIT_HISTORY_POST_RESTORE:
            doInitHistoryPostRestore();
            break;
         default:
            throw new Exception("Provided option is not suppoted: " + Arrays.asList(args));
         }
         System.exit(EXIT_SUCCESS_CODE);
      }
      catch (Exception ex) {
         System.err.println("Failed to execute license config cli: " + ex.getMessage());
         ex.printStackTrace(System.err);
         System.exit(EXIT_ERROR_CODE);
      }
   }

   private static Options parseOptions(String[] args) {
      // Only args[0] is inspected, so extra arguments are ignored: "--initHistory extra" still
      // selects INIT_HISTORY. Matching is exact and case-sensitive.
      if (args.length == 0 || Util.isNullOrEmpty(args[0])) {
         return null;
      }

      if (args[0].equals(INIT_HISTORY_OPTION_NAME)) {
         return Options.INIT_HISTORY;
      }
      else if (args[0].equals(INIT_HISTORY_POST_RESTORE_OPTION_NAME)) {
         return Options.INIT_HISTORY_POST_RESTORE;
      }

      return null;
   }

   private static void doInitHistory() throws Exception {
      // The machine ID from the local AFD client becomes the repository ID for the new history.
      RepositoryIdProvider repositoryIdProvider = new AfdRepositoryIdProviderImpl();

      RepositoryHistoryDaoImpl historyDao = createRepositoryHistoryDao(repositoryIdProvider);

      historyDao.initHistory();
   }

   private static void doInitHistoryPostRestore() throws Exception {
      // The post-restore path supplies no ID provider, so the DAO is built with null.
      RepositoryIdProvider repositoryIdProvider = null;

      RepositoryHistoryDaoImpl historyDao = createRepositoryHistoryDao(repositoryIdProvider);

      historyDao.reInitHistory();
   }

   private static RepositoryHistoryDaoImpl createRepositoryHistoryDao(
         RepositoryIdProvider repositoryIdProvider) throws Exception {
      String historyRepositoryPath = getHistoryRepositoryPath();
      File historyRootDirectory = new File(historyRepositoryPath);

      FileSystemRepositoryImpl fsHistoryRepository = new FileSystemRepositoryImpl(historyRootDirectory);

      RepositoryHistoryDaoImpl repositoryHistoryDao = new RepositoryHistoryDaoImpl(fsHistoryRepository, repositoryIdProvider);
      return repositoryHistoryDao;
   }

   private static String getHistoryRepositoryPath() throws Exception {
      // The path is resolved in two steps: the propFile system property names a properties file,
      // and that file's fs.root entry gives the history directory. A missing or empty value at
      // either step throws IllegalArgumentException.
      String propertiesFilePath = getSystemPropertyThrowIfEmpty(PROPERTIES_FILE_PATH);
      Properties lsProperties = loadProperties(new File(propertiesFilePath));

      String historyRepositoryPath = getPropertyThrowIfEmpty(lsProperties,
            HISTORY_REPOSITORY_DIRECTORY_PROP);

      return historyRepositoryPath;
   }

   private static String getSystemPropertyThrowIfEmpty(String propertyName) {
      String propertyValue = System.getProperty(propertyName);

      if (Util.isNullOrEmpty(propertyValue)) {
         throw new IllegalArgumentException("Required system property is not set: " + propertyName);
      }

      return propertyValue;
   }

   private static String getPropertyThrowIfEmpty(Properties properties, String propertyName) {
      String propertyValue = properties.getProperty(propertyName);

      if (Util.isNullOrEmpty(propertyValue)) {
         throw new IllegalArgumentException("Required property is not set: " + propertyName);
      }

      return propertyValue;
   }

   private static Properties loadProperties(File file) throws IOException {
      Properties properties = new Properties();
      FileInputStream input = null;
      try {
         input = new FileInputStream(file);
         // The file is decoded as UTF-8, rather than as the ISO-8859-1 that
         // Properties.load(InputStream) assumes.
         properties.load(new InputStreamReader(input, "UTF-8"));
         return properties;
      }
      finally {
         // Closing in finally releases the stream even when load throws; a close failure is
         // swallowed so that it cannot replace the load result or its exception.
         try {
            if (input != null) {
               input.close();
            }
         }
         catch (Exception ex) {
            // failures on close are ignored
         }
      }
   }
}
