/*
 * Implements a site store whose service registrations live in the Lookup Service, reached through
 * the VMOMI ServiceRegistration API. ServiceSpec and SearchCriteria objects are converted into LS
 * create specs, set specs and filters, and LS Info records are converted back into ServiceInfo,
 * with a fixed set of built-in fields carried as reserved service attributes. Every LS call runs
 * through LsVmomiWrapper, which signs write calls with a SAML token and retries connection-type
 * failures with a configurable count and delay. One site is exposed, its id read from LS at
 * construction, plus one group (LDU) taken from configuration; site and group changes report false
 * or throw.
 */
package com.vmware.cis.services.cm.service.impl;

import com.vmware.cis.services.cm.service.HealthStatusEvaluator;
import com.vmware.cis.services.cm.service.SecurityAgent;
import com.vmware.cis.services.cm.service.SiteStore;
import com.vmware.cis.services.cm.service.exception.DuplicateServiceException;
import com.vmware.cis.services.cm.service.exception.InternalException;
import com.vmware.cis.services.cm.service.util.LsUtils;
import com.vmware.cis.services.cm.service.util.LsUtils.LsClient;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.cis.services.common.sso.SelfRefreshingSamlTokenCache;
import com.vmware.cis.services.common.sso.SelfRefreshingSamlTokenCache.SelfRefreshingSamlTokenCacheException;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointData;
import com.vmware.vim.binding.cis.cm.ServiceEndPointType;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.binding.cis.cm.scm.ConfigurationDefinition;
import com.vmware.vim.binding.cis.cm.site.Folder;
import com.vmware.vim.binding.cis.cm.site.Group;
import com.vmware.vim.binding.cis.cm.site.Site;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointTypeImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceInfoImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;
import com.vmware.vim.binding.impl.cis.cm.site.FolderImpl;
import com.vmware.vim.binding.impl.cis.cm.site.GroupImpl;
import com.vmware.vim.binding.impl.cis.cm.site.SiteImpl;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.lookup.ServiceRegistration.Attribute;
import com.vmware.vim.binding.lookup.ServiceRegistration.CreateSpec;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.EndpointType;
import com.vmware.vim.binding.lookup.ServiceRegistration.Filter;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;
import com.vmware.vim.binding.lookup.ServiceRegistration.MutableServiceInfo;
import com.vmware.vim.binding.lookup.ServiceRegistration.SetSpec;
import com.vmware.vim.binding.lookup.fault.EntryExistsFault;
import com.vmware.vim.binding.lookup.fault.EntryNotFoundFault;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.client.exception.ConnectionException;
import com.vmware.vim.vmomi.client.exception.ProtocolException;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;

import java.net.SocketException;
import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SiteStore backed by the Lookup Service (LS), accessed over VMOMI.
 *
 * <p><code>LsVmomiWrapper</code> is a private inner class that wraps the VMOMI APIs to provide following
 * services:
 * <ul>
 * <li>Manages the authentication token refresh for LS calls.</li>
 * <li>Retries LS calls on connectivity/connection establishment failures.</li>
 * </ul>
 */
public class LsVmomiSiteStore extends SiteStoreBase implements SiteStore {
    private static final Log _log = LogFactory.getLog(LsVmomiSiteStore.class);

    // built in attribute names
    private static final String SVCATTR_HOST_ID = "com.vmware.cis.cm.HostId";
    private static final String SVCATTR_CONTROL_SCRIPT = "com.vmware.cis.cm.ControlScript";
    private static final String SVCATTR_GROUP_INTERNAL_ID = "com.vmware.cis.cm.GroupInternalId";
    private static final String SVCATTR_GROUP_RESOURCE_KEY = "com.vmware.cis.cm.GroupResourceKey";
    /**
     * Key for the serialized configuration definitions. Its mapper overrides neither conversion
     * hook, so it never reaches ServiceInfo fields and is read and written only by
     * addConfigDefinitions, copyConfigDefinitions and getConfigDefinitions.
     */
    private static final String SVCATTR_CONFIG_DEFN = "com.vmware.cis.cm.ConfigDefn";

    // configuration property names:
    private static final String SSO_HACK_PROP = "cm.enable.sso.query.global";
    private static final String PROP_KS_FNAME = "cm.keystore";
    private static final String PROP_KS_PASSWORD = "cm.storepass";
    /**
     * Read from the properties on every connection failure, not once at startup, by
     * handleException.
     */
    private static final String PROP_LS_RETRY_ATTEMPTS = "ls.retry.attempts";
    private static final String PROP_LS_RETRY_INTERVAL = "ls.retry.interval";

    // configuration property defaults:
    private static final int LS_RETRY_ATTEMPTS_DEFAULT = 12;
    /**
     * Seconds between retries, because handleException sleeps for this value times 1000 ms. With
     * both defaults a call is tried 13 times: attempts 1 to 12 each fail with attemptNo <= 12 and
     * sleep 10 s, and attempt 13 gives up, so about 120 s of waiting.
     */
    private static final int LS_RETRY_INTERVAL_DEFAULT = 10;

    // prefer the SSO registration on the LS host in site-wide searches
    private boolean _ssoAffinity = false;

    /**
     * Utility class to map built in attributes to/fro ServiceRegistration.Info
     * and ServiceInfo objects
     */
    static private class ServiceAttributeMapper {
        /**
         * The reserved LS attribute key this mapper reads and writes; it is also the key in
         * _attrMappers.
         */
        protected final String _name;

        ServiceAttributeMapper(String name) { _name = name; }

        /**
         * Default hooks do nothing; each anonymous subclass in the static block overrides them to
         * move one reserved attribute between the LS attribute array and a dedicated ServiceInfo
         * or ServiceSpec field.
         */
        protected void fromServiceRegistration(ServiceRegistration.Info in, ServiceInfo out) {}

