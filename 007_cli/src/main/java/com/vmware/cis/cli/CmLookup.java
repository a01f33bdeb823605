/*
 * Command-line tool that reads its settings from system properties and an optional property file,
 * connects to a component manager (CM), signs in through SSO, and prints the registration details
 * of one service type or of every registered service. main first parses the CM URL, the lookup
 * type and the retry settings, and exits with status 1 if any of them fails to parse. It then
 * builds a client that trusts the certificates in the TRUSTED_ROOTS key store. It logs in with
 * either a user and password or a certificate and private key from a named store, and finally
 * looks up the service and prints it. printInfo writes each ServiceInfo as key = value lines, with
 * indexed keys for attributes and endpoints.
 */
package com.vmware.cis.cli;

import com.vmware.cis.cli.util.CliProps;
import com.vmware.cis.cli.util.CliUtil;
import com.vmware.cis.cli.util.CmUtil;
import com.vmware.cis.cm.client.CisServiceType;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.sso.client.SsoClient;
import com.vmware.provider.VecsLoadStoreParameter;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointData;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.impl.SslUtil;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;

/**
 * Lookup a Component Service.
 *
 */
public class CmLookup {

    /**
     * Process exit status for help-free failures: bad arguments, a property file that fails to
     * load, or a failed login or lookup.
     */
    private static final int EXIT_ERROR = 1;

    /**
     * Exit status used only after printing help.
     */
    private static final int EXIT_SUCCESS = 0;

    /**
     * Product ID used when lookup.productid is not set. It is taken from the CM service type.
     */
    private static final String CMLOOKUP_PRODUCTID_DEFAULT = CisServiceType.CM.getProduct();

    /**
     * Name of the key store that supplies the certificates the CM client trusts.
     */
    private static final String TRUSTED_STORE = "TRUSTED_ROOTS";

    /**
     * Store used for certificate login when sso.vecs.name is unset. The same name is also used as
     * the alias of the certificate and key inside that store.
     */
    private static final String DEFAULT_STORE = "machine";

    // Abbreviations accepted for the lookup property
    private enum Service {
        /**
         * Each constant's name is the abbreviation the user types. lookupArgToServiceType matches
         * it exactly and case-sensitively.
         */
        sso (CisServiceType.SSO.getType()),
        cm  (CisServiceType.CM.getType()),
        is  (CisServiceType.IS.getType());

        /**
         * Full type ID that replaces the abbreviation in the lookup request.
         */
        final String _typeId;

        Service (String typeId) {
            _typeId = typeId;
        }
    }

    /**
     * Platform line separator that getEncodedString puts after each escaped newline.
     */
    private static final String LINESEP = System.getProperty("line.separator");

    private static void usage() {
        // sep is empty for the first enum constant and ", " after it, so each list has no leading
        // comma, for example {sso, cm, is}.
        String sep = "";
        StringBuilder abbrTypeIds = new StringBuilder("{");
        StringBuilder fullTypeIds = new StringBuilder("{");
        for (Service s : Service.values()) {
            abbrTypeIds.append(sep).append(s);
            fullTypeIds.append(sep).append(s._typeId);
            sep = ", ";
        }
        abbrTypeIds.append("}");
        fullTypeIds.append("}");

        System.err.format("%nusage: [-Dprop=<filename>] [-D<property>=value ...] [-help]%n" +
                          "  help            Print this help%n" +
                          "  prop            Property file with desired information%n" +
                          "  property        Property passed on the command line, overrides values in file%n" +
                          "%n Required Properties:%n");

        String format = "  %-25s %s%n";
        String formatWithDefault = "  %-25s %s (default: %s)%n";

        System.err.format(format,            "cm.url",           "URL for CM");
        System.err.format(format,            "lookup",           "Type identifier of the service to lookup, such as cs.identity, cs.authorization, etc.");
        System.err.format("  %-25s Abbreviated identifiers %s correspond to %s%n", "", abbrTypeIds, fullTypeIds);
        System.err.println(" Optional Properties:");
        System.err.format(formatWithDefault, "lookup.productid", "Product ID of the service to lookup",   CMLOOKUP_PRODUCTID_DEFAULT);
        System.err.format(formatWithDefault, "cm.conn.attempts", "Connection attempts to CM before quitting",   CliProps.CM_CONN_ATTEMPTS_DEFAULT);
        System.err.format(formatWithDefault, "cm.conn.interval", "Interval between connection attempts to CM in seconds",  CliProps.CM_CONN_INTERVAL_DEFAULT);
        System.err.format(format,            "sso.vecs.name",     "If using VECS, name of the VECS store to be used for solution user creation and authentication (default: machine)");
        System.err.format(format,            "cm.user.name",     "User with sufficent privileges to look up services in CM");
        System.err.format(format,            "cm.user.password", "the password for the CM user");
        System.err.format(format,            "cm.user.passfile", "Properties file containing the password for the CM user under the key cm.user.password");
        System.err.println("");
    }

