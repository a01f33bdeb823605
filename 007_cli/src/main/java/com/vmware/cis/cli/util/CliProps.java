/*
 * Constant strings naming the CLI's properties, grouped by area: CM connection and lookup, SSO
 * credentials, solution user creation, SSO groups, CM registration, permissions and SCM
 * integration. Each key constant is followed by a _DESC constant holding its help text, and a few
 * _DEFAULT constants give fallback values. The class holds no state and no logic; the keys are
 * passed to lookups such as CliUtil.getProp or CliUtil.getIntProp elsewhere.
 */
package com.vmware.cis.cli.util;

/**
 * CLI properties
 */
public class CliProps
{
    /**
     * Separator between the segments seen in most keys below, such as cm.conn.attempts; keys like
     * lookup, writeProps and scmServiceName contain none.
     */
    static public final String PROP_FIELD_DELIMITER = ".";

    /**
     * CM properties
     */
    public static final String CM_URL = "cm.url";
    /**
     * Every _DESC string is only help text for the key declared just before it: rewording it
     * changes what users read, while changing a key string changes which property name is looked
     * up.
     */
    public static final String CM_URL_DESC = "URL for CM";
    public static final String CM_CONN_ATTEMPTS = "cm.conn.attempts";
    /**
     * Combined with the 15-second default interval below, 20 attempts cover about 20 × 15 = 300
     * seconds if one interval separates each attempt.
     */
    public static final int CM_CONN_ATTEMPTS_DEFAULT = 20; // ~5min
    public static final String CM_CONN_ATTEMPTS_DESC =
        "Connection attempts to CM before quitting";
    public static final String SSO_CONN_ATTEMPTS = "sso.conn.attempts";
    public static final int SSO_CONN_ATTEMPTS_DEFAULT = 20; // ~5min
    public static final String SSO_CONN_ATTEMPTS_DESC =
        "Connection attempts to SSO before quitting";
    /**
     * SSO and the authz service get the same defaults as CM, 20 attempts and 15 seconds apart.
     */
    public static final String AUTHZ_CONN_ATTEMPTS = "authz.conn.attempts";
    public static final int AUTHZ_CONN_ATTEMPTS_DEFAULT = 20; // ~5min
    public static final String AUTHZ_CONN_ATTEMPTS_DESC =
        "Connection attempts to Authz service before quitting";
    public static final String CM_CONN_INTERVAL = "cm.conn.interval";
    /**
     * The unit is seconds; a value of 30 means thirty seconds between tries, and non-integer text
     * such as 30s is rejected when read through CliUtil.getIntProp.
     */
    public static final int CM_CONN_INTERVAL_DEFAULT = 15; // seconds
    public static final String CM_CONN_INTERVAL_DESC =
        "Interval between connection attempts to CM in seconds";
    public static final String SSO_CONN_INTERVAL = "sso.conn.interval";
    public static final int SSO_CONN_INTERVAL_DEFAULT = 15; // seconds
    public static final String SSO_CONN_INTERVAL_DESC =
        "Interval between connection attempts to SSO in seconds";
    public static final String AUTHZ_CONN_INTERVAL = "authz.conn.interval";
    public static final int AUTHZ_CONN_INTERVAL_DEFAULT = 15; // seconds
    public static final String AUTHZ_CONN_INTERVAL_DESC =
        "Interval between connection attempts to Authz service in seconds";
    /**
     * These three keys describe one keystore used to verify the CM's TLS certificate: its path,
     * the password that opens it, and the alias of the CM certificate inside it.
     */
    public static final String CM_TRUST_PATH = "cm.truststore.path";
    public static final String CM_TRUST_PATH_DESC =
        "Path to the SSL trust store for CM";
    public static final String CM_TRUST_PASSWORD = "cm.truststore.password";
    public static final String CM_TRUST_PASSWORD_DESC =
        "Password to the CM SSL trust store";
    public static final String CM_TRUST_ALIAS = "cm.truststore.alias";
    public static final String CM_TRUST_ALIAS_DESC =
        "Alias of the CM cert in the SSL trust store";
    /**
     * The password for this account can be given directly under cm.user.password or indirectly
     * through cm.user.passfile.
     */
    public static final String CM_USER_NAME = "cm.user.name";
    public static final String CM_USER_NAME_DESC =
        "User with sufficent privileges to look up services in CM";
    public static final String CM_USER_PASS = "cm.user.password";
    public static final String CM_USER_PASS_DESC =
        "the password for the CM user";
    /**
     * The key named in this description is exactly the string of CM_USER_PASS, so one name serves
     * both as a direct property and as the key inside the passfile; CliUtil.getPassword(passfile,
     * property) reads such a properties file or else treats the file as plain text.
     */
    public static final String CM_USER_PASSFILE = "cm.user.passfile";
    public static final String CM_USER_PASSFILE_DESC = "Properties file "
        + "containing the password for the CM user under the key cm.user.password";

