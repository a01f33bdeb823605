/*
 * Carries out the service registry operations (retrieve, register, unregister, re-register and
 * search) against a SiteStore, using no transport types, and reports each outcome through a
 * callback supplied by the caller. Each public method logs on entry and then runs its store work
 * inside one try block. It routes each caught exception type to a specific error method on the
 * callback, then logs on exit. Checks that depend on the caller's identity, such as owner and
 * authentication checks, are handed back to the callback, which aborts the operation by throwing
 * SecurityError. The shared InputRestrictions instance validates input before the store is written
 * to.
 */
package com.vmware.cis.services.cm.service;

import com.vmware.cis.cm.common.CommonServiceAttributeKey;
import com.vmware.cis.services.cm.service.SiteStore.ServiceScope;
import com.vmware.cis.services.cm.service.exception.DuplicateServiceException;
import com.vmware.cis.services.cm.service.util.InputRestrictions;
import com.vmware.cis.services.cm.service.util.InputRestrictions.BlankFieldException;
import com.vmware.cis.services.cm.service.util.InputRestrictions.InputRestrictionException;
import com.vmware.cis.services.cm.service.util.RegUtil;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceInfo.ServiceField;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceInfoImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.core.util.EqualityUtil;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Template for the Common Service Service Manager API methods.
 *
 * This template encapsulates the logic of performing the actual API method
 * calls, excluding transport-specific processing.
 *
 * At the end of each method, the outcome is passed to a transport
 * callback, which is responsible for mapping it to transport-specific types.
 */
public class ServiceManagerImplTemplate {
    /**
     * Trace and debug messages are wrapped in level checks so their String.format work only runs
     * when that level is enabled.
     */
    private static final Log _log = LogFactory
            .getLog(ServiceManagerImplTemplate.class);

    /**
     * The only place service records live; every operation reads or changes records solely through
     * this store.
     */
    private final SiteStore _siteStore;
    // Validates API input against the input restrictions.
    private final InputRestrictions _limits;

    /**
     * The store comes from the caller, while the input validator is always created here, one per
     * template instance.
     */
    public ServiceManagerImplTemplate(SiteStore siteStore) {
        _siteStore = siteStore;
        _limits = new InputRestrictions();
    }

    /**
     * The sink through which each operation normally reports its outcome, either a typed result or
     * a generic error for unexpected exceptions.
     */
    private static interface TemplateCallbackBase<T> {
        void setResult(T t);

        void setError(Exception e);
    }

    /**
     * Separates "no such service" from other failures so the transport can map it to its own
     * not-found error.
     */
    public static interface RetrieveCallback extends
            TemplateCallbackBase<ServiceInfo> {
        void setErrorNotFound();
    }

    /**
     * A null from getService means the record is absent and goes to setErrorNotFound; an exception
     * from the store goes to setError. apiTag only labels log lines.
     */
    public void retrieveService(String serviceId, String apiTag,
            RetrieveCallback cb) {
        if (_log.isTraceEnabled()) {
            _log.trace(String.format("retrieveService %s: Entering (%s)",
                apiTag, serviceId));
        }

        try {
            ServiceInfo svc = _siteStore.getService(serviceId);
            if (svc != null) {
                if (_log.isDebugEnabled()) {
                    _log.debug(String.format("retrieveService %s: Found %s",
                        apiTag, makeDescription(svc)));
                }
                cb.setResult(svc);
            } else {
                _log.warn(String.format(
                    "retrieveService %s: Couldn't find %s", apiTag, serviceId));
                cb.setErrorNotFound();
            }
        } catch (Exception e) {
            _log.error(String.format(
                "retrieveService %s: Failed to retrieve %s", apiTag, serviceId),
                e);
            cb.setError(e);
        }

        if (_log.isTraceEnabled()) {
            _log.trace(String.format("retrieveService %s: Leaving (%s)",
                apiTag, serviceId));
        }
    }

    /**
     * The result is the service id returned by the store; the extra methods carry the validation
     * and uniqueness failures raised during registration.
     */
    public static interface RegisterCallback extends TemplateCallbackBase<String> {
        void setErrorTooLong(InputRestrictionException i);

        void setErrorBlank(BlankFieldException b);