    /**
     * Loads a fresh key store of provider type VKS for the named store on every call, and throws
     * if the type or the store cannot be loaded.
     */
    private static KeyStore getVecs(String store) throws Exception {
        KeyStore vecs = KeyStore.getInstance("VKS");
        vecs.load(new VecsLoadStoreParameter(store));
        return vecs;
    }

    /**
     * Entry point.
     */
    public static void main(String[] args) {

        // Help is checked before the property file is read, so -Dhelp prints usage and exits 0
        // even if other settings are invalid.
        if (CliUtil.getProp("help") != null) {
            usage();
            System.exit(EXIT_SUCCESS);
        }

        // The property file is loaded before any other property is read, so its values are visible
        // to every CliUtil.getProp call below.
        String propfile = CliUtil.getProp("prop");
        if (propfile != null) {
            try {
                CliUtil.loadProps(propfile);
            } catch (Exception e) {
                System.err.println("Could not load propfile: " + propfile);
                e.printStackTrace(System.err);
                System.exit(EXIT_ERROR);
            }
        }

        // These starting values only satisfy definite assignment; if parsing fails, the process
        // exits before they are used.
        int attempts = 0;
        int interval = 0;
        boolean tofu = false;
        URI uri = null;
        ServiceType serviceType = null;
        ComponentManagerClient cm = null;
        String arg = null;

        // arg holds the name of the property being parsed, so the error message can say which one
        // failed.
        try {
            // CM URL
            arg = "cm.url";
            // new URI(null) throws NullPointerException, so a missing cm.url ends in the catch
            // block below.
            uri = new URI(CliUtil.getProp(arg));

            // An abbreviation such as cm is replaced by its full type ID; any other text is used
            // as the type ID unchanged.
            serviceType = lookupArgToServiceType(CliUtil.getProp("lookup"),
                                                 CliUtil.getProp("lookup.productid", CMLOOKUP_PRODUCTID_DEFAULT));

            arg = "cm.conn.attempts";
            attempts = CliUtil.getIntProp(arg, CliProps.CM_CONN_ATTEMPTS_DEFAULT);

            arg = "cm.conn.interval";
            interval = CliUtil.getIntProp(arg, CliProps.CM_CONN_INTERVAL_DEFAULT);

            arg = "lookup.tofu";
            // parseBoolean gives true only for "true" in any letter case; every other value gives
            // false.
            tofu = Boolean.parseBoolean(CliUtil.getProp(arg, "false"));
        } catch (Exception e) {
            System.err.println("Could not parse argument [" + arg + "]");
            e.printStackTrace(System.err);
            usage();
            System.exit(EXIT_ERROR);
        }

        String user = CliUtil.getProp("cm.user.name", null);
        String password = CliUtil.getProp("cm.user.password", null);
        // If no password is given directly, it is read from the passfile under the key
        // cm.user.password.
        if (null == password) {
            password = CliUtil.getPassword(CliUtil.getProp("cm.user.passfile", null), "cm.user.password");
        }

        try {
            // The trust store must be loaded before the client exists. The retry settings are
            // passed on so the client can retry while connecting.
            KeyStore trustStore = getVecs(TRUSTED_STORE);
            cm = CmUtil.createCmClient(uri, trustStore, attempts, interval, null, false);
            // Three cases: no user and no password means certificate login; exactly one of them
            // set is an error; both set means password login. A password from a passfile counts as
            // set.
            if (null == user && null == password) {
                String vecsName = CliUtil.getProp("sso.vecs.name", DEFAULT_STORE);
                KeyStore keystore = getVecs(vecsName);
                // The alias equals the store name. For example, with sso.vecs.name unset, the
                // certificate is read from store machine under alias machine.
                X509Certificate cert = (X509Certificate) keystore.getCertificate(vecsName);
                if (cert == null) {
                    throw new IllegalArgumentException(String.format(
                        "Unable to obtain holder-of-key certificate with alias '%s' in '%s'", vecsName, vecsName));
                }

                PrivateKey privateKey = (PrivateKey) keystore.getKey(vecsName, null);
                if (privateKey == null) {
                    throw new IllegalArgumentException(String.format(
                        "Unable to obtain private key with alias '%s' in '%s'", vecsName, vecsName));
                }

                // The certificate thumbprint goes to standard output so the operator can see which
                // identity is used.
                System.out.println("Attempt login using cert: " + SslUtil.computeCertificateThumbprint(cert));
                // The SSO location comes from CM itself. The SSO login must happen before
                // cm.login, because lastPrivateKey refers to the key from that login.
                SsoClient sso = new SsoClient(cm.lookupSso(false));
                SamlToken token = sso.loginUsingCertificate(cert, privateKey);
                cm.login(token, sso.lastPrivateKey());
            } else if (null == user || null == password) {
                throw new IllegalArgumentException(
                    "cm.user.name and cm.user.passfile must be set together or not at all");
            } else {
                SsoClient sso = new SsoClient(cm.lookupSso(false));
                SamlToken token = sso.loginUsingPassword(user, password);
                cm.login(token, sso.lastPrivateKey());
            }

            // The type IDs all and * (any letter case) list every registered service instead of
            // looking up a single type.
            if (serviceType.getTypeId().equalsIgnoreCase("all") || serviceType.getTypeId().equalsIgnoreCase("*")) {
                ServiceInfo[] info = lookupAll(cm);
                if (info != null) {
                    // Each entry is headed by its serviceId. A dashed separator goes between
                    // entries but not after the last one, and a null result prints nothing.
                    for (int i = 0; i < info.length; i++) {
                        System.out.println(String.format("serviceId = %s", info[i].getServiceId()));
                        printInfo(info[i]);
                        if (i != info.length - 1) {
                            System.out.println("--------------------------------------------------------------");
                        }
                    }
                }
            } else {
                // The single lookup reuses the connection retry settings. A null result is
                // reported on standard error and then raised, so the catch block exits with status
                // 1.
                ServiceInfo info = lookup(cm, serviceType, attempts, interval);
                if (info == null) {
                    String msg = "No entry found for " + serviceType.getTypeId();
                    System.err.println(msg);
                    throw new Exception(msg);
                }
                printInfo(info);
            }
        } catch (Exception e) {
            System.err.println("Could not lookup service in CM");
            e.printStackTrace(System.err);
            System.exit(EXIT_ERROR);
        } finally {
            // Releases the client once the lookup and printing finish normally.
            if (cm != null) {
                cm.shutdown();
            }
        }
    }

