/*
 * Reads tag categories and tags from a source VC, writes them as JSON files into an export folder
 * and, when a destination VC is given, also writes files holding only the same-named entries that
 * compare as different. main parses and checks the options, stores the connection settings in
 * static fields and creates the query clients. It then runs exportCategories before exportTags and
 * logs out both clients in a finally block. Categories are matched by name and tags by the
 * "category:tag" key from getTagCatKey, so an entry that exists on only one side never counts as a
 * conflict. The clients and EXPORT_FOLDER are shared static state, so main must set them before
 * any export or write method runs.
 */
package com.vmware.vim.dataservices;

import com.vmware.vim.binding.dataservice.tagging.Category;
import com.vmware.vim.binding.dataservice.tagging.CategoryInfo;
import com.vmware.vim.binding.dataservice.tagging.Tag;
import com.vmware.vim.binding.dataservice.tagging.TagInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.dataservices.model.ConflictDetails;
import com.vmware.vim.dataservices.model.GlobalJSON;
import com.vmware.vim.dataservices.model.JSONFileConflictsFormat;
import com.vmware.vim.dataservices.model.JSONFileFormat;
import com.vmware.vim.dataservices.model.TagDetails;
import com.vmware.vim.query.client.Client;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

/**
 * Exports tagging categories and tags from the source VC and reports name
 * conflicts with the destination VC.
 *
 **/
public class ExportTaggingData {

  private static final Log _log = LogFactory.getLog(ExportTaggingData.class);

  /**
   * Stays null when the destination VC is given as "NONE"; exportCategories and exportTags test it
   * for null to skip the destination reads and the conflict checks.
   */
  public static Client sourceServiceClient;
  public static Client destServiceClient;
  public static String SOURCE_VC_FQDN;
  public static String SOURCE_VC_USER;
  public static String SOURCE_VC_PWD;
  public static String DEST_VC_FQDN;
  public static String DEST_VC_USER;
  public static String DEST_VC_PWD;
  /**
   * Read by both write methods and passed to ExportImportUtils.writeDataToFile, so it must be
   * assigned before any export runs.
   */
  public static String EXPORT_FOLDER;
  public static String KEYSTORE_PATH;
  /**
   * Starts as an immutable empty map and is replaced by exportCategories only when a destination
   * client exists and the comparison has run.
   */
  public static Map<String, ConflictDetails> categoryNameConflicts = Collections.emptyMap();

  /**
   * Called on every argument-error path in main, just before main returns without exporting
   * anything.
   */
  private static void printHelp(Options options) {
    HelpFormatter formatter = new HelpFormatter();
    formatter.printHelp("java -Xms256m -Xmx512m -cp \"inventory-dataservices.jar\" com.vmware.vim.dataservices.ExportTaggingData",
        options);
  }

