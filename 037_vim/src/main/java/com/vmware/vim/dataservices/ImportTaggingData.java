/*
 * Imports tag categories and tags from JSON export files into the VC reached through a query
 * client, and resolves name clashes with a per-item resolution or a global one, else COPY. main
 * parses the options, builds the client, then runs importCategories before importTags, and logs
 * out at the end. That order is required because category import fills existingCategoryMap and
 * categoryNamesMap, which tag import reads to find each tag's category and any renamed "--copy"
 * category. Each import step reads an all-items file and a conflicts file into maps, then walks
 * the exported items: it creates missing ones, compares existing ones, and applies COPY, MERGE or
 * skip. Tag associations are then rewritten in the KV and VPX_TAG_DEF tables to point at the
 * target tag moref.
 */
package com.vmware.vim.dataservices;

import com.vmware.vim.binding.dataservice.QName;
import com.vmware.vim.binding.dataservice.tagging.Category;
import com.vmware.vim.binding.dataservice.tagging.CategoryInfo;
import com.vmware.vim.binding.dataservice.tagging.Tag;
import com.vmware.vim.binding.dataservice.tagging.TagInfo;
import com.vmware.vim.binding.impl.dataservice.QNameImpl;
import com.vmware.vim.binding.impl.dataservice.tagging.CategoryInfoImpl;
import com.vmware.vim.binding.impl.dataservice.tagging.TagInfoImpl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.clientutil.VmomiClientUtil;
import com.vmware.vim.dataservices.model.ConflictDetails;
import com.vmware.vim.dataservices.model.JSONFileConflictsFormat;
import com.vmware.vim.dataservices.model.JSONFileFormat;
import com.vmware.vim.dataservices.model.TagDetails;
import com.vmware.vim.query.client.Client;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/************************************************************************************************************************************************************************************
 *  	  ImportTaggingData
 *  		Reads all Categories and Tags from the json files created by ExportTaggingData and imports them into the VC.
 *  		It also reads the category and tag conflict files from the export folder and applies their resolutions
 *  		(COPY, MERGE or skip), falling back to the global resolution given in those files, or COPY.
 *   		Tag associations are moved to the new tag morefs directly in the KV and VPX_TAG_DEF tables.
 *   			   	 Main	: public static void main (String[] args)
 *****************************************************************************************************************************************************************************************/
public class ImportTaggingData {
   private static final Log _log = LogFactory.getLog(ImportTaggingData.class);

   /**
    * Set once in main and used by both import steps. It is logged out in main's finally block, so
    * it is only valid during main.
    */
   public static Client       sourceServiceClient;
   public static String       SOURCE_VC_FQDN;
   public static String       SOURCE_VC_USER;
   public static String       SOURCE_VC_PWD;
   public static String       EXPORT_FOLDER;
   public static String       KEYSTORE_PATH;
   /**
    * Used for a conflicting category that has no valid per-category resolution.
    * readCategoryFromFile overwrites it with the conflicts file's global resolution when
    * isValidResolution accepts that value, so the file must be read before setCategories runs.
    */
   public static String       CATEGORY_DEFAULT_RESOLUTION = "COPY";
   /**
    * Same role as CATEGORY_DEFAULT_RESOLUTION, but for tags; readTagsFromFile may overwrite it
    * from the tag conflicts file's global resolution.
    */
   public static String       TAGS_DEFAULT_RESOLUTION = "COPY";
   /**
    * Maps an exported category name to its "--copy" name after COPY resolution, for example "Env"
    * to "Env--copy". Tag keys and category lookups for tags go through getCategoryCopyName, so
    * this map must be filled before the tag files are read.
    */
   public static Map<String, String> categoryNamesMap = new HashMap<>();

   // Map of existing Categories, we need this map for Tags import.
   public static Map<String, Category> existingCategoryMap = new HashMap<>();

   /**
    * Prints usage with the java command line as the syntax header. Every bad-argument path in main
    * calls it and then returns without importing anything.
    */
   private static void printHelp(Options options) {
      HelpFormatter formatter = new HelpFormatter();
      final String syntax = "java -Xms256m -Xmx512m -cp \"inventory-dataservices.jar\" com.vmware.vim.dataservices.ImportTaggingData";
      formatter.printHelp(syntax, options);
   }

