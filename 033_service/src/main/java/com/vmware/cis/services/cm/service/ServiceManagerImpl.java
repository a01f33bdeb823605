/*
 * Exposes the service registry and service control operations as the vmomi ServiceManager managed
 * object. Each public operation hands its arguments and the "v1" tag to a shared template. It also
 * passes a small callback object that finishes the vmomi Future. The registry template handles
 * retrieve, register, unregister, reregister and search; the control template handles status,
 * start, restart and stop. The callbacks turn each outcome the template reports into either a
 * result or a fault: a missing object becomes OBJECT_NOT_FOUND, a duplicate id becomes
 * ID_NOT_UNIQUE, and input rule violations become InvalidArgument. Any other exception becomes an
 * UNKNOWN fault with its details dropped. The unregister, reregister and search callbacks also
 * carry the AuthChecker, so the template can ask for owner or authentication checks against the
 * caller behind the Future.
 */
package com.vmware.cis.services.cm.service;

import com.vmware.cis.cm.common.ComponentManagerFaultErrorCode;
import com.vmware.cis.services.cm.service.exception.DuplicateServiceException;
import com.vmware.cis.services.cm.service.servicecontrol.ServiceControlImplTemplate;
import com.vmware.cis.services.cm.service.util.AuthChecker;
import com.vmware.cis.services.cm.service.util.InputRestrictions;
import com.vmware.cis.services.cm.service.util.RequestManager;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.vim.binding.cis.cm.ComponentManager;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceManager;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.fault.ComponentManagerFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

public class ServiceManagerImpl extends ManagedObjectBase implements ServiceManager {
   /**
    * Fixed managed object id, paired with the guid passed to the base constructor.
    */
   public static final String MOID = "ServiceManager";

   /**
    * Passed on every template call so the templates can tell which API version made the request.
    */
   private final static String API_TAG = "v1";

   private final ComponentManager _componentManager;
   private final AuthChecker _authChecker;
   private final ServiceManagerImplTemplate _serviceTemplate;
   private final ServiceControlImplTemplate _controlTemplate;

   public ServiceManagerImpl(String guid, 
         ComponentManager componentManager, 
         AuthChecker authChecker,
         ServiceManagerImplTemplate serviceTemplate,
         ServiceControlImplTemplate controlTemplate) throws Exception {
      super(MOID, guid);

      _componentManager = componentManager;
      _authChecker = authChecker;
      _serviceTemplate = serviceTemplate;
      _controlTemplate = controlTemplate;
   }

   /**
    * Finds the request's Activation from the Future and asks the AuthChecker to confirm the caller
    * is authenticated. A SecurityError it raises goes back to the template that invoked the check.
    */
   private static <T> void checkAuthorized(Future<T> f, AuthChecker auth) {
      Activation a = Utils.getActivation(f);
      auth.checkAuthenticated(a);
   }

   /**
    * Like checkAuthorized, but checks that the caller holds owner privilege for the given owner
    * id.
    */
   private static <T> void checkOwnerAuthorized(Future<T> f, AuthChecker auth, String ownerId) {
      Activation a = Utils.getActivation(f);
      auth.checkOwnerPrivilege(a, ownerId);
   }