  public static void main(String[] args) throws Exception {

    // Every option is added with hasArg true, so each one expects a value after its flag.
    Options options = new Options();
    options.addOption("sourcevc", true, "Source VC FQDN");
    options.addOption("sourcevcpwd", true, "Password to loging to Source VC");
    options.addOption("sourcevcuser", true, "User with Admin privileges for Source VC");
    options.addOption("sourcevcthumbprint", true, "Thumbprint of the Source VC, passing empty will TrustFirstKeystoreThumbprint");
    options.addOption("sourcerhttps", true, "'rhttpsport' configured for source VC. Default port = 443");

    options.addOption("destinationvc", true, "Destination VC FQDN");
    options.addOption("destinationvcpwd", true, "Password to loging to Destination VC");
    options.addOption("destinationvcuser", true, "User with Admin privileges for Destination VC");
    options.addOption("destvcthumbprint", true, "Thumbprint of the Destination VC, passing empty will TrustFirstKeystoreThumbprint");
    options.addOption("destrhttps", true, "'rhttpsport' configured for destination VC. Default port = 443");

    options.addOption("exportpath", true, "Path where the exported data is stored");
    options.addOption("keystore", true, "please specify the absolute filename of JKS file");
    options.addOption("sourcepsc", true, "Source PSC FQDN");
    options.addOption("sourcepscthumbprint", true, "Thumbprint of the Source PSC, passing empty will TrustFirstKeystoreThumbprint");
    options.addOption("sourcepscrhttps", true,
        "'rhttpsport' configured for Source PSC. Default port = 443");

    options.addOption("destinationpsc", true, "Destination PSC FQDN");
    options.addOption("destpscthumbprint", true,
        "Thumbprint of the Destination PSC, passing empty will TrustFirstKeystoreThumbprint");
    options.addOption("destpscrhttps", true,
        "'rhttpsport' configured for Destination PSC. Default port = 443");

    CommandLineParser parser = new BasicParser();
    CommandLine cmd = null;

    try {
      cmd = parser.parse(options, args);

      // Ten options are required; thumbprints and ports are optional. If any required one is
      // missing, main logs, prints usage and returns normally instead of throwing.
      if (!cmd.hasOption("sourcevc") || !cmd.hasOption("sourcevcuser") || !cmd.hasOption("sourcevcpwd")
          || !cmd.hasOption("destinationvc") || !cmd.hasOption("destinationvcuser")
          || !cmd.hasOption("destinationvcpwd") || !cmd.hasOption("exportpath")
          || !cmd.hasOption("keystore") || !cmd.hasOption("sourcepsc")
          || !cmd.hasOption("destinationpsc")) {
        _log.info("One or more arguments are invalid. Please check.");
        printHelp(options);
        return;
      }
    } catch (UnrecognizedOptionException e) {
      // This catch must stay ahead of the ParseException catch, since UnrecognizedOptionException
      // is a subclass and Java rejects a catch that the earlier superclass catch would make
      // unreachable.
      _log.info("One or more arguments are unrecognized. Please check.");
      printHelp(options);
      return;
    } catch (ParseException e) {
      e.getLocalizedMessage();
      printHelp(options);
      return;
    }

    // cmd is non-null here because every path where parsing or checking failed has already
    // returned.
    SOURCE_VC_FQDN = cmd.getOptionValue("sourcevc");
    SOURCE_VC_USER = cmd.getOptionValue("sourcevcuser");
    SOURCE_VC_PWD = cmd.getOptionValue("sourcevcpwd");

    DEST_VC_FQDN = cmd.getOptionValue("destinationvc");
    DEST_VC_USER = cmd.getOptionValue("destinationvcuser");
    DEST_VC_PWD = cmd.getOptionValue("destinationvcpwd");

    EXPORT_FOLDER = cmd.getOptionValue("exportpath");
    KEYSTORE_PATH = cmd.getOptionValue("keystore");
    // A thumbprint that is not given stays null and is passed to createClient unchanged.
    String SRC_VC_THUMBPRINT = null;
    String DES_VC_THUMBPRINT = null;
    if (cmd.hasOption("sourcevcthumbprint")) {
      SRC_VC_THUMBPRINT = cmd.getOptionValue("sourcevcthumbprint");
    }
    if (cmd.hasOption("destvcthumbprint")) {
      DES_VC_THUMBPRINT = cmd.getOptionValue("destvcthumbprint");
    }

    // Ports default to 443; a non-numeric value such as "abc" logs a warning and keeps 443.
    // parseInt applies no port range check, so a value like "70000" is kept as given.
    int SRC_CM_PORT = 443;
    int DES_CM_PORT = 443;
    if (cmd.hasOption("sourcerhttps")) {
      try {
        SRC_CM_PORT = Integer.parseInt(cmd.getOptionValue("sourcerhttps"));
      } catch (final NumberFormatException e) {
        _log.warn(
            "Reverse proxy port: " + cmd.getOptionValue("sourcerhttps") + " is invalid. Using default port 443.");
      }
    }
    if (cmd.hasOption("destrhttps")) {
      try {
        DES_CM_PORT = Integer.parseInt(cmd.getOptionValue("destrhttps"));
      } catch (final NumberFormatException e) {
        _log.warn(
            "Reverse proxy port: " + cmd.getOptionValue("destrhttps") + " is invalid. Using default port 443.");
      }
    }
    String SRC_PSC_FQDN = cmd.getOptionValue("sourcepsc");
    String DES_PSC_FQDN = cmd.getOptionValue("destinationpsc");
    String SRC_PSC_THUMBPRINT = null;
    String DES_PSC_THUMBPRINT = null;
    if (cmd.hasOption("sourcepscthumbprint")) {
      SRC_PSC_THUMBPRINT = cmd.getOptionValue("sourcepscthumbprint");
    }
    if (cmd.hasOption("destpscthumbprint")) {
      DES_PSC_THUMBPRINT = cmd.getOptionValue("destpscthumbprint");
    }

    // The PSC ports follow the same rule: default 443, and a value that is not a number is logged
    // and replaced by the default.
    int SRC_PSC_PORT = 443;
    int DES_PSC_PORT = 443;
    if (cmd.hasOption("sourcepscrhttps")) {
      try {
        SRC_PSC_PORT = Integer.parseInt(cmd.getOptionValue("sourcepscrhttps"));
      } catch (final NumberFormatException e) {
        _log.warn(
            "Reverse proxy port: " + cmd.getOptionValue("sourcepscrhttps") + " is invalid. Using default port 443.");
      }
    }
    if (cmd.hasOption("destpscrhttps")) {
      try {
        DES_PSC_PORT = Integer.parseInt(cmd.getOptionValue("destpscrhttps"));
      } catch (final NumberFormatException e) {
        _log.warn(
            "Reverse proxy port: " + cmd.getOptionValue("destpscrhttps") + " is invalid. Using default port 443.");
      }
    }

    _log.info("**************************************");
    _log.info("*** Start - Exporting Tagging data ***");
    _log.info("**************************************");

    // createClient returns null on failure. The exception thrown here is raised before the export
    // try block, so the finally logout does not run for this path.
    sourceServiceClient = ExportImportUtils.createClient(SOURCE_VC_FQDN, SOURCE_VC_USER, SOURCE_VC_PWD,
        KEYSTORE_PATH, SRC_VC_THUMBPRINT, SRC_CM_PORT, SRC_PSC_FQDN, SRC_PSC_PORT, SRC_PSC_THUMBPRINT);
    if (sourceServiceClient == null) {
      _log.error("QueryClient creation failed for VC: " + SOURCE_VC_FQDN + ". Please check the logs.");
      throw new Exception("QueryClient creation failed for VC:" + SOURCE_VC_FQDN
          + ". Check 'domain_data_export.log'");
    }

    // Destination VC "NONE" means only the source is exported, without conflict checks.
    if (!DEST_VC_FQDN.equalsIgnoreCase("NONE")) {
      // Built only when a destination is named; the source client already exists at this point.
      destServiceClient = ExportImportUtils.createClient(DEST_VC_FQDN, DEST_VC_USER, DEST_VC_PWD,
          KEYSTORE_PATH, DES_VC_THUMBPRINT, DES_CM_PORT, DES_PSC_FQDN, DES_PSC_PORT, DES_PSC_THUMBPRINT);
      if (destServiceClient == null) {
        _log.error("QueryClient creation failed for VC: " + DEST_VC_FQDN + ". Please check the logs.");
        throw new Exception("QueryClient creation failed for VC:" + DEST_VC_FQDN
            + ". Check 'domain_data_export.log'");
      }
    } else {
      _log.info("No Destination VC");
    }

    new ExportTaggingData();
    try {
      // Categories run before tags. Both methods take their clients from the static fields set
      // above and write their files into EXPORT_FOLDER.
      exportCategories();
      exportTags();
    } catch (Exception e) {
      // Any failure is logged with its message and stack trace, then rethrown as a new Exception
      // that refers the user to the log file.
      _log.error("Failed to export Tagging Data. local msg : " +e.getLocalizedMessage());
      _log.error("Exception exporting tagging data : " + e.toString());

      StringWriter sw = new StringWriter();
      e.printStackTrace(new PrintWriter(sw));
      _log.error("Stack trace : " + sw.toString());
      throw new Exception("Exception while exporting Tagging Data.Check 'domain_data_export.log'");

    } finally {
      // Both clients are handed to logout even when no destination was requested, in which case
      // destServiceClient is null.
      ExportImportUtils.logout(sourceServiceClient);
      ExportImportUtils.logout(destServiceClient);
    }
    _log.info("*** Done Exporting Tagging data ***");
  }