   public static void main(String[] args) throws Exception {
      Options options = new Options();
      options.addOption("sourcevc", true, "Source VC FQDN");
      options.addOption("sourcevcpwd", true, "Password to loging to Source VC");
      options.addOption("sourcevcuser", true,"User with Admin privileges for Source VC");
      options.addOption("exportpath", true,"Path where the exported data is stored");
      options.addOption("keystore", true, "please specify the absolute filename of JKS file");
      options.addOption("sourcevcthumbprint", true,"Thumbprint of the Source VC, passing empty will TrustFirstKeystoreThumbprint");

      // -sourcerhttps [port] Parameter will be valid when the source VC is behind reverse proxy. If -sourcerhttps param is not supplied, we will use default port (443)
      // Pass this param only if default port is not configured on reverse proxy.
      options.addOption("sourcerhttps", true,"'rhttpsport' configured for source VC. Default port = 443");
      options.addOption("sourcepsc", true, "Source PSC FQDN");
      options.addOption("sourcepscthumbprint", true,"Thumbprint of the Source PSC, passing empty will TrustFirstKeystoreThumbprint");

      // -sourcepscrhttps [port] Parameter will be valid when the source PSC is behind reverse proxy. If -sourcepscrhttps param is not supplied, we will use default port (443)
      // Pass this param only if default port is not configured on reverse proxy.
      options.addOption("sourcepscrhttps", true,"'rhttpsport' configured for Source PSC. Default port = 443");

      CommandLineParser parser = new BasicParser();

      CommandLine cmd = null;
      try {
         cmd = parser.parse(options, args);
         // These six options are required; the thumbprints and the two reverse-proxy ports are
         // optional. If any required option is absent, main logs, prints help and returns
         // normally, so the caller sees no exception.
         if (!((cmd.hasOption("sourcevc")) && (cmd.hasOption("sourcevcuser")) && (cmd.hasOption("sourcevcpwd")) && (cmd.hasOption("exportpath")) && (cmd.hasOption("keystore")) && (cmd.hasOption("sourcepsc")))) {
            _log.info("One or more arguments is invalid. Please check.");
            printHelp(options);
            return;
         }
      } catch (UnrecognizedOptionException e) {
         // UnrecognizedOptionException extends ParseException, so it has to be caught first to get
         // its own message.
         _log.info("One or more arguments is unrecognized. Please check.");
         printHelp(options);
         return;
      } catch (ParseException e) {
         _log.error(e.getLocalizedMessage());
         printHelp(options);
         return;
      }

      SOURCE_VC_FQDN = cmd.getOptionValue("sourcevc");
      SOURCE_VC_USER = cmd.getOptionValue("sourcevcuser");
      SOURCE_VC_PWD = cmd.getOptionValue("sourcevcpwd");
      EXPORT_FOLDER = cmd.getOptionValue("exportpath");
      KEYSTORE_PATH = cmd.getOptionValue("keystore");

      // A thumbprint stays null when its option is absent and is passed as is to createClient.
      String SRC_VC_THUMBPRINT = null;
      String DES_VC_THUMBPRINT = null;
      if (cmd.hasOption("sourcevcthumbprint")) {
         SRC_VC_THUMBPRINT = cmd.getOptionValue("sourcevcthumbprint");
      }

      // A non-numeric value such as "abc" only logs a warning and keeps 443. A numeric value is
      // used without any range check.
      int SRC_CM_PORT = 443;
      if (cmd.hasOption("sourcerhttps")) {
         try {
            SRC_CM_PORT = Integer.parseInt(cmd.getOptionValue("sourcerhttps"));
         } catch (NumberFormatException e) {
            _log.warn("Reverse proxy port: " + cmd.getOptionValue("sourcerhttps") + " is invalid. " + "Using default port 443.");
         }
      }

      String SRC_PSC_FQDN = cmd.getOptionValue("sourcepsc");

      String SRC_PSC_THUMBPRINT = null;
      if (cmd.hasOption("sourcepscthumbprint")) {
         SRC_PSC_THUMBPRINT = cmd.getOptionValue("sourcepscthumbprint");
      }

      // Parsed the same way as the source VC port: an invalid number falls back to 443 with a
      // warning.
      int SRC_PSC_PORT = 443;
      if (cmd.hasOption("sourcepscrhttps")) {
         try {
            SRC_PSC_PORT = Integer.parseInt(cmd.getOptionValue("sourcepscrhttps"));
         } catch (NumberFormatException e) {
            _log.warn("Reverse proxy port: " + cmd.getOptionValue("sourcepscrhttps") + " is invalid. " + "Using default port 443.");
         }
      }


      _log.info("**************************************");
      _log.info("*** Start - Importing Tagging data ***");
      _log.info("**************************************");

      sourceServiceClient = ExportImportUtils.createClient(SOURCE_VC_FQDN, SOURCE_VC_USER,SOURCE_VC_PWD, KEYSTORE_PATH, SRC_VC_THUMBPRINT, SRC_CM_PORT,SRC_PSC_FQDN, SRC_PSC_PORT, SRC_PSC_THUMBPRINT);
      // A null client is fatal. The exception is thrown before the try block, so no import runs
      // and no logout is attempted.
      if (sourceServiceClient == null) {
         _log.error("QueryClient creation failed for VC: " + SOURCE_VC_FQDN + ". Please check the logs. Check the health of source VC.");
         throw new Exception("QueryClient creation failed for VC:" + SOURCE_VC_FQDN + ". " + "Check 'domain_data_export.log'");
      } else {
         _log.info("Successfully created Client for VC-" + SOURCE_VC_FQDN);
      }

      // The instance is not kept; all state and methods used below are static.
      new ImportTaggingData();

      // Categories must come first: importTags resolves each tag's category through
      // existingCategoryMap and categoryNamesMap, which only setCategories fills.
      try {
         // Importing all Categories
         importCategories();

         // Importing all Tags
         importTags();
      } catch (Exception e) {
         _log.error("Failure importing Tagging info, "+ "local msg: " + e.getLocalizedMessage());
         _log.error("Exception importing tagging data : " + e.toString());
         // Any failure in either step is logged with its full stack trace, then rethrown as a
         // generic Exception that points to the log file.
         StringWriter sw = new StringWriter();
         e.printStackTrace(new PrintWriter(sw));
         _log.error("Stack trace : " + sw.toString());
         throw new Exception("Exception while importing Tagging Data." + "Check 'domain_data_export.log'");
      } finally {
         // Runs on success and on failure, so the session is closed even when an import step
         // throws.
         ExportImportUtils.logout(sourceServiceClient);
      }

      _log.info("*** Done Importing Tagging data ***");
   }

   /**
    * Reads both category files into maps and passes them to setCategories against the shared
    * client. A missing all-categories file yields an empty map, so nothing is created but the
    * success message is still logged.
    */
   public static void importCategories() throws InterruptedException, ExecutionException {
      // get categories from the all-categories export file
      String allCategories = EXPORT_FOLDER + File.separator + Constants.ALL_CATEGORIES_FILENAME + ".json";
      String conflictCategories = EXPORT_FOLDER+ File.separator + Constants.CONFLICT_CATEGORIES_FILENAME + ".json";

      // The unchecked cast matches the false flag, which makes readCategoryFromFile return name to
      // CategoryInfo.
      Map<String,CategoryInfo> srcCatNameMap= (Map<String, CategoryInfo>) readCategoryFromFile(allCategories, false);
      _log.info("*** All Categories are read successfully from export files ***");

      // The true flag returns category name to resolution string. As a side effect it may replace
      // CATEGORY_DEFAULT_RESOLUTION, so it must run before setCategories.
      Map<String,String> conflictsCategoryMap= (Map<String, String>) readCategoryFromFile(conflictCategories, true);

      setCategories(sourceServiceClient, srcCatNameMap, conflictsCategoryMap);

      _log.info(" All Categories are successfully imported to: " +SOURCE_VC_FQDN);
   }

   // This method reads json files and converts them to TagCategory-TagInfo Maps
   public static Map<String, ?> readCategoryFromFile(String filename, boolean conflictsFile) {

      // The flag selects the return shape. false gives name to CategoryInfo built from the
      // all-categories file; true gives name to resolution string from a conflicts file. A missing
      // file returns an empty map instead of throwing.
      if (!conflictsFile) {
         // Will return conflictsFile = false (categories information)
         Map<String, CategoryInfo> catMap = new HashMap<String, CategoryInfo>();
         JSONFileFormat<CategoryInfo> catFileFormat = new JSONFileFormat<>();
         try {
            // A missing file is logged as an error and treated as "no categories": the empty map
            // is returned.
            catFileFormat = (JSONFileFormat<CategoryInfo>) ExportImportUtils.readFromFile(filename, catFileFormat);
         } catch (FileNotFoundException e) {
            _log.error(filename + " does not exist. Please check if export was successful.");
            return catMap;
         }

         List<CategoryInfo> catList = catFileFormat.getActions();
         for (int i = 0; i < catList.size(); i++) {
            // The reader leaves each action as a LinkedHashMap of raw JSON fields, not a
            // CategoryInfo, whatever the list's declared type. Each element is therefore cast to a
            // map and converted field by field.
            HashMap<String, Object> eachCategory =(LinkedHashMap<String, Object>) catList.get(i);
            CategoryInfo singleCat = getTagCategoryObject(eachCategory);
            // Keyed by category name. If the file holds the same name twice, the later entry
            // replaces the earlier one.
            catMap.put(singleCat.getName(), singleCat);
         }
         return catMap;
      } else {
         // Will return conflictsFile = true (category conflicts information)
         // Tag conflicts are kept separately in the tag conflicts file.
         Map<String, String> catConflictMap = new HashMap<String, String>();
         JSONFileConflictsFormat catFileFormat = new JSONFileConflictsFormat();
         try {
            catFileFormat = ExportImportUtils.readFromFile(filename, catFileFormat);
         } catch (FileNotFoundException e) {
            _log.info("Category conflicts file not found.");
            return catConflictMap;
         }

         // readFromFile can also return null without throwing; that case is likewise treated as
         // having no conflicts.
         if (catFileFormat == null) {
            _log.info(filename + " not present on disk. No conflicts found during pre-checks.");
            return catConflictMap;
         }

         // Global resolution will be used (if provided) in case of conflict for any category
         String defaultResolutionType = catFileFormat.getGlobal() == null ? "": catFileFormat.getGlobal().getResolution();
         // A missing global section gives an empty string here. Only a value that
         // isValidResolution accepts replaces the default; otherwise the current default stays.
         if (ExportImportUtils.isValidResolution(defaultResolutionType)) {
            CATEGORY_DEFAULT_RESOLUTION = defaultResolutionType;
         }

         // Begin processing the conflicts for resolution
         Map<String, ConflictDetails> conflictcatMap = catFileFormat.getActions();
         // Entries whose resolution is null are left out of the map. setCategories then uses the
         // default resolution for them.
         for (Map.Entry<String, ?> conflictCat : conflictcatMap.entrySet()) {
            // The new ConflictDetails is replaced at once by the cast map value; only the cast
            // value is read.
            ConflictDetails conflict = new ConflictDetails();
            conflict = (ConflictDetails) conflictCat.getValue();
            if (conflict.getResolution() != null) {
               String resolution = conflict.getResolution();
               catConflictMap.put(conflictCat.getKey(), resolution);
            }
         }
         return catConflictMap;
      }
   }