   /**
    * Each error helper below completes the Future exceptionally with a ComponentManagerFault built
    * from one error code.
    */
   private static <T> void errorNotFound(Future<T> f) {
      f.setException(Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.OBJECT_NOT_FOUND));
   }

   private static <T> void errorDuplicate(Future<T> f) {
      f.setException(Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.ID_NOT_UNIQUE));
   }

   private static <T> void errorUnauthorized(Future<T> f, SecurityError e) {
      f.setException(e);
   }

   private static <T> void errorNoControlScript(Future<T> f) {
      f.setException(Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.SCA_SCRIPT_FILE_MISSING));
   }

   private static <T> void errorNoScaEndpoint(Future<T> f) {
      f.setException(Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.SCA_ENDPOINT_NOT_FOUND));
   }

   /**
    * The script's message is appended to the fault so the client sees why the timeout occurred.
    */
   private static <T> void errorTimedOut(Future<T> f, String message) {
      ComponentManagerFault fault = Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.SCA_SCRIPT_TIMEDOUT);
      Utils.appendFaultErrorMessage(fault, message);
      f.setException(fault);
   }

   private static <T> void errorScriptFailed(Future<T> f, String message) {
      ComponentManagerFault fault = Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.SCA_SCRIPT_EXECUTION_FAILURE);
      Utils.appendFaultErrorMessage(fault, message);
      f.setException(fault);
   }

   /**
    * The original exception is not attached, so clients only see the UNKNOWN code.
    */
   private static <T> void errorUnknown(Future<T> f) {
      f.setException(Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.UNKNOWN));
   }

   @Override
   public void retrieveService(String serviceId, Future<ServiceInfo> fServiceInfo) {
      // No authentication hook is passed here, unlike search.
      _serviceTemplate.retrieveService(serviceId, API_TAG, new RetrieveCallbackImpl(fServiceInfo));
   }

   /**
    * Adapts the registry template's retrieve outcomes to the ServiceInfo Future.
    */
   private static class RetrieveCallbackImpl implements ServiceManagerImplTemplate.RetrieveCallback {

      private final Future<ServiceInfo> _future;

      public RetrieveCallbackImpl(Future<ServiceInfo> future) {
         _future = future;
      }

      @Override
      public void setResult(ServiceInfo result) {
         _future.set(result);
      }

      @Override
      public void setErrorNotFound() {
         errorNotFound(_future);
      }

      @Override
      public void setError(Exception exception) {
         // Discards the exception and reports only UNKNOWN.
         errorUnknown(_future);
      }
   }

   @Override
   public void registerService(String serviceId, ServiceSpec serviceSpec, Future<String> fServiceId) {
      // The callback carries no AuthChecker, so no owner or authentication check is offered to the
      // template.
      _serviceTemplate.registerService(serviceId, serviceSpec, API_TAG, new RegisterCallbackImpl(fServiceId));
   }

   private static class RegisterCallbackImpl implements ServiceManagerImplTemplate.RegisterCallback {

      private final Future<String> _future;

      public RegisterCallbackImpl(Future<String> future) {
         _future = future;
      }

      @Override
      public void setResult(String result) {
         _future.set(result);
      }

      @Override
      public void setErrorDuplicate(DuplicateServiceException e) {
         errorDuplicate(_future);
      }

      /**
       * Reported as InvalidArgument carrying the restriction's message, not as a
       * ComponentManagerFault.
       */
      @Override
      public void setErrorTooLong(InputRestrictions.InputRestrictionException e) {
         InvalidArgument err = new InvalidArgument();
         err.setMessage(e.getDefaultMessage());

         _future.setException(err);
      }

      @Override
      public void setErrorBlank(InputRestrictions.BlankFieldException e) {
         InvalidArgument err = new InvalidArgument();
         err.setMessage(e.getDefaultMessage());

         _future.setException(err);
      }

      @Override
      public void setError(Exception e) {
         errorUnknown(_future);
      }

   }

   @Override
   public void unregisterService(String serviceId, Future<Void> fResult) {
      // The callback carries the AuthChecker so the template can check the caller against the
      // stored owner id before removing the entry.
      _serviceTemplate.unregisterService(serviceId, API_TAG, new UnregisterCallbackImpl(fResult, _authChecker));
   }

   private static class UnregisterCallbackImpl implements ServiceManagerImplTemplate.UnregisterCallback {

      private final Future<Void> _future;
      private final AuthChecker _authChecker;

      public UnregisterCallbackImpl(Future<Void> future, AuthChecker authChecker) {
         _future = future;
         _authChecker = authChecker;
      }

      /**
       * Throws SecurityError when the caller lacks owner privilege for ownerId.
       */
      @Override
      public void checkOwner(String ownerId) throws SecurityError {
         checkOwnerAuthorized(_future, _authChecker, ownerId);
      }

      @Override
      public void setResult(Void result) {
         _future.set(result);
      }

      @Override
      public void setErrorNotFound() {
         errorNotFound(_future);
      }

      @Override
      public void setErrorUnauthorized(SecurityError e) {
         errorUnauthorized(_future, e);
      }

      @Override
      public void setError(Exception e) {
         errorUnknown(_future);
      }
   }

   @Override
   public void reRegisterService(String serviceId, ServiceSpec serviceSpec, Future<Void> fResult) {
      _serviceTemplate.reRegisterService(
            serviceId, serviceSpec, API_TAG, new ReregisterCallbackImpl(fResult, _authChecker));
   }

   /**
    * Same owner-check flow as unregister, plus extra validation errors for the replacement spec.
    */
   public static class ReregisterCallbackImpl implements ServiceManagerImplTemplate.ReregisterCallback {

      private final Future<Void> _future;
      private final AuthChecker _authChecker;

      public ReregisterCallbackImpl(Future<Void> future, AuthChecker authChecker) {
         _future = future;
         _authChecker = authChecker;
      }

      @Override
      public void checkOwner(String ownerId) throws SecurityError {
         checkOwnerAuthorized(_future, _authChecker, ownerId);
      }

      @Override
      public void setResult(Void result) {
         _future.set(result);
      }

      @Override
      public void setErrorNotFound() {
         errorNotFound(_future);
      }

      @Override
      public void setErrorUnauthorized(SecurityError e) {
         errorUnauthorized(_future, e);
      }

      /**
       * Raised when the new spec's service type differs from the registered one; the type cannot
       * change through reregistration.
       */
      @Override
      public void setErrorImmutableServiceType() {
         InvalidArgument err = new InvalidArgument();
         err.setMessage("Service Type cannot be modified during this operation");

         _future.setException(err);
      }

      @Override
      public void setErrorTooLong(InputRestrictions.InputRestrictionException e) {
         InvalidArgument err = new InvalidArgument();
         err.setMessage(e.getDefaultMessage());

         _future.setException(err);
      }

      @Override
      public void setErrorBlank(InputRestrictions.BlankFieldException e) {
         InvalidArgument err = new InvalidArgument();
         err.setMessage(e.getDefaultMessage());

         _future.setException(err);
      }

      @Override
      public void setError(Exception e) {
         errorUnknown(_future);
      }
   }

   /**
    * The request manager groups this call under the Search key.
    */
   @RequestManager.RequestManagerPointcut(requestKey = RequestManager.RequestKey.Search)
   @Override
   public void search(SearchCriteria searchCriteria, Future<ServiceInfo[]> fServiceInfos) {
      _serviceTemplate.search(searchCriteria, API_TAG, new SearchCallbackImpl(fServiceInfos, _authChecker));
   }

   private static class SearchCallbackImpl implements ServiceManagerImplTemplate.SearchCallback {

      private final Future<ServiceInfo[]> _future;
      private final AuthChecker _authChecker;

      public SearchCallbackImpl(Future<ServiceInfo[]> future, AuthChecker authChecker) {
         _future = future;
         _authChecker = authChecker;
      }

      /**
       * Lets the template require an authenticated caller before it searches.
       */
      @Override
      public void checkAuthorization() throws SecurityError {
         checkAuthorized(_future, _authChecker);
      }

      @Override
      public void setResult(ServiceInfo[] result) {
         _future.set(result);
      }

      @Override
      public void setErrorUnauthorized(SecurityError e) {
         errorUnauthorized(_future, e);
      }

      @Override
      public void setError(Exception e) {
         errorUnknown(_future);
      }
   }

   /**
    * The timeout is passed through unchanged to the control template.
    */
   @RequestManager.RequestManagerPointcut(requestKey = RequestManager.RequestKey.ServiceControlManager)
   @Override
   public void getServiceStatus(String serviceId, long timeout, Future<String> fResult) {
      _controlTemplate.getStatus(serviceId, timeout, API_TAG, new GetStatusCallbackImpl(fResult));
   }

   /**
    * Status queries report only not-found, timeout, script failure and generic errors, with no
    * control-script or endpoint faults.
    */
   private static class GetStatusCallbackImpl implements ServiceControlImplTemplate.GetStatusCallback {

      private final Future<String> _future;

      public GetStatusCallbackImpl(Future<String> future) {
         _future = future;
      }

      @Override
      public void setResult(String result) {
         _future.set(result);
      }

      @Override
      public void setErrorNotFound() {
         errorNotFound(_future);
      }

      @Override
      public void setErrorTimedOut(String msg) {
         errorTimedOut(_future, msg);
      }

      @Override
      public void setErrorScriptFailed(String msg) {
         errorScriptFailed(_future, msg);
      }

      @Override
      public void setError(Exception e) {
         errorUnknown(_future);
      }
   }

   @RequestManager.RequestManagerPointcut(requestKey = RequestManager.RequestKey.ServiceControlManager)
   @Override
   public void startService(String serviceId, long timeout, Future<Void> fResult) {      
      _controlTemplate.start(serviceId, timeout, API_TAG, new ControlCallbackImpl(fResult));
   }

   @RequestManager.RequestManagerPointcut(requestKey = RequestManager.RequestKey.ServiceControlManager)
   @Override
   public void restartService(String serviceId, long timeout, Future<Void> fResult) {
      _controlTemplate.restart(serviceId, timeout, API_TAG, new ControlCallbackImpl(fResult));
   }

   @RequestManager.RequestManagerPointcut(requestKey = RequestManager.RequestKey.ServiceControlManager)
   @Override
   public void stopService(String serviceId, long timeout, Future<Void> fResult) {
      _controlTemplate.stop(serviceId, timeout, API_TAG, new ControlCallbackImpl(fResult));
   }

   /**
    * One adapter serves start, restart and stop, since all three callback interfaces declare these
    * same methods.
    */
   private static class ControlCallbackImpl
         implements ServiceControlImplTemplate.StopCallback,
         ServiceControlImplTemplate.StartCallback,
         ServiceControlImplTemplate.RestartCallback {

      private final Future<Void> _future;

      public ControlCallbackImpl(Future<Void> future) {
         _future = future;
      }

      @Override
      public void setResult(Void result) {
         // The Void result is ignored, and the Future is completed with no value.
         _future.set();
      }

      @Override
      public void setErrorNotFound() {
         errorNotFound(_future);
      }

      /**
       * Used when the service has no control script, mapped to SCA_SCRIPT_FILE_MISSING.
       */
      @Override
      public void setErrorNoControlScript() {
         errorNoControlScript(_future);
      }

      @Override
      public void setErrorNoScaEndpoint() {
         errorNoScaEndpoint(_future);
      }

      @Override
      public void setErrorTimedOut(String msg) {
         errorTimedOut(_future, msg);
      }

      @Override
      public void setErrorScriptFailed(String msg) {
         errorScriptFailed(_future, msg);
      }

      @Override
      public void setError(Exception e) {
         // Discards the exception and reports only UNKNOWN.
         errorUnknown(_future);
      }
   }
}
