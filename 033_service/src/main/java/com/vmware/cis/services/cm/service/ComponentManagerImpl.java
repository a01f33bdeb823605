/*
 * Serves the ComponentManager managed object: it hands out a fixed ServiceInstanceContent that
 * points at four other managers, and it handles token login and logout on the caller's activation.
 * Login first checks the token against the cached STS certificates. If the signature check fails,
 * it asks StsCertManager to refetch the certificates, and a LoginCompleter retries once with the
 * new ones, completing the same future asynchronously. Other login failures become an
 * InvalidLoginFault that carries a message key and default text. The identity passed to
 * LoginHelper comes from setSolutionUpn.
 */
package com.vmware.cis.services.cm.service;

import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.cis.services.common.sso.LoginHelper;
import com.vmware.cis.services.common.sso.StsCertManager;
import com.vmware.vim.binding.cis.cm.ComponentManager;
import com.vmware.vim.binding.cis.cm.ServiceInstanceContent;
import com.vmware.vim.binding.cis.cm.ServiceManager;
import com.vmware.vim.binding.cis.cm.fault.InvalidLoginFault;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatusManager;
import com.vmware.vim.binding.cis.cm.scm.ServiceConfigurationManager;
import com.vmware.vim.binding.cis.cm.site.SiteManager;
import com.vmware.vim.binding.impl.cis.cm.ServiceInstanceContentImpl;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ManagedObjectBase;
import com.vmware.vim.vmomi.server.exception.InvalidSignatureException;
import com.vmware.vim.vmomi.server.exception.SignatureValidationException;
import com.vmware.vim.vmomi.server.http.Server;

