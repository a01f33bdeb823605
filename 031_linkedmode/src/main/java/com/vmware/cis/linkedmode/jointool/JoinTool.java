package com.vmware.cis.linkedmode.jointool;

import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.common.sso.KeyStoreHelper;
import com.vmware.cis.linkedmode.LinkedModeUtils;
import com.vmware.cis.sso.client.SsoClient;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.binding.impl.cis.cm.ServiceAttributeImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceSpecImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * jointool for VC linked mode. Enables the user to add a new VC to an existing
 * linked mode cluster, or isolate an existing VC from a linked mode cluster,
 * with the end result being a correctly set metadata about the linked mode
 * cluster the VC is part of. The following 3 primary operations can be run with
 * jointool:
 * <ol>
 * <li>join: Used by a new node, which wants to join an existing linked mode
 * cluster.</li>
 * <li>leave: Used by an existing node, which wants to quit the linked mode
 * cluster it's part of.</li>
 * <li>list: Used to list all linked mode clusters in the SSO domain</li>
 * </ol>
 * <ul>
 * <li>The <code>join</code> operation is initiated by specifying the DNS name
 * or IP address (peerHostName) of one of the members of the linked mode cluster
 * that the node wants to join, the external port (peerPort) of that member's
 * jointool rest endpoint and valid sso credentials.</li>
  <li>The <code>leave</code> operation is initiated by specifying valid sso
 * credentials.</li>

 * <li><code>
 *  <p><pre>
 jointool join  --peerHostName 203.0.113.11 --peerPort 443 --sso.username &lt;username&gt; --sso.password &lt;password_file&gt;
 * </pre></p>
 * </code>
 * <p> Here the password file should either contain simply the password OR a
 * Java properties key/value pair, with a key of <code>sso.password</code>.
 * </p></li>
 * <li><code>
 *  <p><pre>
 jointool leave --sso.username &lt;username&gt; --sso.password &lt;password_file&gt;
  * </pre></p>
 * </code></li>
 * <li><code>
 *  <p><pre>
 jointool list --sso.username &lt;username&gt; --sso.password &lt;password_file&gt;
  * </pre></p>
 * </code></li>
 * </ul>
 *
 * Optional parameters: <code>--cm.url, --cm.truststore.path and
 * --cm.truststore.password</code> overrides the default SCA url and client
 * truststore path (to verify the SSL certificate). These can be specified on
 * the command line and separated by spaces, or can be specified in a Java
 * properties file using the format <code>key=value</code>. Then they can be
 * specified on the command line using the argument:
 * <code>--optionsFile fileName</code>. Note that parameters specified directly
 * on the command line take precedence over the optionsFile passed
 *
 */
public class JoinTool
{
    private static Log _log = LogFactory.getLog(JoinTool.class);
    /**
     * Lock file prefix
     */
    public static final String LOCK_FILE_PREFIX = "Jointool";

    /**
     * Exit code indicating that the operation failed
     */
    public static final int EXIT_STATUS_ERROR = 255;

    /**
     * Operation did not complete because it is not licensed
     */
    public static final int EXIT_STATUS_OPERATION_UNLICENSED = 254;

    /**
     * Operation cannot complete, because this node is already in some linked mode
     */
    public static final int EXIT_STATUS_ALREADY_IN_LINKED_MODE = 253;

    /**
     * Peer (remote) node to join is unavailable
     */
    public static final int EXIT_STATUS_REMOTE_PEER_UNAVAILABLE = 252;

    /**
     * Connection to CM could not be established
     */
    public static final int EXIT_STATUS_CM_CONNECTION_ERROR = 251;

    /**
     * Authentication to CM failed
     */
    public static final int EXIT_STATUS_CM_AUTHENTICATION_ERROR = 250;

    /**
     * Licensing Server was unavailable
     */
    public static final int EXIT_STATUS_LS_UNAVAILABLE = 249;

    /**
     * Another jointool instance is already running
     */
    public static final int EXIT_STATUS_ANOTHER_JOINTOOL_RUNNING = 248;

    /**
     * Peer responded with an invalid response
     */
    public static final int EXIT_STATUS_INVALID_PEER_RESPONSE = 247;

    /**
     * Jointool is in an invalid state that cannot be recovered from
     */
    public static final int EXIT_STATUS_INVALID_STATE = 246;

    /**
     * Operation completed successfully
     */
    public static final int EXIT_STATUS_SUCCESS = 0;

    /**
     * URL for CM, passed in optionsFile
     */
    public static final String CM_URL = "cm.url";

    /**
     * Description for CM_URL
     */
    public static final String CM_URL_DESC = "URL for CM";

    /**
     * Path to the trust store for talking to CM, passed in optionsFile
     */
    public static final String CM_TRUST_PATH = "cm.truststore.path";

    /**
     * Description for CM_TRUST_PATH
     */
    public static final String CM_TRUST_PATH_DESC = "Path to the SSL trust store for CM (not needed if using VECS)";

    /**
     * CM trust store password, passed in optionsFile
     */
    public static final String CM_TRUST_PASSWORD = "cm.truststore.password";

    /**
     * Description for CM_TRUST_PASSWORD
     */
    public static final String CM_TRUST_PASSWORD_DESC = "Password to the CM SSL trust store (not needed if using VECS)";

    /**
     * SSO username, passed in optionsFile
     */
    public static final String SSO_USER = "sso.username";

    /**
     * Description for SSO_USER
     */
    public static final String SSO_USER_DESC = "Username of sufficiently privileged user in SSO";

    /**
     * SSO password, passed in optionsFile
     */
    public static final String SSO_PASS = "sso.password";

    /**
     * Description for SSO_PASS
     */
    public static final String SSO_PASS_DESC = "Password for " + SSO_USER;

    /**
     * SSO local identity keystore, passed in optionsFile
     */
    public static final String SSO_KEYSTORE_PATH = "sso.keystore.path";

    /**
     * Description for SSO_KEYSTORE_PATH
     */
    public static final String SSO_KEYSTORE_PATH_DESC = "Path to keystore containing holder-of-key credentials";

    /**
     * SSO local identity keystore password, passed in optionsFile
     */
    public static final String SSO_KEYSTORE_PASS = "sso.keystore.password";

    /**
     * Description for SSO_KEYSTORE_PASS
     */
    public static final String SSO_KEYSTORE_PASS_DESC = "Password of keystore containing holder-of-key credentials";

    /**
     * SSO local identity keystore key alias, passed in optionsFile
     */
    public static final String SSO_KEY_ALIAS = "sso.key.alias";

    /**
     * Description for SSO_KEY_ALIAS
     */
    public static final String SSO_KEY_ALIAS_DESC = "Key alias for holder-of-key credentials";

    /**
     * Indicate whether to use VECS keystore to verify server certificate
     */
    public static final String USE_VECS = "usevecs";

    /**
     * Indicate whether to use VECS keystore to verify server certificate
     */
    public static final String USE_VECS_DESC = "Indicate whether to use VECS keystore to verify server certificate";

    /**
     * Disable licensing check
     */
    public static final String LICENSING_DISABLED = "licensing.disabled";

    /**
     * Description for LICENSING_DISABLED
     */
    public static final String LICENSING_DISABLED_DESC = "Disable licensing check for testing. Should be removed";

    /**
     * Linked mode feature name for licensing
     */
    private static final String LINKED_MODE_FEATURE = "linkedvc";

    /**
     * CM ServiceType for VCs, used for licensing as well
     */
    private static final ServiceType VCENTER_SERVICE_TYPE = new ServiceTypeImpl("com.vmware.cis",
            "vcenterserver");

    /**
     * REST client used to talk to remote jointool instances
     */
    private static RestClient _client = null;