   // Create Categories
   public static void setCategories(Client queryClient, Map<String, CategoryInfo> fileCatNameMap,
         Map<String, String> conflictsCategoryMap) throws InterruptedException, ExecutionException {
      // Lists all Categories on VC along with moref
      List<ManagedObjectReference> existingCategoriesMoRefs = ExportImportUtils.getTagCategoryMorefs(queryClient);

      // populateCategoriesMap fills the static existingCategoryMap (name to Category stub, later
      // used by setTags) and the local existingCatNameMap (name to CategoryInfo) from the
      // categories already on the VC. The loop then checks each exported category against these
      // maps and updates both maps as it creates or merges, so later entries see earlier changes.
      Map<String, CategoryInfo> existingCatNameMap = new HashMap<>();
      ExportImportUtils.populateCategoriesMap(queryClient, existingCategoriesMoRefs, existingCategoryMap, existingCatNameMap);
      // Collects old-to-copy name pairs during this run. They are published into categoryNamesMap
      // at the end.
      Map<String,String> catNamesMap = new HashMap<>();
      for (Map.Entry<String, CategoryInfo> catEntry : fileCatNameMap.entrySet()) {
         _log.debug("[setCategories] Processing Category : " + catEntry.getKey());

         // There are three outcomes. The name exists and compareCategories reports a difference,
         // so a resolution is applied. The name exists and no difference is found, so nothing is
         // done. The name is absent, so a new category is created.
         if (existingCatNameMap.containsKey(catEntry.getKey())) {

            ConflictDetails conflictDetails = ExportImportUtils.compareCategories(catEntry.getValue(),
                  existingCatNameMap.get(catEntry.getKey()));
            if (conflictDetails != null) {
               // Conflict might have occurred, where resolution method is provided

               String resolution = conflictsCategoryMap.get(catEntry.getKey());
               // A valid per-category resolution from the conflicts file wins; an absent or
               // invalid one falls back to CATEGORY_DEFAULT_RESOLUTION.
               if (ExportImportUtils.isValidResolution(resolution)) {
                  _log.debug("Conflict resolution method used is - " + resolution);
               } else {
                  resolution = CATEGORY_DEFAULT_RESOLUTION;
                  _log.warn("Using default resolution method [" + resolution + "] to resolve conflict");
               }
               // Here we do copy or merge, to resolve conflicts.
               if (resolution.equalsIgnoreCase("COPY")) {
                  _log.debug("Executing COPY conflict resolution");
                  CategoryInfo categoryInfo = catEntry.getValue();
                  String oldCatName = categoryInfo.getName();
                  // The copy name is the exported name plus "--copy"; for example "Env" becomes
                  // "Env--copy".
                  String copyCategoryName = oldCatName+"--copy";

                  _log.debug(String.format("Category name change from `%s` to `%s`.", oldCatName, copyCategoryName));

                  // If the copy name already exists on the VC, nothing is created. The old-to-copy
                  // mapping is still recorded, so tags for this category are placed in the
                  // existing copy.
                  if (!existingCatNameMap.containsKey(copyCategoryName)) {
                     _log.debug("New copy category doesn't exists, hence create.");
                     // setName changes the CategoryInfo held in fileCatNameMap itself, so that
                     // entry now carries the copy name.
                     categoryInfo.setName(copyCategoryName);
                     catNamesMap.put(oldCatName, copyCategoryName);
                     Future<ManagedObjectReference> future = new BlockingFuture<ManagedObjectReference>();
                     // The scope argument is null here, while the new-category path below passes
                     // the exported scope.
                     queryClient.getTagManager().createCategory(categoryInfo, null, future);
                     try {
                        // A failed create is only logged and the loop goes on. The name mapping
                        // was already recorded but no stub is added to existingCategoryMap, so
                        // setTags finds no Category for tags mapped to the copy and does not
                        // create them.
                        ManagedObjectReference moref = future.get();
                        _log.debug("Moref for newly created category : " + moref.getValue());
                        // The stub binds the Category interface to the new moref so that
                        // addToUsedBy can be called on it directly.
                        Category newCategory = VmomiClientUtil.createStub(queryClient.getVmomiClient(), Category.class,moref, "Tagging");
                        _log.debug("Adding new category details to category info & cateory name maps");
                        existingCategoryMap.put(copyCategoryName, newCategory);
                        existingCatNameMap.put(copyCategoryName, categoryInfo);
                        _log.debug("Created new TagCategory - " + copyCategoryName);
                        if (categoryInfo.getUsedBy() != null) {
                           _log.debug("Used by is not null");
                           // Each usedBy value is added in its own blocking call. A failed value
                           // is logged and the remaining values are still tried.
                           for (String s : categoryInfo.getUsedBy()) {
                              Future<Void> f = new BlockingFuture<Void>();
                              newCategory.addToUsedBy(s, f);
                              try {
                                 f.get();
                              } catch (InterruptedException e) {
                                 _log.error(String.format("Failed to add usedBy: %s to category: %s", s,
                                         moref.getValue()), e);
                              } catch (ExecutionException e) {
                                 _log.error(String.format("Failed to add usedBy: %s to category: %s", s,
                                         moref.getValue()), e);
                              }
                           }
                        }
                     } catch (InterruptedException e) {
                        _log.error("InterruptedException :" + e.getLocalizedMessage());
                     } catch (ExecutionException e) {
                        _log.error("ExecutionException :" + e.getLocalizedMessage());
                     }
                  } else {
                     _log.debug("Copy TagCategory- '" + copyCategoryName+ "', already exist no need to add again.");
                     catNamesMap.put(oldCatName, copyCategoryName);
                  }
               } else if (resolution.equalsIgnoreCase("MERGE")) {
                  // updatedCategoryInfo is the same object as existingCategoryInfo, so the changes
                  // below modify the cached info for the existing category in place.
                  CategoryInfo existingCategoryInfo = existingCatNameMap.get(catEntry.getKey());
                  CategoryInfo updatedCategoryInfo = existingCategoryInfo;
                  CategoryInfo categoryInfo = catEntry.getValue();
                  _log.debug("Merge resolution is being executed for category : "+ categoryInfo.getName());
                  // Cardinality is widened to multiple only when the two differ and the existing
                  // one is not already multiple. For example, existing single and exported
                  // multiple gives multiple; both single stays single.
                  if (!(existingCategoryInfo.getCardinality().equals(categoryInfo.getCardinality()))
                        && !(existingCategoryInfo.getCardinality().equals(CategoryInfo.Cardinality.multiple))) {
                     updatedCategoryInfo.setCardinality(CategoryInfo.Cardinality.multiple);
                     _log.debug("Updating cardinality to multiple");
                  }
                  _log.debug("Completed cardinality check");

                  // getAssociableTypes turns each QName array into a sorted set of
                  // "namespace;localPart" strings, so the two can be compared by content rather
                  // than by array order or identity.
                  QName[] existingNames = existingCategoryInfo.getAssociableEntityType();
                  QName[] currentNames = categoryInfo.getAssociableEntityType();
                  Set<String> existingAssociableTypes = getAssociableTypes(existingNames);
                  Set<String> currentAssociableTypes = getAssociableTypes(currentNames);

                  _log.debug("Existing associable types : " + existingAssociableTypes);
                  _log.debug("Current associable types : " + currentAssociableTypes);

                  // If the existing set is empty, the types are left unchanged. If the existing
                  // set is non-empty and the exported one is empty, the types are set to null. If
                  // both are non-empty and differ, they are replaced by the union; for example
                  // {ns;VirtualMachine} and {ns;HostSystem} give both.
                  if (existingAssociableTypes.size() > 0) {
                     if (currentAssociableTypes.size() > 0) {
                        if (!currentAssociableTypes.equals(existingAssociableTypes)) {
                           _log.debug("Merging Associable types");
                           Set<String> alltypes = new HashSet<String>();
                           alltypes.addAll(currentAssociableTypes);
                           alltypes.addAll(existingAssociableTypes);

                           // convert it back to qname
                           Set<QName> toUpdateTypes = new HashSet<QName>();
                           for (String name : alltypes) {
                              // Each union string is split at ";" back into namespace URI (first
                              // piece) and local part (second piece) to rebuild a QNameImpl.
                              toUpdateTypes.add(new QNameImpl(name.split(";")[0], name.split(";")[1]));
                           }

                           QName[] newNames = toUpdateTypes.toArray(new QName[toUpdateTypes.size()]);
                           updatedCategoryInfo.setAssociableEntityType(newNames);
                        }
                     } else {
                        updatedCategoryInfo.setAssociableEntityType(null);
                     }
                  }

                  _log.info("Updating category Info for category "+ existingCategoryInfo.getName() + ", with new info "+ updatedCategoryInfo.toString());

                  Future<Void> future = new BlockingFuture<Void>();

                  // The update goes through the Category stub registered under the same name.
                  // existingCatNameMap is updated before the result is awaited, so the cache holds
                  // the merged info even if the server call then fails, which is only logged.
                  existingCategoryMap.get(catEntry.getKey()).updateInfo(updatedCategoryInfo, future);
                  // add updated catInfo to existing category Map
                  existingCatNameMap.put(updatedCategoryInfo.getName(), updatedCategoryInfo);

                  try {
                     future.get();
                     _log.info("Category updated");
                  } catch (InterruptedException e) {
                     _log.error("InterruptedException :" + e.getLocalizedMessage());
                  } catch (ExecutionException e) {
                     _log.error("ExecutionException :" + e.getLocalizedMessage());
                  }
               } else {
                  _log.debug("Skipping Tag Category - " + catEntry.getKey());
               }
            } else {
               _log.debug("No conflicts found for Tag Category - " + catEntry.getKey());
            }
         } else {
            // It's an new category creation
            Future<ManagedObjectReference> future = new BlockingFuture<ManagedObjectReference>();
            // The create call passes the exported scope. Unlike the COPY and MERGE paths, a
            // failure here is rethrown and aborts the whole category import.
            CategoryInfo singleCatInfo = catEntry.getValue();

            queryClient.getTagManager().createCategory(singleCatInfo, singleCatInfo.getScope(), future);
            try {
               ManagedObjectReference moref = future.get();
               Category newCategory = VmomiClientUtil.createStub(queryClient.getVmomiClient(), Category.class, moref, "Tagging");
               _log.debug("Added Category - " + singleCatInfo.getName());

               if (singleCatInfo.getUsedBy() != null) {
                  for (String s : singleCatInfo.getUsedBy()) {
                     Future<Void> f = new BlockingFuture<Void>();
                     newCategory.addToUsedBy(s, f);
                     try {
                        f.get();
                     } catch (InterruptedException e) {
                        _log.error(String.format("Failed to add usedBy: %s to category: %s", s,
                              moref.getValue()), e);
                     } catch (ExecutionException e) {
                        _log.error(String.format("Failed to add usedBy: %s to category: %s", s,
                              moref.getValue()), e);
                     }
                  }
               }
               // Registering the stub under the exported name lets setTags create this category's
               // tags without another lookup on the VC.
               existingCategoryMap.put(singleCatInfo.getName(), newCategory);

               //updating Category Name & Map singleCatInfo, without any conflicts
               existingCatNameMap.put(singleCatInfo.getName(), singleCatInfo);

            } catch (InterruptedException e) {
               _log.error("InterruptedException :" + e.getLocalizedMessage());
               throw e;
            } catch (ExecutionException e) {
               _log.error("ExecutionException :" + e.getLocalizedMessage());
               throw e;
            }
         }
      }
      // Published only when this run made copies, so a run without copies keeps whatever
      // categoryNamesMap held before.
      if (!catNamesMap.isEmpty()) {
         categoryNamesMap = catNamesMap;
      }
   }