import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComponentManagerImpl extends ManagedObjectBase
        implements
            ComponentManager,
            ComponentManagerInternal {

    public static final String MOID = "ComponentManager";

    private static final Log _log = LogFactory
            .getLog(ComponentManagerImpl.class);

    private final ServiceInstanceContent _serviceInstanceContent;

    private Server _httpServer;
    private StsCertManager _stsCertManager;
    /**
     * Single-element array holding the solution UPN given to setSolutionUpn; null until that call.
     */
    private String[] _identity;

    public ComponentManagerImpl(String serverGuid, SecurityAgent securityAgent)
            throws Exception {
        super(MOID, serverGuid);

        _stsCertManager = securityAgent.getStsCertManager();

        // Each reference pairs the manager's WSDL type name with a fixed object id and this
        // server's GUID, so clients can address the managers without a further lookup.
        VmodlTypeMap typeMap = VmodlTypeMap.Factory.getTypeMap();
        ManagedObjectReference healthStatusManagerRef = new ManagedObjectReference(
                typeMap.getEvdatixType(HealthStatusManager.class).getWsdlName(),
                "HealthStatusManager", serverGuid);
        ManagedObjectReference serviceManagerRef = new ManagedObjectReference(
                typeMap.getEvdatixType(ServiceManager.class).getWsdlName(),
                "ServiceManager", serverGuid);
        ManagedObjectReference siteManagerRef = new ManagedObjectReference(
                typeMap.getEvdatixType(SiteManager.class).getWsdlName(),
                "SiteManager", serverGuid);
        ManagedObjectReference serviceConfigRef = new ManagedObjectReference(
                typeMap.getEvdatixType(ServiceConfigurationManager.class)
                        .getWsdlName(),
                "ServiceConfigurationManager", serverGuid);

        _serviceInstanceContent = new ServiceInstanceContentImpl();
        _serviceInstanceContent
                .setHealthStatusManager(healthStatusManagerRef);
        _serviceInstanceContent.setServiceManager(serviceManagerRef);
        _serviceInstanceContent.setSiteManager(siteManagerRef);
        _serviceInstanceContent.setServiceConfigurationManager(serviceConfigRef);
    }

    /**
     * Signature failures are rethrown unchanged so loginByToken can refetch certificates and
     * retry. The three known LoginHelper outcomes map to their own message keys. Anything else
     * becomes a generic fault whose {0} argument is the exception message, or an empty string when
     * that message is null.
     */
    private static void doLoginByToken(Activation activation, List<X509Certificate> stsCertificates, String[] identity)
            throws InvalidSignatureException, SignatureValidationException, InvalidLoginFault {
        try {
            LoginHelper.loginByToken(activation, stsCertificates, identity);
        } catch (InvalidSignatureException e) {
           throw e;
        } catch (SignatureValidationException e) {
           throw e;
        } catch (LoginHelper.AlreadyAuthenticated e) {
            throw createInvalidLoginFault(e,
                    "cis.exception.invalidLoginFault.alreadyAuthenticated",
                    "Session is already authenticated",
                    null);
        } catch (LoginHelper.TokenNotFound e) {
            throw createInvalidLoginFault(e,
                    "cis.exception.invalidLoginFault.tokenNotFound",
                    "No SSO token found in request",
                    null);
        } catch (LoginHelper.UnmatchedAudienceRestrictions e) {
            throw createInvalidLoginFault(e,
                    "cis.exception.invalidLoginFault.restrictedAudience",
                    "SSO token contains unmatched audience restrictions",
                    null);
        } catch (Exception e) {
            KeyAnyValue[] arg = { new KeyAnyValueImpl() };
            arg[0].setKey("0");
            arg[0].setValue(e.getMessage() != null ? e.getMessage() : "");
            throw createInvalidLoginFault(e,
                    "cis.exception.invalidLoginFault",
                    "Login failed: {0}",
                    arg);
        }
    }

    /**
     * Callback run by StsCertManager once fresh certificates are available; it performs the single
     * retry and completes the future it was given, either set or with an InvalidLoginFault.
     */
    private class LoginCompleter implements StsCertManager.CompletionCallback {

        private Future<Void> _future;

        private LoginCompleter(Future<Void> future) {
            _future = future;
        }

        public void onCompletion(List<X509Certificate> stsCertificates) {
            try {
                doLoginByToken(Utils.getActivation(_future), stsCertificates, _identity);
                _future.set();
            } catch (InvalidLoginFault e) {
                _future.setException(e);
            } catch (Exception e) {
                KeyAnyValue[] arg = { new KeyAnyValueImpl() };
                arg[0].setKey("0");
                arg[0].setValue(e.getMessage() != null ? e.getMessage() : "");
                _future.setException(createInvalidLoginFault(e,
                        "cis.exception.invalidLoginFault",
                        "Login failed: {0}",
                        arg));
            }
        }
    }

    /**
     * Either completes f before returning, or, after a signature error, leaves the LoginCompleter
     * to complete it later; in that case the Leaving trace is logged before the login has
     * finished.
     */
    public void loginByToken(Future<Void> f) {
        if (_log.isTraceEnabled()) {
            _log.trace("loginByToken: Entering");
        }

        try {
            doLoginByToken(Utils.getActivation(f), _stsCertManager.getStsCertificates(), _identity);

            f.set();

        } catch (InvalidSignatureException e) {

            _log.warn("loginByToken: Invalid token signature detected", e);
            LoginCompleter loginCompleter = new LoginCompleter(f);
            _stsCertManager.refetchStsCertificates(loginCompleter);

        } catch(SignatureValidationException e) {

            _log.warn("loginByToken: Failed to validate token signature", e);
            LoginCompleter loginCompleter = new LoginCompleter(f);
            _stsCertManager.refetchStsCertificates(loginCompleter);

        } catch (InvalidLoginFault e) {

            f.setException(e);
        }

        if (_log.isTraceEnabled()) {
            _log.trace("loginByToken: Leaving");
        }
    }

    /**
     * Logs the cause under "loginByToken" and builds the fault; msgArgs is null when the default
     * text has no placeholder.
     */
    private static InvalidLoginFault createInvalidLoginFault(Exception e,
            String msgKey,
            String defaultMsg,
            KeyAnyValue[] msgArgs) {
        Utils.logException("loginByToken", e);
        LocalizableMessage msg = new LocalizableMessageImpl();
        msg.setKey(msgKey);
        msg.setArg(msgArgs);
        msg.setMessage(defaultMsg);
        return new InvalidLoginFault(msg);
    }

    public void logout(Future<Void> f) {
        if (_log.isTraceEnabled()) {
            _log.trace("logout: Entering");
        }

        // Ends the session on the caller's activation, then completes the future with no value.
        LoginHelper.logout(Utils.getActivation(f));
        f.set();

        if (_log.isTraceEnabled()) {
            _log.trace("logout: Leaving");
        }
    }

    public void retrieveServiceInstanceContent(
            Future<ServiceInstanceContent> f) {
        if (_log.isTraceEnabled()) {
            _log.trace("retrieveServiceInstanceContent: Entering");
        }

        // Every caller receives the same instance, built in the constructor.
        f.set(_serviceInstanceContent);

        if (_log.isTraceEnabled()) {
            _log.trace("retrieveServiceInstanceContent: Leaving");
        }
    }

    @Override
    public ServiceInstanceContent getServiceInstanceContent() {
        return _serviceInstanceContent;
    }

    @Override
    public void setHttpServer(Server httpServer) {
        _httpServer = httpServer;
    }

    @Override
    public void setSolutionUpn(String solutionUpn) {
        _identity = new String[] { solutionUpn };
    }
}