  /**
   * Populate tags for the given service
   * @param queryClient Client for service which contain tags
   * @param moRefs all the tags moRefs
   * @param allSrcTagsMap Map to populate
   */
  public static void populateTagMap(Client queryClient, List<ManagedObjectReference> moRefs,
      Map<String, TagDetails> allSrcTagsMap) {
    // An empty list leaves the map untouched. Each tag costs four blocking remote calls: tag info,
    // category reference, category info and attached objects.
    if (!moRefs.isEmpty()) {
      TagInfo tagInfo;
      CategoryInfo catInfo;
      _log.debug(String.format("Total number of morefs for tags : %d", moRefs.size()));
      for (ManagedObjectReference item : moRefs) {
        _log.debug(String.format("Queryclient create stub for tag, moref: %s", item.getValue()));
        Tag tag = queryClient.getVmomiClient().createStub(Tag.class, item);
        tagInfo = getTagInfo(tag);
        catInfo = getCatInfoFromTag(queryClient, tag);
        // A tag whose own info or category info could not be fetched is left out of the map and
        // noted only at debug level.
        if (tagInfo != null && catInfo != null) {
          // queryAttachedObjects reports through the future, so get blocks until the
          // attached-object URIs arrive or the call fails.
          Future<URI[]> future = new BlockingFuture<>();
          queryClient.getTagManager().queryAttachedObjects(item, future);
          URI[] uris = null;
          // Every failure is caught, leaving uris null, so one bad lookup does not stop the loop
          // over the other tags.
          try {
            _log.debug(String.format("Fetching attached Objectsfor provided tag `%s` of catgeory `%s`.",
                tagInfo.getName(), catInfo.getName()));
            uris = future.get();
          } catch (InterruptedException e) {
            _log.error("InterruptedException : " + e.getLocalizedMessage());
          } catch (ExecutionException e) {
            _log.error("ExecutionException : " + e.getLocalizedMessage());
          } catch (Exception e) {
            _log.error("Unexpected exception : " + e.toString());
          }
          if (uris != null) {
            // Keys come from getTagCatKey, so a later tag with the same category and tag name
            // replaces the earlier entry in the map.
            allSrcTagsMap.put(getTagCatKey(tagInfo.getName(), catInfo.getName()),
                new TagDetails(tagInfo, item, catInfo.getName(), uris, true));
          } else {
            _log.debug("list of attached objects URIs is NULL");
            // The tag is still recorded, with a null URI array and the flag false, instead of
            // being dropped.
            allSrcTagsMap.put(getTagCatKey(tagInfo.getName(), catInfo.getName()),
                new TagDetails(tagInfo, item, catInfo.getName(), uris, false));
          }
        } else {
          if (tagInfo == null) {
            _log.debug("Fetched tag info object is null");
          }
          if (catInfo == null) {
            _log.debug("Fetched category info object is null");
          }
        }
      }
    }
  }

