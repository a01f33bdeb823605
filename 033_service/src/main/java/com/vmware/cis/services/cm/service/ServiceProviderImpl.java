/*
 * Maps the ServiceProvider operations onto ServiceManagerImplTemplate. Each operation converts its
 * incoming spec or filter with EvdatixUtil.convert, calls the matching template method with
 * API_TAG, and passes a callback that turns outcomes into AsyncContext results or standard error
 * types. Owner and authentication checks requested by the template are answered through
 * CmPermissionValidator, with AuthorizationException wrapped in SecurityError so the template's
 * catch clauses handle it. Callbacks hold only the context and, where needed, the validator.
 */
package com.vmware.cis.services.cm.service;

import com.vmware.cis.component.ServiceProvider;
import com.vmware.cis.component.ServiceTypes;
import com.vmware.cis.services.cm.service.auth.AuthorizationException;
import com.vmware.cis.services.cm.service.auth.CmPermissionValidator;
import com.vmware.cis.services.cm.service.exception.DuplicateServiceException;
import com.vmware.cis.services.cm.service.util.InputRestrictions;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.cis.services.cm.service.util.EvdatixUtil;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.std.errors.AlreadyExists;
import com.vmware.vapi.std.errors.InternalServerError;
import com.vmware.vapi.std.errors.InvalidArgument;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vapi.std.errors.Unauthorized;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.vmodl.fault.SecurityError;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * ServiceProvider implementation that delegates to the
 * ServiceManagerImplTemplate.
 */
public class ServiceProviderImpl implements ServiceProvider {
    /**
     * Passed to every template call, where it appears in each log line as the operation's label.
     */
    private static final String API_TAG = "v2";

    private ServiceManagerImplTemplate _template;
    private CmPermissionValidator _cmPermissions;

    public ServiceProviderImpl(ServiceManagerImplTemplate template, CmPermissionValidator cmPermissions) {
        _template = template;
        _cmPermissions = cmPermissions;
    }

    /**
     * SecurityError is thrown here without a throws clause, so it must be unchecked. The original
     * AuthorizationException is kept as its fault cause.
     */
    private static <T> void isAuthenticated(CmPermissionValidator perms, AsyncContext<T> ac) {
        try {
            perms.isAuthenticated(ac);
        } catch (AuthorizationException e) {
            // Tunnel the exception as a evdatix SecurityError
            SecurityError tmp = new SecurityError();
            tmp.setFaultCause(e);
            throw tmp;
        }
    }

    /**
     * Has the same wrapping as isAuthenticated, but asks whether the caller may act as the given
     * owner.
     */
    private static <T> void isOwner(CmPermissionValidator perms, AsyncContext<T> ac, String owner) {
        try {
            perms.isOwner(ac, owner);
        } catch (AuthorizationException e) {
            // Tunnel the exception as a evdatix SecurityError
            SecurityError tmp = new SecurityError();
            tmp.setFaultCause(e);
            throw tmp;
        }
    }

    @Override
    public void create(String serviceId, ServiceTypes.CreateSpec serviceSpec, AsyncContext<Void> async) {
        // The spec is converted before the template runs, so a failure inside convert is thrown
        // from create itself rather than reported through the callback.
        _template.registerService(serviceId, EvdatixUtil.convert(serviceSpec), API_TAG, new CreateCallbackImpl(async));
    }

    private static class CreateCallbackImpl implements ServiceManagerImplTemplate.RegisterCallback {
        private final AsyncContext<Void> _ac;

        public CreateCallbackImpl(AsyncContext<Void> ac) {
            _ac = ac;
        }

        /**
         * The id assigned by the store is discarded; the Void context is completed with null.
         */
        @Override
        public void setResult(String t) {
              _ac.setResult(null);
        }

        @Override
        public void setErrorTooLong(InputRestrictions.InputRestrictionException e) {
            // The message arguments, in order, are the field name, the limit length as a decimal
            // string, and the offending value.
            _ac.setError(Utils.addMessage(new InvalidArgument(new LinkedList<>(), null), "cis.cm.error.toolong", e.getDefaultMessage(), Arrays.asList(e.getField(), Integer.toString(e.getLength()), e.getValue())));
        }

        @Override
        public void setErrorBlank(InputRestrictions.BlankFieldException e) {
            _ac.setError(Utils.addMessage(new InvalidArgument(new LinkedList<>(), null), "cis.cm.error.blank", e.getDefaultMessage(), Arrays.asList(e.getField(), e.getValue())));
        }

        @Override
        public void setErrorDuplicate(DuplicateServiceException e) {
            // Reports a duplicate id with no message details attached.
            _ac.setError(new AlreadyExists());
        }

        @Override
        public void setError(Exception e) {
            // Any unexpected failure becomes a bare InternalServerError; the exception details
            // appear only in the template's log.
            _ac.setError(new InternalServerError());
        }
    }

    @Override
    public void set(String serviceId, ServiceTypes.SetSpec serviceSpec, AsyncContext<Void> async) {
        // The template may fill the omitted owner and type into this converted spec, but that
        // object is local to this call.
        _template.reRegisterService(serviceId, EvdatixUtil.convert(serviceSpec), API_TAG, new SetCallbackImpl(async, _cmPermissions));
    }

    public static class SetCallbackImpl implements ServiceManagerImplTemplate.ReregisterCallback {
        private final AsyncContext<Void> _ac;
        private final CmPermissionValidator _cmPermissions;