    private static boolean _useVecs = false;

    public static final String JOIN_OP_DESC = "One of ('join', 'leave', 'list').";
    public static final String PEER_HOSTNAME = "peerHostName";
    public static final String PEER_HOSTNAME_DESC = "The hostname of the peer node to join";
    public static final String PEER_PORT = "peerPort";
    public static final String PEER_PORT_DESC = "The external port of the peer node to join";
    public static final String LOCAL_HOST_ID_KEY = "sca.hostid";
    public static final String CM_URL_KEY = "cm.url";
    public static final String INTERNAL_MESSAGE_TYPE = "message.type";
    public static final String JOIN_REQUEST_SOURCE_HOST_ID = "join.sourceHostId";
    public static final String JOIN_RESPONSE_DEST_HOST_ID = "join.destHostId";
    public static final String JOIN_RESPONSE_DEST_LINKED_ID = "join.destLinkedId";
    public static final String JOIN_RESPONSE_DEST_NEIGHBOR_LIST = "join.destNeighborList";
    public static final String LEAVE_REQUEST_SOURCE_HOST_ID = "leave.sourceHostId";
    public static final String LEAVE_REQUEST_SOURCE_LINKED_ID = "leave.sourceLinkedId";
    public static final String LEAVE_REQUEST_SOURCE_NEIGHBOR_LIST = "leave.sourceNeighborList";
    public static final String VERIFY_REQUEST_SOURCE_HOST_ID = "verify.sourceHostId";
    public static final String VERIFY_REQUEST_SOURCE_LINKED_ID = "verify.sourceLinkedId";
    public static final String VERIFY_RESPONSE_IS_PEER = "verify.isPeer";
    public static final String LINK_REQUEST_SOURCE_HOST_ID = "link.sourceHostId";
    public static final String LINK_REQUEST_SOURCE_LINKED_ID = "link.sourceLinkedId";
    private static final String LINK_REQUEST_IS_DAEMON = "link.isDaemon";
    public static final String LINK_RESPONSE_IS_PEER = "link.isPeer";
    public static final String LINK_RESPONSE_DEST_NEIGHBOR_LIST = "link.destNeighborList";
    public static final String VERIFY_NEIGHBOR_KEY = "verifyNeighbor";
    public static final String VERIFY_LINKED_ID_KEY = "verifyLinkedId";
    public static final String ERROR_MESSAGE_KEY = "_errorMessage";
    public static final String ERROR_EXIT_CODE_KEY = "_exitCode";

    /**
     * Create a RestClient on demand
     */
    private static RestClient getRestClient() throws Exception
    {
        if (_client == null) {
            _client = new RestClient(_useVecs);
        }
        return _client;
    }

    /**
     * Exception thrown on error, carrying the exit code
     */
    public static class OperationException extends Exception
    {
        private static final long serialVersionUID = 1L;
        private final int _exitCode;

        public OperationException(String message, int exitCode, Throwable cause)
        {
            super(message + " (Exit Code: " + exitCode + ")", cause);
            _exitCode = exitCode;
        }

        public OperationException(String message, int exitCode)
        {
            super(message + " (Exit Code: " + exitCode + ")");
            _exitCode = exitCode;
        }

        public int getExitCode()
        {
            return _exitCode;
        }
    }

    /**
     * The various operations accepted by jointool
     *
     */
    private enum JoinToolOps
    {
        JOIN, LEAVE, LIST, INTERNAL
    }

    /**
     * The type of message each node can receive during the join/leave operations
     */
    public enum MessageTypes
    {
        /**
         * For nodes that are already part of a linked mode to respond to a join request
         */
        JOIN,

        /**
         * To remove node X from the list of neighbors of all neighbors of X
         */
        LEAVE,

        /**
         * Asks a neighbor whether it still considers the sender a peer
         */
        VERIFY,

        /**
         * To make sure all nodes stabilize
         */
        LINK,

        /**
         * Re-links any neighbors that have not been linked yet
         */
        STABILIZE
    }

    /*
     *
     * Usage function.
     *
     */
    private static void usage()
    {
        System.err
                .format("%nusage: jointool <mode> [--optionsFile optionsFilename] [--option value]%n"
                        + "  help            Print this help%n"
                        + "  mode            Mode can be one of join/leave/list%n"
                        + "  optionsFile     Java Properties file with desired options information%n"
                        + "  option          options passed on the command line (overrides values in optionsFile)%n%n");

        String format = "  %-25s %s%n";
        System.err.println(" Linked Mode Options:");
        System.err.format(format, PEER_HOSTNAME, PEER_HOSTNAME_DESC);
        System.err.format(format, PEER_PORT, PEER_PORT_DESC);
        System.err.println(" Credentials for sso admin user");
        System.err.format(format, SSO_USER, SSO_USER_DESC);
        System.err.format(format, SSO_PASS, SSO_PASS_DESC);
        System.err.println(" Optional Override Properties: Defaults taken from cloudvm environment");
        System.err.format(format, CM_URL, CM_URL_DESC);
        System.err.format(format, USE_VECS, USE_VECS_DESC);
        System.err.format(format, CM_TRUST_PATH, CM_TRUST_PATH_DESC);
        System.err.format(format, CM_TRUST_PASSWORD, CM_TRUST_PASSWORD_DESC);
        System.err.println(" To remove");
        System.err.format(format, LICENSING_DISABLED, LICENSING_DISABLED_DESC);
    }

    // Factory used to create licensing clients. Can be replaced, e.g. by a mock
    // licensing interface
    private static LicenseClientUtilFactory _licenseFactory;



    /*
     *
     * Override the factory used to create licensing clients
     *
     */
    public static void setLicenseClientFactory(LicenseClientUtilFactory licenseFactory) {
        _licenseFactory = licenseFactory;
    }


    //
    // Factory for licensing clients
    //
    public static interface LicenseClientUtilFactory {
        /**
         * Creates a new instance of LicenseClientUtil
         */
        LicenseClientUtil createClient() throws ClassNotFoundException;
    }

    // Function to create a licensing client at runtime using the current
    // factory
    //
    public static LicenseClientUtil getLicenseClientUtil() throws ClassNotFoundException {
        return _licenseFactory.createClient();
    }



    /**
     * A node joins the linked mode cluster containing remote node
     *
     * @param cm fully-authenticated connection to local component manager
     * @param localNodeHostId host id of the local node
     * @param remoteUri the uri of the remote node
     * @param store jointool persistence store
     * @throws OperationException
     */
    public static void join(ComponentManagerClient cm, String localNodeHostId, URI remoteUri,
            JointoolStore store) throws OperationException
    {
        try {
            String localLinkedId = store.getLocalLinkedModeId();

            // See if the local node is already part of another linked mode
            // group
            checkIfAlreadyJoined(cm, localNodeHostId, store, localLinkedId);

            LicenseClientUtil license = getLicenseClientUtil();

            // Check if the local node is licensed to join the LinkedMode group
            checkVcLinkedAvailable(cm, license, localNodeHostId);

            // Send join request to remote
            Properties joinRequest = new Properties();
            joinRequest.setProperty(JOIN_REQUEST_SOURCE_HOST_ID, localNodeHostId);
            Properties joinResponse = sendMessage(remoteUri.toURL().toString(), MessageTypes.JOIN,
                    joinRequest);

            // Receive the neighbor list from remote and also store the remote's
            // hostid. If the remote response did not return the destLinkedId or
            // destHostId properties, throw an exception
            String remoteLinkedId = joinResponse.getProperty(JOIN_RESPONSE_DEST_LINKED_ID);
            String remoteHostId = joinResponse.getProperty(JOIN_RESPONSE_DEST_HOST_ID);
            if (StringUtils.isEmpty(remoteLinkedId) || StringUtils.isEmpty(remoteHostId)) {
                throw new OperationException("Peer " + remoteUri.toASCIIString() + " returned invalid response",
                        EXIT_STATUS_INVALID_PEER_RESPONSE);
            }

            // Set initial neighbor properties
            Properties newNeighbors = new Properties();
            newNeighbors.setProperty(remoteHostId, Boolean.toString(true));
            store.setNeighbors(newNeighbors);

            // Set the remote linked id on the local SCA service
            updateScaServiceSpec(cm, remoteLinkedId, localNodeHostId);

            // Mark licensing usage and update the local jointool store
            markVcLinkedInUse(cm, license, true, localNodeHostId, remoteHostId);
            store.setLocalLinkedModeId(remoteLinkedId);

            // Link up all the neighbors in the neighbors list sent by the
            // remote
            linkNodes(neighborListAsArray(joinResponse.getProperty(JOIN_RESPONSE_DEST_NEIGHBOR_LIST)),
                    cm, localNodeHostId, store, remoteLinkedId, false);

        } catch (OperationException e) {
            _log.error(e.getMessage());
            throw e;
        } catch (Exception e) {
            _log.error(e.getMessage());
            throw new OperationException("Could not complete join operation", EXIT_STATUS_ERROR, e);
        }
    }