        protected void toServiceRegistration(ServiceSpec in,
                ServiceRegistration.MutableServiceInfo out) {}

        /**
         * Rebuilds a key-to-value map from the whole attribute array on each call and looks up
         * this key, so the result is null when the attribute is absent, and when a key repeats the
         * last entry in the array wins.
         */
        String getValue(ServiceRegistration.Info si) {
            Map<String, String> m = mapServiceRegistrationAttributes(si.getServiceAttributes());
            return m.get(_name);
        }

        /**
         * A null or empty value leaves the attributes untouched, so an existing entry under this
         * key is kept rather than cleared. Otherwise the entry is added or replaced and a new
         * array is built and set on the target; the previous array object is not modified.
         */
        void setValue(ServiceRegistration.MutableServiceInfo si, String value) {
            if (!StringUtils.isEmpty(value)) {
                Map<String, String> m = mapServiceRegistrationAttributes(si.getServiceAttributes());
                m.put(_name, value);
                si.setServiceAttributes(unmapServiceRegistrationAttributes(m));
            }
        }
    }

    /**
     * Reserved attribute mappers keyed by attribute name. The key set also decides which LS
     * attributes are hidden from the generic attribute list in fromServiceRegistrationProperties.
     * Iteration order of the HashMap is unspecified, which is harmless because each mapper touches
     * only its own key.
     */
    private static final Map<String, ServiceAttributeMapper> _attrMappers =
            new HashMap<String, ServiceAttributeMapper>();
    static {
        // Host id travels as a reserved attribute: on reads it fills ServiceInfo's host id, on
        // writes the spec's host id is merged into the attribute array when non-empty.
        _attrMappers.put(SVCATTR_HOST_ID, new ServiceAttributeMapper(SVCATTR_HOST_ID) {
            @Override
            protected void fromServiceRegistration(ServiceRegistration.Info in, ServiceInfo out) {
                out.setHostId(getValue(in));
            }

            @Override
            protected void toServiceRegistration(ServiceSpec in, ServiceRegistration.MutableServiceInfo out) {
                setValue(out, in.getHostId());
            }});
        _attrMappers.put(SVCATTR_CONTROL_SCRIPT, new ServiceAttributeMapper(SVCATTR_CONTROL_SCRIPT) {
            @Override
            protected void fromServiceRegistration(ServiceRegistration.Info in, ServiceInfo out) {
                out.setControlScriptPath(getValue(in));
            }

            @Override
            protected void toServiceRegistration(ServiceSpec in, ServiceRegistration.MutableServiceInfo out) {
                setValue(out, in.getControlScriptPath());
            }});
        _attrMappers.put(SVCATTR_GROUP_INTERNAL_ID, new ServiceAttributeMapper(SVCATTR_GROUP_INTERNAL_ID) {
            @Override
            protected void fromServiceRegistration(ServiceRegistration.Info in, ServiceInfo out) {
                out.setServiceGroupInternalId(getValue(in));
            }

            @Override
            protected void toServiceRegistration(ServiceSpec in, ServiceRegistration.MutableServiceInfo out) {
                setValue(out, in.getServiceGroupInternalId());
            }});
        _attrMappers.put(SVCATTR_GROUP_RESOURCE_KEY, new ServiceAttributeMapper(SVCATTR_GROUP_RESOURCE_KEY) {
            @Override
            protected void fromServiceRegistration(ServiceRegistration.Info in, ServiceInfo out) {
                out.setServiceGroupResourceKey(getValue(in));
            }

            @Override
            protected void toServiceRegistration(ServiceSpec in, ServiceRegistration.MutableServiceInfo out) {
                setValue(out, in.getServiceGroupResourceKey());
            }});
        // An empty body keeps both hooks as no-ops, so the generic conversion loops skip config
        // definitions and the dedicated helpers handle them.
        _attrMappers.put(SVCATTR_CONFIG_DEFN, new ServiceAttributeMapper(SVCATTR_CONFIG_DEFN) {});
    }

    /**
     * Wraps VMOMI interface to ServiceRegistration (aka LS) to provide some utilities. e.g.
     * <ul>
     * <li> Deals with connectivity failures while invoking APIs
     * </ul>
     */
    private static class LsVmomiWrapper {
        private final KeyStore _ks;
        private final SelfRefreshingSamlTokenCache _tokenCache;
        private final PrivateKey _privKey;
        private final LsClient _lsCli;
        /**
         * Shared stub with no request context, used for reads (get, list, getSiteId), which callLs
         * runs unauthenticated.
         */
        private final ServiceRegistration _anonymousStub;

        /**
         * Builds the token cache from the CM SSO certificate and private key; the private key is
         * also kept separately because each authenticated call signs with it together with the
         * current token.
         */
        public LsVmomiWrapper(SecurityAgent sa) throws Exception {
            _ks = sa.getTrustedKeyStore();
            _tokenCache = new SelfRefreshingSamlTokenCache(sa.getCmSsoCertificate(),
                                                                 sa.getCmSsoPrivateKey(),
                                                                 sa.getSsoClientHelper());
            _privKey = sa.getCmSsoPrivateKey();
            _lsCli = LsUtils.createLsClient(_ks, null);
            // The anonymous stub is created once here, while authenticated calls get a new stub
            // per call in callLs.
            _anonymousStub = _lsCli.createStub();
        }

        public URI getLsUri() {
            return _lsCli.getUri();
        }

        /**
         * Authenticated write; a fault from LS such as EntryExistsFault is not a connection error,
         * so callLs rethrows it unchanged for addService to catch.
         */
        public void create(final String serviceId,
                           final CreateSpec spec) throws Exception {
            callLs(true, new LsCall<Void>() {
                @Override
                public Void execute(ServiceRegistration sr) throws Exception {
                    sr.create(serviceId, spec);
                    return null;
                }
            });
        }