   /**
    * Turns a QName array into a TreeSet of "namespaceURI;localPart" strings, for example namespace
    * "ns" and local part "VirtualMachine" give "ns;VirtualMachine". A null array gives an empty
    * set. Sorting makes equals depend only on content.
    */
   public static Set<String> getAssociableTypes(QName[] existingQNames) {

      Set<String> associableType = new TreeSet<String>();

      if (existingQNames != null) {
         for (QName name : existingQNames) {
            String type = name.getNamespaceURI() + ";" + name.getLocalPart();
            associableType.add(type);
         }
      }
      return associableType;
   }

   /**
    * Converts a parsed JSON list into QNames. Each element is a map whose "namespaceURI" and
    * "localPart" keys fill one QNameImpl; other keys are ignored and a missing key leaves that
    * part unset. The declared return type is Object[], but the array is created as QNameImpl[], so
    * the caller's cast to QNameImpl[] succeeds.
    */
   @SuppressWarnings("unchecked")
   // Fetch values from the content of String Object, whereas the .json formatted file was deserialized
   // into Object from pojo instance format into plain text. This method will help us to retrieve
   // values from that object
   public static Object[] getAssociableEntityType(ArrayList<HashMap<String, Object>> AssociableEntityObjs) {

      List<QNameImpl> AllassociableEntities = new ArrayList<>();
      for (HashMap<String, Object> AssociableEntityObj : AssociableEntityObjs) {
         QNameImpl eachAssoObj = new QNameImpl();
         for (Map.Entry<String, Object> eachAEObj : ((LinkedHashMap<String, Object>) AssociableEntityObj).entrySet()) {
            String value = eachAEObj.getKey();
            if (value.equals("namespaceURI")) {
               eachAssoObj.setNamespaceURI((String) eachAEObj.getValue());
            } else if (value.equals("localPart")) {
               eachAssoObj.setLocalPart((String) eachAEObj.getValue());
            }
         }
         AllassociableEntities.add(eachAssoObj);
      }
      QNameImpl[] ArrayQName = AllassociableEntities.toArray(new QNameImpl[AllassociableEntities.size()]);
      return ArrayQName;
   }