        void setErrorDuplicate(DuplicateServiceException d);
    }

    /**
     * The id and the spec are validated before addService runs, so rejected input never reaches
     * the store.
     */
    public void registerService(String serviceId, ServiceSpec serviceSpec,
            String apiTag, RegisterCallback cb) {
        if (_log.isTraceEnabled()) {
            _log.trace(String.format("registerService %s: Entering (%s)",
                apiTag, serviceId));
        }

        try {
            _limits.checkId(serviceId);
            _limits.check(serviceSpec);

            // The id returned by addService replaces the argument, and that returned value is what
            // the callback receives and what the exit trace logs.
            serviceId = _siteStore
                    .addService(serviceId, serviceSpec, getScope(serviceSpec));
            _log.info(String.format("registerService %s: Registered %s",
                apiTag, makeDescription(serviceId, serviceSpec)));
            cb.setResult(serviceId);
        } catch (DuplicateServiceException e) {
            Utils.logException("registerService", e);
            _log.warn(String.format(
                "registerService %s: Service ID %s is not unique", apiTag,
                makeDescription(serviceId, serviceSpec)));
            cb.setErrorDuplicate(e);
        } catch (InputRestrictionException e) {
            _log.error(String.format("registerService %s: %s", apiTag,
                e.getDefaultMessage()));
            cb.setErrorTooLong(e);
        } catch (BlankFieldException e) {
            _log.error(String.format("registerService %s: %s", apiTag,
                e.getDefaultMessage()));
            cb.setErrorBlank(e);
        } catch (Exception e) {
            _log.error(String.format(
                "registerService %s: Failed to register %s", apiTag,
                makeDescription(serviceId, serviceSpec)), e);
            cb.setError(e);
        }
        if (_log.isTraceEnabled()) {
            _log.trace(String.format("registerService %s: Leaving (%s)",
                apiTag, serviceId));
        }
    }

    /**
     * Scope is SITE only when the REGISTRATION_AT_SITE attribute equals exactly "true"
     * (case-sensitive). A missing attribute, "false" or "TRUE" all give LDU.
     */
    private static ServiceScope getScope(final ServiceSpec spec) {
        ServiceAttribute[] serviceAttributes = spec.getServiceAttributes();
        String atSiteValue = RegUtil.getServiceAttributes(
            CommonServiceAttributeKey.REGISTRATION_AT_SITE, serviceAttributes);
        boolean atSite = (atSiteValue != null)
                && atSiteValue.equals(Boolean.TRUE.toString());
        return (atSite) ? ServiceScope.SITE : ServiceScope.LDU;
    }

    /**
     * checkOwner vetoes the removal by throwing SecurityError; it receives the owner id of the
     * stored record.
     */
    public static interface UnregisterCallback extends
            TemplateCallbackBase<Void> {
        void checkOwner(String user) throws SecurityError;

        void setErrorNotFound();

        void setErrorUnauthorized(SecurityError u);
    }

    /**
     * Looks the record up first so that a missing service and the owner check are both handled
     * before anything is removed. A false result from removeService is reported as not-found, the
     * same as a failed lookup.
     */
    public void unregisterService(String serviceId, String apiTag,
            UnregisterCallback cb) {
        if (_log.isTraceEnabled()) {
            _log.trace(String.format("unregisterService %s: Entering (%s)",
                apiTag, serviceId));
        }

        try {
            ServiceInfo svc = _siteStore.getService(serviceId);
            if (svc == null) {
                _log.warn(String.format(
                    "unregisterService %s: Service ID %s not found", apiTag,
                    serviceId));
                cb.setErrorNotFound();
                return;
            }

            // The owner check runs before removeService, so a SecurityError here skips the removal
            // and ends in setErrorUnauthorized.
            cb.checkOwner(svc.getOwnerId());

            if (_siteStore.removeService(serviceId)) {
                _log.info(String.format("unregisterService %s: Unregistered %s",
                    apiTag, makeDescription(svc)));
                cb.setResult(null);
            } else {
                _log.error(String.format(
                    "unregisterService %s: Service %s not found", apiTag,
                    makeDescription(svc)));
                cb.setErrorNotFound();
            }
        } catch (SecurityError fault) {
            _log.error(String.format(
                "unregisterService %s: Not authorized to unregister %s: %s",
                apiTag, serviceId, fault.getMessage()));
            cb.setErrorUnauthorized(fault);
        } catch (Exception e) {
            _log.error(String.format(
                "unregisterService %s: Failed to unregister %s", apiTag,
                serviceId), e);
            cb.setError(e);
        }

        if (_log.isTraceEnabled()) {
            _log.trace(String.format("unregisterService %s: Leaving (%s)",
                apiTag, serviceId));
        }
    }