        public void delete(final String serviceId) throws Exception {
            callLs(true, new LsCall<Void>() {
                @Override
                public Void execute(ServiceRegistration sr) throws Exception {
                    sr.delete(serviceId);
                    return null;
                }
            });
        }

        public void set(final String serviceId,
                        final SetSpec spec) throws Exception {
            callLs(true, new LsCall<Void>() {
                @Override
                public Void execute(ServiceRegistration sr) throws Exception {
                    sr.set(serviceId, spec);
                    return null;
                }
            });
        }

        /**
         * Unauthenticated read; a missing id surfaces as the LS fault rethrown by callLs, which
         * the store methods catch as EntryNotFoundFault.
         */
        public Info get(final String serviceId) throws Exception {
            return callLs(false, new LsCall<Info>() {
                @Override
                public Info execute(ServiceRegistration sr) throws Exception {
                    return sr.get(serviceId);
                }
            });
        }

        /**
         * Unauthenticated search; the returned array is edited in place before it is returned, so
         * callers see the interned trust strings.
         */
        public Info[] list(final Filter filter) throws Exception {
            return callLs(false, new LsCall<Info[]>() {
                @Override
                public Info[] execute(ServiceRegistration sr) throws Exception {
                    Info[] results = sr.list(filter);
                    // Intern the certificates in the service info that we get from LS. This helps preventing
                    // having multiple equivalent string instances in memory
                    if (results != null) {
                        for (Info service : results) {
                            Endpoint[] endpoints = service.getServiceEndpoints();
                            if (endpoints != null) {
                                for (Endpoint ep : endpoints) {
                                    String[] trust = ep.getSslTrust();
                                    if (trust != null) {
                                        for (int i = 0; i < trust.length; i++) {
                                            trust[i] = trust[i].intern();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return results;
                }
            });
        }

        /**
         * Unauthenticated; the constructor calls this once, so construction itself waits through
         * the retry policy when LS is unreachable.
         */
        public String getSiteId() throws Exception {
            return callLs(false, new LsCall<String>() {
                @Override
                public String execute(ServiceRegistration sr) throws Exception {
                    return sr.getSiteId();
                }
            });
        }

        /**
         * Runs one LS operation, retrying it until it succeeds or handleException refuses another
         * attempt, in which case the last exception is logged and rethrown as is. Authenticated
         * calls create a new stub each time, so the signing context set on it belongs to this call
         * only; anonymous calls reuse the shared stub. Every success is reported to the health
         * evaluator.
         */
        private <T> T callLs(boolean authnRequired, LsCall<T> call) throws Exception {
            ServiceRegistration sr = authnRequired ? _lsCli.createStub() : _anonymousStub;
            int attemptNo = 0;
            while (true) {
                attemptNo++;
                try {
                    if (authnRequired) {
                        // The token is fetched inside the loop, so each retry signs with whatever
                        // the cache holds at that moment; a token-cache failure is caught below
                        // like any other exception and is retried when its cause is a server
                        // communication error.
                        setAuthContext(sr, _tokenCache.getToken(), _privKey);
                    }
                    T res = call.execute(sr);
                    HealthStatusEvaluator.getInstance().onVmdirConnectionSucceeded();
                    return res;
                } catch (Exception e) {
                    // handleException may itself throw, for example when the sleep between retries
                    // is interrupted; that exception leaves callLs in place of e.
                    if (!handleException(e, attemptNo)) {
                        _log.warn(LsUtils.formatExceptionInfo(_lsCli, e));
                        throw e;
                    }
                }
            }
        }

        /**
         * Decides whether callLs should try again. Non-connection errors return false at once
         * without touching the health state. For connection errors the limit and delay are read
         * from the properties each time; once attemptNo exceeds the limit the failure is reported
         * and false is returned. Example with ls.retry.attempts set to 2: attempts 1 and 2 sleep
         * and retry, attempt 3 returns false, so the operation runs three times.
         */
        private boolean handleException(Exception e, int attemptNo) throws Exception {
            if (!isConnectionException(e)) {
                return false;
            }
            _log.warn(String.format(
                    "Handling LS invocation exception; attempt: %d", attemptNo), e);

            Properties props = SiteStoreBase.getProperties();

            // A limit of 0 disables retries: the first failure has attemptNo 1, which is already
            // greater than 0.
            int retryAttempts = Utils.getNonNegativeIntegerParam(props, PROP_LS_RETRY_ATTEMPTS,
                    LS_RETRY_ATTEMPTS_DEFAULT);
            if (attemptNo > retryAttempts) {
                HealthStatusEvaluator.getInstance().onVmdirConnectionFailed();
                return false;
            } else {
                int retryInterval = Utils.getNonNegativeIntegerParam(props, PROP_LS_RETRY_INTERVAL,
                        LS_RETRY_INTERVAL_DEFAULT);
                _log.info(String.format(
                        "Retry LS invocation after exception; next attempt:%d, delay:%d",
                        attemptNo + 1, retryInterval));
                // Multiplying by a long literal keeps large configured intervals from overflowing
                // int arithmetic.
                Thread.sleep(retryInterval * 1000L);
                return true;
            }
        }

        /**
         * Classifies an exception as a connectivity failure worth retrying, checking direct types
         * first and then walking the cause chain one level per recursive call until a cause
         * matches or the chain ends with a null cause. In the second test && binds tighter than
         * ||, so any ConnectionException matches, while a ProtocolException matches only when no
         * SSLException is in its chain.
         */
        private boolean isConnectionException(Throwable e) {
            if (e instanceof UnexpectedStatusCodeException) {
                return true;
            } else if (e instanceof ConnectionException
                    || e instanceof ProtocolException &&
                       LsUtils.findCause(e, SSLException.class) == null) {
                // protocol failures caused by SSL errors are not retried
                return true;
            } else if (e instanceof SelfRefreshingSamlTokenCacheException &&
                       e.getCause() instanceof ServerCommunicationException) {
                // A token cache failure counts only when its direct cause is a server
                // communication error; other token failures fall through to the cause-chain check.
                return true;
            } else if (e instanceof SocketException) {
                return true;
            } else if (e.getCause() != null) {
                // check the cause chain recursively
                return isConnectionException(e.getCause());
            } else {
                // End of the cause chain with no match: the exception is not retried and callLs
                // rethrows it.
                return false;
            }
        }

        /**
         * One LS operation as a callback that callLs may execute several times against the same
         * stub for a single request.
         */
        private interface LsCall<T> {
            T execute(ServiceRegistration sr) throws Exception;
        }
    }

    private final LsVmomiWrapper _ls;
    /**
     * Local site id, assigned only in the constructor here; it is compared against caller-supplied
     * ids and used as the default site in search filters.
     */
    private volatile String _siteId;
    private final String _lduId;

    /**
     * The order matters: the wrapper must exist before the site id can be fetched through it, and
     * a failure to reach LS after retries makes the constructor throw.
     */
    public LsVmomiSiteStore(SecurityAgent sa) throws Exception {
        Properties props = SiteStoreBase.getProperties();
        _ls = new LsVmomiWrapper(sa);
        _siteId = _ls.getSiteId();
        _lduId = getLduIdFromProperties(props);
        // Boolean.valueOf yields true only for a case-insensitive "true"; an absent property gives
        // false, which turns applyAffinity into a pass-through.
        _ssoAffinity = Boolean.valueOf(props.getProperty(SSO_HACK_PROP));
    }

    /**
     * Attaches a request context whose sign info pairs the private key with the SAML token,
     * replacing any context already on the stub. The cast requires the ServiceRegistration to be a
     * VMOMI Stub, as stubs from the LS client are in callLs.
     */
    private static void setAuthContext(ServiceRegistration sr, SamlToken token,
            PrivateKey privateKey) {
        RequestContextImpl ctx = new RequestContextImpl();
        SignInfoImpl authInfo = new SignInfoImpl(privateKey, token);
        ctx.setSignInfo(authInfo);
        ((Stub) sr)._setRequestContext(ctx);
    }

    @Override
    public String getSiteId() { return _siteId; }

    @Override
    public String getLduId() { return _lduId; }

    /**
     * {@inheritDoc}
     */
    @Override
    public String addService(String serviceId, ServiceSpec spec,
            SiteStore.ServiceScope scope) throws Exception {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering addService; id:%s, scope:%s, %s", serviceId, scope, spec));
        }
        // LDU scope stores the local LDU id as the registration's node id; any other scope passes
        // null, leaving the node id unset, which searchService's site-wide fallback treats as a
        // global service. Only EntryExistsFault is translated; every other failure propagates.
        try {
            _ls.create(serviceId, toServiceRegistrationCreateSpec(spec,
                    scope == SiteStore.ServiceScope.LDU ? _lduId : null));
        } catch (EntryExistsFault e) {
            Utils.logException("addService", e);
            throw new DuplicateServiceException(
                    String.format("Failed to add duplicate service; id:'%s'", serviceId));
        }
        _log.debug("Leaving addService");
        return serviceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeService(String serviceId) throws Exception {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering removeService; id:%s", serviceId));
        }
        // A missing registration is swallowed as EntryNotFoundFault and reported as false with a
        // warning; any other failure propagates and nothing is logged here.
        boolean entryDeleted = false;
        try {
            _ls.delete(serviceId);
            entryDeleted = true;

        } catch (EntryNotFoundFault fault) {}

        if (!entryDeleted) {
            _log.warn(String.format("Failed to delete service; service id:'%s'", serviceId));
        }

        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving removeService; removed:%s", entryDeleted));
        }
        return entryDeleted;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean updateService(String serviceId, ServiceSpec spec,
            SiteStore.ServiceScope scope) throws Exception{
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering updateService; id:%s, scope:%s, %s", serviceId, scope, spec));
        }
        boolean svcUpdated = false;
        // The current registration is read first so its serialized config definitions can be
        // carried into the new SetSpec; the spec's own fields then replace everything else. A
        // missing id at either call yields false.
        try {
            Info si = _ls.get(serviceId);
            _ls.set(serviceId, toServiceRegistrationSetSpec(spec, si));
            svcUpdated = true;

        } catch (EntryNotFoundFault fault) {}

        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving updateService; updated:%s", svcUpdated));
        }
        return svcUpdated;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setServiceConfigDefinitions(String serviceId,
            ConfigurationDefinition[] defn, SiteStore.ServiceScope scope) throws Exception{
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering setServiceConfigDefinitions; id:%s, scope:%s, defn:%s", serviceId, scope, Arrays.asList(defn)));
        }
        boolean configUpdated = false;
        // Read-modify-write: every field is copied from the current registration and only the
        // config-definition attribute is replaced. If the definitions serialize to an empty or
        // null string, setValue keeps the stored definitions.
        try {
            Info si = _ls.get(serviceId);
            _ls.set(serviceId, toServiceRegistrationSetSpec(defn, si));
            configUpdated = true;

        } catch (EntryNotFoundFault fault) {}

        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving setServiceConfigDefinitions; updated:%s", configUpdated));
        }
        return configUpdated;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConfigurationDefinition[] getServiceConfigDefinitions(String serviceId)
            throws Exception{
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering getServiceConfigDefinitions; id:%s", serviceId));
        }
        ConfigurationDefinition[] defn = null;
        // Returns null when the service does not exist; otherwise whatever
        // deserializeConfigDefinitionsFromString yields for the stored attribute, which is null
        // when the attribute is absent and the deserializer returns null for it.
        try {
            Info si = _ls.get(serviceId);
            defn = getConfigDefinitions(si);

        } catch (EntryNotFoundFault fault) {}

        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving getServiceConfigDefinitions; found:%d", defn != null ? defn.length : 0));
        }
        return defn;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceInfo getService(String serviceId) throws Exception {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering getService; id:%s", serviceId));
        }
        ServiceInfo svc = null;
        // A null or empty id returns null without an LS call.
        if (!StringUtils.isEmpty(serviceId)) {
            try {
                Info info = _ls.get(serviceId);
                svc = fromServiceRegistrationInfo(info);

            } catch (EntryNotFoundFault fault) {}
        }
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving getService; found:%s", svc != null));
        }
        return svc;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceInfo[] searchService(SearchCriteria crit) throws Exception{
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering searchService; %s", crit));
        }
        // A null criteria becomes an empty one, whose null folder gives null site and node ids in
        // the filter and also skips the site-wide fallback, since the LDU id resolves to null.
        if (crit == null) {
            crit = new SearchCriteriaImpl();
        }
        Info[] infos;
        ServiceInfo[] svcs;
        // Get the filter for the search
        Filter f = toServiceRegistrationFilter(crit, _siteId, _lduId);
        // list the services which match the criteria
        infos = _ls.list(f);
        // if no matches were found, and we're not doing an explicit site-wide search
        // then try a site-wide search...
        if ((infos == null || infos.length == 0) && getCriteriaLduId(crit, _lduId) != null) {
            if (_log.isDebugEnabled()) {
                _log.debug("searchService: No results found, trying site-wide search");
            }
            // attempt a site-wide search and use only global services
            f = toServiceRegistrationSiteFilter(crit, _siteId);
            // Fallback runs only when an LDU-scoped search found nothing. The site filter has the
            // same type, endpoint type and site but no node id; from its results only
            // registrations with an empty node id, that is global ones, are kept before affinity
            // is applied.
            infos = _ls.list(f);
            if( infos != null) {
                List<Info> res = new ArrayList<Info>();
                for (Info info : infos) {
                    if (StringUtils.isEmpty(info.getNodeId())) {
                        res.add(info);
                    }
                }
                res = applyAffinity(res);
                infos = res.toArray(new Info[res.size()]);
            }
        }

