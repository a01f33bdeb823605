/*
 * Stores each repository entry as a java.util.Properties file directly inside one root directory.
 * The file name is the UTF-8 URL-encoded form of "objClass_objId", and the file holds a "Name"
 * property plus one property per attribute. Writes go through buildProperties and
 * writePropsToFile. Reads go through readPropsFromFile and buildNameAndAttributes, which
 * readNameToAttributesMap combines for both search methods. Counting and range filtering decode
 * file names only and never open the files. After a successful add, modify or delete, the
 * inherited onAdd, onModify or onDelete hook is called.
 */
package com.vmware.cis.license.embedded.server.common.repository.impl;

import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.SearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.Attribute;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.embedded.server.common.repository.NameAlreadyExistsRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.NameNotFoundRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.Repository;
import com.vmware.cis.license.embedded.server.common.repository.RepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate;
import com.vmware.cis.license.embedded.server.common.repository.SearchResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A repository implementation that uses java.util.Properties backed by the file system.
 */
public class FileSystemRepositoryImpl extends BaseRepositoryImpl implements Repository {
   
   /**
    * Every entry file lives directly in this directory, and the search, count and clear methods
    * work on its listing.
    */
   private final File _rootDirectory;
   
   public FileSystemRepositoryImpl(File rootDirectory) {
      // The assertion only runs when assertions are enabled, so a non-directory can still be
      // accepted here.
      assert rootDirectory.isDirectory();
      _rootDirectory = rootDirectory;
   }

   @Override
   public void add(Name name, Attributes attributes) throws NameAlreadyExistsRepositoryException,
         RepositoryException {
      
      // getFile only builds the path and does no I/O, so the existence check below is what decides
      // duplicates.
      File file = getFile(name);
      
      if (file.exists()) { // only the return value is atomic
         String error = String.format("Name already exists");
         throw new NameAlreadyExistsRepositoryException(error, name);
      }
      
      Properties props = buildProperties(name, attributes); 
      
      try {
         // this does not do atomic 'test and set'
         // race conditions between threads modifying the same name are possible
         writePropsToFile(props, file);
      } catch (IOException e) {
         throw new RepositoryException(e);
      }
      // Reached only after the write succeeded; an IOException leaves the hook uncalled.
      onAdd(name);
   }

   @Override
   public Attributes addOrModify(Name name, Attributes attributes) throws RepositoryException {
      File file = getFile(name);
      Attributes result;
      
      if (file.exists()) { // only the return value is atomic
         result = modify(name, attributes);
      } else {
         add(name, attributes);
         result = attributes;
      }
      return result;
   }

   @Override
   public Attributes modify(Name name, Attributes attributes)
         throws NameNotFoundRepositoryException, RepositoryException {
      File file = getFile(name);
      
      if (!file.exists()) {
         String error = String.format("Name doesn't exist");
         throw new NameNotFoundRepositoryException(error, name);
      }
      // Old and new attributes are joined through the inherited helper, and the whole joined set
      // is rewritten, because writePropsToFile replaces the file's entire contents.
      Attributes oldAttributes = getAttributes(name);
      Attributes joinedAttributes = joinOldAttributesToNewAttributes(oldAttributes, attributes);
      
      Properties props = buildProperties(name, joinedAttributes);
      try {
         // this does not do atomic 'test and set'
         // race conditions between threads modifying the same name are possible
         writePropsToFile(props, file);
         onModify(name);
         return joinedAttributes;
      } catch (IOException e) {
         throw new RepositoryException(e);
      }
   }

   @Override
   public Collection<SearchResult> search(Name[] matchingNames,
         Attributes matchingAttributes, String[] attributesToReturn, SearchParameters searchParameters)
         throws RepositoryException {
      File[] filesToSearch;
      // With no names given, every file in the root directory is a candidate. Otherwise only the
      // named files are read, in the given order, and names without a file are dropped later by
      // the exists check.
      if (Util.isNullOrEmpty(matchingNames)) {
         filesToSearch = _rootDirectory.listFiles();
      } else {
         filesToSearch = new File[matchingNames.length];
         for (int i = 0; i < matchingNames.length; i++) {
            filesToSearch[i] = getFile(matchingNames[i]);
         }
      }
      // searchParameters are ignored.

      Map<Name, Attributes> matchedNameToAttributes = readNameToAttributesMap(filesToSearch);
      Collection<SearchResult> result =
            filterMatchedNames(matchedNameToAttributes, matchingAttributes, attributesToReturn);
      return result;
   }
   
