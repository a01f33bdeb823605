/*
 * Command-line tool that logs in to a source VC, reads its privileges and roles through the
 * authorization service, and writes both as JSON export files in the export folder. When a
 * destination VC is given, it also reads that VC's roles and compares each source role with the
 * destination role of the same name, writing the differing ones to a conflicts file. main drives
 * the whole run, and getPrivileges and getRoles wait on each asynchronous service call through a
 * future. Once the source client exists, a finally block logs out both clients.
 */
package com.vmware.vim.dataservices;

import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.dataservices.model.ConflictDetails;
import com.vmware.vim.dataservices.model.GlobalJSON;
import com.vmware.vim.dataservices.model.JSONFileConflictsFormat;
import com.vmware.vim.dataservices.model.JSONFileFormat;
import com.vmware.vim.query.client.Client;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exports the privileges and roles of a VC's authorization service to All_Privileges.json and
 * All_Roles.json, and, given a destination VC, the roles whose name exists there with other
 * privileges to Conflict_Roles.json (read back by ImportAuthzData).
 */
public class ExportAuthzData {

    private static final Log _log = LogFactory.getLog(ExportAuthzData.class);

    public static void main(final String[] args) throws Exception {
        final Options options = new Options();
        options.addOption("sourcevc", true, "Source VC FQDN");
        options.addOption("sourcevcuser", true, "User with Admin privileges for Source VC");
        options.addOption("sourcevcpwd", true, "Password to login to Source VC");
        options.addOption("sourcevcthumbprint", true, "Thumbprint of the Source VC");
        options.addOption("sourcerhttps", true, "'rhttpsport' configured for source VC. Default port = 443");
        options.addOption("sourcepsc", true, "Source PSC FQDN");
        options.addOption("sourcepscthumbprint", true, "Thumbprint of the Source PSC");
        options.addOption("sourcepscrhttps", true, "'rhttpsport' configured for Source PSC. Default port = 443");
        options.addOption("destinationvc", true, "Destination VC FQDN, NONE for no conflict check");
        options.addOption("destinationvcuser", true, "User with Admin privileges for Destination VC");
        options.addOption("destinationvcpwd", true, "Password to login to Destination VC");
        options.addOption("destvcthumbprint", true, "Thumbprint of the Destination VC");
        options.addOption("destrhttps", true, "'rhttpsport' configured for destination VC. Default port = 443");
        options.addOption("destinationpsc", true, "Destination PSC FQDN");
        options.addOption("destpscthumbprint", true, "Thumbprint of the Destination PSC");
        options.addOption("destpscrhttps", true, "'rhttpsport' configured for Destination PSC. Default port = 443");
        options.addOption("exportpath", true, "Path where the exported data is stored");
        options.addOption("keystore", true, "please specify the absolute filename of JKS file");

        final CommandLine cmd;
        try {
            // BasicParser throws ParseException on an unknown option or on a value-taking option
            // given without a value; main then prints the usage and returns normally.
            cmd = new BasicParser().parse(options, args);
        } catch (ParseException e) {
            _log.info("One or more arguments is invalid. Please check. " + e.getMessage());
            new HelpFormatter().printHelp("com.vmware.vim.dataservices.ExportAuthzData", options);
            return;
        }
        // Source VC, its user and password, source PSC, export path and keystore are required; the
        // destination options are not, since the destination is optional.
        if (!cmd.hasOption("sourcevc") || !cmd.hasOption("sourcevcuser") || !cmd.hasOption("sourcevcpwd")
                || !cmd.hasOption("sourcepsc") || !cmd.hasOption("exportpath") || !cmd.hasOption("keystore")) {
            _log.info("One or more arguments is invalid. Please check.");
            new HelpFormatter().printHelp("com.vmware.vim.dataservices.ExportAuthzData", options);
            return;
        }
        final String exportFolder = cmd.getOptionValue("exportpath");
        // Ports fall back to 443 when absent or unparsable (see port). The source client is made
        // outside the try, so a failure here leaves nothing to log out.
        final Client source = ExportImportUtils.createClient(cmd.getOptionValue("sourcevc"),
                cmd.getOptionValue("sourcevcuser"), cmd.getOptionValue("sourcevcpwd"),
                cmd.getOptionValue("keystore"), cmd.getOptionValue("sourcevcthumbprint"),
                port(cmd, "sourcerhttps"), cmd.getOptionValue("sourcepsc"), port(cmd, "sourcepscrhttps"),
                cmd.getOptionValue("sourcepscthumbprint"));
        // A null client is turned into an exception, so the run stops before anything is exported.
        if (source == null) {
            throw new Exception("QueryClient creation failed for VC:" + cmd.getOptionValue("sourcevc"));
        }
        Client dest = null;
        try {
            // An absent destinationvc counts as NONE, and the comparison ignores case, so "none"
            // also skips the destination client and the conflict check.
            final String destVc = cmd.getOptionValue("destinationvc", "NONE");
            if (!"NONE".equalsIgnoreCase(destVc)) {
                dest = ExportImportUtils.createClient(destVc, cmd.getOptionValue("destinationvcuser"),
                        cmd.getOptionValue("destinationvcpwd"), cmd.getOptionValue("keystore"),
                        cmd.getOptionValue("destvcthumbprint"), port(cmd, "destrhttps"),
                        cmd.getOptionValue("destinationpsc"), port(cmd, "destpscrhttps"),
                        cmd.getOptionValue("destpscthumbprint"));
                // Throwing here still runs the finally block, which logs out the source client.
                if (dest == null) {
                    throw new Exception("QueryClient creation failed for VC:" + destVc);
                }
            }
            final ExportAuthzData export = new ExportAuthzData();
            // The privileges map is keyed by id; copying it into a TreeMap sorts the exported list
            // by id, e.g. ids "B.Read" and "A.Write" are written as A.Write, then B.Read.
            final List<Privilege> privileges = new ArrayList<Privilege>(
                    new TreeMap<String, Privilege>(export.getPrivileges(source)).values());
            // Roles keep the order in which the service returned them.
            final List<Role> roles = export.getRoles(source);
            // Both export files are written before any destination work, so they exist even if the
            // comparison later fails.
            ExportImportUtils.writeDataToFile(Constants.ALL_PRIVILEGES_FILENAME,
                    fileFormat("Privileges", exportFolder, privileges), exportFolder);
            ExportImportUtils.writeDataToFile(Constants.ALL_ROLES_FILENAME,
                    fileFormat("Roles", exportFolder, roles), exportFolder);
            if (dest != null) {
                // Destination roles are keyed by name; if two share a name, the later one wins.
                final Map<String, Role> destRoles = export.getRolesNameMap(export.getRoles(dest));
                // LinkedHashMap keeps the conflicts in source-role order in the written file.
                final Map<String, ConflictDetails> conflicts = new LinkedHashMap<String, ConflictDetails>();
                // Only names present on both sides are compared, so a source role missing at the
                // destination is no conflict; a null from compareRole records nothing.
                for (Role role : roles) {
                    final Role destRole = destRoles.get(role.getName());
                    final ConflictDetails conflict =
                            destRole == null ? null : ExportImportUtils.compareRole(role, destRole);
                    if (conflict != null) {
                        conflicts.put(role.getName(), conflict);
                    }
                }
                // No conflicts file is written at all when every shared role matches.
                if (!conflicts.isEmpty()) {
                    final JSONFileConflictsFormat conflictFile = new JSONFileConflictsFormat();
                    final GlobalJSON global = new GlobalJSON();
                    // The global resolution holds the literal choice list; the description fills
                    // both %s of CONFLICT_DESCRIPTION with "Role".
                    global.setResolution("MERGE|SKIP|COPY");
                    global.setDescription(String.format(Constants.CONFLICT_DESCRIPTION, "Role", "Role"));
                    conflictFile.setGlobal(global);
                    conflictFile.setActions(conflicts);
                    ExportImportUtils.writeDataToFile(Constants.CONFLICT_ROLES_FILENAME, conflictFile,
                            exportFolder);
                }
            }
        } finally {
            ExportImportUtils.logout(source);
            ExportImportUtils.logout(dest);
        }
        _log.info("*** Done Exporting Authz data ***");
    }