    public static interface ReregisterCallback extends
            TemplateCallbackBase<Void> {
        void checkOwner(String user) throws SecurityError;

        void setErrorNotFound();

        void setErrorImmutableServiceType();

        void setErrorTooLong(InputRestrictionException i);

        void setErrorBlank(BlankFieldException b);

        void setErrorUnauthorized(SecurityError u);
    };

    /**
     * The order is: look up, owner checks, fill omitted fields from the stored record, reject any
     * type change, validate, update. Each early return leaves the store untouched.
     */
    public void reRegisterService(String serviceId, ServiceSpec serviceSpec,
            String apiTag, ReregisterCallback cb) {
        if (_log.isTraceEnabled()) {
            _log.trace(String.format("reRegisterService %s: Entering (%s)",
                apiTag, serviceId));
        }

        try {
            ServiceInfo svc = _siteStore.getService(serviceId);
            if (svc == null) {
                _log.warn(String.format(
                    "reRegisterService %s: Service ID %s not found", apiTag,
                    makeDescription(serviceId, serviceSpec)));
                cb.setErrorNotFound();
                return;
            }

            // The caller must pass the owner check for the current owner. If the spec names a
            // different owner, the caller must also pass the check for that new owner, so
            // ownership cannot move to an owner the caller fails to pass.
            cb.checkOwner(svc.getOwnerId());
            if (serviceSpec.getOwnerId() != null
                    && !serviceSpec.getOwnerId().equals(svc.getOwnerId())) {
                cb.checkOwner(serviceSpec.getOwnerId());
            }

            // Omitted fields are written into the caller's spec object itself, before the type
            // comparison. An omitted type therefore counts as unchanged rather than as a
            // modification.
            if (serviceSpec.getOwnerId() == null) {
                // not given -- keep the stored owner
                serviceSpec.setOwnerId(svc.getOwnerId());
            }
            if (serviceSpec.getServiceType() == null) {
                // not given -- keep the stored service type
                serviceSpec.setServiceType(svc.getServiceType());
            }
            // Any difference between the stored and requested service type is rejected here,
            // before validation and before the store is touched.
            if (!EqualityUtil.areEqual(svc.getServiceType(), serviceSpec.getServiceType())) {
                _log.warn(String.format(
                    "reRegisterService %s: Disallowing service type modification to %s",
                    apiTag, makeDescription(svc)));
                cb.setErrorImmutableServiceType();
                return;
            }
            // Validation runs on the merged spec, so it sees the owner and type taken from the
            // stored record.
            _limits.check(serviceSpec);

            // Scope is recomputed from the new attributes, so a re-registration can move a service
            // between SITE and LDU.
            boolean updated = _siteStore.updateService(serviceId, serviceSpec,
                    getScope(serviceSpec));
            if (updated) {
                _log.info(String.format("reRegisterService %s: Updated %s",
                    apiTag, makeDescription(svc)));
                cb.setResult(null);
            } else {
                _log.error(String.format(
                    "reRegisterService %s: Service %s not found", apiTag,
                    makeDescription(svc)));
                cb.setErrorNotFound();
            }
        } catch (SecurityError fault) {
            _log.error(String
                .format(
                    "reRegisterService %s: Not authorized to re-register %s; e: %s",
                    apiTag, serviceId, fault.getMessage()));
            cb.setErrorUnauthorized(fault);
        } catch (InputRestrictionException e) {
            _log.error(String.format("reRegisterService %s: %s", apiTag,
                e.getDefaultMessage()));
            cb.setErrorTooLong(e);
        } catch (BlankFieldException e) {
            _log.error(String.format("reRegisterService %s: %s", apiTag,
                e.getDefaultMessage()));
            cb.setErrorBlank(e);
        } catch (Exception e) {
            _log.error(String.format(
                "reRegisterService %s: Failed to re-register %s", apiTag,
                makeDescription(serviceId, serviceSpec)), e);
            cb.setError(e);
        }

        if (_log.isTraceEnabled()) {
            _log.trace(String.format("reRegisterService %s: Leaving (%s)",
                apiTag, serviceId));
        }
    }