  /**
   * Builds the match key as category name, colon, tag name: tag "Prod" in category "Env" gives
   * "Env:Prod". If one name is null the other is returned alone; if both are null the result is
   * null.
   */
  public static String getTagCatKey(String tagName, String categoryName) {
    if (tagName != null && categoryName != null) {
      return categoryName + ":" + tagName;
    } else {
      if (tagName == null) {
        return categoryName;
      } else {
        return tagName;
      }
    }
  }

  /**
   * This will export all the Tags from both source and destination vcsa's further it will be used to identity
   * conflicts.
   * 
   */
  public static void exportTags() {
    // The full source tag list is always written first; the destination is read and compared only
    // when a destination client exists.
    Map<String, TagDetails> allSrcTagsMap = new HashMap<>();
    List<ManagedObjectReference> srcTagMoRefs = ExportImportUtils.getTagMorefs(sourceServiceClient);
    populateTagMap(sourceServiceClient, srcTagMoRefs, allSrcTagsMap);
    // An empty conflicts map with false selects the full-list format, which reads only
    // allSrcTagsMap.
    writeTagsToFile(allSrcTagsMap, Collections.<String, ConflictDetails> emptyMap(), Constants.ALL_TAGS_FILENAME, false);

    _log.info("All Tags exported from VC - " + SOURCE_VC_FQDN);

    if (destServiceClient == null) {
      _log.info("No Tags conflicts.");
      return;
    }
    List<ManagedObjectReference> destTagMoRefs = ExportImportUtils.getTagMorefs(destServiceClient);
    Map<String, TagDetails> allDestTagsMap = new HashMap<>();
    populateTagMap(destServiceClient, destTagMoRefs, allDestTagsMap);

    Map<String, ConflictDetails> tagNameConflicts = new HashMap<>();

    // The empty map built just above is replaced by the map the comparison returns.
    tagNameConflicts = checkForTagNameConflicts(allSrcTagsMap, allDestTagsMap);

    _log.info("Tag conflict count : " + tagNameConflicts.size());

    // The conflict file is written only when at least one conflict exists. In conflict mode only
    // tagNameConflicts is written, not the source tag map.
    if (tagNameConflicts.size() > 0) {
      writeTagsToFile(allSrcTagsMap, tagNameConflicts, Constants.CONFLICT_TAGS_FILENAME, true);
    }
  }
  /**
   * This will export all the categories from both source and destination vcsa's further it will be used to identity
   * conflicts. Checks for conflicts in the names of the categories.
   * 
   */
  public static void exportCategories() {

    // Follows the same order as exportTags: write all source categories, then, only with a
    // destination client, read the destination side, compare by name and write the conflicts.
    List<ManagedObjectReference> srcCategoriesMoRefs = ExportImportUtils.getTagCategoryMorefs(sourceServiceClient);

    Map<String, CategoryInfo> srcCatNameMap = new HashMap<>();
    Map<String, CategoryInfo> destCatNameMap = new HashMap<>();

    Map<ManagedObjectReference, CategoryInfo> srcIdMap = new HashMap<>();
    // Fills both the ID map and the name map. Only the name map is used later, for the JSON file
    // and for the comparison.
    ExportImportUtils.populateCategoriesIDMap(sourceServiceClient, srcCategoriesMoRefs, srcIdMap, srcCatNameMap);
    // Write to json file
    writeCategoriesToFile(srcCatNameMap, Collections.<String, ConflictDetails> emptyMap(),
        Constants.ALL_CATEGORIES_FILENAME, false);

    _log.info("Tag Categories are exported from VC - " + SOURCE_VC_FQDN);

    if (destServiceClient == null) {
      _log.info("No Tag Category conflicts.");
      return;
    }
    List<ManagedObjectReference> destCategoriesMoRefs = ExportImportUtils.getTagCategoryMorefs(destServiceClient);
    Map<ManagedObjectReference, CategoryInfo> destIdMap = new HashMap<>();
    ExportImportUtils.populateCategoriesIDMap(destServiceClient, destCategoriesMoRefs, destIdMap, destCatNameMap);

    // The local variable shadows the static field, so the static is assigned through the class
    // name on the next line.
    final Map<String, ConflictDetails> categoryNameConflicts = checkForCategoryNameConflicts(
        srcCatNameMap, destCatNameMap);
    ExportTaggingData.categoryNameConflicts = categoryNameConflicts;

    if (categoryNameConflicts.isEmpty()) {
      _log.info("No Category Name conflicts");
    } else {
      _log.info("CatName conflicts count : " + categoryNameConflicts.size());
      // write Conflicts to a file.
      writeCategoriesToFile(srcCatNameMap, categoryNameConflicts,
          Constants.CONFLICT_CATEGORIES_FILENAME, true);
    }
  }