    /**
     * Lookup a service in CM.
     */
    private static ServiceInfo lookup(ComponentManagerClient cm,
                                      ServiceType serviceType,
                                      int maxAttempts,
                                      int interval) throws Exception {

        // cachedLookup is given the same attempts and interval as the connection, so the lookup is
        // retried in the same way.
        return cm.cachedLookup(false, serviceType, maxAttempts, interval);
    }

    /**
     * Lookup all services in CM.
     */
    private static ServiceInfo[] lookupAll(ComponentManagerClient cm)
            throws Exception {

        // A criteria object with no fields set is passed to lookup; main relies on this to list
        // every service.
        SearchCriteria searchCriteria = new SearchCriteriaImpl();
        return cm.lookup(searchCriteria);
    }

    /*
     * Format a multiline string for printing using "\" and escaping existing lines.
     */
    private static String getEncodedString(String encoded) {
        // Escape the lines
        encoded = encoded.replaceAll("\\r\\n", Matcher.quoteReplacement("\n"));
        // Each newline becomes a backslash followed by the platform separator, so a multi-line
        // certificate prints as continuation lines.
        encoded = encoded.replaceAll("\\n", Matcher.quoteReplacement('\\' + LINESEP));
        // A trailing newline has become a backslash plus separator, and both are cut. For example,
        // A followed by a newline on Linux becomes just A.
        if (encoded.endsWith(LINESEP)) {
            encoded = encoded.substring(0, encoded.length() - LINESEP.length() - 1);
        }
        return encoded;
    }

