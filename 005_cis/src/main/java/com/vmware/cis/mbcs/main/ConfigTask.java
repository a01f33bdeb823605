/*
 * Worker-pool job that pushes the broker URI list captured at scheduling time to one host's
 * MessageBusProxy. It configures the proxy when the list has entries and unconfigures it when the
 * list is empty. Each outcome is reported to HostManager as success, reschedule or failure, and
 * those results drive the health counters. When the VC client is missing or configuring throws,
 * HostManager is asked to reschedule. It declines if the host has left the list or cannot be
 * configured, and the task then counts as a failure.
 */
package com.vmware.cis.mbcs.main;

import com.vmware.vim.binding.impl.vim.host.MessageBusProxy_Impl;
import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.host.MessageBusProxy;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.net.URI;

import org.apache.log4j.Logger;

// The config task that runs in a worker thread
class ConfigTask implements Runnable {
   private static final Logger _logger = Logger.getLogger(ConfigTask.class);

   ManagedObjectReference _id;
   String _host;
   HostManager _hostManager;
   URI[] _uriList;

   public ConfigTask(HostManager hostManager, 
                     ManagedObjectReference id,
                     String host,
                     URI[] uriList) {
      _hostManager = hostManager;
      _id = id;
      _host = host;
      // Cloned so that later changes to the manager's URI array cannot alter what this task
      // applies.
      _uriList = uriList.clone();
   }

   @Override
   public void run() {
      // if vc connection is not ready, reschedule the task
      if (_hostManager.getClient() == null) {
         _logger.info(
            String.format("Could not configure host %s, VC client is not ready, retry ...",
                          _host));
         // Rescheduling needs the host to still be tracked, connected and not in maintenance mode;
         // the new task runs after 60 seconds.
         boolean rescheduled = HostManager.getInstance().rescheduleConfigTask(_id, 
                                                                              _host, 
                                                                              _hostManager.getClient());
         if (rescheduled) {
            HostManager.getInstance().updateConfigTaskResult(HostConfigStatus.CONFIG_RESCHEDULED);
         } else {
            HostManager.getInstance().updateConfigTaskResult(HostConfigStatus.CONFIG_FAILURE);

         }
         return;
      }

      try {
         configureHost();
         // Success lowers HostManager's pending count; when that count reaches zero with no
         // recorded failures, health turns GREEN.
         HostManager.getInstance().updateConfigTaskResult(HostConfigStatus.CONFIG_SUCCESS);
      } catch (Exception ex) {
         _logger.error("Got Exception in configuring host " + _host, ex);

         boolean rescheduled = HostManager.getInstance().rescheduleConfigTask(_id, _host, _hostManager.getClient());
         if (rescheduled) {
            HostManager.getInstance().updateConfigTaskResult(HostConfigStatus.CONFIG_RESCHEDULED);
         } else {
            HostManager.getInstance().updateConfigTaskResult(HostConfigStatus.CONFIG_FAILURE);

         }
      }
   }

   public void configureHost() throws Exception {
      _logger.info(String.format("Configuring host %s with MoRef %s", _host, _id));
      HostSystem hs = _hostManager.getClient().createStub(HostSystem.class, _id);
      ManagedObjectReference proxyRef = hs.getConfigManager().getMessageBusProxy();
      // Hosts with no MessageBusProxy are skipped, yet run still reports this as success.
      if (proxyRef == null) {
         _logger.warn("Skip host config as no management object for MessageBusProxy is found: " + _host);
         return;
      }

      MessageBusProxy proxy = _hostManager.getClient().createStub(MessageBusProxy.class, proxyRef);
      // With no brokers, the proxy is unconfigured rather than given an empty spec.
      if (_uriList.length > 0) {
         MessageBusProxy_Impl.MessageBusProxyConfigSpecImpl spec = new MessageBusProxy_Impl.MessageBusProxyConfigSpecImpl();
         spec.setBrokerURI(_uriList);
         proxy.configure(spec);
      } else {
         proxy.unconfigure();
      }
      _logger.info(String.format("Successfully configured host %s with MoRef %s", _host, _id));
   }
}