        // A null or empty result becomes an empty array, so callers never get null.
        svcs = fromServiceRegistrationInfos(infos);
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving searchService; count:%d", svcs.length));
        }
        return svcs;
    }

    /**
     * With affinity enabled, a list whose scanned entries are all identity (cs.identity under
     * com.vmware.cis) registrations is narrowed to one: the first whose endpoint host equals the
     * LS host, or the first entry if none matches. A non-identity entry met during the scan
     * returns the whole list. Example with LS on host A: [identity on B, identity on A] gives
     * [identity on A]; [identity on B] gives [identity on B]; [identity on B, another type] gives
     * both.
     */
    private List<Info> applyAffinity(List<Info> res) throws Exception {
        // If the results contain only SSO service registrations, use only the one hosted
        // on the same host as the LS (or the first one if none is), otherwise use whole list.
        if (_ssoAffinity && !res.isEmpty()) {
            String host = Utils.lenientGetUriHost(_ls.getLsUri());
            List<Info> filtered = new ArrayList<Info>();
            boolean onlySso = true;
            for (Info info : res) {
                ServiceRegistration.ServiceType type = info.getServiceType();
                if (!type.getProduct().equals("com.vmware.cis") ||
                    !type.getType().equals("cs.identity")) {
                    onlySso = false;
                    break;
                }
                for(Endpoint end : info.getServiceEndpoints()) {
                    if (host.equals(Utils.lenientGetUriHost(end.getUrl()))) {
                        filtered.add(info);
                        break;
                    }
                }
                // The scan stops at the first registration with a host match, since only one is
                // returned.
                if (!filtered.isEmpty()) {
                    break;
                }
            }

            if (onlySso) {
                if (filtered.isEmpty()) {
                    filtered.add(res.get(0));
                }
                return filtered;
            }
        }
        return res;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Folder getSite(String siteId) throws Exception {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering getSite; id:%s", siteId));
        }
        // Only the local site is known, compared case-insensitively; any other id, including null,
        // yields null. The returned folder has no parent, which marks it as a site in
        // getFolderSiteId.
        Folder site = (_siteId.equalsIgnoreCase(siteId)
                ? new FolderImpl(_siteId, "<Default Site>", null)  : null);
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving getSite; id:%s, found:%s", siteId, (site != null)));
        }
        return site;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Folder getLdu(String lduId) throws Exception {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering getLdu; id:%s", lduId));
        }
        // The LDU folder is parented by the local site id, matching the folders built in
        // fromServiceRegistrationInfo.
        Folder ldu = (_lduId.equalsIgnoreCase(lduId)
                ? new FolderImpl(_lduId, "<Default Group>",  _siteId)  : null);
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving getLdu; id:%s, found:%s", lduId, (ldu != null)));
        }
        return ldu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Group[] getLduList(String siteId) throws Exception{
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering getLduList; id:%s", siteId));
        }
        // The local site always lists exactly one group, the local LDU; other sites yield null,
        // logged as -1.
        Group[] ldus = (_siteId.equalsIgnoreCase(siteId)
                ? new Group[] { new GroupImpl(_lduId, "<Default Group>", _siteId) }  : null);
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving getLduList; id:%s, found:%d", siteId, ldus != null ? ldus.length : -1));
        }
        return ldus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Site[] getAllSites() throws Exception{
        if (_log.isDebugEnabled()){
            _log.debug("Entering getAllSites");
        }

        // Always a single entry for the local site.
        Site[] sites = new Site[] { new SiteImpl(_siteId, "<Default Site>", null, null) };
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving getAllSites; count:%d", sites.length));
        }
        return sites;
    }

    /**
    * {@inheritDoc}
    *
    * @throws Exception if operation fails
    */
    @Override
    public boolean updateSite(String siteId, String displayName) throws Exception{
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering updateSite; siteId:%s displayName:%s", siteId, displayName));
        }
        // Returns false without an LS call; site names are not changed.
        boolean updated = false;

        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving updateSite; siteId:%s displayName:%s", siteId, displayName));
        }
        return updated;
    }

    /**
    * {@inheritDoc}
    *
    * @throws Exception if operation fails
    */
    @Override
    public boolean updateLdu(String lduId, String displayName) throws Exception {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering updateLdu; lduId:%s displayName:%s", lduId, displayName));
        }
        // Returns false without an LS call.
        boolean updated = false;

        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving updateLdu; lduId:%s displayName:%s", lduId, displayName));
        }
        return updated;
    }

    /**
     * Joining a site is not supported by this store.
     *
     *@param siteId to become a member
     *@return always false
     */
    @Override
    public boolean joinSite(String siteId) throws Exception {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering joinSite; siteId:%s", siteId));
        }
        // Both this early exit and the normal path return false.
        if (siteId==null || siteId.length()==0) {
            return false;
        }
        boolean updatedSiteId = false;

        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving joinSite; siteId:%s", siteId));
        }

        return updatedSiteId;
    }

    /**
     * Creating sites is not supported by this store.
     */
    @Override
    public void createSite(String newSiteId, String name) throws Exception {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering createSite; siteId:%s", newSiteId));
        }

        // Always throws after logging.
        throw new InternalException("Operation not supported");
    }

    /**
     * Instating a new site is not supported by this store.
     */
    @Override
    public Folder newSite(String newSiteId) throws Exception {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering newSite; siteId:%s", _siteId));
        }

        // Always throws after logging.
        throw new InternalException("Operation not supported");
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public boolean deleteLdu(String lduId) throws Exception {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering deleteLdu; lduId:%s", lduId));
        }

        // Returns false without an LS call.
        boolean entryDeleted = false;

        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving deleteLdu; deleted:%s", entryDeleted));
        }

        return entryDeleted;
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public boolean deleteSite(String siteId) throws Exception {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Entering deleteSite; siteId:%s", siteId));
        }

        // Returns false without an LS call.
        boolean entryDeleted = false;

        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Leaving deleteSite; deleted:%s", entryDeleted));
        }

        return entryDeleted;
    }

    // ----------------- private helpers

    private static ServiceInfo fromServiceRegistrationInfo(Info in) {
        // Null maps to null; fromServiceRegistrationInfos passes such nulls through as array
        // elements.
        if (in == null) {
            return null;
        }

        ServiceInfo out = new ServiceInfoImpl();
        out.setServiceId(in.getServiceId());
        String nodeId = in.getNodeId();
        // An empty node id maps to a site folder (id = site id, no parent); otherwise to an LDU
        // folder (id = node id, parent = site id). getFolderLduId and getFolderSiteId read folders
        // back with this same rule.
        out.setFolder(StringUtils.isEmpty(nodeId)
                ? new FolderImpl(in.getSiteId(), null, null)
                : new FolderImpl(nodeId, null, in.getSiteId()));
        out.setOwnerId(in.getOwnerId());
        out.setServiceVersion(in.getServiceVersion());
        out.setServiceType(fromServiceRegistrationServiceType(in.getServiceType()));
        out.setServiceNameResourceKey(in.getServiceNameResourceKey());
        out.setServiceDescriptionResourceKey(in.getServiceDescriptionResourceKey());
        out.setServiceEndPoints(fromServiceRegistrationEndpoints(in.getServiceEndpoints()));
        // Generic attributes exclude the reserved keys, which the mapper loop below turns into
        // dedicated fields instead.
        out.setServiceAttributes(fromServiceRegistrationProperties(in.getServiceAttributes()));
        for (ServiceAttributeMapper attrMapper : _attrMappers.values()) {
            attrMapper.fromServiceRegistration(in, out);
        }
        return out;
    }

    /**
     * Owner id and service type are set only at creation; neither SetSpec builder sets them.
     */
    private static CreateSpec toServiceRegistrationCreateSpec(ServiceSpec in, String lduId) {
        CreateSpec out = new CreateSpec();
        out.setOwnerId(in.getOwnerId());
        out.setServiceType(toServiceRegistrationServiceType(in.getServiceType()));
        out.setNodeId(lduId);
        setServiceRegistrationMutableInfo(in, out);
        return out;
    }

    /**
     * Built from the caller's spec, then the stored config-definition string is copied over, so an
     * update through a plain ServiceSpec keeps existing definitions.
     */
    private static SetSpec toServiceRegistrationSetSpec(ServiceSpec in, Info si) {
        SetSpec out = new SetSpec();
        setServiceRegistrationMutableInfo(in, out);
        copyConfigDefinitions(si, out);
        return out;
    }

    /**
     * Everything comes from the stored registration, then the config-definition attribute is
     * replaced with the new definitions.
     */
    private static SetSpec toServiceRegistrationSetSpec(
            ConfigurationDefinition[] defn, Info si) {
        SetSpec out = new SetSpec();
        setServiceRegistrationMutableInfo(si, out);
        addConfigDefinitions(defn, out);
        return out;
    }

    /**
     * Generic attributes must be set before the mappers run, because each mapper merges its key
     * into the array already on out; the reverse order would let setServiceAttributes discard
     * mapper values. A reserved key passed among the spec's generic attributes is overwritten when
     * the matching field is non-empty and kept as is otherwise.
     */
    private static void setServiceRegistrationMutableInfo(ServiceSpec in,
            MutableServiceInfo out) {
        out.setServiceVersion(in.getServiceVersion());
        out.setServiceNameResourceKey(in.getServiceNameResourceKey());
        out.setServiceDescriptionResourceKey(in.getServiceDescriptionResourceKey());
        out.setServiceAttributes(toServiceRegistrationProperties(in.getServiceAttributes()));

        for (ServiceAttributeMapper attrMapper : _attrMappers.values()) {
            attrMapper.toServiceRegistration(in, out);
        }
        out.setServiceEndpoints(toServiceRegistrationEndpoints(in.getServiceEndPoints()));
    }

    /**
     * Copies array references from the stored registration; addConfigDefinitions later sets a
     * newly built attribute array, so the stored Info's array is not edited.
     */
    private static void setServiceRegistrationMutableInfo(MutableServiceInfo in,
            MutableServiceInfo out) {

        out.setServiceVersion(in.getServiceVersion());
        out.setServiceNameResourceKey(in.getServiceNameResourceKey());
        out.setServiceDescriptionResourceKey(in.getServiceDescriptionResourceKey());
        out.setServiceAttributes(in.getServiceAttributes());
        out.setServiceEndpoints(in.getServiceEndpoints());
    }

    private static Info toServiceRegistrationInfo(String serviceId,
                ServiceSpec in, String siteId, String lduId) {
        Info out = new Info();
        out.setServiceId(serviceId);
        out.setOwnerId(in.getOwnerId());
        out.setSiteId(siteId);
        out.setServiceVersion(in.getServiceVersion());
        out.setServiceType(toServiceRegistrationServiceType(in.getServiceType()));
        out.setNodeId(lduId);
        out.setServiceNameResourceKey(in.getServiceNameResourceKey());
        out.setServiceDescriptionResourceKey(in.getServiceDescriptionResourceKey());
        out.setServiceAttributes(toServiceRegistrationProperties(in.getServiceAttributes()));
        out.setServiceEndpoints(toServiceRegistrationEndpoints(in.getServiceEndPoints()));
        return out;
    }

    /**
     * Serializes the definitions and stores them under the reserved key, subject to setValue's
     * skip on empty strings.
     */
    private static void addConfigDefinitions(ConfigurationDefinition[] defn,
            MutableServiceInfo out) {
        ServiceAttributeMapper attrMapper = _attrMappers.get(SVCATTR_CONFIG_DEFN);
        attrMapper.setValue(out, serializeConfigDefinitionsToString(defn));
    }

    /**
     * Carries the raw serialized string across without deserializing it; an absent value gives
     * null, which setValue ignores.
     */
    private static void copyConfigDefinitions(Info si, MutableServiceInfo out) {
        ServiceAttributeMapper attrMapper = _attrMappers.get(SVCATTR_CONFIG_DEFN);
        attrMapper.setValue(out, attrMapper.getValue(si));
    }

    private static ConfigurationDefinition[] getConfigDefinitions(Info si) {
        ServiceAttributeMapper attrMapper = _attrMappers.get(SVCATTR_CONFIG_DEFN);
        return deserializeConfigDefinitionsFromString(attrMapper.getValue(si));
    }

    /**
     * Same as the site filter plus the node id; a null node id from the criteria leaves the node
     * id unset.
     */
    private static Filter toServiceRegistrationFilter(SearchCriteria in,
                String localSiteId, String localLduId) {
        Filter out = new Filter();
        setServiceRegistrationFilter(out, in, localSiteId);
        out.setNodeId(getCriteriaLduId(in, localLduId));
        return out;
    }

    private static Filter toServiceRegistrationSiteFilter(SearchCriteria in,
                String localSiteId) {
        Filter out = new Filter();
        setServiceRegistrationFilter(out, in, localSiteId);
        return out;
    }

    private static void setServiceRegistrationFilter(Filter out,
            SearchCriteria in, String localSiteId) {
        out.setServiceType(toServiceRegistrationServiceType(in.getServiceType()));
        out.setEndpointType(toServiceRegistrationEndpointType(in.getEndPointType()));
        out.setSiteId(getCriteriaSiteId(in, localSiteId));
    }

    /**
     * A folder id of "" stands for the local LDU. Example: a folder with id "" and parent "s1"
     * resolves to the local LDU id, while a parent-less folder resolves to null, meaning no LDU
     * restriction.
     */
    private static String getCriteriaLduId(SearchCriteria crit, String localLduId) {
        String lduId = getFolderLduId(crit.getFolder());
        if ("".equals(lduId)) {
            lduId = localLduId;
        }
        return lduId;
    }

    /**
     * A site id of "" stands for the local site, whether it comes from a parent-less folder's id
     * or an LDU folder's parent id.
     */
    private static String getCriteriaSiteId(SearchCriteria crit, String localSiteId) {
        String siteId = getFolderSiteId(crit.getFolder());
        if ("".equals(siteId)) {
            siteId = localSiteId;
        }
        return siteId;
    }

    /**
     * The type converters below all map null to null, so absent types stay absent in filters and
     * results.
     */
    private static ServiceType fromServiceRegistrationServiceType(ServiceRegistration.ServiceType in) {
        if (in==null) {
            return null;
        }

        ServiceType out = new ServiceTypeImpl();
        out.setProductId(in.getProduct());
        out.setTypeId(in.getType());

        return out;
    }

    private static ServiceRegistration.ServiceType toServiceRegistrationServiceType(ServiceType in) {
        if (in==null) {
            return null;
        }

        ServiceRegistration.ServiceType out = new ServiceRegistration.ServiceType();
        out.setProduct(in.getProductId());
        out.setType(in.getTypeId());
        return out;
    }

    private static ServiceEndPointType fromServiceRegistrationEndpointType(EndpointType in) {
        if (in==null) {
            return null;
        }

        ServiceEndPointType out = new ServiceEndPointTypeImpl();
        out.setEndPointProtocol(in.getProtocol());
        out.setTypeId(in.getType());
        return out;
    }

    private static EndpointType toServiceRegistrationEndpointType(ServiceEndPointType in) {
        if(in==null) return null;
        EndpointType out = new EndpointType();
        out.setProtocol(in.getEndPointProtocol());
        out.setType(in.getTypeId());
        return out;
    }

    /**
     * Result is never null: a null input gives an empty array.
     */
    private static ServiceInfo[] fromServiceRegistrationInfos(Info[] infos) {
        List<ServiceInfo> res = new ArrayList<ServiceInfo>();
        if (infos!=null) {
            for(Info info : infos) {
                res.add(fromServiceRegistrationInfo(info));
            }
        }
        return res.toArray(new ServiceInfo[res.size()]);
    }

    private static ServiceEndPoint[] fromServiceRegistrationEndpoints(Endpoint[] in) {
        List<ServiceEndPoint> out = new ArrayList<ServiceEndPoint>();
        if (in!=null) {
            for (Endpoint ep : in) {
                out.add(fromServiceRegistrationEndpoint(ep));
            }
        }
        return out.toArray(new ServiceEndPoint[out.size()]);
    }

    /**
     * Trust strings are copied only when present, leaving the new endpoint's default otherwise.
     */
    private static ServiceEndPoint fromServiceRegistrationEndpoint(Endpoint in) {
        ServiceEndPoint out = new ServiceEndPointImpl();
        if (in.getSslTrust() != null) {
            out.setSslTrust(in.getSslTrust());
        }
        out.setUrl(in.getUrl());
        out.setEndPointType(fromServiceRegistrationEndpointType(
                in.getEndpointType()));
        out.setEndPointData(fromServiceRegistrationEndpointProperties(
                in.getEndpointAttributes()));
        return out;
    }

    private static Endpoint[] toServiceRegistrationEndpoints(ServiceEndPoint[] in) {
        List<Endpoint> out = new ArrayList<Endpoint>();
        if (in!=null) {
            for (ServiceEndPoint ep : in) {
                out.add(toServiceRegistrationEndpoint(ep));
            }
        }
        return out.toArray(new Endpoint[out.size()]);
    }

    /**
     * Same field mapping as the reverse direction, with trust copied only when non-null.
     */
    private static Endpoint toServiceRegistrationEndpoint(ServiceEndPoint in) {
        Endpoint out = new Endpoint();
        if (in.getSslTrust() != null) {
            out.setSslTrust(in.getSslTrust());
        }
        out.setUrl(in.getUrl());
        out.setEndpointType(toServiceRegistrationEndpointType(in.getEndPointType()));
        out.setEndpointAttributes(toServiceRegistrationEndpointProperties(
                in.getEndPointData()));
        return out;
    }

    /**
     * Hides every reserved key from the generic attribute list, since those values surface through
     * dedicated ServiceInfo fields.
     */
    private static ServiceAttribute[] fromServiceRegistrationProperties(
            Attribute[] in) {
        return unmapServiceAttributes(mapServiceRegistrationAttributes(in),
                new ServiceAttributePredicate() {
                    @Override
                    public boolean apply(String attribName) {
                        return !_attrMappers.containsKey(attribName);
                    }});
    }

    /**
     * No filtering on this direction; reserved keys supplied here may later be overwritten by the
     * mappers in setServiceRegistrationMutableInfo.
     */
    private static Attribute[] toServiceRegistrationProperties(
            ServiceAttribute[] in) {
        return unmapServiceRegistrationAttributes(mapServiceAttributes(in));
    }


    private static ServiceEndPointData[] fromServiceRegistrationEndpointProperties(
            Attribute[] in) {
        return unmapEndPointData(mapServiceRegistrationAttributes(in));
    }

    private static Attribute[] toServiceRegistrationEndpointProperties(
            ServiceEndPointData[] in) {
        return unmapServiceRegistrationAttributes(mapEndPointData(in));
    }

    /**
     * Null input gives an empty map. Duplicate keys collapse with the last value winning, so [a=1,
     * a=2] maps to {a=2}.
     */
    private static Map<String, String> mapServiceRegistrationAttributes(Attribute[] in) {
        Map<String, String> m = new HashMap<String, String>();
        if (in!=null) {
            for (Attribute attr : in) {
                m.put(attr.getKey(), attr.getValue());
            }
        }
        return m;
    }

    /**
     * Output order follows HashMap iteration, not the original attribute order.
     */
    private static Attribute[] unmapServiceRegistrationAttributes(Map<String, String> m) {
        List<Attribute> out = new ArrayList<Attribute>();
        for (Map.Entry<String, String> e : m.entrySet()) {
            out.add(new Attribute(e.getKey(), e.getValue()));
        }
        return out.toArray(new Attribute[out.size()]);
    }

    private static String getFolderLduId(Folder folder) {
        if (folder==null) {
            return null;
        }
        // A folder with a parent is an LDU and yields its own id; a parent-less folder is a site
        // and yields null. Example: (id "g1", parent "s1") gives "g1"; (id "s1", no parent) gives
        // null.
        return folder.getParentId() != null ? folder.getId() : null;
    }

    private static String getFolderSiteId(Folder folder) {
        if (folder==null) {
            return null;
        }
        // An LDU folder yields its parent as the site; a site folder yields its own id. Example:
        // (id "g1", parent "s1") and (id "s1", no parent) both give "s1".
        return folder.getParentId() != null ? folder.getParentId() : folder.getId();
    }

}
