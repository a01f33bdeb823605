/*
 * Builds an authenticated query-service client, compares exported and existing roles, tag
 * categories and tags into conflict reports, reads and writes those exports as JSON files, and
 * opens a JDBC connection described by a properties file. getQueryClientFromLS is the entry point
 * for connecting: it asks the lookup service on the PSC for the SSO registration and stores the
 * STS URL, STS certificate and SSO admin URI in static fields. It then calls getBearerToken, which
 * reads those fields, so a token can only be requested after a lookup has filled them. Because the
 * fields are static, the last lookup made in the process decides which STS every later token
 * request uses. The compare methods return null when the two items are different items or are
 * identical, and otherwise a ConflictDetails whose source and target maps hold only the differing
 * values.
 */
package com.vmware.vim.dataservices;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.vmware.vim.binding.dataservice.QName;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.dataservice.tagging.Category;
import com.vmware.vim.binding.dataservice.tagging.CategoryInfo;
import com.vmware.vim.binding.dataservice.tagging.TagManager;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.dataservices.model.ConflictDetails;
import com.vmware.vim.dataservices.model.JSONFileConflictsFormat;
import com.vmware.vim.dataservices.model.JSONFileFormat;
import com.vmware.vim.dataservices.model.TagDetails;
import com.vmware.vim.lookup.client.LookupUtil;
import com.vmware.vim.lookup.client.constants.ServiceTypes;
import com.vmware.vim.query.client.AuthenticationData;
import com.vmware.vim.query.client.AuthenticationStrategy;
import com.vmware.vim.query.client.Client;
import com.vmware.vim.query.client.ClientFactory;
import com.vmware.vim.query.client.QueryAuthenticationManager;
import com.vmware.vim.query.client.exception.ClientException;
import com.vmware.vim.query.client.impl.ClientFactoryImpl;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportImportUtils {
    
    /**
     * STS endpoint address found by the last lookup in getQueryClientFromLS; getBearerToken sends
     * its token request here.
     */
    private static URL STS_URL;
    /**
     * Address of the SSO admin endpoint, stored by the endpoint scan in getQueryClientFromLS.
     */
    private static URI SSO_ADMIN_URI;
    /**
     * First SSL trust entry of the STS endpoint, kept as Base64 text; parseSslCert turns it into
     * the one certificate getBearerToken trusts.
     */
    private static String stsEndpointCert;
    
    private static final Log _log =LogFactory.getLog(ExportImportUtils.class);
    // Converting ssl string into crt format
    private static X509Certificate parseSslCert(String cert) {
        InputStream certBytes = null;
        try {
            certBytes = new ByteArrayInputStream(Base64.decodeBase64(cert.getBytes("UTF-8")));
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate x509 = null;
            // An input that decodes to no bytes returns null here rather than being handed to the
            // certificate factory.
            if (certBytes.available() > 0) {
                x509 = (X509Certificate) cf.generateCertificate(certBytes);
            } else {
                return null;
            }
            return x509;
        } catch (final Exception e) {
            return null;
        }
    }
    
    /**
     * Asks the STS at STS_URL for a SAML bearer token for the given user and password, valid for
     * 24 * 3600 = 86400 seconds and built with a delegation spec. Each failure type is logged at
     * info level and turned into a null return, so callers must test for null;
     * getQueryClientFromLS does this and gives up on null. A single-thread executor is created for
     * each call and passed to the STS client.
     */
    public static SamlToken getBearerToken(String subject, String password) {
        SamlToken token = null;
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            
            // create client
            _log.info("Requesting a bearer token for " + subject);
            final TokenSpec.Builder builder = new TokenSpec.Builder(24 * 3600L); // 1 day
            builder.delegationSpec(new TokenSpec.DelegationSpec(true, null));
            final TokenSpec tokenSpec = builder.createTokenSpec();
            _log.info("STS URL:" + STS_URL);
            // Only the certificate parsed from stsEndpointCert is trusted for the STS connection,
            // no client credentials are sent, and site affinity is switched off.
            final SecurityTokenServiceConfig.ConnectionConfig connConfig = new SecurityTokenServiceConfig.ConnectionConfig(
                                                                                                                          STS_URL,
                                                                                                                          new X509Certificate[] { parseSslCert(stsEndpointCert) }, /* trustedCertificates */
                                                                                                                          null, null, /* credentials */
                                                                                                                          false); /* sendSiteAffinity */
            _log.info("Site affinity enabled? :" + connConfig.isSiteAffinityUsed());
            // With no holder-of-key config the token is not bound to a private key. This is why
            // the query client logins later pass a null private key.
            final SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig=null;
            final SecurityTokenServiceConfig stsConfig = new SecurityTokenServiceConfig(
                                                                                        connConfig, /* connectionConfig */
                                                                                        null, /* schemeRegistry */
                                                                                        executor, /*executor*/
                                                                                        hokConfig /*hokConfig*/
            );
            
            final SecurityTokenService stsClient = DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);
            token = stsClient.acquireToken(subject, new String(password), tokenSpec);
            _log.info("Bearer token generated for " + subject);
        } catch (final InvalidTokenException e) {
            _log.info("Unable to create bearer token. Invalid sso token " + e.getMessage());
        } catch (final TokenRequestRejectedException e) {
            _log.info("Unable to create bearer token. token request rejected " + e.getMessage());
        } catch (final CertificateValidationException e) {
            _log.info("Unable to create bearer token. Invalid certificate " + e.getMessage());
        } catch (final Exception e) {
            _log.info("Caught unknown exception at getBearerToken " + e.getMessage());
        } finally {
            // Runs on success and on every failure, so the executor's thread does not outlive the
            // call.
            executor.shutdown();
        }
        return token;
    }
    
    // create URI
    private static URI getURI(String protocol, String host, int port, String path) throws URISyntaxException {
        return new URI(protocol, null, host, port, path, null, null);
    }
    
    /**
     * A null client is ignored. A failed logout is treated as an already expired session, and
     * close still runs afterwards.
     */
    public static void logout(Client queryClient) {
        if (queryClient != null) {
            try {
                queryClient.getAuthenticationManager().logout();
            } catch (Exception e) {
                _log.info("Query client session expired.");
            }
            queryClient.close();
            queryClient = null;
        }
    }
    
    /**
     * Re-login policy given to the query client factory. When a session is not authenticated,
     * login repeats the SAML-token login with the token and key captured at construction.
     * getMaxLoginAttempts reports the retry limit the client was created with;
     * getQueryClientFromLS uses 3.
     */
    private static class ReloginUsingSamlTokenStrategy implements AuthenticationStrategy {
        
        private SamlToken samlToken;
        private PrivateKey privateKey;
        private int maxLoginAttempts;
        
        public ReloginUsingSamlTokenStrategy(SamlToken samlToken, PrivateKey privateKey, int maxLoginAttempts) {
            this.samlToken = samlToken;
            this.privateKey = privateKey;
            this.maxLoginAttempts = maxLoginAttempts;
        }
        
        @Override
        public int getMaxLoginAttempts() {
            return maxLoginAttempts;
        }
        
        @Override
        public void login(Client client) {
            final QueryAuthenticationManager queryAuthenticationManager = client.getAuthenticationManager();
            try {
                _log.info("Session not authenticated, performing login into query service");
                queryAuthenticationManager.loginBySamlToken(samlToken, privateKey);
                return;
            } catch (final ClientException e) {
                // Rethrown unchecked because this override declares no checked exceptions; the
                // original ClientException is kept as the cause.
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * Passes every argument unchanged, in the same order, to getQueryClientFromLS. It returns null
     * whenever that method fails.
     */
    public static Client createClient(String vcFqdn, String vcUser, String vcPassword, String keyStorePath,
            String vcThumbPrint, int rHttpsPort, String pscFqdn, int pscHttpsPort, String pscThumbPrint) {
        // Get Query Client from Lookup Service
        return getQueryClientFromLS(vcFqdn, vcUser, vcPassword, keyStorePath, vcThumbPrint, rHttpsPort, pscFqdn, pscHttpsPort, pscThumbPrint);

    }
    
    /**
     * Roles are matched by exact, case-sensitive name; different names return null. A null
     * privilege array counts as an empty set. Example: source {A, B} and target {B, C} give source
     * "privileges" = "[A]" and target "privileges" = "[C]". Equal sets return null.
     */
    public static ConflictDetails compareRole(Role srcRole, Role destRole) {
        ConflictDetails conflictDetails = null;
        if (!srcRole.getName().equals(destRole.getName()))
            return conflictDetails;
        Set<String> srcPrivSet = Collections.emptySet();
        Set<String> destPrivSet = Collections.emptySet();
        Set<String> srcPrivSetCopy = Collections.emptySet();
        
        if (null != srcRole.getPrivilegeId()) {
            srcPrivSet = new TreeSet<>(Arrays.asList(srcRole.getPrivilegeId()));
            // A second copy is needed because removeAll below empties srcPrivSet of the shared
            // entries before the target side is computed from it.
            srcPrivSetCopy = new TreeSet<>(Arrays.asList(srcRole.getPrivilegeId()));
        }
        if (null != destRole.getPrivilegeId()) {
            destPrivSet = new TreeSet<>(Arrays.asList(destRole.getPrivilegeId()));
        }
        // TreeSet equality compares contents regardless of the original array order. Its sorted
        // toString gives a stable text such as "[A, C]".
        if (!srcPrivSet.equals(destPrivSet)) {
            conflictDetails = new ConflictDetails();
            Map<String, String> diffSrcPrivs = new HashMap<>();
            Map<String, String> diffDestPrivs = new HashMap<>();
            srcPrivSet.removeAll(destPrivSet);
            diffSrcPrivs.put("privileges", srcPrivSet.toString());
            conflictDetails.setSource(diffSrcPrivs);
            destPrivSet.removeAll(srcPrivSetCopy);
            diffDestPrivs.put("privileges", destPrivSet.toString());
            conflictDetails.setTarget(diffDestPrivs);
        }
        return conflictDetails;
    }
    
    /**
     * Categories are matched by case-insensitive name; different names return null. Descriptions
     * are compared case-insensitively, with nulls allowed through StringUtils. Cardinality must be
     * equal, and associable types are compared only by QName local part, ignoring namespaces. Each
     * differing field is recorded under a display key in both maps.
     */
    public static ConflictDetails compareCategories(CategoryInfo srcCategoryInfo, CategoryInfo destCategoryInfo) {
        ConflictDetails conflictDetails = null;
        if (!srcCategoryInfo.getName().equalsIgnoreCase(destCategoryInfo.getName()))
            return conflictDetails;
        Set<String> conflicts = new TreeSet<>();
        if (!StringUtils.equalsIgnoreCase(srcCategoryInfo.getDescription(), destCategoryInfo.getDescription())) {
            conflicts.add("category-description");
        }
        if (!srcCategoryInfo.getCardinality().equals(destCategoryInfo.getCardinality())) {
            conflicts.add("cardinality");
        }
        
        QName[] srcNames = srcCategoryInfo.getAssociableEntityType();
        QName[] destNames = destCategoryInfo.getAssociableEntityType();
        Set<String> srcCatAssociableTypes = new TreeSet<>();
        Set<String> destCatAssociableTypes = new TreeSet<>();
        if (srcNames != null) {
            for (QName name : srcNames) {
                String type = name.getLocalPart();
                srcCatAssociableTypes.add(type);
            }
        }
        if (destNames != null) {
            for (QName name : destNames) {
                String type = name.getLocalPart();
                destCatAssociableTypes.add(type);
            }
        }
        // Only one empty side is a conflict; two empty sides agree. Example: source null and
        // target [VirtualMachine] adds "associable-types", and the report shows "[All]" against
        // "[VirtualMachine]".
        if (srcCatAssociableTypes.size() == 0 || destCatAssociableTypes.size() == 0) {
            if (srcCatAssociableTypes.size() != 0) {
                conflicts.add("associable-types");
            } else if (destCatAssociableTypes.size() != 0) {
                conflicts.add("associable-types");
            }
        } else if (!srcCatAssociableTypes.equals(destCatAssociableTypes)) {
            conflicts.add("associable-types");
        }
        
        // The lowercase conflict tags only choose which fields to report. The map keys written
        // below use different spellings, such as "Category-description" and "Associable Object
        // Types".
        if (!conflicts.isEmpty()) {
            conflictDetails = new ConflictDetails();
            Map<String, String> diffSrc = new HashMap<>();
            Map<String, String> diffDest = new HashMap<>();
            if (conflicts.contains("category-description")) {
                diffSrc.put("Category-description", srcCategoryInfo.getDescription());
                diffDest.put("Category-description", destCategoryInfo.getDescription());
            }
            if (conflicts.contains("cardinality")) {
                diffSrc.put("Cardinality", srcCategoryInfo.getCardinality().name());
                diffDest.put("Cardinality", destCategoryInfo.getCardinality().name());
            }
            if (conflicts.contains("associable-types")) {
                diffSrc.put("Associable Object Types",
                        srcCatAssociableTypes.size() == 0 ? "[All]" : srcCatAssociableTypes.toString());
                diffDest.put("Associable Object Types",
                        destCatAssociableTypes.size() == 0 ? "[All]" : destCatAssociableTypes.toString());
            }
            conflictDetails.setSource(diffSrc);
            conflictDetails.setTarget(diffDest);
            
        }
        return conflictDetails;
    }
    
    /**
     * Tags are matched by case-insensitive name; different names return null. Only the description
     * is checked, case-insensitively and with nulls allowed. A difference is reported under
     * "tag-description" in both maps, otherwise null.
     */
    public static ConflictDetails comapareTags(TagDetails srcTagDetails, TagDetails destTagDetails) {
        
        ConflictDetails conflictDetails = null;
        Set<String> conflicts = new TreeSet<>();
        if (!srcTagDetails.getTagInfo().getName().equalsIgnoreCase(destTagDetails.getTagInfo().getName())) {
            return conflictDetails;
        }
        if (!StringUtils.equalsIgnoreCase(srcTagDetails.getTagInfo().getDescription(), destTagDetails.getTagInfo().getDescription()))
            conflicts.add("tag-description");
        
        if (!conflicts.isEmpty()) {
            conflictDetails = new ConflictDetails();
            Map<String, String> diffSrc = new HashMap<>();
            Map<String, String> diffDest = new HashMap<>();
            if (conflicts.contains("tag-description")) {
                diffSrc.put("tag-description", srcTagDetails.getTagInfo().getDescription());
                diffDest.put("tag-description", destTagDetails.getTagInfo().getDescription());
            }
            conflictDetails.setSource(diffSrc);
            conflictDetails.setTarget(diffDest);
            
        }
        return conflictDetails;
        
    }
    
    public static void writeDataToFile(String filename, JSONFileFormat jsonFile, String exportFolder) {
        
        File file = new File(exportFolder);
        // The result of mkdirs is not checked. If the folder still cannot be created, the write
        // below fails with an IOException.
        file.mkdirs();
        
        try {
            ObjectMapper mapper = new ObjectMapper();
            String exportFile = exportFolder + File.separator + filename + ".json";
            // Writes indented JSON to <exportFolder>/<filename>.json; for example ("roles", data,
            // "/tmp/out") writes /tmp/out/roles.json. Any existing file of that name is
            // overwritten.
            mapper.writerWithDefaultPrettyPrinter().writeValue(new File(exportFile), jsonFile);
            _log.info("Data written sucessfully to file : " + exportFile);
        } catch (IOException e) {
            _log.error("IO error occurred while writing to file." + e.getLocalizedMessage());
            // The error is logged and then rethrown unchecked, so callers see write failures
            // without a throws clause.
            throw new UncheckedIOException(e);
        }
    }
    
    public static void writeDataToFile(String filename, JSONFileConflictsFormat jsonFile, String exportFolder) {
        File file = new File(exportFolder);
        file.mkdirs();
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Unlike the other overload, objects with no serializable properties are written as {}
            // instead of aborting the whole write.
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            String exportFile = exportFolder + File.separator + filename + ".json";
            mapper.writerWithDefaultPrettyPrinter().writeValue(new File(exportFile), jsonFile);
            _log.info("Data written sucessfully to file : " + exportFile);
        } catch (IOException e) {
            _log.error("IO error occurred while writing to file." + e.getLocalizedMessage());
            throw new UncheckedIOException(e);
        }
    }
    
    /**
     * Throws FileNotFoundException when the path is missing or is a directory. Once the file
     * exists, parse and read errors are only logged, and the fileFormat passed in is returned
     * unchanged, so the argument acts as the fallback value.
     */
    public static JSONFileFormat<?> readFromFile(String filename, JSONFileFormat<?> fileFormat)
            throws FileNotFoundException {
        
        File f = new File(filename);
        // Check if the specified file 
        // exists or not 
        if (f.exists() && !f.isDirectory()) {
            
            try {
                ObjectMapper mapper = new ObjectMapper();
                fileFormat = mapper.readValue(new File(filename), JSONFileFormat.class);
            } catch (JsonMappingException e) {
                _log.error("JsonMappingException occurred while reading from file." + e.getLocalizedMessage());
            } catch (IOException e) {
                _log.error("IOException occurred while reading from file." + e.getLocalizedMessage());
            } catch (Exception e) {
                _log.error("Exception occurred while reading from file." + e.getLocalizedMessage());
            }
            
            return fileFormat;
        } else {
            throw new FileNotFoundException();
        }
    }
    
    /**
     * Same contract as the other overload, for conflict files: a missing path throws, while read
     * failures return the fileFormat argument unchanged. On success the parsed content is also
     * logged at debug level.
     */
    public static JSONFileConflictsFormat readFromFile(String filename, JSONFileConflictsFormat fileFormat)
            throws FileNotFoundException {
        
        File f = new File(filename);
        // Check if the specified file 
        // exists or not 
        if (f.exists() && !f.isDirectory()) {
            
            try {
                ObjectMapper mapper = new ObjectMapper();
                fileFormat = mapper.readValue(new File(filename), JSONFileConflictsFormat.class);
                _log.debug("** " + filename + " - Contents Start **");
                _log.debug(fileFormat);
                _log.debug("** " + filename + " - Contents End **");
            } catch (JsonMappingException e) {
                _log.error("JsonMappingException occurred while reading from file." + e.getLocalizedMessage());
            } catch (IOException e) {
                _log.error("IOException occurred while reading from file." + e.getLocalizedMessage());
            } catch (Exception e) {
                _log.error("Exception occurred while reading from file." + e.getLocalizedMessage());
            }
            
            return fileFormat;
        } else {
            throw new FileNotFoundException();
        }
    }
    
    /**
     * The stub call is asynchronous. The BlockingFuture makes get() wait for the reply, and a
     * remote failure surfaces as an exception from get().
     */
    public static CategoryInfo getCategoryInfo(Category category) throws Exception {
        
        Future<CategoryInfo> f = new BlockingFuture<CategoryInfo>();
        category.getInfo(f);
        return f.get();
    }
    
    /**
     * Fetches the info of each category reference one at a time. It fills catIdMap by reference
     * and catNameMap by exact name, so a later category with the same name replaces an earlier one
     * in catNameMap. The first failure aborts with IllegalStateException and leaves both maps
     * partly filled.
     */
    public static void populateCategoriesIDMap(Client queryClient, List<ManagedObjectReference> moRefs,
            Map<ManagedObjectReference, CategoryInfo> catIdMap, Map<String, CategoryInfo> catNameMap) {
        if (!moRefs.isEmpty()) {
            for (ManagedObjectReference item : moRefs) {
                Category category = queryClient.getVmomiClient().createStub(Category.class, item);
                CategoryInfo ci = null;
                try {
                    ci = ExportImportUtils.getCategoryInfo(category);
                    catIdMap.put(item, ci);
                    catNameMap.put(ci.getName(), ci);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
    
    /**
     * Like populateCategoriesIDMap, but categoryMap keeps the remote Category stub by name instead
     * of the info by reference. The same overwrite and abort rules apply.
     */
    public static void populateCategoriesMap(Client queryClient, List<ManagedObjectReference> moRefs,
            Map<String, Category> categoryMap, Map<String, CategoryInfo> catNameMap) {
        if (!moRefs.isEmpty()) {
            for (ManagedObjectReference item : moRefs) {
                Category category = queryClient.getVmomiClient().createStub(Category.class, item);
                CategoryInfo ci = null;
                try {
                    ci = ExportImportUtils.getCategoryInfo(category);
                    categoryMap.put(ci.getName(), category);
                    catNameMap.put(ci.getName(), ci);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
    
    /**
     * Blocks until the tag manager lists all category references. A null reply becomes an empty
     * list. Interruption restores the thread's interrupt flag before failing, and both failure
     * kinds are rethrown as IllegalStateException.
     */
    public static List<ManagedObjectReference> getTagCategoryMorefs(Client queryClient) {
        TagManager tagManager = queryClient.getTagManager();
        Future<ManagedObjectReference[]> future = new BlockingFuture<>();
        tagManager.enumerateCategories(null, future);
        try {
            ManagedObjectReference[] moRefs = future.get();
            if (moRefs != null)
                return Arrays.asList(moRefs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
        return Collections.emptyList();
    }
    
    /**
     * Accepts SKIP, COPY or MERGE in any letter case. Null or any other text is rejected.
     */
    public static boolean isValidResolution(String resolution) {
        if (resolution != null
                && (resolution.equalsIgnoreCase("SKIP") || resolution.equalsIgnoreCase("COPY")
                        || resolution.equalsIgnoreCase("MERGE"))) {
                    return true;
                } else
                    return false;
    }
    
    /**
     * Unlike getTagCategoryMorefs, a null client, a null reply and a failure all return an empty
     * list. Callers therefore cannot tell a failure from having no tags.
     */
    public static List<ManagedObjectReference> getTagMorefs(Client queryClient) {
        if(queryClient!=null){
        TagManager tagManager = queryClient.getTagManager();
        Future<ManagedObjectReference[]> future = new BlockingFuture<>();
        tagManager.enumerateTags(null, future);
        try {
            ManagedObjectReference[] moRefs = future.get();
            if (moRefs != null)
                return Arrays.asList(moRefs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        }else{
            _log.error("QueryClient is null. Returning empty Tag list");
        }
        return Collections.emptyList();
    }
    
    /**
     * A null or empty path falls back to getVCDBConfigPath. The file must provide driver, url,
     * username and password properties. The caller owns the returned connection and must close it.
     */
    public static Connection getKVConnection(String vcdbPropertiesPath) throws SQLException, Exception {
        Properties prop = new Properties();
        InputStream input = null;
        Connection connection = null;
        
        if (vcdbPropertiesPath == null || vcdbPropertiesPath.isEmpty()) 
        	vcdbPropertiesPath = getVCDBConfigPath();
        
        try {
            input = new FileInputStream(vcdbPropertiesPath);
            prop.load(input);
            // Loading the driver class by name before connecting lets DriverManager find it.
            Class.forName(prop.getProperty("driver"));
        } catch (FileNotFoundException e) {
            _log.error("VDCB properties file missing, cannot connect to VCDB!!");
            throw e;
        } catch (IOException e) {
            _log.error("IO exception while reading VCDB properties, cannot connect to VCDB!!");
            throw e;
        } catch (ClassNotFoundException e) {
            _log.error("Driver not found on classpath, cannot connect to VCDB!!");
            throw e;
        } finally {
            // Closes the properties stream whether loading succeeded or threw.
            if (input != null) {
                input.close();
            }
        }
        
        try {
            connection = DriverManager.getConnection(prop.getProperty("url"), prop.getProperty("username"),
                    prop.getProperty("password"));
            
        } catch (SQLException e) {
            _log.error("JDBC connection to VCDB failed!!!" + e.getLocalizedMessage());
            throw e;
        }
        
        return connection;

    }
    
    /**
     * On Windows the path is built from the VMWARE_CFG_DIR environment variable; elsewhere the
     * vcdb.properties system property can override the default /etc/vmware-vpx/vcdb.properties.
     * Either way, the method throws if no file exists at the resulting path.
     */
    public static String getVCDBConfigPath() throws Exception {
        String path = null;
        if (isWindows()) 
            path = System.getenv("VMWARE_CFG_DIR") + "\\vmware-vpx\\vcdb.properties";
        else
            path = System.getProperty("vcdb.properties", "/etc/vmware-vpx/vcdb.properties");
        if (path != null) {
            File file_temp = new File(path);
            if (!file_temp.exists()) {
                throw new Exception("VCDB properties file is not present, cannot import.");
            }
        }
        return path;
    }
    
    public static boolean isWindows() {
        String OS = System.getProperty("os.name");
        // Matches any os.name containing "windows" in any letter case, such as "Windows Server
        // 2019".
        if (OS.toLowerCase().contains("windows"))
            return true;
        else
            return false;
    }
    
    // Without a thumbprint no verifier is set, so the server must chain to the JVM's trust store.
    public static ThumbprintVerifier getThumbPrintVerifier(String thumbPrint) {
        String[] thumbPrints;
        if (thumbPrint != null) {
            thumbPrints = new String[] { thumbPrint };
            _log.debug("Using thumbprint - "+thumbPrint);
            // The verifier accepts only a server whose certificate matches this single thumbprint.
            return ThumbprintVerifier.Factory.createAllowKnownThumbprintVerifier(thumbPrints);
        } else
            return null;
    }
    
    public static Client getQueryClientFromLS(String hostName, String vcUser, String vcPassword, String keyStorePath,
            String vcThumbPrint, int rHttpsPort, String pscFqdn, int pscHttpsPort, String pscThumbPrint) {
        URI lsURI = null;
        com.vmware.vim.vmomi.client.Client lsClient = null;
        _log.info("Creating Query Client for VC- " + hostName);
        try {
            _log.debug("Using LS to get Query CLient");
            // form the Lookup Service URI on the PSC
            lsURI = getURI("https", pscFqdn, pscHttpsPort, "/lookupservice/sdk");
            
            // get LS stub
            lsClient = LookupUtil.createVmomiClient(lsURI, null, ExportImportUtils.getThumbPrintVerifier(pscThumbPrint),
                    false);
            if (lsClient == null) {
                _log.debug("Cannot create LS Client");
                return null;
            }
            
            // get a service registration stub
            ServiceRegistration serviceRegistration = LookupUtil.createStub(lsClient, ServiceRegistration.class,
                    "ServiceRegistration");
            
            // Get all SSO services
            ServiceRegistration.Filter filter = new ServiceRegistration.Filter();
            filter.setServiceType(ServiceTypes.SSO);
            // Only the first SSO registration is used. An empty result throws when indexed, and
            // the generic catch below turns that into a null return.
            ServiceRegistration.Info[] infos = serviceRegistration.list(filter);
            
            // each element of services is a Service Registration Information for
            // a no of services. just take services[0];
            ServiceRegistration.Info info = infos[0];
            if (info == null) {
                _log.debug("Null service reigistration");
                return null;
            }
            ServiceRegistration.Endpoint[] endpoints = info.getServiceEndpoints();
            if (endpoints == null || endpoints.length == 0) {
                _log.debug("Incorrect SSO registration found. Can not proceed.");
                return null;
            }
            // Get all end points
            for (ServiceRegistration.Endpoint endpoint : endpoints) {
                // Endpoints of other types are skipped. If no STS endpoint appears, STS_URL and
                // stsEndpointCert keep whatever an earlier call stored.
                if (endpoint.getEndpointType().getType().equals(Constants.SSO_ADMIN_ENDPOINT_TYPE)) {
                    SSO_ADMIN_URI = endpoint.getUrl();
                    _log.info("SSO admin sdk endpoint url " + endpoint.getUrl().toString());
                } else if (endpoint.getEndpointType().getType().equals(Constants.SSO_ENDPOINT_TYPE)) {
                    // Only the first SSL trust entry of the STS endpoint is kept for certificate
                    // checks.
                    stsEndpointCert = endpoint.getSslTrust()[0];
                    try {
                        _log.info("STS endpoint url " + endpoint.getUrl().toString());
                        STS_URL = new URL(endpoint.getUrl().toString());
                    } catch (final MalformedURLException e) {
                        _log.info("Unable to retrieve STS url from the Lookup Service" + e.getMessage());
                        return null;
                    }
                }
            }
            
            URI querySvcURL = null;
            // Must stay after the endpoint loop, because getBearerToken reads the static STS
            // fields that the loop has just set.
            SamlToken bearerToken = ExportImportUtils.getBearerToken(vcUser, vcPassword);
            if (bearerToken == null) {
                _log.debug("Cannot obtain SAML token for User:" + vcUser);
                // Authentication failed
                return null;
            }
            _log.debug("SamlToken obtained for User:" + vcUser);
            querySvcURL = getURI("https", hostName, rHttpsPort, "/invsvc");
            
            // initialize defaults
            final HttpConfiguration httpConfig = HttpConfiguration.Factory.newInstance();
            // A null vcThumbPrint leaves no verifier in place, so the query service certificate
            // must then chain to the JVM trust store.
            httpConfig.setThumbprintVerifier(ExportImportUtils.getThumbPrintVerifier(vcThumbPrint));
            
            final ClientFactory clientFactory = new ClientFactoryImpl();
            AuthenticationData authData = null;
            // No authentication data is given at creation; the explicit login below authenticates
            // the session. The strategy repeats the same token login up to 3 times when the
            // session needs it, with a null key because the token is a bearer token.
            final Client queryClient = clientFactory.createClient(querySvcURL, httpConfig, authData,
                    new ReloginUsingSamlTokenStrategy(bearerToken, null, 3));
            
            if (queryClient != null) {
                final QueryAuthenticationManager authenticationManager = queryClient.getAuthenticationManager();
                try {
                    authenticationManager.loginBySamlToken(bearerToken, null);
                } catch (Exception e) {
                    // Closing before rethrowing keeps a client with a failed login from being left
                    // open. The rethrown exception reaches the generic catch below and ends as a
                    // null return.
                    queryClient.close();
                    throw e;
                }
                _log.info("Query Client created for VC - "+ hostName); 
            }
            return queryClient;

        } catch (URISyntaxException e) {
            _log.error("Cannot create LS Client/QueryClient, URISyntaxException- " + e.getLocalizedMessage());
        } catch (Exception e) {
            _log.error("Exception while creating Query Client. Message: " + e.getLocalizedMessage());
        } finally {
            // Runs on the early null returns too, so the lookup service client is always shut down
            // once it has been created.
            if (lsClient != null) {
                lsClient.shutdown();
            }
        }
        return null;
        
    }
    
}