    /*
     * Function to run when a remote node wants to join a linked mode.  This does not
     * run any join/link/verify of the local node to its neighbors (except for the remote,
     * that is)
     */
    private static void handleJoin(ComponentManagerClient cm, String localNodeHostId,
            Properties request, JointoolStore store,
            String localLinkedId, Properties results) throws Exception
    {
        // Check if the local node is licensed to join the LinkedMode group
        checkVcLinkedAvailable(cm, getLicenseClientUtil(), localNodeHostId);

        Properties currentNeighbors = store.getNeighbors();
        String sourceHostId = request.getProperty(JOIN_REQUEST_SOURCE_HOST_ID);

        // Add the source as a neighbor on this node (without sending it a
        // verify)
        addNeighbor(localNodeHostId, sourceHostId, Boolean.toString(true), store);

        String neighborList = getNeighborsCSV(currentNeighbors, sourceHostId);
        if (!StringUtils.isEmpty(neighborList)) {
            results.setProperty(JOIN_RESPONSE_DEST_NEIGHBOR_LIST, neighborList);
        }
        results.setProperty(JOIN_RESPONSE_DEST_LINKED_ID, localLinkedId);
        results.setProperty(JOIN_RESPONSE_DEST_HOST_ID, localNodeHostId);
    }

    /*
     * Function to check whether any of the local node's neighbors still considers
     * the local node a peer
     */
    private static void checkIfAlreadyJoined(ComponentManagerClient cm, String localNodeHostId,
            JointoolStore store, String localLinkedId) throws Exception, OperationException
    {
        Properties localNeighbors = store.getNeighbors();

        for (String neighbor : localNeighbors.stringPropertyNames()) {
            boolean failJoin = false;
            String neighborUrl = lookupRemoteUrl(cm, neighbor);

            try {
                failJoin = sendVerify(localNodeHostId, localLinkedId, neighborUrl);
                // If failJoin, then the remote is a peer, so join will fail,
                // else it will proceed
            } catch (Exception e) {
                _log.error("checkIfAlreadyJoined: verifyRemoteNeighbor failed. Caused by " + e.getMessage());
                // If there's no response, fail the join
                failJoin = true;
            }
            if (failJoin)
                throw new OperationException("Cannot join: already part of linked mode", EXIT_STATUS_ALREADY_IN_LINKED_MODE);
        }
    }

    /*
     * Send a verify message to remote. Returns whether the remote considers
     * the local node a peer
     */
    private static boolean sendVerify(String localNodeHostId, String localLinkedId, String neighborUrl)
            throws Exception
    {
        Properties verifyRequest = new Properties();
        verifyRequest.setProperty(VERIFY_REQUEST_SOURCE_HOST_ID, localNodeHostId);
        verifyRequest.setProperty(VERIFY_REQUEST_SOURCE_LINKED_ID, localLinkedId);
        Properties verifyResponse = sendMessage(neighborUrl, MessageTypes.VERIFY, verifyRequest);
        String isPeer = verifyResponse.getProperty(VERIFY_RESPONSE_IS_PEER);
        if (StringUtils.isEmpty(isPeer)) {
            throw new OperationException("Cannot find " + VERIFY_RESPONSE_IS_PEER + " property in response",
                    EXIT_STATUS_INVALID_PEER_RESPONSE);
        }
        return Boolean.valueOf(isPeer);
    }

    /*
     * Handle a verify message from remote
     */
    private static void handleVerify(String localNodeHostId, Properties verifyRequest,
            JointoolStore store, String localLinkedId, Properties verifyResponse) throws Exception
    {
        String sourceLinkedId = verifyRequest.getProperty(VERIFY_REQUEST_SOURCE_LINKED_ID);
        if (sourceLinkedId.equalsIgnoreCase(localLinkedId)) {
            // Source belongs to same linked id, so add it to neighbor if it's not already there
            String sourceHostId = verifyRequest.getProperty(VERIFY_REQUEST_SOURCE_HOST_ID);
            Properties currentNeighbors = store.getNeighbors();
            if (currentNeighbors.getProperty(sourceHostId) == null) {
                store.addNeighbor(sourceHostId, Boolean.TRUE.toString());
            }
            verifyResponse.setProperty(VERIFY_RESPONSE_IS_PEER, Boolean.TRUE.toString());
        } else {
            // Source belongs to a different LinkedId, so remove it from the neighbors list
            String sourceHostId = verifyRequest.getProperty(VERIFY_REQUEST_SOURCE_HOST_ID);
            store.removeNeighbor(sourceHostId);
            verifyResponse.setProperty(VERIFY_RESPONSE_IS_PEER, Boolean.FALSE.toString());
        }
    }

    /**
     * Add the nodes in the nodeList (other than true neighbors) to a stack
     *
     * @param stack the stack to add the nodes to
     * @param nodeList the list of nodes to add to the stack
     * @param store an instance of the Jointool store
     * @throws Exception
     */
    private static void pushInStack(Stack<String> stack, String[] nodeList, JointoolStore store) throws Exception
    {
        if (nodeList != null && nodeList.length > 0) {
            // Get all locally stored neighbors
            Properties localNeighbors = store.getNeighbors();
            for (String node : nodeList) {
                node = node.trim();
                String info = localNeighbors.getProperty(node);
                // If the node is not already previously linked, then add it to the stack
                if (!Boolean.valueOf(info)) {
                    stack.push(node);
                }
            }
        }
    }

