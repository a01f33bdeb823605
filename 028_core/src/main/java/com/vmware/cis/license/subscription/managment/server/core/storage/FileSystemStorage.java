/*
 * Persists string values as UTF-8 files under one root folder: each category is a subfolder and
 * each key is a file in it, whose whole contents are the value. When a file or folder is missing,
 * reads return null, an empty set or false instead of failing. Writes go through
 * FileUtil.writeUtf8Atomic, and removals throw IOException when the file system refuses a delete.
 * The only state is the root folder and no method synchronizes, so callers such as
 * UsageRecordsPersistentStore order concurrent access themselves.
 */
package com.vmware.cis.license.subscription.managment.server.core.storage;

import com.vmware.cis.license.common.misc.FileUtil;
import com.vmware.cis.license.common.misc.Util;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSystemStorage implements Storage {
   private static final Logger _log = LoggerFactory.getLogger(FileSystemStorage.class);

   /**
    * Root of the tree; category and key strings are joined onto it unchanged as folder and file
    * names.
    */
   private final File _storageFolder;

   public FileSystemStorage(File storageFolder) {
      _storageFolder = storageFolder;
   }

   @Override
   public String getValue(String category, String key) throws IOException {
      _log.debug("Getting value for category {} and key {}", category, key);

      File file = fileFor(category, key);
      // A missing key is not an error: null tells the caller nothing was stored under it.
      if (!file.exists()) {
         return null;
      }

      return FileUtil.toUtf8String(file);
   }

   @Override
   public Set<KeyValue> getCategory(String category) throws IOException {
      _log.debug("Getting category {}", category);
      
      File categoryFolder = new File(_storageFolder, category);
      if (!categoryFolder.exists()) {
         return Collections.emptySet();
      }

      // listFiles yields null when the path is not a readable directory; the helper below turns
      // that, like an empty folder, into an empty set.
      File[] files = categoryFolder.listFiles();

      return mapFileToKeyValue(files);
   }

   private Set<KeyValue> mapFileToKeyValue(File[] files) throws IOException {
      if (Util.isNullOrEmpty(files)) {
         return Collections.emptySet();
      }
      
      Set<KeyValue> result = new HashSet<>(files.length);
      for (File file : files) {
         String value = FileUtil.toUtf8String(file);
         // The file name is the key, so this rebuilds the same pair that put wrote.
         result.add(new KeyValue(file.getName(), value));
      }

      return result;
   }

   @Override
   public void put(String category, KeyValue keyValue) throws IOException {
      _log.debug("Putting in category {} key {}", category, keyValue.key);
      
      File file = fileFor(category, keyValue.key);

      FileUtil.writeUtf8Atomic(file, keyValue.value);
   }

   @Override
   public boolean putIfAbsent(String category, KeyValue keyValue) throws IOException {
      _log.debug("Creating in category {} key {}", category, keyValue.key);

      File file = fileFor(category, keyValue.key);
      // Returns true only when no file existed before the write; an existing value is left
      // untouched.
      boolean absent = !file.exists();

      _log.debug("File for {} will be created: {}", keyValue.key, absent);
      
      if (absent) {
         FileUtil.writeUtf8Atomic(file, keyValue.value);
      }

      return absent;
   }

   @Override
   public boolean removeValue(String category, String key) throws IOException {
      _log.debug("Removing from category {}, value for {}" , category, key);
      
      File file = fileFor(category, key);
      if (file.exists()) {
         // A present file that cannot be deleted is an error, while an absent one just returns
         // false.
         if (!file.delete()) {
            throw new IOException("Could not delete file" + file);
         }
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean removeCategory(String category) throws IOException {
      _log.debug("Removing category {}", category);
      
      File categoryFolder = new File(_storageFolder, category);
      if (!categoryFolder.exists()) {
         return false;
      }

      if (!categoryFolder.isDirectory()) {
         throw new IOException("File is not a directory " + categoryFolder);
      }

      // Entries are deleted one by one and the folder last, because File.delete removes only empty
      // directories; the first failure throws, and entries already deleted stay gone.
      File[] files = categoryFolder.listFiles();
      if (files != null) {
         for (File file : files) {
            boolean deleted = file.delete();
            if (!deleted) {
               throw new IOException("Could not delete " + file);
            }
         }
      }

      if (!categoryFolder.delete()) {
         throw new IOException("Could not delete " + categoryFolder);
      }

      return true;
   }

   /**
    * For root /data, category usage and key abc this yields /data/usage/abc.
    */
   private File fileFor(String category, String key) {
      File categoryFolder = new File(_storageFolder, category);

      return new File(categoryFolder, key);
   }
}