    /**
     * SSO properties
     */
    /**
     * Existing admin username to login to SSO
     */
    public static final String SSO_USER = "sso.username";
    public static final String SSO_USER_DESC =
        "Username of sufficiently privileged user in SSO";
    /**
     * Password for user specified in sso.username
     */
    public static final String SSO_PASS = "sso.password";
    public static final String SSO_PASS_DESC = "Password for sso.username";
    /**
     * Keystore path and password are the file-based source of holder-of-key credentials and may be
     * omitted when a VECS store named by sso.vecs.name is used; the key alias carries no such
     * exemption in its help text.
     */
    public static final String SSO_KEYSTORE_PATH = "sso.keystore.path";
    public static final String SSO_KEYSTORE_PATH_DESC =
        "Path to keystore containing holder-of-key credentials. Not required "
            + "if using VECS.";
    public static final String SSO_KEYSTORE_PASS = "sso.keystore.password";
    public static final String SSO_KEYSTORE_PASS_DESC =
        "Password of keystore containing holder-of-key credentials. Not "
            + "Required if using VECS.";
    public static final String SSO_KEY_ALIAS = "sso.key.alias";
    public static final String SSO_KEY_ALIAS_DESC =
        "Key alias for holder-of-key credentials";
    public static final String SSO_VECS_NAME = "sso.vecs.name";
    public static final String SSO_VECS_NAME_DESC =
        "If using VECS, name of the VECS store to be used for solution user "
            + "creation and authentication";

    /**
     * Component lookup properties
     */
    /**
     * ID of the service to lookup
     */
    public static final String CMLOOKUP = "lookup";
    /**
     * The value is a service type identifier such as cs.identity; the key itself is the bare word
     * lookup, and the other lookup options extend it with a lookup. prefix.
     */
    public static final String CMLOOKUP_DESC = "Type identifier of the service "
        + "to lookup, such as cs.identity, cs.authorization, etc.";
    /**
     * Product ID of the service to lookup
     */
    public static final String CMLOOKUP_PRODUCTID = "lookup.productid";
    public static final String CMLOOKUP_PRODUCTID_DESC =
        "Product ID "
        + "of the service to lookup";

    /**
     * When enabled, the CM certificate seen on first connection is trusted and written to the file
     * named by cm.truststore.path.
     */
    public static final String CMLOOKUP_TOFU = "lookup.tofu";
    public static final String CMLOOKUP_TOFU_DESC =
            "Trust CM on first use and save to file in cm.truststore.path";

    /**
     * Options to save all certs from service
     */
    public static final String CMLOOKUP_SAVE_TRUST_PATH =
            "lookup.save.trust";
    /**
     * Path and password of a separate keystore that receives the certificates returned by the
     * looked-up service; unrelated to the CM trust store keys above.
     */
    public static final String CMLOOKUP_SAVE_TRUST_PATH_DESC =
            "Path to keystore to save certificates from service";
    public static final String CMLOOKUP_SAVE_TRUST_PASS =
            "lookup.save.password";
    public static final String CMLOOKUP_SAVE_TRUST_PASS_DESC =
            "Password to keystore for saved certificates";