   @Override
   public Collection<SearchResult> search(SearchPredicate searchPredicate, String[] attributesToReturn,
         SearchParameters searchParameters) throws RepositoryException {
      throw new UnsupportedOperationException();
   }

   @Override
   public Collection<SearchResult> searchByRange(Name firstEntryInRange,
         Name lastEntryInRange, Attributes matchingAttributes, String[] attributesToReturn,
         Comparator<Name> entryNameComparator) throws RepositoryException {
      // Range search always scans the whole directory and filters on decoded file names before
      // reading any file content.
      File[] allFiles = _rootDirectory.listFiles();
      List<File> filesToSearch =
            filterFilesByRange(allFiles, firstEntryInRange, lastEntryInRange, entryNameComparator);

      Map<Name, Attributes> matchedNameToAttributes = readNameToAttributesMap(filesToSearch.toArray(new File[filesToSearch.size()]));
      List<SearchResult> results =
            new ArrayList<SearchResult>(filterMatchedNames(matchedNameToAttributes, matchingAttributes,
                  attributesToReturn));
      // Results are sorted with the caller's name comparator, so they come back in range order
      // rather than directory listing order.
      Collections.sort(results, new SearchResultComparatorWrapperImpl(entryNameComparator));
      return results;
   }
   
   @Override
   public long getSearchResultsCount(String matchingObjClassAttribute) throws RepositoryException
   {
      File[] allFiles = _rootDirectory.listFiles();
      long numberOfEntries = 0;
      
      if (!Util.isNullOrEmpty(allFiles))
      {
         for (File file : allFiles)
         {
            Name entryName = getRepoNameFromFile(file);
            if (entryName.getObjClass().equals(matchingObjClassAttribute))
            {
               numberOfEntries++;
            }
         }
      }
      
      return numberOfEntries;
   }

   @Override
   public void delete(Name[] names, boolean skipMissing) throws RepositoryException {   
      // this does not do atomic 'test and set'
      // race conditions between threads modifying the same name are possible
      for (Name name : names) {
         File file = getFile(name);
         if (!file.exists()) {
            if (!skipMissing) {
               throw new NameNotFoundRepositoryException("Name not found", name);
            }
            continue;
         }
         boolean isSuccess = file.delete();
         if (!isSuccess) {
            throw new RepositoryException("Unable to delete name: " + name.toString());
         }
      }
      onDelete(names);
   }
   
   @Override
   public void clear() {
      File[] files = _rootDirectory.listFiles();
      if (!Util.isNullOrEmpty(files)) {
         for (File file : files) {
            file.delete();
         }
      }
   }

   /**
    * "Name" is set before the attributes, so an attribute whose id is "Name" replaces the stored
    * name.
    */
   Properties buildProperties(Name name, Attributes attributes) {
      Properties props = new Properties();
      props.setProperty("Name", getNameAsString(name));
      for (Attribute attribute : attributes.getAll()) {
         props.setProperty(attribute.getId(), attribute.getValue());
      }
      return props;
   }
   
   /**
    * Every property, including "Name" itself, is copied into the returned attributes.
    */
   Pair<Name, Attributes> buildNameAndAttributes(Properties props) throws RepositoryException {
      String nameAsString = props.getProperty("Name");

      Name name = getNameFromString(nameAsString);
      if (name == null) {
         throw new RepositoryException("Missing name property");
      }
      Attributes attributes = buildAttributes();
      for (String propName : props.stringPropertyNames()) {
         attributes.put(propName, props.getProperty(propName));
      }
      return new Pair<Name, Attributes>(name, attributes);
   }

   /**
    * The LinkedHashMap keeps the order of the given files. Files that no longer exist at read time
    * are skipped rather than reported.
    */
   private Map<Name, Attributes> readNameToAttributesMap(File[] files) throws RepositoryException {
      if (Util.isNullOrEmpty(files))
      {
         return Collections.emptyMap();
      }
      
      Map<Name, Attributes> matchedNameToAttributes = new LinkedHashMap<Name, Attributes>();
      for (File file : files) {
         // this does not do atomic 'test and set'
         // race conditions between threads modifying the same name are possible
         if (file.exists()) {
            Properties props;
            try {
               props = readPropsFromFile(file);
            } catch (IOException e) {
               throw new RepositoryException(e);
            }
            Pair<Name, Attributes> pair = buildNameAndAttributes(props);
            matchedNameToAttributes.put(pair.getFirst(), pair.getSecond());
         }
      }
      return matchedNameToAttributes;
   }