  /*
   * Writes the contents of given tagsMap/tagConflicts to a json file.
   */
  public static void writeTagsToFile(Map<String, TagDetails> tagsMap,
      Map<String, ConflictDetails> tagConflicts, String filename, Boolean dumpConflictsOnly) {
    // mkdir creates only the last path element and its result is ignored, so the parent
    // directories of EXPORT_FOLDER must already exist.
    File file = new File(EXPORT_FOLDER);
    file.mkdir();

    // The Boolean is unboxed here. Callers pass literal true or false; a null would throw
    // NullPointerException.
    if (dumpConflictsOnly) {
      JSONFileConflictsFormat jsonFile = new JSONFileConflictsFormat();
      GlobalJSON global = new GlobalJSON();
      // The resolution string lists the choices offered for each conflict, separated by "|".
      global.setResolution("MERGE|SKIP|COPY");
      // "Tag" fills both placeholders of the shared description format.
      global.setDescription(String.format(Constants.CONFLICT_DESCRIPTION, "Tag", "Tag"));
      jsonFile.setGlobal(global);
      jsonFile.setActions(tagConflicts);
      ExportImportUtils.writeDataToFile(filename, jsonFile, EXPORT_FOLDER);
    } else {
      JSONFileFormat<TagDetails> jsonFile = new JSONFileFormat<>();
      jsonFile.setComponent("Tags");
      jsonFile.setConflictResolveAll("");
      jsonFile.setExportFolder(EXPORT_FOLDER);
      jsonFile.setWarnings("");
      // The values are copied from a HashMap, so their order in the file is not fixed.
      List<TagDetails> tagsList = new ArrayList<>(tagsMap.values());
      jsonFile.setActions(tagsList);
      ExportImportUtils.writeDataToFile(filename, jsonFile, EXPORT_FOLDER);
    }
  }