    /**
     * Solutionuser properties
     */
    public static final String SOLUTIONUSER_NAME = "solutionUser.name";
    public static final String SOLUTIONUSER_NAME_DESC =
        "Name of the solution user to create (without domain)";
    public static final String SOLUTIONUSER_OWNERID = "solutionUser.ownerId";
    public static final String SOLUTIONUSER_OWNERID_DESC =
        "OwnerId of the solution user";
    public static final String SOLUTIONUSER_DESC = "solutionUser.description";
    public static final String SOLUTIONUSER_DESC_DESC =
        "Description of the created solution user";
    /**
     * The certificate can be given inline as Base64 here or through the keystore path, password
     * and alias keys below, whose help text marks path and password as unnecessary with VECS.
     */
    public static final String SOLUTIONUSER_CERT_BASE64 =
        "solutionUser.certificateBase64";
    public static final String SOLUTIONUSER_CERT_BASE64_DESC =
        "Base64-encoded solution certificate";
    public static final String SOLUTIONUSER_KEYSTORE_PATH =
        "solutionUser.keyStorePath";
    public static final String SOLUTIONUSER_KEYSTORE_PATH_DESC =
        "Path to keystore containing the solution user certificate. Not "
            + "required if using VECS.";
    public static final String SOLUTIONUSER_KEYSTORE_PASSWORD =
        "solutionUser.keyStorePassword";
    public static final String SOLUTIONUSER_KEYSTORE_PASSWORD_DESC =
        "Password to the solution user certificate keystore. Not "
            + "required if using VECS.";
    public static final String SOLUTIONUSER_KEY_ALIAS =
        "solutionUser.keyAlias";
    public static final String SOLUTIONUSER_KEY_ALIAS_DESC =
        "Key alias identifying the solution user certificate";
    public static final String SOLUTIONUSER_SSOADMINROLE =
        "solutionUser.ssoAdminRole";
    public static final String SOLUTIONUSER_SSOADMINROLE_DESC =
        "SSO Admin role to assign to the solution user";
    public static final String SOLUTIONUSER_SSOWSTRUSTROLE =
        "solutionUser.ssoWsTrustRole";
    public static final String SOLUTIONUSER_SSOWSTRUSTROLE_DESC =
        "SSO WS-Trust role to assign to the solution user";
    public static final String SOLUTIONUSER_SSOGRPS =
        "solutionUser.ssoGroups";
    public static final String SOLUTIONUSER_SSOGRPS_DESC =
        "Adds solution user to SSO groups";
    /**
     * Key fragments rather than complete keys: a prefix and three field names for describing SSO
     * groups, plus a colon separator for permission values; nothing in this class joins them into
     * full keys.
     */
    public static final String SSO_GROUP_PREFIX = "sso.group";
    public static final String SSO_GROUP_NAME = "name";
    public static final String SSO_GROUP_DESCRIPTION = "description";
    public static final String SSO_GROUP_PERMISSION = "permission";
    public static final String SSO_GROUP_PERMISSION_DELIMITER = ":";

    /**
     * General properties
     */
    public static final String CONN_FILE = "conn.file";
    /**
     * Connection settings and solution user settings come from two separate files; if both are
     * loaded through CliUtil.loadProps they share one table, where a later file replaces
     * same-named keys.
     */
    public static final String CONN_FILE_DESC =
        "File containing connection properties";
    public static final String SPEC_FILE = "spec.file";
    public static final String SPEC_FILE_DESC =
        "File containing new solution user properties";