   /**
    * Reads both tag files and runs setTags against the shared client. A tag create failure ends
    * the tag import with the original exception.
    */
   public static void importTags () throws Exception {

      String AllTags = EXPORT_FOLDER + File.separator + Constants.ALL_TAGS_FILENAME + ".json";
      String ConflictTags = EXPORT_FOLDER + File.separator + Constants.CONFLICT_TAGS_FILENAME + ".json";

      // Map keys come from getTagCatKey with the category's copy name, so this read depends on
      // categoryNamesMap, which only importCategories fills.
      Map<String, TagDetails> tagsToImport = (Map<String, TagDetails>)readTagsFromFile(AllTags, false);
      // The true flag returns tag key to resolution and may replace TAGS_DEFAULT_RESOLUTION as a
      // side effect.
      Map<String, String> conflictTagsMap = (Map<String, String>)readTagsFromFile(ConflictTags, true);
      _log.info("*** All Tags are read successfully from export files ***");
      try {
         setTags(sourceServiceClient, tagsToImport, conflictTagsMap);
      } catch (InterruptedException e) {
         // A failed tag creation aborts the whole import, as a failed new category does; main
         // logs it and rethrows.
         _log.error("InterruptedException :" + e.getLocalizedMessage());
         throw e;
      } catch (ExecutionException e) {
         _log.error("ExecutionException :" + e.getLocalizedMessage());
         throw e;
      }
      _log.info(" All Tags are successfully imported to: " +SOURCE_VC_FQDN);
   }

   // This method gets all Tags information
   public static <T> Map<String, ?> readTagsFromFile(String filename, boolean conflictsFile) {
      // Mirrors readCategoryFromFile. false gives tag key to TagDetails; true gives key to
      // resolution from the tag conflicts file. A missing file returns an empty map.
      if (!conflictsFile) {
         // Will return all exported tags (tags information)
         Map<String, TagDetails> tagMap = new HashMap<String, TagDetails>();
         JSONFileFormat<Object> tagFileFormat = new JSONFileFormat<>();
         try {
            tagFileFormat = (JSONFileFormat<Object>) ExportImportUtils.readFromFile(filename, tagFileFormat);
         } catch (FileNotFoundException e) {
            _log.error(filename + " does not exist. Please check if export was successful.");
            return tagMap;
         }

         List<Object> tagList = tagFileFormat.getActions();
         for (int i = 0; i < tagList.size(); i++) {
            // As with categories, each action arrives as a LinkedHashMap of raw JSON fields and is
            // converted by getTagObject.
            HashMap<String, Object> eachTag = (LinkedHashMap<String, Object>) tagList.get(i);
            TagDetails tagDetails = getTagObject(eachTag);
            // The key uses the category's copy name when one exists. For example, tag "Prod" in
            // category "Env" that was copied to "Env--copy" gets the key "Env--copy:Prod".
            String mapKey = getTagCatKey(tagDetails.getTagInfo().getName(),
                  getCategoryCopyName(tagDetails.getCategoryName()));
            // Two tags with the same category and tag name produce one key, and the later one
            // wins.
            tagMap.put(mapKey, tagDetails);
         }
         return tagMap;
      } else {
         // Will return conflicted tags information (tag conflicts file).
         // Conflicts present because of the Tags information
         Map<String, String> tagsConflictMap = new HashMap<String, String>();
         JSONFileConflictsFormat tagFileFormat = new JSONFileConflictsFormat();
         try {
            tagFileFormat = ExportImportUtils.readFromFile(filename,tagFileFormat);
         } catch (FileNotFoundException e) {
            _log.info("Tags conflicts file not found.");
            return tagsConflictMap;
         }
         // A null result is treated like a missing file: the empty map makes setTags use
         // TAGS_DEFAULT_RESOLUTION for every conflict.
         if (tagFileFormat == null) {
            _log.info(filename + " not present on disk. No conflicts found during pre-checks.");
            // Conflict file doesnt exists, it just execute SetTags as the ConflictMap returned below is empty.
            return tagsConflictMap;
         }
         // Global resolution will be used (if provided) in case of conflict for any tag
         String defaultResolutionType = tagFileFormat.getGlobal() == null ? ""
               : tagFileFormat.getGlobal().getResolution();
         // Only a value that isValidResolution accepts replaces the tag default.
         if (ExportImportUtils.isValidResolution(defaultResolutionType)) {
            TAGS_DEFAULT_RESOLUTION = defaultResolutionType;
         }
         Map<String, ConflictDetails> conflictcatMap = tagFileFormat.getActions();
         // As for categories, entries with a null resolution are left out, and the new
         // ConflictDetails is replaced at once by the cast value.
         for (Map.Entry<String, ?> conflictCat : conflictcatMap.entrySet()) {
            ConflictDetails conflict = new ConflictDetails();
            conflict = (ConflictDetails) conflictCat.getValue();
            if (conflict.getResolution() != null) {
               String resolution = conflict.getResolution();
               tagsConflictMap.put(conflictCat.getKey(), resolution);
            }
         }
         return tagsConflictMap;
      }
   }

   /**
    * Returns the "--copy" name for a category that was COPY-resolved, and the name unchanged
    * otherwise.
    */
   private static String getCategoryCopyName(String categoryName) {
      if (categoryNamesMap.containsKey(categoryName)) {
         return categoryNamesMap.get(categoryName);
      }
      return categoryName;
   }

   /**
    * Builds "category:tag", for example ("Prod", "Env") gives "Env:Prod". If either part is null,
    * only the tag name is returned, which may itself be null.
    */
   private static String getTagCatKey(String tagName, String categoryName) {
      if (tagName == null || categoryName == null) {
         return tagName;
      } else {
         return categoryName+":"+tagName;
      }
   }

   // This will update TagInfo for each Tag instance
   public static TagInfo updateTagInfo(HashMap<String, Object> tagObj) {
      // Builds a TagInfoImpl from a parsed JSON map, reading only the name, description and usedBy
      // keys; any other key is ignored. A null usedBy list leaves usedBy unset.
      TagInfoImpl tagInfo = new TagInfoImpl();

      for (Map.Entry<String, Object> tagInfoObj : ((LinkedHashMap<String, Object>) tagObj).entrySet()) {

         String value = tagInfoObj.getKey();
         if (value.equals("name")) {
            tagInfo.setName((String) tagInfoObj.getValue());
         } else if (value.equals("description")) {
            tagInfo.setDescription((String) tagInfoObj.getValue());
         } else if (value.equals("usedBy")) {
            List<String> usedByValues = (List<String>) tagInfoObj.getValue();
            if (usedByValues != null) {
               String[] usedByArray = new String[usedByValues.size()];
               tagInfo.setUsedBy(usedByValues.toArray(usedByArray));
            }
         }
      }

      return tagInfo;
   }