    /**
     * Propagate node linking in a linked mode cluster post-join. Note that if this
     * is called as part of a join operation, then the <code>localLinkedid</code> is
     * the linked id of the remote node that joined, and the isDaemon variable will be
     * <code>false</code>. If, however, this is called by the daemon, the linked id is
     * the local LinkedId and the isDaemon variable will be <code>true</code>
     *
     * @param nodeList The list of neighbors that need to be linked up
     * @param cm component manager client
     * @param localNodeHostId The host id of the local node
     * @param store The persistent store
     * @param localLinkedId The linked id to which the nodes should be moved
     * @param isDaemon <code>true</code> if being run from daemon, <code>false</code>
     *            from join
     * @throws Exception
     */
    private static void linkNodes(String[] nodeList, ComponentManagerClient cm, String localNodeHostId,
            JointoolStore store, String localLinkedId, boolean isDaemon) throws Exception
    {
        // Process the node list
        Set<String> visitedNeighbors = new HashSet<String>();
        // Stack of unprocessed neighbor host ids
        Stack<String> neighbors = new Stack<String>();

        pushInStack(neighbors, nodeList, store);

        // Drain the host id stack
        while (!neighbors.isEmpty()) {
            String neighborHostId = neighbors.pop();
            // Skip visited host ids
            if (!visitedNeighbors.contains(neighborHostId)) {
                try {
                    visitedNeighbors.add(neighborHostId);
                    String neighborUrl = lookupRemoteUrl(cm, neighborHostId);

                    // Send a link message
                    Properties linkRequest = new Properties();
                    linkRequest.setProperty(LINK_REQUEST_IS_DAEMON, Boolean.toString(isDaemon));
                    linkRequest.setProperty(LINK_REQUEST_SOURCE_HOST_ID, localNodeHostId);
                    linkRequest.setProperty(LINK_REQUEST_SOURCE_LINKED_ID, localLinkedId);

                    Properties linkResponse = sendMessage(neighborUrl, MessageTypes.LINK, linkRequest);
                    String linkIsPeer = linkResponse.getProperty(LINK_RESPONSE_IS_PEER);
                    if (StringUtils.isEmpty(linkIsPeer)) {
                        throw new OperationException("Cannot find " + LINK_RESPONSE_IS_PEER
                                + " property in response", EXIT_STATUS_INVALID_PEER_RESPONSE);
                    }
                    boolean isPeer = Boolean.valueOf(linkIsPeer);
                    if (isPeer) {
                        store.addNeighbor(neighborHostId, Boolean.toString(true));
                    } else {
                        store.removeNeighbor(neighborHostId);
                    }

                    // Add the neighbors into the stack to process
                    pushInStack(neighbors,
                            neighborListAsArray(linkResponse.getProperty(LINK_RESPONSE_DEST_NEIGHBOR_LIST)),
                            store);
                } catch (Exception e) {
                    _log.error("Failed to link neighbor " + neighborHostId);
                    _log.error(e.getMessage());
                    // Mark the neighbor as not linked and continue with the
                    // rest of the node list
                    store.addNeighbor(neighborHostId, Boolean.toString(false));
                }
            }
        }
    }

    /*
     * Handle the link message
     */
    private static void handleLink(String localNodeHostId, Properties linkRequest, JointoolStore store,
            String localLinkedId, Properties linkResponse) throws Exception
    {

        String sourceHostId = linkRequest.getProperty(LINK_REQUEST_SOURCE_HOST_ID);
        String sourceLinkedId = linkRequest.getProperty(LINK_REQUEST_SOURCE_LINKED_ID);
        if (sourceLinkedId.equalsIgnoreCase(localLinkedId)) {
            // Both nodes belong to the same linked mode id
            Properties currentNeighbors = store.getNeighbors();

            // Add the source as a neighbor (without sending it a join)
            addNeighbor(localNodeHostId, sourceHostId, Boolean.toString(true), store);

            /**
             * Set the reply message now
             */
            linkResponse.setProperty(LINK_RESPONSE_IS_PEER, Boolean.TRUE.toString());
            String neighborList = getNeighborsCSV(currentNeighbors, sourceHostId);
            if (!StringUtils.isEmpty(neighborList)) {
                linkResponse.setProperty(LINK_RESPONSE_DEST_NEIGHBOR_LIST, neighborList);
            }
        } else {
            // The two nodes belong to different linked ids - check if
            // source is possibly an old neighbor that hasn't admitted it yet
            linkResponse.setProperty(LINK_RESPONSE_IS_PEER, Boolean.FALSE.toString());
            Properties archivedNeighborList = store.getArchivedNeighbors(sourceLinkedId);
            if (archivedNeighborList != null && !archivedNeighborList.isEmpty()) {
                String neighborList = getNeighborsCSV(archivedNeighborList, sourceHostId);
                if (!StringUtils.isEmpty(neighborList)) {
                    linkResponse.setProperty(LINK_RESPONSE_DEST_NEIGHBOR_LIST, neighborList);
                }
            }
        }
    }

    /*
     * Getting the neighbor list as a String[]
     */
    private static String[] neighborListAsArray(String neighborList)
    {
        if (!StringUtils.isEmpty(neighborList)) {
            return neighborList.split(",");
        } else {
            return new String[] {};
        }
    }

    /**
     * Get all neighbors as a comma-separated list, skipping ignoreNeighbor
     */
    private static String getNeighborsCSV(Properties neighborList, String ignoreNeighbor)
    {
        StringBuffer sb = new StringBuffer();
        boolean isFirst = true;
        for (String neighbor : neighborList.stringPropertyNames()) {
            if (!neighbor.isEmpty() && !neighbor.equalsIgnoreCase(ignoreNeighbor)) {
                if (!isFirst) {
                    sb.append(",");
                } else {
                    isFirst = false;
                }
                sb.append(neighbor);
            }
        }
        return sb.toString();
    }