        public SetCallbackImpl(AsyncContext<Void> ac, CmPermissionValidator cmp) {
            _ac = ac;
            _cmPermissions = cmp;
        }

        /**
         * The template can call this twice in one re-registration: once for the stored owner and
         * once for a new owner named in the spec.
         */
        @Override
        public void checkOwner(String ownerId) throws SecurityError {
            isOwner(_cmPermissions, _ac, ownerId);
        }

        @Override
        public void setResult(Void t) {
              _ac.setResult(t);
        }

        @Override
        public void setErrorNotFound() {
            _ac.setError(new NotFound());
        }

        @Override
        public void setErrorImmutableServiceType() {
            // Sent when the converted spec names a service type different from the stored one. It
            // carries a fixed message with no arguments.
            _ac.setError(Utils.addMessage(new InvalidArgument(new LinkedList<>(), null), "cis.cm.error.typemod", "Service type cannot be modified during set operation", null));
        }

        @Override
        public void setErrorTooLong(InputRestrictions.InputRestrictionException e) {
            _ac.setError(Utils.addMessage(new InvalidArgument(new LinkedList<>(), null), "cis.cm.error.toolong", e.getDefaultMessage(), Arrays.asList(e.getField(), Integer.toString(e.getLength()), e.getValue())));
        }

        @Override
        public void setErrorBlank(InputRestrictions.BlankFieldException e) {
            _ac.setError(Utils.addMessage(new InvalidArgument(new LinkedList<>(), null), "cis.cm.error.blank", e.getDefaultMessage(), Arrays.asList(e.getField(), e.getValue())));
        }

        @Override
        public void setErrorUnauthorized(SecurityError e) {
            _ac.setError(new Unauthorized());
        }

        @Override
        public void setError(Exception e) {
            _ac.setError(new InternalServerError());
        }
    }

    @Override
    public void get(String serviceId, AsyncContext<ServiceTypes.Info> async) {
        _template.retrieveService(serviceId, API_TAG, new GetCallbackImpl(async));
    }

    private static class GetCallbackImpl implements ServiceManagerImplTemplate.RetrieveCallback {
        private final AsyncContext<ServiceTypes.Info> _ac;

        public GetCallbackImpl(AsyncContext<ServiceTypes.Info> ac) {
            _ac = ac;
        }

        @Override
        public void setResult(ServiceInfo svc) {
              // Converts the store's ServiceInfo into the transport's Info type before completing
              // the context.
              _ac.setResult(EvdatixUtil.convert(svc));
        }

        @Override
        public void setErrorNotFound() {
            _ac.setError(new NotFound());
        }

        @Override
        public void setError(Exception e) {
            _ac.setError(new InternalServerError());
        }
    }

    @Override
    public void delete(String serviceId, AsyncContext<Void> async) {
        // The validator is passed in so the template's owner check runs against this request's
        // context.
        _template.unregisterService(serviceId, API_TAG, new DeleteCallbackImpl(async, _cmPermissions));
    }

    private static class DeleteCallbackImpl implements ServiceManagerImplTemplate.UnregisterCallback {
        private final AsyncContext<Void> _ac;
        private final CmPermissionValidator _cmPermissions;

        public DeleteCallbackImpl(AsyncContext<Void> ac, CmPermissionValidator cmp) {
            _ac = ac;
            _cmPermissions = cmp;
        }

        @Override
        public void checkOwner(String ownerId) throws SecurityError {
            isOwner(_cmPermissions, _ac, ownerId);
        }

        @Override
        public void setResult(Void t) {
              _ac.setResult(t);
        }

        @Override
        public void setErrorNotFound() {
            _ac.setError(new NotFound());
        }

        @Override
        public void setErrorUnauthorized(SecurityError e) {
            _ac.setError(new Unauthorized());
        }

        @Override
        public void setError(Exception e) {
            _ac.setError(new InternalServerError());
        }
    }

    @Override
    public void list(ServiceTypes.Filter filterCriteria, AsyncContext<List<ServiceTypes.SearchResult>> async) {
        // The converted filter may come back narrowed by the template when the caller is not
        // authenticated.
        _template.search(EvdatixUtil.convert(filterCriteria), API_TAG, new SearchCallbackImpl(async, _cmPermissions));
    }

    private static class SearchCallbackImpl implements ServiceManagerImplTemplate.SearchCallback {
        private final AsyncContext<List<ServiceTypes.SearchResult>> _ac;
        private final CmPermissionValidator _cmPermissions;

        public SearchCallbackImpl(AsyncContext<List<ServiceTypes.SearchResult>> ac, CmPermissionValidator cmp) {
            _ac = ac;
            _cmPermissions = cmp;
        }

        @Override
        public void checkAuthorization() throws SecurityError {
            // Only authentication is required here; no owner check applies to searches.
            isAuthenticated(_cmPermissions, _ac);
        }

        @Override
        public void setResult(ServiceInfo[] t) {
              _ac.setResult(EvdatixUtil.convert(t));
        }

        @Override
        public void setErrorUnauthorized(SecurityError u) {
            // Reached only when an unauthenticated caller filtered by service type or endpoint
            // type, other than the exempt PRODUCT_CIS/TYPE_SSO type.
            _ac.setError(Utils.addMessage(new Unauthorized(new LinkedList<>(), null), "cis.cm.error.anonsearch",
                    "Anonymous search may only search for SSO", null));
        }

        @Override
        public void setError(Exception e) {
            _ac.setError(new InternalServerError());
        }
    }

}