   // Update Tag Moref for each Instance of TagDetails
   public static ManagedObjectReference updateTagMoref(Map<String, Object> tagObj) {
      // Builds a ManagedObjectReference from the "value", "type" and "serverGuid" keys of a parsed
      // map. It is used both for tag morefs and for category scopes.
      ManagedObjectReference tagMoref = new ManagedObjectReference();

      for (Map.Entry<String, Object> tagMorefObj : ((LinkedHashMap<String, Object>) tagObj).entrySet()) {

         String value = tagMorefObj.getKey();

         if (value.equals("value")) {
            tagMoref.setValue((String) tagMorefObj.getValue());
         } else if (value.equals("type")) {
            tagMoref.setType((String) tagMorefObj.getValue());
         } else if (value.equals("serverGuid")) {
            tagMoref.setServerGuid((String) tagMorefObj.getValue());
         }
      }
      return tagMoref;
   }

   // Imports all Tags
   public static void setTags(Client queryClient, Map<String, TagDetails> tagsToImport, Map<String, String> conflictTags) throws Exception {
      // Map to store all existing tags on the VC.
      Map<String, TagDetails> allTagsMap = new HashMap<String, TagDetails>();

      // Lists the tags already on the VC. Their details are loaded into allTagsMap, which the loop
      // checks with the import keys and extends with getTagCatKey keys as tags are created.
      List<ManagedObjectReference> tagMoRefs = ExportImportUtils.getTagMorefs(queryClient);

      // The instance is not kept; populateTagMap is called statically.
      new ExportTaggingData();
      ExportTaggingData.populateTagMap(queryClient, tagMoRefs, allTagsMap);

      _log.debug("[setTags] Completed populating tagging map");

      // Three paths are possible. The key exists and comapareTags reports a conflict, so a
      // resolution is applied. The key exists with no conflict, so only associations may move. The
      // key is absent, so the tag is created in its category or its copy.
      for (Map.Entry<String, TagDetails> tagEntry : tagsToImport.entrySet()) {
         if (allTagsMap.containsKey(tagEntry.getKey())) {
            ConflictDetails conflictDetails = ExportImportUtils.comapareTags(allTagsMap.get(tagEntry.getKey()),tagEntry.getValue());
            if (conflictDetails != null) {
               _log.debug("Conflict found for Tag - " + tagEntry.getKey());
               // Looked up with the same key as tagsToImport. A missing or invalid value falls
               // back to TAGS_DEFAULT_RESOLUTION.
               String resolution = conflictTags.get(tagEntry.getKey());
               if (ExportImportUtils.isValidResolution(resolution)) {
                  _log.debug("Conflict resolution method used is - " + resolution);
               } else {
                  resolution = TAGS_DEFAULT_RESOLUTION;
                  _log.warn("Using default resolution method [" + resolution + "] to resolve conflict");
               }

               if (resolution.equalsIgnoreCase("COPY")) {
                  // The category comes from the copy mapping, so a tag whose category was copied
                  // is copied into that copy. Its key then becomes, for example,
                  // "Env--copy:Prod--copy".
                  String categoryName = getCategoryCopyName(tagEntry.getValue().getCategoryName());
                  _log.debug(String.format("Category `%s` for which tag"
                        + "conflict is detected", categoryName));
                  Category category = existingCategoryMap.get(categoryName);
                  String copyTagName = tagEntry.getValue().getTagInfo().getName() + "--copy";
                  _log.debug(String.format("Under default `copy` resolution "
                        + "created copy of tag name : %s", copyTagName));
                  String tagCopyCatKey = getTagCatKey(copyTagName, categoryName);
                  if (category != null) {
                     _log.debug(String.format("Valid category exists"
                           + "with name `%s`", categoryName));
                     ManagedObjectReference newTagMoref = null;
                     // If the copy tag is already present, nothing is created and newTagMoref
                     // stays null; the association check below then compares morefs instead.
                     if (!allTagsMap.containsKey(tagCopyCatKey)) {
                        _log.debug("Tag is not present, create the tag");
                        BlockingFuture<ManagedObjectReference> future = new BlockingFuture();
                        TagInfo tagInfo = tagEntry.getValue().getTagInfo();
                        // setName changes the TagInfo held in tagsToImport, so this entry now
                        // carries the copy name.
                        tagInfo.setName(copyTagName);
                        category.createTag(tagInfo, future);
                        // A failed create throws out of setTags and ends the tag import, unlike
                        // association failures, which are only logged.
                        newTagMoref = future.get();
                        _log.debug(String.format("New tag successfully created"
                              + "with moref : %s", newTagMoref.getValue()));
                        if (newTagMoref != null
                              && tagInfo.getUsedBy() != null
                              && tagInfo.getUsedBy().length > 0) {
                           addUsedByValuesToTag(queryClient, newTagMoref,
                                 tagInfo.getUsedBy());
                        }

                        // Records the copy so that later entries see it. The stored TagDetails
                        // still carries the exported moref, not newTagMoref.
                        allTagsMap.put(tagCopyCatKey, tagEntry.getValue());
                        _log.debug("Added newly created tag.");
                     }
                     // Associations are moved only when the exported tag has them and either a tag
                     // was just created or the existing copy's moref differs from the exported
                     // one. If the morefs are equal, the associations already point to that tag.
                     if (tagEntry.getValue().isTagAssociationPresent()
                           && (newTagMoref != null
                           || !tagEntry.getValue().getTagMoref().getValue().equalsIgnoreCase(allTagsMap.get(tagCopyCatKey).getTagMoref().getValue()))) {
                        _log.debug("Valid tag associations exists.");
                        boolean success = false;
                        try {
                           _log.debug("Trying to update tag associations");
                           if (newTagMoref != null) {
                              _log.debug("Tag was newly created hence we know the moref.");
                              success = updateTagAssociations( tagEntry.getValue(), newTagMoref);
                           } else {
                              _log.debug("Tag already exisited we need to fetch "
                                    + "its moref : " + tagEntry.getValue());
                              success = updateTagAssociations(tagEntry.getValue(), allTagsMap.get(tagCopyCatKey).getTagMoref());
                           }
                        } catch (SQLException e) {
                           _log.error("SQL exception occurred while deleting old associations"
                                 + e.getLocalizedMessage());
                        }
                        // The result is only logged; the loop continues with the next tag either
                        // way.
                        if (success) {
                           _log.info("IMPORTANT: Old Tag Associations updated in DB. "
                                 + "Incase of failure, revert VC snapshot before retrying.");
                        } else {
                           _log.info("IMPORTANT: Old Tag Associations `NOT` updated in DB, failure was detected trying to update the DB. Revert VC snapshot before retrying.");
                        }
                     }
                  } else {
                     _log.warn("Skipped importing Tag - '" + tagCopyCatKey
                           + "', Category not found.");
                  }
               } else if (resolution.equalsIgnoreCase("MERGE")) {
                  // Merge: move associations of the exported tag to the existing tag
                  ManagedObjectReference tagMoref = allTagsMap.get(tagEntry.getKey()).getTagMoref();
                  // MERGE keeps the existing tag and moves the exported tag's associations onto
                  // its moref. They are moved only when the two morefs differ, since equal morefs
                  // mean the associations already reference it.
                  if ((tagEntry.getValue().isTagAssociationPresent()) && (!tagEntry.getValue().getTagMoref().getValue().equalsIgnoreCase(tagMoref.getValue()))) {
                     boolean success = false;
                     try {
                        success = updateTagAssociations(tagEntry.getValue(), tagMoref);
                     } catch (SQLException e) {
                        _log.error("SQL exception occurred while deleting old associations"
                              + e.getLocalizedMessage());
                     }
                     if (success) {
                        _log.info("IMPORTANT: Old Tag Associations merged in DB. "
                              + "Incase of failure, revert VC snapshot before retrying.");
                     }
                  }
               } else {
                  // Skip changes nothing on the VC or in the DB, so any associations stay keyed to
                  // the exported moref; only a warning is logged.
                  _log.info("Skipping Tag - " + tagEntry.getKey());

                  if (tagEntry.getValue().isTagAssociationPresent()) {
                     // needs to run some SQL to update associations.
                     _log.warn("Skipped Tag - " + tagEntry.getKey() + " has "
                           + "associations in KV, clean up stale association.");
                  }
               }
            } else {
               _log.debug("No Conflicts found for Tag - " + tagEntry.getKey());
               // The tag matches by content but can still have a different moref on this VC, so
               // associations are rewritten whenever the morefs differ.
               if ((tagEntry.getValue().isTagAssociationPresent()) && (!tagEntry.getValue().getTagMoref().getValue().equalsIgnoreCase(allTagsMap.get(tagEntry.getKey()).getTagMoref().getValue()))) {
                  // If any associations needs to be updated, conflict resolution is performed here,
                  //BCZ every tag will have new MOREF on target VC, but we will get tag/category name same on target VC.
                  boolean success = false;
                  try {
                     success = updateTagAssociations(tagEntry.getValue(), allTagsMap.get(tagEntry.getKey()).getTagMoref());
                  } catch (SQLException e) {
                     _log.error("SQL exception occurred while deleting old associations" + e.getLocalizedMessage());
                  }
                  if (success) {
                     _log.info("IMPORTANT: Old Tag Associations merged in DB. "
                           + "Incase of failure, revert VC snapshot before retrying.");
                  }
               }
            }
         } else {
            // Tags are created in the copy category when their category was COPY-resolved. If no
            // Category stub exists under that name, no tag is created and nothing is logged for
            // it.
            String categoryName = getCategoryCopyName(tagEntry.getValue().getCategoryName());
            Category category = existingCategoryMap.get(categoryName);
            if (category != null) {
               // Create tag
               BlockingFuture<ManagedObjectReference> future = new BlockingFuture<>();
               TagInfo info = tagEntry.getValue().getTagInfo();
               category.createTag(info, future);
               // A failed create throws and ends the tag import.
               ManagedObjectReference newTagMoref = future.get();
               if (newTagMoref != null) {
                  // Add 'usedBy' values
                  if (info.getUsedBy() != null && info.getUsedBy().length > 0) {
                     addUsedByValuesToTag(queryClient, newTagMoref, info.getUsedBy());
                  }
                  // Add associations
                  if (tagEntry.getValue().isTagAssociationPresent()) {
                     boolean success = false;
                     try {
                        success = updateTagAssociations(tagEntry.getValue(), newTagMoref);
                     } catch (SQLException e) {
                        _log.error("SQL exception occurred while deleting old associations"
                              + e.getLocalizedMessage());
                     }
                     if (success) {
                        _log.info("IMPORTANT: Old Tag Associations updated in DB. "
                              + "Incase of failure, revert VC snapshot before retrying.");
                     }
                  }
               }
            }
            // The key is recorded even when no tag was created, so a later entry with the same key
            // is handled as already existing.
            allTagsMap.put(getTagCatKey(tagEntry.getValue().getTagInfo().getName(), categoryName),
                           tagEntry.getValue());
         }
      }
   }

