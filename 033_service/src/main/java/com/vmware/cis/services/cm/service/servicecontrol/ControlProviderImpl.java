package com.vmware.cis.services.cm.service.servicecontrol;

import com.vmware.cis.component.service.ControlProvider;
import com.vmware.cis.component.service.ControlTypes;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.std.errors.InternalServerError;
import com.vmware.vapi.std.errors.InvalidElementConfiguration;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vapi.std.errors.TimedOut;

import java.util.LinkedList;

/*
 * Implementation of the ControlProvider framework interface
 *
 * Supplies the implementation of the start/stop/restart/get service control API's.
 */
public class ControlProviderImpl implements ControlProvider {

   /**
    * Mapping of ServiceControl API calls to ComponentManager APIs
    *
    * Start/Stop/Restart Operations
    *
    * 1) Refer to "servicecontrol.xsd" for message schema.
    * 2) Retreive ServiceInfo corresponding to serviceId.
    * 3) Lookup Service Control Agent Endpoint for the service,
    *    report an error if Service Control Agent not found
    * 4) Create ServiceControlMessage. Fill in appropriate values for
    *    1) Action,
    *    2) ScriptName from Service Info, timeout
    * 5) Send the service control message to SCA and wait for the service control response.
    * 6) If ServiceControlResponse shows success, then return void
    * 7) If the exit code returned in the response is not zero, report a timeout or
    *    script failure error
    */

   private static String API_TAG = "v2";

   /**
    * All control work is delegated to this template; this class only turns each callback outcome
    * into a vAPI result or error on the AsyncContext.
    */
   private ServiceControlImplTemplate _template;

   /* Create a new instance of ControlProviderImpl
    * @param template Implementation of ServiceControl operations
    */
   public ControlProviderImpl(ServiceControlImplTemplate template) {
      _template = template;
   }

   /**
    * Start, stop, restart and status all report a failed script with this same message key. The
    * script message handed to the callbacks is not carried into the error.
    */
   private static com.vmware.vapi.std.errors.Error scriptFailedError() {
      return Utils.addMessage(
         new InternalServerError(new LinkedList(), null),
         "cis.cm.scm.error.scriptfail",
         "Remote script execution failed", null);
   }

   @Override
   public void start(String serviceId, AsyncContext<Void> asyncContext) {
      // API_TAG reaches the template only as a label in its trace log lines.
      _template.start( serviceId, API_TAG, new ControlCallbackImpl(asyncContext) );
   }

   @Override
   public void stop(String serviceId, AsyncContext<Void> asyncContext) {
      _template.stop( serviceId, API_TAG, new ControlCallbackImpl(asyncContext) );
   }

   @Override
   public void restart(String serviceId, AsyncContext<Void> asyncContext) {
      _template.restart( serviceId, API_TAG, new ControlCallbackImpl(asyncContext) );
   }

   /**
    * One class serves start, stop and restart because all three callbacks are
    * ActionCallbackBase<Void>. A new instance is bound to each request's AsyncContext, so no state
    * is shared between calls.
    */
   private static class ControlCallbackImpl
      implements ServiceControlImplTemplate.StartCallback,
         ServiceControlImplTemplate.StopCallback,
         ServiceControlImplTemplate.RestartCallback  {

      private final AsyncContext<Void> _ac;

      public ControlCallbackImpl(AsyncContext<Void> ac) {
         _ac = ac;
      }

      @Override
      public void setResult(Void v) {
         _ac.setResult(v);
      }

      @Override
      public void setErrorNotFound() {
         _ac.setError( new NotFound() );
      }

      @Override
      public void setErrorNoControlScript() {
         // A missing control script and a missing SCA endpoint both become
         // InvalidElementConfiguration. The client cannot tell them apart; only the template's
         // error log does.
         _ac.setError( new InvalidElementConfiguration() );
      }

      @Override
      public void setErrorNoScaEndpoint() {
         _ac.setError( new InvalidElementConfiguration() );
      }

      @Override
      public void setErrorTimedOut(String message) {
         _ac.setError( new TimedOut() );
      }

      @Override
      public void setErrorScriptFailed(String message) {
         _ac.setError( scriptFailedError() );
      }

      @Override
      public void setError(Exception e) {
         _ac.setError( new InternalServerError() );
      }
   }

   /**
    * Mapping of ServiceControl API calls to ComponentManager APIs
    *
    * Refer to "servicecontrol.xsd" for message schema.
    *
    * getServiceStatus
    * 1) Retreive ServiceInfo corresponding to serviceId
    * 2) Lookup Service Control Agent Endpoint for the service
    * 3) Create ServiceControlMessage. Fill in appropriate values for
    *    3a) Action ActionId.STATUS,
    *    3b) ScriptName from Service Info, timeout
    * 4) Send the message to SCA and wait for Service Control Response.
    * 5) Check ExitCode in SCR. If != 0, report a timeout or script failure error
    * 6) If ExitCode== 0, expect script output to be one of the Service Status
    *    strings. Use Info.Status.valueOf() to get the Status enum.
    */

   @Override
   public void get(String serviceId, AsyncContext<ControlTypes.Info> asyncContext) {
      _template.getStatus( serviceId, API_TAG, new GetStatusCallbackImpl(asyncContext) );
   }

   /**
    * There are no no-script or no-endpoint callbacks here. For STATUS those cases come back from
    * ServiceControlManager as the result string "UNSUPPORTED" instead of an error.
    */
   private static class GetStatusCallbackImpl
      implements ServiceControlImplTemplate.GetStatusCallback {

      private final AsyncContext<ControlTypes.Info> _ac;

      public GetStatusCallbackImpl(AsyncContext<ControlTypes.Info> ac) {
         _ac = ac;
      }

      @Override
      public void setResult(String result) {
         ControlTypes.Info tmp = new ControlTypes.Info();
         // valueOf gives an unknown Status for any string that is not a constant of Info.Status
         // and throws only for null. The template calls setResult outside its try block, so that
         // exception reaches the caller of get instead of being set on _ac.
         tmp.setStatus( ControlTypes.Info.Status.valueOf(result) );
         _ac.setResult(tmp);
      }

      @Override
      public void setErrorNotFound() {
         _ac.setError( new NotFound() );
      }

      @Override
      public void setErrorTimedOut(String message) {
         _ac.setError( new TimedOut() );
      }

      @Override
      public void setErrorScriptFailed(String message) {
         _ac.setError( scriptFailedError() );
      }

      @Override
      public void setError(Exception e) {
         _ac.setError( new InternalServerError() );
      }
   }
}