   private File getFile(Name name) throws RepositoryException {
      String fileName = getFileName(name);
      File file = new File(_rootDirectory, fileName);
      return file;
   }

   /**
    * A file is kept only if its decoded object class equals that of firstEntryInRange and the
    * inherited isEntryInRange accepts it for the comparator.
    */
   private static List<File> filterFilesByRange(File[] files, Name firstEntryInRange,
         Name lastEntryInRange, Comparator<Name> entryNameComparator) throws RepositoryException {
      if (Util.isNullOrEmpty(files))
      {
         return Collections.emptyList();
      }
      
      List<File> resultFiles = new ArrayList<File>();
      for (File file : files) {
         Name entryName = getRepoNameFromFile(file);
         String objClassToMatch = firstEntryInRange.getObjClass();
         if (entryName.getObjClass().equals(objClassToMatch)
               && isEntryInRange(entryName, firstEntryInRange, lastEntryInRange, entryNameComparator)) {
            resultFiles.add(file);
         }
      }
      return resultFiles;
   }

   /**
    * URL encoding turns the name into a flat file name: objClass "License" and objId "a b" give
    * "License_a b", which is stored as "License_a+b". UTF-8 is a required charset on every Java
    * platform, so the catch is not expected to run.
    */
   private static String getFileName(Name name) throws RepositoryException {
      try {
         String fileName = URLEncoder.encode(getNameAsString(name), "UTF-8");
         return fileName;
      } catch (UnsupportedEncodingException e) {
         throw new RepositoryException("Unable to retrieve file name: " + getNameAsString(name), e);
      }
   }

   /**
    * Reverses getFileName: "License_a+b" decodes to "License_a b", which splits back into the
    * original Name.
    */
   private static Name getRepoNameFromFile(File file) throws RepositoryException {
      try {
         return getNameFromString(URLDecoder.decode(file.getName(), "UTF-8"));
      } catch (UnsupportedEncodingException e) {
         throw new RepositoryException("Unable to retrieve name: " + file.getName(), e);
      }
   }

   private static void writePropsToFile(Properties props, File file) throws IOException {
      // FileOutputStream truncates an existing file, so each write replaces the previous contents
      // completely.
      FileOutputStream fos = new FileOutputStream(file);
      try {
         // Properties.store with a null comment still writes a timestamp comment line before the
         // properties.
         props.store(fos, null);
      } finally {
         // Closing in finally releases the file handle even when store throws.
         fos.close();
      }
   }

   private static Properties readPropsFromFile(File file) throws IOException {
      Properties props = new Properties();
      FileInputStream fis = new FileInputStream(file);
      try {
         props.load(fis);
      } finally {
         // Closed in finally so a malformed file does not leak the handle.
         fis.close();
      }
      return props;
   }
   
   private static String getNameAsString(final Name name) {
      // The same format is used in InMemoryRepositoryImpl.filterEntriesByEqaulity(...),
      // so there should be a single place where the logic is implemented.
      return name.getObjClass() + "_" + name.getObjId();
   }

   private static Name getNameFromString(String nameAsString) {
      // An empty or missing "Name" property yields null, which buildNameAndAttributes turns into a
      // RepositoryException.
      if (Util.isNullOrEmpty(nameAsString)) {
         return null;
      }
      // Splits at the first underscore only, so objId "x_y" in "License_x_y" survives intact, but
      // an underscore inside the object class would move the split.
      int sep = nameAsString.indexOf("_");
      String objClass = nameAsString.substring(0, sep);
      String objId = nameAsString.substring(sep + 1);
      return new NameImpl(objClass, objId);
   }

   /**
    * Lets a Comparator over Names sort SearchResults by their names.
    */
   private static class SearchResultComparatorWrapperImpl implements Comparator<SearchResult> {

      private final Comparator<Name> _nameComparator;

      private SearchResultComparatorWrapperImpl(Comparator<Name> nameComparator) {
         _nameComparator = nameComparator;
      }

      @Override
      public int compare(SearchResult searchResult1, SearchResult searchResult2) {
         return this._nameComparator.compare(searchResult1.getName(), searchResult2.getName());
      }
   }
}