    /**
     * Reads a port option and defaults to 443 when it is absent; a non-numeric value such as "44x"
     * logs a warning and also gives 443.
     */
    private static int port(final CommandLine cmd, final String option) {
        try {
            return Integer.parseInt(cmd.getOptionValue(option, "443"));
        } catch (NumberFormatException e) {
            _log.warn("Port: " + cmd.getOptionValue(option) + " is invalid. Using default port 443.");
            return 443;
        }
    }

    /**
     * Wraps exported objects with their component name and folder. conflictResolveAll and warnings
     * are empty strings, not null, so they are still written under the NON_NULL rule, while global
     * stays null and is left out.
     */
    private static <T> JSONFileFormat<T> fileFormat(final String component, final String exportFolder,
            final List<T> actions) {
        final JSONFileFormat<T> file = new JSONFileFormat<T>();
        file.setComponent(component);
        file.setExportFolder(exportFolder);
        file.setConflictResolveAll("");
        file.setWarnings("");
        file.setActions(actions);
        return file;
    }

    /** The privileges of the client's authorization service, by id. */
    public Map<String, Privilege> getPrivileges(final Client client) {
        // The service call completes the future asynchronously; get below waits for the result.
        final Future<Privilege[]> future = new BlockingFuture<Privilege[]>();
        client.getAuthorizationService().getPrivileges(future);
        final Map<String, Privilege> privileges = new LinkedHashMap<String, Privilege>();
        final Privilege[] all = get(future);
        // A null array gives an empty map; with a duplicate id, the later privilege replaces the
        // earlier one but keeps the first one's position.
        for (int i = 0; all != null && i < all.length; i++) {
            privileges.put(all[i].getId(), all[i]);
        }
        return privileges;
    }

    /** The roles of the client's authorization service. */
    public List<Role> getRoles(final Client client) {
        final Future<Role[]> future = new BlockingFuture<Role[]>();
        client.getAuthorizationService().getRoles(future);
        final Role[] all = get(future);
        // A null result becomes an empty list; otherwise the array is copied into a mutable
        // ArrayList.
        return all == null ? new ArrayList<Role>() : new ArrayList<Role>(Arrays.asList(all));
    }

    /**
     * Maps roles by name in list order; for a repeated name, the later role replaces the earlier.
     */
    public Map<String, Role> getRolesNameMap(final List<Role> roles) {
        final Map<String, Role> byName = new LinkedHashMap<String, Role>();
        for (Role role : roles) {
            byName.put(role.getName(), role);
        }
        return byName;
    }

    /**
     * Same as getRolesNameMap, but keyed by role id and static.
     */
    public static Map<Long, Role> getRolesIDMap(final List<Role> roles) {
        final Map<Long, Role> byId = new LinkedHashMap<Long, Role>();
        for (Role role : roles) {
            byId.put(role.getId(), role);
        }
        return byId;
    }

    /**
     * Any failure from the future is rethrown unchecked as IllegalStateException with the cause,
     * so callers need no throws clause; in main it ends the run after the finally logouts.
     */
    private static <T> T[] get(final Future<T[]> future) {
        try {
            return future.get();
        } catch (Exception e) {
            throw new IllegalStateException("Authorization service call failed", e);
        }
    }
}
