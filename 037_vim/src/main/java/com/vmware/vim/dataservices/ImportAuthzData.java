/*
 * Imports authorization data, meaning privileges and roles exported as JSON files into a folder,
 * into the authorization service reached through one query client, then rewrites role IDs in the
 * VPX_ACCESS table wherever an imported role ended up with a different ID. For an embedded setup
 * it also grants global permissions to solution users. main parses the options into static fields,
 * creates the shared client and then calls importPrivileges, importRoles and
 * updateRoleAssociations in that order, logging out in every case. The static fields, above all
 * updatedRoleIdMap, carry state between these steps: importRoles fills the map and
 * updateRoleAssociations consumes it. Name conflicts between roles are settled one role at a time
 * by MERGE, COPY or SKIP, read from a conflicts file.
 */
package com.vmware.vim.dataservices;

import com.vmware.cis.core.util.AclConstants;
import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.AccessControlImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.PrincipalImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.PrivilegeImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.RoleImpl;
import com.vmware.vim.dataservices.model.ConflictDetails;
import com.vmware.vim.dataservices.model.JSONFileConflictsFormat;
import com.vmware.vim.dataservices.model.JSONFileFormat;
import com.vmware.vim.query.client.Client;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 * All members are static except addGolbalPermissions, so the import steps share state through the
 * static fields below rather than through instances.
 */
public class ImportAuthzData {

    private static final Log _log = LogFactory
            .getLog(ImportAuthzData.class);

    /**
     * Assigned once in main before any import step runs; every server call in the import methods
     * goes through it, so those methods need main to have set it first.
     */
    public static Client sourceServiceClient;

    /**
     * These five are copied from the required options in main; EXPORT_FOLDER is the directory
     * under which the JSON file names are built.
     */
    public static String SOURCE_VC_FQDN;
    public static String SOURCE_VC_USER;
    public static String SOURCE_VC_PWD;
    public static String EXPORT_FOLDER;
    public static String KEYSTORE_PATH;

    /**
     * Resolution used for a conflicting role that has no resolution of its own. It starts as COPY
     * and is replaced by the validated global value from the conflicts file when that file is
     * read.
     */
    public static String DEFAULT_ROLE_RESTYPE = "COPY";

    // Map to store old/new RoleIds for the duplicate roles
    public static Map<Long, Long> updatedRoleIdMap = new HashMap<Long, Long>();

    /**
     * Prints usage text listing every registered option. main calls it before returning on any
     * argument error.
     */
    private static void printHelp(final Options options) {
        final HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(
                "java -Xms256m -Xmx512m " +
                "-cp \"inventory-dataservices.jar\"" +
                " com.vmware.vim.dataservices.ImportAuthzData", options);
    }

