// Stand-in for the management server binding class com.vmware.vim.binding.impl.vim.host.MessageBusProxy_Impl (outside code).
package com.vmware.vim.binding.impl.vim.host;

import com.vmware.vim.binding.vim.host.MessageBusProxy;

import java.net.URI;

/** The data objects nested in {@link MessageBusProxy}. */
public class MessageBusProxy_Impl {
   public static class MessageBusProxyConfigSpecImpl implements MessageBusProxy.MessageBusProxyConfigSpec {
      private static final long serialVersionUID = 1L;

      private URI[] _brokerURI;

      @Override
      public URI[] getBrokerURI() {
         return _brokerURI;
      }

      @Override
      public void setBrokerURI(URI[] brokerURI) {
         _brokerURI = brokerURI;
      }
   }
}