    /**
     * Print info.
     */
    private static void printInfo(ServiceInfo info) {
        // A null ServiceInfo prints nothing, so callers need not check array entries.
        if (info == null) {
            return;
        }

        System.out.println(String.format("serviceVersion = %s", info.getServiceVersion()));
        System.out.println(String.format("ownerId = %s", info.getOwnerId()));
        // Service type and folder are printed only when present. Other fields go through %s, so a
        // null value prints as null.
        if (info.getServiceType() != null) {
            System.out.println(String.format("serviceType.product = %s", info.getServiceType().getProductId()));
            System.out.println(String.format("serviceType.type = %s", info.getServiceType().getTypeId()));
        }
        System.out.println(String.format("serviceNameResourceKey = %s", info.getServiceNameResourceKey()));
        System.out.println(String.format("serviceDescriptionResourceKey = %s", info.getServiceDescriptionResourceKey()));
        System.out.println(String.format("serviceGroupResourceKey = %s", info.getServiceGroupResourceKey()));
        System.out.println(String.format("serviceGroupInternalId = %s", info.getServiceGroupInternalId()));
        System.out.println(String.format("hostId = %s", info.getHostId()));
        System.out.println(String.format("controlScriptPath = %s", info.getControlScriptPath()));
        System.out.println();

        if (info.getFolder() != null) {
            System.out.println(String.format("folder.name = %s", info.getFolder().getDisplayName()));
            System.out.println(String.format("folder.id = %s", info.getFolder().getId()));
            System.out.println(String.format("folder.parentId = %s", info.getFolder().getParentId()));
            System.out.println();
        }

        // Attribute numbering starts at 0 for each service, giving keys such as attribute0.key and
        // attribute0.value.
        int attrindex = 0;
        if (info.getServiceAttributes() != null) {
            ServiceAttribute[] attributes = info.getServiceAttributes();
            for (ServiceAttribute attribute : attributes) {
                System.out.println(String.format("attribute%d.key = %s", attrindex, attribute.getKey()));
                System.out.println(String.format("attribute%d.value = %s", attrindex, attribute.getValue().toString()));

                attrindex ++;
            }
            System.out.println();
        }

        // Endpoint numbering runs across the service. Data numbering restarts for each endpoint,
        // giving keys such as endpoint1.data0.key.
        int index = 0;
        if (info.getServiceEndPoints() != null) {
            for (ServiceEndPoint endPoint : info.getServiceEndPoints()) {
                if (endPoint.getEndPointType() != null) {
                    System.out.println(String.format("endpoint%d.type.id = %s", index, endPoint.getEndPointType().getTypeId()));
                    System.out.println(String.format("endpoint%d.type.protocol = %s", index, endPoint.getEndPointType().getEndPointProtocol()));
                }

                if (endPoint.getEndPointData() != null) {
                    int dataindex = 0;
                    ServiceEndPointData endPointDataArray[] = endPoint.getEndPointData();
                    for (ServiceEndPointData endPointData : endPointDataArray) {
                        System.out.println(String.format("endpoint%d.data%d.key = %s", index, dataindex, endPointData.getKey()));
                        System.out.println(String.format("endpoint%d.data%d.value = %s", index, dataindex, endPointData.getValue().toString()));

                        dataindex ++;
                    }
                }

                System.out.println(String.format("endpoint%d.url = %s", index, endPoint.getUrl()));
                if (endPoint.getSslTrust() != null) {
                    int certIndex = 0;
                    // Each trusted certificate string is escaped with getEncodedString so its
                    // lines stay under one numbered key.
                    for (String cert : endPoint.getSslTrust()) {
                        System.out.println(String.format("endpoint%d.ssltrust%d = %s", index, certIndex, getEncodedString(cert)));
                        certIndex++;
                    }
                }
                index ++;
                // A blank line ends each endpoint block.
                System.out.println();
            }
        }
    }

    /*
     * Map the lookup parameter to the full type ID. If there is no matching abbreviation the string
     * is assumed to be the full ID.
     */
    private static ServiceType lookupArgToServiceType(String typeArg, String productId) {
        // The match is exact and case-sensitive: sso maps to the SSO type ID, while SSO, a full ID
        // or null passes through unchanged.
        String typeId = typeArg;
        for (Service s : Service.values()) {
            if (s.toString().equals(typeArg)) {
                typeId = s._typeId;
                break;
            }
        }
        return new ServiceTypeImpl(productId, typeId);
    }
}