    /**
     * CMRegister properties
     */
    public static final String CMREG_SPEC = "cmreg.spec";
    /**
     * Needed for register and reregister; the help text exempts unregister.
     */
    public static final String CMREG_SPEC_DESC =
        "Path to service spec properties file"
            + "(Not required for unregister).";
    public static final String CMREG_SERVICE_ID = "cmreg.serviceid";
    public static final String CMREG_SERVICE_ID_DESC =
        "Service ID to use for service registration";
    /**
     * Text flag; 'true' makes registration fail when cmreg.serviceid is already taken.
     */
    public static final String CMREG_FAILDUPLICATE = "cmreg.failduplicate";
    public static final String CMREG_FAILDUPLICATE_DESC =
        "Fail registration if cmreg.serviceid is a duplicate (default true)";
    public static final String CMREG_OP = "cmreg.op";
    /**
     * One of the three operations listed in CMREG_OP_DESC, so a caller using this fallback
     * registers when cmreg.op is unset.
     */
    public static final String CMREG_OP_DEFAULT = "register";
    public static final String CMREG_OP_DESC =
        "One of ('register', 'reregister', 'unregister')."
            + "The operations that can be done with service spec in CM.";
    public static final String CMREG_BOOTSTRAPSSO = "cmreg.bootstrapsso";
    public static final String CMREG_BOOTSTRAPSSO_DESC =
        "'true' if spec being passed is SSO's and can be used to find SSO";
    public static final String CMREG_SERVICEID_SAVEPATH =
        "cmreg.serviceid.save.path";
    /**
     * File that receives the service ID assigned by a registration, so the ID survives beyond the
     * process.
     */
    public static final String CMREG_SERVICEID_SAVEPATH_DESC =
        "Path to a file where the new registered service ID will be written";

    /**
     * Rhttpproxy properties
     */
    public static final String RHTTPPROXY_SSL_TRUST = "rhttpProxy.sslTrust";
    /**
     * Unlike the path-based trust keys, this value carries the certificate itself as Base64 text.
     */
    public static final String RHTTPPROXY_SSL_TRUST_DESC =
            "base 64 encoded reverse proxy certificate.";

    /**
     * Unsorted(non-categorized) properties
     */
    public static final String WRITE_PROPS = "writeProps";
    /**
     * Only the text 'true' asks for the spec file to be rewritten; CliUtil.storeProps can write
     * the shared property table to a file.
     */
    public static final String WRITE_PROPS_DESC =
        "'true' if registration should update the service spec properties file "
            + "with any changes that needed to be made";

    /**
     * Generic keystore, password and alias keys with no service prefix, for commands needing one
     * certificate from one keystore.
     */
    public static final String KEYSTORE_PATH = "keystore.path";
    public static final String KEYSTORE_PATH_DESC = "Path to keystore";
    public static final String KEYSTORE_PASSWORD = "keystore.password";
    public static final String KEYSTORE_PASSWORD_DESC = "Keystore password";
    public static final String KEY_ALIAS = "key.alias";
    public static final String KEY_ALIAS_DESC = "Alias of certificate to use";
    /**
     * Per its help text this holds the plain value to be encrypted, not a login password.
     */
    public static final String PASSWORD = "password";
    public static final String PASSWORD_DESC = "The password to encrypt";

    /**
     * Permission and role properties
     */
    /**
     * New privilege definition file
     */
    public static final String NEWPRIVILEGE = "permission.newPrivilege";
    /**
     * The privilege and role keys name definition files, while solutionUser.permission holds a
     * permission value itself.
     */
    public static final String NEWPRIVILEGE_DESC =
        "A new privilege definition file for the solution";

    public static final String NEWROLE = "permission.newRole";
    public static final String NEWROLE_DESC =
        "A built-in role definition file for the solution";

    public static final String SOLUTION_USER_PERMISSION =
        "solutionUser.permission";
    public static final String SOLUTION_USER_PERMISSION_DESC =
        "the default global permission for the solution user";

    /**
     * SCM specific properties
     */
    /**
     * Properties for SCM integration.
     */
    public static final String SCM_CONFIG_SCRIPT_NAME =
            "scmConfigScriptName";
    /**
     * SCM keys are camelCase names with no dot segments, unlike the rest of this class.
     */
    public static final String SCM_CONFIG_SCRIPT_NAME_DESC =
            "The name of the configuration script";
    public static final String SCM_SERVICE_NAME_PROPERTY =
            "scmServiceName";
    public static final String SCM_SERVICE_NAME_PROPERTY_DESC =
            "The name of the service";
    public static final String SCM_SERVICE_TITLE_PROPERTY =
            "scmServiceTitle";
    public static final String SCM_SERVICE_TITLE_PROPERTY_DESC =
            "The title of the service";

}