   // Update tag association key while doing conflict resolution (or) category copy
   public static boolean updateTagAssociations(TagDetails value, ManagedObjectReference newTagMoref) throws Exception {
      // Returns true only after a commit. It returns false when there is nothing to move, when no
      // KV connection is available, or after a rollback on SQLException. Both tables are rewritten
      // in one transaction: KV_KEY values that contain the old moref, and VPX_TAG_DEF rows whose
      // TAG_UUID equals it.
      if ((value != null) && (value.isTagAssociationPresent())) {
         ManagedObjectReference tagMoref = value.getTagMoref();
         String tagMorefString = tagMoref.getValue();

         _log.debug(String.format("Updating Tag associations for tag `%s` moref", tagMorefString));
         // get KV connection
         Connection connection = ExportImportUtils.getKVConnection(null);
         String SQL_KV_SELECT = "SELECT SURR_KEY, KV_KEY FROM CIS_KV_KEYVALUE WHERE KV_PROVIDER=? AND KV_KEY LIKE ?";
         String SQL_KV_UPDATE = "UPDATE CIS_KV_KEYVALUE SET KV_KEY = ? WHERE SURR_KEY = ?";
         String SQL_VPX_UPDATE = "UPDATE VPX_TAG_DEF SET TAG_UUID = ? where ID IN (SELECT ID from VPX_TAG_DEF where TAG_UUID = ?)";
         if (connection != null) {
            PreparedStatement selectStatement = null;
            PreparedStatement updateStatement = null;
            PreparedStatement updateVPXStatement = null;
            ResultSet resultSet = null;

            try {
               // Autocommit is off so that the KV and VPX_TAG_DEF updates commit or roll back
               // together.
               connection.setAutoCommit(false);

               selectStatement = connection.prepareStatement(SQL_KV_SELECT);
               selectStatement.setString(1, "tagging:TagAssociations:default-scope");
               // The LIKE pattern wraps the old moref value in "%", so any association key under
               // this provider that contains it as a substring is selected.
               selectStatement.setString(2, "%" + tagMorefString + "%");
               _log.debug("Updating Tag associations : Executing `Select` Query");
               // Executing Select query
               resultSet = selectStatement.executeQuery();

               // Proceeding with updating the tag associations
               updateStatement = connection.prepareStatement(SQL_KV_UPDATE);
               // If no KV rows match, the batch is skipped but the VPX_TAG_DEF update below still
               // runs.
               if (resultSet != null && resultSet.next()) {
                  // Creating Batch update queries
                  do {
                     int surrKey = resultSet.getInt("surr_key");
                     String kvKey = resultSet.getString("kv_key");
                     // replacing old tag moref with new tag moref
                     String newAssociationKey = kvKey.replace(tagMorefString, newTagMoref.getValue());
                     updateStatement.setString(1, newAssociationKey);
                     updateStatement.setInt(2, surrKey);
                     updateStatement.addBatch();
                     _log.debug("Updating record with surr_key:" + surrKey + ",  kv_key: " + kvKey + " with new kv_key " + newAssociationKey);
                  } while (resultSet.next());

                  _log.debug("Updating Tag associations :Executing `Update` Queries in Batch");
                  // Bulk updating tag associations in CIS_KV_KEYVALUE table
                  int[] executeKVUpdate = updateStatement.executeBatch();
                  _log.debug(executeKVUpdate.length + ","
                        + "records BatchUpdated sucessfully in CIS_KV_KEYVALUE table!!");
               }
               // Updating tag associations in VPX_TAG_DEF table
               updateVPXStatement = connection.prepareStatement(SQL_VPX_UPDATE);
               updateVPXStatement.setString(1, newTagMoref.getValue());
               updateVPXStatement.setString(2, tagMorefString);
               // Repoints every VPX_TAG_DEF row whose TAG_UUID equals the old moref value. Zero
               // updated rows is not treated as an error.
               int executeVPXUpdate = updateVPXStatement.executeUpdate();
               if (executeVPXUpdate > 0) {
                  _log.debug(executeVPXUpdate + ", records sucessfully in VPX_TAG_DEF table!!");
               }

               connection.commit();
               _log.debug("Updating Tag associations : Committed");
               return true;
            } catch (SQLException e) {
               _log.debug("SQLEXception occurred - " +e.getLocalizedMessage());
               // roll back and report the failure to the caller
               connection.rollback();
               return false;
            } finally {
               // The result set and connection are closed on every path that reaches the finally
               // block, including the success return.
               if (resultSet != null) {
                  resultSet.close();
               }
               if (connection != null) {
                  connection.close();
               }
            }
         } else {
            _log.debug("When trying to update Tag associations : Kv Connection is null");
         }
      }
      // Reached only when value is null, it has no associations, or no KV connection was obtained.
      _log.debug("Tag associations update failed, returning false");
      return false;
   }

