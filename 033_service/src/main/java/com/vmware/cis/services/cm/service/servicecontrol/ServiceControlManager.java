package com.vmware.cis.services.cm.service.servicecontrol;

import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.cis.cm.common.ComponentManagerFaultErrorCode;
import com.vmware.cis.cm.common.EndpointUtil;
import com.vmware.cis.service.common.jaxb.servicecontrol.Action;
import com.vmware.cis.service.common.jaxb.servicecontrol.ActionId;
import com.vmware.cis.service.common.jaxb.servicecontrol.ObjectFactory;
import com.vmware.cis.service.common.jaxb.servicecontrol.ServiceControlRequest;
import com.vmware.cis.service.common.jaxb.servicecontrol.ServiceControlResponse;
import com.vmware.cis.services.cm.service.SharedAttributes;
import com.vmware.cis.services.cm.service.exception.ServiceConfigurationException;
import com.vmware.cis.services.cm.service.exception.ServiceCtlScriptExecutionException;
import com.vmware.cis.services.cm.service.util.RestEndpointManager;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointType;
import com.vmware.vim.binding.cis.cm.ServiceInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ServiceControlManager performs operations to support service control in CM for
 * Start,Stop,Restart and Status functions.
 *
 * A ServiceControlRequest document is created from the arguments and sent to the
 * Service Control Agent, which runs the control script specified in ServiceInfo for
 * the given service. The format is documented in servicecontrol.xsd.
 *
 * The Status operation returns a ServiceStatus value.
 */
public class ServiceControlManager {
   private static final Log _log = LogFactory.getLog(ServiceControlManager.class);
   private static final ObjectFactory _svcCtrlFactory = new ObjectFactory();
   private static final String SERVICE_CONTROL_SCHEMA_FILE = "servicecontrol.xsd";
   /**
    * Strips a run of single or double quotes at either end. Example: "'running'\n" is upper-cased
    * to "'RUNNING'\n", trimmed to "'RUNNING'", then stripped to RUNNING. Trimming first matters,
    * because a trailing newline would stop the $ alternative from matching the quote.
    */
   private static final String STRIP_QUOTE_REGEX="(^[\"']+)|([\"']+)$";
   private final RestEndpointManager _restEndpointMgr;
   private final SharedAttributes _sharedAttr;

   /**
    * ServiceAction is enum type to specify the action to perform on the given service.
    */
   public enum ServiceAction {
      START,
      STOP,
      STATUS,
      RESTART
   }

   /**
    * ServiceStatus is enum type of the running status of a service
    */
   public enum ServiceStatus {
      RUNNING,
      START_PENDING,
      STOPPED,
      STOP_PENDING,
      NOT_RUNNING;

      /**
       * valueOf throws on unknown names and on null, and both give false. The match is
       * case-sensitive, so callers normalize first.
       */
      public static boolean isMember(String text) {
         try {
            ServiceStatus.valueOf(text);
            return true;
         } catch(Exception e) {
            return false;
         }
      }
   }

   /**
    * Constructor.
    *
    * @throws Exception
    */
   public ServiceControlManager(
            RestEndpointManager restEndpointMgr,
            SharedAttributes sharedAttr
            ) throws Exception {
      _restEndpointMgr = restEndpointMgr;
      _sharedAttr = sharedAttr;
   }

   /**
    * This method finds the SCA endpoint for the specified serviceInfo.
    * If it exists and a control script is registered, it continues with this request
    * by calling executeControlRequest.
    * If not, it returns "UNSUPPORTED" for the status action or throws a
    * ServiceConfigurationException otherwise.
    *
    * @param svc
    *          ServiceInfo object from stored registration data for this service
    * @param action
    *          Action to perform (Start/Stop/Restart/Status)
    * @param timeout
    *         Timeout for the script executed remotely
    *
    * @return Output of the remote script
    *
    * @throws Exception if the SCA endpoint or control script is missing,
    *         or if ServiceControlResponse contains non-zero ExitCode
    *
    */
   public String executeControlRequest(ServiceInfo svc, ServiceAction action, long timeout)
            throws Exception {
      //Find SCA Request Endpoint
      ServiceEndPointType scrEpType = CommonEndPointType.SERVICE_CONTROL_REQUEST.endPointType();

      String errorMessage = null;
      int errorCode = 0;
      ServiceEndPoint ep = _restEndpointMgr.findScaEndpoint(svc, scrEpType);
      if (ep != null ) {
         // If service control script is not registered, return UNSUPPORTED
         // if status operation or throw error if start/stop/restart
         if(svc.getControlScriptPath() == null || svc.getControlScriptPath().isEmpty()) {
            errorMessage = "Cannot find service control script for service "
                     + svc.getServiceId();
            errorCode = ComponentManagerFaultErrorCode.SCA_SCRIPT_FILE_MISSING.errorCode();
            _log.error(errorMessage);
         }
      } else {
        // If SCA Endpoint is not registered, return UNSUPPORTED if
        // status operation or throw error if start/stop/restart
        errorMessage = "Cannot locate Service Control Agent's Request Endpoint in "
                 + "Component Manager for Service: ServiceId=" + svc.getServiceId()
                 + ", HostId = " + svc.getHostId() + ".";
        errorCode = ComponentManagerFaultErrorCode.SCA_ENDPOINT_NOT_FOUND.errorCode();
        _log.error(errorMessage);
      }

      // When the endpoint is missing the script is never checked, so the endpoint error wins if
      // both are absent.
      if (errorMessage != null) {
         // "UNSUPPORTED" is returned here without contacting the SCA, and it bypasses the
         // ServiceStatus validation in the private overload.
         if (action.equals(ServiceAction.STATUS)) {
            // If Service status request, return UNSUPPORTED in this case
            return "UNSUPPORTED";
         } else {
            // If start/stop/restart request, throw ServiceConfigurationException
            throw new ServiceConfigurationException(errorMessage, errorCode);
         }
      }

      // Update the endpoint URL with local URL
      EndpointUtil.applyLocalUrl(ep, _sharedAttr.getCmHostId(), svc.getHostId());

      // Call SCA to execute service control request
      return executeControlRequest(action, timeout, svc, ep);
   }