    /**
     * Process a leave operation inside this jointool store.
     *
     * The current neighbors are archived, the local node gets a new linked id,
     * and each previous neighbor is sent a leave message along with the other
     * previous neighbors as a handover list.
     *
     * @param cm fully-authenticated connection to local component manager
     * @param localNodeHostId the local node host id
     * @param store the persistent store
     */
    public static void leave(ComponentManagerClient cm, String localNodeHostId, JointoolStore store)
            throws OperationException
    {
        try {
            Properties prevNeighbors = store.getNeighbors();
            String prevLinkedId = store.getLocalLinkedModeId();

            // Archive first
            store.archiveNeighbors(prevLinkedId, prevNeighbors);

            // Make this node wipe itself clean
            store.setNeighbors(new Properties());

            // Also generate a new linkedId for this node and set it in SCA
            generateAndSetNewLinkedId(cm, localNodeHostId, store);

            LicenseClientUtil license = getLicenseClientUtil();
            markVcLinkedInUse(cm, license, false, localNodeHostId);

            // Get the host id and send a leave message to all local peers
            for (String neighbor : prevNeighbors.stringPropertyNames()) {
                String neighborUrl = null;
                try {
                    neighborUrl = lookupRemoteUrl(cm, neighbor);

                    // Send a leave message to the remote neighbor
                    Properties leaveRequest = new Properties();
                    leaveRequest.setProperty(LEAVE_REQUEST_SOURCE_HOST_ID, localNodeHostId);
                    leaveRequest.setProperty(LEAVE_REQUEST_SOURCE_LINKED_ID, prevLinkedId);
                    // The handover host id list should not include the neighbor receiving this message
                    String handoverNeighbors = getNeighborsCSV(prevNeighbors, neighbor);
                    if (!StringUtils.isEmpty(handoverNeighbors))
                        leaveRequest.setProperty(LEAVE_REQUEST_SOURCE_NEIGHBOR_LIST, handoverNeighbors);

                    sendMessage(neighborUrl, MessageTypes.LEAVE, leaveRequest);
                } catch (Exception e) {
                    _log.error("Error sending leave message to peer hostid=(" + neighbor + "), url=" + neighborUrl);
                }
            }
        } catch (OperationException e) {
            _log.error(e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            _log.error(e.getMessage(), e);
            throw new OperationException("Could not complete leave operation", EXIT_STATUS_ERROR, e);
        }
    }

    /*
     * Process an incoming leave request for this node
     */
    private static void handleLeave(ComponentManagerClient cm, String localNodeHostId,
            Properties leaveRequest, JointoolStore store, String localLinkedId, Properties leaveResponse)
            throws Exception
    {
        String sourceHostId = leaveRequest.getProperty(LEAVE_REQUEST_SOURCE_HOST_ID);
        String sourceLinkedId = leaveRequest.getProperty(LEAVE_REQUEST_SOURCE_LINKED_ID);

        if (sourceLinkedId.equalsIgnoreCase(localLinkedId)) {
            // Source was in the local linkedId, so remove it from the neighbors
            store.removeNeighbor(sourceHostId);

            // Now handover the leaving node to this node's neighbors
            String sourceNeighbors = leaveRequest.getProperty(LEAVE_REQUEST_SOURCE_NEIGHBOR_LIST);
            String[] sourceNeighborList = neighborListAsArray(sourceNeighbors);
            Properties currentNeighbors = store.getNeighbors();
            boolean added = false;

            for (String sourceNeighbor : sourceNeighborList) {
                if (currentNeighbors.getProperty(sourceNeighbor.trim()) == null
                        && !sourceNeighbor.equalsIgnoreCase(localNodeHostId)) {
                    // Add the handed over neighbor as not yet linked, so the
                    // stabilization task has an opportunity to complete the linking up
                    currentNeighbors.setProperty(sourceNeighbor, Boolean.FALSE.toString());
                    added = true;
                }
            }

            // Only store the list if some neighbor was added
            if (added)
                store.setNeighbors(currentNeighbors);

        }
    }


    /**
     * Implement the list operation and display the output accordingly
     *
     * @param cm fully-authenticated connection to local component manager
     * @throws OperationException
     */
    private static void list(ComponentManagerClient cm) throws OperationException
    {
        String localLinkedModeId = "";
        HashMap<String, HashSet<String>> linkedModes;

        // Get the map
        try {
            localLinkedModeId = LinkedModeUtils.getLocalLinkedModeId();
            linkedModes = LinkedModeUtils.listLinkedModes(cm);
        } catch (Exception e) {
            _log.error("Error listing linked modes", e.fillInStackTrace());
            throw new OperationException("Cannot list linked modes", EXIT_STATUS_ERROR, e.getCause());
        }
        displayLinkedModeList(localLinkedModeId, linkedModes);
    }

    /*
     * Display the output of 'list'
     */
    private static void displayLinkedModeList(String localLinkedModeId,
            HashMap<String, HashSet<String>> linkedModes)
    {
        String pad = "   ";
        StringBuilder list = new StringBuilder(pad);
        list.append("LINK-MODE-ID : HOST(s)\n");
        for (Map.Entry e : linkedModes.entrySet()) {
            if (e.getKey().equals(localLinkedModeId)) {
                list.append("  *");
            } else {
                list.append(pad);
            }
            list.append(e.getKey());
            list.append(" : ");
            @SuppressWarnings("unchecked")
            HashSet<String> hosts = (HashSet) e.getValue();
            for (String host : hosts) {
                list.append(host);
                list.append(",");
            }
            if (hosts.size() > 0) {
                list.setLength(list.length() - 1);
            }
            list.append("\n");
        }
        System.out.println(list);
    }

    /**
     * Handle an internal message for the given node stored in a given jointool
     * store and return the results of the operation.
     *
     * @param cm fully-authenticated connection to local component manager
     * @param localNodeHostId serviceId of local node
     * @param internalMessageType message type
     * @param messageProperties message properties
     * @param store the persistent store
     * @return properties
     */
    public static Properties handleRestMessages(ComponentManagerClient cm, String localNodeHostId,
            MessageTypes internalMessageType, Properties messageProperties,
            JointoolStore store)
    {
        Properties results = new Properties();

        try {
            String localLinkedId = store.getLocalLinkedModeId();
            if (StringUtils.isEmpty(localLinkedId)) {
                throw new OperationException("LinkedId install parameter not set", EXIT_STATUS_INVALID_STATE);
            }

            // Handle different message types
            switch (internalMessageType) {
            case JOIN:
                handleJoin(cm, localNodeHostId, messageProperties, store, localLinkedId, results);
                break;
            case LINK:
                handleLink(localNodeHostId, messageProperties, store, localLinkedId, results);
                break;
            case LEAVE:
                handleLeave(cm, localNodeHostId, messageProperties, store, localLinkedId, results);
                break;
            case VERIFY:
                handleVerify(localNodeHostId, messageProperties, store, localLinkedId, results);
                break;
            case STABILIZE:
                // Link up all the neighbor ids in the local store
                linkNodes(store.getNeighbors().stringPropertyNames().toArray(new String[0]), cm,
                        localNodeHostId, store, localLinkedId, true);
                break;
            default:
                break;
            }

            // If no neighbors are left, the local node is no longer linked
            if (store.getNeighbors().isEmpty()) {
                // This is no longer in any linked mode, so re-generate the LinkedModeId
                generateAndSetNewLinkedId(cm, localNodeHostId, store);
                markVcLinkedInUse(cm, getLicenseClientUtil(), false, localNodeHostId);
            }

            // Must be the last statement in the TRY block
            results.setProperty(ERROR_EXIT_CODE_KEY, String.valueOf(EXIT_STATUS_SUCCESS));
        } catch (OperationException e) {
            results.setProperty(ERROR_EXIT_CODE_KEY, String.valueOf(e.getExitCode()));
            results.setProperty(ERROR_MESSAGE_KEY, e.getMessage());
        } catch (Exception e) {
            results.setProperty(ERROR_EXIT_CODE_KEY, String.valueOf(EXIT_STATUS_ERROR));
            results.setProperty(ERROR_MESSAGE_KEY, e.getMessage());
        }

        return results;
    }

    /**
     * Returns the List of {@code ServiceInfo} for VCs on provided {@code hostIds}. An exception is thrown if
     * there is a host without a valid vCenter
     *
     * @param cm : component manager client
     * @param hostIds : the hosts for which to return VC infos.
     * @return List of ServiceInfos of VCs on the provided list of hosts.
     * @throws OperationException
     * @throws Exception
     */
    private static List<ServiceInfo> getVcInfos(ComponentManagerClient cm, String... hostIds) throws OperationException, Exception {
        // Returns VCs filtered by the given hostIds
        List<ServiceInfo> vcInfos = LinkedModeUtils.getServiceOnHosts(cm, VCENTER_SERVICE_TYPE, hostIds);
        if (vcInfos.size() != hostIds.length) {
            throw new OperationException(String.format(
                    "Unable to find all VCs or license information (%s of %s)",
                    vcInfos.size(), hostIds.length), EXIT_STATUS_OPERATION_UNLICENSED);
        }
        return vcInfos;
    }

    /**
     * Helper function to check if the linked mode feature is available on the given vCenters
     *
     * @param cm : component manager client
     * @param license : Utility functions to get info related to the LICENSING_SERVICE
     * @param hostIds : the hosts for which to check the VCs.
     * @throws OperationException
     * @throws Exception
     */
    private static void checkVcLinkedAvailable(ComponentManagerClient cm, LicenseClientUtil license,
            String...hostIds) throws OperationException, Exception
    {
        List<ServiceInfo> vcInfos = getVcInfos(cm, hostIds);
        if (!license.isFeatureAvailable(vcInfos, LINKED_MODE_FEATURE)) {
            throw new OperationException("Insufficient license, requires " + LINKED_MODE_FEATURE,
                    EXIT_STATUS_OPERATION_UNLICENSED);
        }
    }

    /**
     * Helper function to mark that the linked mode feature is in use or not on
     * the given vCenters
     *
     * @param cm : component manager client
     * @param license : Utility functions to get info related to the LICENSING_SERVICE
     * @param inUse: {@code true} if we are using the linked mode feature
     * @param hostIds : the hosts for which to mark the VCs.
     * @throws OperationException
     * @throws Exception
     */
    private static void markVcLinkedInUse(ComponentManagerClient cm, LicenseClientUtil license,
            boolean inUse, String...hostIds) throws OperationException, Exception
    {
        List<ServiceInfo> vcInfos = getVcInfos(cm, hostIds);
        if (inUse) {
            license.updateFeatureInUse(vcInfos, LINKED_MODE_FEATURE);
        } else {
            license.clearFeatureInUse(vcInfos, LINKED_MODE_FEATURE);
        }
    }

    /*
     * Looks up the ServiceAttribute for the jointool URL for the
     * given hostId and returns it
     */
    private static String lookupRemoteUrl(ComponentManagerClient cm, String remoteHostId) throws Exception
    {
        ServiceInfo info = cm.retrieveService(remoteHostId);

        // Get the URL from the ServiceInfo
        for (ServiceAttribute attr : info.getServiceAttributes()) {
            if (attr.getKey().equals("linkedvc.url")) {
                // Return the first such URL found
                return attr.getValue();
            }
        }

        // Exit - no such attribute
        throw new Exception("Cannot look up remote url");
    }

    /*
     * Generate a new linkedId and set this node's SCA Id Spec to it
     */
    private static String generateAndSetNewLinkedId(ComponentManagerClient cm, String localNodeHostId,
            JointoolStore store) throws Exception
    {
        String linkedId = UUID.randomUUID().toString();
        updateScaServiceSpec(cm, linkedId, localNodeHostId);
        store.setLocalLinkedModeId(linkedId);
        return linkedId;
    }

    /**
     * Update the linked mode id in the SCA Service Spec for a particular host
     *
     * @param cm fully-authenticated connection to local component manager
     * @param linkedModeId the linked mode id to update the SCA record with
     * @param hostId the local host id
     * @throws Exception
     */
    private static void updateScaServiceSpec(ComponentManagerClient cm, String linkedModeId, String hostId)
            throws Exception
    {
        // Get the ServiceInfo for the local node
        ServiceInfo currentInfo = cm.retrieveService(hostId);

        // Create a ServiceSpec from this ServiceInfo
        ServiceSpec spec = new ServiceSpecImpl();
        spec.setOwnerId(currentInfo.getOwnerId());
        spec.setServiceVersion(currentInfo.getServiceVersion());
        spec.setServiceType(currentInfo.getServiceType());
        spec.setServiceEndPoints(currentInfo.getServiceEndPoints());
        spec.setServiceNameResourceKey(currentInfo.getServiceNameResourceKey());
        spec.setServiceDescriptionResourceKey(currentInfo.getServiceDescriptionResourceKey());
        spec.setServiceGroupInternalId(currentInfo.getServiceGroupInternalId());
        spec.setHostId(currentInfo.getHostId());
        spec.setControlScriptPath(currentInfo.getControlScriptPath());

        // Get the linked mode id from the list of ServiceAttributes
        ServiceAttribute[] attrs = currentInfo.getServiceAttributes();

        if (attrs == null) {
            attrs = new ServiceAttribute[] { new ServiceAttributeImpl("linkedvc.id", linkedModeId) };
        } else {
            boolean linkedIdExists = false;
            for (ServiceAttribute attr : attrs) {
                if (attr.getKey().equals("linkedvc.id")) {
                    attr.setValue(linkedModeId);
                    linkedIdExists = true;
                }
            }
            if (!linkedIdExists) {
                // The linked mode id attribute was not found - so add it
                attrs = Arrays.copyOf(attrs, attrs.length + 1);
                attrs[attrs.length - 1] = new ServiceAttributeImpl("linkedvc.id",
                        linkedModeId);
            }
        }

        // Add the newly minted attrs to the ServiceSpec
        spec.setServiceAttributes(attrs);

        // Resend the spec back to CM.
        String serviceId = currentInfo.getServiceId();
        cm.reregisterService(serviceId, spec);
    }

    /*
     * Add neighbor information to the given jointool store
     */
    private static void addNeighbor(String localHostId, String neighborHostId, String neighborInfo,
            JointoolStore store) throws Exception
    {
        neighborHostId = neighborHostId.trim();
        // Make sure that the localHostId and neighborHostId are not the same
        if (localHostId.equals(neighborHostId)) {
            throw new IllegalArgumentException("Cannot put local host id in neighbors list");
        }
        store.addNeighbor(neighborHostId, neighborInfo);
    }


    /*
     * Sends a message to a remote jointool and returns its response
     */
    private static Properties sendMessage(String remoteUrl, MessageTypes type, Properties options)
            throws Exception
    {
        // Create the URL from the input
        StringBuffer sb = new StringBuffer();
        addOption(sb, INTERNAL_MESSAGE_TYPE, type.toString());

        // Add the options to the string buffer
        for (String option : options.stringPropertyNames()) {
            addOption(sb, option, options.getProperty(option));
        }
        String urlArgs = "?params=" + URLEncoder.encode(sb.toString(), "UTF-8");

        URI uri = new URI(remoteUrl + urlArgs);

        _log.debug(uri);


        Properties response = getRestClient().sendMessage(uri);

        if (response == null) {
            throw new OperationException("Cannot get response from peer " + uri, EXIT_STATUS_REMOTE_PEER_UNAVAILABLE);
        }

        //check exit code
        int peerExitCode = -1;
        String peerErrorMessage = null;
        try {
            peerExitCode = Integer.parseInt(response.getProperty(ERROR_EXIT_CODE_KEY));
            if (peerExitCode != EXIT_STATUS_SUCCESS) {
                peerErrorMessage = response.getProperty(ERROR_MESSAGE_KEY);
                _log.error(String.format("Peer Exit Code=%s, Error Message=%s", peerExitCode,
                        peerErrorMessage));
            }
            return response;
        } catch (Exception e) {
            _log.error(String.format("Peer Exit Code=%s, Error Message=%s", peerExitCode,
                    peerErrorMessage));
            throw new OperationException("Peer " + uri.toASCIIString() + " returned invalid response",
                    EXIT_STATUS_INVALID_PEER_RESPONSE);
        }
    }

    private static void addOption(StringBuffer sb, String option, String value)
    {
        sb.append("--" + option + "=" + value + " ");
    }

    // Get the jointool operation to execute
    private static JoinToolOps getJoinToolMode(String[] args)
    {
        JoinToolOps op = null;
        if (args.length < 1) {
            return null;
        }
        try {
            //Get the string representation of the command
            op = JoinToolOps.valueOf(args[0].toUpperCase(Locale.US));
        } catch (Exception e) {
            _log.error(e.getMessage());
        }

        if (op == null) {
            System.err.println("No operation mode specified.");
            return null;
        }

        return op;
    }

    // Load command-line and optionsFile options, if provided
    private static OptionsParser loadOptions(String[] args) throws Exception
    {
        OptionsParser argsParser = new OptionsParser();

        argsParser.parseCommandLine(args);

        // Load optionsFile (if specified) and copy all values, preferring to
        // use already existing values if already provided
        if (argsParser.hasOption("optionsFile")) {
            OptionsParser fileParser = new OptionsParser();
            fileParser.loadOptionsFile(argsParser.getOptionValue("optionsFile"));
            // Copy values (optionsFile provided values) without overriding
            // argument provided values
            fileParser.putAll(argsParser);
            argsParser = fileParser;
        }
        return argsParser;
    }

    //Get the local node host id from the install parameters. This is not set for list operation
    private static String getLocalNodeHostId(JoinToolOps op) throws Exception
    {
        String localNodeHostId = null;
        if (op.equals(JoinToolOps.JOIN) || op.equals(JoinToolOps.LEAVE) || op.equals(JoinToolOps.INTERNAL)) {
            localNodeHostId = LinkedModeUtils.callInstallParamBinary(LOCAL_HOST_ID_KEY);
        }
        return localNodeHostId;
    }

    //Get CM URI from the input options
    private static URI getCmUri(OptionsParser argsParser) throws URISyntaxException, Exception
    {
        URI cmUri;
        if (argsParser.hasOption(CM_URL)) {
            cmUri = new URI(argsParser.getOptionValue(CM_URL));
        } else {
            //Get default URI from the install parameters
            cmUri = new URI(LinkedModeUtils.callInstallParamBinary(CM_URL_KEY));
        }
        return cmUri;
    }

    /*
     * Container for jointool options
     * Note: If the field is not relevant to the operation
     * it is left unset
     */
    public static class JoinToolOptions
    {
        JoinToolOps op;
        String peerHostname;
        int peerPort;
        String ssoKeyStore;
        String ssoKeyStorePass;
        String ssoKeyAlias;
        String username;
        String password;
        URI cmUri;
        String cmTrust;
        String cmTrustPass;
        String localNodeHostId;
        boolean useVecs;
        public MessageTypes internalMessageType;
        public Properties messageProperties;
        public boolean disableLicensing = false;
    }

    /**
     * Parse the command line options and load into a local JoinToolOptions object
     *
     * @param op the jointool operation
     * @param args the parsed commands
     * @throws Exception
     */
    private static JoinToolOptions parseJoinToolOptions(JoinToolOps op, String[] args) throws Exception
    {
        OptionsParser argsParser = loadOptions(Arrays.copyOfRange(args, 1, args.length));
        JoinToolOptions options = new JoinToolOptions();

        options.op = op;
        if (op.equals(JoinToolOps.INTERNAL)) {
            // Process the shared options
            options.ssoKeyStore = argsParser.getOptionValue(SSO_KEYSTORE_PATH, true);
            options.ssoKeyStorePass = argsParser.getOptionValue(SSO_KEYSTORE_PASS, true);
            options.ssoKeyStorePass = getPassword(options.ssoKeyStorePass, SSO_KEYSTORE_PASS);
            options.ssoKeyAlias = argsParser.getOptionValue(SSO_KEY_ALIAS, true);
            String mType = argsParser.getOptionValue(INTERNAL_MESSAGE_TYPE, true);
            options.internalMessageType = MessageTypes.valueOf(mType.toUpperCase(Locale.US));

            options.messageProperties = new Properties();
            switch (options.internalMessageType) {
            case JOIN:
                // JOIN: --join.sourceHostId
                options.messageProperties.setProperty(JOIN_REQUEST_SOURCE_HOST_ID,
                        argsParser.getOptionValue(JOIN_REQUEST_SOURCE_HOST_ID, true));
                break;
            case LINK:
                // LINK: --link.sourceHostId, link.sourceLinkedId
                options.messageProperties.setProperty(LINK_REQUEST_SOURCE_HOST_ID,
                        argsParser.getOptionValue(LINK_REQUEST_SOURCE_HOST_ID, true));
                options.messageProperties.setProperty(LINK_REQUEST_SOURCE_LINKED_ID,
                        argsParser.getOptionValue(LINK_REQUEST_SOURCE_LINKED_ID, true));
                break;
            case LEAVE:
                // LEAVE: --leave.sourceHostId, --leave.sourceLinkedId, --leave.sourceNeighborList
                options.messageProperties.setProperty(LEAVE_REQUEST_SOURCE_HOST_ID,
                        argsParser.getOptionValue(LEAVE_REQUEST_SOURCE_HOST_ID, true));
                options.messageProperties.setProperty(LEAVE_REQUEST_SOURCE_LINKED_ID,
                        argsParser.getOptionValue(LEAVE_REQUEST_SOURCE_LINKED_ID, true));
                if (argsParser.hasOption(LEAVE_REQUEST_SOURCE_NEIGHBOR_LIST))
                    options.messageProperties.setProperty(LEAVE_REQUEST_SOURCE_NEIGHBOR_LIST,
                            argsParser.getOptionValue(LEAVE_REQUEST_SOURCE_NEIGHBOR_LIST));
                break;
            case VERIFY:
                // VERIFY: --verify.sourceHostId, --verify.sourceLinkedId
                options.messageProperties.setProperty(VERIFY_REQUEST_SOURCE_HOST_ID,
                        argsParser.getOptionValue(VERIFY_REQUEST_SOURCE_HOST_ID, true));
                options.messageProperties.setProperty(VERIFY_REQUEST_SOURCE_LINKED_ID,
                        argsParser.getOptionValue(VERIFY_REQUEST_SOURCE_LINKED_ID, true));
                break;
            default:
                break;
            }
        } else {
            try {
                // Process the shared options
                if (op.equals(JoinToolOps.JOIN)) {
                    // JOIN: peerHostname, peerPort
                    options.peerHostname = argsParser.getOptionValue(PEER_HOSTNAME, true);
                    options.peerPort = argsParser.getIntegerOptionValue(PEER_PORT, true);
                }
                options.username = argsParser.getOptionValue(SSO_USER, true);
                options.password = argsParser.getOptionValue(SSO_PASS, true);
                options.password = getPassword(options.password, SSO_PASS);
            } catch (Exception e) {
                _log.error(e.getMessage(), e.fillInStackTrace());
                usage();
                throw e;
            }
        }

        options.disableLicensing = argsParser.getBooleanOptionValue(LICENSING_DISABLED, false);

        options.useVecs = argsParser.getBooleanOptionValue(USE_VECS, false);
        _useVecs = options.useVecs;

        options.cmUri = getCmUri(argsParser);
        options.cmTrust = argsParser.getOptionValue(CM_TRUST_PATH, null);
        options.cmTrustPass = argsParser.getOptionValue(CM_TRUST_PASSWORD, null);
        options.cmTrustPass = getPassword(options.cmTrustPass, CM_TRUST_PASSWORD);


        // Get the local host id from the install parameters
        options.localNodeHostId = getLocalNodeHostId(op);
        return options;
    }

    public static void main(String[] args)
    {
        int exitCode = EXIT_STATUS_SUCCESS;
        JoinToolOps op = null;

        try {
            op = getJoinToolMode(args);
            if (op == null) {
                usage();
                throw new RuntimeException();
            }

            JoinToolOptions options = parseJoinToolOptions(op, args);

            boolean isDaemon = false;
            if (op.equals(JoinToolOps.INTERNAL)) {
                // Internal STABILIZE messages, and LINK messages flagged as coming
                // from the daemon, take the lock in daemon mode
                if (options.internalMessageType.equals(MessageTypes.STABILIZE)) {
                    isDaemon = true;
                } else if (options.internalMessageType.equals(MessageTypes.LINK)) {
                    isDaemon = Boolean.parseBoolean(options.messageProperties.getProperty(LINK_REQUEST_IS_DAEMON));
                }
            }
            boolean acquiredLock = AppLock.setLock(LOCK_FILE_PREFIX, op.toString(), isDaemon);

            if (!acquiredLock) {
                if (op.equals(JoinToolOps.INTERNAL)) {
                    setInternalOutput(EXIT_STATUS_ANOTHER_JOINTOOL_RUNNING,
                            "Another jointool running. Try again after some time");
                } else {
                    System.err.println("Another jointool running. Try again after some time");
                    System.exit(EXIT_STATUS_ANOTHER_JOINTOOL_RUNNING);
                }
            } else {
                doJoinToolOp(options);
            }
        } catch (OperationException e) {
            _log.error("main: Operation failed with " + e.getExitCode(), e);
            exitCode = e.getExitCode();
            System.err.println(String.format("Operation Failed. Exit Code: %d. Message = %s", exitCode,
                    e.getMessage()));
        } catch (Exception e) {
            _log.error("main: Operation failed", e);
            exitCode = EXIT_STATUS_ERROR;
            System.err.println(String.format("Operation Failed. Exit Code: %d. Message = %s", exitCode,
                    e.getMessage()));
        } finally {
            AppLock.releaseLock();
            System.exit(exitCode);
        }
    }

    /*
     * Write the exit code and error message to STDOUT in
     * the properties format
     */
    private static void setInternalOutput(int exitCode, String message) throws IOException
    {
        Properties results = new Properties();
        results.setProperty(ERROR_EXIT_CODE_KEY, String.valueOf(exitCode));
        results.setProperty(ERROR_MESSAGE_KEY, message);
        results.store(System.out, "");
    }

    private static void doJoinToolOp(JoinToolOptions options) throws Exception
    {
        ComponentManagerClient cm = null;
        try {
            switch (options.op) {
            case INTERNAL:
                // Process an internal message
                JointoolStore store = new FileJointoolStore();

                // For STABILIZE, only do something if at least one of the
                // neighbors is not yet marked as linked
                boolean runStabilize = false;
                if (options.internalMessageType.equals(MessageTypes.STABILIZE)) {
                    Properties neighbors = store.getNeighbors();
                    // One of the neighbors is still saved as 'false'
                    for (String prop : neighbors.stringPropertyNames()) {
                        if (!Boolean.valueOf(neighbors.getProperty(prop))) {
                            runStabilize = true;
                            break;
                        }
                    }
                    if (!runStabilize) {
                        _log.debug("doJointoolOp: Nothing to stabilize");
                        break;
                    }
                }

                // Touch CM only if it is needed
                if (options.internalMessageType.equals(MessageTypes.JOIN)
                        || options.internalMessageType.equals(MessageTypes.LEAVE)
                        || options.internalMessageType.equals(MessageTypes.STABILIZE)
                        || store.getNeighbors().size() <= 1) {
                    cm = prepareCm(options);
                }

                Properties results = handleRestMessages(cm, options.localNodeHostId,
                        options.internalMessageType, options.messageProperties, store);

                results.store(System.out, "Response from " + options.localNodeHostId);
                break;
            case JOIN:
                cm = prepareCm(options);
                URI remoteUri = new URI(String.format("https://%s:%d/jointool", options.peerHostname,
                        options.peerPort));
                System.out.println("Join the current node to the remote node at url: "
                        + remoteUri.toASCIIString());
                join(cm, options.localNodeHostId, remoteUri, new FileJointoolStore());
                System.out.println("Join completed successfully");
                break;
            case LEAVE:
                cm = prepareCm(options);
                System.out.println("Isolate the current node from an existing linked mode group");
                leave(cm, options.localNodeHostId, new FileJointoolStore());
                System.out.println("Leave completed successfully");
                break;
            case LIST:
                cm = prepareCm(options);
                System.out.println("Listing all linked mode groups");
                list(cm);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            System.err.println("Could not perform operation: " + options.op.toString() + " in jointool");
            throw e;
        } finally {
            if (cm != null) {
                try {
                    cm.logout();
                } catch (Exception e) {
                    // Fail-safe shutdown
                    cm.shutdown();
                }
            }
        }
    }

    /*
     * Connect and authenticate to CM, hand the SSO client to the REST client
     * and set up the licensing client factory.
     */
    private static ComponentManagerClient prepareCm(JoinToolOptions options)
            throws OperationException, Exception
    {
        ComponentManagerClient cm = createCmClient(options);
        SsoClient sso = authenticateCm(cm, options);
        getRestClient().setSso(sso);
        setLicenseClientFactory(new LicenseClientUtilFactory() {
            @Override
            public LicenseClientUtil createClient() throws ClassNotFoundException {
                return new MockLicenseClientUtil();
            }});
        return cm;
    }

    private static ComponentManagerClient createCmClient(JoinToolOptions options) throws OperationException
    {
        try {
            KeyStore ks = loadkeyStore(options.useVecs, options.cmTrust, options.cmTrustPass);
            ComponentManagerClient cm = connectToCm(options.cmUri, ks, 5, 5);
            return cm;
        } catch (Exception e) {
            throw new OperationException("Cannot connect to CM", EXIT_STATUS_CM_CONNECTION_ERROR, e);
        }
    }

    private static SsoClient authenticateCm(ComponentManagerClient cm, JoinToolOptions options)
            throws OperationException
    {
        try {
            // Authenticate with CM and return an SSO client
            SsoClient sso = new SsoClient(cm.lookupSso(false));
            if (!StringUtils.isEmpty(options.username)) {
                sso.loginUsingPassword(options.username, options.password);
            } else {
                KeyStore store = KeyStoreHelper.loadKeyStore(options.ssoKeyStore,
                        options.ssoKeyStorePass.toCharArray());
                X509Certificate cert = (X509Certificate) store.getCertificate(options.ssoKeyAlias);
                if (cert == null) {
                    throw new IllegalArgumentException(String.format(
                            "Unable to obtain holder-of-key certificate with alias '%s' in '%s'",
                            options.ssoKeyAlias, options.ssoKeyStore));
                }
                PrivateKey privateKey = (PrivateKey) store.getKey(options.ssoKeyAlias,
                        options.ssoKeyStorePass.toCharArray());
                if (privateKey == null) {
                    throw new IllegalArgumentException(String.format(
                            "Unable to obtain private key with alias '%s' in '%s'", options.ssoKeyAlias,
                            options.ssoKeyStore));
                }
                sso.loginUsingCertificate(cert, privateKey);
            }
            cm.login(sso.lastToken(), sso.lastPrivateKey());
            return sso;
        } catch (Exception e) {
            throw new OperationException("Cannot authenticate with CM", EXIT_STATUS_CM_AUTHENTICATION_ERROR, e);
        }
    }

    private static String getPassword(String passfile, String property) {
        if (null == passfile)
            return null;

        File file = new File(passfile);
        FileInputStream fileStream = null;
        String password = passfile;

        try {
            fileStream = new FileInputStream(file);
            Properties _props = new Properties();
            _props.load(fileStream);
            // getProperty returns passfile itself if the property is missing
            password = _props.getProperty(property, passfile);
        } catch (Exception e) {
            // ignore. password is already assigned to passfile
        } finally {
            IOUtils.closeQuietly(fileStream);
        }

        // Same reference as passfile means no property was found; fall back
        // to the whole file content
        if (password == passfile) {
            try {
                password = FileUtils.readFileToString(file).trim();
            } catch (Exception e) {
                // ignore. password has been initialized with passFile
            }
        }
        return password;
    }


    /*
     * Wait for CM to be in the ready state
     */
    private static ComponentManagerClient connectToCm(URI uri, KeyStore trustStore, int attempts, int interval)
            throws Exception
    {
        ComponentManagerClient cm = new ComponentManagerClient(uri, trustStore, null);
        cm.waitForStart(attempts, interval);
        return cm;
    }

    /**
     * Load the trust store if needed
     */
    private static KeyStore loadkeyStore(boolean useVecs, String trustStorePath, String trustStorePassword)
            throws Exception
    {
        KeyStore ks = null;
        if (useVecs) {
            ks = KeyStore.getInstance("VKS");
            // VKS is loaded without a password
            ks.load(null, null);
        } else {
            // Load the keyStore only if the path is not null
            if (trustStorePath != null) {
                ks = KeyStoreHelper.loadKeyStore(trustStorePath, trustStorePassword.toCharArray());
            }
        }
        return ks;
    }

}