   /**
    * Attaches one tag to each object URI through the tag manager, one blocking call per URI. A
    * failed attach is logged with the tag and URI, and the remaining URIs are still tried.
    */
   public static void addTagAssociations(Client queryClient, ManagedObjectReference tagMoRef, URI[] objectUri) {
      for (URI uri : objectUri) {
         _log.debug("Adding Tag association with Tag ID" + tagMoRef + " and object - " + uri);

         ManagedObjectReference[] moRef = { tagMoRef };
         Future<Void> f = new BlockingFuture<Void>();
         queryClient.getTagManager().attachTagsToObject(uri, moRef, f);

         try {
            f.get();
            _log.debug("Added Tag association for docUri: " + uri + " for tag Ref: " + tagMoRef);
         } catch (Exception e) {
            _log.error(String.format("Failed to attach tag %s to %s.", new Object[] {
                  tagMoRef, uri }), e);
         }
      }
   }

   /**
    * Builds a CategoryInfoImpl from a parsed JSON map. Keys that are absent leave the matching
    * field unset. Cardinality uses Cardinality.valueOf, so a string that names no constant throws
    * IllegalArgumentException; scope is rebuilt through updateTagMoref and associable types
    * through getAssociableEntityType.
    */
   public static CategoryInfo getTagCategoryObject(HashMap<String, Object> eachCategory) {
      CategoryInfoImpl impl = new CategoryInfoImpl();
      for (Map.Entry<String, Object> catObj : eachCategory.entrySet()) {
         if (catObj != null) {
            String value = catObj.getKey();
            if (value.equals("name")) {
               ((CategoryInfo) impl).setName((String) catObj.getValue());
            } else if (value.equals("description")) {
               ((CategoryInfo) impl).setDescription((String) catObj.getValue());
            } else if (value.equals("cardinality")) {
               ((CategoryInfo) impl).setCardinality(CategoryInfo.Cardinality.valueOf((String) catObj.getValue()));
            } else if (value.equals("associableEntityType")) {
               // A null associable-type list is kept as null rather than an empty array.
               if (catObj.getValue() != null) {
                  ((CategoryInfo) impl).setAssociableEntityType((QName[]) (QNameImpl[]) getAssociableEntityType((ArrayList<HashMap<String, Object>>) catObj.getValue()));
               } else {
                  ((CategoryInfo) impl).setAssociableEntityType(null);
               }
            } else if (value.equals("scope")) {
               if (catObj.getValue() != null) {
                  ((CategoryInfo) impl).setScope(updateTagMoref((Map<String, Object>) catObj.getValue()));
               } else {
                  ((CategoryInfo) impl).setScope(null);
               }
            } else if (value.equals("usedBy")) {
               List<String> usedByValues = (List<String>) catObj.getValue();
               if (usedByValues != null) {
                  String[] usedByArray = new String[usedByValues.size()];
                  ((CategoryInfo) impl).setUsedBy(usedByValues.toArray(usedByArray));
               }
            }
         }
      }
      return (CategoryInfo)impl;
   }

   /**
    * Builds TagDetails from a parsed JSON map with the keys tagInfo, tagMoref, categoryName,
    * tagAssociationPresent and objectUri; other keys are ignored. Nested maps arrive as
    * LinkedHashMap, which satisfies the HashMap casts.
    */
   public static TagDetails getTagObject(HashMap<String, Object> eachTag) {
      TagDetails tagDetails = new TagDetails();

      for (Map.Entry<String, Object> tagObj : eachTag.entrySet()) {
         if (tagObj != null) {
            String value = tagObj.getKey();
            if (value.equals("tagInfo")) {
               tagDetails.setTagInfo(updateTagInfo((HashMap<String,Object>) tagObj.getValue()));
            } else if (value.equals("tagMoref")) {
               tagDetails.setTagMoref(updateTagMoref((HashMap<String,Object>) tagObj.getValue()));
            } else if (value.equals("categoryName")) {
               tagDetails.setCategoryName((String) tagObj.getValue());
            } else if (value.equals("tagAssociationPresent")) {
               tagDetails.setTagAssociationPresent((Boolean) tagObj.getValue());
            } else if (value.equals("objectUri")) {
               // A null URI list raises NullPointerException, which sets objectUri to null. A
               // string that URI.create rejects is caught by the generic handler, which logs it
               // and leaves objectUri unset.
               try {
                  ArrayList<String> listofObj = (ArrayList<String>) tagObj.getValue();
                  URI[] arrURI = new URI[listofObj.size()];
                  int j = 0;
                  for (String eachobj : listofObj) {
                     arrURI[(j++)] = URI.create(eachobj);
                  }
                  tagDetails.setObjectUri( arrURI);
               } catch (NullPointerException e) {
                  tagDetails.setObjectUri( null);
               } catch (Exception e) {
                  _log.error(e.getLocalizedMessage());
               }
            }
         }
      }
      return tagDetails;
   }

   /**
    * Binds a Tag stub to the moref and adds each usedBy value with its own blocking call. A
    * failure is logged with the value and moref, and the remaining values are still tried.
    */
   private static void addUsedByValuesToTag(Client queryClient, ManagedObjectReference moRef, String[] values) {
      Tag tag = VmomiClientUtil.createStub(queryClient.getVmomiClient(), Tag.class, moRef, "Tagging");
      for (String s : values) {
         Future<Void> f = new BlockingFuture<Void>();
         tag.addToUsedBy(s, f);
         try {
            f.get();
         } catch (InterruptedException e) {
            _log.error(String.format("Failed to add usedBy: %s to tag: %s", s, moRef.getValue()), e);
         } catch (ExecutionException e) {
            _log.error(String.format("Failed to add usedBy: %s to tag: %s", s, moRef.getValue()), e);
         }
      }
   }
}
