// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.monitor.HealthStatusImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm.monitor;

import com.vmware.vim.binding.cis.cm.monitor.HealthStatus;
import com.vmware.vim.binding.vmodl.LocalizableMessage;
import java.util.Calendar;

public class HealthStatusImpl implements HealthStatus {
   private static final long serialVersionUID = 1L;

   private String _serviceId;
   private Calendar _timeReceived;
   private String _statusCode;
   private LocalizableMessage[] _messages;
   private String _rescBundleServiceId;

   public HealthStatusImpl() {
   }

   public HealthStatusImpl(String serviceId, Calendar timeReceived, String statusCode, LocalizableMessage[] messages, String rescBundleServiceId) {
      _serviceId = serviceId;
      _timeReceived = timeReceived;
      _statusCode = statusCode;
      _messages = messages;
      _rescBundleServiceId = rescBundleServiceId;
   }

   @Override
   public String getServiceId() {
      return _serviceId;
   }

   @Override
   public void setServiceId(String serviceId) {
      _serviceId = serviceId;
   }

   @Override
   public Calendar getTimeReceived() {
      return _timeReceived;
   }

   @Override
   public void setTimeReceived(Calendar timeReceived) {
      _timeReceived = timeReceived;
   }

   @Override
   public String getStatusCode() {
      return _statusCode;
   }

   @Override
   public void setStatusCode(String statusCode) {
      _statusCode = statusCode;
   }

   @Override
   public LocalizableMessage[] getMessages() {
      return _messages;
   }

   @Override
   public void setMessages(LocalizableMessage[] messages) {
      _messages = messages;
   }

   @Override
   public String getRescBundleServiceId() {
      return _rescBundleServiceId;
   }

   @Override
   public void setRescBundleServiceId(String rescBundleServiceId) {
      _rescBundleServiceId = rescBundleServiceId;
   }
}