    /**
     * Checks if the service type is
     * {@link #PRODUCT_CIS}/{@link #TYPE_SSO}; anonymous search is only
     * allowed for this service type.
     * @param svcType
     * @return {@code true} if the provided service type corresponds to the SSO
     * product and type id
     */
    private static boolean isServiceTypeSso(ServiceType svcType) {
        // A null type returns false, so an unfiltered search always goes through the authorization
        // check.
        return (svcType != null)
                && PRODUCT_CIS.equals(svcType.getProductId())
                && TYPE_SSO.equals(svcType.getTypeId());
    }

    /**
     * Used by isServiceTypeSso to recognise an exempt search, and by search to narrow an
     * unauthorized unfiltered query.
     */
    public static final String PRODUCT_CIS = "com.vmware.cis";
    public static final String TYPE_SSO = "cs.identity";

    /**
     * checkAuthorization is called only for searches that are not already limited to
     * PRODUCT_CIS/TYPE_SSO.
     */
    public static interface SearchCallback extends
            TemplateCallbackBase<ServiceInfo[]> {
        void checkAuthorization() throws SecurityError;

        void setErrorUnauthorized(SecurityError u);

        @Override
        void setError(Exception e);
    }

    /**
     * An unauthenticated caller either has the search narrowed or is refused. For example, an
     * empty filter returns only services of type PRODUCT_CIS/TYPE_SSO, while a filter on any
     * endpoint type ends in setErrorUnauthorized.
     */
    public void search(SearchCriteria searchCriteria, String apiTag,
            SearchCallback cb) {
        if (_log.isTraceEnabled()) {
            _log.trace(String.format("search %s: Entering", apiTag));
        }

        try {
            // A null criteria object is replaced by a new SearchCriteriaImpl so the getters and
            // the narrowing below have an object to work on.
            if (searchCriteria == null) {
                searchCriteria = new SearchCriteriaImpl();
            }

            if (!isServiceTypeSso(searchCriteria.getServiceType())) {
                try {
                    cb.checkAuthorization();
                } catch (SecurityError fault) {
                    // The fault is rethrown only when the caller set a service type or an endpoint
                    // type; the rethrown fault reaches the SecurityError catch below.
                    if (  (searchCriteria.getServiceType() != null)
                            || (searchCriteria.getEndPointType() != null)) {
                        throw fault;
                    } else {
                        _log.info(String.format(
                            "search %s: Unauthorized, modifying search to only return SSO.",
                            apiTag));
                        // This changes the criteria object the caller passed in, not a copy.
                        searchCriteria.setServiceType(new ServiceTypeImpl(
                                ServiceManagerImplTemplate.PRODUCT_CIS,
                                ServiceManagerImplTemplate.TYPE_SSO));
                    }
                }
            }

            ServiceInfo result[] = _siteStore.searchService(searchCriteria);
            // Projection runs after the store search, so the store always returns full records and
            // the field list only shapes what the callback gets.
            result = filterSearchResult(
                    searchCriteria.getResultFieldList(),
                    result);
            if (_log.isDebugEnabled()) {
                _log.debug(String.format(
                    "search %s: Returning %d search results", apiTag,
                    result.length));
            }

            cb.setResult(result);
        } catch (SecurityError fault) {
            _log.error(String.format(
                "search %s: Failed to authorize: %s", apiTag, fault.getMessage()));
            cb.setErrorUnauthorized(fault);
        } catch (Exception e) {
            _log.error(String.format("search %s: Failed to search", apiTag),
                    e);
            cb.setError(e);
        }

        if (_log.isTraceEnabled()) {
            _log.trace(String.format("search %s: Leaving", apiTag));
        }
    }