    /**
     * Validates arguments, builds the client, runs the import steps and always logs out. Missing
     * or unrecognized arguments print help and return without throwing. A failed client or a
     * failed import step throws.
     */
    public static void main(final String[] args) throws Exception {

        final Options options = new Options();

        options.addOption("sourcevc", true, "Source VC FQDN");
        options.addOption("sourcevcpwd", true,
                "Password to loging to Source VC");
        options.addOption("sourcevcuser", true,
                "User with Admin privileges for Source VC");
        options.addOption("exportpath", true,
                "Path where the exported data is stored");
        options.addOption("keystore", true,
                "please specify the absolute filename of JKS file");

        options.addOption("sourcevcthumbprint", true, "Thumbprint of the "
                + "Source VC, passing empty will TrustFirstKeystoreThumbprint");
        options.addOption("sourcerhttps", true,
                "'rhttpsport' configured for source VC. Default port = 443");

        options.addOption("sourcepsc", true, "Source PSC FQDN");
        options.addOption("sourcepscthumbprint", true, "Thumbprint of the "
                + "Source PSC, passing empty will TrustFirstKeystoreThumbprint");
        options.addOption("sourcepscrhttps", true,
                "'rhttpsport' configured for Source PSC. Default port = 443");

        options.addOption("machineID", true,  "Source VC Machine ID");
        options.addOption("domain", true, "SSO Domain of the VC");


        CommandLineParser parser = new BasicParser();
        CommandLine cmd = null;
        try {
            cmd = parser.parse(options, args);
            // These six options are required; the thumbprint, port, machineID and domain options
            // are optional or only conditionally required.
            if (!cmd.hasOption("sourcevc") || !cmd.hasOption("sourcevcuser")
                    || !cmd.hasOption("sourcevcpwd") ||
                    !cmd.hasOption("exportpath") || !cmd.hasOption("keystore")
                    || !cmd.hasOption("sourcepsc")) {

                _log.info("One or more arguments is invalid. Please check.");
                printHelp(options);
                return;
            }

        } catch(UnrecognizedOptionException e) {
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

        // Get rest of the optional arguments. If not set, use default value.
        String SRC_VC_THUMBPRINT = null;
        // An absent thumbprint stays null and is passed to createClient as null.
        if (cmd.hasOption("sourcevcthumbprint")) {
            SRC_VC_THUMBPRINT = cmd.getOptionValue("sourcevcthumbprint");
        }
        // A non-numeric value such as "abc" makes parseInt throw, and the port stays 443 with a
        // warning instead of aborting.
        int SRC_CM_PORT = 443;
        if (cmd.hasOption("sourcerhttps")) {
            try {
                SRC_CM_PORT = Integer.parseInt(cmd.getOptionValue
                        ("sourcerhttps"));
            } catch (NumberFormatException e) {
                _log.warn("Reverse proxy port: " +
                        cmd.getOptionValue("sourcerhttps") +
                    " is invalid. Using default port 443.");
            }
        }

        String SRC_PSC_FQDN = cmd.getOptionValue("sourcepsc");
        String SRC_PSC_THUMBPRINT = null;
        if (cmd.hasOption("sourcepscthumbprint")) {
            SRC_PSC_THUMBPRINT = cmd.getOptionValue("sourcepscthumbprint");
        }
        // The PSC port follows the same fallback rule as the VC port.
        int SRC_PSC_PORT = 443;
        if (cmd.hasOption("sourcepscrhttps")) {
            try {
                SRC_PSC_PORT = Integer.parseInt(cmd.getOptionValue
                        ("sourcepscrhttps"));
            } catch (NumberFormatException e) {
                _log.warn("Reverse proxy port: " +
                        cmd.getOptionValue("sourcepscrhttps") +
                    " is invalid. Using default port 443.");
            }
        }

        String domain = null;
        String vcMachineID = null;
        boolean embeddedVC = false;
        // The setup counts as embedded when the PSC and VC names are equal ignoring case; only
        // then are domain and machineID required and global permissions added.
        if (SRC_PSC_FQDN.equalsIgnoreCase(SOURCE_VC_FQDN)) {

            embeddedVC = true;
            // Machine ID and Domain is needed for Embedded VC repoint
            if (!cmd.hasOption("domain") || !cmd.hasOption("machineID")) {
                _log.warn("ERROR: Embedded domain repoint requires 'domain'" +
                        " and 'machineID' parameters. Please Check");
                printHelp(options);
                return;
            }
            domain = cmd.getOptionValue("domain");
            vcMachineID = cmd.getOptionValue("machineID");
        }

        _log.info("**************************************");
        _log.info("*** Start - Importing Authz data ***");
        _log.info("**************************************");

        // Create a connection to the specified VC's inventory service endpoint
        sourceServiceClient = ExportImportUtils.createClient(SOURCE_VC_FQDN,
                SOURCE_VC_USER, SOURCE_VC_PWD, KEYSTORE_PATH,
                SRC_VC_THUMBPRINT, SRC_CM_PORT, SRC_PSC_FQDN, SRC_PSC_PORT,
                SRC_PSC_THUMBPRINT);

        // createClient signals failure with null, and nothing can be imported without a client, so
        // the run stops here.
        if (sourceServiceClient == null) {
            _log.error("QueryClient creation failed for VC: " +
                SOURCE_VC_FQDN + ". Please check the logs. " +
                        "Check the health of source VC.");
            throw new Exception("QueryClient creation failed for VC:" +
                SOURCE_VC_FQDN + ". Check 'domain_data_export.log'");
        }

        _log.info("Successfully created Client for VC-" + SOURCE_VC_FQDN);

        // An instance exists only because addGolbalPermissions is an instance method; it holds no
        // state of its own.
        ImportAuthzData importAuthz = new ImportAuthzData();
        // updateRoleAssociations must run after importRoles, because it reads the old-to-new role
        // IDs that importRoles records in updatedRoleIdMap.
        try {
            // Import all Privileges
            importPrivileges();

            // Import all Roles
            importRoles();

            // Update Access table- VPX_ACCESS with new Role ID
            updateRoleAssociations();

            if (embeddedVC) {
                importAuthz.addGolbalPermissions(vcMachineID, domain);
            }
        } catch (Exception e) {
            _log.error(" Failed to import Authz Data. Msg:" + e.getLocalizedMessage());
            throw new Exception("Exception while importing Authz Data." +
                    "Check 'domain_data_export.log'");
        }

        finally {
            // Do logout and free up resources
            ExportImportUtils.logout(sourceServiceClient);
        }

        _log.info("*** Done Importing Authz data ***");
    }

    /**
     * The long is autoboxed to Long for the set lookup. main's role import uses this to drop
     * built-in roles when the export file is read.
     */
    public static boolean isBuiltInRole(final long roleId) {
        return AclConstants.BUILT_IN_ROLES_SET.contains(roleId);
    }

    /**
     * Adds to the server every privilege from All_Privileges.json whose ID the server does not
     * already have. Privileges already present are left unchanged.
     */
    public static void importPrivileges() {

        // Full Path of the JSON file
        final String allPrivileges = EXPORT_FOLDER + File.separator +
                    "All_Privileges" + ".json";

        final String conflictPrivFilename = EXPORT_FOLDER + File.separator +
                "Conflict_Privileges" + ".json";

        // A missing file yields an empty map, so nothing is added and the run continues.
        Map<String, Privilege> sourcePrivilegesMap =
                readPrivilegesFromFile(allPrivileges);

        _log.info("*** All Privileges are read successfully "
                + "from export files ***");

        ExportAuthzData exportAuthzData = new ExportAuthzData();
        // setPrivileges compares the key sets of both maps, so this map must be keyed the same way
        // as the file map, by privilege ID.
        Map<String, Privilege> existingPrivilegesMap =
                exportAuthzData.getPrivileges(sourceServiceClient);

        _log.info("*** All Privileges are read successfully from the "
                + "destination service client ***");

        setPrivileges(sourceServiceClient, sourcePrivilegesMap,
                existingPrivilegesMap);

        _log.info(" All Privileges are successfully imported to: "
                + SOURCE_VC_FQDN);
    }

    /**
     * Each element of the file's action list is expected to be a LinkedHashMap produced by the
     * JSON reader, not a Privilege. Its known keys are copied one by one into a PrivilegeImpl and
     * unknown keys are ignored. The result is keyed by ID, so a later entry with the same ID
     * replaces an earlier one.
     */
    public static Map<String, Privilege> readPrivilegesFromFile
        (final String filename) {

        // Read all privileges from those JSON files

        Map<String, Privilege> privMap = new HashMap<String, Privilege>();
        JSONFileFormat<Privilege> privFileFormat =
                new JSONFileFormat<Privilege>();

        try {

            privFileFormat = (JSONFileFormat<Privilege>)
                    ExportImportUtils.readFromFile(filename, privFileFormat);

        } catch (FileNotFoundException e) {

            // A missing export file is logged and an empty map is returned instead of failing the
            // import.
            _log.error(filename + " does not exist. " +
                    "Please check if export was successful.");
            return privMap;
        }

        final List<Privilege> privList = privFileFormat.getActions();

        for (int i = 0; i < privList.size(); i++) {

            @SuppressWarnings("unchecked")
            HashMap<String, Object> eachPriv =
            (LinkedHashMap<String, Object>) privList.get(i);

            PrivilegeImpl singlePriv = new PrivilegeImpl();

            for (Map.Entry<String, Object> privObj : eachPriv.entrySet()) {
                if(privObj != null) {

                    String value = privObj.getKey();

                    if (value.equals("id")) {

                        singlePriv.setId((String)privObj.getValue());

                    } else if(value.equals("description")) {

                        singlePriv.setDescription((String)privObj.getValue());

                    } else if(value.equals("group")) {

                        singlePriv.setGroup((String)privObj.getValue());

                    } else if(value.equals("version")) {

                        // The JSON reader gives the number as an Integer; it is cast and then
                        // boxed as a Long for the setter.
                        singlePriv.setVersion(new Long (((Integer)privObj
                                .getValue()).intValue()));

                    } else if(value.equals("isOnParent")) {

                        singlePriv.setIsOnParent(((Boolean)privObj.getValue())
                                .booleanValue());
                    }
                }
            }

            // An entry without an "id" key is stored under a null key, which HashMap permits.
            privMap.put(singlePriv.getId(),singlePriv);
        }

         return privMap;
    }

    /**
     * keySet() is a live view, so removeAll also deletes from sourcePrivilegesMap the entries
     * whose IDs already exist; the caller's map keeps only new privileges afterwards. Each add
     * blocks on its future. A failure is logged and the loop goes on with the next privilege.
     */
    public static void setPrivileges(final Client queryClient,
            final Map<String, Privilege> sourcePrivilegesMap,
            final Map<String, Privilege> existingPrivilegesMap) {

        Set<String> keySet = sourcePrivilegesMap.keySet();
        keySet.removeAll(existingPrivilegesMap.keySet());

        for (String eachkey : keySet) {

             Privilege  singlePriv = sourcePrivilegesMap.get(eachkey);
             Future<Privilege> future = new BlockingFuture<Privilege>();
             queryClient.getAuthorizationService().addOrUpdatePrivilege(
                     singlePriv.getId(), singlePriv.getDescription(),
                     singlePriv.getGroup(), singlePriv.getIsOnParent(),
                     future);

             try {
                    Privilege newPriv = future.get();
                    _log.debug("Privilege Succesfully added: "
                            + newPriv.getId());
                }
                catch (InterruptedException e) {
                    _log.error("Failed to import the Privilege: "
                        + singlePriv.getId() + e.getLocalizedMessage());
                }
                catch (ExecutionException e) {
                    _log.error("Failed to import the Privilege: "
                        + singlePriv.getId() + e.getLocalizedMessage());
                }
        }
    }

    /**
     * For each non-built-in role in All_Roles.json, one of three cases applies. If the name
     * already exists on the server, the conflict handler decides. If the name and the ID are both
     * free, the role is created with its own ID. If the name is free but the ID is taken, the
     * server assigns a new ID and the change is recorded, for example 5 becomes 12 when ID 5
     * belongs to another name.
     */
    public static void importRoles() throws Exception {

        // Full Path of the file- All_Roles.json
        final String allRoles = EXPORT_FOLDER + File.separator +
                    "All_Roles" + ".json";

        final String conflictRoles = EXPORT_FOLDER + File.separator +
                "Conflict_Roles" + ".json";

        Map<Long, Role> sourceRolesMap =
                readRolesFromFile(allRoles);

        _log.info("*** All Roles are read successfully from export file ***");

        // Role name to resolution string, taken from Conflict_Roles.json. Reading it also sets
        // DEFAULT_ROLE_RESTYPE, so it must happen before any conflict is handled.
        Map<String, String> conflictRoleMap =
                readConflictRolesFromFile(conflictRoles);

        _log.info("*** All Roles are read successfully from"
                + " Roles conflict file ***");

        ExportAuthzData exportAuthzData = new ExportAuthzData();
        List<Role> existingRoleList = new ArrayList<Role>
        (exportAuthzData.getRoles(sourceServiceClient));

        // Map needed for updating role associations
        Map<String, Role> existingRoleNameMap = exportAuthzData.
                getRolesNameMap(existingRoleList);

        // Kept up to date with server-assigned IDs during the loop, so a later source role whose
        // ID equals one of them takes the new-ID branch.
        Map<Long, Role> existingRoleIDMap = ExportAuthzData.
                getRolesIDMap(existingRoleList);

        for (Map.Entry<Long, Role> eachRole : sourceRolesMap.entrySet()) {
            Role sourceRole = eachRole.getValue();

            // if Role name is present on destination VC
            if (existingRoleNameMap.containsKey(sourceRole.getName())) {

                handleRoleNameConflict(sourceRole, existingRoleNameMap,
                        existingRoleIDMap, conflictRoleMap);

            } else {

                // Role ID is free on the destination, create the role with it
                if (!existingRoleIDMap.containsKey(sourceRole.getId())) {

                    // No entry goes into updatedRoleIdMap here, because the role keeps its source
                    // ID and access rows that use that ID need no rewrite.
                    createRolewithId(sourceServiceClient, sourceRole);

                } else {

                    //Role Name is unique, but Role ID is not.
                    //hence ask authz evdatix to assign a new Role ID.
                    Role newRoleResponse =
                        setRoles(sourceServiceClient, sourceRole);

                    // A null response means creation failed and was only logged; no mapping is
                    // recorded, so access rows keep the old ID.
                    if (newRoleResponse != null) {
                        updatedRoleIdMap.put(sourceRole.getId(),
                            newRoleResponse.getId());
                        existingRoleIDMap.put(newRoleResponse.getId(),
                                newRoleResponse);
                    }
                }
            }
        }

        _log.info(" All Roles are successfully imported to: " +
                SOURCE_VC_FQDN);

    }

    /**
     * Parses All_Roles.json through getRoleObject, drops built-in roles by ID and keys the rest by
     * role ID. A missing file gives an empty map, so no roles are imported.
     */
    public static Map<Long, Role> readRolesFromFile(final String filename) {

        // read all roles from those JSON files

        Map<Long, Role> roleMap = new HashMap<Long, Role>();
        JSONFileFormat<Role> roleFileFormat = new JSONFileFormat<Role>();

        try {

            roleFileFormat = (JSONFileFormat<Role>)
                ExportImportUtils.readFromFile(filename, roleFileFormat);

        } catch (FileNotFoundException e) {

            _log.error(filename + " does not exist. " +
                    "Please check if export was successful.");
            return roleMap;
        }


        final List<Role> roleList = roleFileFormat.getActions();

        for (int i = 0; i < roleList.size(); i++) {

            @SuppressWarnings("unchecked")
            final HashMap<String, Object> eachRole =
            (LinkedHashMap<String, Object>) roleList.get(i);

            // getRoleObject always returns a new object, so every element produces a role.
            RoleImpl singleRole = getRoleObject(eachRole);

            // Skip the default Roles
            if(singleRole != null &&!isBuiltInRole(singleRole.getId())) {

                roleMap.put(singleRole.getId(), singleRole);

            } else {

                _log.debug("Skipping default role : " + singleRole.getName());
            }
        }

        return roleMap;
    }

    /**
     * Sends the whole role, including its merged privilege array, to the server and waits for the
     * result. Unlike the other role calls it rethrows failures, so a failed MERGE aborts the whole
     * import.
     */
    public static void updateRoles(final Client queryClient,
            final Role updatedRole) throws InterruptedException,
            ExecutionException {

        final Long roleID = new Long(updatedRole.getId());

        if (roleID != null) {

            Future<Role> future = new BlockingFuture<Role>();
            queryClient.getAuthorizationService().updateRole(updatedRole,
                    future);

            try {
                final Role resRole = future.get();
                _log.debug("Role Succesfully updated: " + resRole.getId());

            } catch (InterruptedException e) {
                _log.error("Failed to update the Role: " + updatedRole.getId()
                        + e.getLocalizedMessage());
                throw e;
            }
            catch (ExecutionException e) {
                _log.error("Failed to update the Role: " + updatedRole.getId()
                    + e.getLocalizedMessage());
                throw e;
            }
        }
    }

    /**
     * Creates a role without giving an ID, so the server picks one. It returns the server's role,
     * whose ID callers record as the replacement, or null if the call failed, with the failure
     * only logged.
     */
    public static Role setRoles(final Client queryClient,
            final Role newRole) {

        Role resRole = null;

        Future<Role> future = new BlockingFuture<Role>();

        queryClient.getAuthorizationService().addRole(newRole.getName(),
            newRole.getDescription(), newRole.getPrivilegeId(), future);

        try {
            //Get new role ID assigned from Authz evdatix
            resRole = future.get();
            _log.debug("New Role: " + resRole.getName() +
                ", Succesfully created with RoleID: " + resRole.getId());
             return resRole;
        }
        catch (InterruptedException e) {
            _log.error("Failed to create the Role: " + newRole.getId()
                    + e.getLocalizedMessage());
        }
        catch (ExecutionException e) {
            _log.error("Failed to create the Role: " + newRole.getId()
                + e.getLocalizedMessage());
        }

        return resRole;
    }

    /**
     * Creates the role through the internal authorization service's addSolutionRole, which takes
     * an explicit ID so the source ID is kept. Failures are logged and not propagated, and no ID
     * mapping is recorded either way.
     */
    public static void createRolewithId
    (final Client queryClient, final Role newRole) {

        final Long roleID = new Long(newRole.getId());
        if (roleID != null) {
            Future<Role> future = new BlockingFuture<Role>();
            queryClient.getAuthorizationServiceInternal().addSolutionRole
            (newRole.getId(), newRole.getName(),
                newRole.getDescription(), newRole.getPrivilegeId(), future);

            try {
                final Role resRole = future.get();
                _log.debug("New Role: " + resRole.getId()
                        + "Succesfully created");

            }
            catch (InterruptedException e) {
                _log.error("Failed to create the Role: " + newRole.getId()
                    + e.getLocalizedMessage());
            }
            catch (ExecutionException e) {
                _log.error("Failed to create the Role: " + newRole.getId()
                    + e.getLocalizedMessage());
            }
        }
    }



    /**
     * Returns role name to raw resolution string. Values are not validated here;
     * handleRoleNameConflict validates them when they are used. An absent file or a null read
     * result returns an empty map and leaves DEFAULT_ROLE_RESTYPE at its current value.
     */
    public static Map<String, String> readConflictRolesFromFile(
            final String filename) {

        //read the role conflicts and their resolutions from the JSON file
        Map<String, String> roleConflictMap = new HashMap<String, String>();

        JSONFileConflictsFormat roleFileFormat = new JSONFileConflictsFormat();

        try {

            roleFileFormat = ExportImportUtils.readFromFile(filename,
                    roleFileFormat);

        } catch (FileNotFoundException e) {
            _log.info(filename + " not present on disk. " +
                    "No conflicts found during pre-checks.");
            return roleConflictMap;
        }

        if (roleFileFormat == null) {
            _log.info(filename + " not present on disk." +
                    " No conflicts found during pre-checks.");
            return roleConflictMap;
        }

        // Read the resolution method set by user
        final String defRoleResType = roleFileFormat.getGlobal() == null ? ""
                : roleFileFormat.getGlobal().getResolution();
        DEFAULT_ROLE_RESTYPE = validateResolutionType(defRoleResType);

        _log.info("Value for default Role resolution type set to: "
                + DEFAULT_ROLE_RESTYPE);

        final Map<String, ConflictDetails> conflictRoleMap =
                roleFileFormat.getActions();

        for (Map.Entry<String, ?> conflictRole :conflictRoleMap.entrySet()) {

            ConflictDetails conflict = new ConflictDetails();
            conflict = (ConflictDetails)conflictRole.getValue();
            // Roles whose resolution is null are left out of the map, so the default resolution
            // applies to them.
            if (conflict.getResolution() != null) {
                String resolution = conflict.getResolution();
                roleConflictMap.put(conflictRole.getKey(), resolution);
            }
        }

        return roleConflictMap;
    }

    /**
     * Copies the known keys of one parsed JSON role into a RoleImpl and ignores the rest. Numeric
     * id and version arrive as Integer and are widened to Long. Tenant text that is not valid URI
     * syntax is logged and the tenant is set to null. An absent or null privilegeId leaves the
     * array at whatever RoleImpl holds by default.
     */
    public static RoleImpl getRoleObject(final HashMap<String, Object> eachRole) {

        RoleImpl singleRole = new RoleImpl();

        for (Map.Entry<String, Object> roleObj : eachRole.entrySet()) {
            if(roleObj != null) {

                String value = roleObj.getKey();

                if (value.equals("id")) {

                    singleRole.setId(new Long (((Integer)roleObj
                            .getValue()).intValue()));

                } else if(value.equals("name")) {

                    singleRole.setName((String)roleObj.getValue());

                } else if(value.equals("description")) {

                    singleRole.setDescription((String)roleObj.getValue());

                } else if(value.equals("tenant")) {

                    URI tenantURI = null;
                    if (roleObj.getValue() != null) {
                        try {
                            tenantURI = new URI((String)roleObj.getValue());
                        } catch (URISyntaxException e) {
                            _log.error("URISyntaxException: " + e
                                    .getLocalizedMessage());
                        }
                    }
                    singleRole.setTenant(tenantURI);

                } else if (value.equals("privilegeId")) {

                    // The JSON reader represents the array as a List, so it is converted to the
                    // String[] that the role setter expects.
                    if (roleObj.getValue() != null) {
                        // Since type is Object, explicitly typecast to List.
                        final List<String> privIdlist = (List<String>)roleObj
                                .getValue();

                        // convert list to Array
                        final String[] privIdArr = privIdlist.toArray
                                (new String[0]);
                        singleRole.setPrivilegeId(privIdArr);
                    }

                } else if(value.equals("version")) {

                    singleRole.setVersion(new Long (((Integer)roleObj
                            .getValue()).intValue()));
                }
            }
        }
        return singleRole;
    }

    /**
     * Returns the union of both roles' privilege IDs with duplicates removed by the set, so order
     * is not kept. For example, existing {A,B} and source {B,C} give A, B and C in some order. A
     * null array on either role throws NullPointerException.
     */
    public static String[] addToPrivList(
            final Role existingRole, final Role sourceRole) {

        final String[] existingPrivIds =  existingRole.getPrivilegeId();
        final String[] sourcePrivIds =  sourceRole.getPrivilegeId();

        // First put all privIds in a set
        final Set<String> set = new HashSet<String>();

        for (int i = 0; i < existingPrivIds.length; i++) {
            set.add(existingPrivIds[i]);
        }

        for (int i = 0; i < sourcePrivIds.length; i++) {
            set.add(sourcePrivIds[i]);
        }

        return set.toArray(new String[set.size()]);
    }

    /**
     * Matches MERGE, SKIP or COPY ignoring case and returns the uppercase form, so "merge" becomes
     * "MERGE". Anything else, including null, is logged and replaced by the current
     * DEFAULT_ROLE_RESTYPE.
     */
    public static String validateResolutionType(final String val) {

        String conflictResolutionType;

        if (!"MERGE".equalsIgnoreCase(val)
                && !"SKIP".equalsIgnoreCase(val)
                && !"COPY".equalsIgnoreCase(val)) {

            _log.error("Invalid Role resolution type set: " + val);
            conflictResolutionType = DEFAULT_ROLE_RESTYPE;
            _log.info(
                    "Resolution Type set to default Value: " + conflictResolutionType);
        } else {
            conflictResolutionType = val.toUpperCase();
        }

        return conflictResolutionType;
    }

    /**
     * Rewrites ROLE_ID in VPX_ACCESS from each old ID to its new ID in updatedRoleIdMap. Each
     * entry is committed on its own, and only when it changed rows. The first SQLException rolls
     * back the current entry, closes the connection and rethrows, so later entries are skipped
     * while earlier commits stay.
     */
    public static void updateRoleAssociations() throws Exception {

        if (updatedRoleIdMap != null) {

            // need to establish connection here
            final Connection connection = ExportImportUtils.getKVConnection(null);

            if (connection != null) {
                // Auto-commit is turned off so that each update commits only after it succeeds and
                // a failing one can still be rolled back.
                connection.setAutoCommit(false);

                for (Map.Entry<Long, Long> eachRoleId
                        : updatedRoleIdMap.entrySet()) {

                    final String UPDATE_ROLEID_QUERY =
                            "UPDATE VPX_ACCESS SET " +
                            "ROLE_ID = ? WHERE ROLE_ID = ?";

                    PreparedStatement updateStatement = null;
                    int updatedRowCount = 0;

                    try {

                        updateStatement = connection
                                .prepareStatement(UPDATE_ROLEID_QUERY);
                        // Role IDs are Long in the map but are narrowed to int for the statement
                        // parameters.
                        updateStatement.setInt(1,
                                eachRoleId.getValue().intValue());
                        updateStatement.setInt(2,
                                eachRoleId.getKey().intValue());
                        updatedRowCount = updateStatement.executeUpdate();

                        if (updatedRowCount > 0) {
                            connection.commit();
                            _log.debug("VPX_ACCESS updated with Role ID: " +
                                    eachRoleId.getValue());
                        }

                    } catch (SQLException e) {

                        _log.error("Failed to update association for Role ID: "
                                + eachRoleId.getValue());
                        _log.debug("SQLEXception occurred - "
                                + e.getLocalizedMessage());

                        // The nested finally makes sure the connection is closed even if the
                        // rollback itself throws.
                        try {
                            connection.rollback();
                        } finally {
                            connection.close();
                        }
                        throw e;
                    } finally {
                        if (updateStatement != null) {
                            updateStatement.close();
                        }
                    }
                }
            }

            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Settles a source role whose name already exists on the server. If the content matches, only
     * the ID is remapped when it differs. Otherwise the role's own resolution, validated, or
     * DEFAULT_ROLE_RESTYPE decides among MERGE, COPY and SKIP. Each path except SKIP records the
     * source ID against the ID that access rows should now use.
     */
    public static void handleRoleNameConflict(final Role sourceRole,
            final Map<String, Role> existingRoleNameMap,
            final Map<Long, Role> existingRoleIDMap,
            final Map<String, String> conflictRoleMap) throws Exception {

        final String roleName = sourceRole.getName();
        final Role existingRole = existingRoleNameMap.get(roleName);

        final ConflictDetails comparedRes =
                ExportImportUtils.compareRole(sourceRole, existingRole);

        // If comparedRes == null, the two roles match.
        if (comparedRes == null) {
            _log.debug("Role Already exists with Name and Privilege set: " +
                    sourceRole.getName());

            // if the ID's are different, the role assignments need to be
            // updated to the existing role ID.
            if (sourceRole.getId() != existingRole.getId()) {

                _log.debug(sourceRole.getName() +
                        " ID is different, update the role assignments needed.");
                updatedRoleIdMap.put(sourceRole.getId(),
                        existingRole.getId());
            }

        } else {

            final String conflictResolution = conflictRoleMap.get(roleName);
            // Per-role values are uppercased and validated here; an invalid one falls back to
            // DEFAULT_ROLE_RESTYPE.
            final String resolutionType = (conflictResolution == null ?
                    DEFAULT_ROLE_RESTYPE: validateResolutionType
                    (conflictResolution.toUpperCase()));

            if (resolutionType.equals("MERGE")) {

                // This is the same object held in existingRoleNameMap, so setting the merged
                // privileges also updates that map entry.
                final Role updatedRole = existingRoleNameMap.get(roleName);
                final String allPrivIds[] = addToPrivList(updatedRole,
                        sourceRole);

                updatedRole.setPrivilegeId(allPrivIds);
                try {
                    updateRoles(sourceServiceClient, updatedRole);
                } catch (Exception e) {
                    throw e;
                }
                _log.info("Existing role: " + updatedRole.getName() +
                        " updated with new set of Privileges.");
                // Access rows that used the source ID are pointed at the existing role, which now
                // includes the source privileges.
                updatedRoleIdMap.put(sourceRole.getId(), updatedRole.getId());

            } else if (resolutionType.equals("COPY")) {

                // If conflict type is COPY, we create 1 more role.
                final String copyRoleName = sourceRole.getName() + "--copy";
                Role newRole = null;

                // A role named "Ops" in conflict becomes "Ops--copy". If that name already exists,
                // for example from an earlier run, no new role is created and its ID is reused.
                if (!existingRoleNameMap.containsKey(copyRoleName)) {

                    // newRole is the same object as sourceRole, so the source role's name and
                    // description are changed in place; its ID stays the same and is still used as
                    // the map key below. A null description becomes "Copy of null" through string
                    // concatenation.
                    newRole = sourceRole;
                    newRole.setName(copyRoleName);
                    newRole.setDescription("Copy of "
                            + sourceRole.getDescription());

                    final Role newRoleResponse = setRoles(sourceServiceClient,
                            newRole);

                    if (newRoleResponse != null) {
                        updatedRoleIdMap.put(sourceRole.getId(),
                            newRoleResponse.getId());
                        existingRoleIDMap.put(newRoleResponse.getId(),
                                newRoleResponse);
                        _log.debug("Created role with rolename- " +
                                copyRoleName + ".");
                    }

                } else {

                    newRole = existingRoleNameMap.get(copyRoleName);
                    updatedRoleIdMap.put(sourceRole.getId(), newRole.getId());
                }

            } else if (resolutionType.equals("SKIP")) {

                // Do nothing in this case, just skip
                _log.info("Skipped Role: " + sourceRole.getName());
            }
        }
    }

    /**
     * Wraps one user or group principal, a propagate flag and the given role IDs in an
     * AccessControlImpl; the final 0L is passed through unchanged.
     */
    private static AccessControl newPermission(String principalName,
            boolean isGroup, boolean propogate, long... roles) {

       return new AccessControlImpl(new PrincipalImpl(principalName, isGroup),
                roles, propogate, 0L);
    }

    /**
     * Builds each solution user name as domain, a backslash, the base name, a dash and machineID,
     * then grants it one global permission that is not a group permission and does propagate. Each
     * grant blocks on its future. The first failure is rethrown, which stops the remaining users
     * while earlier grants stay in place.
     */
    private void addGolbalPermissions(String machineID, String domain)
            throws Exception {

        String[] users = { "vpxd", "vpxd-extension", "vsphere-webclient" };

        for (String solUser : users) {

            solUser = domain + "\\" + solUser + "-" + machineID;
            Future<Void> future = new BlockingFuture<Void>();

            try {
                // The role ID is 1003 for the vsphere-webclient user and -1 for the other two;
                // these values go to the server unchanged.
                long roleID = -1;
                if (solUser.contains("vsphere-webclient")) {
                    roleID = 1003;
                }

                _log.info("Adding global permissions to solution user: "
                        + solUser);

                sourceServiceClient.getAuthorizationService()
                            .addGlobalAccessControlList(
                            new AccessControl[] {
                            newPermission(solUser, false, true, roleID) }, future);
                future.get();

            } catch (Exception e) {
                _log.error(" Failed to add global permissions to "
                        + "solution user :" + solUser + ".Exception:"
                        + e.getLocalizedMessage());
                throw e;
            }
        }

        _log.info("Successfully added global permissions for solution users");
    }
}
