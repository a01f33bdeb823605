// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.monitor.HealthStatus (outside code).
package com.vmware.vim.binding.cis.cm.monitor;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vim.binding.vmodl.wsdlName;
import java.util.Calendar;

/** The health of one service; statusCode is a Code name. */
@wsdlName("CisCmMonitorHealthStatus")
public interface HealthStatus extends DynamicData {
   String getServiceId();

   void setServiceId(String serviceId);

   Calendar getTimeReceived();

   void setTimeReceived(Calendar timeReceived);

   String getStatusCode();

   void setStatusCode(String statusCode);

   LocalizableMessage[] getMessages();

   void setMessages(LocalizableMessage[] messages);

   String getRescBundleServiceId();

   void setRescBundleServiceId(String rescBundleServiceId);

   enum Code {
      GREEN, YELLOW, ORANGE, RED, UNKNOWN, UNSUPPORTED, FAILED
   }
}