    /**
     * Copies only the requested fields of each found service.
     *
     * @param fieldList
     *            requested field names, or {@code null} for all fields
     * @param foundList
     *            found services
     * @return the filtered services
     */
    private ServiceInfo[] filterSearchResult(String[] fieldList,
            ServiceInfo[] foundList) {
        // If ALL appears anywhere in the list, the found array itself is returned. For example,
        // ["OWNER_ID", "ALL"] returns every field of every record.
        if (fieldList == null
                || Arrays.asList(fieldList).contains(ServiceField.ALL.name())) {
            // returns list as is
            return foundList;
        } else {
            // Each result is a new ServiceInfoImpl with only the listed fields set. An empty field
            // list therefore yields one blank object per found service, and the result count is
            // unchanged.
            ServiceInfo[] results = new ServiceInfo[foundList.length];
            for (int i = 0; i < results.length; i++) {
                ServiceInfo serviceInfo = foundList[i];
                ServiceInfo serviceModified = new ServiceInfoImpl();
                for (String field : fieldList) {
                    ServiceField fieldName;
                    try {
                        // valueOf matches enum constant names exactly, so an unknown or
                        // differently cased name such as "owner_id" is silently skipped instead of
                        // failing the search.
                        fieldName = ServiceField.valueOf(field);
                    } catch (IllegalArgumentException e) {
                        fieldName = null;
                    }
                    if (fieldName != null) {
                        switch (fieldName) {
                        case VERSION:
                            serviceModified.setServiceVersion(serviceInfo
                                    .getServiceVersion());
                            break;
                        case SERVICE_TYPE:
                            serviceModified.setServiceType(serviceInfo
                                    .getServiceType());
                            break;
                        case SERVICE_END_POINTS:
                            serviceModified.setServiceEndPoints(serviceInfo
                                    .getServiceEndPoints());
                            break;
                        case OWNER_ID:
                            serviceModified.setOwnerId(serviceInfo.getOwnerId());
                            break;
                        case SERVICE_ATTRIBUTES:
                            serviceModified.setServiceAttributes(serviceInfo
                                    .getServiceAttributes());
                            break;
                        case NAME_KEY:
                            serviceModified
                                    .setServiceNameResourceKey(serviceInfo
                                            .getServiceNameResourceKey());
                            break;
                        case DESCRIPTION_KEY:
                            serviceModified
                                    .setServiceDescriptionResourceKey(serviceInfo
                                            .getServiceDescriptionResourceKey());
                            break;
                        case SERVICE_GROUP_INTERNAL_ID:
                            serviceModified
                                    .setServiceGroupInternalId(serviceInfo
                                            .getServiceGroupInternalId());
                            break;
                        case SERVICE_GROUP_RESOURCE_KEY:
                            serviceModified
                                    .setServiceGroupResourceKey(serviceInfo.getServiceGroupResourceKey());
                            break;
                        case SERVICE_ID:
                            serviceModified.setServiceId(serviceInfo
                                    .getServiceId());
                            break;
                        case FOLDER:
                            serviceModified
                                    .setFolder(serviceInfo.getFolder());
                            break;
                        case HOST_ID:
                            serviceModified.setHostId(serviceInfo.getHostId());
                            break;
                        default:
                            break;
                        }
                    }
                }
                results[i] = serviceModified;
            }
            return results;
        }
    }

    /**
     * A null service type prints as "null/null". For example, id "a", owner "u", no type and
     * version "1" give "a (u, null/null 1)".
     */
    private static String makeDescription(String id, ServiceSpec svc) {
        String product = null;
        String type = null;
        if (svc.getServiceType() != null) {
            product = svc.getServiceType().getProductId();
            type = svc.getServiceType().getTypeId();
        }
        return String.format("%s (%s, %s/%s %s)", id, svc.getOwnerId(), product,
            type, svc.getServiceVersion());
    }

    /**
     * Uses the same format as the spec variant but reads the id from the record itself.
     */
    private static String makeDescription(ServiceInfo svc) {
        return String.format("%s (%s, %s/%s %s)", svc.getServiceId(),
            svc.getOwnerId(), svc.getServiceType().getProductId(), svc
                    .getServiceType().getTypeId(), svc.getServiceVersion());
    }

}