  /*
   * Writes the categories to a json file.
   */
  public static void writeCategoriesToFile(Map<String, CategoryInfo> catNameMap,
      Map<String, ConflictDetails> categoryNameConflicts, String filename, Boolean dumpConflictsOnly) {
    // Same two formats as writeTagsToFile, with "Tag-Category" text. This method does not create
    // EXPORT_FOLDER itself.
    if (dumpConflictsOnly) {
      JSONFileConflictsFormat jsonFile = new JSONFileConflictsFormat();
      GlobalJSON global = new GlobalJSON();
      global.setResolution("MERGE|SKIP|COPY");
      global.setDescription(
          String.format(Constants.CONFLICT_DESCRIPTION, "Tag-Category", "Tag-Category"));
      jsonFile.setGlobal(global);
      jsonFile.setActions(categoryNameConflicts);
      ExportImportUtils.writeDataToFile(filename, jsonFile, EXPORT_FOLDER);
    } else {
      JSONFileFormat<CategoryInfo> jsonFile = new JSONFileFormat<>();
      jsonFile.setComponent("Tagging-Category");
      jsonFile.setConflictResolveAll("");
      jsonFile.setExportFolder(EXPORT_FOLDER);
      jsonFile.setWarnings("");

      // Category order in the file follows HashMap iteration and is not fixed.
      List<CategoryInfo> categories = new ArrayList<>(catNameMap.values());
      jsonFile.setActions(categories);
      ExportImportUtils.writeDataToFile(filename, jsonFile, EXPORT_FOLDER);
    }
  }

  /**
   * compares Tags between Source VC and Destination VC, and returns a map with
   * conflicts with key as tagcategryname:tagName and the value as {@link ConflictDetails}
   */
  public static Map<String, ConflictDetails> checkForTagNameConflicts(
      Map<String, TagDetails> allSrcTagsMap, Map<String, TagDetails> allDestTagsMap) {
    // Only keys present on both sides are compared; destination-only tags are ignored. A null
    // result from comapareTags is treated as no conflict and not recorded.
    Map<String, ConflictDetails> conflictsMap = new HashMap<>();
    for (Map.Entry<String, TagDetails> tagEntry : allSrcTagsMap.entrySet()) {
      if (allDestTagsMap.containsKey(tagEntry.getKey())) {

        ConflictDetails conflictDetails = ExportImportUtils.comapareTags(tagEntry.getValue(),
            allDestTagsMap.get(tagEntry.getKey()));
        if (conflictDetails != null) {
          conflictsMap.put(tagEntry.getKey(), conflictDetails);
        }
      }
    }
    return conflictsMap;
  }
  /**
   * compares Categories between Source VC and Destination VC, and returns a map with
   * conflicts with key as categoryName and the value as {@link ConflictDetails}
   */
  public static Map<String, ConflictDetails> checkForCategoryNameConflicts(
      Map<String, CategoryInfo> srcCatNameMap, Map<String, CategoryInfo> destCatNameMap) {
    // Matches categories by exact name key. A null from compareCategories is taken as no conflict,
    // so only differing same-named categories end up in the map.
    Map<String, ConflictDetails> nameConflictsMap = new HashMap<>();
    for (Map.Entry<String, CategoryInfo> srcCategoryEntry : srcCatNameMap.entrySet()) {
      if (destCatNameMap.containsKey(srcCategoryEntry.getKey())) {

        ConflictDetails conflictDetails = ExportImportUtils.compareCategories(
            srcCategoryEntry.getValue(), destCatNameMap.get(srcCategoryEntry.getKey()));
        if (conflictDetails != null) {
          nameConflictsMap.put(srcCategoryEntry.getKey(), conflictDetails);
        }
      }
    }
    return nameConflictsMap;
  }

  /**
   * Blocks until the tag info arrives. On interruption or a failed call it prints the stack trace
   * and returns null, which populateTagMap treats as a reason to skip the tag.
   */
  public static TagInfo getTagInfo(Tag tag) {
    Future<TagInfo> f = new BlockingFuture<>();
    tag.getInfo(f);
    TagInfo info;
    try {
      info = f.get();
      return info;
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }
    return null;
  }
  /**
   * Two dependent blocking steps: first the tag's category reference, then a stub for it and its
   * info. A failure in either step returns null, which makes populateTagMap skip the tag.
   */
  public static CategoryInfo getCatInfoFromTag(Client queryClient, Tag tag) {
    Future<ManagedObjectReference> f = new BlockingFuture<>();
    tag.getCategory(f);
    try {
      ManagedObjectReference managedObjectReference = f.get();
      Category category = queryClient.getVmomiClient().createStub(Category.class,
          managedObjectReference);
      Future<CategoryInfo> future = new BlockingFuture<>();
      category.getInfo(future);
      CategoryInfo categoryInfo = future.get();
      return categoryInfo;
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }
    return null;
  }
}
