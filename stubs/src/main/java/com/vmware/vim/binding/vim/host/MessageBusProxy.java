// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.host.MessageBusProxy (outside code).
package com.vmware.vim.binding.vim.host;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.net.URI;

/** A host's proxy to the message bus: the brokers it connects to. */
@wsdlName("HostMessageBusProxy")
public interface MessageBusProxy extends ManagedObject {
   /** Connects the proxy to the brokers of the spec. */
   void configure(MessageBusProxyConfigSpec spec);

   /** Removes the proxy's configuration. */
   void unconfigure();

   interface MessageBusProxyConfigSpec extends DynamicData {
      URI[] getBrokerURI();

      void setBrokerURI(URI[] brokerURI);
   }
}