   /**
    * Sends the service control request to the SCA and returns the script output
    * for the executed script.
    *
    * @param action
    *          Action to perform (Start/Stop/Restart/Status)
    * @param timeout
    *         Timeout for the script executed remotely
    * @param svc
    *          ServiceInfo object from stored registration data for this service
    * @param agentEp
    *          SCA request endpoint
    *
    * @return Output of the remote script
    *
    * @throws Exception if ServiceControlResponse contains non-zero ExitCode
    *         or if the status returned by the script is invalid
    *
    */
   private String executeControlRequest(ServiceAction action,
            long timeout,
            ServiceInfo svc, ServiceEndPoint agentEp)
                     throws Exception {
      String scriptOutput = null;
      String errorMessage = null;
      String controlScriptPath = svc.getControlScriptPath();
      //Create request message to send to SCA
      ServiceControlRequest req = createServiceControlRequest(action, controlScriptPath, timeout);

      //Send the request to SCA
      ServiceControlResponse scr = _restEndpointMgr.sendMessage(agentEp, req,
               ServiceControlResponse.class, SERVICE_CONTROL_SCHEMA_FILE);

      // Kept before the exit-code check so the script's output becomes the failure message.
      scriptOutput = scr.getScriptMessage();

      //Check ExitCode in response for success or failure status from script
      if(scr.getExitCode() != 0) {
         // Any non-zero exit code throws. The SCA's timed-out flag travels with the exception so
         // upstream can report TimedOut instead of a script failure.
         ServiceCtlScriptExecutionException e = new ServiceCtlScriptExecutionException(
                  scriptOutput,
                  scr.getExitCode(),
                  scr.isTimedout());

         _log.error(e.getMessage());
         throw e;
      }

      //Script execution successful, validate scriptOutput
      if (action.equals(ServiceAction.STATUS)) {
         boolean validStatus = false;
         if (scriptOutput != null) {
            // Only surrounding quotes and whitespace are removed; quotes inside the text stay and
            // make the status invalid.
            String normalized = scriptOutput.toUpperCase().trim().replaceAll(STRIP_QUOTE_REGEX, "");
            if (ServiceStatus.isMember(normalized)) {
               // Callers receive the normalized enum name, not the raw script output.
               scriptOutput = normalized;
               validStatus = true;
            }
         }

         if (validStatus == false) {
            errorMessage = "Invalid service status returned from script "
                     + controlScriptPath + ": "
                     + scriptOutput;
            _log.error(errorMessage);
            // The exit code here is always 0. An unrecognized status is reported the same way as a
            // failed script.
            throw new ServiceCtlScriptExecutionException(
                     errorMessage,
                     scr.getExitCode(),
                     scr.isTimedout());
         }
      }
      return scriptOutput;
   }

   /*
    * Create ServiceControlRequest with the provided parameters
    */
   private static ServiceControlRequest createServiceControlRequest(
            ServiceAction actionId, String scriptName, long timeout) {
      //Request provides action, script name and timeout
      ServiceControlRequest req =
               _svcCtrlFactory.createServiceControlRequest();

      Action action = _svcCtrlFactory.createAction();
      // Relies on ActionId having constants named exactly like ServiceAction. A ServiceAction
      // without a same-named ActionId throws IllegalArgumentException here.
      action.setId(ActionId.valueOf(actionId.name()));

      //Set values for request
      req.setSchemaVersion("1.0");
      req.setAction(action);
      req.setScriptName( scriptName);
      req.setTimeout(timeout);
      return req;
   }
}
